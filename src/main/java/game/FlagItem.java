/*
 * Draws a Gfx sprite at a point in the panel's content area chosen from the Graphics anchor bits
 * in flags, and reports Gfx.imageHeight(cols) as its height.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** Draws a sprite aligned by anchor flags. */
public final class FlagItem extends Widget {
    private int cols;
    private int rows;
    private byte flags;

    public FlagItem() {}

    public FlagItem(int width, int height, int flags) {
        cols = width;
        rows = height;
        this.flags = (byte) flags;
    }

    public final void update() {
        frame = Gfx.imageHeight(cols);
    }

    public final void paint(Graphics g) {
        int drawX;
        int drawY = MenuView.clipY;
        // Bit 8 (RIGHT) takes priority over bit 1 (HCENTER), otherwise the left edge is used;
        // vertically, 0x20 (BOTTOM) takes priority over 2 (VCENTER), otherwise the top is used.
        // The same flags are then passed to drawSprite.
        if ((flags & 8) != 0) {
            drawX = display.contentRight;
        } else if ((flags & 1) != 0) {
            drawX = display.contentLeft + display.contentWidth / 2;
        } else {
            drawX = display.contentLeft;
        }
        if ((flags & 0x20) != 0) {
            drawY += MenuView.clipHeight;
        } else if ((flags & 2) != 0) {
            drawY += MenuView.clipHeight / 2;
        }
        Gfx.drawSprite(g, drawX, drawY, cols, rows, flags);
    }
}
