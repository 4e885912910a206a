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
		if (HG.instance == null) {
			Headless.main(new String[] {"--appclassloader", "system", "unnamed.HG", "--propertiesjad", "hg.jad"});
		}
		for (int i = 0; i < 100 && (HG.instance == null || HG.gameTime == 0); i++) {
			Thread.sleep(50);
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
