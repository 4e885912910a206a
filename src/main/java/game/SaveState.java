/*
 * Saves game progress to numbered records through Gfx and reads it back. Record 2 holds a summary:
 * the mask of used slots, then a time and a difficulty for each of four slots. Each slot also uses
 * records 3+3s, 4+3s and 5+3s. saveToSlot only sets saveStep to 1 or 4, so the data is written on
 * a later call made once saveStep has become 3. loadFromSlot first rebuilds the world for the
 * saved map, then reads the three records in exactly the order saveToSlot wrote them. Any change
 * to a write must be matched in the read.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import unnamed.HG;

public final class SaveState {
    public static boolean saving = false;
    /**
     * saveStep values used here: 0 means idle, 1 means armed by saveToSlot, 3 means a write is
     * due, and 4 means the write has been attempted.
     */
    public static int saveStep = 0;
    public static int saveSlot;
    public static int saveDelay = 10;
    public static int returnState;

    /**
     * Set when a save is armed: 463 for slot 0, 450 for other slots.
     */
    public static int progressValue;

    /**
     * Bit s is set once slot s has been fully written.
     */
    public static int savedMask;
    /**
     * save and load loop over four entries, so these arrays and savedDifficulties must hold at
     * least four entries before either runs.
     */
    public static int[] savedTimes;
    public static int[] savedDifficulties;

    /**
     * Writes the summary record; any exception leaves ok false.
     */
    public static boolean save() {
        boolean ok = false;
        try {
            DataOutputStream dos = Gfx.openWrite(2);
            dos.writeInt(savedMask);
            for(int i = 0; i < 4; i++) {
                dos.writeInt(savedTimes[i]);
                dos.writeInt(savedDifficulties[i]);
            }
            Gfx.close();
            ok = true;
        }
        catch (Throwable t) {
        }
        return ok;
    }

    /**
     * Returns false and leaves the fields unchanged when record 2 is absent. A read that fails
     * partway can leave the earlier entries already overwritten.
     */
    public static boolean load() {
        boolean ok = false;
        if(Gfx.exists(2)) {
            try {
                DataInputStream dis = Gfx.openRead(2);
                savedMask = dis.readInt();
                for(int i = 0; i < 4; i++) {
                    savedTimes[i] = dis.readInt();
                    savedDifficulties[i] = dis.readInt();
                }
                ok = true;
            }
            catch (Throwable t) {
                ok = false;
            }
        }
        return ok;
    }

    // Each slot uses three records: game state, progress and objects.
    public static boolean saveToSlot(int slot) {
        // Slot 0 uses records 3, 4 and 5; slot 1 uses records 6, 7 and 8.
        int baseSlot = 3 + (slot * 3);
        boolean ok = false;

        // The first call only arms the save and returns false.
        if(saveStep == 0) {
            saveSlot = slot;
            saveStep = 1;
            saving = true;
            returnState = saveDelay;
            progressValue = 450;
            if(slot == 0) {
                progressValue = 463;
            }
            else {
                HG.scoreBoard.setFlag(119);
            }
        }

        // saveStep is moved to 4 before writing, so an exception does not make a later call write
        // again.
        if(saveStep == 3) {
            saveStep = 4;

            try {
                int i;
                // All three records are deleted first, so an old record cannot sit beside new
                // ones.
                for(i = 0; i < 3; i++) {
                    Gfx.delete(baseSlot + i);
                }

                DataOutputStream dos = Gfx.openWrite(baseSlot);
                // Twelve header ints. loadFromSlot reads them in this same order.
                dos.writeInt(HG.mapIndex);
                dos.writeInt(HG.difficulty);
                dos.writeInt(HG.totalTime);
                dos.writeInt(HG.randomSeed);
                dos.writeInt(HG.scrollX);
                dos.writeInt(HG.scrollY);
                dos.writeInt(HG.viewWidth);
                dos.writeInt(HG.viewHeight);
                dos.writeInt(HG.viewX);
                dos.writeInt(HG.viewY);
                dos.writeInt(HG.scrollDx);
                dos.writeInt(HG.scrollDy);

                // The loader calls load on existing units by position, so this count must not
                // exceed the number of units a freshly built Formation holds.
                dos.writeInt(HG.board.units.size());
                for(i = 0; i < HG.board.units.size(); i++) {
                    Hero unit = (Hero)HG.board.units.elementAt(i);
                    unit.save(dos);
                }

                // Slots are stored by unit typeId and resolved back to units by matching typeId on
                // load.
                dos.writeInt(HG.board.count);
                for(i = 0; i < HG.board.count; i++) {
                    dos.writeInt(HG.board.slots[i].typeId);
                }

                // A one-byte count precedes the totals; the loader uses that byte as its loop
                // bound.
                dos.writeByte(1);
                for(i = 0; i < 1; i++) {
                    dos.writeInt(HG.board.currentTotal[i]);
                    dos.writeInt(HG.board.maxTotal[i]);
                }

                // The loader rebuilds each item from exactly two ints through
                // Inventory.createItem. Item.save must therefore write two ints, or the rest of
                // the record goes out of step.
                dos.writeInt(HG.board.primaryQueue.items.size());
                for(i = 0; i < HG.board.primaryQueue.items.size(); i++) {
                    Item item = (Item)HG.board.primaryQueue.items.elementAt(i);
                    item.save(dos);
                }

                dos.writeInt(HG.board.secondaryQueue.items.size());
                for(i = 0; i < HG.board.secondaryQueue.items.size(); i++) {
                    Item item = (Item)HG.board.secondaryQueue.items.elementAt(i);
                    item.save(dos);
                }

                dos.writeInt(HG.board.pendingReward);

                // A marker byte of 1 is followed by the countdown data; the loader treats any
                // other byte as no countdown.
                if(HG.countdownRunning) {
                    dos.writeByte(1);
                    dos.writeInt(HG.countdownLeft);
                    ScriptVm flash = HG.countdownScript;
                    // An exception here is swallowed, and writing carries on with the kill counts.
                    try {
                        dos.writeInt(flash.originX);
                        dos.writeInt(flash.originY);
                        dos.writeInt(flash.offset);
                        dos.writeInt(flash.code.length);
                        for(i = 0; i < flash.code.length; i++) {
                            dos.writeInt(flash.code[i]);
                        }
                    }
                    catch (Throwable t) {
                    }
                }
                else {
                    dos.writeByte(-1);
                }

                // Kill counts are stored as a count followed by (first, second) pairs.
                ItemCounter counter = HG.killCounts;
                try {
                    dos.writeInt(counter.entries.size());
                    for(i = 0; i < counter.entries.size(); i++) {
                        IntPair count = (IntPair)counter.entries.elementAt(i);
                        dos.writeInt(count.first);
                        dos.writeInt(count.second);
                    }
                }
                catch (Throwable t) {
                }

                dos.writeInt(HG.pendingRequest);
                dos.writeInt(HG.pendingUnit);
                Gfx.close();

                // The second record of the slot, baseSlot + 1, holds flags, progress, lanes,
                // events and groups.
                DataOutputStream dos2 = Gfx.openWrite(4 + (slot * 3));
                FlagSet scores = HG.scoreBoard;
                try {
                    dos2.writeInt(scores.bits.length);
                    for(i = 0; i < scores.bits.length; i++) {
                        dos2.writeInt(scores.bits[i]);
                    }
                }
                catch (Throwable t) {
                }

                HG.progress.save(dos2);

                LaneSet laneSet = HG.lanes;
                try {
                    // Each lane is written as its id, a one-byte entry count, then the id of each
                    // entry.
                    dos2.writeInt(laneSet.lanes.size());
                    for(i = 0; i < laneSet.lanes.size(); i++) {
                        Lane lane = (Lane)laneSet.lanes.elementAt(i);
                        dos2.writeInt(lane.id);
                        dos2.writeByte(lane.entries.size());
                        for(int k = 0; k < lane.entries.size(); k++) {
                            dos2.writeInt(((LaneEntry)lane.entries.elementAt(k)).id);
                        }
                    }
                }
                catch (Throwable t) {
                }

                EventScheduler scheduler = HG.quests;
                try {
                    dos2.writeInt(scheduler.events.size());
                    for(i = 0; i < scheduler.events.size(); i++) {
                        ScriptedEvent event = (ScriptedEvent)scheduler.events.elementAt(i);
                        dos2.writeInt(event.questId);
                        dos2.writeInt(event.baseCount);
                        // The triggered state is stored as a byte of 1 or 0.
                        if(event.triggered) {
                            dos2.writeByte(1);
                        }
                        else {
                            dos2.writeByte(0);
                        }
                    }
                }
                catch (Throwable t) {
                }

                SlotRegistry registry = HG.shops;
                try {
                    dos2.writeInt(registry.groups.size());
                    for(i = 0; i < registry.groups.size(); i++) {
                        SlotGroup entry = (SlotGroup)registry.groups.elementAt(i);
                        dos2.writeInt(entry.groupId);
                        // No count is written before these bits, so the reader must know how many
                        // to expect.
                        for(int k = 0; k < entry.bits.length; k++) {
                            dos2.writeInt(entry.bits[k]);
                        }
                        // A marker byte of 1 is followed by the buy-back id and amount; -1 means
                        // none.
                        if(entry.buyBack != null) {
                            dos2.writeByte(1);
                            dos2.writeInt(entry.buyBack.id);
                            dos2.writeInt(entry.buyBack.amount);
                        }
                        else {
                            dos2.writeByte(-1);
                        }
                    }
                }
                catch (Throwable t) {
                }
                Gfx.close();

                // The third record, baseSlot + 2: each building is preceded by its level byte, and
                // each link by its kind byte and tableId. The loader uses these to find or create
                // the object before calling load.
                DataOutputStream dos3 = Gfx.openWrite(5 + (slot * 3));
                dos3.writeInt(HG.objects.buildings.size());
                for(i = 0; i < HG.objects.buildings.size(); i++) {
                    Minion enemy = (Minion)HG.objects.buildings.elementAt(i);
                    dos3.writeByte(enemy.level);
                    enemy.save(dos3);
                }

                dos3.writeInt(HG.objects.links.size());
                for(i = 0; i < HG.objects.links.size(); i++) {
                    Link entity = (Link)HG.objects.links.elementAt(i);
                    dos3.writeByte(entity.kind);
                    dos3.writeInt(entity.tableId);
                    entity.save(dos3);
                }
                Gfx.close();

                ok = true;
            }
            catch (Throwable t) {
            }

            // The summary record is updated and rewritten only after all three records are written
            // without an exception.
            if(ok) {
                // For slot 2 this ORs in 4.
                savedMask |= 1 << slot;
                savedTimes[slot] = HG.totalTime;
                savedDifficulties[slot] = HG.difficulty;
                save();
            }
        }
        // Returns true only on the call that performs a successful write; every other call returns
        // false.
        return ok;
    }

    /**
     * ok starts as whether the first record exists. It becomes false if any of the three reads
     * throws. A missing second or third record is skipped and leaves ok unchanged.
     */
    public static boolean loadFromSlot(int slot) {
        int baseSlot = 3 + (slot * 3);
        boolean ok = Gfx.exists(baseSlot);

        if(Gfx.exists(baseSlot)) {
            try {
                DataInputStream dis = Gfx.openRead(baseSlot);
                HG.mapIndex = dis.readInt();
                HG.difficulty = dis.readInt();
                HG.totalTime = dis.readInt();
                HG.randomSeed = dis.readInt();
                HG.scrollX = dis.readInt();
                HG.scrollY = dis.readInt();
                HG.viewWidth = dis.readInt();
                HG.viewHeight = dis.readInt();
                HG.viewX = dis.readInt();
                HG.viewY = dis.readInt();
                HG.scrollDx = dis.readInt();
                HG.scrollDy = dis.readInt();

                // A difficulty outside the Thresholds table falls back to 1.
                if(HG.difficulty >= Thresholds.steps.length) {
                    HG.difficulty = 1;
                }
                // The world for the saved map is rebuilt from scratch. The saved units, slots and
                // buildings below are then applied onto the objects this rebuild creates, so it
                // must come first.
                HG.setDifficulty(HG.difficulty);
                HG.tutorial = new RegionList();
                HG.routes = new PathPlanner();
                HG.gridMap = new TileMap2(HG.mapIndex, HG.tutorial, HG.routes);
                HG.tileMap = new TileMap(HG.gridMap);
                HG.progress = new SlotAllocator();

                HG.initHud();
                HG.initObjects();
                HG.battle = new CollectorSet();
                HG.objects = new Stage(HG.gridMap, HG.tileMap, HG.battle);
                HG.board = new Formation(HG.objects);
                HG.hud = new HudBar(HG.topBarHeight, HG.board);
                HG.objects.loadLevel(HG.mapIndex);
                HG.tileMap.placeBridges();
                HG.spawner = new EntityManager(HG.gridMap, HG.objects, HG.board, HG.progress);
                HG.linkTargeting = new UnitTargeting(HG.objects);
                HG.projectiles = new ProjectileSystem(HG.objects);
                HG.killCounts = new ItemCounter();

                // Units are not created here; saved data is loaded into the existing units by
                // position.
                int newUnits = dis.readInt();
                int i;
                for(i = 0; i < newUnits; i++) {
                    Hero unit = (Hero)HG.board.units.elementAt(i);
                    unit.load(dis);
                }

                HG.board.count = dis.readInt();
                // Each saved typeId is looked up among the units. If several units match, each is
                // registered and the last one fills the slot.
                for(i = 0; i < HG.board.count; i++) {
                    int key = dis.readInt();
                    for(int j = 0; j < HG.board.units.size(); j++) {
                        Hero unit = (Hero)HG.board.units.elementAt(j);
                        if(unit.typeId == key) {
                            HG.board.slots[i] = unit;
                            HG.objects.register(unit);
                        }
                    }
                }

                // Both queues are replaced with empty inventories before the saved items are
                // added.
                HG.board.primaryQueue = new Inventory(true, false, HG.board);
                HG.board.secondaryQueue = new Inventory(false, true, HG.board);

                byte newSlots = dis.readByte();
                for(i = 0; i < newSlots; i++) {
                    HG.board.currentTotal[i] = dis.readInt();
                    HG.board.maxTotal[i] = dis.readInt();
                }

                int numItemsA = dis.readInt();
                for(i = 0; i < numItemsA; i++) {
                    Item item = Inventory.createItem(dis.readInt(), dis.readInt());
                    HG.board.primaryQueue.addItem(item);
                }

                int numItemsB = dis.readInt();
                for(i = 0; i < numItemsB; i++) {
                    Item item = Inventory.createItem(dis.readInt(), dis.readInt());
                    HG.board.secondaryQueue.addItem(item);
                }

                // Totals are recomputed after both queues are refilled, before the rest of the
                // board data is read.
                HG.board.updateTotals();
                HG.board.pendingReward = dis.readInt();

                if(dis.readByte() == 1) {
                    HG.countdownRunning = true;
                    HG.countdownLeft = dis.readInt();
                    // The script object is created empty and its fields are filled from the
                    // stream.
                    HG.countdownScript = new ScriptVm(null, 0, 0, 0);
                    ScriptVm flash = HG.countdownScript;
                    try {
                        flash.originX = dis.readInt();
                        flash.originY = dis.readInt();
                        flash.offset = dis.readInt();
                        int numFrames = dis.readInt();
                        flash.code = new int[numFrames];
                        for(i = 0; i < numFrames; i++) {
                            flash.code[i] = dis.readInt();
                        }
                    }
                    catch (Throwable t) {
                    }
                }
                else {
                    HG.countdownRunning = false;
                    HG.countdownScript = null;
                }

                // Counts are appended to the new, empty ItemCounter created above.
                ItemCounter counter = HG.killCounts;
                try {
                    int numCounts = dis.readInt();
                    for(i = 0; i < numCounts; i++) {
                        int id = dis.readInt();
                        int amount = dis.readInt();
                        IntPair count = new IntPair(id, amount);
                        counter.entries.addElement(count);
                    }
                }
                catch (Throwable t) {
                }

                HG.pendingRequest = dis.readInt();
                HG.pendingUnit = dis.readInt();
            }
            catch (Throwable t) {
                ok = false;
            }

            int newSlot;
            // The second record, baseSlot + 1. If it is absent, this block is skipped.
            if(Gfx.exists(newSlot = 4 + (slot * 3))) {
                try {
                    DataInputStream dis = Gfx.openRead(newSlot);
                    // Lanes, events, groups and flags are all replaced before they are read.
                    HG.lanes = new LaneSet();
                    HG.quests = new EventScheduler();
                    HG.shops = new SlotRegistry();
                    HG.scoreBoard = new FlagSet();
                    FlagSet scores = HG.scoreBoard;
                    try {
                        int numFlags = dis.readInt();
                        for(int k = 0; k < numFlags; k++) {
                            // The saved words fill the bits array of the new FlagSet, starting at
                            // index 0.
                            scores.bits[k] = dis.readInt();
                        }
                    }
                    catch (Throwable t) {
                    }

                    // The menu is built from the new, empty registry before its state is read
                    // further down.
                    Menu.buildMenu(HG.shops);

                    StageData.loadStage(HG.mapIndex);
                    // Progress is read only after the stage data for the map is loaded; it is then
                    // allocated against the rebuilt objects.
                    HG.progress.load(dis);
                    HG.progress.allocate(HG.objects, HG.mapIndex, false);
                    HG.pathMap = new PathFinder();
                    HG.pathMap.setMap(HG.gridMap);
                    HG.routes.planPaths();
                    HG.queue = new DialogStack();

                    LaneSet lanes = HG.lanes;
                    lanes.lanes = new Vector();

                    try {
                        int numLanes = dis.readInt();
                        for(int k = 0; k < numLanes; k++) {
                            int laneId = dis.readInt();
                            byte numEntries = dis.readByte();
                            // Saved lane ids are matched against column 0 of CodeTable.pairs. The
                            // index of the matching row is passed to the new Lane as its type.
                            for(int type = 0; type < CodeTable.pairs.length; type++) {
                                if(CodeTable.pairs[type][0] == laneId) {
                                    Lane lane = new Lane(CodeTable.pairs[type][0], type);
                                    for(int i = 0; i < numEntries; i++) {
                                        lane.addEntry(dis.readInt());
                                    }
                                    lanes.lanes.addElement(lane);
                                }
                            }
                        }

                        // Lanes missing from the save, or saved empty, are rebuilt from the table
                        for(int type = 0; type < CodeTable.pairs.length; type++) {
                            boolean found = false;
                            for(int k = 0; k < lanes.lanes.size(); k++) {
                                Lane lane = (Lane)lanes.lanes.elementAt(k);
                                if(lane.id == CodeTable.pairs[type][0] && lane.entries.size() > 0) {
                                    found = true;
                                }
                            }

                            if(!found) {
                                Lane lane;
                                (lane = new Lane(CodeTable.pairs[type][0], type)).addFromRow();
                                lanes.lanes.addElement(lane);
                            }
                        }
                    }
                    catch (Throwable t) {
                    }
                    // Events and then groups are read from what follows the lane data in the same
                    // record.
                    HG.quests.load(dis);
                    HG.shops.readState(dis);
                }
                catch (Throwable t) {
                    ok = false;
                }
            }

            // The third record, baseSlot + 2.
            if(Gfx.exists(newSlot = 5 + (slot * 3))) {
                try {
                    DataInputStream dis = Gfx.openRead(newSlot);
                    int numEnemies = dis.readInt();
                    int type;
                    int i;
                    for(int k = 0; k < numEnemies; k++) {
                        boolean found = false;
                        // The saved level byte picks the building to load into. The first building
                        // with that level is used, and i is set to the list size to end the
                        // search.
                        type = dis.readByte();
                        for(i = 0; i < HG.objects.buildings.size(); i++) {
                            Minion enemy = (Minion)HG.objects.buildings.elementAt(i);
                            if(enemy.level == type) {
                                enemy.load(dis);
                                found = true;
                                i = HG.objects.buildings.size();
                            }
                        }

                        // Unknown enemies are read into a throwaway instance to skip their data
                        if(!found) {
                            Minion dummy = new Minion(0, 0, 0, 0, 0, 0, 0, 0, 0);
                            dummy.load(dis);
                        }
                    }

                    int numEntities = dis.readInt();
                    for(int entIndex = 0; entIndex < numEntities; entIndex++) {
                        Link newEntity = null;
                        type = dis.readByte();
                        i = dis.readInt();
                        // Kind 1 creates a Tower2 and kind 2 a Barracks, each from the saved
                        // tableId. Each new link is registered with the stage after its data is
                        // loaded.
                        switch(type) {
                            case 1:
                                newEntity = new Tower2(i, null);
                                break;
                            case 2:
                                newEntity = new Barracks(i, null);
                        }

                        newEntity.load(dis);
                        HG.objects.register(newEntity);
                    }
                }
                catch (Throwable t) {
                    ok = false;
                }
            }
        }
        return ok;
    }
}
