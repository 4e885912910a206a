package game;

// rows: {type (the kind byte of the .o file), unused, sprite (+1 animation, +2 opened), first frame,
//        width, height (tiles), draw y offset, posY adjustment, animation interval ms (0 = still),
//        flags (1 lowers its row of gate tiles, 2 holds loot, 4 shows its target group), aura ScriptTable id or -1,
//        n, then n (slot id, slot value) pairs}
public final class SpawnTable {
	public static final int[][] rows = {
		{1, -1, 103, 0, 1, 1, 0, 0, 0, 2, -1, 0},    // chest
		{2, -1, 107, 0, 1, 1, 0, 0, 0, 1, -1, 0},    // door (a gate tile)
		{3, -1, 115, 0, 1, 1, 0, 0, 0, 0, 2, 0},     // shop counter: using it runs script 2
		{5, -1, 117, 0, 1, 1, 0, 0, 0, 0, 36, 0},    // skill book: using it runs script 36
		{4, -1, 111, 0, 1, 1, 0, 0, 0, 4, 11, 0}     // lever: shows and runs script 11
	};
}
