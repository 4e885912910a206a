/*
 * Runs the ad flow against a local HTTP server. `start` launches `stubs/AdServer.java` as a child
 * Java process and reads its first output line to get the base URL. A daemon thread then copies
 * every later output line into `log`, which `requests()` filters. Each test points `AdScreen`'s
 * handler at a URL, drives it with key presses and polls with `waitUntil` until the loader is
 * idle. `start` must run before the tests, and `stop` clears the loaded ads and record 20
 * afterwards.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuTest.press;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HG;
import unnamed.HGTest;

/** The ad flow against the ad server stand-in (stubs/AdServer.java), which this test starts on a free loopback port. */
public class AdTest
{
	/**
	 * The child process that serves the ads; `stop` destroys it.
	 */
	private static Process server;
	/**
	 * Base URL taken from the server's "listening " line; the click link is expected to begin with
	 * it followed by "click?cid=".
	 */
	private static String url;
	/** The stand-in's lines, one per request. */
	private static final Vector log = new Vector();

	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Port argument "0" lets the server pick a free port, so the real address is known only
		// from its first line; stderr is merged so a start-up error shows in the assertion
		// message.
		server = new ProcessBuilder(java, new File("stubs/AdServer.java").getPath(), "0").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		// Blocks until the server prints; a null line means the process ended first.
		String first = out.readLine();
		assertTrue("stand-in did not start: " + first, first != null && first.startsWith("listening "));
		url = first.substring("listening ".length());
		// Keeps draining the output so `log` fills while tests run; `Vector` is synchronized, so
		// this thread may append while a test reads.
		Thread reader = new Thread() {
			public void run()
			{
				try {
					for (String line; (line = out.readLine()) != null;) {
						log.addElement(line);
					}
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so a reader still blocked on the stream does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.destroy();
		// The loader may still be running after the server goes away; clearing ads before it ends
		// could race it.
		waitUntil("the loader to end", () -> !AdScreen.isLoading());
		AdScreen.getAds().removeAllElements();
		AdScreen.layout(true);
		// Removes the saved client id so later runs start as a new client.
		Gfx.delete(20);
		HGTest.play(100);
		HG.showScreen(new MenuView(12));
	}

	static void waitUntil(String what, Callable<Boolean> done) throws Exception
	{
		// Polls at most 200 times at 50 ms, about 10 s; the final call decides, so the message
		// names what never happened.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what, done.call());
	}

	/** The stand-in's clientRequestAd lines. */
	static Vector requests()
	{
		Vector r = new Vector();
		for (int i = 0; i < log.size(); i++) {
			if (((String) log.elementAt(i)).startsWith("clientRequestAd ")) {
				r.addElement(log.elementAt(i));
			}
		}
		return r;
	}

	@Test
	public void theAdIsFetchedDecodedShownAndItsClientIdSentNextTime() throws Exception
	{
		// With record 20 gone the first request must carry cid=-1.
		Gfx.delete(20);
		HG.showScreen(new MenuView(12));
		AdScreen.resetState();
		AdScreen.getAdHandler().baseUrl = url;
		assertEquals(0, AdScreen.state);
		// Captured before the ad view opens, since that view shrinks `Gfx.screenHeight` by the
		// banner height h / 8 (integer division: h = 220 gives 27).
		int w = Gfx.screenWidth, h = Gfx.screenHeight;

		press(-5); // fire on the prompt: request the ad
		waitUntil("the first ad", () -> !AdScreen.isLoading() && AdScreen.getAds().size() > 0);
		assertEquals(4, AdScreen.state); // the notice
		String first = (String) requests().elementAt(0);
		assertTrue(first, first.indexOf(" cid=-1 w=" + w + " h=" + h + " ") > 0);
		// The client id is the last space-separated token of the request line.
		String cid = first.substring(first.lastIndexOf(' ') + 1);
		DataInputStream in = Gfx.openRead(20);
		// Record 20 holds an int count followed by that many chars, which must spell the same id.
		char[] saved = new char[in.readInt()];
		for (int i = 0; i < saved.length; i++) {
			saved[i] = in.readChar();
		}
		assertEquals(cid, new String(saved));

		ImageRotator ad = (ImageRotator) AdScreen.getAds().elementAt(0);
		assertEquals(w, ad.getImage().getWidth());
		assertEquals(h / 8, ad.getImage().getHeight());
		assertTrue(ad.url.startsWith(url + "click?cid=" + cid));

		press(-5); // fire on the notice: the ad view
		assertEquals(3, AdScreen.state);
		assertTrue(HG.currentScreen().getItem(1) instanceof ImageItem);
		int full = Display.getDisplay(HG.instance).getCurrent().getHeight();
		assertEquals(full - h / 8, Gfx.screenHeight); // the banner's strip is off the screen

		press(-7); // right soft key: close the view, load the next ad
		// Waits for the second logged request, which must send back the id from the first.
		waitUntil("the second ad", () -> !AdScreen.isLoading() && requests().size() > 1);
		String second = (String) requests().elementAt(1);
		assertTrue(second, second.indexOf(" cid=" + cid + " ") > 0);
		assertFalse(HG.currentScreen() instanceof AdScreen);
	}

	/** An animated ad shows its first frame even when asked in the millisecond it was made in. */
	@Test
	public void anAnimatedAdShowsItsFirstFrameAtOnce() throws Exception
	{
		Vector frames = new Vector();
		frames.addElement(new GifFrame(Image.createImage(2, 1), 500));
		frames.addElement(new GifFrame(Image.createImage(1, 1), 500));
		// Constructs the rotator repeatedly so that some runs start within the same millisecond;
		// each must report the 2-wide first frame.
		for (int i = 0; i < 20; i++) {
			assertEquals(2, new ImageRotator(null, frames, "").getImage().getWidth());
		}
	}

	@Test
	public void withNoServerTheNetworkErrorShowsAndTheRightSoftKeySkipsAds() throws Exception
	{
		// Opens and closes a socket on port 0 to get a loopback port with no listener, so the
		// request fails.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		MenuView title = new MenuView(12);
		HG.showScreen(title);
		AdScreen.resetState();
		AdScreen.getAdHandler().baseUrl = "http://127.0.0.1:" + closed + "/";

		press(-5);
		waitUntil("the error", () -> !AdScreen.isLoading() && AdScreen.state == 1);
		assertEquals(Gfx.getString(196613), ((TextItem) HG.currentScreen().getItem(0)).text);
		press(-7);
		// The right soft key must return to the exact title instance shown before the prompt.
		assertSame(title, HG.currentScreen());
	}
}
