package game;

import java.util.Vector;

// group of up to ten item slots with three flag bits each
public final class SlotGroup {

    /**
     * addSlot fills slots in order. bits holds a single int, so slot indices must be 0-9.
     */
    public Item[] slots;
    public int count;
    public int[] bits;

    public Inventory stock;
    public Vector slotFlags;
    public Vector slotIndices;
    public Item buyBack;

    public int groupId;

    public SlotGroup(int groupId) {
        this.groupId = groupId;
        this.slots = new Item[10];
        this.count = 0;
        this.bits = new int[1];
    }

    // builds the list of slots to show
    public final void rebuild() {

        this.stock = new Inventory(true, false, this);
        this.slotFlags = new Vector();
        this.slotIndices = new Vector();

        // slots with flags 0 and 1 first
        for (int i = 0; i < 10; i++) {
            // slotFlags is therefore true for this pass and false for the next. Slots with flags 1
            // and 2 but not 0 are shown in neither pass.
            if (testBit(i, 0)
                    && testBit(i, 1)
                    && this.slots[i] != null) {
                this.stock.items.addElement(this.slots[i]);
                this.slotFlags.addElement(new Boolean(testBit(i, 0)));
                this.slotIndices.addElement(new Integer(i));
            }
        }

        // then slots with flag 1 but neither 0 nor 2
        for (int i = 0; i < 10; i++) {
            if (!testBit(i, 0)
                    && !testBit(i, 2)
                    && testBit(i, 1)
                    && this.slots[i] != null) {
                this.stock.items.addElement(this.slots[i]);
                this.slotFlags.addElement(new Boolean(testBit(i, 0)));
                this.slotIndices.addElement(new Integer(i));
            }
        }
    }

    // three bits per slot, ten slots per int
    public final void setBit(int slot, int flag) {
        int index = slot / 10;
        // << binds looser than + and *. For example, slot 4 with flag 2 gives 1 << 14.
        int mask = 1 << (slot % 10) * 3 + flag;
        bits[index] |= mask;
    }

    // check if flag is already set
    private boolean testBit(int slot, int flag) {
        int index = slot / 10;
        int mask = 1 << (slot % 10) * 3 + flag;
        if ((bits[index] & mask) > 0) {
            return true;
        }
        return false;
    }
}
