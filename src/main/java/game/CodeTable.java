package game;

// rows:  {entry id, priority (a lane shows its entry with the highest), then (-speaker, text string id) pairs,
//         then one (ScriptTable id, icon sheet, icon frame) triple for each choice button; at least one triple}
// pairs: {lane id (the dialogue id of an NPC), ids of the rows the lane starts with...}
// slots: portrait code of speaker s at [s - 1] (codes 1-4: sheet 303 frames 0-3; 5-127: sheet 304 + code - 5)
public final class CodeTable {
	public static final int[][] rows = {
		{1, 2, -5, 65537, -1, 65538, 9, 1, 0, 1, 1, 1},
		{2, 1, -5, 65539, 2, 1, 0, 1, 1, 1}
	};
	public static final int[][] pairs = {
		{1, 1, 2}
	};
	public static final int[] slots = {1, 2, 3, 4, 5};
}
