package game;

import unnamed.HG;

public final class MapRegion {
   public int kind;
   private int level;
   private int top;
   public int frameIndex;
   private int left;
   private int bottom;
   private int right;
   public boolean active;
   public Effect sprite;
   public boolean hasSprite;
   public boolean hidden;
   public boolean dormant;

   public MapRegion(int col0, int row0, int col1, int row1, int level) {
      this.left = col0 * HG.tileSize;
      this.top = row0 * HG.tileSize;
      this.right = (col1 + 1) * HG.tileSize - 1;
      this.bottom = (row1 + 1) * HG.tileSize - 1;
      this.level = level;
      this.active = false;
      this.hidden = true;
      this.dormant = true;
      this.kind = 1;
   }

   public final void activate(int effectId, boolean hidden) {
      this.hidden = hidden;

      for(int i = 0; i < EffectTable.entries.length; ++i) {
         if (EffectTable.entries[i][0] == effectId) {
            this.sprite = new Effect(EffectTable.entries[i], 1, (this.left + this.right) / 2, (this.top + this.bottom) / 2);
         }
      }

      if (HG.scoreBoard.isSet(150 + HG.difficulty * 7 + this.level) && !hidden) {
         this.applyState(false);
      } else {
         this.applyState(true);
      }
   }

   public final void applyState(boolean active) {
      this.active = active;
      if (this.sprite != null) {
         Effect effect = this.sprite;
         boolean wasEnabled = effect.enabled;
         effect.enabled = true;
         int flags = effect.update();
         effect.enabled = wasEnabled;
         int mask = flags;
         this.hasSprite = false;
         if ((mask & 2) > 0 && this.active) {
            mask = this.level + 1 << 4;
            this.hasSprite = true;
            this.frameIndex = this.sprite.frame;
         }

         for(int row = this.top / HG.tileSize; row <= this.bottom / HG.tileSize; ++row) {
            for(int col = this.left / HG.tileSize; col <= this.right / HG.tileSize; ++col) {
               HG.tileMap.cells[2][col][row] &= 15;
               HG.tileMap.cells[2][col][row] |= mask;
            }
         }
      }

   }

   public final boolean contains(int x, int y) {
      return x >= this.left && y >= this.top && x < this.right && y < this.bottom;
   }
}
