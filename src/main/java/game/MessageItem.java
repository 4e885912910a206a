/*
 * Lays out text beside or below a sprite icon. update decides how many wrapped lines sit to the
 * right of the icon and computes the height. paint draws the icon and those side lines, then the
 * remaining lines underneath, and it depends on the lines, lineCount and iconWidth set by the
 * latest update.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** A text item with optional icon that wraps text around the icon. */
public final class MessageItem extends TextItem {
    private int iconType;
    private int iconIndex;
    private int iconWidth;
    private int minIconWidth;   // lower bound for iconWidth
    private int lineCount;

    private MessageItem(int text, int iconType, int iconIndex) {
        super(text);
        this.iconType = iconType;
        this.iconIndex = iconIndex;
    }

    public MessageItem(int text, int iconType, int iconIndex, int minIconWidth) {
        this(text, iconType, iconIndex);
        this.minIconWidth = minIconWidth;
    }

    public final void update() {
        int lineH = Gfx.fontHeight(font);
        int iconH = 0;
        if (Gfx.hasFrame(iconType)) {
            int iconW = Gfx.spriteWidth(iconType);
            iconH = Gfx.imageHeight(iconType);
            // iconWidth is the indent for side lines: the icon width plus a 5-pixel gap, raised to
            // minIconWidth if that is larger.
            if (iconW + 5 > minIconWidth) {
                iconWidth = iconW + 5;
            } else {
                iconWidth = minIconWidth;
            }
            int remaining = display.contentWidth - iconW - 5;
            // Side-by-side layout is used only when more than 40 pixels remain for text. With
            // contentWidth 176, an icon 30 wide and 32 tall, and a 14-pixel font, 141 pixels
            // remain and 32 / 14 + 1 = 3 lines go beside the icon. A result of 0 puts the icon
            // above all the text.
            lineCount = (remaining > 40) ? iconH / lineH + 1 : 0;
        } else {
            iconWidth = 0;
            lineCount = 0;
        }
        lines = Gfx.wrapText(text, Gfx.getFont(font), display.contentWidth, lineCount, iconWidth);
        if (lineCount == 0) {
            // Stacked layout: the height is all the text plus the icon, plus the 5-pixel gap paint
            // leaves below the icon when one exists.
            frame = lineH * lines.length + iconH;
            if (Gfx.hasFrame(iconType)) {
                frame += 5;
            }
        } else {
            // Side layout: the height is the taller of the text block and the icon; 4 lines of 14
            // against an icon 32 tall gives 56.
            frame = Math.max(lineH * lines.length, iconH);
        }
    }

    public final void paint(Graphics g) {
        int lineH = Gfx.fontHeight(font);
        int iconH = 0;
        if (Gfx.hasFrame(iconType)) {
            iconH = Gfx.imageHeight(iconType);
        }
        if (lineCount != 0) {
            int savedX = MenuView.clipX;
            int iconY = MenuView.clipY;
            // center the shorter of icon and text against the other
            if (iconH < lines.length * lineH) {
                iconY += (lineCount * lineH - iconH) / 2;
            } else {
                MenuView.clipY += (iconH - lines.length * lineH) / 2;
            }
            Gfx.drawSprite(g, savedX, iconY, iconType, iconIndex, 20);
            // Side lines are indented by iconWidth and clipX is restored straight away. clipY then
            // moves past the side block, so the lines from lineCount onward start below it.
            MenuView.clipX += iconWidth;
            display.drawStringRange(g, lines, 0, lineCount, 1, 4, effect, color, effectColor);
            MenuView.clipX -= iconWidth;
            MenuView.clipY += lineCount * lineH;
        } else if (Gfx.hasFrame(iconType)) {
            // Stacked layout: the icon is centred horizontally in the clip, and the text starts
            // iconH + 5 below it, matching the height computed in update.
            int centerX = MenuView.clipX + MenuView.clipWidth / 2;
            Gfx.drawSprite(g, centerX, MenuView.clipY, iconType, iconIndex, 17);
            MenuView.clipY += iconH + 5;
        }
        display.drawStringRange(g, lines, lineCount, lines.length, 1, 4, effect, color, effectColor);
    }
}
