/*
 * Animates a list of GifFrame entries and keeps one link url for the whole sequence. Each getImage
 * call moves to the next frame once the current frame's delay has passed, wrapping back to the
 * first.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Cycles through a sequence of frames, each shown for its own delay. */
public final class ImageRotator {
    private Vector frames;
    public String url;
    private int frameCount;
    private long lastSwitch;
    private int duration;
    private int index;

    public ImageRotator(String text, Vector frames, String url) {
        if (text != null) {
            Gfx.wrapText(text, Gfx.getFont(Gfx.defaultFontId()), 220);
        }
        this.frames = frames;
        this.url = url;
        index = -1;
        lastSwitch = System.currentTimeMillis();
        frameCount = frames.size();
    }

    public final Image getImage() {
        if (frameCount > 1) {
            // index starts at -1, so the first call always selects frame 0. With two frames of
            // delay 100, a call 150 ms after that switch moves to frame 1, and a call 100 ms later
            // returns to frame 0.
            if (index < 0 || System.currentTimeMillis() - lastSwitch > duration) {
                index++;
                index %= frameCount;
                duration = ((GifFrame) frames.elementAt(index)).delay;
                lastSwitch = System.currentTimeMillis();
            }
            return ((GifFrame) frames.elementAt(index)).image;
        } else {
            // A single frame never switches, so its delay is never read.
            return ((GifFrame) frames.elementAt(0)).image;
        }
    }
}
