/*
 * Keeps, for each of 50 stages, which units and buildings carry random loot and a set of saved
 * state bits, so a revisited stage is rebuilt the same way. allocate draws the loot assignment on
 * the first visit, tracked by score-board flag stageId + 550, then on every call fills inventories
 * from the stored pairs and applies the saved flags. releaseSlot records flags as objects change,
 * and save and load stream all of it. Units are keyed by groupId and buildings by level, and these
 * keys also pick the bit positions.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import unnamed.HG;

// per-stage item placement and saved unit and building flags
public final class SlotAllocator {

    /**
     * Each pair holds a unit groupId in first and a loot index in second; a second of 64 or more
     * refers to StageData.reserveEnemies at second - 64.
     */
    private Vector[] unitSlots = new Vector[50];
    /**
     * Same pairs for buildings, keyed by building level and indexing secondaryEnemies below 64.
     */
    private Vector[] structSlots = new Vector[50];

    /**
     * Building flags use six ints per stage, each packing ten ids with three bit values (1, 2, 4),
     * so ids run 0 to 59.
     */
    private int[][] flagBits = new int[50][6]; // 30 bits per mask
    /**
     * Unit flags use four ints per stage, each packing fifteen ids with two bit values (1, 2), so
     * ids run 0 to 59.
     */
    private int[][] extraBits = new int[50][4]; // 15 bits per mask

    /**
     * Entry k is 1 << 3k; multiplying by flag 1, 2 or 4 selects one of that id's three bits, so id
     * 13 with flag 4 is bitMasks[3] * 4 = 0x800 in flagBits[1].
     */
    private static int[] bitMasks =
        { 0x00000001, 0x00000008, 0x00000040, 0x00000200, 0x00001000, 0x00008000, 0x00040000, 0x00200000, 0x01000000, 0x08000000 };
    /**
     * Entry k is 1 << 2k; multiplying by flag 1 or 2 selects one of that id's two bits.
     */
    private static int[] extraMasks =
        { 0x00000001, 0x00000004, 0x00000010, 0x00000040, 0x00000100, 0x00000400, 0x00001000, 0x00004000, 0x00010000, 0x00040000, 0x00100000, 0x00400000, 0x01000000, 0x04000000, 0x10000000 };

    // places random items on a stage's units and buildings and applies the saved flags
    public final void allocate(Stage stage, int stageId, boolean initial) {

        Soldier actor;
        Minion m;
        IntPair token;

        // Only the first visit draws slots; later calls reuse the stored pairs so the same units
        // and buildings get the same loot.
        if (!HG.scoreBoard.hasFlag(stageId + 550)) { // first visit: pick the slots

            this.unitSlots[stageId] = new Vector();
            this.structSlots[stageId] = new Vector();

            int unitTotal = stage.units.size();
            int structTotal = stage.buildings.size();
            // unitFill of the unitBunks loot entries are marked at random, and the same is done
            // for buildings with the secondary lists.
            int unitBunks = StageData.primaryEnemies.size();
            int structBunks = StageData.secondaryEnemies.size();
            int unitFill = StageData.primaryCount;
            int structFill = StageData.secondaryCount;

            boolean[] unitOccupied = new boolean[unitBunks];
            boolean[] structOccupied = new boolean[structBunks];

            for (int i = 0; i < unitBunks; i++) {
                unitOccupied[i] = false;
            }

            for (int i = 0; i < structBunks; i++) {
                structOccupied[i] = false;
            }

            int index;

            // mark random free slots
            Gfx.reseed();
            for (int i = 0; i < unitFill; i++) {

                index = Gfx.random(unitBunks);

                // compensate for full slot by moving forward
                while (unitOccupied[index] == true) {
                    // A taken index steps forward with wraparound, so with 5 entries a taken 4
                    // moves to 0, then 1, until a free one is found.
                    index = (index + 1) % unitBunks;
                }

                unitOccupied[index] = true;
            }

            for (int i = 0; i < structFill; i++) {

                index = Gfx.random(structBunks);

                while (structOccupied[index] == true) {
                    index = (index + 1) % structBunks;
                }

                structOccupied[index] = true;
            }

            int unit = 0;
            boolean found;

            // give each marked slot to a random eligible unit
            for (int i = 0; i < unitFill; i++) {

                found = false;

                while (!found) {

                    // Units are drawn at random until one holds loot and has an empty inventory;
                    // each winner takes the next marked index in ascending order, so marked
                    // entries are handed out lowest first.
                    int roulette = Gfx.random(unitTotal);

                    actor = (Soldier) stage.units.elementAt(roulette);
                    
                    if (actor.holdsLoot && actor.inventory.items.size() == 0) {

                        // find next occupied slot
                        while (unitOccupied[unit] == false) {
                            unit++;
                        }

                        // roulette is reused to hold the unit's groupId as the pair key.
                        roulette = actor.groupId;
                        token = new IntPair(roulette, unit);
                        this.unitSlots[stageId].addElement(token);

                        found = true;
                        unit++;
                    }
                }
            }

            // same for buildings
            unit = 0;
            for (int i = 0; i < structFill; i++) {

                found = false;

                while (!found) {

                    int roulette = Gfx.random(structTotal);

                    m = (Minion) stage.buildings.elementAt(roulette);

                    // A building qualifies only when active, hostile and holding no items.
                    if (m.active && m.hostile && m.stats.items.size() == 0) {

                        while (structOccupied[unit] == false) {
                            unit++;
                        }

                        roulette = m.level;
                        token = new IntPair(roulette, unit);
                        this.structSlots[stageId].addElement(token);

                        found = true;
                        unit++;
                    }
                }
            }

            // store the current active state of each building
            for (int j = 0; j < stage.buildings.size(); j++) {

                // Bit 4 records each building's starting active state; the saved-flag pass below
                // restores it from this bit on every call.
                m = (Minion) stage.buildings.elementAt(j);

                if (m.active) {
                    setFlag(stageId, m.level, 4, true);
                }
                else {
                    setFlag(stageId, m.level, 4, false);
                }
            }

            // Setting the score-board flag makes later calls skip the draw, and save uses the same
            // flag to decide which stages to write.
            HG.scoreBoard.setFlag(stageId + 550);

        }

        // put the stored items into unit inventories
        for (int j = 0; j < this.unitSlots[stageId].size(); j++) {

            // Runs on every call, so each unit whose groupId matches a pair gets the item
            // appended, including several units sharing one groupId.
            token = (IntPair) this.unitSlots[stageId].elementAt(j);

            for (int k = 0; k < stage.units.size(); k++) {

                actor = (Soldier) stage.units.elementAt(k);

                if (actor.groupId == token.first) {

                    // A second of 70, for example, picks reserve entry 6 instead of a primary
                    // entry.
                    if (token.second < 64) {
                        actor.inventory.items.addElement( StageData.primaryEnemies.elementAt(token.second) );
                    }
                    else {
                        actor.inventory.items.addElement( StageData.reserveEnemies.elementAt(token.second - 64) );
                    }
                }
            }
        }

        // put the stored items into buildings
        for (int j = 0; j < this.structSlots[stageId].size(); j++) {

            token = (IntPair) this.structSlots[stageId].elementAt(j);

            for (int k = 0; k < stage.buildings.size(); k++) {

                m = (Minion) stage.buildings.elementAt(k);

                if (m.level == token.first) {

                    if (token.second < 64) {
                        m.stats.items.addElement( StageData.secondaryEnemies.elementAt(token.second) );
                    }
                    else {
                        m.stats.items.addElement( StageData.reserveEnemies.elementAt(token.second - 64) );
                    }
                }
            }
        }

        // buildings with zero health count as active
        for (int j = 0; j < stage.buildings.size(); j++) {
            m = (Minion) stage.buildings.elementAt(j);
            // Zero health forces bit 4 and active on before the saved-flag pass reads bit 4.
            if (m.health == 0) {
                this.setFlag(stageId, m.level, 4, true);
                m.active = true;
            }
        }

        // coin values drawn from a fixed seed
        int[] items = new int[60];
        int random;

        // Seeding from HG.randomSeed makes the 60 coin values the same on every call; each is
        // drawn with Gfx.random between spawnInterval and rewardRate and kept only when a second
        // draw under 100 falls below delayLimit, otherwise it stays 0. The array is indexed by
        // building level.
        Gfx.setSeed(HG.randomSeed);
        for (int i = 0; i < items.length; i++) {
            random = Gfx.random(StageData.rewardRate - StageData.spawnInterval) + StageData.spawnInterval;
            if (Gfx.random(100) < StageData.delayLimit) {
                items[i] = random;
            }
        }

        // apply saved building flags
        for (int j = 0; j < stage.buildings.size(); j++) {

            m = (Minion) stage.buildings.elementAt(j);

            int level = m.level;

            // With bit 1 set, a building without bit 2 that holds items is killed again at once;
            // otherwise, when initial and a draw under 100 is below kind, bit 1 is cleared and it
            // gets a coin worth items[level]; otherwise it is removed from buildings and ordered.
            if (hasFlag(stageId, level, 1)) {

                if (!hasFlag(stageId, level, 2)
                        && m.stats.items.size() != 0) {

                    // destroy it again
                    m.dead = true;
                    m.deathEffect = 0;
                    m.time = 9999;
                    m.fallStart = 0;
                    m.startFalling();
                    m.die();
                }
                else if (m.kind > Gfx.random(100) && initial) {

                    // respawn holding a coin
                    Inventory bin = m.stats;
                    setFlag(stageId, level, 1, false);
                    bin.addItem( new Coin(items[level]) );
                }
                else {
                    stage.buildings.removeElementAt(j);
                    stage.ordered.removeElement(m);
                    // j steps back so the element shifted into this index is not skipped.
                    j--;
                }
            }
            else if (hasFlag(stageId, level, 4)) {
                m.active = true;
            }
            else {
                m.active = false;
            }
        }

        // apply saved unit flags
        for (int j = 0; j < stage.units.size(); j++) {

            actor = (Soldier) stage.units.elementAt(j);

            int level = actor.groupId;
            // Bit 1 clears engaged; bit 2 sets opened, places gates on the grid map and drops loot
            // holders' inventory.
            if (hasUnitFlag(stageId, level, 1)) {
                actor.engaged = false;
            }

            if (hasUnitFlag(stageId, level, 2)) {

                actor.opened = true;
                if (actor.isGate) {
                    actor.placeOn(HG.gridMap, false);
                }
                if (actor.holdsLoot) {
                    actor.inventory = null; // clear
                }
            }
        }

        Gfx.reseed();
    }

    // building flags: ten ids per int, three bits each
    public final boolean hasFlag(int stageId, int id, int flag) {

        boolean found = false;

        // Example: id 23 with flag 2 reads flagBits[stageId][2] against bitMasks[3] * 2 = 0x400.
        int index = id / 10;
        id %= 10;
        int mask = bitMasks[id] * flag;

        if ((this.flagBits[stageId][index] & mask) > 0) {
            found = true;
        }

        return found;
    }

    // unit flags: fifteen ids per int, two bits each
    private boolean hasUnitFlag(int stageId, int id, int flag) {

        boolean found = false;

        // Example: id 17 with flag 2 reads extraBits[stageId][1] against extraMasks[2] * 2 = 0x20.
        int index = id / 15;
        id %= 15;
        int mask = extraMasks[id] * flag;

        if ((this.extraBits[stageId][index] & mask) > 0) {
            found = true;
        }

        return found;
    }

    // sets or clears a building flag
    public final void setFlag(int stageId, int id, int flag, boolean set) {

        int index = id / 10;
        id %= 10;
        int mask = bitMasks[id] * flag;

        if (set) {
            this.flagBits[stageId][index] |= mask;
        }
        else {
            // Integer.MAX_VALUE - mask is every low 31 bit except the mask bit, so only that flag
            // is cleared since masks reach at most bit 29.
            this.flagBits[stageId][index] &= Integer.MAX_VALUE - mask;
        }
    }

    // sets a unit flag
    public final void setUnitFlag(int stageId, int id, int flag) {

        int index = id / 15;
        id %= 15;
        int mask = extraMasks[id] * flag;

        // Unit flags are only ever set; this class has no way to clear them.
        this.extraBits[stageId][index] |= mask;
    }

    // records a flag for a building or unit; flag 2 also drops its item slot
    public final void releaseSlot(Stage stage, int stageId, Sprite entry, int flag) {

        int reference = -1;
        Minion m;
        Soldier actor;
        IntPair token;

        // The entry is matched by identity against the stage list to find its key; an object not
        // in the list leaves reference at -1 and nothing is recorded.
        if (entry instanceof Minion) {

            for (int i = 0; i < stage.buildings.size(); i++) {
                m = (Minion) stage.buildings.elementAt(i);
                if (m == entry) {
                    reference = m.level;
                }
            }

            if (reference >= 0) {

                setFlag(stageId, reference, flag, true);

                // Flag 2 also deletes the building's pairs, so later allocate calls no longer put
                // its items back.
                if (flag == 2) {

                    m = (Minion) entry;

                    // remove from generic loadout
                    for (int j = 0; j < this.structSlots[stageId].size(); j++) {
                        token = (IntPair) this.structSlots[stageId].elementAt(j);
                        if (m.level == token.first) {
                            this.structSlots[stageId].removeElementAt(j);
                            j--;
                        }
                    }
                }
            }
        }

        if (entry instanceof Soldier) {

            for (int i = 0; i < stage.units.size(); i++) {

                actor = (Soldier) stage.units.elementAt(i);

                if (actor == entry) {
                    reference = actor.groupId;
                }
            }

            if (reference >= 0) {

                setUnitFlag(stageId, reference, flag);

                if (flag == 2) {

                    actor = (Soldier) entry;

                    // Only loot-holding units have pairs to drop; other units just get the flag.
                    if (actor.holdsLoot) {

                        // remove from generic loadout
                        for (int j = 0; j < this.unitSlots[stageId].size(); j++) {
                            token = (IntPair) this.unitSlots[stageId].elementAt(j);
                            if (actor.groupId == token.first) {
                                this.unitSlots[stageId].removeElementAt(j);
                                j--;
                            }
                        }
                    }
                }
            }
        }
    }

    // writes all stages
    public final void save(DataOutputStream stream) {

        try {

            // Each stage writes byte 1, the unit pair count and byte pairs, then the building pair
            // count and pairs, or byte -1 when never drawn; the 6 building and 4 unit flag ints
            // follow in both cases. Counts and pair values are written as bytes, so they read back
            // unchanged only in the range -128 to 127.
            for (int i = 0; i < 50; i++) {

                if (HG.scoreBoard.hasFlag(i + 550)) {

                    stream.writeByte(1);

                    IntPair token;
                    stream.writeByte(this.unitSlots[i].size());
                    for (int j = 0; j < this.unitSlots[i].size(); j++) {

                        token = (IntPair) this.unitSlots[i].elementAt(j);

                        stream.writeByte(token.first);
                        stream.writeByte(token.second);
                    }

                    stream.writeByte(this.structSlots[i].size());
                    for (int j = 0; j < this.structSlots[i].size(); j++) {

                        token = (IntPair) this.structSlots[i].elementAt(j);

                        stream.writeByte(token.first);
                        stream.writeByte(token.second);
                    }
                }
                else {

                    // empty
                    stream.writeByte(-1);
                }

                // flags
                for (int j = 0; j < 6; j++) {
                    stream.writeInt(this.flagBits[i][j]);
                }

                for (int j = 0; j < 4; j++) {
                    stream.writeInt(this.extraBits[i][j]);
                }
            }
        } catch (Throwable t) {
            // Any error is rethrown unchecked carrying only its text.
            throw new RuntimeException(t.toString());
        }
    }

    // restore
    public final void load(DataInputStream stream) {

        try {

            for (int i = 0; i < 50; i++) {

                byte exists = stream.readByte();
                // A stage without the 1 marker keeps its current slot vectors, and the read order
                // must match save exactly.
                if (exists == 1) {

                    this.unitSlots[i] = new Vector();
                    this.structSlots[i] = new Vector();

                    IntPair token;
                    byte count = stream.readByte();

                    for (int j = 0; j < count; j++) {
                        byte id = stream.readByte();
                        byte index = stream.readByte();
                        token = new IntPair(id, index);
                        this.unitSlots[i].addElement(token);
                    }

                    count = stream.readByte();

                    for (int j = 0; j < count; j++) {
                        byte id = stream.readByte();
                        byte index = stream.readByte();
                        token = new IntPair(id, index);
                        this.structSlots[i].addElement(token);
                    }
                }

                // flags
                for (int j = 0; j < 6; j++) {
                    this.flagBits[i][j] = stream.readInt();
                }

                for (int j = 0; j < 4; j++) {
                    this.extraBits[i][j] = stream.readInt();
                }
            }
        } catch (Throwable t) {
            throw new RuntimeException(t.toString());
        }
    }
}
