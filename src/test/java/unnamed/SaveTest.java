package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Food;
import game.Gfx;
import game.Hero;
import game.MenuView;
import game.SaveState;

/** Saving to slot 1 and loading it back through runAction 6 and 7, as the slot pages do. */
public class SaveTest
{
	private static int mask;
	private static int[] times, modes;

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
		times = (int[]) SaveState.savedTimes.clone();
		modes = (int[]) SaveState.savedDifficulties.clone();
	}

	@After
	public void backToTitle() throws Exception
	{
		HG.showScreen(new MenuView(12));
		HG.board = null;
		Thread.sleep(100);
		if ((mask & 2) == 0) {
			for (int i = 6; i < 9; i++) {
				Gfx.delete(i);
			}
		}
		SaveState.savedMask = mask;
		SaveState.savedTimes = times;
		SaveState.savedDifficulties = modes;
		SaveState.save();
	}

	@Test
	public void aSavedGameLoadsBack() throws Exception
	{
		HG.showScreen(new MenuView(12));
		Thread.sleep(100);
		HG.runAction(0x400E, 0);
		MenuTest.press(-2); // Hard
		MenuTest.press(-5);
		assertEquals(2, HG.speedLevel);
		Hero hero = HG.board.slots[0];
		int x = hero.posX, y = hero.posY, hp = hero.hp;
		HG.board.primaryQueue.addItem(new Food(2000, 1));

		// the in-game menu's save page, then slot 1: the label shows while returnState counts down, then the write
		MenuTest.press(-6);
		HG.runAction(6, 1);
		assertNull(HG.currentScreen());
		assertTrue(SaveState.saving);
		for (int i = 0; i < 40 && SaveState.saving; i++) {
			Thread.sleep(50);
		}
		assertFalse(SaveState.saving);
		assertTrue((SaveState.savedMask & 2) != 0);
		assertEquals(2, SaveState.savedDifficulties[1]);

		hero.posX += 3 * HG.tileSize;
		hero.hp = hp / 2;
		HG.showScreen(new MenuView(12));
		HG.runAction(7, 1);
		assertNull(HG.currentScreen());
		Hero loaded = HG.board.slots[0];
		assertEquals(x, loaded.posX);
		assertEquals(y, loaded.posY);
		assertEquals(hp, loaded.hp);
		assertEquals(1, HG.board.primaryQueue.items.size());
		assertEquals(2, HG.speedLevel);
		assertEquals(0, HG.objects.levelIndex);
		assertTrue(HG.objects.ordered.contains(loaded));
		Thread.sleep(300);
		assertTrue(HG.board.started);
	}

	@Test
	public void anEmptySlotDoesNotLoad() throws Exception
	{
		if ((mask & 8) != 0) {
			return;
		}
		HG.showScreen(new MenuView(16));
		HG.runAction(7, 3);
		assertTrue(HG.currentScreen() != null);
		assertNull(HG.board);
	}
}
