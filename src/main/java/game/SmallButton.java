/*
 * Button variant with action parameter 0 whose normal and focus colours come from palette entries
 * 5 to 8.
 */
package game;

// button with its own colours
public final class SmallButton
    extends Button {

    public SmallButton(String label, int actionCode) {

        super(label, actionCode, 0);

        this.normalStyle = 2; // 2
        this.normalFill = Gfx.color(5);
        this.normalBorder = Gfx.color(6);

        this.focusStyle = 2; // 2
        this.focusFill = Gfx.color(7);
        this.focusBorder = Gfx.color(8);

    }
}
