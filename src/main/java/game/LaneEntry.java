/*
 * Ties a child id to its CodeTable.rows index and caches column 1 of that row as cost.
 */
package game;

public final class LaneEntry {
	public LaneEntry(int idValue, int laneIndexValue) {
		id = idValue;
		laneIndex = laneIndexValue;
		cost = CodeTable.rows[laneIndex][1];
	}

	public int cost;
	public int laneIndex;
	public int id;
}
