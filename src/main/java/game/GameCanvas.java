/*
 * Full-screen MIDP canvas that hands painting and key presses and releases to HG. It pauses the
 * app when hidden and reports its current size to HG when shown or resized.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class GameCanvas extends Canvas
{
	public GameCanvas()
	{
		setFullScreenMode(true);
	}
	
	protected final void paint(Graphics g)
	{
		HG.paint(g);
	}
	protected final void keyPressed(int keyCode)
	{
		HG.handleKey(keyCode,true);
	}
	protected final void keyReleased(int keyCode)
	{
		HG.handleKey(keyCode,false);
	}
	protected final void hideNotify()
	{
		HG.instance.pauseApp();
	}
	protected final void showNotify()
	{
		HG.resize(getWidth(),getHeight());
	}
	protected final void sizeChanged(int w, int h)
	{
		HG.resize(w, h);
	}
}
