/*
 * Draws cell index of sprite kind and reports zero height. The column and row from Gfx.cellX and
 * Gfx.cellY are multiplied by the sprite's cell size and added to Panel.lastX and Panel.lastY.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** Draws one cell of a tiled sprite. */
public final class Icon extends Widget {
    private int kind;
    private int index;

    private Icon() {}

    public Icon(int type, int index) {
        this.kind = type;
        this.index = index;
    }

    public final void update() {
        frame = 0;
    }

    public final void paint(Graphics g) {
        int col = Gfx.cellX(index);
        int row = Gfx.cellY(index);
        int cellW = Gfx.spriteWidth(kind);
        int cellH = Gfx.imageHeight(kind);
        Gfx.drawSprite(g, Panel.lastX + col * cellW, Panel.lastY + row * cellH, kind, index, 20);
    }
}
