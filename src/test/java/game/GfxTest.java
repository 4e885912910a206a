/*
 * Checks the behaviour that callers of `Gfx` rely on, inside a MIDlet started once in headless
 * mode. `draw` paints one frame of sheet 1 onto a white 48 x 48 image and `pixel` reads back a
 * single RGB value, so 0xFFFFFF means nothing was drawn there. The other tests cover the seeded
 * random source, string ids, stored records and text wrapping.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the callers of Gfx rest on. Sheet 1 is 8 x 2 cells of 16 x 16, each of its own colour. */
public class GfxTest {
    @BeforeClass
    public static void start() throws Exception {
        // `Gfx` reads its sheets and strings through the running MIDlet.
        unnamed.HGTest.start();
    }

    /** The colour of pixel x, y of an image. */
    private static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // `getRGB` returns ARGB; masking drops the alpha so results compare with plain 24-bit
        // colours.
        return rgb[0] & 0xFFFFFF;
    }

    /** Draws a frame of sheet 1 on a white 48 x 48 image. */
    private static Image draw(int x, int y, int frame, int anchor) {
        Image img = Image.createImage(48, 48);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        // A white background makes every pixel the sprite leaves alone read 0xFFFFFF.
        g.fillRect(0, 0, 48, 48);
        Gfx.drawSprite(g, x, y, 1, frame, anchor);
        return img;
    }

    @Test
    public void anAnchorGivenAloneMeansLeftOrTopForTheMissingFlag() {
        // Reference colour: the top-left pixel of frame 0 drawn with an explicit `TOP|LEFT`
        // anchor.
        int cell = pixel(draw(0, 0, 0, Graphics.TOP | Graphics.LEFT), 0, 0);
        // `HCENTER` at x 24 puts a 16-wide cell over x 16..31, and the missing vertical flag acts
        // as top, so row 24 is its first row.
        Image hcenter = draw(24, 24, 0, Graphics.HCENTER);
        assertEquals(cell, pixel(hcenter, 16, 24));
        assertEquals(0xFFFFFF, pixel(hcenter, 15, 24));
        assertEquals(0xFFFFFF, pixel(hcenter, 16, 23));
        // `VCENTER` with no horizontal flag: left edge at x 24, cell over y 16..31.
        Image vcenter = draw(24, 24, 0, Graphics.VCENTER);
        assertEquals(cell, pixel(vcenter, 24, 16));
        assertEquals(0xFFFFFF, pixel(vcenter, 23, 16));
        assertEquals(0xFFFFFF, pixel(vcenter, 24, 15));
    }

    @Test
    public void framesAreColumnPlusRowTimesSixteen() throws Exception {
        assertEquals(8, Gfx.imageInfo(1, 2));
        assertEquals(2, Gfx.imageInfo(1, 3));
        Image sheet = Image.createImage("/img/1.png");
        // Frame 5 + (1 << 4) = 21 is column 5, row 1, so its first pixel matches sheet pixel (80,
        // 16); anchor 20 is `TOP|LEFT`.
        assertEquals(pixel(sheet, 5 * 16, 16), pixel(draw(0, 0, 5 + (1 << 4), 20), 0, 0));
        assertEquals(pixel(sheet, 7 * 16, 0), pixel(draw(0, 0, 7, 20), 0, 0));
        // Column 8 is past the sheet's 8 columns, so nothing is drawn.
        assertEquals(0xFFFFFF, pixel(draw(0, 0, 8, 20), 0, 0));
        assertFalse(Gfx.hasFrame(-1));
        assertFalse(Gfx.hasFrame(511));
        assertEquals(0, Gfx.spriteWidth(511));
    }

    @Test
    public void randomIsZeroForNoRangeAndRepeatsAfterTheSameSeed() {
        // A range of zero or below yields 0.
        assertEquals(0, Gfx.random(0));
        assertEquals(0, Gfx.random(-3));
        int[] a = new int[20];
        int[] b = new int[20];
        // Reseeding with the same value must replay the same 20 draws, each in 0..999.
        Gfx.setSeed(1337);
        for (int i = 0; i < a.length; i++) {
            a[i] = Gfx.random(1000);
            assertTrue(a[i] >= 0 && a[i] < 1000);
        }
        Gfx.setSeed(1337);
        for (int i = 0; i < b.length; i++) {
            b[i] = Gfx.random(1000);
        }
        assertArrayEquals(a, b);
    }

    @Test
    public void stringIdsAreBankAndIndexAndUnknownIdsGiveEmpty() {
        assertEquals("More games", Gfx.getString(436));
        // An id is bank << 16 | index; 436 is bank 0, index 436. Ids with an unknown bank or index
        // yield the empty string.
        assertEquals("Your last ad", Gfx.getString((3 << 16) | 0));
        assertEquals("", Gfx.getString(-1));
        assertEquals("", Gfx.getString(60000));
        assertEquals("", Gfx.getString((15 << 16) | 436));
        assertEquals("", Gfx.getString(1000 << 16));
    }

    @Test
    public void aWrittenRecordReadsBackUntilDeleted() throws Exception {
        // Deletes first so a record left by an earlier run cannot pass the check.
        Gfx.delete(99);
        assertFalse(Gfx.exists(99));
        DataOutputStream out = Gfx.openWrite(99);
        out.writeInt(1234);
        out.writeUTF("slot");
        // Writing ends here; `exists` and `openRead` are checked only after this call.
        Gfx.close();
        assertTrue(Gfx.exists(99));
        DataInputStream in = Gfx.openRead(99);
        assertEquals(1234, in.readInt());
        assertEquals("slot", in.readUTF());
        Gfx.delete(99);
        assertFalse(Gfx.exists(99));
    }

    @Test
    public void wrappedLinesFitTheWidthAndTheFirstOnesLeaveRoomForTheIndent() {
        Font font = Gfx.getFont(1);
        String text = "the quick brown fox jumps over the lazy dog and runs far away into the woods";
        // With an indent, the first 2 lines must fit within width minus indent and later ones
        // within the full width.
        int width = font.stringWidth("the quick brown");
        int indent = font.stringWidth("the ");
        String[] lines = Gfx.wrapText(text, font, width, 2, indent);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= (i < 2 ? width - indent : width));
            joined.append(i == 0 ? "" : " ").append(lines[i]);
        }
        // Joining with single spaces restores the text, so breaks fall only on spaces and drop
        // nothing.
        assertEquals(text, joined.toString());
        assertEquals("the quick brown", Gfx.wrapText(text, font, width)[0]);
        // A newline forces a break even when both parts would fit on one line.
        assertArrayEquals(new String[] {"a", "b"}, Gfx.wrapText("a\nb", font, width));
    }
}
