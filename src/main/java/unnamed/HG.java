package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import game.GameCanvas;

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

	private static GameCanvas canvas;
	private static Thread loop;
	private static volatile boolean running;
	private static int width, height;

	/** Game key codes by MIDP game action: 2 up, 5 down, 3 left, 4 right, 6 fire. */
	private static final int[] actionKeys = {0, 2, 3, 0, 0, 4, 5, 0, 6};

	protected void startApp()
	{
		if (instance == null) {
			instance = this;
			canvas = new GameCanvas();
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
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, width, height);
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
		translateKey(raw);
	}

	public static void resize(int w, int h)
	{
		width = w;
		height = h;
	}
}
