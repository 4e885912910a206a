/*
 * Draws the current frame of an ImageRotator at a point in the panel's content area chosen from
 * anchor bits, and reports that frame's height. Each of these calls asks the rotator again, so an
 * animated banner may change frame between them.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** Displays the current image of an ImageRotator, aligned by anchor flags. */
public final class ImageItem extends Widget {
    private ImageRotator rotator;
    private byte flags;

    public ImageItem() {}

    public ImageItem(ImageRotator rotator) {
        this.rotator = rotator;
        // 3 is HCENTER|VCENTER: the image is centred within the content width and within the clip
        // height.
        flags = 3;
    }

    public final void update() {
        frame = rotator.getImage().getHeight();
    }

    public final void paint(Graphics g) {
        int drawX;
        int drawY = MenuView.clipY;
        if ((flags & 8) != 0) {
            drawX = display.contentRight;
        } else if ((flags & 1) != 0) {
            drawX = display.contentLeft + display.contentWidth / 2;
        } else {
            drawX = display.contentLeft;
        }
        if ((flags & 0x20) != 0) {
            drawY += MenuView.clipHeight;
        } else if ((flags & 2) != 0) {
            drawY += MenuView.clipHeight / 2;
        }
        g.drawImage(rotator.getImage(), drawX, drawY, flags);
    }
}
