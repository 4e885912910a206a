package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Gfx;
import game.IconMenuItem;
import game.MenuView;
import game.Panel;
import game.SliderItem;

/** The title menu and its pages, driven through the MIDlet's key path. */
public class MenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
	}

	/** Presses and releases a raw key, then lets the loop run a few frames. */
	public static void press(int raw) throws Exception
	{
		// Key down then up, so no key stays held into the next test.
		HG.handleKey(raw, true);
		HG.handleKey(raw, false);
		HGTest.play(250); // more than one frame's 200 ms at most: the frame that took the key has ended
	}

	@Before
	public void backToTitle() throws Exception
	{
		// Every test starts on a fresh title menu.
		HG.showScreen(new MenuView(12));
		HGTest.play(100);
	}

	@Test
	public void fireOpensOptionsAndTheRightSoftKeyGoesBack() throws Exception
	{
		MenuView title = HG.currentScreen();
		press(-2); // down past More games
		press(-2); // down to Options
		press(-5); // fire
		assertTrue(title.getItem(0) instanceof SliderItem);
		press(-7);
		assertTrue(title.getItem(0) instanceof game.Button);
	}

	@Test
	public void optionsChangeThroughTheirWidgets() throws Exception
	{
		HG.runAction(0x4014, 0);
		MenuView options = HG.currentScreen();
		int volume = HG.getValue(4);
		press(-4); // right on the music slider
		// One press right raises the music value by 20.
		assertEquals(volume + 20, HG.getValue(4));
	}

	/** A slider bound to no option (a negative channel) keeps its own value, and the page paints. */
	@Test
	public void aSliderOfNoOptionKeepsItsValueAndPaints() throws Exception
	{
		MenuView page = new MenuView();
		// The negative channel means no option is bound.
		page.addItem(new SliderItem((byte) -1, 0, 100, 0, 5, 230));
		HG.showScreen(page);
		int music = HG.getValue(4);
		press(-4); // right on the slider
		assertEquals(music, HG.getValue(4));
		// Paints off screen; the test passes if painting does not throw.
		HG.paint(Image.createImage(Gfx.screenWidth, Gfx.screenHeight).getGraphics());
	}

	@Test
	public void aPageWithALocationOpensAsAPagerThatFlips() throws Exception
	{
		HG.runAction(0x4019, 0);
		MenuView pager = HG.currentScreen();
		assertTrue(pager instanceof Panel);
		Object item = pager.getItem(0);
		press(-3); // left goes to the next page, in the same layer
		assertSame(pager, HG.currentScreen());
		assertNotSame(item, pager.getItem(0));
		press(-7); // back closes the pager layer
		assertTrue(!(HG.currentScreen() instanceof Panel));
	}

	@Test
	public void unknownActionsDoNothingAndLockedOnesShowTheirMessage() throws Exception
	{
		MenuView title = HG.currentScreen();
		Object first = title.getItem(0);
		// An unknown action leaves the title's items untouched.
		HG.runAction(-999, 0);
		assertSame(first, title.getItem(0));
		HG.runAction(0x501B, 0);
		// A locked action replaces the page with its message alone, a single item.
		assertEquals(1, title.itemCount);
	}

	@Test
	public void theDescriptorsOperatorItemIsOnTheTitleMenu() throws Exception
	{
		MenuView title = HG.currentScreen();
		// Item 4 of the title menu must be an IconMenuItem.
		assertTrue(title.getItem(4) instanceof IconMenuItem);
	}
}
