/*
 * Reads up to five menu entries from application properties into a static table, once per run.
 * Every init call adds IconMenuItems for them to the given MenuView. IconMenuItem later calls
 * getLink and getIcon with its slot number.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.HG;

/**
 * Dynamic menu item loader
 *
 */
public final class MenuManager
{
	/**
	 * Keys look like "menu-item-2-link". Name, link and prio values are Strings; icon values are
	 * loaded Images.
	 */
	private static Hashtable menuItems;
	/**
	 * The loop in loadMenuItems always runs to its end, so after loading this is 5.
	 */
	private static int menuCount = 0;
	private static MenuView screen;

	/**
	 * Initialize menu loader
	 * @param targetScreen the screen that should receive menu items
	 */
	public static void init(MenuView targetScreen)
	{
		screen = targetScreen;
		// Properties are read only on the first init; later calls add the same entries to the new
		// screen.
		if (menuItems == null)
		{
			menuItems = new Hashtable();
			menuCount = loadMenuItems();
		}
		addMenuItems();
	}

	/**
	 * Load menu item properties to internal menuItems
	 * @return number of item slots scanned
	 */
	private static int loadMenuItems()
	{
		String name, link;
		int i = 0;

		// Slots 0 to 4 are checked, and gaps are allowed.
		for (; i < 5; i++)
		{
			name = HG.instance.getAppProperty("menu-item-" + String.valueOf(i) + "-name");
			link = HG.instance.getAppProperty("menu-item-" + String.valueOf(i) + "-link");

			// A slot missing its name or link is skipped completely, including any prio or icon.
			if (name == null || link == null)
				continue;

			menuItems.put("menu-item-" + String.valueOf(i) + "-name", name);
			menuItems.put("menu-item-" + String.valueOf(i) + "-link", link);

			String prio = HG.instance.getAppProperty("menu-item-" + String.valueOf(i) + "-prio");
			if (prio != null)
				menuItems.put("menu-item-" + String.valueOf(i) + "-prio", prio);

			String icon = HG.instance.getAppProperty("menu-item-" + String.valueOf(i) + "-icon");
			if (icon != null)
			{
				try
				{
					// The icon is a resource at the jar root; if it fails to load, the item is
					// shown without an icon.
					Image img = Image.createImage("/" + icon);
					menuItems.put("menu-item-" + String.valueOf(i) + "-icon", img);
				}
				catch (Exception e)
				{}
			}
		}

		return i;
	}

	/**
	 * add previously loaded menu items to screen
	 */
	private static void addMenuItems()
	{
		if (screen == null)
		{
			return;
		}

		for (int i = 0; i < menuCount; i++)
		{
			// Empty slots have no link and get no menu item.
			if (getLink(i) != null)
			{
				// A prio value inserts the item at that position; without one the item is
				// appended.
				if (getPriority(i) != -1)
					screen.insertItem(new IconMenuItem(getId(i), i, hasIcon(i)), getPriority(i));
				else
					screen.addItem(new IconMenuItem(getId(i), i, hasIcon(i)));
			}
		}
	}

	public static String getLink(int id)
	{
		return (String)menuItems.get("menu-item-" + String.valueOf(id) + "-link");
	}

	private static int getId(int id)
	{
		// The name property must be a numeric string id; anything else throws
		// NumberFormatException here.
		return Integer.valueOf((String)menuItems.get("menu-item-" + String.valueOf(id) + "-name")).intValue();
	}

	private static boolean hasIcon(int id)
	{
		return menuItems.containsKey("menu-item-" + String.valueOf(id) + "-icon");
	}

	public static Image getIcon(int id)
	{
		if (menuItems.containsKey("menu-item-" + String.valueOf(id) + "-icon"))
		{
			return (Image)menuItems.get("menu-item-" + String.valueOf(id) + "-icon");
		}
		return null;
	}

	private static int getPriority(int id)
	{
		if (menuItems.containsKey("menu-item-" + String.valueOf(id) + "-prio"))
			return Integer.valueOf((String)menuItems.get("menu-item-" + String.valueOf(id) + "-prio")).intValue();
		return -1;
	}
}
