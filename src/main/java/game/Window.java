/*
 * Sets up a dialog box whose style decides its timer, colours, title width, margins, height and
 * whether it can be closed. It also creates a content Viewport whose width is the box width less
 * both margins.
 */
package game;

import java.util.Vector;

import unnamed.HG;

// 윈도.
public final class Window { 
	public Viewport content;
	// 좌표.
	public int x,y;
	public int choice;
	public int slideX,slideY;
	public boolean visible;
	// 폭and높이.
	public int width,height;
	public int style;
	public int timeLeft;
	public int titleWidth;
	public int marginX,marginY;
	public int borderColor;
	public int fillColor;
	public boolean closable;
	// 동작.
	public Vector children;
	// 보조 변수.
	private int lifetime;
	public Window(int initialX,int initialY,int initialWidth,int _style) {
		x=initialX;
		y=initialY;
		slideX=0;
		slideY=0;
		width=initialWidth;
		style=_style;
		children=new Vector();
		choice=0;
		visible=true;
		// Style 0 is closable and half the screen tall. Style 1 is not closable and fills the
		// screen above the bottom bar less 56 pixels. Other styles leave these fields at zero.
		switch(style) {
		case 0:
			timeLeft=1000;
			borderColor=0x151A24;
			fillColor=0xA0AABB;
			titleWidth=294;
			marginX=8;
			marginY=8;
			closable=true;
			height=Gfx.screenHeight/2;
		break;
		case 1:
			timeLeft=201;
			borderColor=0x27230F;
			fillColor=0xD5C25D;
			titleWidth=295;
			marginX=8;
			marginY=8;
			closable=false;
			height=Gfx.screenHeight-HG.bottomBarHeight-40-16;
		break;
		}
		content=new Viewport(width-2*marginX,0-2*marginY);
		content.frame=0;
		content.lastFrame=0;
		content.columns=width-2*marginX;
		content.rows=width-2*marginX-Gfx.spriteWidth(302);
		lifetime=timeLeft;
	}
	/**
	 * Only style 0 windows can be extended, and lifetime and timeLeft grow by the same duration.
	 */
	public final void adjust(int duration) {
		switch(style) {
		case 0:
			lifetime+=duration;
			timeLeft+=duration;
		break; }
	}
}
