package game;

/**
 * Monsters and NPCs, one row per monster id of the level files (read by Minion).
 * Columns: 0 monster id; 1 first animation sprite (idle, then walk, melee, ranged, death; +0x10000 = a rest
 * animation follows idle); 2-5 walk, death, melee and ranged sprites (read only when column 1 is 90 or 146);
 * 6 hat bitmask (hat sprite 22+2*bit, 0 = none); 7 hp and 8 mp (x1100); 9, 10 weapon item ids
 * (MonsterTable2.monsters, -1 = none); 11 tier (1 living, 2 machine); 12 hypnosis resistance (x1000);
 * 13 aggro radius (tenths of a tile); 14 move speed; 15 y offset (x2); 16 flying height (x2);
 * 17 hostile when >0; 18 item id of the weapon fired on death (-1 = none);
 * 19 call-for-help radius (tenths of a tile); 20 death effect 0-3; 21 reward on death.
 */
public final class MonsterTable {

    public static final int[][] rows = {
        {0, 64, 0, 0, 0, 0, 1, 15, 0, 1, -1, 1, 1, 50, 60, 0, 0, 1, -1, 40, 0, 100},
        {1, 69, 0, 0, 0, 0, 2, 25, 10, 7, -1, 1, 2, 70, 50, 0, 0, 1, -1, 50, 1, 150},
        {2, 74, 0, 0, 0, 0, 0, 40, 0, 0, -1, 2, 5, 60, 40, 0, 0, 1, -1, 0, 2, 250},
        {3, 79, 0, 0, 0, 0, 0, 10, 0, -1, -1, 1, 1, 0, 0, 0, 0, 0, -1, 0, 0, 0},   // a villager (not hostile)
    };
}
