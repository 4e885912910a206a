package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Barracks;
import game.Hero;
import game.Item;
import game.Menu;
import game.Minion;
import game.Projectile;
import game.Sprite;
import game.Thresholds;

/** Fighting on map 0, driven through the MIDlet's loop and keys: an attack, the command ring, damage, death. */
public class FightTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
	}

	@After
	public void backToTitle() throws Exception
	{
		// Restores difficulty 1 after each test, since the difficulty test leaves the last level
		// set.
		HG.setDifficulty(1);
		WorldTest.leaveGame();
	}

	/** A new game on Normal, the party standing at tile x, y. */
	private static void newGame(int x, int y) throws Exception
	{
		WorldTest.newGame();
		HG.board.moveFormation(x, y);
	}

	/** The monster of the given MonsterTable kind on the map. */
	private static Minion monster(int kind)
	{
		for (int i = 0; i < HG.objects.buildings.size(); i++) {
			// Every element of buildings is cast to Minion. Returns null when no monster of that
			// kind is left.
			Minion m = (Minion) HG.objects.buildings.elementAt(i);
			if (m.tableId == kind) {
				return m;
			}
		}
		return null;
	}

	private static int cursor(String name) throws Exception
	{
		// The cursor position is private in HG, so it is read by reflection.
		Field f = HG.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** Moves the cursor with the arrow keys (half a tile a step) onto the sprite, dy pixels below its position. */
	private static void pointAt(Sprite s, int dy) throws Exception
	{
		HGTest.play(800);
		// At most 80 key presses; stops as soon as step reports arrival.
		for (int i = 0; i < 80 && step(s.posX, s.posY + dy); i++) {
		}
	}

	/** Moves the cursor onto the map point x, y. */
	private static void pointAt(int x, int y) throws Exception
	{
		HGTest.play(800);
		for (int i = 0; i < 80 && step(x, y); i++) {
		}
	}

	/** One arrow key towards the map point x, y; false when the cursor is there. */
	private static boolean step(int x, int y) throws Exception
	{
		// The cursor is in screen pixels. Adding the scroll, and removing the top bar on y, gives
		// map coordinates.
		int cx = HG.scrollX + cursor("cursorX");
		int cy = HG.scrollY + cursor("cursorY") - HG.topBarHeight;
		// A quarter-tile tolerance with half-tile steps means the cursor can always land inside it
		// rather than overshoot back and forth.
		if (Math.abs(cx - x) > HG.tileSize / 4) {
			// Raw keys: -3 left, -4 right, -1 up, -2 down.
			MenuTest.press(cx < x ? -4 : -3);
		} else if (Math.abs(cy - y) > HG.tileSize / 4) {
			MenuTest.press(cy < y ? -2 : -1);
		} else {
			return false;
		}
		return true;
	}

	private interface Condition
	{
		boolean holds();
	}

	private static void waitFor(Condition c, int ms) throws Exception
	{
		// Checks every 100 ms up to ms, then asserts once more so a timeout fails.
		for (int t = 0; t < ms && !c.holds(); t += 100) {
			Thread.sleep(100);
		}
		assertTrue(c.holds());
	}

	@Test
	public void aHeroKillsTheMonsterPickedWithTheCursorAndTakesItsLootAndExperience() throws Exception
	{
		newGame(13, 12);
		MenuTest.press(-7);
		final Hero hero = HG.board.slots[0];
		final Minion monster = monster(0);
		pointAt(monster, -monster.offsetX);
		// The cursor action is 3 over a living monster and 0 over a fallen one.
		assertEquals(3, HG.cursorAction);
		MenuTest.press(-5);
		assertEquals(monster, hero.pendingTarget);
		waitFor(new Condition() { public boolean holds() { return monster.dead && monster.visible; } }, 20000);
		assertFalse(hero.dead);

		// fire on the fallen monster sends the hero to its loot
		pointAt(monster, 0);
		assertEquals(0, HG.cursorAction);
		MenuTest.press(-5);
		waitFor(new Condition() { public boolean holds() { return !HG.objects.buildings.contains(monster); } }, 5000);
		boolean bullets = false;
		for (int i = 0; i < HG.board.primaryQueue.items.size(); i++) {
			bullets |= ((Item) HG.board.primaryQueue.items.elementAt(i)).id == 4000;
		}
		assertTrue(bullets);
		// the experience comes when the fight is over
		waitFor(new Condition() { public boolean holds() { return hero.experience == 100; } }, 8000);
	}

	@Test
	public void monstersHitHarderAndHeroesSofterOnHarderLevels() throws Exception
	{
		newGame(3, 3);
		Hero hero = HG.board.slots[1];
		Hero fighter = HG.board.slots[0];
		Minion monster = monster(0);
		int taken = 0, dealt = Integer.MAX_VALUE;
		for (int level = 0; level < Thresholds.steps.length; level++) {
			HG.setDifficulty(level);
			Projectile blow = new Projectile(monster.posX, monster.posY, monster, hero, 1, 1);
			blow.damage = 10;
			// HP is refilled before each blow, so the difference is that one blow alone.
			hero.hp = hero.maxHp;
			hero.onHit(blow);
			// For instance, a step of 150 and a monster of level 2 give 150 * 10 * 120 / 100 =
			// 1800.
			assertEquals(Thresholds.steps[level] * 10 * (100 + 10 * monster.level) / 100, hero.maxHp - hero.hp);
			// Each level must hit the hero strictly harder, so the steps must rise.
			assertTrue(hero.maxHp - hero.hp > taken);
			taken = hero.maxHp - hero.hp;

			blow = new Projectile(fighter.posX, fighter.posY, fighter, monster, 1, 6);
			blow.damage = 10;
			monster.hp = monster.maxHp;
			monster.onHit(blow);
			// The hero's blow shrinks as the step grows: (2000 - step) * 10.
			assertEquals((2000 - Thresholds.steps[level]) * 10, monster.maxHp - monster.hp);
			assertTrue(monster.maxHp - monster.hp < dealt);
			dealt = monster.maxHp - monster.hp;
		}
	}

	@Test
	public void theRingPlacesATurretThatShootsAMonster() throws Exception
	{
		newGame(12, 12);
		MenuTest.press(-7);
		final Hero hero = HG.board.slots[0];
		assertEquals(1200, hero.weapons[1].id);
		pointAt(hero, -hero.offsetX);
		MenuTest.press(-5);
		// Nothing can be placed until a spot has been picked.
		assertFalse(HG.canPlace);
		// left: the turret; it waits for a place, picked with the cursor
		MenuTest.press(-3);
		assertTrue(HG.pickingTarget);
		pointAt(14 * HG.tileSize, 11 * HG.tileSize);
		MenuTest.press(-5);
		assertTrue(HG.canPlace);
		waitFor(new Condition() { public boolean holds() { return HG.objects.links.size() == 1; } }, 8000);
		final Barracks turret = (Barracks) HG.objects.links.elementAt(0);
		assertEquals(hero, turret.owner);
		// Placing the turret uses up weapon 1, id 1200.
		assertNull(hero.weapons[1]);
		final Minion monster = monster(0);
		waitFor(new Condition() {
			public boolean holds()
			{
				for (int i = 0; i < monster.animator.entries.size(); i++) {
					// The turret shows up as the model of one of the monster's animator entries
					// once it has fired. A monster already dead also passes.
					if (((Menu) monster.animator.entries.elementAt(i)).model == turret) {
						return true;
					}
				}
				return monster.dead;
			}
		}, 10000);
	}

	@Test
	public void aHypnotisedMonsterAttacksLivingMonstersOnly() throws Exception
	{
		newGame(3, 3);
		final Minion fallen = monster(0);
		fallen.hp = 0;
		waitFor(new Condition() { public boolean holds() { return fallen.dead && fallen.visible; } }, 5000);
		// deep in hypnosis a monster turns on the nearest other monster in its reach: here only a fallen one
		Minion monster = monster(1);
		monster.posX = fallen.posX + HG.tileSize / 2;
		monster.posY = fallen.posY;
		// A pendingXp this large is what puts it deep in hypnosis.
		monster.pendingXp = 200000;
		// For 2 s it must never start attacking the fallen monster.
		for (int t = 0; t < 2000; t += 20) {
			assertFalse(monster.attacking);
			Thread.sleep(20);
		}
	}

	@Test
	public void thePartyAttacksAMonsterBesideAProp() throws Exception
	{
		// the monster, held still by a hypnosis, stands where the prop at tile 6, 5 blocks a follower's place:
		// hero 2, whose mine gives it no reach, finds none near it and keeps the monster's own point
		newGame(3, 3);
		Minion monster = monster(0);
		monster.posX = 7 * HG.tileSize + 4;
		monster.posY = 5 * HG.tileSize + HG.tileSize / 2;
		monster.pendingXp = 200000;
		pointAt(monster, -monster.offsetX);
		assertEquals(3, HG.cursorAction);
		MenuTest.press(-5);
		int time = HG.gameTime;
		HGTest.play(200);
		// Game time still advancing shows the loop survived choosing that target.
		assertTrue(HG.gameTime > time);
	}

	@Test
	public void thePartyFallsToAMonsterAndTheGameEnds() throws Exception
	{
		// a party of one: a fallen hero is raised again while another one is out of the fight
		newGame(16, 11);
		HG.board.removeUnit(2);
		final Hero hero = HG.board.slots[0];
		hero.hp = 1000;
		waitFor(new Condition() { public boolean holds() { return hero.dead && !HG.board.anyAlive; } }, 10000);
		// The game has ended once the board stops and a screen is shown.
		waitFor(new Condition() { public boolean holds() { return !HG.board.started && HG.currentScreen() != null; } }, 5000);
	}
}
