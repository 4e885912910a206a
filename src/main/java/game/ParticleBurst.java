/*
 * Runs a timed burst effect at a point. An icon is drawn half a tile up at once. After 300 time
 * units, a pair of icons a quarter tile to each side is drawn, and a row of Bubbles is spawned
 * once. Every update steps each bubble's motion with thousandth-unit accumulators and drops
 * bubbles that have fallen below ground, and paint draws the icons and then every live bubble.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ParticleBurst extends Mobile {
   /**
    * The spawn loop runs from -count/2 to count/2 inclusive, so 20 gives 21 bubbles spread across
    * one tile. With tileSize 16, i = 10 gives an x offset of -8.
    */
   private int count = 20;
   private Vector particles;
   private boolean spawned;

   public ParticleBurst(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.lift = 0;
      this.particles = new Vector();
      this.spawned = false;
      this.count = 20;
      this.cooldown = 4000;
      this.range = this.cooldown;
   }

   public final void update() {
      this.cooldown -= HG.frameDelta;
      // Spawning fires once, on the first update after 300 time units have elapsed; the spawned
      // flag stops it from repeating.
      if (this.cooldown < this.range - 300 && !this.spawned) {
         for(int i = -this.count / 2; i <= this.count / 2; ++i) {
            Bubble bubble = new Bubble(this.posX - i * HG.tileSize / this.count, this.posY);
            this.particles.addElement(bubble);
         }

         this.spawned = true;
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Bubble bubble = (Bubble)this.particles.elementAt(i);
         Bubble moving;
         (moving = bubble).speed -= moving.lifetime * HG.frameDelta / 100;
         int stepX = moving.driftX * HG.frameDelta / 100;
         int stepY = moving.driftY * HG.frameDelta / 100;
         int stepZ = moving.speed * HG.frameDelta / 100;
         moving.pathX += stepX;
         moving.pathY += stepY;
         moving.pathStep += stepZ;
         moving.posX += moving.pathX / 1000;
         moving.posY += moving.pathY / 1000;
         moving.lift += moving.pathStep / 1000;
         moving.pathX %= 1000;
         moving.pathY %= 1000;
         moving.pathStep %= 1000;
         // A bubble is removed only once it is falling and below ground. The index is then stepped
         // back because the Vector shifts later elements down.
         if (bubble.speed <= 0 && bubble.lift < 0) {
            this.particles.removeElement(bubble);
            --i;
         }
      }

   }

   public final void paint(Graphics graphics, int camX, int camY, int baseY) {
      this.frameIndex = Gfx.hasFrame(264) ? 264 : 265;
      // The centre icon is drawn during the first imageInfo(field 2) × 100 time units of the
      // burst.
      if (this.cooldown > this.range - Gfx.imageInfo(this.frameIndex, 2) * 100) {
         this.animFrame = (this.range - this.cooldown) / 100;
         Gfx.drawSprite(graphics, this.posX - camX + this.originX, this.posY - camY - this.lift + baseY + this.offsetX - HG.tileSize / 2, this.frameIndex, this.animFrame, 33);
      }

      // The side pair uses the same duration, shifted 300 later, with its frame counted from that
      // shifted start.
      if (this.cooldown > this.range - Gfx.imageInfo(this.frameIndex, 2) * 100 - 300 && this.cooldown < this.range - 300) {
         this.animFrame = (this.range - this.cooldown - 300) / 100;
         Gfx.drawSprite(graphics, this.posX - camX + this.originX - HG.tileSize / 4, this.posY - camY - this.lift + baseY + this.offsetX - HG.tileSize / 4, this.frameIndex, this.animFrame, 33);
         Gfx.drawSprite(graphics, this.posX - camX + this.originX + HG.tileSize / 4, this.posY - camY - this.lift + baseY + this.offsetX - HG.tileSize / 4, this.frameIndex, this.animFrame, 33);
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         ((Bubble)this.particles.elementAt(i)).paint(graphics, camX, camY, baseY);
      }

   }
}
