/*
 * Holds SlotGroups in insertion order and applies per-group edits to each group whose id matches.
 * addSlot fills a group's slots in order and can set flag 0, markRange sets flag 1 over a range,
 * and readState overwrites flag bits and the buy-back item from a stream.
 */
package game;

import java.io.DataInputStream;
import java.util.Vector;

// registry of slot groups
public final class SlotRegistry {

    public Vector groups = new Vector();

    public final void addGroup(int groupId) {
        SlotGroup module = new SlotGroup(groupId);
        this.groups.addElement(module);
    }

    // puts the item into the group's next slot
    public final void addSlot(int groupId, Item item, boolean show) {
        for (int j = 0; j < this.groups.size(); j++) {
            SlotGroup group = (SlotGroup) this.groups.elementAt(j);
            if (group.groupId == groupId) {
                // The group's count is the next free index into its ten slots and advances after
                // the store; with duplicate ids every matching group receives the item.
                group.slots[group.count] = item;
                if (show) {
                    group.setBit(group.count, 0);
                }
                group.count++;
            }
        }
    }

    // sets flag 1 on slots from..to
    public final void markRange(int groupId, int from, int to) {
        for (int j = 0; j < this.groups.size(); j++) {
            SlotGroup group = (SlotGroup) this.groups.elementAt(j);
            if (group.groupId == groupId) {
                // Both ends are inclusive, so 2 to 4 marks slots 2, 3 and 4.
                for (int k = from; k <= to; k++) {
                    group.setBit(k, 1);
                }
            }
        }
    }

    // reads saved flag bits and selections of the groups
    public final void readState(DataInputStream stream) {

        new Inventory(true, false, this);
        int groupId;
        SlotGroup group;

        try {

            // Stream layout is a group count, then per group its id, its flag ints, a marker byte,
            // and two ints for the buy-back item when the marker is 1.
            int count = stream.readInt();

            for (int i = 0; i < count; i++) {

                groupId = stream.readInt();

                for (int j = 0; j < this.groups.size(); j++) {

                    group = (SlotGroup) this.groups.elementAt(j);

                    // Data after an id is read only when a group matches it.
                    if (group.groupId == groupId) {

                        // restore flag bits
                        for (int k = 0; k < group.bits.length; k++) {
                            group.bits[k] = stream.readInt();
                        }

                        byte flag = stream.readByte();
                        if (flag == 1) {
                            group.buyBack = Inventory.createItem(stream.readInt(), stream.readInt());
                        }
                    }
                }
            }

        } catch (Throwable t) {
            throw new RuntimeException(t.toString());
        }
    }
}
