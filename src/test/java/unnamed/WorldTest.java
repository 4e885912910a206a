package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Food;
import game.Hero;
import game.IntPair;
import game.MenuView;
import game.Path;
import game.PathPlanner;
import game.Soldier;
import game.TilePoint;

/** New game, moving the party, map objects and travel, driven through the MIDlet's loop and key path. */
public class WorldTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
	}

	/** From the title menu: the difficulty page (Play's action without saves), then fire on Normal, which it selects. */
	static void newGame() throws Exception
	{
		HG.showScreen(new MenuView(12));
		HGTest.play(100);
		HG.runAction(0x400E, 0);
		MenuTest.press(-5);
	}

	/** Back on the title menu with no game, as every test leaves the program. */
	static void leaveGame() throws Exception
	{
		HG.showScreen(new MenuView(12));
		// Dropping board means the next test starts with no game, which anEmptySlotDoesNotLoad
		// relies on.
		HG.board = null;
		HGTest.play(100);
	}

	/** The object of map 0 on the given tile. */
	private static Soldier objectAt(int tileX, int tileY)
	{
		return (Soldier) HG.objects.findUnitAt(tileX * HG.tileSize, tileY * HG.tileSize);
	}

	@After
	public void backToTitle() throws Exception
	{
		leaveGame();
	}

	@Test
	public void aNewGameWalksAndTravelsToMap1() throws Exception
	{
		newGame();
		assertNull(HG.currentScreen());
		assertEquals(0, HG.mapIndex);
		assertEquals(1, HG.difficulty);
		assertEquals(2, HG.board.count);
		assertTrue(HG.objects.ordered.contains(HG.board.slots[0]));

		// the right soft key selects hero 0; fire sends it to the cursor, moved 4 steps right
		MenuTest.press(-7);
		assertEquals(0, HG.board.selectedIndex);
		Hero hero = HG.board.slots[0];
		int x = hero.posX;
		for (int i = 0; i < 4; i++) {
			MenuTest.press(-4);
		}
		MenuTest.press(-5);
		HGTest.play(1000);
		// In 1 s of play the hero must cover more than a whole tile.
		assertTrue(hero.posX > x + HG.tileSize);
		assertTrue(HG.totalTime > 0);

		// the in-game menu opens on the left soft key and its root page closes back to the game
		MenuTest.press(-6);
		assertTrue(HG.currentScreen() != null);
		MenuTest.press(-7);
		assertNull(HG.currentScreen());

		// the party stepping into region 5 travels to map 1
		HG.board.moveFormation(8, 13);
		HGTest.play(300);
		assertEquals(1, HG.mapIndex);
		assertEquals(1, HG.objects.levelIndex);
		assertTrue(HG.objects.ordered.contains(hero));
		// After the travel the hero stands in column 6 of map 1.
		assertEquals(6, hero.posX / HG.tileSize);
	}

	@Test
	public void theLockedDoorOpensOnlyWithItsKey() throws Exception
	{
		newGame();
		Soldier door = objectAt(5, 8);
		Hero hero = HG.board.slots[0];
		// Without the item added below, the door stays engaged and its tile stays 72.
		hero.setAction(1, door, true);
		assertTrue(door.engaged);
		assertEquals(72, HG.gridMap.tiles[5][8]);

		HG.board.primaryQueue.addItem(new Food(2000, 1));
		hero.setAction(1, door, true);
		assertFalse(door.engaged);
		assertEquals(48, HG.gridMap.tiles[5][8]);
		// The item added above is used up by opening the door.
		assertEquals(0, HG.board.primaryQueue.items.size());
	}

	@Test
	public void aHeroLeavingThePartyKeepsTheSelectionRight() throws Exception
	{
		newGame();
		Hero first = HG.board.slots[0];
		Hero second = HG.board.slots[1];
		// the selected last hero leaves (a script's removeUnit): the selection passes on, to the whole party
		MenuTest.press(-7);
		MenuTest.press(-7);
		HG.board.removeUnit(second.typeId);
		// -1 means the whole party is selected.
		assertEquals(-1, HG.board.selectedIndex);
		// it joins again and is selected; the hero before it leaves: it stays selected
		HG.board.addUnit(second.typeId, first.posX, first.posY);
		MenuTest.press(-7);
		MenuTest.press(-7);
		HG.board.removeUnit(first.typeId);
		assertEquals(second, HG.board.slots[HG.board.selectedIndex]);
	}

	@Test
	public void gatesOfSeveralTilesOpenAndEndAtTheMapsEdge() throws Exception
	{
		newGame();
		// a gate on tiles 9-11 of the wall row 8, over the wall at column 10 that parts the rooms below, opens as
		// Soldier.update opens one (the cell above a gate is floor): the way leads past both its ends
		int ts = HG.tileSize;
		for (int x = 9; x <= 11; x++) {
			HG.gridMap.tiles[x][7] = 0;
			HG.gridMap.tiles[x][8] = 48;
		}
		// Relinks the path map around columns 9 to 11 at the row's centre y, so that findPath can
		// pass the opened gate.
		HG.pathMap.relinkAround(new IntPair(9, 11), 8 * ts + ts / 2);
		Path path = HG.pathMap.findPath(HG.board.slots[0], 2 * ts, 12 * ts);
		assertTrue(path.points.size() > 0);

		// the lever's gate at tile 14 runs on to the map's last column
		for (int x = 15; x < HG.gridMap.width; x++) {
			HG.gridMap.tiles[x][8] = 72;
		}
		IntPair span = Soldier.findSpan(HG.gridMap, 14 * ts + ts / 2, 8 * ts + ts / 2);
		assertEquals(14, span.first);
		assertEquals(HG.gridMap.width - 1, span.second);
	}

	@Test
	public void aPatrolRouteGoesOnPastAWall() throws Exception
	{
		newGame();
		// points above and below the wall row 8: from the end point the route takes the nearest reachable one,
		// then the one past the wall
		int ts = HG.tileSize;
		PathPlanner routes = new PathPlanner();
		routes.queues[0].addElement(new TilePoint(3 * ts + ts / 2, 5 * ts + ts / 2));
		routes.queues[0].addElement(new TilePoint(3 * ts + ts / 2, 11 * ts + ts / 2));
		routes.queues[0].addElement(new TilePoint(5 * ts + ts / 2, 11 * ts + ts / 2));
		routes.planPaths();
		// The route starts at (5, 11), the last point added, then goes to (3, 11), the nearest
		// point reachable from it, then to (3, 5) across the wall row.
		assertEquals(5 * ts + ts / 2, routes.paths[0][0].x);
		assertEquals(11 * ts + ts / 2, routes.paths[0][1].y);
		assertEquals(5 * ts + ts / 2, routes.paths[0][2].y);
	}
}
