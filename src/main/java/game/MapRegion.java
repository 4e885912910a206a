/*
 * Keeps a rectangle of map tiles as inclusive pixel bounds, with an optional ScriptTable script.
 * setup, called after construction, attaches the script and chooses the state from a scoreboard
 * flag. applyState then dry-runs the script and writes its result into the high four bits of layer
 * 2 for every covered cell.
 */
package game;

import unnamed.HG;

public final class MapRegion {
   public int direction;
   private int level;
   private int top;
   public int targetMap;
   private int left;
   private int bottom;
   private int right;
   public boolean active;
   public ScriptVm script;
   public boolean leadsToMap;
   public boolean hidden;
   public boolean partyInside;

   /**
    * Bounds are inclusive: with a tile size of 16, columns 2 to 3 give left 32 and right 63.
    */
   public MapRegion(int col0, int row0, int col1, int row1, int level) {
      this.left = col0 * HG.tileSize;
      this.top = row0 * HG.tileSize;
      this.right = (col1 + 1) * HG.tileSize - 1;
      this.bottom = (row1 + 1) * HG.tileSize - 1;
      this.level = level;
      this.active = false;
      this.hidden = true;
      this.partyInside = true;
      this.direction = 1;
   }

   public final void setup(int effectId, boolean hidden) {
      this.hidden = hidden;

      // There is no break, so the last matching row wins; with no match, script keeps its previous
      // value.
      for(int i = 0; i < ScriptTable.rows.length; ++i) {
         if (ScriptTable.rows[i][0] == effectId) {
            this.script = new ScriptVm(ScriptTable.rows[i], 1, (this.left + this.right) / 2, (this.top + this.bottom) / 2);
         }
      }

      // The flag index depends on map and level: map 2, level 3 gives 167.
      if (HG.scoreBoard.hasFlag(150 + HG.mapIndex * 7 + this.level) && !hidden) {
         this.applyState(false);
      } else {
         this.applyState(true);
      }
   }

   public final void applyState(boolean active) {
      this.active = active;
      if (this.script != null) {
         ScriptVm effect = this.script;
         boolean wasEnabled = effect.dryRun;
         // Forcing a dry run reads the flags, and the caller's dryRun setting is restored
         // afterwards.
         effect.dryRun = true;
         int flags = effect.execute();
         effect.dryRun = wasEnabled;
         int mask = flags;
         this.leadsToMap = false;
         // Bit 2 on an active region makes the mask (level + 1) << 4, e.g. 48 for level 2;
         // otherwise the raw flags are written.
         if ((mask & 2) > 0 && this.active) {
            mask = this.level + 1 << 4;
            this.leadsToMap = true;
            this.targetMap = this.script.targetMap;
         }

         for(int row = this.top / HG.tileSize; row <= this.bottom / HG.tileSize; ++row) {
            for(int col = this.left / HG.tileSize; col <= this.right / HG.tileSize; ++col) {
               // Keeps the low four bits set by TileMap.setLayer2 before OR-ing in the mask.
               HG.tileMap.cells[2][col][row] &= 15;
               HG.tileMap.cells[2][col][row] |= mask;
            }
         }
      }

   }

   public final boolean contains(int x, int y) {
      return x >= this.left && y >= this.top && x <= this.right && y <= this.bottom;
   }
}
