/*
 * Holds the scroll state and item lists for a rectangular area. scroll moves the scroll position
 * and marks the view as scrolling.
 */
package game;

import java.util.Vector;

public final class Viewport {
    int areaX;
    int areaY;
    int cellSize;
    int speed;
    int maxScroll;
    int offset;
    int scrollPos;
    int scrolling;
    Vector items;
    public int columns;
    public int rows;
    int frame;
    int lastFrame;
    Vector formats;

    public Viewport(int x, int y) {
        this.areaX = x;
        this.areaY = y;
        this.speed = 302;
        this.items = new Vector(10, 10);
        this.formats = new Vector(10, 10);
        this.scrolling = 0;
        this.scrollPos = 0;
    }

    private Viewport() {
    }

    // Moves the scroll position, keeping it within one step beyond either end
    public final void scroll(int amount) {
        this.scrolling = 1;
        this.scrollPos += amount;
        // With maxScroll 300, areaY 100 and amount 10, the position is capped at 210. The lower
        // limit is -10.
        if(this.scrollPos > this.maxScroll - this.areaY + amount) {
            this.scrollPos = this.maxScroll - this.areaY + amount;
        }

        if(this.scrollPos < -Math.abs(amount)) {
            this.scrollPos = -Math.abs(amount);
        }
    }
}
