package game;

/** A text item with a fixed style. */
public final class ButtonItem extends TextItem {
    public ButtonItem() {
        alignment = 1;
        font = 1;
        // Style effect 1 adds 2 pixels to the height computed in TextItem.update.
        setStyle((byte) 1, Gfx.color(10), Gfx.color(11));
    }

    public ButtonItem(int textId) {
        this();
        text = Gfx.getString(textId);
    }
}
