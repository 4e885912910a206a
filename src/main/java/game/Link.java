package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

public class Link extends Creature {

	public int index;
	public Creature target2;
	public int kind;

	public final void saveExtra(DataOutputStream writer) {
		try {
			if (this.target2 instanceof Hero) {
				writer.writeInt(((Hero) this.target2).typeId);
			} else {
				writer.writeInt(-1);
			}
		} catch (Throwable e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final void loadExtra(DataInputStream reader) {
		try {
			int target = reader.readInt();
			this.target2 = null;
			if (target >= 0) {
				for (int n = 0; n < HG.board.count; n++) {
					if (HG.board.slots[n].typeId == target) {
						this.target2 = HG.board.slots[n];
					}
				}
			}
		} catch (Throwable e) {
			throw new RuntimeException(e.toString());
		}
	}
}
