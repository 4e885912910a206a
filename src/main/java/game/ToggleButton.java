package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// exclusive binary condition
public final class ToggleButton
    extends Button {

    private byte varId;
    private byte group;     // ToggleButtons with same group affect each other
    private byte targetValue;

    // dual-state buttons
    public ToggleButton(int key, byte varId, byte group, byte targetValue) {

        // The unread-byte constructor leaves action -1. The onClick below takes over.
        super(key, (byte) 0);
        this.varId = varId;
        this.group = group;
        this.targetValue = targetValue;
    }

    // check
    private boolean isOn() {
        if (HG.getValue(this.varId) == this.targetValue) {
            return true;
        }
        return false;
    }

    public final boolean onClick() {

        if (this.group == 0) { // no group: toggle between 0 and the target value
            HG.setValue(this.varId, isOn() ? 0 : this.targetValue);
        }
        else {

            // In a group, clicking a button that is already on does nothing. Switching one on
            // zeroes every other variable in its group.
            if (!isOn()) {

                HG.setValue(this.varId, this.targetValue);

                ToggleButton button;

                // turn off other buttons in same group
                int i = display.itemCount;
                while (--i >= 0) {
                    // Buttons with the same varId are skipped, so they cannot clear the value just
                    // set.
                    if (display.getItem(i) instanceof ToggleButton && (button = (ToggleButton) display.getItem(i)).group == this.group && button.varId != this.varId) {
                        HG.setValue(button.varId, 0);
                    }
                }
            }
        }

        return true;
    }

    public final void paint(Graphics g) {

        int width = Gfx.spriteWidth(1);

        drawFrame(g);

        // check box left of the label
        Gfx.drawSprite(g, MenuView.clipX + 4 + width / 2, MenuView.textY, 1, isOn() ? 0 : 1, 3);

        // shorten render width for label
        MenuView.clipX += 10 + width;
        // Trimmed by the icon width on both sides. For example, a 12 px sprite moves clipX by 22
        // and cuts clipWidth by 44.
        MenuView.clipWidth -= 2 * (10 + width);

        drawLabel(g);
    }

}
