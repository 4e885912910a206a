package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.HG;

/**
 * Screen, sprites, text, colours, maths, resources, records and sound calls.
 *
 * Resources:
 * - /img/<id>.png: the sheet of image id <id>, a grid of equal cells; frame = col + (row << 4).
 *   An id without a png does not exist: hasFrame is false, it draws nothing and its sizes are 0.
 * - /img/sheets: one line "id cols rows" per sheet with more than one cell; other sheets are 1 x 1.
 * - /t<bank>: UTF-8 text, string (bank << 16) | n on line n (counted from 0). Missing lines or files give "".
 * - /snd/<id>: the data of sound <id> (soundTable row id).
 * - Record <id> is record 1 of the record store "r<id>".
 */
public final class Gfx {
    private static final int SHEETS = 512;

    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int clipWidth = screenWidth;
    public static int softKeyY;

    /**
     * 11 ints per sound, see SoundPlayer: [0] state (1 stopped), [1] flags (-1 none, 0x10 music),
     * [2] format (1 midi), [7] volume option (4 music, 5 effects), [9] 0: refresh closes the player.
     * Music 1 plays on the title menu, 2 in the game menu; 7..25 are effects.
     */
    public static int[] soundTable = {
        1, -1, 0, 0, 0, 0, 0, -1, 0, 0, 0, // 0
        1, 0x10, 1, 0, 0, 0, 0, 4, 0, 0, 0, // 1
        1, 0x10, 1, 0, 0, 0, 0, 4, 0, 0, 0, // 2
        1, -1, 0, 0, 0, 0, 0, -1, 0, 0, 0, // 3
        1, -1, 0, 0, 0, 0, 0, -1, 0, 0, 0, // 4
        1, -1, 0, 0, 0, 0, 0, -1, 0, 0, 0, // 5
        1, -1, 0, 0, 0, 0, 0, -1, 0, 0, 0, // 6
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 7
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 8
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 9
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 10
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 11
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 12
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 13
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 14
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 15
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 16
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 17
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 18
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 19
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 20
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 21
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 22
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 23
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 24
        1, 0, 1, 0, 0, 0, 0, 5, 0, 0, 0, // 25
    };
    public static int soundCount = soundTable.length / 11;
    public static SoundPlayer soundPlayer;
    private static int music = -1;

    private static final int[] PALETTE = {
        0x000000, 0xFFFFFF, 0x808080, 0xFF0000, 0x00FF00,
        0xFFFFFF, 0x000000, 0xFFFF00, 0x000000, // 5-8 small buttons: text, effect; focused text, effect
        0x182840, // 9 dialog fill
        0xFFE080, 0x402000, // 10, 11 title text, effect
        0xFFFFFF, 0xC0C0C0, // 12 text
        0xFFFFFF, 0x000000, // 14, 15 button text, effect
        0x808080, // 16 disabled text
        0x305890, // 17 cursor fill
        0xFFFF80, 0x000000, // 18, 19 focused text, effect
        0xC0C8FF // 20 border
    };

    private static final int[] FONT_STYLE = {Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_PLAIN};
    private static final int[] FONT_SIZE = {Font.SIZE_MEDIUM, Font.SIZE_MEDIUM, Font.SIZE_SMALL};
    private static final Font[] fonts = new Font[3];

    private static final Image[] images = new Image[SHEETS];
    private static final boolean[] loaded = new boolean[SHEETS];
    private static final int[] cols = new int[SHEETS];
    private static final int[] rows = new int[SHEETS];
    private static final String[][] banks = new String[16][];

    private static final Random rng = new Random();

    private static int recordId;
    private static ByteArrayOutputStream record;

    static {
        for (int i = 0; i < SHEETS; i++) {
            cols[i] = rows[i] = 1;
        }
        String[] lines = lines("/img/sheets");
        for (int i = 0; i < lines.length; i++) {
            int a = lines[i].indexOf(' ');
            int b = lines[i].indexOf(' ', a + 1);
            if (b > 0) {
                int id = Integer.parseInt(lines[i].substring(0, a));
                cols[id] = Integer.parseInt(lines[i].substring(a + 1, b));
                rows[id] = Integer.parseInt(lines[i].substring(b + 1).trim());
            }
        }
        // not setScreenSize here: this runs before the MIDlet is up, where image 2 fails to load and stays missing
    }

    /** Called by HG when the canvas size is known or changes. */
    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        clipWidth = w;
        softKeyY = h - imageHeight(2) / 2;
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void fillBackground(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // ---- sprites

    private static Image image(int id) {
        if (id < 0 || id >= SHEETS) {
            return null;
        }
        if (!loaded[id]) {
            loaded[id] = true;
            try {
                images[id] = Image.createImage("/img/" + id + ".png");
            } catch (Exception e) {
            }
        }
        return images[id];
    }

    /** How far an anchor moves a box of the given size: half for the centre flag, all for the far flag. */
    private static int shift(int anchor, int centre, int far, int size) {
        return (anchor & centre) != 0 ? size / 2 : (anchor & far) != 0 ? size : 0;
    }

    /** Draws one cell of sheet id; a missing horizontal flag means LEFT, a missing vertical one TOP. */
    public static void drawSprite(Graphics g, int x, int y, int id, int frame, int anchor) {
        Image img = image(id);
        int col = cellX(frame);
        int row = cellY(frame);
        if (img == null || col >= cols[id] || row < 0 || row >= rows[id]) {
            return;
        }
        int w = spriteWidth(id);
        int h = imageHeight(id);
        g.drawRegion(img, col * w, row * h, w, h, 0,
                x - shift(anchor, Graphics.HCENTER, Graphics.RIGHT, w),
                y - shift(anchor, Graphics.VCENTER, Graphics.BOTTOM, h), Graphics.TOP | Graphics.LEFT);
    }

    /** Draws frame 0 of id with its top centre at x, y. */
    public static void drawImage(Graphics g, int x, int y, int id) {
        drawSprite(g, x, y, id, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /** Draws the whole sheet id from its top-left corner. */
    public static void drawStyled(Graphics g, int x, int y, int id) {
        Image img = image(id);
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The width of one cell of sheet id. */
    public static int spriteWidth(int id) {
        Image img = image(id);
        return img == null ? 0 : img.getWidth() / cols[id];
    }

    /** The height of one cell of sheet id. */
    public static int imageHeight(int id) {
        Image img = image(id);
        return img == null ? 0 : img.getHeight() / rows[id];
    }

    /** Field 0 cell width, 1 cell height, 2 columns, 3 rows. */
    public static int imageInfo(int id, int field) {
        switch (field) {
            case 0:
                return spriteWidth(id);
            case 1:
                return imageHeight(id);
            default:
                if (id < 0 || id >= SHEETS) {
                    return 1;
                }
                return field == 2 ? cols[id] : rows[id];
        }
    }

    public static int cellX(int frame) {
        return frame & 15;
    }

    public static int cellY(int frame) {
        return frame >> 4;
    }

    public static boolean hasFrame(int id) {
        return image(id) != null;
    }

    // ---- strings

    /** The lines of a UTF-8 text resource; none if it is missing. */
    private static String[] lines(String path) {
        Vector v = new Vector();
        try {
            InputStream in = openResource(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            in.close();
            String s = new String(out.toByteArray(), "UTF-8");
            int start = 0;
            while (start < s.length()) {
                int end = s.indexOf('\n', start);
                if (end < 0) {
                    end = s.length();
                }
                int cut = end > start && s.charAt(end - 1) == '\r' ? end - 1 : end;
                v.addElement(s.substring(start, cut));
                start = end + 1;
            }
        } catch (Exception e) {
        }
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    /** The string (bank << 16) | index; "" for an unknown id. */
    public static String getString(int id) {
        int bank = id >> 16;
        int index = id & 0xFFFF;
        if (bank < 0 || bank >= banks.length) {
            return "";
        }
        if (banks[bank] == null) {
            banks[bank] = lines("/t" + bank);
        }
        return index < banks[bank].length ? banks[bank][index] : "";
    }

    /** Prepares a looked-up string for display; the strings are shown as they are. */
    public static String formatLabel(String s) {
        return s;
    }

    // ---- fonts and text

    /** Font 0 titles, 1 body text, 2 small text. */
    public static Font getFont(int fontId) {
        if (fonts[fontId] == null) {
            fonts[fontId] = Font.getFont(Font.FACE_PROPORTIONAL, FONT_STYLE[fontId], FONT_SIZE[fontId]);
        }
        return fonts[fontId];
    }

    public static int defaultFontId() {
        return 1;
    }

    public static int fontHeight(int fontId) {
        return getFont(fontId).getHeight();
    }

    public static int stringWidth(String s, Font font) {
        return font.stringWidth(s);
    }

    /** The width of count spaces in font fontId. */
    public static int getSpacing(int fontId, int count) {
        return getFont(fontId).charWidth(' ') * count;
    }

    public static String[] wrapText(String text, Font font, int width) {
        return wrapText(text, font, width, 0, 0);
    }

    /**
     * Breaks text into lines no wider than width (the first indentLines lines no wider than width - indentWidth),
     * at spaces where it can and at '\n' always.
     */
    public static String[] wrapText(String text, Font font, int width, int indentLines, int indentWidth) {
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                space = -1;
                continue;
            }
            if (c == ' ') {
                space = i;
            }
            while (i > start && font.substringWidth(text, start, i + 1 - start)
                    > (lines.size() < indentLines ? width - indentWidth : width)) {
                if (space > start) {
                    lines.addElement(text.substring(start, space));
                    start = space + 1;
                } else {
                    lines.addElement(text.substring(start, i));
                    start = i;
                }
                space = -1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** A one-line text box for drawWrappedText: x, y, w, h, anchor, effect, color, effectColor. */
    public static int[] wrapText(int[] cache, String text, int fontId, int x, int y, int w, int h, int anchor,
            int effect, int color, int effectColor) {
        return new int[] {x, y, w, h, anchor, effect, color, effectColor};
    }

    /** Draws text in the box of wrapText, aligned by its anchor, or scrolling through it when too wide. */
    public static void drawWrappedText(Graphics g, int[] box, String text, int fontId) {
        int w = box[2];
        int anchor = box[4];
        int x = box[0] + shift(anchor, Graphics.HCENTER, Graphics.RIGHT, w);
        int textWidth = getFont(fontId).stringWidth(text);
        if (textWidth > w) {
            anchor = anchor & ~(Graphics.HCENTER | Graphics.RIGHT);
            x = box[0] + w - (HG.totalTime / 20) % (textWidth + w);
        }
        g.setClip(box[0], box[1], w, box[3]);
        drawString(g, x, box[1] + shift(anchor, Graphics.VCENTER, Graphics.BOTTOM, box[3]), text, fontId, anchor,
                box[5], box[6], box[7]);
    }

    /** Draws text; effect 1 outlines it in effectColor, 2 and 3 shadow it. */
    public static void drawString(Graphics g, int x, int y, String text, int fontId, int anchor, int effect,
            int color, int effectColor) {
        Font font = getFont(fontId);
        g.setFont(font);
        x -= shift(anchor, Graphics.HCENTER, Graphics.RIGHT, font.stringWidth(text));
        y -= shift(anchor, Graphics.VCENTER, Graphics.BOTTOM, font.getHeight());
        g.setColor(effectColor);
        if (effect == 1) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    g.drawString(text, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else if (effect == 2 || effect == 3) {
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawNumber(Graphics g, int x, int y, int value, int anchor) {
        drawString(g, x, y, String.valueOf(value), 1, anchor, 1, 0xFFFFFF, 0);
    }

    /** A slider track. */
    public static void drawBar(Graphics g, int x, int y, int w, int h) {
        g.setColor(color(9));
        g.fillRect(x, y, w, h);
        g.setColor(color(20));
        g.drawRect(x, y, w - 1, h - 1);
    }

    // ---- colours

    public static int color(int index) {
        return PALETTE[index];
    }

    /** Mixes amount percent of b into a. */
    public static int blendColor(int a, int b, int amount) {
        int rgb = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int ca = (a >> shift) & 0xFF;
            int cb = (b >> shift) & 0xFF;
            rgb |= ((ca + (cb - ca) * amount / 100) & 0xFF) << shift;
        }
        return rgb;
    }

    // ---- maths

    /** A number in [0, n); 0 when n <= 0. */
    public static int random(int n) {
        return n <= 0 ? 0 : rng.nextInt(n);
    }

    public static void setSeed(long seed) {
        rng.setSeed(seed);
    }

    public static void reseed() {
        rng.setSeed(System.currentTimeMillis());
    }

    /** Sine of angle (512 a turn), times 65536. */
    public static int sin(int angle) {
        return (int) Math.floor(Math.sin(angle * Math.PI / 256) * 65536 + 0.5);
    }

    public static int cos(int angle) {
        return sin(angle + 128);
    }

    public static int sqrt(int v) {
        return (int) Math.sqrt(v);
    }

    /** v kept within [0, max]. */
    public static int approach(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }

    /** The experience a margin gives: the margin itself, none below 0. */
    public static int curve(int v) {
        return Math.max(v, 0);
    }

    // ---- resources, properties, URLs

    public static InputStream openResource(String path) {
        return Gfx.class.getResourceAsStream(path);
    }

    public static String getProperty(String key) {
        return key == null ? null : HG.instance.getAppProperty(key);
    }

    /** Opens url and leaves the game. */
    public static void openUrl(String url) {
        openUrl(url, false);
    }

    /** Opens url; unless stay is true, the game quits when the device must close it to open the url. */
    public static void openUrl(String url, boolean stay) {
        try {
            if (HG.instance.platformRequest(url) && !stay) {
                HG.instance.notifyDestroyed();
            }
        } catch (Exception e) {
        }
    }

    // ---- records

    /** A stream whose bytes close() writes to record id. */
    public static DataOutputStream openWrite(int id) {
        recordId = id;
        record = new ByteArrayOutputStream();
        return new DataOutputStream(record);
    }

    /** Writes the bytes of the last openWrite to its record. */
    public static void close() throws RecordStoreException {
        byte[] data = record.toByteArray();
        RecordStore rs = RecordStore.openRecordStore("r" + recordId, true);
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    public static DataInputStream openRead(int id) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore("r" + id, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        } finally {
            rs.closeRecordStore();
        }
    }

    public static boolean exists(int id) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals("r" + id)) {
                return true;
            }
        }
        return false;
    }

    public static void delete(int id) {
        try {
            RecordStore.deleteRecordStore("r" + id);
        } catch (Exception e) {
        }
    }

    // ---- sound: the calls go to soundPlayer, and do nothing until HG creates it

    private static boolean isSound(int id) {
        return soundPlayer != null && id >= 0 && id < soundCount;
    }

    /** Plays a sound effect when the effects volume is on. */
    public static void playSound(int id) {
        if (HG.getValue(5) > 0) {
            resumeSound(id);
        }
    }

    public static void pauseSound(int id) {
        if (isSound(id)) {
            soundPlayer.pause(id);
        }
    }

    /** Creates the player of id again if needed, and starts it. */
    public static void resumeSound(int id) {
        if (isSound(id)) {
            soundPlayer.play(id);
            soundPlayer.resume(id);
            if ((soundTable[id * 11 + 1] & 0x10) != 0) {
                music = id;
            }
        }
    }

    /** Music starts again at its end; other sounds are stopped. */
    public static void onSoundEnd(int id) {
        if ((soundTable[id * 11 + 1] & 0x10) != 0) {
            resumeSound(id);
        } else {
            soundTable[id * 11] = 1;
        }
    }

    /** The current music, or -1. */
    public static int currentIndex() {
        return music;
    }

    /** Starts sound id again unless it is playing. */
    public static void restoreSound(int id) {
        if (isSound(id) && soundTable[id * 11] != 0) {
            resumeSound(id);
        }
    }

    /** Stops the music, then closes or pre-creates the players by column [9]. */
    public static void refreshSounds() {
        if (soundPlayer != null) {
            pauseSound(music);
            soundPlayer.refresh();
        }
    }

    /** Applies the volume option to the playing music, or plays sound id at it. */
    public static void setSlot(int option, int id) {
        if (soundPlayer != null) {
            SoundPlayer.setVolume(option, id);
        }
    }

    /** The music the menus ask for (title menu 1), or -1. */
    public static int getSoundState() {
        return music;
    }

    /** Makes id the music and plays it when the music volume is on, else stops the music. */
    public static void setSoundState(int id) {
        if (id != music) {
            pauseSound(music);
        }
        music = id;
        if (soundPlayer != null) {
            SoundPlayer.applyVolume();
        }
    }

    public static InputStream soundUrl(int id) {
        return openResource("/snd/" + id);
    }
}
