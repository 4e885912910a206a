/*
 * Builds and runs menu screens as a vertical list of Widget items. loadPageTable reads every page
 * description once. openScreen decodes one page into items and soft-key bindings, onCommand
 * adjusts the items for that screen, and layoutItems measures them. handleKey moves the selection
 * and sets a scroll target, and updateScroll eases the view toward it each frame while also
 * animating the shared background and particle layers. paint clips each item and publishes its
 * rectangle in static fields that the draw helpers read; a history stack lets popScreen go back,
 * and static helpers drive an optional MoreGamesMenu.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Instance fields hold one screen's layout, selection and scroll state. Static fields are shared
 * by every view: the page table, the clip rectangle that paint publishes for the item being drawn,
 * the wrapped-text cache, the background animation and the more-games state.
 */
public class MenuView {
    /**
     * Stays -1 until a screen is opened; openScreen saves the current screen to history only when
     * this is not -1.
     */
    private int screenType = -1;
    /**
     * Chooses the margins in layoutItems and the frame drawn by drawFrame; the code handles 1 to
     * 5, and any other value gets the same margins as 1 and 2.
     */
    public int layout = -1;
    public int param = -1;
    private Object userData = null;
    private String title = null;
    /**
     * Cached wrapped-title layout built by drawFrame; setTitle and relayout set it to null so the
     * next frame wraps the title again.
     */
    private int[] titleLines = null;
    public boolean scrollable = true;
    /**
     * Sum of all item frames, recomputed by updateOffsets whenever a frame may have changed.
     */
    private int contentHeight;
    public int marginTop;
    private int padX;
    private int padRight;
    private int marginBottom;
    /**
     * Content rectangle in screen pixels, derived from the margins in layoutItems; paint, the text
     * helpers and drawFrame all clip against it.
     */
    public int contentTop;
    public int contentLeft;
    public int contentRight;
    public int contentBottom;
    public int contentWidth;
    public int contentHeightView;
    /**
     * True while scrollPos is still easing toward scrollTarget; drawTextBox skips its cached
     * layout while this is set.
     */
    private boolean moving;
    private boolean canScrollDown;
    private boolean canScrollUp;
    /**
     * Soft-key bindings read from page rows of type 2 and 3: the code chooses the icon and the
     * action runs through HG.runAction with the param. An action of -1 means nothing is bound, and
     * the key falls back to default behaviour.
     */
    public int leftKeyCode;
    public int leftKeyAction;
    private int leftKeyParam;
    public int rightKeyCode;
    public int rightKeyAction;
    private int rightKeyParam;
    private int fireKeyCode;
    private int fireKeyParam;
    /**
     * False after a free scroll has moved away from the item; the up and down keys then call
     * focusDefault instead of stepping.
     */
    private boolean hasSelection;
    private int selected;
    /**
     * Scroll values are the content coordinate shown at the centre of the viewport.
     * setScrollTarget keeps the target between contentHeightView/2 and contentHeight -
     * contentHeightView/2. For example, with a 100-pixel viewport and 300 pixels of content, the
     * range is 50 to 250.
     */
    private int scrollTarget;
    protected int scrollPos;
    private int scrollVelocity;
    public int itemCount;
    protected Widget[] items;
    /**
     * Top offset of each item within the content, with one extra slot holding contentHeight, so
     * itemOffsets[i + 1] is always the bottom edge of item i.
     */
    private int[] itemOffsets;
    /**
     * Guards layoutItems so it measures only once per screen; relayout clears it to force a new
     * pass.
     */
    private boolean laidOut;
    /**
     * Each entry is an Object[4] of screen number, param, selected index and userData, pushed by
     * openScreen and popped by popScreen.
     */
    private Stack history = null;
    /**
     * Rectangle of the item currently being painted, set by paint just before item.paint so
     * drawTextBox and drawStringRange can place text inside it; textY is the item's vertical
     * centre.
     */
    public static int clipX;
    public static int clipY;
    public static int textY;
    public static int clipWidth;
    public static int clipHeight;
    /**
     * One byte array per page, indexed by the page's position in the resource; openScreen decodes
     * an entry on every open.
     */
    private static byte[][] pageTable = null;
    /**
     * Wrapped-text layout shared by every view; textCached says whether it still matches, and any
     * scroll, selection change or reset clears the flag.
     */
    private static int[] textCache = null;
    private static boolean textCached = false;
    /**
     * Vertical position of the rising background sprite row, starting at the screen bottom.
     */
    private static int bgScroll = Gfx.screenHeight;
    /**
     * Speed of that row in thousandths; updateScroll resets it to 1000 for each new rise.
     */
    private static int bgSpeed = 1000;
    /**
     * Countdown in milliseconds before the next rise starts; the row moves only while this is
     * negative.
     */
    private static int bgTimer = 0;
    /**
     * Milliseconds until the next particle is spawned.
     */
    private static int spawnTimer = 0;
    /**
     * Three particle layers indexed 0 to 2; updateScroll and drawBackground index all three, so
     * each must hold a Vector before either runs.
     */
    public static Vector[] particleLists;
    private static MoreGamesMenu moreGames = null;
    private static boolean moreGamesShown = false;

    // Reads the page descriptions from the "/mt" resource into memory.
    public static void loadPageTable() {
        // Loading happens at most once; later calls return without reading.
        if (pageTable == null) {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(Gfx.openResource("/mt"));
                byte pageCount = stream.readByte();
                // The table is allocated before the pages are read, so a failed read leaves the
                // remaining entries null, and openScreen skips null entries.
                pageTable = new byte[pageCount][];
                for (int i = 0; i < pageCount; i++) {
                    byte pageId = stream.readByte();
                    byte rowCount = stream.readByte();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // The first byte of each page is kept as the first byte of the entry, and
                    // openScreen reads it back as the layout.
                    buffer.write(pageId);
                    buffer.write(rowCount);
                    // Rows are counted from 1 to rowCount, so exactly rowCount rows are copied.
                    for (int row = 1; row <= rowCount; row++) {
                        byte columnCount = stream.readByte();
                        buffer.write(stream.read());
                        buffer.write(columnCount);
                        // Starting at 3 copies columnCount - 3 groups, and a count of 3 or less
                        // copies none.
                        for (int column = 3; column < columnCount; column++) {
                            buffer.write(stream.read());
                            buffer.write(stream.read());
                            buffer.write(stream.read());
                            buffer.write(stream.read());
                        }
                    }
                    pageTable[i] = buffer.toByteArray();
                }
            } catch (Throwable e) {
                // A read error is only printed, so menus opened later may have no items.
                e.printStackTrace();
            } finally {
                try {
                    stream.close();
                } catch (Throwable e) {
                }

            }
        }
    }

    /**
     * Creates an empty view with default margins and no screen; a screen must be opened before it
     * shows anything.
     */
    public MenuView() {
        this.resetState();
    }

    /**
     * Opens the given screen directly, with no history entry saved.
     */
    public MenuView(int screen) {
        this.openScreen(screen, -1, false);
    }

    /**
     * Clears everything tied to the current screen, including the selection, soft keys, items and
     * laidOut flag, so the next layoutItems pass starts fresh. The item array starts at 8 slots
     * and grows in addItem.
     */
    private void resetState() {
        this.setTitle(null);
        this.marginTop = 0;
        this.padX = 0;
        this.padRight = 0;
        this.marginBottom = 0;
        this.contentWidth = 0;
        this.contentHeightView = 0;
        this.canScrollDown = false;
        this.canScrollUp = false;
        this.leftKeyCode = 0;
        this.leftKeyAction = -1;
        this.rightKeyCode = 0;
        this.rightKeyAction = -1;
        this.fireKeyCode = -1;
        this.leftKeyParam = -1;
        this.rightKeyParam = -1;
        this.fireKeyParam = -1;
        this.selected = -1;
        this.scrollTarget = 0;
        this.scrollPos = 0;
        this.layout = 1;
        this.scrollable = true;
        this.laidOut = false;
        this.itemCount = 0;
        this.itemOffsets = null;
        this.items = new Widget[8];
        // The shared text cache is invalidated because it described the previous screen's text.
        textCached = false;
    }

    /**
     * Sets the margins from the layout, derives the content rectangle, updates every item, sums
     * their frames into itemOffsets, and then sets the initial selection and scroll. It does
     * nothing until laidOut is cleared by resetState or relayout.
     */
    public void layoutItems() {
        if (!this.laidOut) {
            // One extra slot holds the total height, so the bottom edge of the last item can be
            // read like any other.
            this.itemOffsets = new int[this.itemCount + 1];
            this.contentHeight = 0;
            // Layouts 1, 2 and unknown values reserve room for the title font and image 0 above
            // the list and for image 2 below it. Layout 3 is a dialog inset by a quarter of the
            // screen that does not scroll. Layouts 4 and 5 leave out the image 0 height.
            switch (this.layout) {
                case 1:
                case 2:
                default:
                    this.padRight = 6;
                    this.padX = 6;
                    this.marginBottom = Gfx.imageHeight(2) + 4;
                    this.marginTop = Gfx.fontHeight(0) + 8;
                    this.marginTop += Gfx.imageHeight(0);
                    break;
                case 3:
                    this.padRight = 20;
                    this.padX = 20;
                    this.marginTop = this.marginBottom = Gfx.screenHeight / 4;
                    this.scrollable = false;
                    break;
                case 4:
                case 5:
                    this.padRight = 10;
                    this.padX = 10;
                    this.marginBottom = Gfx.imageHeight(2) + 8;
                    this.marginTop = Gfx.fontHeight(0) + 12;
            }

            // The content area sits 4 pixels below the top margin and 2 pixels inside each side
            // padding.
            this.contentTop = this.marginTop + 4;
            this.contentLeft = this.padX + 2;
            this.contentRight = Gfx.screenWidth - this.padRight - 2;
            this.contentBottom = Gfx.screenHeight - this.marginBottom;
            this.contentWidth = this.contentRight - this.contentLeft;
            this.contentHeightView = this.contentBottom - this.contentTop;

            // Each item gets a back-reference to this view before update() runs, so it can read
            // the content width; its frame is then summed by updateOffsets.
            for (int i = 0; i < this.itemCount; ++i) {
                this.items[i].display = this;
                this.items[i].update();
            }

            this.updateOffsets();
            // The down arrow shows only when the content is taller than the viewport, and the up
            // arrow starts hidden because the view opens at the top.
            if (this.contentHeight > this.contentHeightView) {
                this.canScrollDown = true;
                this.canScrollUp = false;
            }

            switch (this.layout) {
                case 3:
                    // Shrink the dialog box around short content and center it vertically.
                    if (this.contentHeight + 3 < this.contentHeightView) {
                        int shrink = this.contentHeightView - this.contentHeight - 3;
                        this.contentHeightView -= shrink;
                        shrink /= 2;
                        this.contentTop += shrink;
                        this.marginTop += shrink;
                        this.contentBottom -= shrink;
                        this.marginBottom -= shrink;
                    }
                default:
                    this.laidOut = true;
                    // Only a screen that has not chosen an item (for instance through selectItem
                    // in onCommand) starts on the first selectable item.
                    if (this.selected == -1) {
                        this.setSelection(this.findFirstVisible(), -1);
                    }

                    // Passing the stored target back through setScrollTarget clamps it to the new
                    // content height; copying it into scrollPos makes the view appear in place
                    // instead of easing in.
                    int target = this.scrollTarget;
                    this.setScrollTarget(target);
                    this.scrollPos = this.scrollTarget;
            }
        }
    }

    /**
     * Runs layout again, for example after items change size, while keeping the user's selection
     * and scroll position.
     */
    public void relayout() {
        boolean hadSelection = this.hasSelection;
        int oldSelected = this.selected;
        int oldScrollPos = this.scrollPos;
        this.laidOut = false;
        this.layoutItems();
        // setSelection is used only when something was selected, because it always sets
        // hasSelection to true. Otherwise the raw fields are restored as they were.
        if (hadSelection) {
            this.setSelection(oldSelected, -1);
        } else {
            this.hasSelection = hadSelection;
            this.selected = oldSelected;
        }

        // The old scroll position overrides the one computed by layoutItems, so the view does not
        // jump; the title is wrapped again on the next draw.
        this.scrollPos = oldScrollPos;
        this.titleLines = null;
    }

    public final void openDefault() {
        // Screen 12 is opened without saving history.
        this.openScreen(12, -1, false);
    }

    public final void open(int screen, int param) {
        // Opens a screen and saves the current one so that popScreen or the right key can return
        // to it.
        this.openScreen(screen, param, true);
    }

    /**
     * The current state is pushed before resetState wipes it. The page items are then decoded,
     * onCommand adds or changes items, and layoutItems runs last so those changes are measured.
     * Any exception, including a screen number outside the page table, is caught here.
     */
    public final void openScreen(int screen, int param, boolean saveHistory) {
        try {
            int oldScreen = this.screenType;
            if (saveHistory && oldScreen != -1) {
                if (this.history == null) {
                    this.history = new Stack();
                }

                this.history.push(new Object[]{new Integer(this.screenType), new Integer(this.param), new Integer(this.selected), this.userData});
            }

            this.resetState();
            this.screenType = screen;
            this.param = param;
            // A screen of -1, or one with no loaded page, opens with only the items added by
            // onCommand.
            if (screen != -1 && pageTable[screen] != null) {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(pageTable[screen]));
                this.layout = stream.readByte();
                readItems(this, stream);
            }

            onCommand(this, screen);
            this.layoutItems();
        } catch (Exception e) {
            new StringBuffer();
        }

    }

    /**
     * Reopens the saved screen without pushing it again, then restores its selection and userData.
     * The restored selection sets a scroll target, which is copied into scrollPos so the list
     * shows at once.
     */
    public final void popScreen() {
        if (this.history != null && this.history.size() > 0) {
            Object[] stateArray = (Object[]) this.history.pop();
            this.openScreen(((Integer) stateArray[0]).intValue(), ((Integer) stateArray[1]).intValue(), false);
            this.setSelection(((Integer) stateArray[2]).intValue(), -1);
            this.userData = stateArray[3];
            this.scrollPos = this.scrollTarget;
        } else {
            // With nothing saved, going back passes to HG.closeMenu().
            HG.closeMenu();
        }

    }

    private boolean hasHistory() {
        if (this.history != null && this.history.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void clearHistory() {
        if (this.history != null) {
            this.history.removeAllElements();
        }

    }

    private void setTitle(String string) {
        this.title = Gfx.formatLabel(string);
        this.titleLines = null;
    }

    /**
     * A bound left action shows its own key code. Otherwise icon 0 appears only for a focusable
     * selected item that is not a SliderItem, and -1 tells drawSoftKeys to draw no left key.
     */
    public int getLeftKey() {
        Widget selectedItem = this.getSelectedItem();
        if (this.leftKeyAction != -1) {
            return this.leftKeyCode;
        } else {
            return selectedItem != null && selectedItem.focusable && !(selectedItem instanceof SliderItem) ? 0 : -1;
        }
    }

    /**
     * Without a bound right action, icon 2 is shown only when there is history to go back to, and
     * -1 hides the key.
     */
    public int getRightKey() {
        if (this.rightKeyAction != -1) {
            return this.rightKeyCode;
        } else {
            return this.hasHistory() ? 2 : -1;
        }
    }

    /**
     * The array grows four slots at a time when it is full.
     */
    public final void addItem(Widget item) {
        if (this.itemCount >= this.items.length) {
            Widget[] newArray = new Widget[this.items.length + 4];
            System.arraycopy(this.items, 0, newArray, 0, this.items.length);
            this.items = newArray;
        }

        this.items[this.itemCount] = item;
        ++this.itemCount;
    }

    /**
     * The index must be between 0 and itemCount. Later items shift up one slot: inserting at 1
     * into three items moves items 2 and 1 to 3 and 2, then writes the new item at 1.
     */
    public final void insertItem(Widget item, int index) {
        if (this.itemCount >= this.items.length) {
            Widget[] newArray = new Widget[this.items.length + 4];
            System.arraycopy(this.items, 0, newArray, 0, this.items.length);
            this.items = newArray;
        }

        for (int loopIndex = this.itemCount++; loopIndex > index; --loopIndex) {
            this.items[loopIndex] = this.items[loopIndex - 1];
        }

        this.items[index] = item;
    }

    public final Widget getItem(int index) {
        return this.items[index];
    }

    /**
     * Returns null when no item holds the selection, for example after a free scroll.
     */
    public final Widget getSelectedItem() {
        if (this.hasSelection && this.selected >= 0 && this.selected < this.items.length) {
            return this.items[this.selected];
        } else {
            return null;
        }
    }

    /**
     * An item can take the selection if it is focusable or taller than a third of the viewport, so
     * long text can be stepped through. With a 150-pixel viewport, a 60-pixel text item qualifies.
     */
    private boolean isItemFocusable(int index) {
        return this.items[index].focusable || this.items[index].frame > this.contentHeightView / 3;
    }

    /**
     * Returns the first index that is selectable, or where the running frame total passes a third
     * of the viewport. With three 20-pixel non-focusable items and a 150-pixel viewport, the
     * totals are 20, 40 and 60, so index 2 is returned. With no match the result is 0.
     */
    private int findFirstVisible() {
        int total = 0;

        for (int i = 0; i < this.itemCount; ++i) {
            total += this.items[i].frame;
            if (this.isItemFocusable(i) || total > this.contentHeightView / 3) {
                return i;
            }
        }

        return 0;
    }

    /**
     * The item's top is converted to viewport coordinates: offset + half the viewport - scrollPos.
     * For example, offset 300, viewport 200 and scrollPos 350 give 50, so the item is visible if
     * it ends below 0 and starts above 200.
     */
    private boolean isItemVisible(int itemId) {
        if (itemId >= 0 && itemId < this.itemCount) {
            int relativePos = this.itemOffsets[itemId] + this.contentHeightView / 2 - this.scrollPos;
            if (relativePos + this.items[itemId].frame > 0 && relativePos < this.contentHeightView) {
                return true;
            }
        }

        return false;
    }

    private void selectItem(int index) {
        this.setSelection(index, -1);
    }

    /**
     * Moves the selection and adjusts scrolling. The direction is the key code that caused the
     * move, or -1.
     */
    private void setSelection(int index, int direction) {
        if (this.itemCount > 0 && index < this.itemCount) {
            int visibleSize = this.findFirstVisible();
            int accumulated = 0;
            int bottomVisible = this.itemCount - 1;

            // Last item that can still be selected when scanning from the bottom.
            for (int i = this.itemCount - 1; i >= 0; --i) {
                accumulated += this.items[i].frame;
                if (this.isItemFocusable(i) || accumulated > this.contentHeightView / 3) {
                    bottomVisible = i;
                    break;
                }
            }

            // The lower bound is applied first and the upper bound second, so when the two cross,
            // the upper bound wins. An index of -1 passes through unclamped.
            if (index != -1) {
                if (index < visibleSize) {
                    index = visibleSize;
                }

                if (index >= bottomVisible) {
                    index = bottomVisible;
                }
            }

            // Before layout, only the index is stored; layoutItems keeps it instead of choosing
            // the first visible item.
            if (!this.laidOut) {
                this.selected = index;
            } else {
                Widget selectedItem = null;
                if (this.selected != -1) {
                    selectedItem = this.items[this.selected];
                }

                Widget targetItem = null;
                if (index != -1) {
                    targetItem = this.items[index];
                }

                int oldSelected = this.selected;
                this.selected = index;
                // Both the old and new items are updated, because their frames can depend on
                // selection. Offsets are then recomputed before any scroll target is taken from
                // them.
                if (oldSelected != index || !this.hasSelection) {
                    this.hasSelection = true;
                    if (selectedItem != null) {
                        selectedItem.update();
                    }

                    if (targetItem != null) {
                        targetItem.update();
                    }

                    this.updateOffsets();
                }

                if (targetItem != null) {
                    // A focusable item is centred in the viewport. A non-focusable item reached
                    // from a focusable one is aligned by its top edge. Stepping up with key 2 from
                    // the next item moves the target down by one frame so the item's bottom part
                    // is shown first.
                    if (targetItem.focusable) {
                        this.setScrollTarget(this.itemOffsets[index] + targetItem.frame / 2);
                    } else if (selectedItem != null && selectedItem.focusable) {
                        this.setScrollTarget(this.itemOffsets[index]);
                        if (oldSelected == index + 1 && direction == 2) {
                            this.setScrollTarget(this.scrollTarget + targetItem.frame);
                        }
                    }
                }

                // Selection changes what text is highlighted, so the cached wrapped text is
                // dropped.
                textCached = false;
            }
        }
    }

    /**
     * Chooses an item when the selection was lost. The order of preference is the previous item if
     * it is still visible, then the first selectable item if visible, then the item spanning the
     * viewport centre, and item 0 as a last resort.
     */
    private void focusDefault() {
        if (this.selected != -1 && this.isItemVisible(this.selected)) {
            this.setSelection(this.selected, -1);
        } else {
            int actualTop = this.findFirstVisible();
            if (this.isItemVisible(actualTop)) {
                this.setSelection(actualTop, -1);
            } else {
                for (int idx = this.itemCount; --idx >= 0; ) {
                    int top = this.itemOffsets[idx];
                    int bottom = top + this.items[idx].frame;
                    // scrollPos is the content coordinate at the viewport centre, so this finds
                    // the item under the middle of the screen.
                    if (top <= this.scrollPos && bottom >= this.scrollPos) {
                        this.setSelection(idx, -1);
                        return;
                    }
                }

                this.setSelection(0, -1);
            }

        }
    }

    /**
     * Out-of-range indices, including -1 for no selection, return false without calling onClick.
     */
    private boolean activateItem(int index) {
        if (index >= 0 && index < this.itemCount) {
            Widget item = this.items[index];
            return item.onClick();
        } else {
            return false;
        }
    }

    /**
     * The upper limit is applied before the lower one, so content shorter than the viewport
     * settles at the lower limit. For content 80 and viewport 100, the target first becomes 30 and
     * then 50.
     */
    private void setScrollTarget(int offset) {
        this.scrollTarget = offset;
        if (this.scrollTarget > this.contentHeight - this.contentHeightView / 2) {
            this.scrollTarget = this.contentHeight - this.contentHeightView / 2;
        }

        if (this.scrollTarget < this.contentHeightView / 2) {
            this.scrollTarget = this.contentHeightView / 2;
        }

    }

    public void updateScroll() {
        if (this.scrollVelocity != 0) {
            this.scrollPos += this.scrollVelocity;
            this.scrollVelocity = this.scrollVelocity * 8 / 10;
            if (this.scrollPos > this.contentHeight - this.contentHeightView / 2) {
                this.scrollPos = this.contentHeight - this.contentHeightView / 2;
                this.scrollVelocity = 0;
            }

            if (this.scrollPos < this.contentHeightView / 2) {
                this.scrollPos = this.contentHeightView / 2;
                this.scrollVelocity = 0;
            }

            if (this.hasSelection && this.scrollVelocity != 0) {
                Widget selectedItem = this.getSelectedItem();
                if (selectedItem != null) {
                    selectedItem.update();
                    this.updateOffsets();
                }

                this.hasSelection = false;
            }

            this.scrollTarget = this.scrollPos;
            textCached = false;
        } else {
            // Halving leaves a gap of 1 unchanged, so the last pixel is closed explicitly. From 0
            // toward 10 the position goes 5, 7, 8, 9, 10.
            if (this.scrollPos - this.scrollTarget == 1) {
                --this.scrollPos;
            }

            if (this.scrollPos - this.scrollTarget == -1) {
                ++this.scrollPos;
            }

            this.scrollPos += (this.scrollTarget - this.scrollPos) / 2;
            // moving stays true until the position matches exactly, and every frame while moving
            // invalidates the text cache.
            this.moving = this.scrollPos != this.scrollTarget;
            if (this.moving) {
                textCached = false;
            }
        }

        // The arrows are recomputed every frame. Down is also hidden when the viewport is taller
        // than the content.
        this.canScrollUp = true;
        this.canScrollDown = true;
        if (this.scrollPos <= this.contentHeightView / 2) {
            this.canScrollUp = false;
        }

        if (this.scrollPos >= this.contentHeight - this.contentHeightView / 2 || this.contentHeightView > this.contentHeight) {
            this.canScrollDown = false;
        }

        // The row waits while bgTimer counts down, then rises, speeding up each frame by
        // frameDelta per thousand. For example, at frameDelta 34 it moves 2 pixels and the speed
        // grows to 1034. Once it passes above minus half the height of image 4, it returns to the
        // bottom with a new wait and the starting speed.
        if (bgTimer < 0) {
            bgScroll -= HG.frameDelta / 17 * bgSpeed / 1000;
            bgSpeed = bgSpeed * (1000 + HG.frameDelta) / 1000;
            if (bgScroll < -Gfx.imageHeight(4) / 2) {
                bgScroll = Gfx.screenHeight;
                bgTimer = 1000 + Gfx.random(2000);
                bgSpeed = 1000;
            }
        } else {
            bgTimer -= HG.frameDelta;
        }

        // A random value above 4 puts the particle on layer 2, while 0 to 4 halve to layers 0, 1
        // or 2. Layer 2 therefore gets most spawns.
        if (spawnTimer <= 0) {
            int layer = Gfx.random(30);
            if (layer > 4) {
                layer = 2;
            } else {
                layer /= 2;
            }

            particleLists[layer].addElement(new Particle(layer));
            spawnTimer = 250 + Gfx.random(1000);
        } else {
            spawnTimer -= HG.frameDelta;
        }

        for (int layerIndex = 0; layerIndex < 3; ++layerIndex) {
            for (int i = 0; i < particleLists[layerIndex].size(); ++i) {
                Particle particle = (Particle) particleLists[layerIndex].elementAt(i);
                boolean keep = true;
                // posX is in thousandths of a pixel, as the edge tests multiply pixels by 1000;
                // movement scales with frame time.
                particle.posX += particle.direction * particle.speed * HG.frameDelta / 1000;
                // A particle is dropped once it has passed the edge it is heading toward by half
                // its sprite width.
                if (particle.direction == 1 && particle.posX > (Gfx.screenWidth + Gfx.spriteWidth(particle.size) / 2) * 1000 || particle.direction == -1 && particle.posX < (0 - Gfx.spriteWidth(particle.size) / 2) * 1000) {
                    keep = false;
                }

                if (!keep) {
                    particleLists[layerIndex].removeElementAt(i);
                    // Stepping the index back keeps the element that slid into the removed slot
                    // from being skipped.
                    --i;
                }
            }
        }

    }

    /**
     * Lays items end to end from 0. A null slot adds no height, and its offset entry is left as it
     * was.
     */
    private void updateOffsets() {
        this.contentHeight = 0;

        for (int i = 0; i < this.itemCount; ++i) {
            Widget item = this.items[i];
            if (item != null) {
                this.itemOffsets[i] = this.contentHeight;
                this.contentHeight += item.frame;
            }
        }

        this.itemOffsets[this.itemCount] = this.contentHeight;
    }

    /**
     * Draws only the items in the content area, each clipped to its own rectangle, and restores
     * the caller's clip after each one.
     */
    public void paint(Graphics g) {
        // The scroll position maps onto the viewport centre. With contentTop 40, a viewport of 200
        // and scrollPos 100, the first item's top lands at 40.
        int itemTop = this.contentTop + this.contentHeightView / 2 - this.scrollPos;
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        for (int i = 0; i < this.itemCount; ++i) {
            Widget item = this.items[i];
            int itemHeight = item.frame;
            // Items that end above the top margin are skipped, but their height is still added to
            // itemTop.
            if (itemTop + itemHeight > this.marginTop) {
                clipX = this.contentLeft;
                clipY = itemTop;
                textY = itemTop + itemHeight / 2;
                clipWidth = this.contentWidth;
                clipHeight = itemHeight;
                // The clip starts no higher than contentTop and loses the parts above contentTop
                // and below contentBottom. An item at 30 with height 20 and contentTop 40 is
                // clipped to y 40 with height 10.
                g.clipRect(clipX, itemTop < this.contentTop ? this.contentTop : clipY, clipWidth, clipHeight - (itemTop < this.contentTop ? this.contentTop - clipY : 0) - (itemTop + clipHeight > this.contentBottom ? itemTop + clipHeight - this.contentBottom : 0));
                item.paint(g);
                g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
            }

            itemTop += itemHeight;
            // Drawing stops after the first item that reaches past the content bottom.
            if (itemTop > this.contentBottom) {
                break;
            }
        }

    }

    /**
     * The selected item sees the key first, and its result starts as the return value. The menu
     * still applies its own handling to keys 2, 5, 6, 7 and 8. Keys 2 and 5 step the selection
     * backward and forward and wrap around unless noWrap is set. noWrap also blocks the fire key.
     */
    public boolean handleKey(int key, boolean isLocked, boolean noWrap) {
        Widget item = this.getSelectedItem();
        boolean handled = false;
        if (item != null) {
            handled = item.handleKey(key);
        }

        switch (key) {
            case 2:
                // The first move after a free scroll only picks a selection and does not step.
                if (!this.hasSelection) {
                    this.focusDefault();
                    break;
                }

                textCached = false;
                if (this.itemCount != 0) {
                    if (this.items[this.selected].focusable) {
                        if (noWrap) {
                            break;
                        }

                        int target = this.selected - 1;
                        if (target >= 0) {
                            int startTarget = target;

                            // If no earlier selectable item is found, target falls back to
                            // selected - 1, and setSelection later clamps it.
                            for (int i = target; i >= 0; --i) {
                                if (this.isItemFocusable(i)) {
                                    target = i;
                                    break;
                                }

                                target = startTarget;
                            }
                        }

                        // Going above the first selectable item wraps to the last item; the key
                        // counts as handled so the selected item's own result is not returned.
                        if (target < 0 || target < this.findFirstVisible()) {
                            target = this.itemCount - 1;
                            handled = true;
                        }

                        this.setSelection(target, key);
                    } else {
                        // A non-focusable item is scrolled through 16 pixels at a time. The
                        // selection moves on only once the target passes the item's top or the
                        // scroll limit.
                        this.scrollTarget -= 16;
                        if (this.scrollTarget < this.itemOffsets[this.selected] || this.scrollTarget < this.contentHeightView / 2) {
                            if (this.selected > 0 && this.selected > this.findFirstVisible()) {
                                this.setSelection(this.selected - 1, key);
                            } else if (noWrap) {
                                this.setScrollTarget(this.contentHeightView / 2);
                            } else {
                                this.setSelection(this.itemCount - 1, key);
                                handled = true;
                            }
                        }

                        // setSelection may already have replaced scrollTarget; clamping again
                        // keeps the manual 16-pixel step inside the scroll range.
                        this.setScrollTarget(this.scrollTarget);
                    }
                }
                break;
            case 5:
                if (!this.hasSelection) {
                    this.focusDefault();
                    break;
                }

                textCached = false;
                if (this.itemCount != 0) {
                    if (this.items[this.selected].focusable) {
                        if (noWrap) {
                            break;
                        }

                        int target = this.selected + 1;
                        if (target < this.itemCount) {
                            int startTarget = target;

                            for (int i = target; i < this.itemCount; ++i) {
                                if (this.isItemFocusable(i)) {
                                    target = i;
                                    break;
                                }

                                target = startTarget;
                            }
                        }

                        if (target >= this.itemCount) {
                            target = 0;
                            handled = true;
                        }

                        this.setSelection(target, key);
                    } else {
                        this.scrollTarget += 16;
                        // itemOffsets[selected + 1] is the bottom edge of the selected item, which
                        // exists even for the last item thanks to the extra slot.
                        if (this.scrollTarget >= this.itemOffsets[this.selected + 1] || this.scrollTarget > this.contentHeight - this.contentHeightView / 2) {
                            if (this.selected < this.itemCount - 1) {
                                this.setSelection(this.selected + 1, key);
                            } else if (noWrap) {
                                this.setScrollTarget(this.contentHeight - this.contentHeightView / 2);
                            } else {
                                this.setSelection(0, key);
                                handled = true;
                            }
                        }

                        this.setScrollTarget(this.scrollTarget);
                    }
                }
                break;
            case 6:
                // A bound fire action is used in place of the selected item's click.
                if (this.fireKeyCode != -1 && !noWrap) {
                    HG.runAction(this.fireKeyCode, this.fireKeyParam);
                    handled = true;
                } else if (this.itemCount != 0 && !noWrap) {
                    handled = this.activateItem(this.selected);
                }
                break;
            case 7:
                if (this.leftKeyAction != -1) {
                    HG.runAction(this.leftKeyAction, this.leftKeyParam);
                    handled = true;
                }

                // The left key falls back to clicking the selected item when no action is bound
                // and the item did not already handle it.
                if (!handled) {
                    int activeIndex = this.hasSelection ? this.selected : -1;
                    handled = this.activateItem(activeIndex);
                }
                break;
            case 8:
                if (this.rightKeyAction != -1) {
                    HG.runAction(this.rightKeyAction, this.rightKeyParam);
                    handled = true;
                }

                // The right key goes back a screen only when no action is bound and something has
                // been saved to history.
                if (!handled && this.hasHistory()) {
                    handled = true;
                    this.popScreen();
                }
        }

        return handled;
    }

    /**
     * There are two ways to draw. When isPaused is set, the view is still, and it is the current
     * screen, a wrapped layout is built once into the shared textCache and redrawn until something
     * clears textCached. Otherwise one line is drawn at the item's vertical centre, clipped to the
     * content area.
     */
    public final void drawTextBox(Graphics g, String string, int flag, int font, int color1, int color2, boolean isPaused) {
        if (isPaused && !this.moving && HG.currentScreen() == this) {
            if (!textCached) {
                textCached = true;
                textCache = Gfx.wrapText(textCache, string, 1, clipX, clipY, clipWidth, clipHeight, flag, font, color1, color2);
            }

            Gfx.drawWrappedText(g, textCache, string, 1);
            Gfx.resetClip(g);
        } else {
            g.setClip(clipX, this.contentTop, clipWidth, this.contentHeightView);
            int drawX = clipX;
            int drawY = textY;
            // Bit 4 means the text is already left-anchored. Otherwise text that fits is moved
            // right for bit 8 or to the centre for bit 1. Text that is too wide has bits 1 and 8
            // cleared and bit 4 set, so flag 1 becomes 4 and the line starts at the left edge.
            if ((flag & 4) == 0) {
                if (Gfx.stringWidth(string, Gfx.getFont(1)) < clipWidth) {
                    if ((flag & 8) != 0) {
                        drawX += clipWidth;
                    } else if ((flag & 1) != 0) {
                        drawX += clipWidth / 2;
                    }
                } else {
                    flag = flag & -10 | 4;
                }
            }

            if (font == 1 && isPaused) {
                --drawX;
            }

            Gfx.drawString(g, drawX, drawY, string, 1, flag, font, color1, color2);
        }
    }

    /**
     * The string is placed in a one-element array, so exactly one line is drawn, centred between
     * contentLeft and contentRight, at y.
     */
    public final void drawTextLines(Graphics g, String string, int font, int color1, int color2, int y) {
        String[] lines = new String[]{string};
        Gfx.fontHeight(1);
        int centerX = (this.contentLeft + this.contentRight) / 2;

        for (int i = 0; i < lines.length; ++i) {
            int drawY = y + i * Gfx.fontHeight(1);
            Gfx.drawString(g, centerX, drawY, lines[i], 1, 17, font, color1, color2);
        }

    }

    public final void drawStringArray(Graphics g, String[] lines, int font, int flags, int color1, int color2, int color3) {
        this.drawStringRange(g, lines, 0, lines.length, font, flags, color1, color2, color3);
    }

    /**
     * Draws count lines from index from, starting at the current item's top. Flag 1 centres and
     * flag 8 right-aligns within the item's width. The end is cut to the array length.
     */
    public final void drawStringRange(Graphics g, String[] lines, int from, int count, int font, int flags, int color1, int color2, int color3) {
        int lineHeight = Gfx.fontHeight(font);
        int end = from + count;
        int startX = clipX;
        int currentY = clipY;
        if ((flags & 1) != 0) {
            startX += clipWidth / 2;
        } else if ((flags & 8) != 0) {
            startX += clipWidth;
        }

        if (end > lines.length) {
            end = lines.length;
        }

        for (int i = from; i < end; ++i) {
            // Lines that end above the content area are skipped but still advance y; drawing stops
            // once y passes the content bottom.
            if (currentY + lineHeight > this.contentTop) {
                Gfx.drawString(g, startX, currentY, lines[i], font, flags, color1, color2, color3);
            }

            currentY += lineHeight;
            if (currentY > this.contentBottom) {
                break;
            }
        }

    }

    /**
     * Decodes one page entry. Each row gives a type byte and one byte that is skipped, then values
     * read as four-byte ints. Narrower fields are cut down by casting.
     */
    private static void readItems(MenuView view, DataInputStream in) throws IOException {
        byte itemCount = in.readByte();

        for (int i = 0; i < itemCount; ++i) {
            byte type = in.readByte();
            in.readByte();
            Widget btn = null;
            switch (type) {
                // Types 1 to 3 set the title and the left and right key bindings instead of adding
                // an item.
                case 1:
                    view.setTitle(Gfx.getString(in.readInt()));
                    break;
                case 2:
                    view.leftKeyCode = in.readInt();
                    view.leftKeyAction = in.readInt();
                    view.leftKeyParam = in.readInt();
                    break;
                case 3:
                    view.rightKeyCode = in.readInt();
                    view.rightKeyAction = in.readInt();
                    view.rightKeyParam = in.readInt();
                    break;
                case 101: {
                    int first = in.readInt();
                    int second = in.readInt();
                    int third = in.readInt();
                    btn = new Button(first, second, third);
                    break;
                }
                case 104: {
                    int first = in.readInt();
                    byte second = (byte) in.readInt();
                    byte third = (byte) in.readInt();
                    byte fourth = (byte) in.readInt();
                    btn = new ToggleButton(first, second, third, fourth);
                    break;
                }
                case 105: {
                    int first = in.readInt();
                    int second = in.readInt();
                    btn = new Icon(first, second);
                    break;
                }
                case 106: {
                    int first = in.readInt();
                    btn = new CenteredItem(first);
                    break;
                }
                case 107: {
                    int first = in.readInt();
                    int second = in.readInt();
                    btn = new Location(first, second);
                    break;
                }
                case 108: {
                    short first = (short) in.readInt();
                    short second = (short) in.readInt();
                    byte third = (byte) in.readInt();
                    btn = new FlagItem(first, second, third);
                    break;
                }
                case 109: {
                    int first = in.readInt();
                    short second = (short) in.readInt();
                    short third = (short) in.readInt();
                    short fourth = (short) in.readInt();
                    btn = new MessageItem(first, second, third, fourth);
                    break;
                }
                case 111: {
                    byte first = (byte) in.readInt();
                    int second = in.readInt();
                    int third = in.readInt();
                    int fourth = in.readInt();
                    int fifth = in.readInt();
                    int sixth = in.readInt();
                    btn = new SliderItem(first, second, third, fourth, fifth, sixth);
                    break;
                }
                case 112: {
                    byte first = (byte) in.readInt();
                    byte second = (byte) in.readInt();
                    btn = new ScaledItem(first, second);
                    break;
                }
                case 113: {
                    int first = in.readInt();
                    byte second = (byte) in.readInt();
                    byte third = (byte) in.readInt();
                    btn = new TextItem(first, second, third);
                    break;
                }
                case 114: {
                    int first = in.readInt();
                    btn = new ButtonItem(first);
                    break;
                }
                default:
                    break;
            }

            // Only rows that built a widget are added, in the order the rows appear.
            if (btn != null) {
                view.addItem(btn);
            }
        }

    }

    /**
     * Runs after the page items are decoded and before layout, so items inserted or changed here
     * are measured like the rest.
     */
    private static void onCommand(MenuView view, int command) {
        int j;
        // The more-games entry is added to screen 12 only after initMoreGames has left
        // pendingIndex other than -1 with a URL or a non-zero game count. It goes at index 1, or
        // at 0 when the screen has no items, and its action code depends on whether pendingIndex
        // is 0.
        if (moreGames != null && view != null && moreGames.pendingIndex != -1 && (moreGames.url != null || moreGames.operatorIndex != 0)) {
            switch (view.screenType) {
                case 12:
                    j = view.itemCount;
                    if (j > 0) {
                        j = 1;
                    }

                    if (moreGames.pendingIndex == 0) {
                        view.insertItem(new SmallButton(moreGames.title, 24577), j);
                    } else {
                        view.insertItem(new SmallButton(moreGames.title, 24578), j);
                    }
            }
        }

        switch (command) {
            case 11:
                // The second insert at 6 counts the item already inserted at 0, so the page must
                // have at least five items before it.
                view.insertItem(new TextItem("(c) " + "02-03-2012 10:43:25".substring(6, 10)), 0);
                view.insertItem(new TextItem(HG.instance.getAppProperty("MIDlet-Version")), 6);
                break;
            case 12:
                if (Gfx.getSoundState() != 0) {
                    Gfx.setSoundState(1);
                }

                // With no saved slots, the first item is given a different action code.
                if (SaveState.savedMask == 0) {
                    ((Button) view.items[0]).actionCode = 16398;
                }

                MenuManager.init(view);
                break;
            default:
                break;
            case 14:
            case 15: {
                // Screen 14 resets HG.difficulty to 1. On both screens that value is then used as
                // the index of the item to select.
                if (command == 14) {
                    HG.difficulty = 1;
                }

                view.selectItem(HG.difficulty);
                Button btn = (Button) view.items[3];
                // Bit 128 of the save mask unlocks item 3, which gets a different action per
                // screen; without that bit the item is locked with a fixed code.
                if ((SaveState.savedMask & 128) > 0) {
                    btn.locked = false;
                    if (command == 14) {
                        btn.setAction(2, 3);
                    }

                    if (command == 15) {
                        btn.setAction(12, 3);
                    }
                } else {
                    btn.locked = true;
                    btn.actionCode = 20507;
                }
                break;
            }
            case 16:
            case 17:
            case 18:
                addMenuItems(view, command);
                break;
            case 19:
                if (!HG.board.started) {
                    Button btn = (Button) view.items[3];
                    btn.locked = true;
                    btn.actionCode = 20508;
                }
                break;
            case 22:
                break;
            case 23:
                // Each event adds a heading in style 2, its description, and a spacer half a font
                // height tall.
                for (j = 0; j < HG.quests.events.size(); ++j) {
                    ScriptedEvent evt = (ScriptedEvent) HG.quests.events.elementAt(j);
                    String string1 = Gfx.getString(evt.titleText);
                    String string2 = Gfx.getString(evt.descText);
                    TextItem heading = new TextItem(string1);
                    heading.setStyle((byte) 2, 16777215, 0);
                    view.addItem(heading);
                    view.addItem(new TextItem(string2));
                    view.addItem(new ScaledItem(Gfx.fontHeight(1) / 2));
                }
                break;
            case 24:
                HG.prepareScreen();
        }

    }

    /**
     * Draws back to front, so later layers cover earlier ones. The order is the tiled strip and
     * fill, the rising row at bgScroll, the bottom row, the side columns, the clipped middle
     * strip, particle layer 2, the corner sprites, and finally layers 1 and 0.
     */
    public static void drawBackground(Graphics g) {
        int thr = Gfx.screenHeight - 40 - Gfx.imageHeight(3);
        for (int i = 0; i < Gfx.screenWidth; i += Gfx.spriteWidth(3)) {
            Gfx.drawImage(g, i, thr, 3);
        }

        g.setColor(1052168);
        g.fillRect(0, 0, Gfx.screenWidth, thr);
        int offset = bgScroll;

        for (int i = 0; i < Gfx.screenWidth; i += Gfx.spriteWidth(4)) {
            Gfx.drawSprite(g, i, offset, 4, 0, 6);
        }

        int left, width, i;
        width = Gfx.spriteWidth(5);
        // The bottom row is tiled from the screen centre out to both sides, so the pattern stays
        // symmetric on any screen width.
        for (i = Gfx.screenWidth / 2; i < Gfx.screenWidth + width / 2; i += Gfx.spriteWidth(5)) {
            Gfx.drawSprite(g, i, Gfx.screenHeight, 5, 0, 33);
        }

        for (i = Gfx.screenWidth / 2 - width; i > -width / 2; i -= Gfx.spriteWidth(5)) {
            Gfx.drawSprite(g, i, Gfx.screenHeight, 5, 0, 33);
        }

        // Sprites 8 and 9 are stacked up the left and right edges, starting one image-6 height
        // above the bottom.
        for (i = Gfx.screenHeight - Gfx.imageHeight(6); i > 0; i -= Gfx.imageHeight(8)) {
            Gfx.drawSprite(g, 0, i, 8, 0, 36);
            Gfx.drawSprite(g, Gfx.screenWidth, i, 9, 0, 40);
        }

        i = Gfx.screenHeight - Gfx.imageHeight(5);
        left = Gfx.spriteWidth(6);
        width = Gfx.screenWidth - Gfx.spriteWidth(6) - Gfx.spriteWidth(7);
        // The strip of sprite 10 is clipped to the gap between the two corner sprites so that it
        // does not draw under them.
        g.setClip(left, 0, width, i);

        for (int j = 0; j < width; j += Gfx.spriteWidth(10)) {
            Gfx.drawSprite(g, left + j, i, 10, 0, 36);
        }

        Gfx.resetClip(g);
        g.setColor(1052168);
        g.fillRect(left, 0, width, i - Gfx.imageHeight(10));
        for (int k = 0; k < particleLists[2].size(); ++k) {
            ((Particle) particleLists[2].elementAt(k)).draw(g);
        }

        Gfx.drawSprite(g, 0, Gfx.screenHeight, 6, 0, 36);
        Gfx.drawSprite(g, Gfx.screenWidth, Gfx.screenHeight, 7, 0, 40);

        for (int layerIndex = 1; layerIndex >= 0; --layerIndex) {
            for (int j = 0; j < particleLists[layerIndex].size(); ++j) {
                ((Particle) particleLists[layerIndex].elementAt(j)).draw(g);
            }
        }

    }

    /**
     * Draws the title, then the frame for the layout, then the items, so the items sit on top of
     * the box.
     */
    public static void drawFrame(Graphics g, MenuView menu) {
        int margin = Gfx.getSpacing(1, 3) + menu.contentLeft;
        if (menu.title != null) {
            int topOffset = Gfx.imageHeight(0);
            // Layouts 4 and 5 draw the title at the top of the screen, because they have no image
            // 0 header.
            if (menu.layout == 4 || menu.layout == 5) {
                topOffset = 0;
            }

            int barX = margin;
            int barWidth = Gfx.screenWidth - (margin << 1);
            int barHeight = Gfx.fontHeight(0) + 10;
            int textColor = Gfx.color(10);
            int outlineColor = Gfx.color(11);
            // The wrapped title layout is cached until the title changes.
            if (menu.titleLines == null) {
                menu.titleLines = Gfx.wrapText(menu.titleLines, menu.title, 0, barX + 1, topOffset, barWidth, barHeight, 3, 1, textColor, outlineColor);
            }

            Gfx.drawWrappedText(g, menu.titleLines, menu.title, 0);
            Gfx.resetClip(g);
        }

        switch (menu.layout) {
            case 3:
                g.setColor(Gfx.color(9));
                g.fillRect(menu.contentLeft - 4, menu.contentTop - 4, menu.contentWidth + 8, menu.contentHeightView + 8);
                g.setColor(Gfx.color(20));
                g.drawRect(menu.contentLeft - 4, menu.contentTop - 4, menu.contentWidth + 8 - 1, menu.contentHeightView + 8 - 1);
                break;
            // Layout 4 draws the same box as layout 3 and then falls into the empty case 5.
            case 4:
                g.setColor(Gfx.color(9));
                g.fillRect(menu.contentLeft - 4, menu.contentTop - 4, menu.contentWidth + 8, menu.contentHeightView + 8);
                g.setColor(Gfx.color(20));
                g.drawRect(menu.contentLeft - 4, menu.contentTop - 4, menu.contentWidth + 8 - 1, menu.contentHeightView + 8 - 1);
            case 5:
                break;
            default:
                Gfx.drawImage(g, Gfx.screenWidth / 2, 0, 0);
        }

        menu.paint(g);
    }

    /**
     * Draws the scroll arrows and both soft keys, using the codes from getLeftKey and getRightKey
     * as the sprite frame. A code of -1 hides that key.
     */
    public static void drawSoftKeys(Graphics g, MenuView menu) {
        Gfx.resetClip(g);
        int leftKey = menu.getLeftKey();
        int rightKey = menu.getRightKey();
        if (menu.canScrollDown) {
            Gfx.drawSprite(g, Gfx.screenWidth / 2 + 4, Gfx.screenHeight - Gfx.imageHeight(2) / 2, 1, 5, 2);
        }

        if (menu.canScrollUp) {
            Gfx.drawSprite(g, Gfx.screenWidth / 2 - 4 - Gfx.spriteWidth(1), Gfx.screenHeight - Gfx.imageHeight(2) / 2, 1, 6, 2);
        }

        if (leftKey != -1) {
            Gfx.drawSprite(g, 0, Gfx.screenHeight - Gfx.imageHeight(2), 2, 0, 20);
            Gfx.drawSprite(g, 0 + Gfx.spriteWidth(2) / 2, Gfx.screenHeight - Gfx.imageHeight(2) / 2, 1, leftKey, 3);
        }

        if (rightKey != -1) {
            Gfx.drawSprite(g, Gfx.screenWidth - Gfx.spriteWidth(2), Gfx.screenHeight - Gfx.imageHeight(2), 2, 0, 20);
            Gfx.drawSprite(g, Gfx.screenWidth - Gfx.spriteWidth(2) / 2, Gfx.screenHeight - Gfx.imageHeight(2) / 2, 1, rightKey, 3);
        }

    }

    /**
     * Returns ten bytes where indices 1 and 8 are 1, index 9 is -1, and every other index is 0.
     */
    public static byte[] defaultFlags() {
        byte[] flags = new byte[10];
        flags[9] = -1;
        flags[6] = 0;
        flags[8] = 1;
        flags[7] = 0;
        flags[1] = 1;
        flags[2] = 0;
        flags[0] = 0;
        return flags;
    }

    // Returns 1 when screen 12 is somewhere on the history stack, otherwise 2.
    public static int historyState(MenuView menu) {
        // Scans from the newest entry down, reading only the screen number in slot 0 of each saved
        // state.
        boolean found = false;
        if (menu.history != null) {
            int i = menu.history.size();

            while (--i >= 0) {
                Object[] entry = (Object[]) menu.history.elementAt(i);
                if (((Integer) entry[0]).intValue() == 12) {
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Lists the save slots 0 to 3 as buttons, each passing its slot index as param. Screens 16 and
     * 17 start at slot 0 with a header; screen 18 starts at slot 1, skipping slot 0, its header
     * and its spacer. The action code is 8, 7 or 6 for screens 16, 17 and 18.
     */
    private static void addMenuItems(MenuView menu, int command) {
        int start = 1;
        if (command == 16 || command == 17) {
            start = 0;
        }

        int code = 0;
        switch (command) {
            case 16:
                code = 8;
                break;
            case 17:
                code = 7;
                break;
            case 18:
                code = 6;
        }

        for (int i = start; i < 4; ++i) {
            TextItem item;
            if (i == 0) {
                item = new TextItem(Gfx.getString(455));
                item.setStyle((byte) 2, Gfx.color(14), Gfx.color(15));
                menu.addItem(item);
            }

            if (i == 1) {
                item = new TextItem(Gfx.getString(456));
                item.setStyle((byte) 2, Gfx.color(14), Gfx.color(15));
                menu.addItem(item);
            }

            // Bit i of the save mask marks slot i as used. For example, a saved time of 4,500,000
            // ms gives 75 minutes, shown as "1:15" followed by the difficulty string.
            if ((SaveState.savedMask & 1 << i) > 0) {
                int time = SaveState.savedTimes[i] / 60000;
                String string = time / 60 + ":" + time % 60 / 10 + "" + time % 10 + " " + Gfx.getString(3 + SaveState.savedDifficulties[i]);
                menu.addItem(new Button(string, code, i));
            } else {
                Widget button = new Button(Gfx.getString(459), code, i);
                // Empty slots are disabled on screens 16 and 17 but stay enabled on screen 18.
                if (command == 16 || command == 17) {
                    button.enabled = false;
                }

                menu.addItem(button);
            }

            if (i == 0) {
                menu.addItem(new ScaledItem(5));
            }
        }

    }

    public static boolean isMoreGamesShown() {
        return moreGames != null ? moreGamesShown : false;
    }

    /**
     * Loads the more-games class by name and sets its fields from resource strings and app
     * properties. Any failure, including the class being absent, is swallowed, leaving moreGames
     * null or partly set up. pendingIndex ends at -1 when info fails to load, 0 for a single URL,
     * and 2 for a game catalogue.
     */
    public static void initMoreGames() {
        try {
            moreGames = (MoreGamesMenu) Class.forName("game.MoreGamesMenu").newInstance();
            if (moreGames != null) {
                moreGames.strings = new Hashtable();
                if (!moreGames.loadInfo()) {
                    moreGames.pendingIndex = -1;
                    return;
                }

                moreGames.title = moreGames.resolveString("moregames.name");
                if (moreGames.title == null) {
                    moreGames.title = Gfx.getString(436);
                }

                // An app property named by one resource string takes precedence, and the direct
                // URL string is used when that property is absent.
                moreGames.url = Gfx.getProperty(moreGames.resolveString("moregames.url.jad.key"));
                if (moreGames.url == null) {
                    moreGames.url = moreGames.resolveString("moregames.url");
                }

                if (moreGames.url != null) {
                    // With a URL, pendingIndex is set to 0 unless exiting is set and the URL is
                    // not HTTP; in that case it is left as it was.
                    if (MoreGamesMenu.isHttpUrl(moreGames.url) || !moreGames.exiting) {
                        moreGames.pendingIndex = 0;
                        return;
                    }
                } else {
                    if (moreGames.resolveString("moregames.hook.images.and.link") != null && moreGames.resolveString("moregames.hook.images.and.link").equals("true")) {
                        moreGames.exiting = true;
                    }

                    int i = 0;
                    int j = 0;
                    // Games are counted from 1 while moregames.game.N.name exists, so
                    // operatorIndex ends up equal to the game count. In exiting mode, j counts the
                    // games without an HTTP link.
                    while (moreGames.getString("moregames.game." + ++i + ".name") != null) {
                        if (moreGames.exiting && !MoreGamesMenu.isHttpUrl(moreGames.getString("moregames.game." + i + ".link"))) {
                            ++j;
                        }

                        ++moreGames.operatorIndex;
                    }

                    // When exiting and no game has an HTTP link, the count drops to 0 so onCommand
                    // adds no entry.
                    if (j == moreGames.operatorIndex && moreGames.exiting) {
                        moreGames.operatorIndex = 0;
                        return;
                    }

                    // An operator name adds one slot after the games. With three games,
                    // operatorIndex becomes 4, the operator's slot.
                    if (moreGames.resolveString("moregames.operator.name") != null) {
                        ++moreGames.operatorIndex;
                    }

                    String s;
                    // The operator link is found through one level of indirection: one string
                    // names the key of the real link.
                    if (moreGames.resolveString("moregames.operator.link.jad.key") != null && (s = moreGames.resolveString(moreGames.resolveString("moregames.operator.link.jad.key"))) != null) {
                        moreGames.strings.put("moregames.operator.link", s);
                    }

                    if (moreGames.resolveString("moregames.text.visit") != null) {
                        moreGames.helpText = moreGames.resolveString("moregames.text.visit");
                    }

                    if (moreGames.resolveString("moregames.text.back") != null) {
                        moreGames.footerText = moreGames.resolveString("moregames.text.back");
                    }

                    if (moreGames.resolveString("moregames.device.platformrequest") != null) {
                        moreGames.browserSupported = moreGames.resolveString("moregames.device.platformrequest").equals("true");
                    }

                    if (moreGames.resolveString("moregames.text.exitapp") != null) {
                        moreGames.notified = true;
                    }

                    // In exiting mode the starting index moves forward to the first slot that has
                    // a link.
                    if (moreGames.exiting) {
                        while (moreGames.getGameLink(moreGames.gameIndex) == null) {
                            ++moreGames.gameIndex;
                        }
                    }

                    String string;
                    // The six entries of slotWidths hold colours parsed from hex strings:
                    // background and text for games, for the operator, and for the no-browser
                    // case. Each has a fixed default when its string is absent.
                    if ((string = moreGames.resolveString("moregames.color.game.bg")) != null) {
                        moreGames.slotWidths[0] = Integer.parseInt(string, 16);
                    } else {
                        moreGames.slotWidths[0] = 0;
                    }

                    if ((string = moreGames.resolveString("moregames.color.game.desc")) != null) {
                        moreGames.slotWidths[1] = Integer.parseInt(string, 16);
                    } else {
                        moreGames.slotWidths[1] = 16777215;
                    }

                    if ((string = moreGames.resolveString("moregames.color.operator.bg")) != null) {
                        moreGames.slotWidths[2] = Integer.parseInt(string, 16);
                    } else {
                        moreGames.slotWidths[2] = 0;
                    }

                    if ((string = moreGames.resolveString("moregames.color.operator.desc")) != null) {
                        moreGames.slotWidths[3] = Integer.parseInt(string, 16);
                    } else {
                        moreGames.slotWidths[3] = 16777215;
                    }

                    if ((string = moreGames.resolveString("moregames.color.na.bg")) != null) {
                        moreGames.slotWidths[4] = Integer.parseInt(string, 16);
                    } else {
                        moreGames.slotWidths[4] = 0;
                    }

                    if ((string = moreGames.resolveString("moregames.color.na.desc")) != null) {
                        moreGames.slotWidths[5] = Integer.parseInt(string, 16);
                    } else {
                        moreGames.slotWidths[5] = 16777215;
                    }

                    moreGames.pendingIndex = 2;
                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Key 1 opens the plain URL when there is one and marks the screen as not shown; any other key
     * resets the layout and marks it shown.
     */
    public static void handleMoreGamesKey(int key) {
        if (moreGames != null) {
            boolean handled = true;
            switch (key) {
                case 1:
                    if (moreGames.url != null && moreGames.url.length() != 0) {
                        Gfx.openUrl(moreGames.url);
                    }

                    handled = false;
                    break;
                default:
                    moreGames.initLayout();
            }

            moreGamesShown = handled;
        }

    }

    /**
     * scrollLimit counts down by 30 per tick as a start delay. After that, the scroll offset grows
     * one pixel per tick while the wrapped text is taller than the visible height.
     */
    public static void tickMoreGames() {
        if (moreGames != null) {
            if (moreGames.wrappedLines != null && moreGames.scrollLimit <= 0) {
                if (moreGames.wrappedLines.length * Gfx.fontHeight(1) > moreGames.textY) {
                    ++moreGames.scrollOffset;
                }
            } else {
                moreGames.scrollLimit -= 30;
            }
        }

    }

    public static void resetMoreGames() {
        if (moreGames != null) {
            moreGames.initLayout();
        }

    }

    /**
     * Fills the background and sets the text colour; the operator slot uses its own colours, or
     * the no-browser colours when browserSupported is false. The game icon is then placed:
     * bottom-right for the operator slot and top-centre otherwise, using the MIDP anchors
     * BOTTOM|RIGHT and HCENTER|TOP.
     */
    public static void paintMoreGames(Graphics g) {
        if (moreGames != null) {
            Gfx.resetClip(g);
            Gfx.fillBackground(g, moreGames.slotWidths[0]);
            g.setColor(moreGames.slotWidths[1]);

            if (!moreGames.fullScreen) {
                if (moreGames.getString("moregames.operator.name") != null && moreGames.gameIndex == moreGames.operatorIndex) {
                    if (moreGames.browserSupported) {
                        Gfx.fillBackground(g, moreGames.slotWidths[2]);
                        g.setColor(moreGames.slotWidths[3]);
                    } else {
                        Gfx.fillBackground(g, moreGames.slotWidths[4]);
                        g.setColor(moreGames.slotWidths[5]);
                    }

                    if (moreGames.gameIcon != null) {
                        g.drawImage(moreGames.gameIcon, Gfx.screenWidth, Gfx.screenHeight - moreGames.iconHeight, 40);
                    }
                } else if (moreGames.gameIcon != null) {
                    g.drawImage(moreGames.gameIcon, Gfx.screenWidth >> 1, 5, 17);
                }
            }

            // Scrolling description text, wrapping around after two blank lines.
            if (moreGames.wrappedLines != null && moreGames.wrappedLines.length > 1) {
                // Two blank rows follow the text so the loop has a gap. For example, with
                // lineHeight 10, three lines and scrollOffset 27, listSize is 5, drawing starts 7
                // pixels above the banner at index 2, and the rows go 2, blank, blank, 0, 1.
                int lineHeight = Gfx.fontHeight(1);
                int listSize = moreGames.wrappedLines.length + 2;
                int y = moreGames.bannerHeight - moreGames.scrollOffset % lineHeight;
                int startIndex = moreGames.scrollOffset / lineHeight % listSize;
                g.setClip(moreGames.margin, moreGames.bannerHeight, moreGames.textWidth, moreGames.textY);
                g.setFont(Gfx.getFont(1));

                for (int i1 = 0; i1 < listSize; ++i1) {
                    if (startIndex < moreGames.wrappedLines.length) {
                        Gfx.drawString(g, Gfx.screenWidth >> 1, y, moreGames.wrappedLines[startIndex], 1, 17, 0, moreGames.slotWidths[1], 0);
                    }
                    y += lineHeight;
                    ++startIndex;
                    if (startIndex >= listSize) {
                        startIndex = 0;
                    }
                }
            }

            // The select icon shows for a game with a link. For the operator slot it shows only
            // with browser support, and full-screen text without browser support hides it.
            boolean showIcon = false;
            if (moreGames.getString("moregames.game." + moreGames.gameIndex + ".link") != null) {
                showIcon = true;
            }

            if (moreGames.getString("moregames.operator.link") != null && moreGames.gameIndex == moreGames.operatorIndex) {
                if (moreGames.browserSupported) {
                    showIcon = true;
                } else {
                    showIcon = false;
                }
            }

            if (moreGames.fullScreen && !moreGames.browserSupported) {
                showIcon = false;
            }

            // In exiting mode only slots that have a link are counted, so the side arrows appear
            // only when there is more than one place to move to.
            int linkCount = moreGames.operatorIndex;
            if (moreGames.exiting) {
                linkCount = 0;

                for (int i2 = 0; i2 <= moreGames.operatorIndex; ++i2) {
                    if (moreGames.getGameLink(i2) != null) {
                        ++linkCount;
                    }
                }
            }

            // softKeyIcons is a horizontal strip of frames iconWidth wide. Each draw offsets the
            // strip inside a one-frame clip so that one frame shows: frame 5 on the left edge,
            // frame 4 on the right, frame 0 at bottom-left and frame 1 at bottom-right.
            if (moreGames.softKeyIcons != null && linkCount > 1 && moreGames.operatorIndex > 1 && !moreGames.fullScreen) {
                g.setClip(0, 0, moreGames.iconWidth, Gfx.screenHeight);
                g.drawImage(moreGames.softKeyIcons, -(5 * moreGames.iconWidth), (Gfx.screenHeight >> 1) - (moreGames.iconHeight >> 1), 20);
                g.setClip(Gfx.screenWidth - moreGames.iconWidth, 0, moreGames.iconWidth, Gfx.screenHeight);
                g.drawImage(moreGames.softKeyIcons, Gfx.screenWidth - moreGames.iconWidth - 4 * moreGames.iconWidth, (Gfx.screenHeight >> 1) - (moreGames.iconHeight >> 1), 20);
            }

            if (showIcon && moreGames.softKeyIcons != null) {
                g.setClip(0, Gfx.screenHeight - moreGames.iconHeight, moreGames.iconWidth, moreGames.iconHeight);
                g.drawImage(moreGames.softKeyIcons, 0 * moreGames.iconWidth, Gfx.screenHeight - moreGames.iconHeight, 20);
            } else if (showIcon && moreGames.softKeyIcons == null && moreGames.helpText != null) {
                g.setClip(0, Gfx.screenHeight - moreGames.iconHeight, Gfx.screenWidth, moreGames.iconHeight);
                g.drawString(moreGames.helpText, 0, Gfx.screenHeight, 36);
            }

            if (moreGames.softKeyIcons != null) {
                g.setClip(Gfx.screenWidth - moreGames.iconWidth, Gfx.screenHeight - moreGames.iconHeight, moreGames.iconWidth, moreGames.iconHeight);
                g.drawImage(moreGames.softKeyIcons, Gfx.screenWidth - moreGames.iconWidth - 1 * moreGames.iconWidth, Gfx.screenHeight - moreGames.iconHeight, 20);
            } else if (moreGames.footerText != null) {
                g.setClip(0, Gfx.screenHeight - moreGames.iconHeight, Gfx.screenWidth, moreGames.iconHeight);
                g.drawString(moreGames.footerText, Gfx.screenWidth, Gfx.screenHeight, 40);
            }

        }
    }

    /**
     * In full-screen text, key 7 opens the current link when a browser is supported, and key 8
     * clears the text layout and returns to the list. In the list, keys 3 and 4 cycle the slot,
     * key 7 opens or explains it, and key 8 closes the screen. The return value says whether the
     * key was used.
     */
    public static boolean moreGamesKey(int key) {
        if (moreGames == null) {
            return false;
        } else {
            boolean handled = false;
            if (moreGames.fullScreen) {
                switch (key) {
                    case 7:
                        if (moreGames.browserSupported) {
                            moreGames.openGameLink(moreGames.gameIndex);
                            handled = true;
                        }
                        break;
                    case 8:
                        moreGames.textY = 0;
                        moreGames.textWidth = 0;
                        moreGames.bannerHeight = 0;
                        moreGames.margin = 0;
                        moreGames.wrappedLines = null;
                        moreGames.fullScreen = false;
                        moreGames.initLayout();
                        handled = true;
                }
            } else {
                switch (key) {
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    default:
                        break;
                    case 3:
                        // In exiting mode, slots without a link are skipped. Below 0 the index is
                        // set to operatorIndex + 1, so the next pre-decrement tests operatorIndex.
                        // Otherwise the index cycles from 1 up to operatorIndex.
                        if (moreGames.exiting) {
                            while (moreGames.getGameLink(--moreGames.gameIndex) == null) {
                                if (moreGames.gameIndex < 0) {
                                    moreGames.gameIndex = moreGames.operatorIndex + 1;
                                }
                            }
                        } else if (moreGames.gameIndex > 1) {
                            --moreGames.gameIndex;
                        } else {
                            moreGames.gameIndex = moreGames.operatorIndex;
                        }

                        moreGames.initLayout();
                        handled = true;
                        break;
                    case 4:
                        if (moreGames.exiting) {
                            // Forward stepping skips unlinked slots; past operatorIndex the index
                            // resets to 0, so the next pre-increment tests slot 1.
                            while (moreGames.getGameLink(++moreGames.gameIndex) == null) {
                                if (moreGames.gameIndex > moreGames.operatorIndex) {
                                    moreGames.gameIndex = 0;
                                }
                            }
                        } else if (moreGames.gameIndex < moreGames.operatorIndex) {
                            ++moreGames.gameIndex;
                        } else {
                            moreGames.gameIndex = 1;
                        }

                        moreGames.initLayout();
                        handled = true;
                        break;
                    case 7:
                        // When the operator is the only slot, it opens only with a browser,
                        // showing the exit text first when notified is set. Other slots do the
                        // same with a browser; without one, they show the no-browser text unless
                        // the current slot is the operator's.
                        if (moreGames.operatorIndex > 0) {
                            if (moreGames.getString("moregames.operator.name") != null && moreGames.operatorIndex == 1) {
                                if (!moreGames.browserSupported) {
                                    handled = true;
                                    break;
                                } else if (moreGames.notified) {
                                    moreGames.initWithText(moreGames.getString("moregames.text.exitapp"));
                                } else {
                                    moreGames.openGameLink(moreGames.gameIndex);
                                }
                            } else if (moreGames.browserSupported) {
                                if (moreGames.notified) {
                                    moreGames.initWithText(moreGames.getString("moregames.text.exitapp"));
                                } else {
                                    moreGames.openGameLink(moreGames.gameIndex);
                                }
                            } else if (moreGames.getString("moregames.operator.name") == null || moreGames.operatorIndex != moreGames.gameIndex) {
                                moreGames.initWithText(moreGames.getString("moregames.text.nobrowser"));
                            }
                        }

                        handled = true;
                        break;
                    case 8:
                        // Leaving releases both images and marks the screen as not shown.
                        if (moreGames != null) {
                            moreGames.gameIcon = null;
                            moreGames.softKeyIcons = null;
                        }

                        moreGamesShown = false;
                        handled = true;
                }
            }

            if (!handled && moreGames != null && key == 8 && moreGamesShown) {
                moreGamesShown = false;
                handled = true;
            }

            return handled;
        }
    }
}
