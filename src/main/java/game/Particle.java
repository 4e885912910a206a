/*
 * Spawns a sprite just off the left or right screen edge, facing its random direction, at a random
 * height near the bottom. Position and speed are kept in thousandths of a pixel and divided by
 * 1000 when drawn.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Particle {
	public int posX;
	private int posY;
	public int speed;
	public int direction=-1+(Gfx.random(2)<<1); // -1 또는 +1.
	public int size;
	private int frame;
	public Particle(int particleType) {
		size=particleType+11;
		switch(direction) {
			case +1:
				posX=(-Gfx.spriteWidth(size)/2-0)*1000;
				frame=0;
			break;
			case -1:
				posX=(Gfx.screenWidth+Gfx.spriteWidth(size)/2)*1000;
				frame=16;
			break;
		}
		switch(particleType) {
			case 0:
			case 1:
				// Shift binds looser than minus, so the height above the bottom is (80-r)*2
				// pixels; r=20 gives 120.
				posY=(Gfx.screenHeight-(80-Gfx.random(60)<<2)/2)*1000;
			break;
			case 2:
				posY=(Gfx.screenHeight-(40-Gfx.random(20)<<2)/2)*1000;
			break;
		}
		// 종류 번호가 작을수록 빠르다.
		speed=10000+(2-particleType)*20000+Gfx.random(10000);
	}
	public final void draw(Graphics g) {
		Gfx.drawSprite(g,posX/1000,posY/1000,size,frame,Graphics.VCENTER|Graphics.HCENTER);
	}
}
