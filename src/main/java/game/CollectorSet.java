/*
 * Turns a Soldier or Tower whose typeId is 0 into a new Marker, appends it to a Vector and returns
 * it; any other input returns null and adds nothing.
 */
package game;

import java.util.Vector;

public final class CollectorSet {
	public CollectorSet() {
		elements = new Vector();
	}

	public final Marker collect(Object element) {
		Marker item = null;
		if (element instanceof Soldier) {
			switch (((Soldier) element).typeId) {
			case 0:
				item = new Marker();
				break;
			}
		}
		if (element instanceof Tower && ((Tower) element).typeId == 0) {
			item = new Marker();
		}
		if (item != null) {
			elements.addElement(item);
		}
		return item;
	}

	private Vector elements;
}
