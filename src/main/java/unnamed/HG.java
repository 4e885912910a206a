package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import game.AdScreen;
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
import game.SaveState;
import game.SlotAllocator;
import game.SlotRegistry;
import game.SoundPlayer;
import game.Stage;
import game.Thresholds;
import game.TileMap;
import game.TileMap2;
import game.UnitTargeting;
import game.Hero;
import game.IntPair;
import game.MapRegion;
import game.Menu;
import game.Painter;
import game.Soldier;
import game.Sprite;
import game.StageData;
import game.StartingLoadout;
import game.CommandMenu;
import game.Creature;
import game.Link;
import game.Minion;
import game.DialogAction;
import game.QuestTable;
import game.ScriptedEvent;
import game.Window;

/**
 * The MIDlet: owns the canvas and the game loop, and routes painting and keys.
 */
public class HG extends MIDlet implements Runnable
{
	/**
	 * Set once by the first startApp. resumeOnKey and closeMenu reach the MIDlet through it.
	 */
	public static HG instance;
	/** Milliseconds since the previous frame. */
	public static int frameDelta;
	/** Play time in milliseconds. */
	public static int totalTime;
	/** A blink clock in milliseconds. */
	public static int gameTime;
	/** The per-game random seed. */
	public static int randomSeed;
	/** Key repeat lockout in milliseconds. */
	public static int cooldown;

	/** Pixels per map tile. */
	public static int tileSize = 24;
	/** The current map index. */
	public static int mapIndex;
	/** The difficulty level 0..3. */
	public static int difficulty = 1;
	/** Damage factor per mille, from Thresholds.steps by difficulty. */
	public static int damageFactor = 1000;
	/** World scale: pixels per map unit (ranges are tenths of a tile, as Formation reads them with tileSize). */
	public static int scale = 24, scaleDivisor = 1, speedScale = 1, statScale = 24, distanceWeight = 1;
	/**
	 * scrollX, scrollY is the view's top left in map pixels and viewX, viewY its eased centre.
	 * placeView derives the first from the second.
	 */
	public static int scrollX, scrollY, viewWidth, viewHeight, viewX, viewY, scrollDx, scrollDy;
	public static int topBarHeight, bottomBarHeight;
	public static boolean compactLayout;
	/** The cursor action shown by Painter.drawStatusIcon. */
	public static int cursorAction;
	public static int pickMode = -1;
	public static boolean pickingTarget, canPlace = true, subRingOpen, shopOpen, inRangeView, awaitingChoice;
	/** Out of ammo message already shown. */
	public static boolean outOfAmmoShown;
	/** A camera tour is running. */
	public static boolean touring;
	public static boolean countdownRunning;
	public static int countdownLeft;
	/** Deferred request: 991 game over without a save, 992 game over with saves. */
	public static int pendingRequest;
	public static int pendingUnit, pendingX, pendingY;
	public static boolean bannerShown;

	public static Formation board;
	public static DialogStack queue;
	public static Stage objects;
	public static EntityManager spawner;
	public static PathFinder pathMap;
	public static PathPlanner routes;
	public static TileMap2 gridMap;
	public static TileMap tileMap;
	public static SlotAllocator progress;
	public static FlagSet scoreBoard;
	public static RegionList tutorial;
	public static SlotRegistry shops;
	public static ItemCounter killCounts;
	public static EventScheduler quests;
	public static LaneSet lanes;
	public static ItemList cameraTour;
	public static ScriptVm countdownScript;
	public static HudBar hud;
	public static UnitTargeting linkTargeting;
	public static ProjectileSystem projectiles;
	public static CollectorSet battle;

	/** Option and slider values by id; channels 4 and 5 are music and effects volume. */
	private static byte[] options = MenuView.defaultFlags();

	private static GameCanvas canvas;
	/**
	 * These are written by the system's lifecycle and key threads and read by the game loop, so
	 * they are volatile.
	 */
	private static volatile Thread loop;
	private static volatile boolean running;
	private static int width, height;
	/** The menu layers, the top one active. */
	private static Vector screens = new Vector();
	/** Keys pressed since the last frame, and the key held for auto-repeat. */
	private static int[] keyQueue = new int[16];
	/**
	 * keyCount is guarded by keyQueue. Presses beyond 16 in one frame are dropped.
	 */
	private static int keyCount, heldKey;

	/** Game key codes by MIDP game action: 2 up, 5 down, 3 left, 4 right, 6 fire. */
	private static final int[] actionKeys = {0, 2, 3, 0, 0, 4, 5, 0, 6};

	protected void startApp()
	{
		// startApp also runs on every resume, so the one-time setup is guarded here.
		if (instance == null) {
			instance = this;
			canvas = new GameCanvas();
			resize(canvas.getWidth(), canvas.getHeight());
			MenuView.loadPageTable();
			MenuView.particleLists = new Vector[] {new Vector(), new Vector(), new Vector()};
			MenuView.initMoreGames();
			Gfx.soundPlayer = new SoundPlayer();
			initSaves();
			QuestTable.init();
			pushScreen(new MenuView(12));
			AdScreen.resetState();
		}
		if (Display.getDisplay(this).getCurrent() != canvas) { // setting it again hides it: hideNotify would pause the resumed sounds
			Display.getDisplay(this).setCurrent(canvas);
		}
		SoundPlayer.resumeAll();
		if (!running) {
			loop = new Thread(this); // before running is set: an old loop that wakes now ends
			running = true;
			loop.start();
		}
	}

	public void pauseApp()
	{
		SoundPlayer.pauseAll();
		// The loop ends after its current frame. startApp then starts a new thread, because
		// running is false.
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
		while (running && loop == Thread.currentThread()) { // a loop paused and resumed in its sleep has been replaced
			long now = System.currentTimeMillis();
			// Capped at 200 ms, so after a stall or a pause the game advances at most 200 ms in
			// one frame.
			frameDelta = (int) Math.min(now - last, 200);
			last = now;
			gameTime += frameDelta;
			cooldown -= frameDelta;
			update();
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				// Aims at 40 ms frames and always sleeps at least 5 ms. A frame whose update and
				// paint took 12 ms sleeps 28 ms.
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
		// The keys are copied out under the lock, so the key thread can keep queueing while they
		// are dispatched.
		synchronized (keyQueue) {
			keys = new int[keyCount];
			System.arraycopy(keyQueue, 0, keys, 0, keyCount);
			keyCount = 0;
		}
		for (int i = 0; i < keys.length; i++) {
			dispatchKey(keys[i], false);
		}
		// A held key repeats once the cooldown runs out. The first press sets 400 ms and each
		// repeat sets 100 ms, so repeats come after 400 ms and then every 100 ms.
		if (heldKey != 0 && cooldown <= 0) {
			dispatchKey(heldKey, true);
		}
		if (MenuView.isMoreGamesShown()) { // its description scrolls
			MenuView.tickMoreGames();
		}
		tickSave();
		MenuView menu = currentScreen();
		if (menu != null) {
			menu.updateScroll();
		} else if (inWorld()) {
			updateWorld();
		}
	}

	private static void dispatchKey(int key, boolean repeat)
	{
		cooldown = repeat ? 100 : 400;
		if (MenuView.isMoreGamesShown()) { // the list takes the keys while it is shown
			MenuView.moreGamesKey(key);
			return;
		}
		MenuView menu = currentScreen();
		// Only the arrows (codes below 6) repeat in the world; fire and the soft keys act once per
		// press.
		if (menu == null && inWorld() && (!repeat || key < 6)) {
			worldKey(key);
		}
		// The back soft key closes a layer that did not take it. This never happens on a repeat,
		// so holding the key closes only one layer.
		if (menu != null && !menu.handleKey(key, false, repeat) && key == 8 && !repeat) {
			menu.popScreen();
		}
	}

	public static void paint(Graphics g)
	{
		AdScreen.applyTranslation(g);
		if (MenuView.isMoreGamesShown()) { // the list covers the screen
			MenuView.paintMoreGames(g);
			return;
		}
		MenuView menu = currentScreen();
		if (menu != null) {
			MenuView.drawBackground(g);
			MenuView.drawFrame(g, menu);
			MenuView.drawSoftKeys(g, menu);
		} else if (inWorld()) {
			paintWorld(g);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
		}
		paintSave(g);
		AdScreen.paintBanner(g);
	}

	/** The game's key code for a raw key code: soft keys 7 and 8, else by game action; 0 for none. */
	private static int translateKey(int raw)
	{
		if (raw == -6) {
			return 7;
		}
		if (raw == -7) {
			return 8;
		}
		int action = 0;
		// getGameAction throws for a code that is not a valid key. The key then maps to 0 and is
		// ignored.
		try {
			action = canvas.getGameAction(raw);
		} catch (IllegalArgumentException e) {
		}
		return action > 0 && action < actionKeys.length ? actionKeys[action] : 0;
	}

	public static void handleKey(int raw, boolean pressed)
	{
		resumeOnKey(pressed);
		int key = translateKey(raw);
		// Any release clears the held key, even the release of a different key.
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
		// With dt 40 the value moves 20%, and with dt 200 or more it moves all the way. The
		// minimum of 1% keeps an eased value moving when dt is 0.
		return Math.min(100, Math.max(1, dt / 2));
	}

	public static void pushScreen(MenuView view)
	{
		// Layout is done before the layer becomes the visible top.
		view.layoutItems();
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

	public static void showScreen(MenuView view)
	{
		screens.removeAllElements();
		pushScreen(view);
	}

	/** Closes the top layer; closing the last one with no game running ends the program. */
	public static void closeMenu()
	{
		popScreen();
		// With no layer left and no game started, there is nothing left to show.
		if (screens.isEmpty() && (board == null || !board.started)) {
			instance.destroyApp(true);
		}
	}

	public static void prepareScreen()
	{
	}

	/** The screen changed (a layer pushed or popped, the save index rewritten): paint it anew. */
	public static void refresh()
	{
		canvas.repaint();
	}

	/** Menu actions: 0x4nnn and 0x5nnn open page nnn, 12 sets the difficulty; unknown codes do nothing. */
	public static void runAction(int code, int param)
	{
		MenuView menu = currentScreen();
		// The top bits select the family and the low 12 bits give the page. For example, 0x4012
		// opens page 0x12, which is 18.
		switch (code >> 12) {
		case 4:
		case 5:
			openPage(menu, code & 0xFFF, param);
			return;
		case 6:
			MenuView.handleMoreGamesKey(code & 0xFFF);
			return;
		}
		// Codes outside the 4 to 6 families are matched as whole values, including 0x2003 and
		// 0x1004.
		switch (code) {
		case 2:
			newGame(param);
			break;
		case 0x2003:
			// Travel waits for the end of updateWorld, so the map is not rebuilt in the middle of
			// a frame.
			pendingMap = param;
			break;
		case 12:
			setDifficulty(param);
			menu.popScreen();
			break;
		case 6:
			startSave(param);
			break;
		case 7:
		case 8:
			loadSlot(param);
			break;
		case 0x1004:
			closeAdScreens();
			break;
		}
	}

	/** Opens a page in the menu, or in a new Panel layer when the page holds a Location (a pager). */
	private static void openPage(MenuView menu, int page, int param)
	{
		// The probe is built only to look through the page's items. A page without a Location
		// opens in the current menu.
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

	/** Skipping ads (0x1004) and the notice before the ad view close the ad layers over the game or menu below. */
	public static void closeAdScreens()
	{
		while (currentScreen() instanceof AdScreen) {
			popScreen();
		}
	}

	/** After the game paused itself (AdScreen.exitAd opens the ad's URL), the next key press resumes it. */
	private static void resumeOnKey(boolean pressed)
	{
		// Before the first startApp, instance is null and nothing resumes.
		if (pressed && !running && instance != null) {
			instance.startApp();
		}
	}

	/** Paints the pending frame now. */
	public void flush()
	{
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public static int getValue(int id)
	{
		return options[id];
	}

	public static void setValue(int id, int value)
	{
		// Stored as a byte, so values wrap outside -128..127; 200 reads back as -56.
		options[id] = (byte) value;
	}

	public static void setDifficulty(int level)
	{
		difficulty = level;
		// level indexes Thresholds.steps, so it must be 0 to 3.
		damageFactor = Thresholds.steps[level];
	}

	/** The HUD over the map: its height from the screen, and the view of the map below it. */
	public static void initHud()
	{
		// A landscape screen gets a 32 px top bar, a portrait one 48 px. The bottom bar is drawn
		// over the view and does not shrink it.
		compactLayout = width > height;
		topBarHeight = compactLayout ? 32 : 48;
		bottomBarHeight = Gfx.imageHeight(2);
		viewWidth = width;
		viewHeight = height - topBarHeight;
	}

	/** Resets the per-game state: camera tour, countdown, requests, cursor and input modes. */
	public static void initObjects()
	{
		cameraTour = null;
		touring = false;
		countdownRunning = false;
		countdownScript = null;
		pendingRequest = 0;
		pendingMap = -1;
		cursorAction = 0;
		pickMode = -1;
		pickingTarget = false;
		canPlace = true;
		shopOpen = inRangeView = awaitingChoice = false;
		ring = closingRing = null;
		// The cursor starts at the centre of the area below the top bar. For height 320 and a 48
		// px bar, cursorY is 184.
		cursorX = width / 2;
		cursorY = (height + topBarHeight) / 2;
	}

	/** The save index (record 2): which slots hold a game, their play times and difficulties. */
	private static void initSaves()
	{
		// The index arrays exist before SaveState.load fills them.
		SaveState.savedTimes = new int[4];
		SaveState.savedDifficulties = new int[4];
		SaveState.load();
	}

	/** Save to a slot (runAction 6): step 0 to 1 of SaveState's machine; the menu closes and the frames do the rest. */
	private static void startSave(int slot)
	{
		SaveState.saveToSlot(slot);
		// Closing the menus returns the frames to the world, while tickSave finishes the save.
		screens.removeAllElements();
	}

	/** While saving, each frame counts returnState down; at 0 step 3 writes the slot and the machine ends. */
	private static void tickSave()
	{
		// returnState counts frames while in step 1. When it reaches 0, the slot is written and
		// saving ends.
		if (SaveState.saving && SaveState.saveStep == 1 && --SaveState.returnState <= 0) {
			SaveState.saveStep = 3;
			SaveState.saveToSlot(SaveState.saveSlot);
			SaveState.saveStep = 0;
			SaveState.saving = false;
		}
	}

	/** The progress label ("Saving...") while saving. */
	private static void paintSave(Graphics g)
	{
		if (SaveState.saving) {
			Painter.drawLabel(g, SaveState.progressValue);
		}
	}

	/**
	 * Load from a slot (runAction 7, 8): the saved world is rebuilt and play resumes with the menu layers closed and
	 * the game's music.
	 */
	private static void loadSlot(int slot)
	{
		// On a failed load the current screens and game stay as they are.
		if (SaveState.loadFromSlot(slot)) {
			objects.levelIndex = mapIndex;
			board.started = true;
			screens.removeAllElements();
			Gfx.setSoundState(2);
		}
	}

	/**
	 * Game over (Formation.update, 2.5 s after the whole party died): the game ends on the title menu, with the
	 * title's load list open over it when a save exists (992); 991, no save, leaves the title.
	 */
	private static void gameOver()
	{
		if (pendingRequest == 991 || pendingRequest == 992) {
			board.started = false;
			showScreen(new MenuView(12));
			if (pendingRequest == 992) {
				currentScreen().open(16, 0);
			}
			pendingRequest = 0;
		}
	}

	public static void clearBoard()
	{
	}

	public static void resize(int w, int h)
	{
		width = w;
		height = h;
		Gfx.setScreenSize(w, h);
		MenuView.resetMoreGames();
	}

	/** The cursor on the screen in pixels; the map to travel to after this frame, -1 for none. */
	private static int cursorX, cursorY, pendingMap = -1;
	/** The party's start tile on map 0. */
	private static final int START_X = 3, START_Y = 3;
	/** Tile sheets: ground by ground type (the frame is the layer 0 tile), walls (layer 1), the way to another map. */
	private static final int GROUND = 400, WALLS = 410, EXIT = 411;

	/** The world runs while a game is started and no menu layer is open. */
	private static boolean inWorld()
	{
		// This does not look at menu layers. update and paint check currentScreen first.
		return board != null && board.started;
	}

	/** A new game at the given difficulty: a fresh seed, no play time, map 0 with the party at its start, music 2. */
	private static void newGame(int level)
	{
		difficulty = level;
		randomSeed = (int) System.currentTimeMillis();
		totalTime = 0;
		mapIndex = 0;
		buildWorld(true);
		lanes.updateLanes();
		for (int i = 0; i < StartingLoadout.entries.length; i++) {
			// Every hero starts at the centre of the start tile: 3 * 24 + 12 = 84 px on each axis.
			board.addUnit(StartingLoadout.entries[i][0], START_X * tileSize + tileSize / 2, START_Y * tileSize + tileSize / 2);
		}
		board.moveFormation(START_X, START_Y);
		centreCamera();
		board.started = true;
		screens.removeAllElements();
		Gfx.setSoundState(2);
	}

	/**
	 * Builds the current map (mapIndex) in SaveState.loadFromSlot's order. A new game (fresh) also makes the party and the
	 * global state; travel keeps them and moves the party to the new Stage.
	 */
	private static void buildWorld(boolean fresh)
	{
		if (fresh) {
			// Refreshes damageFactor for the new game's difficulty.
			setDifficulty(difficulty);
		}
		tutorial = new RegionList();
		routes = new PathPlanner();
		gridMap = new TileMap2(mapIndex, tutorial, routes);
		tileMap = new TileMap(gridMap);
		if (fresh) {
			progress = new SlotAllocator();
			initHud();
			initObjects();
		}
		battle = new CollectorSet();
		objects = new Stage(gridMap, tileMap, battle);
		if (fresh) {
			// The party is made only once. Travel keeps it and points it at the new Stage.
			board = new Formation(objects);
			hud = new HudBar(topBarHeight, board);
		} else {
			board.world = objects;
		}
		objects.loadLevel(mapIndex);
		tileMap.placeBridges();
		spawner = new EntityManager(gridMap, objects, board, progress);
		linkTargeting = new UnitTargeting(objects);
		projectiles = new ProjectileSystem(objects);
		if (fresh) {
			killCounts = new ItemCounter();
			lanes = new LaneSet();
			quests = new EventScheduler();
			shops = new SlotRegistry();
			scoreBoard = new FlagSet();
			Menu.buildMenu(shops);
		}
		StageData.loadStage(mapIndex);
		progress.allocate(objects, mapIndex, true);
		pathMap = new PathFinder();
		pathMap.setMap(gridMap);
		routes.planPaths();
		if (fresh) {
			queue = new DialogStack();
		}
		objects.levelIndex = mapIndex;
	}

	/** Travel (runAction 0x2003): map is built anew, the party keeps its state and stands at pendingX, pendingY. */
	private static void travel(int map)
	{
		mapIndex = map;
		buildWorld(false);
		// Paths and targets refer to the old map's objects, so they are cleared. The new Stage has
		// no heroes until they are registered.
		for (int i = 0; i < board.count; i++) {
			Hero hero = board.slots[i];
			hero.path = null;
			hero.target = null;
			hero.state = 0;
			objects.register(hero);
		}
		board.moveFormation(pendingX, pendingY);
		centreCamera();
		// Every travel saves to slot 0.
		SaveState.saveToSlot(0);
	}

	/** One frame of the world: play time, objects, party, regions, camera, the cursor's action, then travel. */
	private static void updateWorld()
	{
		totalTime += frameDelta;
		updateWindows();
		// While the shop is open the world stands still, but play time still counts.
		if (updateShop()) {
			return;
		}
		objects.update();
		board.update();
		updateBattle();
		gameOver();
		updateRegions();
		updateStory();
		updateCamera();
		int x = scrollX + cursorX;
		// The cursor converted to map pixels, since the map is drawn below the top bar.
		int y = scrollY + cursorY - topBarHeight;
		cursorAction = usableAt(x, y) != null ? 10 : 2;
		// Each finder receives the action so far and may replace it, so the last one that matches
		// wins.
		cursorAction = spawner.findNearestTarget(cursorAction, x, y, pickingTarget ? pickMode : 0, false);
		cursorAction = linkTargeting.findTarget(cursorAction, x, y, 10, false);
		cursorAction = board.findTarget(cursorAction, x, y, pickMode, false);
		// Travel comes last, after this frame's objects have all been updated.
		if (pendingMap >= 0) {
			int map = pendingMap;
			pendingMap = -1;
			travel(map);
		}
	}

	/**
	 * A region's script runs when a living hero enters it while it is active; MapRegion.partyInside holds whether
	 * the party was inside, so arriving inside one does not run it. A region that does not lead to another map then sets its
	 * flag (150 + map * 7 + region), which turns it off.
	 */
	private static void updateRegions()
	{
		for (int i = 0; i < tutorial.slots.length; i++) {
			MapRegion region = tutorial.slots[i];
			if (region != null) {
				boolean inside = false;
				for (int j = 0; j < board.count; j++) {
					if (!board.slots[j].dead && region.contains(board.slots[j].posX, board.slots[j].posY)) {
						inside = true;
					}
				}
				// A script runs only on entry, when the party goes from outside to inside.
				if (inside && !region.partyInside && region.active && region.script != null) {
					region.script.execute();
					if (!region.leadsToMap) {
						// Map 2, region 3 gives flag 167. The ids stay distinct only while a map
						// has at most 7 regions.
						scoreBoard.setFlag(150 + mapIndex * 7 + i);
					}
				}
				region.partyInside = inside;
			}
		}
	}

	/** The camera eases towards the party (the selected hero if any), or along a camera tour while touring. */
	private static void updateCamera()
	{
		ItemList tour = cameraTour;
		if (tour != null && touring) {
			// posX counts down the milliseconds left at the current stop. originX is the time
			// spent at each stop.
			tour.posX -= frameDelta;
			if (tour.index < 0 || tour.posX <= 0) {
				tour.index++;
				tour.posX = tour.originX;
			}
			// A looping tour has one extra stop, its way back.
			if (tour.index >= tour.count + (tour.looping ? 1 : 0)) {
				touring = false;
				cameraTour = null;
			}
		}
		int tx = partyX();
		int ty = partyY();
		if (touring && cameraTour != null) {
			if (tour.index < tour.count) {
				Object stop = tour.items.elementAt(tour.index);
				if (stop instanceof Sprite) {
					tx = ((Sprite) stop).posX;
					ty = ((Sprite) stop).posY;
				} else {
					tx = ((IntPair) stop).first;
					ty = ((IntPair) stop).second;
				}
			} else {
				// a looping tour ends back where it started
				tx = tour.width + viewWidth / 2;
				ty = tour.height + viewHeight / 2;
			}
		}
		scrollDx = tx - viewX;
		scrollDy = ty - viewY;
		int rate = easeStep(frameDelta);
		// With dx 100 and dt 40, the view moves 20 px this frame.
		viewX += scrollDx * rate / 100;
		viewY += scrollDy * rate / 100;
		placeView();
	}

	/**
	 * The message windows (queue.slots) each frame: a window slides by what is left of slideX and slideY; a toast
	 * (style 0) counts timeLeft (ms) down from the start, a dialog (style 1) once a choice closed it;
	 * at 0 the window is removed. When no window waits for a choice any more, the keys go back to the map.
	 */
	private static void updateWindows()
	{
		boolean waiting = false;
		for (int i = 0; i < queue.slots.length; i++) {
			Window window = queue.slots[i];
			if (window != null) {
				int dx = slide(window.slideX);
				int dy = slide(window.slideY);
				window.x += dx;
				window.slideX -= dx;
				window.y += dy;
				window.slideY -= dy;
				// Only closable windows count down. A window that is not closable stays until
				// timeLeft is already at 0 or below.
				if (window.closable) {
					window.timeLeft -= frameDelta;
				}
				if (window.timeLeft <= 0) {
					queue.slots[i] = null;
				} else if (!window.closable && window.children.size() > 0) {
					waiting = true;
				}
			}
		}
		if (awaitingChoice && !waiting) {
			awaitingChoice = false;
			inRangeView = false;
		}
	}

	/** This frame's eased step of a slide with rest pixels left to go, at least one pixel. */
	private static int slide(int rest)
	{
		int step = rest * easeStep(frameDelta) / 100;
		// With rest 3 and dt 40 the eased step is 0, so the step becomes 1 px and the slide still
		// ends.
		return step != 0 ? step : rest > 0 ? 1 : rest < 0 ? -1 : 0;
	}

	/** The window whose choices the keys go to: the one that got choices last, or else any that waits; null for none. */
	private static Window choiceWindow()
	{
		// The window that got choices last is tried first.
		Window window = queue.slots[queue.lastAdded];
		for (int i = 0; i < queue.slots.length && (window == null || window.closable || window.children.size() == 0); i++) {
			window = queue.slots[i];
		}
		return window != null && !window.closable && window.children.size() > 0 ? window : null;
	}

	/**
	 * Keys while a window waits for a choice (awaitingChoice): left and right pick a choice, fire shows the whole text
	 * first if it is still being typed, then fires the choice; up and down scroll the text. True when it took the key.
	 */
	private static boolean dialogKey(int key)
	{
		Window window = awaitingChoice && queue != null ? choiceWindow() : null;
		if (window == null) {
			return false;
		}
		switch (key) {
		case 3:
			window.choice = Math.max(0, window.choice - 1);
			break;
		case 4:
			window.choice = Math.min(window.children.size() - 1, window.choice + 1);
			break;
		case 2:
			window.content.scroll(-Gfx.fontHeight(1));
			break;
		case 5:
			window.content.scroll(Gfx.fontHeight(1));
			break;
		case 6:
			// The first fire only reveals the whole text.
			if (!window.visible) {
				window.visible = true;
			} else {
				((DialogAction) window.children.elementAt(window.choice)).fire();
			}
			break;
		}
		return true;
	}

	/**
	 * Fire on a person (cursor action 9, an inactive minion with health, found by the last frame's
	 * findNearestTarget): the selected hero, or the first, walks to it with Creature state 9 and, once beside it,
	 * opens its conversation (action 5, Formation.beginEvent with the minion's kind as the dialogue lane).
	 */
	private static boolean talkKey(int key)
	{
		// targetIndex comes from the previous frame's findNearestTarget.
		if (key != 6 || cursorAction != 9 || spawner.targetIndex < 0) {
			return false;
		}
		Minion person = (Minion) objects.buildings.elementAt(spawner.targetIndex);
		// With no hero selected, the hero in slot 0 goes.
		Hero hero = board.slots[board.selectedIndex >= 0 ? board.selectedIndex : 0];
		hero.target = person;
		hero.state = 9;
		hero.path = pathMap.findPath(hero, person.posX, person.posY);
		hero.updatePathState();
		return true;
	}

	/**
	 * Quests, the countdown and achievements each frame: a quest (quests.events) whose conditions hold runs its
	 * reward and script and leaves the list; the countdown of script -47 runs its script at 0; each pending
	 * achievement (scoreBoard.extraIds) not yet won becomes a flag and, when it has a text (/t1 line id), a message.
	 */
	private static void updateStory()
	{
		for (int i = 0; i < quests.events.size(); i++) {
			if (((ScriptedEvent) quests.events.elementAt(i)).checkAndRun()) {
				// Going back one index keeps the next event from being skipped after a removal.
				quests.events.removeElementAt(i--);
			}
		}
		if (countdownRunning) {
			countdownLeft -= frameDelta;
			if (countdownLeft <= 0) {
				countdownRunning = false;
				countdownScript.execute();
			}
		}
		// Drained every frame. Negative ids are dropped, and an achievement already won adds
		// nothing.
		while (scoreBoard.extraIds.size() > 0) {
			int id = ((Integer) scoreBoard.extraIds.elementAt(0)).intValue();
			scoreBoard.extraIds.removeElementAt(0);
			if (id >= 0 && !scoreBoard.hasFlag(id)) {
				scoreBoard.setFlag(id);
				String text = Gfx.getString(ACHIEVEMENT_TEXTS + id);
				// An empty text still sets the flag, but shows no message.
				if (text.length() > 0) {
					queue.openSlot(0);
					queue.addText(text, 7, 2500);
					queue.shiftSlots();
					Gfx.playSound(20);
				}
			}
		}
	}

	/** Achievement n's message is string ACHIEVEMENT_TEXTS + n: line n of /t1. */
	private static final int ACHIEVEMENT_TEXTS = 0x10000;

	/** Puts the camera on the party at once (new game, travel). */
	private static void centreCamera()
	{
		viewX = partyX();
		viewY = partyY();
		scrollDx = scrollDy = 0;
		placeView();
	}

	/** The view's top left corner from its centre, kept on the map. */
	private static void placeView()
	{
		// The view is clamped to the map. A map narrower than the view pins it to 0, and a 480 px
		// map seen through 240 px gives scrollX from 0 to 240.
		scrollX = Math.max(0, Math.min(viewX - viewWidth / 2, gridMap.width * tileSize - viewWidth));
		scrollY = Math.max(0, Math.min(viewY - viewHeight / 2, gridMap.height * tileSize - viewHeight));
	}

	private static int partyX()
	{
		if (board.selectedIndex >= 0) {
			return board.slots[board.selectedIndex].posX;
		}
		int sum = 0;
		for (int i = 0; i < board.count; i++) {
			sum += board.slots[i].posX;
		}
		// With no heroes the camera keeps its place.
		return board.count > 0 ? sum / board.count : viewX;
	}

	private static int partyY()
	{
		if (board.selectedIndex >= 0) {
			return board.slots[board.selectedIndex].posY;
		}
		int sum = 0;
		for (int i = 0; i < board.count; i++) {
			sum += board.slots[i].posY;
		}
		return board.count > 0 ? sum / board.count : viewY;
	}

	/** The map object at a map point that a hero can use; an opened gate is floor. */
	private static Soldier usableAt(int x, int y)
	{
		Soldier object = (Soldier) objects.findUnitAt(x, y);
		if (object != null && object.isGate && object.opened) {
			return null;
		}
		return object;
	}

	/** Keys in the world: left soft key the in-game menu, right soft key the next hero, fire an order, arrows the cursor. */
	private static void worldKey(int key)
	{
		if (dialogKey(key)) {
			return;
		}
		if (shopKey(key)) {
			return;
		}
		if (battleKey(key)) {
			return;
		}
		if (talkKey(key)) {
			return;
		}
		switch (key) {
		case 7:
			pushScreen(new MenuView(19));
			break;
		case 8:
			board.cycleSelection();
			break;
		case 6:
			order(scrollX + cursorX, scrollY + cursorY - topBarHeight);
			break;
		default:
			int dir = direction(key);
			if (dir >= 0) {
				// Each press moves the cursor half a tile (12 px at size 24). It stays on the
				// screen and below the top bar.
				cursorX = Math.max(0, Math.min(cursorX + CommandMenu.directionOffsets[dir << 1] * tileSize / 2, width - 1));
				cursorY = Math.max(topBarHeight, Math.min(cursorY + CommandMenu.directionOffsets[dir << 1 | 1] * tileSize / 2, height - 1));
			}
		}
	}

	/** The in-game direction code (0 up, 1 down, 2 left, 3 right) of a key code; -1 for other keys. */
	private static int direction(int key)
	{
		for (int dir = 0; dir < CommandMenu.directionKeys.length; dir++) {
			if (CommandMenu.directionKeys[dir] == key) {
				return dir;
			}
		}
		return -1;
	}

	/**
	 * Sends the selected heroes (all of them when none is selected) to a map point. On a map object they go to the
	 * free tile beside it nearest to them, and the leader uses it: from 96 px (4 tiles) away (Creature state 10), or at
	 * the end of its path (state 3) when the object's tile blocks the view, as a gate in a wall does.
	 */
	static void order(int x, int y)
	{
		// Points off the map are clamped to its edge.
		x = Math.max(0, Math.min(x, gridMap.width * tileSize - 1));
		y = Math.max(0, Math.min(y, gridMap.height * tileSize - 1));
		Hero first = null;
		for (int i = 0; i < board.count; i++) {
			if (board.slots[i].selected) {
				board.slots[i].target = null;
				board.slots[i].state = 0;
				if (first == null) {
					first = board.slots[i];
				}
			}
		}
		Soldier object = usableAt(x, y);
		// The first selected hero in slot order is the one the distances are measured from. With
		// none selected, nothing happens.
		if (first == null) {
			return;
		}
		if (object != null) {
			int tileX = object.posX / tileSize;
			int tileY = object.posY / tileSize;
			int best = -1;
			for (int dir = 0; dir < 4; dir++) {
				int nx = (tileX + CommandMenu.directionOffsets[dir << 1]) * tileSize + tileSize / 2;
				int ny = (tileY + CommandMenu.directionOffsets[dir << 1 | 1]) * tileSize + tileSize / 2;
				int d = Math.abs(nx - first.posX) + Math.abs(ny - first.posY);
				// Only sides with a zone below 2 are taken, and the nearest one by Manhattan
				// distance wins.
				if (gridMap.zoneAt(nx / tileSize, ny / tileSize) < 2 && (best < 0 || d < best)) {
					best = d;
					x = nx;
					y = ny;
				}
			}
			// An object with no free side cannot be reached, so no order is given.
			if (best < 0) {
				return;
			}
		}
		int leader = board.assignPaths(x, y, pathMap, 0);
		if (leader >= 0 && object != null) {
			board.slots[leader].target = object;
			// Zone 2 under the object means the hero uses it at the end of its path (state 3);
			// otherwise it uses it from range (state 10).
			board.slots[leader].state = gridMap.zoneAt(object.posX / tileSize, object.posY / tileSize) == 2 ? 3 : 10;
		}
	}

	/**
	 * The equipment screen or a shop (board.orders, opened by Formation.begin*Orders from the command ring and
	 * scripts -36/-35) runs instead of the world while shopOpen; true then.
	 */
	private static boolean updateShop()
	{
		if (!shopOpen || board.orders == null) {
			return false;
		}
		board.orders.update();
		return true;
	}

	/**
	 * Keys on the open equipment screen or shop: arrows move, fire selects, the right soft key closes it. While a
	 * dialog window has choices (awaitingChoice) the keys are the dialog's. True when the screen is open.
	 */
	private static boolean shopKey(int key)
	{
		if (!shopOpen || board.orders == null) {
			return false;
		}
		// The shop swallows keys while a choice is pending, so they cannot fall through to the
		// map.
		if (awaitingChoice) {
			return true;
		}
		if (key == 8) {
			closeShop();
		} else if (key == 6) {
			board.orders.select();
		} else if (direction(key) >= 0) {
			board.orders.navigate(direction(key));
		}
		return true;
	}

	/** Closes the equipment screen or shop; the cursor works again. */
	private static void closeShop()
	{
		board.orders = null;
		shopOpen = false;
		canPlace = true;
	}

	/** The open equipment screen or shop covers the map; the right soft key icon closes it. */
	private static void paintShop(Graphics g)
	{
		if (shopOpen && board.orders != null) {
			board.orders.paint(g);
			Gfx.resetClip(g);
			Gfx.drawSprite(g, Gfx.screenWidth - Gfx.spriteWidth(2), Gfx.screenHeight - Gfx.imageHeight(2), 2, 0, Graphics.TOP | Graphics.LEFT);
			Gfx.drawSprite(g, Gfx.screenWidth - Gfx.spriteWidth(2) / 2, Gfx.screenHeight - Gfx.imageHeight(2) / 2, 1, 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** The command ring open on a hero (it takes the keys), a ring still closing, and the hero the ring belongs to. */
	private static CommandMenu ring, closingRing;
	private static Hero ringHero;

	/** One frame of the fight: monsters, turrets and mines, projectiles, and the command ring opening or closing. */
	private static void updateBattle()
	{
		spawner.updateAll();
		linkTargeting.updateUnits();
		projectiles.updateProjectiles();
		if (ring != null) {
			ring.update();
		}
		if (closingRing != null && !closingRing.update()) {
			closingRing = null;
		}
	}

	/**
	 * Fighting keys; true when taken. While the ring is open the arrows choose an option (an option with a sub-ring
	 * keeps it open) and the other keys close it, a sub-ring first. While an option waits for its target (pickingTarget),
	 * fire picks it at the cursor and a soft key gives up. Otherwise fire on the selected hero (nearer the cursor than
	 * a person or monster, and not on a usable object's tile, which talkKey and order take) opens its ring; fire
	 * on a monster sends the selected heroes to attack it, on a turret or mine a hero to pick it up, on a fallen
	 * monster the party to its loot.
	 */
	private static boolean battleKey(int key)
	{
		int x = scrollX + cursorX;
		int y = scrollY + cursorY - topBarHeight;
		if (ring != null) {
			int dir = direction(key);
			if (dir >= 0) {
				ring.activate(dir);
				// When activate left no sub-ring open, the ring closes.
				if (!subRingOpen) {
					closeRing();
				}
			} else if (subRingOpen) {
				ring.closeTail();
				subRingOpen = false;
			} else {
				closeRing();
			}
			return true;
		}
		if (pickingTarget) {
			if (key == 6) {
				pick(x, y);
			} else if (key == 7 || key == 8) {
				pickingTarget = false;
				pickMode = -1;
				canPlace = true;
			} else {
				return false;
			}
			return true;
		}
		if (key != 6) {
			return false;
		}
		Hero selected = board.selectedIndex >= 0 ? board.slots[board.selectedIndex] : null;
		int found = spawner.findNearestTarget(2, x, y, 0, false);
		// Only the codes 3, 0 and 9 point into objects.buildings.
		Creature picked = found == 3 || found == 0 || found == 9 ? (Creature) objects.buildings.elementAt(spawner.targetIndex) : null;
		if (linkTargeting.findTarget(found, x, y, 10, false) == 8) {
			picked = (Link) objects.links.elementAt(linkTargeting.targetIndex);
		}
		// Both sides compare squared distances. 576 is 24 squared, so with no other target the
		// hero must be within 24 px.
		if (selected != null && !selected.dead && usableAt(x, y) == null && distance(selected, x, y) < (picked != null ? distance(picked, x, y) : 576)) {
			ringHero = selected;
			ring = new CommandMenu(selected, board, 0, 0);
			canPlace = false;
		} else if (picked instanceof Link) {
			Link link = (Link) picked;
			// The target falls back from the selected hero, to the link's owner hero, to slot 0.
			Hero hero = selected != null ? selected : link.owner instanceof Hero ? (Hero) link.owner : board.slots[0];
			send(hero, link, 8, link.posX, link.posY);
		} else if (found == 3) {
			attack((Minion) picked);
		} else if (found == 0) {
			order(picked.posX, picked.posY);
		} else {
			return false;
		}
		return true;
	}

	/** The ring closes; the cursor gives orders again unless an option waits for its target or opened a screen. */
	private static void closeRing()
	{
		ring.startClosing();
		closingRing = ring;
		ring = null;
		subRingOpen = false;
		// The cursor stays blocked while an option waits for its target or a shop is open.
		canPlace = !pickingTarget && !shopOpen;
	}

	/** The squared distance of the map point x, y from the creature, as the find* methods measure it (576: on it). */
	private static int distance(Creature c, int x, int y)
	{
		// y is measured from posY minus offsetX. For a creature at (100, 200) with offsetX 10, the
		// point (106, 182) gives 36 + 64 = 100.
		int dy = c.posY - c.offsetX - y;
		return (c.posX - x) * (c.posX - x) + dy * dy;
	}

	/**
	 * The target of the ring option at the cursor: the turret or mine (hero.targetPosition) goes where the cursor
	 * is (order 7), a medkit (pickMode 3) to a hero (order 6), a skill weapon in slot 1 (pickMode 1 living,
	 * 2 machines) at a monster (orders 5 and 4).
	 */
	private static void pick(int x, int y)
	{
		int mode = pickMode;
		pickingTarget = false;
		pickMode = -1;
		canPlace = true;
		Hero hero = ringHero;
		if (hero == null || hero.dead) {
			return;
		}
		if (mode == -1 && hero.targetPosition != null) {
			send(hero, new IntPair(x, y), 7, x, y);
		} else if (mode == 3) {
			// This searches from the last slot down, and the first living hero within 24 px gets
			// the medkit.
			for (int i = board.count - 1; i >= 0; i--) {
				if (!board.slots[i].dead && distance(board.slots[i], x, y) < 576) {
					send(hero, board.slots[i], 6, board.slots[i].posX, board.slots[i].posY);
					return;
				}
			}
		} else if (mode > 0) {
			int found = spawner.findNearestTarget(2, x, y, mode, false);
			if (found == 5 || found == 6) {
				Minion monster = (Minion) objects.buildings.elementAt(spawner.targetIndex);
				send(hero, monster, found == 5 ? 5 : 4, monster.posX, monster.posY);
			}
		}
	}

	/** A hero walks to x, y for an order (Creature.checkTarget's state) on a target. */
	private static void send(Hero hero, Object target, int order, int x, int y)
	{
		hero.target = target;
		// pendingTarget is set only for creatures; a point target leaves it null.
		hero.pendingTarget = target instanceof Creature ? (Creature) target : null;
		hero.state = order;
		hero.path = pathMap.findPath(hero, x, y);
		hero.updatePathState();
	}

	/** The selected heroes (all when none is) attack the monster: they walk until it is in their weapon's reach. */
	private static void attack(Minion monster)
	{
		for (int i = 0; i < board.count; i++) {
			if (board.slots[i].selected && !board.slots[i].dead) {
				board.slots[i].target = monster;
				board.slots[i].pendingTarget = monster;
				board.slots[i].state = 2;
			}
		}
		board.assignPaths(monster.posX, monster.posY, pathMap, 0);
	}

	/** The command ring over the map. */
	private static void paintRing(Graphics g)
	{
		if (ring != null) {
			ring.draw(g, scrollX, scrollY - topBarHeight);
		}
		if (closingRing != null) {
			closingRing.draw(g, scrollX, scrollY - topBarHeight);
		}
	}

	/** The map layers, the objects by depth, the cursor with its action icon, the HUD and the messages. */
	private static void paintWorld(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		int top = topBarHeight;
		// One extra row is drawn, because walls hang upward from their tile's bottom and a wall
		// below the view can reach into it.
		for (int ty = scrollY / tileSize; ty < gridMap.height && ty * tileSize - scrollY < viewHeight + tileSize; ty++) {
			for (int tx = scrollX / tileSize; tx < gridMap.width && tx * tileSize - scrollX < viewWidth; tx++) {
				int px = tx * tileSize - scrollX;
				int py = ty * tileSize - scrollY + top;
				// The low nibble is the ground type, with 15 meaning none. A high nibble that is
				// not 0 marks an exit.
				int ground = tileMap.getLayer2(tx, ty) & 15;
				if (ground != 15 && tileMap.getLayer0(tx, ty) >= 0) {
					Gfx.drawSprite(g, px, py, GROUND + ground, tileMap.getLayer0(tx, ty), Graphics.TOP | Graphics.LEFT);
				}
				if ((tileMap.getLayer2(tx, ty) & 0xF0) != 0) {
					Gfx.drawSprite(g, px, py, EXIT, 0, Graphics.TOP | Graphics.LEFT);
				}
				if (tileMap.getLayer1(tx, ty) > 0) {
					Gfx.drawSprite(g, px, py + tileSize, WALLS, tileMap.getLayer1(tx, ty), Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		}
		for (int i = 0; i < objects.ordered.size(); i++) {
			((Sprite) objects.ordered.elementAt(i)).paint(g, scrollX, scrollY, top);
		}
		// The tops are drawn in a second pass, so they lie over every body.
		for (int i = 0; i < objects.ordered.size(); i++) {
			((Sprite) objects.ordered.elementAt(i)).paintTop(g, scrollX, scrollY, top);
		}
		// Each part is drawn after the ones before it and covers them: ring, cursor, shop, HUD,
		// messages.
		paintRing(g);
		Painter.drawStatusIcon(g, cursorX, cursorY, 0);
		paintShop(g);
		hud.render(g);
		queue.render(g);
	}
}
