package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Gfx;
import game.MenuView;

/** Music and effects through the sliders, the title menu and pause/resume; row [0] is 0 once a player started. */
public class SoundTest
{
	/**
	 * Volumes found at start, put back after each test.
	 */
	private static int music, effects;

	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
		music = HG.getValue(4);
		effects = HG.getValue(5);
	}

	/** Row [0] of sound id, once it is the expected state or after 10 s (opening a player takes a while). */
	private static int state(int id, int expected) throws Exception
	{
		// Each sound takes 11 ints in soundTable, so row [0] of sound id is at id * 11. Polls for
		// up to 200 x 50 ms = 10 s.
		for (int i = 0; i < 200 && Gfx.soundTable[id * 11] != expected; i++) {
			Thread.sleep(50);
		}
		return Gfx.soundTable[id * 11];
	}

	@Test
	public void theSlidersChooseWhatPlaysAndTheTitleMusicPausesAndResumes() throws Exception
	{
		// Both volumes start at 0, so each slider press below starts from silence.
		HG.setValue(4, 0);
		HG.setValue(5, 0);
		HG.showScreen(new MenuView(12));
		assertEquals(1, state(1, 1)); // music volume 0: no title music
		HG.runAction(0x4014, 0); // options
		MenuTest.press(-4); // music volume 20 plays the title music
		assertEquals(20, HG.getValue(4));
		assertEquals(0, state(1, 0));
		MenuTest.press(-2);
		MenuTest.press(-4); // effects volume 20 stops the music and plays the sample
		assertEquals(20, HG.getValue(5));
		// Raising the effects volume set the music volume to 0.
		assertEquals(0, HG.getValue(4));
		assertEquals(1, state(1, 1));
		assertEquals(0, state(22, 0));

		HG.setValue(4, 60);
		HG.showScreen(new MenuView(12));
		assertEquals(0, state(1, 0));
		// Pausing moves the title music to state 3, and startApp brings it back to 0.
		HG.instance.pauseApp();
		assertEquals(3, state(1, 3));
		HG.instance.startApp();
		assertEquals(0, state(1, 0));
	}

	/** A new game plays the game's music (2) instead of the title's; back on the title (as game over shows it), 1 again. */
	@Test
	public void aNewGamePlaysTheGameMusicAndTheTitleItsOwn() throws Exception
	{
		HG.setValue(4, 60);
		HG.showScreen(new MenuView(12));
		assertEquals(0, state(1, 0));
		WorldTest.newGame();
		assertEquals(0, state(2, 0));
		assertEquals(1, state(1, 1));
		WorldTest.leaveGame();
		assertEquals(0, state(1, 0));
		assertEquals(1, state(2, 1));
	}

	/** Returning to the game (startApp) with a busy display: nothing it does afterwards pauses the game again. */
	@Test
	public void afterReturningTheMusicAndTheGameKeepRunning() throws Exception
	{
		HG.setValue(4, 60);
		HG.showScreen(new MenuView(12));
		assertEquals(0, state(1, 0));
		HG.instance.pauseApp();
		// A 500 ms task queued on the display keeps it busy while startApp runs.
		Display.getDisplay(HG.instance).callSerially(new Runnable() {
			public void run()
			{
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		});
		HG.instance.startApp();
		assertEquals(0, state(1, 0));
		// Waits past the queued task, to show that nothing it leads to pauses the music again.
		Thread.sleep(1000);
		assertEquals(0, Gfx.soundTable[1 * 11]);
		assertFalse(HG.isFrozen());
	}

	@After
	public void restore() throws Exception
	{
		HG.setValue(4, music);
		HG.setValue(5, effects);
		HG.showScreen(new MenuView(12));
		HGTest.play(100);
	}
}
