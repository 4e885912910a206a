/*
 * Soldier is an actor configured from the SpawnTable row whose first column matches its type, and
 * bit flags in that row make it a loot holder, a gate or a target revealer. Its update method
 * handles interaction. A unit that is not engaged opens its loot, builds a camera tour, runs its
 * aura script or opens a gate span. An engaged unit checks the primary queue for its target item.
 * Gates share findSpan and placeOn to open a whole run of tiles at once, and paint then shows the
 * gate sliding while reloadTicks counts down.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Soldier extends Actor {

    public boolean opened;
    public boolean engaged;
    private int reloadMax;
    public boolean isGate;
    public boolean holdsLoot;
    public Inventory inventory;
    public int slotCount;
    public int[] slotIds;
    public int[] slotValues;
    public int reloadTicks;
    private ScriptVm aura;
    public Item target;
    public boolean showsTargets;
    public int groupId;
    public int targetGroup;

    public Soldier(int x, int y, int type, int grp, CollectorSet collectorSet) {
        int entryIdx = 0;
        // If no row matches, entryIdx stays 0 and row 0 is used. Setting i to the length stops the
        // loop at the first match.
        for (int i = 0; i < SpawnTable.rows.length; i++) {
            if (type == SpawnTable.rows[i][0]) {
                entryIdx = i;
                i = SpawnTable.rows.length;
            }
        }
        // Column 11 holds the slot count, and the slot pairs follow from column 12. With 2 slots,
        // ids come from columns 12 and 14 and values from 13 and 15.
        int slots = SpawnTable.rows[entryIdx][11];
        slotValues = new int[slots];
        slotIds = new int[slots];
        typeId = type;
        groupId = grp;
        posX = x;
        posY = y;
        tileCol = 0;
        tileRow = 0;
        int scriptRef = SpawnTable.rows[entryIdx][10];
        aura = null;
        slotCount = slots;
        opened = false;
        engaged = false;
        target = null;
        targetGroup = -1;
        reloadTicks = 0;
        reloadMax = 1000;
        isGate = false;
        holdsLoot = false;
        showsTargets = false;
        int walkFrame = SpawnTable.rows[entryIdx][2];
        frameIndex = walkFrame;
        // Column 9 is a bit set: 2 marks a loot holder, 1 a gate and 4 a target revealer. For
        // example, the value 5 gives a gate that also shows targets.
        if ((SpawnTable.rows[entryIdx][9] & 2) > 0) {
            holdsLoot = true;
        }
        if ((SpawnTable.rows[entryIdx][9] & 1) > 0) {
            isGate = true;
        }
        if ((SpawnTable.rows[entryIdx][9] & 4) > 0) {
            showsTargets = true;
        }
        animFrame = SpawnTable.rows[entryIdx][3];
        // The animation frame indexes a 16-wide grid, so 37 gives column 5 and row 2.
        tileCol = animFrame % 16;
        tileRow = animFrame / 16;
        animTicks = 0;
        offsetX = SpawnTable.rows[entryIdx][6];
        posY += SpawnTable.rows[entryIdx][7];
        widthTiles = (byte) SpawnTable.rows[entryIdx][4];
        heightTiles = (byte) SpawnTable.rows[entryIdx][5];
        // Centres wide sprites. With widthTiles 3 the origin shifts by (2 * tileSize) / 2, which
        // is one tile.
        originX = (widthTiles - 1) * HG.tileSize / 2;
        // A script reference of -1 means no aura. The loop does not stop early, so the last
        // matching ScriptTable row wins.
        if (scriptRef != -1) {
            for (int j = 0; j < ScriptTable.rows.length; j++) {
                if (ScriptTable.rows[j][0] == scriptRef) {
                    aura = new ScriptVm(ScriptTable.rows[j], 1, posX, posY);
                }
            }
        }
        for (int j = 0; j < slots; j++) {
            slotIds[j] = SpawnTable.rows[entryIdx][12 + (j << 1)];
            slotValues[j] = SpawnTable.rows[entryIdx][13 + (j << 1)];
        }
        if (holdsLoot) {
            inventory = new Inventory(true, true, this);
        }
        collectorSet.collect(this);
        animInterval = SpawnTable.rows[entryIdx][8];
        // Only animated types are registered as tickers, so static ones keep animTicks at 0.
        if (animInterval > 0) {
            HG.objects.addTicker(this);
        }
    }

    /**
     * Arms the unit, so the next update takes the engaged branch and looks for this item in the
     * primary queue.
     */
    public final void equip(Item i) {
        engaged = true;
        target = i;
    }

    public final void update(TileMap2 map, Formation formationL, Stage stage, PathFinder path, SlotAllocator sortMinions, boolean canAct) {

        // When the unit cannot act, slot 1 is released and engaged is cleared. Control then always
        // falls into the idle branch below, where loot is discarded without messages.
        if (!canAct) {
            sortMinions.releaseSlot(stage, HG.mapIndex, this, 1); engaged = false;
        }
        if (!engaged) {
            // A non-empty inventory is shown as an icon row and handed to the formation queues; an
            // empty one shows text 468. Either way the unit is marked opened and slot 2 is
            // released.
            if (holdsLoot && inventory != null) {
                if (canAct) {
                    if (inventory.items.size() > 0) {
                        HG.queue.openSlot(0); DialogStack.showStatus(); HG.queue.addIconRow(inventory); HG.queue.shiftSlots();
                        formationL.addToQueues(inventory); Gfx.playSound(16);
                    } else {
                        HG.queue.openSlot(0); HG.queue.addTextDefault(Gfx.getString(468), 2);
                        HG.queue.shiftSlots();
                    }
                } else {
                    inventory.items.removeAllElements();
                }
                opened = true; sortMinions.releaseSlot(stage, HG.mapIndex, this, 2);
            }
            if (showsTargets) {
                Gfx.playSound(17);
                // The tour collects engaged units aiming at this group and non-dead buildings of
                // this group. Every element of stage.units must be a Soldier and every building a
                // Minion, or the casts fail. An empty tour turns touring off.
                HG.cameraTour = new ItemList(1000, HG.scrollX, HG.scrollY, false);
                for (int i = 0; i < stage.units.size(); i++) {
                    Soldier u; if ((u = (Soldier) stage.units.elementAt(i)).targetGroup == groupId
                            && u.engaged) {
                        HG.cameraTour.add(u);
                    }
                }
                for (int i = 0; i < stage.buildings.size(); i++) {
                    Minion o; if ((o = (Minion) stage.buildings.elementAt(i)).groupId == groupId
                            && !o.dead) {
                        HG.cameraTour.add(o);
                    }
                }
                if (HG.cameraTour.items.size() == 0) {
                    HG.touring = false; HG.cameraTour = null;
                }
            }
            // The aura script runs only when the unit is allowed to act.
            if (aura != null && canAct) {
                aura.execute();
            }
            if (isGate) {
                IntPair span;
                // Every column in the span must hold a Soldier at this row. Each one gets its tile
                // replaced, its reload started and both slots released, and then paths are
                // relinked around the span.
                for (int col = (span = findSpan(map, posX, posY)).first; col <= span.second; col++) {
                    Soldier s; (s = (Soldier) stage.findUnitAt(col * HG.tileSize, posY)).placeOn(map, true);
                    sortMinions.releaseSlot(stage, HG.mapIndex, s, 1);
                    sortMinions.releaseSlot(stage, HG.mapIndex, s, 2);
                }
                Gfx.playSound(19); path.relinkAround(span, posY);
            }
            // Idle handling never reaches the target checks below.
            return;
        }
        // cap records whether the target's id was found in the primary queue. A match disengages
        // the whole gate span, or only this unit if it is not a gate. It also releases slot 1,
        // spends capacity when perUse is positive, stops the loop and shows text 494 with the
        // item.
        int cap = 0; if (target != null) {
            for (int i = 0; i < HG.board.primaryQueue.items.size(); i++) {
                Item o; if ((o = (Item) HG.board.primaryQueue.items.elementAt(i)).id == target.id) {
                    if (isGate) {
                        IntPair span;
                        for (int col = (span = findSpan(map, posX, posY)).first; col <= span.second; col++)
                        {
                            ((Soldier) stage.findUnitAt(col * HG.tileSize, posY)).engaged
                                    = false;
                        }
                    } else {
                        engaged = false;
                    }
                    cap = 1; sortMinions.releaseSlot(stage, HG.mapIndex, this, 1);
                    if (o.perUse > 0) {
                        HG.board.primaryQueue.useCapacity(target);
                    }
                    i = HG.board.primaryQueue.items.size();
                    HG.queue.openSlot(0);
                    HG.queue.addTextDefault(Gfx.getString(494) + ": ", 2);
                    HG.queue.addIcon(target);
                    HG.queue.addTextDefault(Gfx.getString(target.nameText), 2);
                    HG.queue.shiftSlots();
                }
            }
            // Without a match the unit stays engaged and text 483 names the missing item.
            if (cap == 0) {
                HG.queue.openSlot(0); HG.queue.addTextDefault(Gfx.getString(483), 2);
                HG.queue.addIcon(target); HG.queue.addTextDefault(Gfx.getString(target.nameText), 2);
                HG.queue.shiftSlots();
            }
        } else if (targetGroup >= 0) {
            HG.queue.openSlot(0); HG.queue.addTextDefault(Gfx.getString(485), 2); HG.queue.shiftSlots();
            HG.cameraTour = new ItemList(1500, HG.scrollX, HG.scrollY, true);
            for (int i = 0; i < stage.units.size(); i++) {
                Soldier u; if ((u = (Soldier) stage.units.elementAt(i)).groupId == targetGroup) {
                    HG.cameraTour.add(u);
                }
            }
        } else {
            HG.queue.openSlot(0); HG.queue.addTextDefault(Gfx.getString(484), 2); HG.queue.shiftSlots();
        }
        // Sound 15 plays on every engaged path.
        Gfx.playSound(15);
    }

    // Aynı satırda 72 karolu bitişik sütun aralığını bulur.
    public static IntPair findSpan(TileMap2 tmap, int x, int y) {
        // Tile indices come from dividing by tileSize, and tiles is indexed [column][row]. Each
        // walk extends while the neighbour is tile 72 and stops at the map edge; the start column
        // is included whatever its tile. For example, starting at column 5 with 72 in columns 3 to
        // 7 gives (3, 7).
        int first = x / HG.tileSize, last = x / HG.tileSize; boolean walk;
        for (walk = true; walk;) {
            if (first > 0) {
                if (tmap.tiles[first - 1][y / HG.tileSize] != 72) {
                    walk = false;
                } else {
                    first--;
                }
            } else {
                walk = false;
            }
        }
        for (walk = true; walk;) {
            if (last < tmap.width - 1) {
                if (tmap.tiles[last + 1][y / HG.tileSize] != 72) {
                    walk = false;
                } else {
                    last++;
                }
            } else {
                walk = false;
            }
        }
        return new IntPair(first, last);
    }

    public final void placeOn(TileMap2 map, boolean canAct) {
        // Overwrites only the cell holding this unit's position.
        map.tiles[posX / HG.tileSize][posY / HG.tileSize] = 48;
        opened = true;
        if (canAct) {
            // Starts the reload countdown from reloadMax, which the constructor sets to 1000;
            // paint uses it to animate the gate.
            HG.objects.expiringUnits.addElement(this); reloadTicks = reloadMax;
        }
    }

    public final void paint(Graphics g, int rx, int ry, int subX) {
        // Unanimated sprites draw frameIndex with animFrame. Otherwise, once animTicks reaches the
        // interval, the next frame is used with sub-frame (animTicks - interval) / interval;
        // interval 4 and 10 ticks give sub-frame 1. Opened sprites move two frames ahead when that
        // frame exists.
        int drawFrame = frameIndex;
        int drawSub = animFrame;
        if (animInterval <= 0) {
        } else if (!opened) {
            if (animTicks >= animInterval) {
                drawFrame = frameIndex + 1; drawSub = (animTicks - animInterval) / animInterval;
            }
        } else {
            if (Gfx.hasFrame(frameIndex + 2)) {
                drawFrame += 2;
            }
            if (animTicks >= animInterval) {
                drawFrame++; drawSub = (animTicks - animInterval) / animInterval;
            }
        }
        if (!isGate) {
            Gfx.drawSprite(g, posX - rx + originX, posY - ry - lift + subX + offsetX, drawFrame, drawSub, 0x21);
        }
        // Gates ignore the computed frame. A closed gate draws its base frame, an opened gate
        // draws only while reloadTicks is positive, and at zero nothing is drawn.
        if (isGate) {
            if (!opened) {
                Gfx.drawSprite(g, posX - rx + originX, posY - ry - lift + subX + offsetX, frameIndex, 0, 0x21);
            } else if (reloadTicks > 0) {
                // With tileSize 16, reloadW is 32, and reloadTicks 750 of 1000 gives (250 * 32) /
                // 1000, which is 8 pixels.
                int reloadW = 2 * HG.tileSize; int reloadOne = (reloadMax - reloadTicks) * reloadW / reloadMax;
                // The clip is the image's unshifted height band ending at the bottom anchor of
                // 0x21. Raising the image by reloadOne therefore cuts off its top part.
                g.setClip(0, posY - ry - lift + subX + offsetX - Gfx.imageHeight(frameIndex), Gfx.clipWidth, Gfx.imageHeight(frameIndex));
                // Resetting the clip keeps later drawing unclipped.
                Gfx.drawSprite(g, posX - rx + originX, posY - ry - lift + subX + offsetX - reloadOne, frameIndex, 0, 0x21); Gfx.resetClip(g);
            }
        }
    }

    public final void paintBase(Graphics g, int rx, int ry, int subX) {
    }
}
