package game;

import javax.microedition.lcdui.Graphics;

/** Draws a sprite centered horizontally on the panel. */
public final class CenteredItem extends Widget {
    private int style; // sprite id
    public int drawX;  // resolved x position
    public int drawY;  // resolved y position

    public CenteredItem() {}

    public CenteredItem(int style) {
        this.style = style;
    }

    public final void update() {
        int h = Gfx.imageHeight(style);
        int cnt = Gfx.imageInfo(style, 3);
        // The height is one image height times imageInfo(style, 3).
        frame = h * cnt;
    }

    public final void paint(Graphics g) {
        drawX = MenuView.clipX;
        drawY = MenuView.clipY;
        int spriteW = Gfx.spriteWidth(style) * Gfx.imageInfo(style, 2);
        // Centers the sprite in the content area. For example, contentWidth 176 and spriteW 40
        // give an offset of 88 - 20 = 68.
        drawX += display.contentWidth / 2 - spriteW / 2;
        Gfx.drawStyled(g, drawX, drawY, style);
    }
}
