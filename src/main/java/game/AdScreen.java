/*
 * Runs the ad flow from static state shared by every instance. resetState builds the ad list and
 * the AdRequest handler, then hands a prompt screen to HG.pushScreen. Keys on the prompt or error
 * screen call startLoader, which keeps one LoaderTask thread at a time, and that thread reports
 * back through onAdLoaded or showError. The newest ImageRotator sits at index 0 of ads.
 * beginLayout, applyTranslation, layout and paintBanner reduce Gfx.screenHeight and draw that
 * banner above the game area in mode 0 or below it in mode 1, with a reload each minute.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.HG;

/** Ad display screen that overlays content above or below the game screen when ads are shown. */
public final class AdScreen extends MenuView {
    public static long lastTick = 0L;
    /**
     * Banner height that applyTranslation shifts drawing by in mode 0; it starts at 25 and is
     * replaced by the current banner image's height once an ad is present.
     */
    private static int baseHeight = 25;
    /**
     * Banner placement: 0 draws the banner above the game area and 1 below it. resetState sets 1,
     * and any value other than 0 makes applyTranslation fall through to layout(false).
     */
    private static int mode = -1;
    private static AdRequest adHandler;
    /**
     * Holds at most one ImageRotator after each load, because onAdLoaded drops element 0 whenever
     * a second one arrives; every reader uses element 0.
     */
    private static Vector ads;
    private static int loadingLayout;
    private static int errorLayout;
    private static int promptLayout;
    private static int rightKeyIcon;
    private static boolean noticeShown = false;
    /**
     * Non-null while a LoaderTask runs; startLoader refuses to start another until onAdLoaded or
     * clearLoader resets it.
     */
    private static Thread loadThread;
    private static int errorCode;
    /**
     * Static, so every constructor call overwrites it: it reflects the most recently built
     * AdScreen, which handleKey and the key getters then read.
     */
    public static int state; // 0=prompt, 1=error, 2=loading, 3=ad view, 4=notice
    /**
     * -1 means the reload timer is not armed yet; otherwise it is the time in milliseconds after
     * which layout starts a reload.
     */
    private static long nextRefresh = -1L;

    public AdScreen() {
        state = 0;
        errorCode = -1;
    }

    /**
     * Builds one screen of the flow. Both soft-key actions start at -999 and the right key shows
     * rightKeyIcon. errorCode is cleared here, so a caller that needs an error code must set it
     * after construction.
     */
    private AdScreen(int state, int layout) {
        AdScreen.state = state;
        this.layout = layout;
        errorCode = -1;
        leftKeyCode = 0;
        leftKeyAction = -999;
        rightKeyCode = rightKeyIcon;
        rightKeyAction = -999;
    }

    public final boolean handleKey(int keyCode, boolean isLocked, boolean noWrap) {
        switch (keyCode) {
            case 6:
            case 7:
                switch (state) {
                    case 0:
                    case 1:
                        // 196612 is the code resetState passes when the handler class cannot be
                        // created, so retrying is refused and the key is reported as unhandled.
                        if (errorCode == 196612) {
                            return false;
                        }
                        startLoader();
                        // The loader thread may already have built a notice screen (state 4) by
                        // the time startLoader returns, so the loading screen is pushed only while
                        // the state is still prompt or error.
                        if (state == 0 || state == 1) {
                            AdScreen loadingScreen = new AdScreen(2, loadingLayout);
                            loadingScreen.addItem(new TextItem(196611, 17));
                            HG.pushScreen(loadingScreen);
                        }
                        return true;
                    case 3:
                        exitAd();
                        return true;
                    // From the notice screen, HG.closeAdScreens runs before showAd builds the ad
                    // view for the held banner.
                    case 4:
                        HG.closeAdScreens();
                        showAd();
                        return true;
                }
                break;
            case 8:
                switch (state) {
                    case 0:
                    case 1:
                        HG.runAction(4100, 0);
                        return true;
                    // Leaves the ad view through HG.popScreen and requests a fresh ad in the
                    // background.
                    case 3:
                        HG.popScreen();
                        startLoader();
                        HG.refresh();
                        return true;
                }
                break;
        }
        return super.handleKey(keyCode, isLocked, noWrap);
    }

    /**
     * When the current screen is an AdScreen, it is passed to HG.popScreen first; after that,
     * nothing more happens while a load is running. A fetch that returns null leaves loadThread
     * set, so isLoading stays true and later calls stop here.
     */
    private static void startLoader() {
        if (HG.currentScreen() instanceof AdScreen) {
            HG.popScreen();
        }
        if (loadThread != null) {
            return;
        }
        System.currentTimeMillis();
        loadThread = new Thread(new LoaderTask());
        loadThread.start();
    }

    public final void updateScroll() {}

    public final void relayout() {}

    public static void resetState() {
        mode = 1;
        Display.getDisplay(HG.instance).getCurrent();
        Gfx.fontHeight(0);
        ads = new Vector();
        loadingLayout = 1;
        errorLayout = 1;
        promptLayout = 3;
        rightKeyIcon = 1;
        Gfx.getProperty("hg-ad-system");
        String serverUrl = Gfx.getProperty("hg-ad-server-url");
        try {
            // The handler is created by reflection inside the try, so a failure is caught; the
            // error screen is then shown and no prompt screen is pushed.
            adHandler = (AdRequest) Class.forName("game.AdRequest").newInstance();
            adHandler.baseUrl = serverUrl;
        } catch (Exception e) {
            showError(196612);
            return;
        }
        AdScreen readyScreen = new AdScreen(0, 3);
        readyScreen.addItem(new TextItem(196616));
        HG.pushScreen(readyScreen);
        HG.refresh();
    }

    public final void layoutItems() {
        super.layoutItems();
        if (layout == promptLayout) {
            contentLeft = 0;
            contentWidth = Gfx.screenWidth;
        }
    }

    public final int getLeftKey() {
        switch (state) {
            case 0:
            case 1:
            case 3:
            case 4:
                // The left key is hidden (-1) while loading, and also whenever the handler could
                // not be created.
                return (errorCode == 196612) ? -1 : 0;
            case 2:
            default:
                return -1;
        }
    }

    public final int getRightKey() {
        return state != 0 && state != 1 && state != 3 ? -1 : rightKeyIcon;
    }

    public static void showAd() {
        if (ads == null || ads.size() <= 0) {
            return;
        }
        AdScreen historyScreen = new AdScreen(3, 0);
        historyScreen.addItem(new TextItem(196608, 1));
        historyScreen.addItem(new ImageItem((ImageRotator) ads.elementAt(0)));
        HG.pushScreen(historyScreen);
    }

    public static void showError(int errorCode) {
        if (HG.currentScreen() instanceof AdScreen) {
            HG.popScreen();
        }
        AdScreen errorScreen = new AdScreen(1, errorLayout);
        // This is set after the constructor, which resets errorCode to -1; the message text is
        // then looked up from this code.
        AdScreen.errorCode = errorCode;
        errorScreen.addItem(new TextItem(Gfx.formatLabel(Gfx.getString(AdScreen.errorCode))));
        HG.pushScreen(errorScreen);
    }

    public static boolean isLoading() {
        return loadThread != null;
    }

    public static void focusDefault() {
        layout(false);
    }

    /**
     * true only restores the full display height. false, with an ad present, subtracts the banner
     * height and runs the one-minute reload timer. The first call only arms the timer: at t=1000
     * it sets nextRefresh to 61000. A call at t=61001 re-arms it to 121001 and starts the loader.
     */
    public static void layout(boolean checkRefresh) {
        Displayable d = Display.getDisplay(HG.instance).getCurrent();
        if (checkRefresh) {
            Gfx.screenHeight = d.getHeight();
            return;
        }
        if (!ads.isEmpty()) {
            ImageRotator banner = (ImageRotator) ads.elementAt(0);
            Image bannerImage = banner.getImage();
            int height = bannerImage.getHeight();
            Gfx.screenHeight = d.getHeight() - height;
            // reload the ad once a minute
            if (nextRefresh < System.currentTimeMillis()) {
                if (nextRefresh != -1L) {
                    nextRefresh = System.currentTimeMillis() + 60000L;
                    startLoader();
                    return;
                }
                nextRefresh = System.currentTimeMillis() + 60000L;
            }
        }
    }

    public static void beginLayout(Graphics g) {
        Displayable d = Display.getDisplay(HG.instance).getCurrent();
        g.getTranslateY();
        Gfx.screenHeight = d.getHeight();
    }

    public static void applyTranslation(Graphics g) {
        switch (mode) {
            case 0:
                if (ads != null && !ads.isEmpty()) {
                    ImageRotator banner = (ImageRotator) ads.elementAt(0);
                    Image bannerImage = banner.getImage();
                    int height = bannerImage.getHeight();
                    if (baseHeight != height) {
                        baseHeight = height;
                    }
                }
                // Translates only when the current offset differs, so repeated calls on a Graphics
                // already shifted by baseHeight add nothing more.
                if (g.getTranslateY() != baseHeight) {
                    g.translate(0, baseHeight);
                }
                break;
            default:
                layout(false);
                break;
        }
    }

    public static void paintBanner(Graphics g) {
        if (!ads.isEmpty()) {
            ImageRotator banner = (ImageRotator) ads.elementAt(0);
            Image bannerImage = banner.getImage();
            int bannerHeight = bannerImage.getHeight();
            baseHeight = bannerHeight;
            Gfx.drawSprite(g, 0, Gfx.screenHeight, 1, 0, 36);
            switch (mode) {
                case 0:
                    g.setColor(0, 0, 0);
                    // In mode 0 the origin is already shifted down by the banner height, so the
                    // strip from -bannerHeight to 0 lies above the game area. Anchor 33 is
                    // HCENTER|BOTTOM, which puts the image's bottom edge on y=0.
                    g.setClip(0, 0 - bannerHeight, Gfx.screenWidth, bannerHeight);
                    g.fillRect(0, 0 - bannerHeight, Gfx.screenWidth, bannerHeight);
                    g.drawImage(banner.getImage(), Gfx.screenWidth >> 1, 0, 33);
                    break;
                case 1:
                    g.setColor(0, 0, 0);
                    // In mode 1 layout has already reduced screenHeight, so the clip is extended
                    // by bannerHeight to reach the strip below. The image is drawn there with
                    // anchor 17, HCENTER|TOP.
                    g.setClip(0, 0, Gfx.screenWidth, Gfx.screenHeight + bannerHeight);
                    g.fillRect(0, Gfx.screenHeight, Gfx.screenWidth, bannerHeight);
                    g.setColor(255, 0, 0);
                    g.drawImage(banner.getImage(), Gfx.screenWidth >> 1, Gfx.screenHeight, 17);
                    break;
            }
        }
    }

    public static void exitAd() {
        // Opens the banner's url, calls HG.popScreen, starts the next load and then calls pauseApp
        // on HG.instance; it does nothing when no ad is held.
        if (!ads.isEmpty()) {
            ImageRotator banner = (ImageRotator) ads.elementAt(0);
            Gfx.openUrl(banner.url, true);
            HG.popScreen();
            startLoader();
            HG.instance.pauseApp();
        }
    }

    static AdRequest getAdHandler() {
        return adHandler;
    }

    /**
     * Called from the loader thread. A null result returns without clearing loadThread. Otherwise
     * an ImageRotator result is appended. If the list is still empty, the error screen appears
     * with code -1; the first successful load pushes the notice screen, and noticeShown ensures
     * this happens only once. The list is trimmed to the newest ad before loadThread is cleared.
     */
    static void onAdLoaded(Object item) {
        if (item != null) {
            if (item instanceof ImageRotator) {
                ads.addElement(item);
            }
            if (ads.size() <= 0) {
                showError(-1);
            } else if (!noticeShown) {
                AdScreen noticeScreen = new AdScreen(4, 4);
                noticeScreen.addItem(new TextItem(196609, 17));
                HG.pushScreen(noticeScreen);
                noticeShown = true;
            }
            if (ads.size() > 1) {
                ads.removeElementAt(0);
            }
            loadThread = null;
        }
    }

    static Thread clearLoader() {
        loadThread = null;
        return null;
    }

    static Vector getAds() {
        return ads;
    }
}
