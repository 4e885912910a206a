/*
 * Builds a more-games screen from key/value strings. loadInfo reads the /mi resource as UTF-8
 * text, parses its CR LF lines into strings and lets application properties override them. strings
 * must already hold a Hashtable, or the lookups throw and loadInfo returns false. initLayout sizes
 * the margins, banner and wrapped text for gameIndex. openGameLink passes the chosen entry's link
 * to Gfx.openUrl, and the operator entry takes the place of the game numbered operatorIndex when
 * an operator name is defined.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MoreGamesMenu {

    public int pendingIndex = -1;

    public int operatorIndex = 0;
    public String title;
    public String url;
    public Hashtable strings = null;
    public Image softKeyIcons = null;
    public Image gameIcon = null;
    public int margin = 0;
    public int bannerHeight = 0;
    public int textWidth = 0;
    public int textY = 0;

    public int scrollOffset = 0;
    public int scrollLimit = 0;
    public String[] wrappedLines = null;
    public int iconWidth = 0;
    public int iconHeight = 0;

    public int gameIndex = 1;
    public boolean fullScreen = false;
    public boolean browserSupported = true;
    public boolean notified = false;
    public boolean exiting = false;

    public int[] slotWidths = new int[6];
    public String helpText;
    public String footerText;

    public final void openGameLink(int gameNum) {
        String link;
        // Null or empty links are ignored.
        if ((link = getGameLink(gameNum)) != null && !link.equals("")) { Gfx.openUrl(link); }
    }

    public final void initLayout() {
        if (softKeyIcons == null) {
            try {
                softKeyIcons = Image.createImage("/mg/softkeyicons.png");
                // The strip holds six equal-width icons side by side, so one icon is a sixth of
                // its width.
                iconWidth = softKeyIcons.getWidth() / 6;
                iconHeight = softKeyIcons.getHeight();
            } catch (Exception ex) { softKeyIcons = null; iconHeight = 0; iconWidth = 0; }
        }
        // Without the strip, icon width and height both fall back to the height of font 1.
        if (softKeyIcons == null) { iconWidth = iconHeight = Gfx.fontHeight(1); }
        margin = iconWidth;
        // Example: a 176-pixel screen with 16-pixel icons leaves 144 pixels of text width.
        textWidth = Gfx.screenWidth - 2 * margin;
        bannerHeight = 5;
        textY = Gfx.screenHeight - (bannerHeight + iconHeight);
        String t = "";
        String key = getString("moregames.game." + gameIndex + ".name");
        // A named game shows its description and icon, and the operator entry shows its own text.
        // The jarsize1 text is shown only when operatorIndex is 0 and that text exists.
        if ((operatorIndex != 0 || getString("moregames.text.jarsize1") == null)) {
            if (key != null) {
                t = (String) this.strings.get("moregames.game." + gameIndex + ".desc");
                try {
                    gameIcon = Image.createImage("/mg/game" + gameIndex + ".png");
                    // Adds 10 pixels of padding: a 40-pixel icon gives a 50-pixel banner.
                    bannerHeight = gameIcon.getHeight() + 10;
                } catch (Exception ex) { gameIcon = null; }
            } else if (getString("moregames.operator.name") != null && gameIndex == operatorIndex) {
                if (browserSupported) {
                    t = (String) this.strings.get("moregames.operator.desc");
                } else {
                    t = (String) this.strings.get("moregames.text.nobrowser");
                }
                try {
                    gameIcon = Image.createImage("/mg/operator.png");
                    bannerHeight = 5;
                } catch (Exception ex) { gameIcon = null; }
            }
        } else if (getString("moregames.text.jarsize1") != null) {
            t = getString("moregames.text.jarsize1");
        }
        // Icon height is reserved only when the strip failed to load. Example: screen height 208
        // with a 50-pixel banner and loaded icons gives textY 158.
        textY = Gfx.screenHeight - (bannerHeight + (softKeyIcons != null ? 0 : iconHeight));
        // A null text, such as a missing description, leaves the previous wrappedLines in place.
        if (t != null) { wrappedLines = Gfx.wrapText(t, Gfx.getFont(1), textWidth); }
        scrollOffset = 0;
        scrollLimit = 800;
    }

    public final boolean loadInfo() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/mi"));
            // An empty resource returns false, and a missing one throws inside the outer try,
            // which also returns false.
            if (stream.available() <= 0) { stream.close(); return false; }
            try {
                int ch = 0;
                stream.available();
                StringBuffer key = new StringBuffer();
                while ((ch = readUtf8Char(stream)) != -1) {
                    key = key.append((char) ch);
                }
                // A read or parse failure is swallowed, so loading continues with whatever was
                // stored.
                parseProperties(key.toString());
            } catch (Exception ex) { }
            stream.close();
            // Walks game numbers from 1 until one has no name; with games 1 and 2 named, the loop
            // stops at 3.
            int gameNum = 1;
            while (true) {
                loadProperty("moregames.game." + gameNum + ".name");
                loadProperty("moregames.game." + gameNum + ".desc");
                loadProperty("moregames.game." + gameNum + ".link");
                String linkKey;
                String keyName;
                // A link.jad.key value names another property whose value, if present, replaces
                // the game's link.
                if ((linkKey = resolveString("moregames.game." + gameNum + ".link.jad.key")) != null
                        && (keyName = resolveString(linkKey)) != null) {
                    this.strings.put("moregames.game." + gameNum + ".link", keyName);
                }
                if (getString("moregames.game." + gameNum + ".name") == null) { break; }
                gameNum++;
            }
            loadProperty("moregames.operator.name");
            loadProperty("moregames.operator.desc");
            loadProperty("moregames.operator.link");
            loadProperty("moregames.operator.link.jad.key");
            loadProperty("moregames.text.exitapp");
            loadProperty("moregames.text.nobrowser");
            loadProperty("moregames.text.jarsize1");
            // Returns true once the resource was read, even if parsing failed partway.
            return true;
        } catch (Exception ex) { return false; }
    }

    // Parses "key=value" lines terminated by CR LF.
    private void parseProperties(String text) {
        if (text == null) { return; }
        int start = 0;
        int cr;
        // Each line runs from start to its CR and must end with CR LF, hence start = cr + 2; text
        // after the last CR is ignored. For a=b followed by CR LF, eq is 1 and cr is 3, so the key
        // is a and the value is b.
        while ((cr = text.indexOf('\r', start)) != -1) {
            int eq = text.indexOf('=', start);
            // When no '=' follows start anywhere, parsing stops.
            if (eq == -1) { return; }
            if (eq > cr) { start = cr + 2; continue; } // an empty line or one without '='
            String prop = text.substring(start, eq++);
            String value = text.substring(eq, cr);
            strings.put(prop, value);
            loadProperty(prop);
            start = cr + 2;
        }
    }

    // An application property of the same name overrides the stored value.
    private void loadProperty(String key) {
        String str;
        if ((str = Gfx.getProperty(key)) != null) { strings.put(key, str); }
    }

    public final String resolveString(String key) {
        // Refreshes the key from application properties before the lookup.
        loadProperty(key);
        return getString(key);
    }

    public final String getString(String key) {
        return (key == null || key.equals("")) ? null : (String) this.strings.get(key);
    }

    // Reads one UTF-8 encoded character; returns -1 at end of stream.
    private static int readUtf8Char(InputStream stream) {
        int decoded = -1;
        if (stream == null) {
            decoded = -1;
        } else {
            boolean complete = false;
            try {
                int state = 0;
                int b = 0;
                byte continuation = 0;
                // A lead byte sets how many continuation bytes follow and supplies the leading
                // bits, and each continuation byte adds six more bits. Example: bytes C3 A9 give 3
                // << 6 = 192, then 192 | 41 = 233.
                while (!complete && (b = stream.read()) != -1) {
                    if (continuation > 0 && (b & 192) == 128) {
                        b &= 63;
                        state |= b << 6 * --continuation;
                        if (continuation == 0) {
                            complete = true;
                            decoded = state;
                        }
                    } else {
                        // A stray continuation byte, or a lead byte matching no pattern, resets
                        // the state, and reading goes on with the next byte.
                        state = 0;
                        continuation = 0;
                        if ((b & 128) == 0) {
                            complete = true;
                            decoded = b;
                        } else if ((b & 224) == 192) {
                            continuation = 1;
                            b &= 31;
                            state = b << 6;
                        } else if ((b & 240) == 224) {
                            continuation = 2;
                            b &= 15;
                            state = b << 12;
                        } else if ((b & 248) == 240) {
                            continuation = 3;
                            b &= 7;
                            state = b << 18;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // End of stream, even in mid-sequence, or an I/O exception gives -1.
        return decoded;
    }

    public final String getGameLink(int num) {
        // The operator entry takes priority over a numbered game only when an operator name is
        // defined.
        if (num == operatorIndex && getString("moregames.operator.name") != null) {
            return getString("moregames.operator.link");
        }
        return getString("moregames.game." + num + ".link");
    }

    public static boolean isHttpUrl(String url) {
        return url == null ? false : url.startsWith("http://");
    }

    // Lays out the given text over the whole screen.
    public final void initWithText(String text) {
        // Sets zero margin and banner with textY at the screen bottom and sets fullScreen;
        // scrolling resets as in initLayout.
        margin = 0;
        bannerHeight = 0;
        textWidth = Gfx.screenWidth;
        textY = Gfx.screenHeight;
        fullScreen = true;
        wrappedLines = Gfx.wrapText(text, Gfx.getFont(1), textWidth);
        scrollOffset = 0;
        scrollLimit = 800;
    }
}
