/*
 * Menu button that paints a cursor frame and a state-coloured label, and on click runs its action
 * code and parameter through HG.runAction. drawFrame edits the static MenuView clip fields and
 * textY in place, so paint calls it before drawLabel to draw the label against the inset area.
 * Subclasses change appearance by overwriting the normal and focus colour fields or by overriding
 * drawButton.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// menu button
public class Button
    extends Widget {

    protected String label;
    public int actionCode;
    protected int actionParam;
    public boolean locked;

    protected int normalStyle = 2; // 2
    protected int normalFill = Gfx.color(14);
    protected int normalBorder = Gfx.color(15);

    protected int focusStyle = 2; // 2
    protected int focusFill = Gfx.color(18);
    protected int focusBorder = Gfx.color(19);

    public Button() {
        super();
        this.focusable = true;
    }

    /**
     * The byte argument only selects this overload and is not stored; the button gets action code
     * -1 and parameter 0 through the private constructor.
     */
    public Button(int key, byte ignore) {
        this(key);
    }

    private Button(int key) {
        this(key, -1, 0);
    }

    public Button(int key, int actionCode, int actionParam) {
        this(Gfx.getString(key), actionCode, actionParam);
    }

    public Button(String label, int actionCode, int actionParam) {
        this();
        this.label = Gfx.formatLabel(label);
        setAction(actionCode, actionParam);
    }

    public final void setAction(int actionCode, int actionParam) {
        this.actionCode = actionCode;
        this.actionParam = actionParam;
    }

    // height of one text line plus padding
    public void update() {
        // Frame height is the font height plus 8, so a font 12 high gives a frame of 20.
        this.frame = Gfx.fontHeight(1);
        this.frame += 8;
    }

    // acted on
    public boolean onClick() {
        // A disabled button runs nothing and returns false; locked does not block the action here,
        // it only changes the colours in drawLabel.
        if (this.enabled) {
            HG.runAction(this.actionCode, this.actionParam);
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {

        drawFrame(g);
        drawLabel(g);
    }

    // highlights the selected item and shrinks the clip to the inner area
    public final void drawFrame(Graphics g) {

        // The cursor is drawn over the full clip before it is shrunk, so the highlight covers the
        // padding too.
        if (isActive()) {

            // cursor fill
            g.setColor(Gfx.color(17));
            g.fillRect(MenuView.clipX, MenuView.clipY, MenuView.clipWidth, MenuView.clipHeight);

            // cursor outline
            g.setColor(Gfx.color(20));
            g.drawRect(MenuView.clipX, MenuView.clipY, MenuView.clipWidth - 1, MenuView.clipHeight - 1);
        }

        // indent text
        MenuView.clipX += 8;
        MenuView.clipY += 2;

        MenuView.clipWidth -= 16;
        MenuView.clipHeight -= 4;

        // vertical centre of the inner area
        MenuView.textY = MenuView.clipY + MenuView.clipHeight / 2;
    }

    // picks the colours for the current state
    protected final void drawLabel(Graphics g) {

        int style;
        int fill;
        int border;

        // Disabled or locked takes priority over focus and uses style 0, colour 16 and border 0.
        if (!this.enabled || this.locked) {

            style = 0;
            fill = Gfx.color(16);
            border = 0;
        }
        else {

            if (isActive()) {

                style = this.focusStyle;
                fill = this.focusFill;
                border = this.focusBorder;
            }
            else {

                style = this.normalStyle;
                fill = this.normalFill;
                border = this.normalBorder;
            }
        }

        drawButton(g, style, fill, border);
    }

    protected void drawButton(Graphics g, int style, int fill, int border) {
        display.drawTextBox(g, this.label, 3, style, fill, border, isActive());
    }
}
