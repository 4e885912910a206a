/*
 * Lays out one message, with an optional icon, as wrapped lines and reveals it one character at a
 * time as it is drawn. Each character costs 25 units of the revealed counter, which grows by
 * HG.frameDelta on each draw. When the owner is a Window, its visible flag is cleared while the
 * text is revealed and set once the reveal ends. If the flag becomes true earlier, the whole text
 * is shown at once.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class TextBox {
    private Object owner;
    private int revealed;
    private int totalReveal;
    private String[] lines;
    private int[] charOffsets;
    private int iconId;
    private int iconFrame;
    private int padding;
    private int[] style;
    private int iconOffset;
    private int visibleLines;
    private int lineSpacing;
    private int textHeight;
    public int height;

    public TextBox(int iconId, int iconFrame, int nameId, String text, int[] style, int width, int offset, Object owner) {
        int xPos = 0;
        this.lineSpacing = Gfx.fontHeight(style[3]);
        this.iconId = iconId;
        this.iconFrame = iconFrame;
        this.style = style;
        this.padding = 4;
        this.owner = owner;
        if(iconId != -1) {
            this.iconOffset = Gfx.spriteWidth(iconId);
            this.textHeight = Gfx.imageHeight(iconId);
            // This is the number of lines that sit beside the icon, rounded up. With an icon 20
            // high, padding 4 and spacing 10, it is (24 - 1) / 10 + 1 = 3.
            this.visibleLines = ((this.textHeight + this.padding) - 1) / this.lineSpacing + 1;
        }
        else {
            this.visibleLines = 0;
            // Without an icon, the name string is put in front of the text and no line is
            // indented.
            text = Gfx.getString(nameId) + ": " + text;
        }

        this.lines = Gfx.wrapText(text, Gfx.getFont(style[3]), width - offset - this.padding, this.visibleLines, this.iconOffset);
        // The height is the larger of the text height and the icon height; the icon height stays 0
        // when there is no icon.
        this.height = Math.max(this.lines.length * this.lineSpacing, this.textHeight);
        this.charOffsets = new int[this.lines.length + 1];
        this.charOffsets[0] = 0;

        // Running character count at the start of each line
        for(xPos = 0; xPos < this.lines.length; xPos++) {
            this.charOffsets[xPos + 1] = this.charOffsets[xPos];
            int[] offsets = this.charOffsets;
            int i = xPos + 1;
            // For lines "ab" and "cde", the offsets become 0, 2 and 5.
            offsets[i] += this.lines[xPos].length();
        }

        this.revealed = 0;
        // Five characters give a total of 125.
        this.totalReveal = this.charOffsets[this.lines.length] * 25;
        if(owner instanceof Window) {
            ((Window)owner).visible = false;
        }
    }

    public final void draw(Graphics gfx, int x, int y) {
        if(this.iconId != -1) {
            // Anchor 36 is BOTTOM|LEFT and 20 is TOP|LEFT in MIDP Graphics. The icon is aligned to
            // the bottom of its rows only when the text fills them.
            if(this.lines.length >= this.visibleLines) {
                Gfx.drawSprite(gfx, x, y + this.visibleLines * this.lineSpacing - this.padding, this.iconId, this.iconFrame, 36);
            }
            else {
                Gfx.drawSprite(gfx, x, y, this.iconId, this.iconFrame, 20);
            }
        }

        for(int i = 0; i < this.lines.length; i++) {
            int drawX = x;
            if(i < this.visibleLines) {
                drawX = x + this.iconOffset + this.padding;
            }

            // A line is drawn in full once revealed reaches its end offset times 25. Otherwise it
            // is cut: for a line starting at character 2 with revealed 80, (80 - 50) / 25 gives 1
            // character.
            if(this.revealed >= this.charOffsets[i + 1] * 25) {
                Gfx.drawString(gfx, drawX, y, this.lines[i], this.style[3], 20, this.style[4], this.style[5], this.style[6]);
            }
            else {
                int visibleChars = (this.revealed - this.charOffsets[i] * 25) / 25;
                if(visibleChars > 0) {
                    Gfx.drawString(gfx, drawX, y, this.lines[i].substring(0, visibleChars), this.style[3], 20, this.style[4], this.style[5], this.style[6]);
                }
            }
            y += this.lineSpacing;
        }

        // A Window made visible by other code forces the rest of the text to appear.
        if(this.owner instanceof Window) {
            if(((Window)this.owner).visible) {
                this.finishReveal();
            }
        }

        if(this.revealed < this.totalReveal) {
            this.revealed += HG.frameDelta;
        }
        else {
            this.finishReveal();
        }
    }

    private void finishReveal() {
        this.revealed = this.totalReveal;
        if(this.owner instanceof Window) {
            ((Window)this.owner).visible = true;
        }
    }
}
