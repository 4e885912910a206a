/*
 * Creates a short-lived sprite at a given point, lifted half a tile, with a random drift, speed
 * and starting frame, and paints that frame relative to the view offset.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Bubble extends Sprite
{
  int lifetime;
  private int frame;

  int driftX;

  int driftY;

  int speed;

  public Bubble(int x, int y)
  {
    this.posX = x;
    this.posY = y;
    this.lift = (HG.tileSize / 2);
    this.lifetime = 3000;
    this.driftX = (Gfx.random(4000) - 2000);
    this.driftY = (Gfx.random(500) - 250);
    this.speed = (Gfx.random(15000) + 20000);
    this.frame = Gfx.random(6);
  }

  public final void paint(Graphics g, int viewX, int viewY, int shiftY)
  {
    Gfx.drawSprite(g, this.posX - viewX + this.originX, this.posY - viewY - this.lift + shiftY + this.offsetX, 266, this.frame, 33);
  }
}
