package game;

import unnamed.HG;

/**
 * The draw offsets read HG.tileSize once, when this class is first loaded.
 */
public final class TowerTypeTable {
   // {type, unused, sprite (+1 animated), width, height (tiles), draw offset, posY adjustment, animation interval ms}
   public static int[][] rows = new int[][]{{1, -1, 101, 1, 1, HG.tileSize / 3, 0, 200}, {2, -1, 113, 1, 1, HG.tileSize / 3, 0, 0}, {3, -1, 129, 3, 1, HG.tileSize / 2 - 1, 0, 0}, {4, -1, 133, 2, 1, 0, HG.tileSize / 2 - 1, 200}};
}
