/*
 * Holds a Vector of items together with row layout, cursor and flag state; add appends an item and
 * bumps count so it tracks the Vector size.
 */
package game;

import java.util.Vector;

import unnamed.HG;

public final class ItemList {

	public ItemList(int startX, int rowWidth, int spacing, boolean cycle) {
		originX = startX;
		width = rowWidth;
		height = spacing;
		looping = cycle;
		items = new Vector();
		index = -1;
		count = 0;
		posX = originX;
		active = true;
		done = false;
		// Building any list also sets the global HG.touring flag as a side effect.
		HG.touring = true;
	}

	public final void add(Object item) {
		items.addElement(item);
		count++;
	}

	public int originX;
	public int width;
	public int height;
	public boolean looping;
	public int index;
	public int count;
	public Vector items;
	public int posX;
	public boolean active;
	public boolean done;
}
