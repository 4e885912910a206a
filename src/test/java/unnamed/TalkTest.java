package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Gfx;
import game.Hero;
import game.Lane;
import game.MenuView;
import game.Minion;
import game.ScriptVm;
import game.ScriptedEvent;
import game.TextItem;
import game.Window;

/** Talking to the villager of map 0, its quest, the countdown, the quest's reward and the message windows. */
public class TalkTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
	}

	@After
	public void backToTitle() throws Exception
	{
		WorldTest.leaveGame();
	}

	/**
	 * Reads a private static int of HG by name, such as cursorX.
	 */
	private static int field(String name) throws Exception
	{
		Field f = HG.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** The text lines a window shows (its Viewport's String items). */
	private static String text(Window window) throws Exception
	{
		// getDeclaredField looks only at the content's own class, so items must be declared there
		// and not in a superclass.
		Field f = window.content.getClass().getDeclaredField("items");
		f.setAccessible(true);
		Vector items = (Vector) f.get(window.content);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			// Only String entries add text; any other entry is skipped.
			if (items.elementAt(i) instanceof String) {
				s.append(items.elementAt(i)).append(' ');
			}
		}
		return s.toString();
	}

	/** All the text in the open message windows. */
	private static String messages() throws Exception
	{
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < HG.queue.slots.length; i++) {
			if (HG.queue.slots[i] != null) {
				s.append(text(HG.queue.slots[i]));
			}
		}
		return s.toString();
	}

	private static Minion villager()
	{
		for (int i = 0; i < HG.objects.buildings.size(); i++) {
			Minion m = (Minion) HG.objects.buildings.elementAt(i);
			// The villager is the building of kind 1; null when there is none.
			if (m.kind == 1) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void talkingToTheVillagerGivesAQuestThatAKillCompletes() throws Exception
	{
		WorldTest.newGame();
		Minion villager = villager();
		// The monster is whichever of the first two buildings is not the villager.
		Minion monster = (Minion) HG.objects.buildings.elementAt(0) == villager ? (Minion) HG.objects.buildings.elementAt(1) : (Minion) HG.objects.buildings.elementAt(0);

		// the cursor goes onto the villager (12 px a key), where its action is "talk" (9); fire sends a hero to it
		int dx = (villager.posX - HG.scrollX - field("cursorX")) / 12;
		// For y, the target is posY less offsetX in screen terms, with the top bar added.
		int dy = (villager.posY - villager.offsetX - HG.scrollY + HG.topBarHeight - field("cursorY")) / 12;
		for (int i = 0; i < Math.abs(dx); i++) {
			MenuTest.press(dx > 0 ? -4 : -3);
		}
		for (int i = 0; i < Math.abs(dy); i++) {
			MenuTest.press(dy > 0 ? -2 : -1);
		}
		assertEquals(9, HG.cursorAction);
		MenuTest.press(-5);
		// Waits up to 10 s for the hero to walk over and start the event.
		for (int i = 0; i < 200 && HG.board.event == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(HG.board.event);
		assertTrue(HG.awaitingChoice);

		// page 1: fire shows the whole text, fire again turns the page; page 2 has two choices
		Window page1 = HG.queue.slots[HG.queue.lastAdded];
		MenuTest.press(-5);
		assertTrue(page1.visible);
		MenuTest.press(-5);
		assertEquals(1, HG.board.event.cursor);
		Window page2 = HG.queue.slots[HG.queue.lastAdded];
		assertTrue(page2 != page1);
		assertEquals(2, page2.children.size());
		MenuTest.press(-4);
		assertEquals(1, page2.choice);
		MenuTest.press(-3);
		assertEquals(0, page2.choice);

		// the first choice runs script 9: 50 coins, the dialogue moves on, quest 32 starts, a countdown runs
		if (!page2.visible) {
			MenuTest.press(-5); // the whole text first
		}
		MenuTest.press(-5);
		assertEquals(50, HG.board.primaryQueue.gold);
		assertFalse(HG.awaitingChoice);
		assertEquals(1, ((Lane) HG.lanes.lanes.elementAt(0)).entries.size());
		assertEquals(1, HG.quests.events.size());
		assertTrue(HG.countdownRunning);

		// the quest log (in-game menu, Quests) lists it
		MenuTest.press(-6);
		// Opens the Quests page by its action code instead of moving through the menu.
		HG.runAction(0x4000 | 23, 0);
		MenuView log = HG.currentScreen();
		boolean listed = false;
		for (int i = 0; i < log.itemCount; i++) {
			if (log.getItem(i) instanceof TextItem && Gfx.getString(65540).equals(((TextItem) log.getItem(i)).text)) {
				listed = true;
			}
		}
		assertTrue(listed);
		// Two presses back: out of the quest log, then out of the in-game menu.
		MenuTest.press(-7);
		MenuTest.press(-7);
		assertNull(HG.currentScreen());

		// the countdown's script shows the monster's room (a camera tour)
		for (int i = 0; i < 200 && HG.countdownRunning; i++) {
			Thread.sleep(50);
		}
		assertFalse(HG.countdownRunning);
		assertTrue(HG.touring);

		// killing the monster completes the quest: its reward, the message and an achievement
		monster.hp = 0;
		for (int i = 0; i < 200 && HG.quests.events.size() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, HG.quests.events.size());
		assertTrue(HG.board.slots[0].experience >= 500);
		HGTest.play(200);
		String shown = messages();
		assertTrue(shown, shown.indexOf(Gfx.getString(491)) >= 0);
		assertTrue(HG.scoreBoard.hasFlag(107));
		assertTrue(shown, shown.indexOf(Gfx.getString(0x10000 + 107)) >= 0);
	}

	/** Puts the cursor on the map point x, y (the settled camera's view). */
	private static void cursorTo(int x, int y) throws Exception
	{
		Field cx = HG.class.getDeclaredField("cursorX");
		Field cy = HG.class.getDeclaredField("cursorY");
		cx.setAccessible(true);
		cy.setAccessible(true);
		// Map to screen: subtract the scroll, then move y down by the top bar.
		cx.setInt(null, x - HG.scrollX);
		cy.setInt(null, y - HG.scrollY + HG.topBarHeight);
		HGTest.play(250);
	}

	/** Fire on a person or an object in the tile beside the selected hero talks to it or uses it; on the hero, its ring. */
	@Test
	public void fireNextToTheSelectedHeroTalksOrUsesAndOnTheHeroOpensItsRing() throws Exception
	{
		WorldTest.newGame();
		MenuTest.press(-7);
		Hero hero = HG.board.slots[0];
		hero.posX = 4 * HG.tileSize + HG.tileSize / 2; // left of the shop counter (5, 1)
		hero.posY = HG.tileSize + HG.tileSize / 2;
		HGTest.play(1000);
		cursorTo(5 * HG.tileSize + 4, hero.posY); // on the counter's tile, 8 px from the hero
		MenuTest.press(-5);
		for (int i = 0; i < 200 && !HG.shopOpen; i++) {
			Thread.sleep(50);
		}
		assertTrue(HG.shopOpen);
		MenuTest.press(-7);

		// Aiming at the hero itself, fire opens its ring instead of sending it anywhere.
		cursorTo(hero.posX, hero.posY - hero.offsetX);
		MenuTest.press(-5);
		Field ring = HG.class.getDeclaredField("ring");
		ring.setAccessible(true);
		assertNotNull(ring.get(null));
		MenuTest.press(-7);

		Minion villager = villager();
		hero.posX = villager.posX - HG.tileSize;
		hero.posY = villager.posY;
		HGTest.play(1000);
		cursorTo(villager.posX - 8, villager.posY - villager.offsetX); // on the villager, 16 px from the hero
		MenuTest.press(-5);
		for (int i = 0; i < 200 && HG.board.event == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(HG.board.event);
		assertNull(ring.get(null));
	}

	@Test
	public void aToastIsRemovedWhenItExpiresAndADialogOnlyOnceClosed() throws Exception
	{
		WorldTest.newGame();
		// The toast has no event attached; the dialog gets one, and only the dialog holds
		// awaitingChoice.
		HG.queue.openSlot(0);
		HG.queue.addTextDefault("toast", 2);
		HG.queue.shiftSlots();
		Window toast = HG.queue.slots[HG.queue.current];
		HG.queue.openSlot(1);
		HG.queue.addTextDefault("dialog", 5);
		HG.queue.addEvent(HG.board.event, 0);
		HG.queue.shiftSlots();
		Window dialog = HG.queue.slots[HG.queue.current];
		// 2 s of play lets the toast expire while the dialog stays.
		HGTest.play(2000);
		for (int i = 0; i < HG.queue.slots.length; i++) {
			assertTrue(HG.queue.slots[i] != toast);
		}
		assertTrue(HG.queue.slots[HG.queue.current] == dialog);
		assertEquals(0, dialog.slideX);
		assertTrue(HG.awaitingChoice);
		// closable is what lets the dialog go; once it is set, the dialog is removed and the wait
		// for a choice ends.
		dialog.closable = true;
		HGTest.play(500);
		assertNull(HG.queue.slots[HG.queue.current]);
		assertFalse(HG.awaitingChoice);
	}

	/**
	 * The timeout makes a script that never ends fail instead of hanging the run.
	 */
	@Test(timeout = 5000)
	public void goToStartsTheOtherScriptAtItsFirstOpcodeAndAnUnknownOneEndsIt() throws Exception
	{
		WorldTest.newGame();
		new ScriptVm(new int[] {0, -50, 12}, 1, 0, 0).execute();
		assertNotNull(HG.cameraTour);
		int gold = HG.board.primaryQueue.gold;
		// Gold rises by 5 and not by 12, so the last -20 7 never runs.
		new ScriptVm(new int[] {0, -20, 5, -5, -20, 7}, 1, 0, 0).execute();
		assertEquals(gold + 5, HG.board.primaryQueue.gold);
	}

	@Test(timeout = 5000)
	public void aQuestConditionWithAnUnknownOpcodeEndsTheCheck() throws Exception
	{
		WorldTest.newGame();
		// quest 99 (no script, no xp): coins >= 1000000, then opcode 8
		assertFalse(new ScriptedEvent(new int[] {99, 0, 0, -1, 0, 0, 7, 1000000, 8}, -1).checkAndRun());
	}
}
