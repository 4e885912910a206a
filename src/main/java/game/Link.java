/*
 * Gives a Creature a reference to an owner and saves it as the owning Hero's typeId, or -1 for any
 * other owner. On load that id is resolved against HG.board's slots, so the board must already be
 * filled; if several slots share the id, the last one is taken.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

public class Link extends Creature {

	public int index;
	public Creature owner;
	public int kind;

	public final void saveExtra(DataOutputStream writer) {
		try {
			if (this.owner instanceof Hero) {
				writer.writeInt(((Hero) this.owner).typeId);
			} else {
				writer.writeInt(-1);
			}
		} catch (Throwable e) {
			// Any failure, including I/O, is rethrown unchecked, so the save aborts.
			throw new RuntimeException(e.toString());
		}
	}

	public final void loadExtra(DataInputStream reader) {
		try {
			int ownerId = reader.readInt();
			this.owner = null;
			if (ownerId >= 0) {
				for (int n = 0; n < HG.board.count; n++) {
					if (HG.board.slots[n].typeId == ownerId) {
						this.owner = HG.board.slots[n];
					}
				}
			}
		} catch (Throwable e) {
			throw new RuntimeException(e.toString());
		}
	}
}
