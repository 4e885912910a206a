package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import game.GameCanvas;

/** Starts the MIDlet in MicroEmulator's Headless mode, as the emulator does. */
public class HGTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// The emulator starts only once per JVM; every test class calls this.
		if (HG.instance == null) {
			Headless.main(new String[] {"--appclassloader", "system", "unnamed.HG", "--propertiesjad", "hg.jad"});
		}
		// Waits up to 5 s for the MIDlet and its first tick.
		for (int i = 0; i < 100 && (HG.instance == null || HG.gameTime == 0); i++) {
			Thread.sleep(50);
		}
		play(100); // the first frames, which load the title's sheets, have been painted: a test drawing one does not race them
	}

	/** Waits until the loop has run ms of game time (10 s at most), however slow the machine. */
	public static void play(int ms) throws InterruptedException
	{
		int start = HG.gameTime;
		// Capped at 1000 sleeps of 10 ms. It returns without failing even if ms was not reached.
		for (int i = 0; i < 1000 && HG.gameTime - start < ms; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void startShowsTheCanvasAndRunsTheLoop() throws Exception
	{
		assertTrue(Display.getDisplay(HG.instance).getCurrent() instanceof GameCanvas);
		int before = HG.gameTime;
		Thread.sleep(300);
		assertTrue(HG.gameTime > before);
	}
}
