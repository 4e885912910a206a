package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import game.CollectorSet;
import game.DialogStack;
import game.EntityManager;
import game.EventScheduler;
import game.FlagSet;
import game.Formation;
import game.GameCanvas;
import game.Gfx;
import game.HudBar;
import game.ItemCounter;
import game.ItemList;
import game.LaneSet;
import game.MenuView;
import game.PathFinder;
import game.PathPlanner;
import game.ProjectileSystem;
import game.RegionList;
import game.Location;
import game.Panel;
import game.ScriptVm;
import game.SlotAllocator;
import game.SlotRegistry;
import game.Stage;
import game.Thresholds;
import game.TileMap;
import game.TileMap2;
import game.UnitTargeting;

/**
 * The MIDlet: owns the canvas and the game loop, and routes painting and keys.
 */
public class HG extends MIDlet implements Runnable
{
	public static HG instance;
	/** Milliseconds since the previous frame. */
	public static int frameDelta;
	/** Play time in milliseconds. */
	public static int totalTime;
	/** A blink clock in milliseconds. */
	public static int gameTime;
	/** The per-game random seed. */
	public static int elapsedTime;
	/** Key repeat lockout in milliseconds. */
	public static int cooldown;

	/** Pixels per map tile. */
	public static int tileSize = 24;
	/** The current map index. */
	public static int difficulty;
	/** The difficulty level 0..3. */
	public static int speedLevel = 1;
	/** Damage factor per mille, from Thresholds.steps by speedLevel. */
	public static int frameLimit = 1000;
	public static int scale = 10, scaleDivisor = 10, speedScale = 1, statScale = 10, distanceWeight = 1;
	public static int scrollX, scrollY, cameraX, cameraY, viewX, viewY, scrollDx, scrollDy;
	public static int screen, topBarHeight, bottomBarHeight, yOffset;
	public static boolean compactLayout;
	/** The cursor action shown by Painter.drawStatusIcon. */
	public static int state;
	public static int touchMode = -1;
	public static boolean canSelect, canPlace = true, dragging, inBattleMenu, inRangeView, inUnitSelect;
	/** Out of ammo message already shown. */
	public static boolean paintAll;
	/** A camera tour is running. */
	public static boolean waveActive;
	public static boolean flashing;
	public static int flashLeft;
	/** Deferred request: 991 game over without a save, 992 game over with saves. */
	public static int pendingSlot;
	public static int pendingUnit, pendingX, pendingY;
	public static boolean bannerShown;

	public static Formation board;
	public static DialogStack queue;
	public static Stage objects;
	public static EntityManager spawner;
	public static PathFinder pathMap;
	public static PathPlanner stats;
	public static TileMap2 gridMap;
	public static TileMap tileMap;
	public static SlotAllocator progress;
	public static FlagSet scoreBoard;
	public static RegionList tutorial;
	public static SlotRegistry inventory;
	public static ItemCounter shop;
	public static EventScheduler effects;
	public static LaneSet battleTimer;
	public static ItemList activeWave;
	public static ScriptVm flashTimer;
	public static HudBar hud;
	public static UnitTargeting barracks;
	public static ProjectileSystem shrine;
	public static CollectorSet battle;

	/** Option and slider values by id; channels 4 and 5 are music and effects volume. */
	private static byte[] options = MenuView.defaultFlags();

	private static GameCanvas canvas;
	private static Thread loop;
	private static volatile boolean running;
	private static int width, height;
	/** The menu layers, the top one active. */
	private static Vector screens = new Vector();
	/** Keys pressed since the last frame, and the key held for auto-repeat. */
	private static int[] keyQueue = new int[16];
	private static int keyCount, heldKey;

	/** Game key codes by MIDP game action: 2 up, 5 down, 3 left, 4 right, 6 fire. */
	private static final int[] actionKeys = {0, 2, 3, 0, 0, 4, 5, 0, 6};

	protected void startApp()
	{
		if (instance == null) {
			instance = this;
			canvas = new GameCanvas();
			resize(canvas.getWidth(), canvas.getHeight());
			MenuView.loadPageTable();
			MenuView.particleLists = new Vector[] {new Vector(), new Vector(), new Vector()};
			pushScreen(new MenuView(12));
		}
		Display.getDisplay(this).setCurrent(canvas);
		if (!running) {
			running = true;
			loop = new Thread(this);
			loop.start();
		}
	}

	public void pauseApp()
	{
		running = false;
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
		notifyDestroyed();
	}

	public void run()
	{
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			frameDelta = (int) Math.min(now - last, 200);
			last = now;
			totalTime += frameDelta;
			gameTime += frameDelta;
			cooldown -= frameDelta;
			update();
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One frame: queued keys, key repeat, then the active layer. */
	private static void update()
	{
		int[] keys;
		synchronized (keyQueue) {
			keys = new int[keyCount];
			System.arraycopy(keyQueue, 0, keys, 0, keyCount);
			keyCount = 0;
		}
		for (int i = 0; i < keys.length; i++) {
			dispatchKey(keys[i], false);
		}
		if (heldKey != 0 && cooldown <= 0) {
			dispatchKey(heldKey, true);
		}
		MenuView menu = currentScreen();
		if (menu != null) {
			menu.updateScroll();
		}
	}

	private static void dispatchKey(int key, boolean repeat)
	{
		cooldown = repeat ? 100 : 400;
		MenuView menu = currentScreen();
		if (menu != null && !menu.handleKey(key, false, repeat) && key == 8 && !repeat) {
			menu.popScreen();
		}
	}

	public static void paint(Graphics g)
	{
		MenuView menu = currentScreen();
		if (menu != null) {
			MenuView.drawBackground(g);
			MenuView.drawFrame(g, menu);
			MenuView.drawSoftKeys(g, menu);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
		}
	}

	/** The game's key code for a raw key code: soft keys 7 and 8, else by game action; 0 for none. */
	public static int translateKey(int raw)
	{
		if (raw == -6) {
			return 7;
		}
		if (raw == -7) {
			return 8;
		}
		int action = 0;
		try {
			action = canvas.getGameAction(raw);
		} catch (IllegalArgumentException e) {
		}
		return action > 0 && action < actionKeys.length ? actionKeys[action] : 0;
	}

	public static void handleKey(int raw, boolean pressed)
	{
		int key = translateKey(raw);
		if (!pressed) {
			heldKey = 0;
		} else if (key != 0) {
			heldKey = key;
			synchronized (keyQueue) {
				if (keyCount < keyQueue.length) {
					keyQueue[keyCount++] = key;
				}
			}
		}
	}

	public static boolean isFrozen()
	{
		return !running;
	}

	/** The percentage of the remaining distance an eased value moves in dt milliseconds. */
	public static int easeStep(int dt)
	{
		return Math.min(100, Math.max(1, dt / 2));
	}

	public static void pushScreen(MenuView view)
	{
		screens.addElement(view);
	}

	public static void popScreen()
	{
		if (!screens.isEmpty()) {
			screens.removeElementAt(screens.size() - 1);
		}
	}

	public static MenuView currentScreen()
	{
		return screens.isEmpty() ? null : (MenuView) screens.lastElement();
	}

	public static MenuView getActiveMenu()
	{
		return currentScreen();
	}

	public static void showScreen(MenuView view)
	{
		screens.removeAllElements();
		pushScreen(view);
	}

	/** Closes the top layer; closing the last one with no game running ends the program. */
	public static void closeMenu()
	{
		popScreen();
		if (screens.isEmpty() && (board == null || !board.started)) {
			instance.destroyApp(true);
		}
	}

	public static void prepareScreen()
	{
	}

	public static void refresh()
	{
	}

	/** Menu actions: 0x4nnn and 0x5nnn open page nnn, 12 sets the difficulty; unknown codes do nothing. */
	public static void runAction(int code, int param)
	{
		MenuView menu = currentScreen();
		switch (code >> 12) {
		case 4:
		case 5:
			openPage(menu, code & 0xFFF, param);
			return;
		}
		switch (code) {
		case 12:
			setSpeedLevel(param);
			menu.popScreen();
			break;
		}
	}

	/** Opens a page in the menu, or in a new Panel layer when the page holds a Location (a pager). */
	private static void openPage(MenuView menu, int page, int param)
	{
		MenuView probe = new MenuView(page);
		for (int i = 0; i < probe.itemCount; i++) {
			if (probe.getItem(i) instanceof Location) {
				Panel panel = new Panel();
				panel.openScreen(page, param, false);
				pushScreen(panel);
				return;
			}
		}
		menu.open(page, param);
	}

	public static void handleCommand(int code, int param)
	{
		runAction(code, param);
	}

	public static void sendCommand(int code, int param)
	{
		runAction(code, param);
	}

	/** Called by the ad notice before the ad view opens. */
	public static void board()
	{
	}

	public static HG getNavigator()
	{
		return instance;
	}

	/** Paints the pending frame now. */
	public void flush()
	{
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public static int getOption(int id)
	{
		return options[id];
	}

	public static void setOption(int id, int value)
	{
		options[id] = (byte) value;
	}

	public static int getValue(int channel)
	{
		return options[channel];
	}

	public static void setValue(int channel, int value)
	{
		options[channel] = (byte) value;
	}

	public static void setSpeedLevel(int level)
	{
		speedLevel = level;
		frameLimit = Thresholds.steps[level];
	}

	public static void initHud()
	{
	}

	public static void initObjects()
	{
	}

	public static void clearBoard()
	{
	}

	public static void resize(int w, int h)
	{
		width = w;
		height = h;
		Gfx.setScreenSize(w, h);
	}
}
