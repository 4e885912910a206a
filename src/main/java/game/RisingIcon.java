/*
 * Shows an icon starting at the top of a creature's image height that rises steadily after a
 * delay. At speed 1000 the icon gains one unit of lift per 100 time units, with the remainder kept
 * in pathStep.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class RisingIcon extends Mobile {
   private int speed;

   public RisingIcon(int x, int y, Creature creature, int delay) {
      this.posX = x;
      this.posY = y;
      this.lift = 0;
      this.lift += Gfx.imageHeight(creature.frameIndex);
      this.speed = 1000;
      this.cooldown = 999;
      this.range = this.cooldown;
      // The delay is added on top of a range of 999, so movement and drawing begin only once the
      // cooldown drops below 999.
      this.cooldown += delay;
      this.frameIndex = 269;
   }

   public final void update() {
      this.cooldown -= HG.frameDelta;
      if (this.cooldown < this.range) {
         int step = this.speed * HG.frameDelta / 100;
         this.pathStep += step;
         this.lift += this.pathStep / 1000;
         this.pathStep %= 1000;
      }

   }

   public final void paint(Graphics graphics, int camX, int camY, int baseY) {
      if (this.cooldown < this.range) {
         this.animFrame = (this.range - this.cooldown) / 100;
         // Unlike the other effects, drawing uses anchor 3 and needs the cooldown strictly below
         // the range.
         Gfx.drawSprite(graphics, this.posX - camX + this.originX, this.posY - camY - this.lift + baseY + this.offsetX, this.frameIndex, this.animFrame, 3);
      }

   }
}
