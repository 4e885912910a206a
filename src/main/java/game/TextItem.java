/*
 * Base class for text widgets. update wraps text to the panel's content width and sets the height;
 * paint passes the wrapped lines, with font, alignment and style, to the display. update must
 * therefore run before paint.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** A text display item with word-wrapping, alignment, font selection and style. */
public class TextItem extends Widget {
    public String text;
    protected String[] lines;
    protected byte alignment;
    protected byte font;
    protected byte effect = 0;
    /**
     * Text colour defaults to Gfx.color(12) until setStyle replaces it.
     */
    protected int color = Gfx.color(12);
    protected int effectColor = 0;

    public TextItem() {}

    /**
     * A text id on its own gets alignment 4 and font 1, while a plain string gets alignment 1 and
     * font 1.
     */
    public TextItem(int textId) {
        this(textId, 4);
    }

    public TextItem(int textId, int align) {
        this(textId, align, 1);
    }

    public TextItem(int textId, int align, int font) {
        this(Gfx.getString(textId), align, font);
    }

    public TextItem(String text) {
        this(text, 1, 1);
    }

    private TextItem(String text, int align, int font) {
        this.text = text;
        alignment = (byte) align;
        this.font = (byte) font;
    }

    public final void setStyle(byte effect, int color, int effectColor) {
        this.effect = effect;
        this.color = color;
        this.effectColor = effectColor;
    }

    public void update() {
        lines = Gfx.wrapText(text, Gfx.getFont(font), display.contentWidth);
        frame = lines.length * Gfx.fontHeight(font);
        // Effect 1 adds 2 pixels of height and effects 2 and 3 add 1; three lines of a 14-pixel
        // font with effect 1 give 44.
        switch (effect) {
            case 1:
                frame += 2;
                break;
            case 2:
            case 3:
                frame++;
                break;
        }
    }

    public void paint(Graphics g) {
        display.drawStringArray(g, lines, font, alignment, effect, color, effectColor);
    }
}
