/*
 * Base menu item with focus, enabled and frame state and the MenuView it belongs to; subclasses
 * override update, handleKey, onClick and paint, whose defaults here do nothing or return false.
 */
package game;

import javax.microedition.lcdui.Graphics;

// base of menu items
public abstract class Widget {

    public boolean focusable;
    public boolean enabled;
    public int frame;
    public MenuView display;

    public Widget() {

        this.focusable = false;
        this.enabled = true;
        this.frame = 0;

    }

    public void update() {
    }

    // true when this item is the selected one
    public final boolean isActive() {
        // display must be set before this is called; the test is identity with the view's selected
        // item.
        if (this == display.getSelectedItem()) {
            return true;
        }
        return false;
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    public boolean onClick() {
        return false;
    }

    public void paint(Graphics g) {
    }
}
