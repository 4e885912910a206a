package game;

/**
 * The heroes of a new game, one row per hero (Formation builds a Hero from each row).
 * Columns: 0 hero id; 1 name text id; 2 starting experience; 3 move speed; 4 hp and 5 mp (x1000);
 * 6, 7 unused; 8 first animation sprite (idle, then walk, melee, ranged, death; +0x10000 = a rest animation
 * follows idle); 9, 10 unused; 11 hat sprite; 12, 13 weapon item ids (MonsterTable2.monsters, -1 = none);
 * 14-16 equipment ids for slots 0-2 (MonsterTable2.upgrades, -1 = none); 17, 19, 21, 23 skill ids of trees
 * 0-3 (TowerTable.towers, -1 = none) with 18, 20, 22, 24 their starting levels; 25 y offset (x2);
 * 26 death effect; 27, 28 portrait sprite and frame.
 */
public final class StartingLoadout {

    /**
     * Row order is party order. HG.newGame adds each row's hero id (column 0) in turn, all at the
     * same start tile.
     */
    public static final int[][] entries = {
        {1, 43, 0, 100, 50, 30, 0, 0, 54, 0, 0, 24, 1, 1200, 3100, -1, -1, 10003, 0, 10011, 0, 10021, 0, 10031, 0, 0, 0, 303, 0},
        {2, 44, 0, 100, 40, 40, 0, 0, 59, 0, 0, 46, 1100, -1, -1, 3000, -1, 10000, 0, 10012, 0, 10022, 0, 10032, 0, 0, 0, 303, 1},
    };
}
