/*
 * Collects LaneEntry objects for one lane id; child ids come from this lane's CodeTable.pairs row,
 * and each entry points into CodeTable.rows.
 */
package game;

import java.util.Vector;

public final class Lane {
	public Lane(int laneId, int matrixIndex) {
		id = laneId;
		laneIndex = matrixIndex;
		entries = new Vector();
	}

	public final void addFromRow() {
		// Column 0 of the pairs row holds the lane id, so child ids start at column 1.
		for (int columnIndex = 1; columnIndex < CodeTable.pairs[laneIndex].length; columnIndex++) {
			addEntry(CodeTable.pairs[laneIndex][columnIndex]);
		}
	}

	/**
	 * An id already present is ignored; otherwise every CodeTable.rows row whose column 0 equals
	 * childId adds its own entry.
	 */
	public final void addEntry(int childId) {
		boolean alreadyPresent = false;
		for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
			if (((LaneEntry) entries.elementAt(entryIndex)).id == childId) {
				alreadyPresent = true;
			}
		}
		if (!alreadyPresent) {
			for (int rowIndex = 0; rowIndex < CodeTable.rows.length; rowIndex++) {
				if (CodeTable.rows[rowIndex][0] == childId) {
					LaneEntry laneEntry = new LaneEntry(childId, rowIndex);
					entries.addElement(laneEntry);
				}
			}
		}
	}

	public int id;
	private int laneIndex;
	public Vector entries;
}
