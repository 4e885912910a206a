/*
 * Builds the per-stage spawn tables and timing values that the rest of the program reads from
 * public static fields. A single call to loadStage does all the work. It replaces the three lists
 * with new empty Vectors and zeroes the counters. It then runs the one equality block that matches
 * the index. That block appends new Coin, Unit, Equipment, Consumable and Material objects to the
 * primary and secondary lists, sets each list's count and, in most stages, the spawn, reward and
 * delay values. Each block also configures some entries of HG.tutorial.slots, calling setup and
 * then assigning direction.
 */
package game;

import java.util.Vector;

import unnamed.HG;

/**
 * Only static members and no instances are used, so there is one global set of stage values. Each
 * loadStage call overwrites everything the previous call set, except the slots that the new
 * stage's block leaves alone.
 */
public final class StageData {

    /**
     * loadStage assigns a new Vector here on every call, and the stage block appends objects of
     * mixed types in a fixed order. Vector keeps insertion order, so index 0 is always the first
     * addElement in the block. A reference saved before the call keeps pointing at the previous
     * stage's list.
     */
    public static Vector primaryEnemies;
    /**
     * Filled the same way as the primary list. It stays empty after stages 1, 2, 3, 15, 17, 18,
     * 20, 27 and 39, and after any index with no block, because those never append to it.
     */
    public static Vector secondaryEnemies;
    public static Vector reserveEnemies;
    /**
     * Set separately from the list size. Every block keeps it at or below the number of secondary
     * entries it appends: stage 0 appends 8 and sets 5, and stage 33 appends 12 and sets 10. It is
     * zero whenever the secondary list stays empty.
     */
    public static int secondaryCount;
    /**
     * Set by hand rather than derived from the list. In every block it is at most the primary
     * list's size. It is equal in stages 0 (10 of 10), 20 (1 of 1) and 34 (2 of 2), and smaller
     * elsewhere, for example 3 of 9 in stage 4.
     */
    public static int primaryCount;
    /**
     * Zero unless the block sets it. The blocks that do use 10 in stage 0, 5 in stages 4 and 6 to
     * 10, and 15 in stage 11 and later.
     */
    public static int spawnInterval;
    /**
     * Set only together with spawnInterval and delayLimit. The values used are 50, 40, 30, and 20,
     * which appears in stage 4 alone.
     */
    public static int rewardRate;
    /**
     * Is 20 in stages 0 and 27, 15 in stages 31 to 38, and 25 in every other block that sets the
     * timing values.
     */
    public static int delayLimit;
    /**
     * The only field reset to a nonzero value. No stage block assigns it, so it is 50 after every
     * call, whatever the index.
     */
    public static int baseLimit;

    // Resets the stage lists and settings, then fills them for the given stage.
    public static void loadStage(int stageIndex)
    {
        // Fresh Vectors rather than clearing the old ones. Appends for this stage therefore never
        // pile onto the previous stage's entries, and holders of the old lists see them unchanged.
        primaryEnemies = new Vector();
        secondaryEnemies = new Vector();
        reserveEnemies = new Vector();
        // Zeroing here lets blocks omit values they don't use. Stage 2, for example, never touches
        // the timing fields, so they end at 0 instead of keeping the previous stage's numbers.
        primaryCount = 0;
        secondaryCount = 0;
        spawnInterval = 0;
        rewardRate = 0;
        delayLimit = 0;
        baseLimit = 50;

        // Each block is an independent equality test, so at most one runs and their textual order
        // has no effect. Stage 0 fills both lists: 10 primary entries with count 10, and 8
        // secondary entries with count 5.
        if(stageIndex == 0) {
            primaryEnemies.addElement(new Equipment(3000));
            primaryEnemies.addElement(new Equipment(3100));
            // Mixed into the same list as the pickups. Code that reads the list must handle each
            // of the five element types that blocks append.
            primaryEnemies.addElement(new Unit(1, 1));
            primaryEnemies.addElement(new Consumable(4000, 20));
            primaryEnemies.addElement(new Consumable(4000, 30));
            primaryEnemies.addElement(new Consumable(4000, 40));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Coin(50));
            primaryEnemies.addElement(new Coin(25));
            primaryEnemies.addElement(new Coin(10));
            primaryCount = 10;

            // Secondary entries are appended in this order, so Coin(30) is element 0. Only 5 of
            // the 8 entries fall within secondaryCount.
            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Equipment(3100));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Coin(11));
            secondaryEnemies.addElement(new Consumable(4000, 20));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Unit(0, 1));
            secondaryCount = 5;

            // Stage 0 reaches slot index 6, as does stage 2. HG.tutorial.slots therefore needs at
            // least 7 elements, and HG.tutorial must be non-null, or this call throws. In every
            // block, setup with true pairs with direction -1 and setup with false pairs with
            // direction 1. The true ids are all 301 or above, and the false ids are all below 300.
            HG.tutorial.slots[0].setup(4, false);
            // Direction is written after setup, so this value is what the slot holds when
            // loadStage returns, even if setup itself writes that field.
            HG.tutorial.slots[0].direction = 1;
            HG.tutorial.slots[1].setup(4, false);
            HG.tutorial.slots[1].direction = 1;
            HG.tutorial.slots[2].setup(8, false);
            HG.tutorial.slots[2].direction = 1;
            HG.tutorial.slots[3].setup(301, true);
            HG.tutorial.slots[3].direction = -1;
            HG.tutorial.slots[4].setup(319, true);
            HG.tutorial.slots[4].direction = -1;
            HG.tutorial.slots[5].setup(201, false);
            HG.tutorial.slots[5].direction = 1;
            HG.tutorial.slots[6].setup(87, false);
            HG.tutorial.slots[6].direction = 1;

            // The three timing values are always set as a group. Stage 0 is the only block using
            // spawnInterval 10.
            spawnInterval = 10;
            rewardRate = 50;
            delayLimit = 20;
        }

        // Stage 1 configures only slot 0, and both lists and every counter stay at their reset
        // values. Slots are never reset by this method. Loading stage 0 and then stage 1 therefore
        // leaves slots 1 to 6 with stage 0's setup and direction.
        if(stageIndex == 1) {

            HG.tutorial.slots[0].setup(3, false);
            HG.tutorial.slots[0].direction = 1;
        }

        // Stage 2 fills only the primary list: 5 entries with primaryCount 3. Its timing values
        // stay zero.
        if(stageIndex == 2) {

            primaryEnemies.addElement(new Coin(25));
            // Each addElement builds a new object, so the two Unit(1000, 5) lines give two
            // distinct elements with equal arguments, not one shared instance.
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryEnemies.addElement(new Consumable(4000, 40));
            primaryCount = 3;

            // Stage 2 touches all seven slots, like stage 0. Here slots 0 to 4 take the true
            // pairing and slots 5 and 6 take the false pairing.
            HG.tutorial.slots[0].setup(302, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(311, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(305, true);
            HG.tutorial.slots[2].direction = -1;
            HG.tutorial.slots[3].setup(329, true);
            HG.tutorial.slots[3].direction = -1;
            HG.tutorial.slots[4].setup(303, true);
            HG.tutorial.slots[4].direction = -1;
            HG.tutorial.slots[5].setup(10, false);
            HG.tutorial.slots[5].direction = 1;
            HG.tutorial.slots[6].setup(200, false);
            HG.tutorial.slots[6].direction = 1;
        }

        // Stage 3 has 3 primary entries with count 2, no secondary list and no timing values. It
        // configures only slots 0 to 2, so slots 3 to 6 keep whatever an earlier stage set.
        if(stageIndex == 3) {
            primaryEnemies.addElement(new Equipment(3000));
            primaryEnemies.addElement(new Consumable(4000, 100));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryCount = 2;

            HG.tutorial.slots[0].setup(304, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(331, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(353, true);
            HG.tutorial.slots[2].direction = -1;
        }

        // This block sets the slots and timing values before filling the lists. None of these
        // steps reads another, so the order gives the same result as in the other blocks. Its
        // rewardRate of 20 is used nowhere else.
        if(stageIndex == 4) {
            HG.tutorial.slots[0].setup(306, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(307, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(309, true);
            HG.tutorial.slots[2].direction = -1;

            spawnInterval = 5;
            rewardRate = 20;
            delayLimit = 25;

            // Nine primary entries, of which primaryCount takes 3.
            primaryEnemies.addElement(new Equipment(3000));
            primaryEnemies.addElement(new Equipment(3200));
            primaryEnemies.addElement(new Unit(7, 1));
            primaryEnemies.addElement(new Consumable(4000, 20));
            primaryEnemies.addElement(new Consumable(4000, 30));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Coin(50));
            primaryEnemies.addElement(new Coin(25));
            primaryEnemies.addElement(new Unit(1000, 1));
            primaryCount = 3;

            // Nine secondary entries with secondaryCount 4. Here the secondary count is larger
            // than the primary one.
            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Equipment(3100));
            secondaryEnemies.addElement(new Equipment(3200));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Coin(11));
            secondaryEnemies.addElement(new Consumable(4000, 20));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Unit(0, 1));
            secondaryCount = 4;
        }

        // No block tests for 5, so loadStage(5) leaves only the reset values and touches no slot.
        // Stage 6 has 5 primary entries with count 2 and 4 secondary entries with count 2.
        if(stageIndex == 6) {
            spawnInterval = 5;
            rewardRate = 40;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 25));
            primaryEnemies.addElement(new Consumable(4000, 30));
            primaryEnemies.addElement(new Coin(10));
            primaryEnemies.addElement(new Coin(25));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryCount = 2;

            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Equipment(3000));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryCount = 2;

            // Slot 1 uses the false pairing, with id 17 and direction 1.
            HG.tutorial.slots[0].setup(308, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(17, false);
            HG.tutorial.slots[1].direction = 1;
        }

        // Stage 7 uses timing values 5, 50 and 25. It has 10 primary entries with count 6 and 8
        // secondary entries with count 6.
        if(stageIndex == 7) {
            spawnInterval = 5;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 40));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 70));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Coin(25));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 10));
            primaryEnemies.addElement(new Unit(15, 1));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryCount = 6;

            secondaryEnemies.addElement(new Coin(30));
            // The four Unit(1000, n) entries differ only in the second argument (5, 5, 3, 1). Each
            // is a separate object in its own list position.
            secondaryEnemies.addElement(new Unit(1000, 5));
            secondaryEnemies.addElement(new Unit(1000, 5));
            secondaryEnemies.addElement(new Unit(1000, 3));
            secondaryEnemies.addElement(new Unit(1000, 1));
            secondaryEnemies.addElement(new Equipment(3101));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(310, true);
            HG.tutorial.slots[0].direction = -1;
        }

        // Stage 8 has 4 primary entries with count 2 and 6 secondary entries with count 2. Its
        // three slots all take the true pairing.
        if(stageIndex == 8) {
            spawnInterval = 5;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 30));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Coin(25));
            primaryEnemies.addElement(new Unit(7, 1));
            primaryCount = 2;

            secondaryEnemies.addElement(new Coin(20));
            secondaryEnemies.addElement(new Unit(1000, 5));
            secondaryEnemies.addElement(new Unit(1000, 3));
            secondaryEnemies.addElement(new Equipment(3200));
            secondaryEnemies.addElement(new Coin(5));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryCount = 2;

            HG.tutorial.slots[0].setup(312, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(313, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(314, true);
            HG.tutorial.slots[2].direction = -1;
        }

        // Stage 9 has 7 primary entries, three of them Unit(1000, 5), with count 4, and 6
        // secondary entries with count 2.
        if(stageIndex == 9) {
            spawnInterval = 5;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 10));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Coin(25));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryEnemies.addElement(new Unit(8, 1));
            primaryCount = 4;

            secondaryEnemies.addElement(new Coin(20));
            secondaryEnemies.addElement(new Unit(1000, 1));
            secondaryEnemies.addElement(new Unit(1000, 1));
            secondaryEnemies.addElement(new Equipment(3001));
            secondaryEnemies.addElement(new Coin(5));
            secondaryEnemies.addElement(new Consumable(4000, 20));
            secondaryCount = 2;

            HG.tutorial.slots[0].setup(315, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(316, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(317, true);
            HG.tutorial.slots[2].direction = -1;
        }

        // This is the last block with spawnInterval 5. It has 9 primary entries with count 7 and 7
        // secondary entries with count 5, and configures only slot 0.
        if(stageIndex == 10) {
            spawnInterval = 5;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 40));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Unit(1000, 1));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Unit(15, 1));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryCount = 7;

            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Unit(1000, 3));
            secondaryEnemies.addElement(new Unit(2, 1));
            secondaryEnemies.addElement(new Equipment(3200));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryCount = 5;

            HG.tutorial.slots[0].setup(318, true);
            HG.tutorial.slots[0].direction = -1;
        }

        // This is the first block using spawnInterval 15, which every later block that sets timing
        // keeps. It has 12 primary entries with count 6 and 8 secondary entries with count 5.
        if(stageIndex == 11) {
            spawnInterval = 15;
            rewardRate = 40;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 40));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(13, 1));
            primaryEnemies.addElement(new Unit(16, 1));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryCount = 6;

            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Unit(1000, 1));
            secondaryEnemies.addElement(new Unit(3, 1));
            secondaryEnemies.addElement(new Equipment(3200));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 10));
            secondaryEnemies.addElement(new Consumable(4000, 15));
            secondaryEnemies.addElement(new Consumable(4000, 20));
            secondaryCount = 5;

            HG.tutorial.slots[0].setup(320, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(321, true);
            HG.tutorial.slots[1].direction = -1;
            // Slot 2 takes the false pairing, with id 97 and direction 1.
            HG.tutorial.slots[2].setup(97, false);
            HG.tutorial.slots[2].direction = 1;
        }

        // Stage 12 has 11 primary entries with count 7 and 8 secondary entries with count 6, and
        // configures two slots.
        if(stageIndex == 12) {
            spawnInterval = 15;
            rewardRate = 40;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Unit(1000, 1));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryEnemies.addElement(new Unit(5, 1));
            primaryCount = 7;

            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Unit(1000, 1));
            secondaryEnemies.addElement(new Unit(2, 1));
            secondaryEnemies.addElement(new Equipment(3200));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(322, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(323, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 13 has 11 primary entries with count 7 and 8 secondary entries with count 6. Slot
        // 1 uses the false pairing with id 37.
        if(stageIndex == 13) {
            spawnInterval = 15;
            rewardRate = 40;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 40));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 70));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Unit(1000, 1));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(18, 1));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryCount = 7;

            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Unit(1000, 1));
            secondaryEnemies.addElement(new Unit(6, 1));
            secondaryEnemies.addElement(new Equipment(3101));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(324, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(37, false);
            HG.tutorial.slots[1].direction = 1;
        }

        // Stage 15's block comes before stage 14's, but since each block tests equality the order
        // changes nothing. Stage 15 sets no timing values, appends 4 primary entries with count 2,
        // leaves the secondary list empty and configures slots 0 to 3.
        if(stageIndex == 15) {
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryCount = 2;

            HG.tutorial.slots[0].setup(330, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(332, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(333, true);
            HG.tutorial.slots[2].direction = -1;
            HG.tutorial.slots[3].setup(381, true);
            HG.tutorial.slots[3].direction = -1;
        }

        // Stage 14 is the lowest index that appends Material objects. It has 12 primary entries
        // with count 7 and 8 secondary entries with count 6.
        if(stageIndex == 14) {
            spawnInterval = 15;
            rewardRate = 40;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 55));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Unit(1000, 1));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(18, 1));
            // The two Material(1100, 1) lines are separate objects, placed after every Coin and
            // Unit entry of this list.
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryCount = 7;

            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Unit(1000, 5));
            secondaryEnemies.addElement(new Unit(5, 1));
            secondaryEnemies.addElement(new Equipment(3001));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 20));
            secondaryEnemies.addElement(new Consumable(4000, 25));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(328, true);
            HG.tutorial.slots[0].direction = -1;
        }

        // Stage 16 has 13 primary entries with count 7. Its secondary list repeats stage 14's
        // eight entries in the same order, with count 6. The objects are built anew, so nothing is
        // shared between stages.
        if(stageIndex == 16) {
            spawnInterval = 15;
            rewardRate = 40;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 55));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Unit(1000, 1));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(8, 1));
            primaryEnemies.addElement(new Unit(10, 1));
            primaryCount = 7;

            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Unit(1000, 5));
            secondaryEnemies.addElement(new Unit(5, 1));
            secondaryEnemies.addElement(new Equipment(3001));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 20));
            secondaryEnemies.addElement(new Consumable(4000, 25));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(326, true);
            HG.tutorial.slots[0].direction = -1;
        }

        // Stage 17 has 4 primary entries with count 3, no secondary list and no timing values. It
        // configures slots 0 to 3.
        if(stageIndex == 17) {
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryCount = 3;

            HG.tutorial.slots[0].setup(334, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(335, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(337, true);
            HG.tutorial.slots[2].direction = -1;
            HG.tutorial.slots[3].setup(379, true);
            HG.tutorial.slots[3].direction = -1;
        }

        // Stage 18 has 11 primary entries with count 6. Like stage 17, it sets no timing values
        // and leaves the secondary list empty.
        if(stageIndex == 18) {
            primaryEnemies.addElement(new Consumable(4000, 55));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Unit(1000, 1));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(8, 1));
            primaryCount = 6;

            HG.tutorial.slots[0].setup(336, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(340, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(355, true);
            HG.tutorial.slots[2].direction = -1;
            HG.tutorial.slots[3].setup(346, true);
            HG.tutorial.slots[3].direction = -1;
        }

        // Stage 19 is the lowest index that appends Unit(1050, n) entries. It has 13 primary
        // entries with count 6 and 10 secondary entries with count 6.
        if(stageIndex == 19) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 55));
            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Unit(1000, 5));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(8, 1));
            primaryCount = 6;

            secondaryEnemies.addElement(new Coin(30));
            secondaryEnemies.addElement(new Unit(1050, 5));
            secondaryEnemies.addElement(new Unit(21, 1));
            secondaryEnemies.addElement(new Equipment(3001));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 20));
            secondaryEnemies.addElement(new Consumable(4000, 25));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            // Two Material(1200, 1) objects close the secondary list, placing them at indices 8
            // and 9, beyond the first 6 entries that the count spans.
            secondaryEnemies.addElement(new Material(1200, 1));
            secondaryEnemies.addElement(new Material(1200, 1));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(338, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(339, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(342, true);
            HG.tutorial.slots[2].direction = -1;
        }

        // Stage 20 appends a single Coin(150) with count 1, so count and size match. Only slot 0
        // is configured, and the timing values stay zero.
        if(stageIndex == 20) {
            primaryEnemies.addElement(new Coin(150));
            primaryCount = 1;

            HG.tutorial.slots[0].setup(341, true);
            HG.tutorial.slots[0].direction = -1;
        }

        // Stage 21 has 13 primary entries with count 6 and 10 secondary entries with count 6. Both
        // lists end with two Material(1200, 1) entries.
        if(stageIndex == 21) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 75));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Coin(30));
            primaryEnemies.addElement(new Coin(10));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(11, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryCount = 6;

            secondaryEnemies.addElement(new Coin(20));
            secondaryEnemies.addElement(new Unit(1050, 1));
            secondaryEnemies.addElement(new Unit(21, 1));
            secondaryEnemies.addElement(new Equipment(3101));
            secondaryEnemies.addElement(new Coin(25));
            secondaryEnemies.addElement(new Consumable(4000, 60));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 75));
            secondaryEnemies.addElement(new Material(1200, 1));
            secondaryEnemies.addElement(new Material(1200, 1));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(343, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(344, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 22 has the same sizes and counts as stage 21 (13 and 6, 10 and 6), but differs in
        // the Unit arguments, in Equipment(3201), and in slot 1 using the false pairing with id
        // 55.
        if(stageIndex == 22) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 75));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Coin(30));
            primaryEnemies.addElement(new Coin(10));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(6, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryCount = 6;

            secondaryEnemies.addElement(new Coin(20));
            secondaryEnemies.addElement(new Unit(1050, 2));
            secondaryEnemies.addElement(new Unit(3, 1));
            secondaryEnemies.addElement(new Equipment(3201));
            secondaryEnemies.addElement(new Coin(25));
            secondaryEnemies.addElement(new Consumable(4000, 60));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 75));
            secondaryEnemies.addElement(new Material(1200, 1));
            secondaryEnemies.addElement(new Material(1200, 1));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(345, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(55, false);
            HG.tutorial.slots[1].direction = 1;
        }

        // Stage 23 has 11 primary entries with count 6 and 9 secondary entries with count 6. It is
        // the only secondary list here holding two Equipment objects in a row.
        if(stageIndex == 23) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 75));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Coin(20));
            primaryEnemies.addElement(new Coin(10));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(16, 1));
            primaryCount = 6;

            secondaryEnemies.addElement(new Coin(20));
            secondaryEnemies.addElement(new Unit(1000, 5));
            secondaryEnemies.addElement(new Unit(13, 1));
            secondaryEnemies.addElement(new Equipment(3001));
            secondaryEnemies.addElement(new Equipment(3201));
            secondaryEnemies.addElement(new Coin(15));
            secondaryEnemies.addElement(new Consumable(4000, 60));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 75));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(347, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(349, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 24 has 11 primary entries with count 6 and 8 secondary entries with count 6, and
        // configures two true-pairing slots.
        if(stageIndex == 24) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 75));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(15));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryEnemies.addElement(new Unit(16, 1));
            primaryCount = 6;

            secondaryEnemies.addElement(new Coin(20));
            secondaryEnemies.addElement(new Unit(1050, 1));
            secondaryEnemies.addElement(new Unit(13, 1));
            secondaryEnemies.addElement(new Equipment(3001));
            secondaryEnemies.addElement(new Coin(25));
            secondaryEnemies.addElement(new Consumable(4000, 60));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 75));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(350, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(351, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 25 keeps stage 24's sizes and counts but changes some Unit arguments. Slot 1 uses
        // the false pairing with id 58.
        if(stageIndex == 25) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 75));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Coin(35));
            primaryEnemies.addElement(new Coin(15));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryEnemies.addElement(new Unit(50, 1));
            primaryEnemies.addElement(new Unit(16, 1));
            primaryCount = 6;

            secondaryEnemies.addElement(new Coin(20));
            secondaryEnemies.addElement(new Unit(1050, 2));
            secondaryEnemies.addElement(new Unit(13, 1));
            secondaryEnemies.addElement(new Equipment(3001));
            secondaryEnemies.addElement(new Coin(25));
            secondaryEnemies.addElement(new Consumable(4000, 60));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 75));
            secondaryCount = 6;

            HG.tutorial.slots[0].setup(352, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(58, false);
            HG.tutorial.slots[1].direction = 1;
        }

        // Stage 26 has 12 primary entries with count 5 and 11 secondary entries with count 7. The
        // secondary list holds two Equipment objects, at its fourth and last positions.
        if(stageIndex == 26) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 55));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 70));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Coin(25));
            primaryEnemies.addElement(new Coin(10));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Unit(16, 1));
            primaryCount = 5;

            secondaryEnemies.addElement(new Coin(20));
            secondaryEnemies.addElement(new Unit(1050, 1));
            secondaryEnemies.addElement(new Unit(6, 1));
            secondaryEnemies.addElement(new Equipment(3101));
            secondaryEnemies.addElement(new Coin(25));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 25));
            secondaryEnemies.addElement(new Consumable(4000, 100));
            secondaryEnemies.addElement(new Equipment(3201));
            secondaryCount = 7;

            HG.tutorial.slots[0].setup(354, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(79, false);
            HG.tutorial.slots[1].direction = 1;
        }

        // Stage 27 sets delayLimit 20, which only stage 0 shares. It appends 12 primary entries
        // with count 3 and no secondary entries.
        if(stageIndex == 27) {
            spawnInterval = 15;
            rewardRate = 40;
            delayLimit = 20;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 60));
            primaryEnemies.addElement(new Consumable(4000, 45));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Unit(1000, 2));
            primaryEnemies.addElement(new Coin(25));
            primaryEnemies.addElement(new Coin(10));
            primaryEnemies.addElement(new Unit(50, 1));
            primaryEnemies.addElement(new Unit(50, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Unit(9, 1));
            primaryCount = 3;

            // The five slot ids are not in ascending order (356, 367, 365, 357, 363). Each slot
            // keeps the id written to it here.
            HG.tutorial.slots[0].setup(356, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(367, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(365, true);
            HG.tutorial.slots[2].direction = -1;
            HG.tutorial.slots[3].setup(357, true);
            HG.tutorial.slots[3].direction = -1;
            HG.tutorial.slots[4].setup(363, true);
            HG.tutorial.slots[4].direction = -1;
        }

        // Stage 28 has 4 primary entries with count 2 and 11 secondary entries with count 7. Four
        // of the secondary entries are Material(1100, 1).
        if(stageIndex == 28) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 55));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryCount = 2;

            secondaryEnemies.addElement(new Unit(1050, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 25));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 7;

            HG.tutorial.slots[0].setup(358, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(359, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 29 appends the same entries as stage 28 but with counts 1 and 5, so fewer of each
        // list fall within its count.
        if(stageIndex == 29) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 55));
            primaryEnemies.addElement(new Unit(1000, 3));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryCount = 1;

            secondaryEnemies.addElement(new Unit(1050, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 25));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 5;

            HG.tutorial.slots[0].setup(360, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(361, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 30 has 5 primary entries with count 3. Its secondary list repeats stage 28's
        // eleven entries, here with count 8.
        if(stageIndex == 30) {
            spawnInterval = 15;
            rewardRate = 50;
            delayLimit = 25;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryCount = 3;

            secondaryEnemies.addElement(new Unit(1050, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 25));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 8;

            HG.tutorial.slots[0].setup(362, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(364, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // This is the first block with delayLimit 15, used through stage 38. It has 11 primary
        // entries with count 6 and 9 secondary entries with count 5.
        if(stageIndex == 31) {
            spawnInterval = 15;
            rewardRate = 40;
            delayLimit = 15;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Unit(1000, 4));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Unit(50, 5));
            primaryCount = 6;

            secondaryEnemies.addElement(new Equipment(3102));
            secondaryEnemies.addElement(new Unit(1050, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 5;

            HG.tutorial.slots[0].setup(368, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(369, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 32 has 5 primary entries with count 3 and 9 secondary entries with count 5, and
        // configures two slots.
        if(stageIndex == 32) {
            spawnInterval = 15;
            rewardRate = 40;
            delayLimit = 15;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryCount = 3;

            secondaryEnemies.addElement(new Equipment(3202));
            secondaryEnemies.addElement(new Unit(1050, 2));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Unit(50, 2));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 5;

            HG.tutorial.slots[0].setup(370, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(371, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // This is the first block with rewardRate 30, used through stage 38. Its counts of 9 and
        // 10 (against 11 and 12 entries) are the largest pair in any block, matched only by stage
        // 35.
        if(stageIndex == 33) {
            spawnInterval = 15;
            rewardRate = 30;
            delayLimit = 15;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Unit(12, 1));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryCount = 9;

            secondaryEnemies.addElement(new Equipment(3002));
            secondaryEnemies.addElement(new Unit(1050, 2));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Unit(50, 2));
            secondaryEnemies.addElement(new Unit(22, 1));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 10;

            HG.tutorial.slots[0].setup(372, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(373, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 34 appends just 2 primary entries with count 2, so every primary entry falls
        // within the count. Its secondary list has 9 entries with count 5.
        if(stageIndex == 34) {
            spawnInterval = 15;
            rewardRate = 30;
            delayLimit = 15;

            primaryEnemies.addElement(new Unit(19, 1));
            primaryEnemies.addElement(new Equipment(3002));
            primaryCount = 2;

            secondaryEnemies.addElement(new Equipment(3202));
            secondaryEnemies.addElement(new Unit(1050, 2));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Unit(50, 2));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 5;

            HG.tutorial.slots[0].setup(374, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(375, true);
            HG.tutorial.slots[1].direction = -1;
        }

        // Stage 35 has 12 primary entries with count 9 and 11 secondary entries with count 10, and
        // configures slots 0 to 2.
        if(stageIndex == 35) {
            spawnInterval = 15;
            rewardRate = 30;
            delayLimit = 15;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1000, 4));
            primaryEnemies.addElement(new Unit(1000, 4));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Unit(12, 1));
            primaryEnemies.addElement(new Unit(4, 1));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryCount = 9;

            secondaryEnemies.addElement(new Equipment(3002));
            secondaryEnemies.addElement(new Unit(1000, 3));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Unit(50, 3));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 10;

            HG.tutorial.slots[0].setup(366, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(376, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(377, true);
            HG.tutorial.slots[2].direction = -1;
        }

        // Stage 36 has 11 primary entries with count 6. It has 12 secondary entries with count 8,
        // the first of which is a Unit.
        if(stageIndex == 36) {
            spawnInterval = 15;
            rewardRate = 30;
            delayLimit = 15;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Unit(1000, 4));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Unit(12, 1));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryCount = 6;

            secondaryEnemies.addElement(new Unit(9, 1));
            secondaryEnemies.addElement(new Equipment(3002));
            secondaryEnemies.addElement(new Unit(1050, 2));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Unit(50, 2));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 8;

            HG.tutorial.slots[0].setup(378, true);
            HG.tutorial.slots[0].direction = -1;
        }

        // Stage 37 has 11 primary entries with count 4 and 11 secondary entries with count 5. It
        // uses five slots, and slots 3 and 4 take the false pairing.
        if(stageIndex == 37) {
            spawnInterval = 15;
            rewardRate = 30;
            delayLimit = 15;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Consumable(4000, 65));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Material(1200, 1));
            primaryEnemies.addElement(new Unit(20, 1));
            primaryEnemies.addElement(new Unit(50, 2));
            primaryCount = 4;

            secondaryEnemies.addElement(new Unit(23, 2));
            secondaryEnemies.addElement(new Unit(1050, 2));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Unit(50, 3));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 5;

            HG.tutorial.slots[0].setup(380, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(382, true);
            HG.tutorial.slots[1].direction = -1;
            HG.tutorial.slots[2].setup(383, true);
            HG.tutorial.slots[2].direction = -1;
            HG.tutorial.slots[3].setup(71, false);
            HG.tutorial.slots[3].direction = 1;
            HG.tutorial.slots[4].setup(72, false);
            HG.tutorial.slots[4].direction = 1;
        }

        // Stage 38 has 6 primary entries with count 2 and 9 secondary entries with count 5. Its
        // slots go true, false, false, false, true, each with the matching direction.
        if(stageIndex == 38) {
            spawnInterval = 15;
            rewardRate = 30;
            delayLimit = 15;

            primaryEnemies.addElement(new Consumable(4000, 50));
            primaryEnemies.addElement(new Consumable(4000, 35));
            primaryEnemies.addElement(new Unit(1050, 2));
            primaryEnemies.addElement(new Unit(1050, 1));
            primaryEnemies.addElement(new Material(1100, 1));
            primaryEnemies.addElement(new Unit(50, 3));
            primaryCount = 2;

            secondaryEnemies.addElement(new Equipment(3002));
            secondaryEnemies.addElement(new Unit(1050, 2));
            secondaryEnemies.addElement(new Material(1100, 1));
            secondaryEnemies.addElement(new Unit(50, 2));
            secondaryEnemies.addElement(new Consumable(4000, 30));
            secondaryEnemies.addElement(new Consumable(4000, 50));
            secondaryEnemies.addElement(new Consumable(4000, 35));
            secondaryEnemies.addElement(new Consumable(4000, 40));
            secondaryEnemies.addElement(new Coin(25));
            secondaryCount = 5;

            HG.tutorial.slots[0].setup(384, true);
            HG.tutorial.slots[0].direction = -1;
            HG.tutorial.slots[1].setup(73, false);
            HG.tutorial.slots[1].direction = 1;
            HG.tutorial.slots[2].setup(74, false);
            HG.tutorial.slots[2].direction = 1;
            HG.tutorial.slots[3].setup(75, false);
            HG.tutorial.slots[3].direction = 1;
            HG.tutorial.slots[4].setup(385, true);
            HG.tutorial.slots[4].direction = -1;
        }

        // Stage 39 is the highest index with a block, and it only configures slot 0. Any index
        // above 39 or below 0 matches nothing and ends with the reset values.
        if(stageIndex == 39) {
            HG.tutorial.slots[0].setup(386, true);
            HG.tutorial.slots[0].direction = -1;
        }
    }
}
