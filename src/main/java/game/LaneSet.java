/*
 * Builds one empty Lane per CodeTable.pairs row, keyed by that row's column 0; updateLanes fills
 * each lane from the table, while addToLane and removeFromLane edit entries by lane id.
 */
package game;

import java.util.Vector;

public final class LaneSet {
	public LaneSet() {
		lanes = new Vector();
		for (int laneIndex = 0; laneIndex < CodeTable.pairs.length; laneIndex++) {
			Lane lane = new Lane(CodeTable.pairs[laneIndex][0], laneIndex);
			lanes.addElement(lane);
		}
	}

	public final void updateLanes() {
		for (int laneIndex = 0; laneIndex < lanes.size(); laneIndex++) {
			((Lane) lanes.elementAt(laneIndex)).addFromRow();
		}
	}

	public final void addToLane(int childId, int laneId) {
		for (int laneIndex = 0; laneIndex < lanes.size(); laneIndex++) {
			Lane lane = (Lane) lanes.elementAt(laneIndex);
			// Every lane with this id gets the entry; an unknown id changes nothing.
			if (lane.id == laneId) {
				lane.addEntry(childId);
			}
		}
	}

	public final void removeFromLane(int childId, int laneId) {
		for (int laneSlot = 0; laneSlot < lanes.size(); laneSlot++) {
			Lane lane = (Lane) lanes.elementAt(laneSlot);
			if (lane.id == laneId) {
				for (int entryIndex = 0; entryIndex < lane.entries.size(); entryIndex++) {
					if (((LaneEntry) lane.entries.elementAt(entryIndex)).id == childId) {
						lane.entries.removeElementAt(entryIndex);
						// Step back so the element that slid into this slot is checked too, which
						// removes every match.
						entryIndex--;
					}
				}
			}
		}
	}

	public Vector lanes;
}
