/*
 * Stores up to 600 boolean flags as 30 bits in each of 20 ints. setFlag and clearFlag also push
 * the new state to a tutorial slot when a flag in the map-slot range belongs to the current map.
 */
package game;

import java.util.Vector;

import unnamed.HG;

public final class FlagSet {
	public int[] bits = new int[20];
	public Vector extraIds = new Vector();

	public final void setFlag(int flag) {
		int index = flag / 30;
		// Only 30 bits per int are used, so the mask never reaches the sign bit and the "> 0" test
		// in hasFlag stays valid.
		int mask = 1 << flag % 30;
		this.bits[index] |= mask;
		// Flags 150..549 encode seven slots per map: flag 160 gives map (160-150)/7 = 1 and slot
		// 10%7 = 3. Setting a flag passes false to applyState.
		if (flag >= 150 && flag < 550 && HG.mapIndex == (flag - 150) / 7) {
			HG.tutorial.slots[(flag - 150) % 7].applyState(false);
		}
	}

	public final void clearFlag(int flag) {
		int index = flag / 30;
		int mask = 1 << flag % 30;
		this.bits[index] &= ~mask;
		if (flag >= 150 && flag < 550 && HG.mapIndex == (flag - 150) / 7) {
			HG.tutorial.slots[(flag - 150) % 7].applyState(true);
		}
	}

	/**
	 * A linear scan keeps extraIds free of duplicates.
	 */
	public final void addId(int id) {
		boolean found = false;
		int n = 0;
		while (n < this.extraIds.size()) {
			if (id == ((Integer) this.extraIds.elementAt(n)).intValue()) {
				found = true;
			}
			n++;
		}
		if (!found) {
			this.extraIds.addElement(new Integer(id));
		}
	}

	public final boolean hasFlag(int flag) {
		int index = flag / 30;
		int mask = 1 << flag % 30;
		return (this.bits[index] & mask) > 0;
	}
}
