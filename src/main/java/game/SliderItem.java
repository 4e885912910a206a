/*
 * A focusable slider whose value lives either in an HG channel (channel >= 0) or in its own field.
 * Keys 3 and 4 move it by fixed steps between minValue and maxValue, and it is painted as a label,
 * a bar and a knob. Channels 4 and 5 are linked: changing either one resets the other's slider to
 * its minimum, if that slider is on the same display.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/** A horizontal slider widget that adjusts an option value between min and max. */
public final class SliderItem extends Widget {
    private byte channel; // option channel (negative if not a channel)
    private int minValue;
    private int maxValue;
    private int step;
    private int value;
    private int labelId;

    private SliderItem() {}

    public SliderItem(byte channel, int min, int max, int initial, int steps, int labelId) {
        focusable = true;
        // A non-zero steps count replaces initial with a step size: min 0, max 100 and steps 10
        // give 10. With steps 0, initial itself becomes the step.
        if (steps != 0) {
            initial = (max - min) / steps;
        }
        this.channel = channel;
        minValue = min;
        maxValue = max;
        step = initial;
        this.labelId = labelId;
    }

    /**
     * The height is one line of font 1, plus 16 pixels, plus the height of image 16.
     */
    public final void update() {
        frame = Gfx.fontHeight(1);
        frame += 16;
        frame += Gfx.imageHeight(16);
    }

    public final boolean handleKey(int key) {
        int current = (channel >= 0) ? HG.getValue(channel) : value;
        int newVal = current;
        switch (key) {
            case 3:
                newVal -= step;
                // Each key moves the value by one step and stops at the bound, so from 95 with
                // step 10 and max 100 the value becomes 100. Other keys leave it unchanged and
                // nothing is written.
                if (newVal < minValue) newVal = minValue;
                break;
            case 4:
                newVal += step;
                if (newVal > maxValue) newVal = maxValue;
                break;
        }
        if (current != newVal) {
            int clamped = newVal;
            if (clamped > maxValue) clamped = maxValue;
            if (clamped < minValue) clamped = minValue;
            value = clamped;
            // value is always updated, but for a channel slider HG.getValue(channel) is what paint
            // and the next key press read.
            if (channel >= 0) {
                int old = HG.getValue(channel);
                HG.setValue(channel, clamped);
                if (clamped != old) {
                    int linked = -1;
                    // A change to channel 4 also calls Gfx.setSlot(4,
                    // MenuView.historyState(display)). A change to channel 5 calls
                    // Gfx.refreshSounds when HG.getValue(4) is positive, and then Gfx.setSlot(5,
                    // 22).
                    switch (channel) {
                        case 4:
                            linked = 5;
                            Gfx.setSlot(channel, MenuView.historyState(display));
                            break;
                        case 5:
                            linked = 4;
                            if (HG.getValue(4) > 0) {
                                Gfx.refreshSounds();
                            }
                            Gfx.setSlot(channel, 22);
                            break;
                    }
                    if (linked != -1) {
                        // reset the linked slider to its minimum
                        for (int i = 0; i < display.itemCount; i++) {
                            if (display.getItem(i) instanceof SliderItem) {
                                SliderItem item = (SliderItem) display.getItem(i);
                                if (item.channel == linked) {
                                    HG.setValue(item.channel, item.minValue);
                                    return false;
                                }
                            }
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public final void paint(Graphics g) {
        MenuView.textY = MenuView.clipY;
        // The position as a whole percentage of the range; min 0, max 10 and value 3 give 30.
        int percent = (((channel >= 0) ? HG.getValue(channel) : value) - minValue) * 100 / (maxValue - minValue);
        // The focused slider gets a filled background and a border that sits one pixel inside the
        // clip.
        if (isActive()) {
            g.setColor(Gfx.color(17));
            g.fillRect(MenuView.clipX, MenuView.clipY, MenuView.clipWidth, MenuView.clipHeight - 1);
            g.setColor(Gfx.color(20));
            g.drawRect(MenuView.clipX, MenuView.clipY, MenuView.clipWidth - 1, MenuView.clipHeight - 2);
        }
        MenuView.textY += 4;
        String label = Gfx.formatLabel(Gfx.getString(labelId));
        display.drawTextLines(g, label,
                isActive() ? 1 : 0,
                isActive() ? Gfx.color(18) : Gfx.color(14),
                Gfx.color(19), MenuView.textY);
        final int fixedW = 48;
        MenuView.clipY += Gfx.fontHeight(1) + 4;
        Gfx.drawBar(g, display.contentLeft + 4, MenuView.clipY + 4, display.contentRight - display.contentLeft - 8, 16);
        // The knob travels over contentWidth minus 48, and adding 24 centres that range. With
        // contentWidth 176 at 50 %, the offset is 64 + 24 = 88, the middle.
        int knobX = (display.contentWidth - fixedW) * percent / 100;
        Gfx.drawSprite(g, display.contentLeft + knobX + 24, MenuView.clipY + 4, 17, 0, 1);
    }
}
