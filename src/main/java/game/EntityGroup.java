/*
 * Keeps a list of Binding items at a fixed x/y point, and hasFinished records whether a visible
 * item has been added since the last removeFinished call.
 */
package game;

import java.util.Vector;

public final class EntityGroup {
    public int count;
    public boolean dirty;
    public int delay;
    public int index;
    public boolean hasFinished;

    public Vector items;

    public int x;

    public int y;
    public Binding owner;

    public EntityGroup(int x, int y) {
        this.x = x;
        this.y = y;
        this.dirty = false;
        this.hasFinished = false;
        this.items = new Vector();
    }

    public final void addItem(Binding item) {
        this.items.addElement(item);
        if (item.visible) {
            this.hasFinished = true;
        }
    }

    /**
     * Drops every item whose visible flag is set and then clears hasFinished. After a removal the
     * index steps back, so the element that shifted into slot i is checked too.
     */
    public final void removeFinished() {
        for (int i = 0; i < this.items.size(); i++) {
            if (((Binding) this.items.elementAt(i)).visible) {
                this.items.removeElementAt(i);
                i--;
            }
        }
        this.hasFinished = false;
    }
}
