package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.MenuView;
import game.MoreGamesMenu;
import game.SmallButton;

/** The more-games list from /mi and the descriptor, driven through the MIDlet's key path. */
public class MoreGamesTest
{
	/**
	 * HGTest.start is called in every test class, so it is expected to do nothing once the program
	 * is already running.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
	}

	/**
	 * Each test starts on a fresh title menu, so item 1 and the key presses below land on the same
	 * entries.
	 */
	@Before
	public void backToTitle() throws Exception
	{
		HG.showScreen(new MenuView(12));
		HGTest.play(100);
	}

	/**
	 * A test that stops early leaves the list open; -7 closes it, as it does at the end of the
	 * test, so the next test does not start under it.
	 */
	@After
	public void closeTheList() throws Exception
	{
		if (MenuView.isMoreGamesShown()) {
			MenuTest.press(-7);
		}
	}

	/**
	 * Reads MenuView's private static moreGames field by reflection.
	 */
	private static MoreGamesMenu list() throws Exception
	{
		Field f = MenuView.class.getDeclaredField("moreGames");
		f.setAccessible(true);
		return (MoreGamesMenu) f.get(null);
	}

	private static String description(MoreGamesMenu list)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < list.wrappedLines.length; i++) {
			text.append(list.wrappedLines[i]).append(' ');
		}
		return text.toString();
	}

	@Test
	public void theTitleMenusEntryOpensTheListThatChangesGamesAndGoesBack() throws Exception
	{
		MenuView title = HG.currentScreen();
		assertTrue(title.getItem(1) instanceof SmallButton);
		MenuTest.press(-2); // down to More games
		MenuTest.press(-5);
		assertTrue(MenuView.isMoreGamesShown());
		MoreGamesMenu list = list();
		assertEquals(4, list.operatorIndex); // three games and the operator
		assertEquals(1, list.gameIndex);
		// Polls for up to 100 x 100 ms = 10 s and stops as soon as scrollOffset moves.
		for (int i = 0; i < 100 && list.scrollOffset == 0; i++) {
			Thread.sleep(100); // the long first description starts scrolling after a delay
		}
		assertTrue(list.scrollOffset > 0);

		MenuTest.press(-4); // right: game 2, its link from hg.jad over /mi's
		assertEquals(2, list.gameIndex);
		assertTrue(description(list).indexOf("harbour") >= 0);
		assertEquals("http://localhost:8080/games/2?from=jad", list.getGameLink(2));
		assertEquals("http://localhost:8080/games/3", list.getGameLink(3));
		// From game 2, the first press goes back to game 1.
		MenuTest.press(-3);
		MenuTest.press(-3); // left from the first game wraps to the operator
		assertEquals(4, list.gameIndex);
		assertTrue(description(list).indexOf("portal") >= 0);

		MenuTest.press(-7);
		assertFalse(MenuView.isMoreGamesShown());
		assertSame(title, HG.currentScreen());
		assertTrue(title.getItem(1) instanceof SmallButton);
	}
}
