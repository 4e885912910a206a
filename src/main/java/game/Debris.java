/*
 * Animates one piece of debris thrown off a creature. It starts at a random point within the
 * creature's sprite. After a delay it flies along three axes under its own gravity, using
 * thousandth-unit accumulators so slow speeds still add up. Minions of tier 2 or -1, and Link,
 * produce a different frame that never moves but still animates.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Debris extends Mobile {
   private int spinRate;
   private int driftX;
   private int driftY;
   private int gravity;
   /**
    * When true, update never moves the piece, but paint still draws and animates it.
    */
   private boolean pinned = false;

   public Debris(int x, int y, Creature creature, int delay, int force) {
      this.posX = x;
      this.posY = y;
      this.lift = creature.lift;
      this.posX += Gfx.random(Gfx.spriteWidth(creature.frameIndex) / 2);
      this.lift += Gfx.imageHeight(creature.frameIndex) / 8 + Gfx.random(Gfx.imageHeight(creature.frameIndex) / 2);
      // Gravity grows with force: force 0 gives 1000 and force 4 gives 2000.
      this.gravity = 1000 + force * 1000 / 4;
      this.spinRate = Gfx.random(4000) - 2000;
      this.driftX = Gfx.random(500) - 250;
      this.driftY = Gfx.random(2000) + 1000 * (force + 1);
      // The cooldown counts down from 599 plus delay, and range stays 599, so both motion and
      // drawing wait until delay time units have passed.
      this.cooldown = 599;
      this.range = this.cooldown;
      this.cooldown += delay;
      this.frameIndex = 268;
      Minion minion;
      // The assignment inside the condition lets the tier checks run only after the instanceof
      // test succeeds.
      if (creature instanceof Minion && ((minion = (Minion)creature).tier == 2 || minion.tier == -1)) {
         this.frameIndex = 267;
         this.pinned = true;
      }

      if (creature instanceof Link) {
         this.frameIndex = 267;
         this.pinned = true;
      }

   }

   public final void update() {
      this.cooldown -= HG.frameDelta;
      if (this.cooldown < this.range && !this.pinned) {
         // spinRate feeds posX, driftX feeds posY and driftY feeds lift, while gravity keeps
         // draining driftY. For example, driftY 3000 and frameDelta 50 give a step of 1500, so
         // lift rises by 1 and 500 stays in pathStep.
         this.driftY -= this.gravity * HG.frameDelta / 100;
         int stepX = this.spinRate * HG.frameDelta / 100;
         int stepY = this.driftX * HG.frameDelta / 100;
         int stepZ = this.driftY * HG.frameDelta / 100;
         this.pathX += stepX;
         this.pathY += stepY;
         this.pathStep += stepZ;
         this.posX += this.pathX / 1000;
         this.posY += this.pathY / 1000;
         this.lift += this.pathStep / 1000;
         this.pathX %= 1000;
         this.pathY %= 1000;
         this.pathStep %= 1000;
         // Lift is clamped at ground level, so the piece comes to rest instead of sinking.
         if (this.lift < 0) {
            this.lift = 0;
         }
      }

   }

   public final void paint(Graphics graphics, int camX, int camY, int baseY) {
      if (this.cooldown <= this.range) {
         // The frame advances every 200 time units after the delay ends and starts at 0.
         this.animFrame = (this.range - this.cooldown) / 200;
         Gfx.drawSprite(graphics, this.posX - camX + this.originX, this.posY - camY - this.lift + baseY + this.offsetX, this.frameIndex, this.animFrame, 33);
      }

   }
}
