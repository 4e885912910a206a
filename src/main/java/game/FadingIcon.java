/*
 * Plays an icon animation at a fixed point after a delay, using icon 264 if that frame exists and
 * otherwise 265. The shown frame index grows by one every 100 time units.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class FadingIcon extends Mobile {
   private int iconId;

   public FadingIcon(int x, int y, int lift, int delay) {
      this.posX = x;
      this.posY = y;
      this.lift = lift;
      this.iconId = Gfx.hasFrame(264) ? 264 : 265;
      // The range is 100 per unit of imageInfo field 2, minus 1. The delay is added on top so
      // drawing starts only once the cooldown falls to the range.
      this.cooldown = Gfx.imageInfo(this.iconId, 2) * 100 - 1;
      this.range = this.cooldown;
      this.cooldown += delay;
   }

   public final void update() {
      this.cooldown -= HG.frameDelta;
   }

   public final void paint(Graphics graphics, int camX, int camY, int baseY) {
      if (this.cooldown <= this.range) {
         Gfx.drawSprite(graphics, this.posX - camX + this.originX, this.posY - camY - this.lift + baseY + this.offsetX, this.iconId, (this.range - this.cooldown) / 100, 33);
      }

   }
}
