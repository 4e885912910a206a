package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.Coin;
import game.Equipment;
import game.Hero;
import game.Item;
import game.Soldier;

/**
 * The shop counter of map 0, the equipment screen and their dialogs, driven through the MIDlet's key path. The
 * test screen (176 x 220) has the list at the right (ShopScreen layout 1): up and down move along it, left leaves it.
 */
public class ShopTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		HGTest.start();
	}

	@Before
	public void newGame() throws Exception
	{
		WorldTest.newGame();
	}

	@After
	public void backToTitle() throws Exception
	{
		WorldTest.leaveGame();
	}

	/** Hero 0 uses the shop counter on tile (5, 1): its script (-35 1) opens shop 1. */
	private static void openShop()
	{
		// Tile coordinates times tileSize give the pixel position that findUnitAt takes.
		Soldier counter = (Soldier) HG.objects.findUnitAt(5 * HG.tileSize, 1 * HG.tileSize);
		HG.board.slots[0].setAction(1, counter, true);
		assertTrue(HG.shopOpen);
	}

	/** From the list, cell 3 of the shop grid (the copper ring, 3200): left to the grid's cell 10, up twice, right. */
	private static void toRingCell() throws Exception
	{
		press(-3, -1, -1, -4);
	}

	/** Opens the equipment screen (as the command ring's first option does) and puts the list's second item on. */
	private static void equipSecondListItem() throws Exception
	{
		HG.board.beginPrimaryOrders();
		press(-2);
		HGTest.play(500);
		press(-5, -3, -5);
	}

	private static void press(int... raws) throws Exception
	{
		for (int i = 0; i < raws.length; i++) {
			MenuTest.press(raws[i]);
		}
		// Each group of presses is followed by 200 ms of play, so the screens react before the
		// next check.
		HGTest.play(200);
	}

	/** Choice n of the open dialog: right n times, then fire. */
	private static void choose(int n) throws Exception
	{
		// Fails at once when no dialog is open, instead of pressing keys into another screen.
		assertTrue(HG.awaitingChoice);
		for (int i = 0; i < n; i++) {
			MenuTest.press(-4);
		}
		press(-5);
		HGTest.play(600);
		assertFalse(HG.awaitingChoice);
	}

	private static int count(int id)
	{
		int n = 0;
		// Adds up the amounts of every entry with this id, so an item split over several entries
		// still counts in full.
		for (int i = 0; i < HG.board.primaryQueue.items.size(); i++) {
			Item item = (Item) HG.board.primaryQueue.items.elementAt(i);
			if (item.id == id) {
				n += item.amount;
			}
		}
		return n;
	}

	@Test
	public void buyEquipAndSellBack() throws Exception
	{
		HG.board.primaryQueue.addItem(new Coin(300));
		openShop();

		// buy the copper ring: its price is tier 10000 * 100 / 10000 = 100 coins
		toRingCell();
		press(-5, -5);
		choose(0);
		// 300 - 100 = 200 coins left.
		assertEquals(200, HG.board.primaryQueue.gold);
		assertEquals(1, count(3200));
		press(-7);
		assertFalse(HG.shopOpen);

		// equip it on hero 0 (as the command ring's first option does): the list holds coins, then the ring
		Hero hero = HG.board.slots[0];
		int maxHp = hero.maxHp;
		equipSecondListItem();
		assertEquals(3200, hero.equipment[2].id);
		// Wearing the ring adds 20000 to maxHp.
		assertEquals(maxHp + 20000, hero.maxHp);
		assertEquals(0, count(3200));

		// take it off: its slot twice, then the dialog's second choice
		press(-5, -5);
		choose(1);
		assertNull(hero.equipment[2]);
		assertEquals(1, count(3200));
		press(-7);

		// sell it back at half the price
		openShop();
		press(-2);
		HGTest.play(500);
		press(-5, -5);
		choose(0);
		// The ring sells for half its price, 50: 200 + 50 = 250.
		assertEquals(250, HG.board.primaryQueue.gold);
		assertEquals(0, count(3200));
		press(-7);
		assertFalse(HG.shopOpen);
	}

	@Test
	public void withoutCoinsTheShopOffersNoPurchase() throws Exception
	{
		// 99 is one coin short of the ring's price of 100.
		HG.board.primaryQueue.addItem(new Coin(99));
		openShop();
		toRingCell();
		press(-5, -5);
		// the dialog says "not enough coins" and has only the choice that closes it
		assertEquals(1, HG.queue.slots[HG.queue.lastAdded].children.size());
		choose(0);
		assertEquals(99, HG.board.primaryQueue.gold);
		assertEquals(0, count(3200));
		press(-7);
	}

	@Test
	public void equippingOverAnItemSwapsThemAfterTheCompareDialog() throws Exception
	{
		// hero 0 wears the leather cap (3100) on its head; a helmet (3101) waits in the list after the coins
		HG.board.primaryQueue.addItem(new Coin(10));
		HG.board.primaryQueue.addItem(new Equipment(3101));
		Hero hero = HG.board.slots[0];
		MenuTest.press(-7);
		equipSecondListItem();
		// Choice 0 of the compare dialog makes the swap, and the cap goes back to the list.
		choose(0);
		assertEquals(3101, hero.equipment[0].id);
		assertEquals(1, count(3100));
		assertEquals(0, count(3101));
		press(-7);
	}

	@Test
	public void coinsFromAChestOntoANearlyFullStackLeaveTheChestEmpty() throws Exception
	{
		// the chest on tile (11, 3) holds the key; 50 coins more, and the party's stack of 990 takes 9 of them
		Soldier chest = (Soldier) HG.objects.findUnitAt(11 * HG.tileSize, 3 * HG.tileSize);
		chest.inventory.addItem(new Coin(50));
		// The party ends with 990 + 50 = 1040 coins and the chest with none.
		HG.board.primaryQueue.addItem(new Coin(990));
		HG.board.slots[0].setAction(1, chest, true);
		assertEquals(1040, HG.board.primaryQueue.gold);
		assertEquals(0, chest.inventory.gold);
	}
}
