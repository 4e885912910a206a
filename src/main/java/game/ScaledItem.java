package game;

/** Invisible widget used as a spacer with fixed height or font-proportional height. */
public final class ScaledItem extends Widget {
    public ScaledItem() {}

    public ScaledItem(int height) {
        setHeight(height, 1);
    }

    public ScaledItem(int height, int font) {
        setHeight(height, font);
    }

    private void setHeight(int height, int font) {
        if (font != -1) {
            // With a font, height is in tenths of a line. For example, 15 with a 12-pixel font
            // gives 18 pixels. With font -1 it is raw pixels.
            height *= Gfx.fontHeight(font);
            height /= 10;
        }
        frame = height;
    }
}
