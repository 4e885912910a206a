package game;

// button with its own colours
public final class SmallButton
    extends Button {

    public SmallButton(String label, int actionCode) {

        super(label, actionCode, 0);

        this.normalStyle = 2; // 2
        this.normalFill = Draw.color(5);
        this.normalBorder = Draw.color(6);

        this.focusStyle = 2; // 2
        this.focusFill = Draw.color(7);
        this.focusBorder = Draw.color(8);

    }
}
