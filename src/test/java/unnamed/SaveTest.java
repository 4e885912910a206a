package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Button;
import game.Food;
import game.Gfx;
import game.Hero;
import game.MenuView;
import game.Minion;
import game.SaveState;
import game.ScriptVm;
import game.SlotGroup;
import game.Unit;

/**
 * Saving to slot 1 and loading it back through runAction 6 and 7, as the slot pages do; the autosave on travel, game
 * over and the game finished.
 */
public class SaveTest
{
	/**
	 * The save index as it was before each test, restored in backToTitle so that later tests see
	 * the same slots.
	 */
	private static int mask;
	private static int[] times, difficulties;

	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
	}

	/** The save index as it was, so that the slots this test writes are gone afterwards. */
	@Before
	public void keepIndex()
	{
		mask = SaveState.savedMask;
		// These are copies, so the restored index keeps the old entries even if saving writes into
		// the arrays.
		times = (int[]) SaveState.savedTimes.clone();
		difficulties = (int[]) SaveState.savedDifficulties.clone();
	}

	@After
	public void backToTitle() throws Exception
	{
		WorldTest.leaveGame();
		// Bit 2 is slot 1, whose records are 6 to 8, and bit 1 is slot 0, with records 3 to 5. A
		// slot's records are deleted only if the slot was empty before the test.
		if ((mask & 2) == 0) {
			for (int i = 6; i < 9; i++) {
				Gfx.delete(i);
			}
		}
		if ((mask & 1) == 0) {
			for (int i = 3; i < 6; i++) {
				Gfx.delete(i);
			}
		}
		SaveState.savedMask = mask;
		SaveState.savedTimes = times;
		SaveState.savedDifficulties = difficulties;
		// Stores the restored index, so the saved index matches the records that are left.
		SaveState.save();
	}

	@Test
	public void aSavedGameLoadsBack() throws Exception
	{
		HG.showScreen(new MenuView(12));
		HGTest.play(100);
		HG.runAction(0x400E, 0);
		MenuTest.press(-2); // Hard
		MenuTest.press(-5);
		assertEquals(2, HG.difficulty);
		Hero hero = HG.board.slots[0];
		int x = hero.posX, y = hero.posY, hp = hero.hp;
		HG.board.primaryQueue.addItem(new Food(2000, 1));
		// a sling (id 2) sold in shop 1 is its buy-back item; shop 2 (group id 2) follows it in the save
		((SlotGroup) HG.shops.groups.elementAt(0)).buyBack = new Unit(2, 1);
		// This word is compared after loading, to show that the group stored after the buy-back
		// item is read back in place.
		int shop2Bits = ((SlotGroup) HG.shops.groups.elementAt(1)).bits[0];

		// the in-game menu's save page, then slot 1: the label shows while returnState counts down, then the write
		MenuTest.press(-6);
		HG.runAction(6, 1);
		// Saving closes the menu at once, but the write comes later, so saving is still true here.
		assertNull(HG.currentScreen());
		assertTrue(SaveState.saving);
		// Waits up to 200 x 50 ms = 10 s for the write to end.
		for (int i = 0; i < 200 && SaveState.saving; i++) {
			Thread.sleep(50);
		}
		assertFalse(SaveState.saving);
		assertTrue((SaveState.savedMask & 2) != 0);
		assertEquals(2, SaveState.savedDifficulties[1]);

		// The hero is moved and hurt after saving, so the values checked below can only come from
		// the slot.
		hero.posX += 3 * HG.tileSize;
		hero.hp = hp / 2;
		HG.showScreen(new MenuView(12));
		HG.runAction(7, 1);
		assertNull(HG.currentScreen());
		assertEquals(2, Gfx.getSoundState()); // the game's music, not the title's
		Hero loaded = HG.board.slots[0];
		assertEquals(x, loaded.posX);
		assertEquals(y, loaded.posY);
		assertEquals(hp, loaded.hp);
		assertEquals(1, HG.board.primaryQueue.items.size());
		assertEquals(2, HG.difficulty);
		assertEquals(0, HG.objects.levelIndex);
		assertTrue(HG.objects.ordered.contains(loaded));
		assertEquals(2, ((SlotGroup) HG.shops.groups.elementAt(0)).buyBack.id);
		assertEquals(shop2Bits, ((SlotGroup) HG.shops.groups.elementAt(1)).bits[0]);
		HGTest.play(300);
		assertTrue(HG.board.started);
	}

	@Test
	public void anEmptySlotDoesNotLoad() throws Exception
	{
		// If slot 3 (bit 8) was already in use, there is no empty slot to try, and the test passes
		// without checking.
		if ((mask & 8) != 0) {
			return;
		}
		HG.showScreen(new MenuView(16));
		HG.runAction(7, 3);
		assertTrue(HG.currentScreen() != null);
		// A failed load leaves no game.
		assertNull(HG.board);
	}

	/** Kills the party and waits for Formation's game over (2.5 s later) to open a menu. */
	private static void killParty() throws Exception
	{
		for (int i = 0; i < HG.board.count; i++) {
			HG.board.slots[i].hp = 0;
		}
		for (int i = 0; i < 200 && HG.currentScreen() == null; i++) {
			Thread.sleep(50);
		}
		assertFalse(HG.board.started);
	}

	@Test
	public void travelAutosavesAndDeathOffersTheLoadList() throws Exception
	{
		WorldTest.newGame();
		// hero 0 fighting a monster (Hero.weapon) when saved, with a charge that must come back
		Hero hero = HG.board.slots[0];
		// Any Minion will do here; all its arguments are 0.
		hero.spotter = new Minion(0, 0, 0, 0, 0, 0, 0, 0, 0);
		hero.charge = 1234;
		hero.maxCharge = 4321;

		// region 5 of map 0 leads to map 1; arriving there starts the autosave to slot 0
		HG.board.moveFormation(8, 13);
		// Waits up to 400 x 25 ms = 10 s for the autosave to start, then up to 10 s more for it to
		// end.
		for (int i = 0; i < 400 && !SaveState.saving; i++) {
			Thread.sleep(25);
		}
		assertEquals(1, HG.mapIndex);
		assertEquals(463, SaveState.progressValue);
		for (int i = 0; i < 200 && SaveState.saving; i++) {
			Thread.sleep(50);
		}
		assertTrue((SaveState.savedMask & 1) != 0);
		assertEquals(1, SaveState.savedDifficulties[0]);
		int x0 = hero.posX, x1 = HG.board.slots[1].posX, y1 = HG.board.slots[1].posY;

		// with a save, game over opens the title's load list on the title menu
		killParty();
		MenuView list = HG.currentScreen();
		assertEquals(8, ((Button) list.getItem(1)).actionCode);
		MenuTest.press(-5); // the autosave, the first slot
		assertNull(HG.currentScreen());
		assertTrue(HG.board.started);
		assertEquals(1, HG.mapIndex);
		Hero loaded = HG.board.slots[0];
		assertFalse(loaded.dead);
		assertEquals(x0, loaded.posX);
		assertEquals(1234, loaded.charge);
		assertEquals(4321, loaded.maxCharge);
		assertEquals(x1, HG.board.slots[1].posX);
		assertEquals(y1, HG.board.slots[1].posY);
	}

	@Test
	public void withoutASaveGameOverGoesToTheTitle() throws Exception
	{
		// With no slot in use, game over cannot offer the load list; backToTitle restores the
		// mask.
		SaveState.savedMask = 0;
		WorldTest.newGame();
		killParty();
		MenuView title = HG.currentScreen();
		assertEquals(0x400E, ((Button) title.getItem(0)).actionCode);
	}

	@Test
	public void finishingTheGameUnlocksTheFourthDifficulty() throws Exception
	{
		// Clears bit 128 so that the fourth difficulty starts locked.
		SaveState.savedMask &= ~128;
		assertTrue(((Button) new MenuView(14).getItem(3)).locked);
		new ScriptVm(new int[] {-60}, 0, 0, 0).execute();
		// The mask is zeroed before load, so bit 128 can only come from what the script stored.
		SaveState.savedMask = 0;
		SaveState.load();
		assertTrue((SaveState.savedMask & 128) != 0);
		Button expert = (Button) new MenuView(14).getItem(3);
		assertFalse(expert.locked);
		assertEquals(2, expert.actionCode);
	}
}
