/*
 * Manages the heroes in play: a roster built once from StartingLoadout, and up to maxUnits of them
 * placed into a packed slots array by addUnit and taken out by removeUnit. Each frame, update()
 * sets the shared allIdle and anyAlive flags, pays out deferred experience, runs the defeat
 * countdown, and then steps every hero through dying, falling, acting, auto-firing or reviving.
 * assignPaths gives the first reachable selected hero a full path and spreads the others around
 * its end point. Selection, the shop and event screens, and score flags are coordinated through
 * static fields on HG.
 */
package game;

import java.util.Vector;

import unnamed.HG;

public final class Formation {
    /**
     * Capacity of slots, set to 4 in the static block. The slots array is sized from it in the
     * constructor, so changing it later does not resize an existing Formation.
     */
    public static int maxUnits;
    /**
     * Roster holding one Hero per StartingLoadout entry. addUnit only copies references from here
     * into slots.
     */
    public Vector units;
    /**
     * Heroes in play, packed into indices 0..count-1 with null after them. Every per-hero loop
     * relies on that packing.
     */
    public Hero[] slots;
    public int count;
    /**
     * Index of the single selected hero, or -1 when every hero is selected, as cycleSelection
     * leaves it.
     */
    public int selectedIndex;
    /**
     * Written by findTarget: the slot of the nearest hero, or -1 when none qualified.
     */
    public int targetIndex;
    public Inventory primaryQueue;
    public Inventory secondaryQueue;
    public ShopScreen orders;
    public Squad event;
    /**
     * One-element arrays filled by updateTotals. maxTotal only ever rises and is capped at 1000.
     */
    public int currentTotal[];
    public int maxTotal[];
    /**
     * Recomputed by update() each frame: true only when no hero in slots is shielded. It gates the
     * reward payout and the revival of fallen heroes.
     */
    public boolean allIdle;
    public boolean anyAlive;
    public boolean hasKey;
    public boolean hasGoal;
    public boolean started;
    /**
     * Experience held back until update() sees allIdle, then passed to awardExperience and reset
     * to 0.
     */
    public int pendingReward;
    /**
     * Defeat countdown. update() resets it to 2500 while any hero is alive, so it only runs down
     * once every hero is dead.
     */
    private int timer;
    public Stage world;
    /**
     * x, y pairs indexed by slot: slot 0 (0,-20), slot 1 (-14,-6), slot 2 (14,6), slot 3 (0,20).
     * There are only four pairs, so moveFormation needs count to stay within 4.
     */
    private static int formationOffsets[];

    static {
        maxUnits = 4;
        formationOffsets = (new int[] {
            0, -20, -14, -6, 14, 6, 0, 20
        });
    }
    /**
     * Builds the roster from the first column of each StartingLoadout entry and leaves slots empty
     * until addUnit. The two queues are created with opposite flag pairs, (true, false) and
     * (false, true).
     */
    public Formation(Stage world) {
        slots = new Hero[Formation.maxUnits];
        count = 0;
        selectedIndex = -1;
        targetIndex = -1;
        units = new Vector();

        this.world = world;
        for (int i = 0; i < StartingLoadout.entries.length; i++) 
        {
            units.addElement(new Hero(StartingLoadout.entries[i][0]));
        }

        primaryQueue = new Inventory(true, false, this);
        secondaryQueue = new Inventory(false, true, this);
        currentTotal = new int[1];
        maxTotal = new int[1];
    }

    /**
     * Returns the hero placed, or null when the typeId is already in slots, the formation is full,
     * or no roster hero has that typeId.
     */
    public final Hero addUnit(int typeId, int x, int y) {
        Hero added = null;
        int found = 0;
        // Scans the whole slots array, null entries included, so a typeId can be in play at most
        // once.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].typeId == typeId) {
                found = 1;
            }
        }
        if (count < maxUnits && found == 0) {
            // Every roster hero whose typeId matches is put in the next free slot, marked
            // selected, placed at (x, y) and registered with the world.
            for (int j = 0; j < units.size(); j++) {
                Hero candidate;
                if ((candidate = (Hero) this.units.elementAt(j)).typeId == typeId) {
                    slots[count] = candidate;
                    slots[count].selected = true;
                    slots[count].posX = x;
                    slots[count].posY = y;
                    count++;
                    world.register(candidate);
                    added = candidate;
                }
            }
        }
        return added;
    }

    /**
     * Takes the hero out of the world's players and ordered lists and shifts the later slots down
     * by one to keep the array packed.
     */
    public final void removeUnit(int typeId) {
        for (int idx = 0; idx < count; idx++) {
            if (slots[idx].typeId == typeId) {
                world.players.removeElement(slots[idx]);
                world.ordered.removeElement(slots[idx]);
                for (int shift = idx; shift < count - 1; shift++) {
                    slots[shift] = slots[shift + 1];
                }
                slots[count - 1] = null;
                count--;
                // the heroes after it moved down a slot; a removed selected hero passes the selection on
                if (selectedIndex > idx) {
                    selectedIndex--;
                } else if (selectedIndex == idx) {
                    selectedIndex--;
                    cycleSelection();
                }
            }
        }
    }

    /**
     * Places the heroes straight onto the centre of the tile plus their slot offset. Example with
     * tileSize 16 and tile (3,5): the centre is (56,88), so slot 1 lands at (42,82).
     */
    public final void moveFormation(int tileX, int tileY) {
        int cx = tileX * HG.tileSize + HG.tileSize / 2;
        int cy = tileY * HG.tileSize + HG.tileSize / 2;
        for (int idx = 0; idx < count; idx++) {
            int dx = cx + formationOffsets[idx << 1] - slots[idx].posX;
            int dy = cy + formationOffsets[idx << 1 | 1] - slots[idx].posY;
            slots[idx].posX += dx;
            slots[idx].posY += dy;
            // The reorder flag is false when the hero moved down the screen (dy > 0) and true
            // otherwise.
            if (dy > 0) {
                HG.objects.reorder(slots[idx], false);
            } else {
                HG.objects.reorder(slots[idx], true);
            }
        }

        // Sets the scroll deltas that take the view from (viewX, viewY) to the formation centre.
        HG.scrollDx = cx - HG.viewX;
        HG.scrollDy = cy - HG.viewY;
    }

    /**
     * Starts at startIndex and wraps through all count slots. The first selected hero that is in
     * the same pathfinding region as the target and gets a path of at least two points becomes the
     * leader. Every later selected hero follows it. Returns the leader's slot, or -1 when none
     * qualified.
     */
    public final int assignPaths(int targetX, int targetY, PathFinder finder, int startIndex) {
        int first = 1;
        int leader = -1;
        int secondX = 0;
        int secondY = 0;
        int anchorX = 0;
        int anchorY = 0;
        int beforeX = 0;
        int beforeY = 0;
        int firstX = 0;
        int firstY = 0;
        // Gives each call a different starting angle. The spreading loop below wraps this angle at
        // 512, not 360.
        int angle = (Gfx.random(360) + startIndex * 60) % 360;
        for (int k = startIndex; k < count + startIndex; k++) {
            int idx = k % count;
            if (slots[idx].selected) {
                if (first != 0) {
                    // regions is indexed by tile column and row. A hero whose region differs from
                    // the target's is skipped without a path, and the next selected hero is tried
                    // as the leader.
                    if (finder.regions[slots[idx].posX / HG.tileSize][slots[idx].posY / HG.tileSize] == finder.regions[targetX / HG.tileSize][targetY / HG.tileSize]) {
                        slots[idx].path = new Path();
                        slots[idx].path  = finder.findPath(slots[idx], targetX, targetY);
                        // At least two points are needed because the leader's second point and its
                        // second-to-last point are both read below.
                        if (slots[idx].path.points.size() > 1) {
                            slots[idx].updatePathState();
                            IntPair p1;
                            // Keeps the leader path's second, first, last (anchor) and
                            // second-to-last points; followers reuse them in the steps below.
                            secondX = (p1 = (IntPair) slots[idx].path.points.elementAt(1)).first;
                            secondY = p1.second;
                            IntPair p2;
                            firstX = (p2 = (IntPair) slots[idx].path.points.elementAt(0)).first;
                            firstY = p2.second;
                            IntPair p3;
                            anchorX = (p3 = (IntPair) slots[idx].path.points.elementAt(slots[idx].path.points.size() - 1)).first;
                            anchorY = p3.second;
                            IntPair p4;
                            beforeX = (p4 = (IntPair) slots[idx].path.points.elementAt(slots[idx].path.points.size() - 2)).first;
                            beforeY = p4.second;
                            leader = idx;
                            first = 0;
                        }
                    }
                } else {
                    // followers reuse the leader's path where possible and spread around its end point
                    if (finder.isClear(slots[idx].posX, slots[idx].posY, secondX, secondY, false)) {
                        Path route;
                        (route = new Path()).append(slots[leader].path);
                        route.points.removeElementAt(0);
                        route.points.insertElementAt(new IntPair(slots[idx].posX, slots[idx].posY), 0);
                        slots[idx].path = route;
                    } else if (finder.isClear(slots[idx].posX, slots[idx].posY, firstX, firstY, false)) {
                        Path route;
                        (route = new Path()).append(slots[leader].path);
                        route.points.insertElementAt(new IntPair(slots[idx].posX, slots[idx].posY), 0);
                        route.lastIndex++;
                        slots[idx].path = route;
                    } else {
                        slots[idx].path = new Path();
                        slots[idx].path = finder.findPath(slots[idx], targetX, targetY);
                    }
                    if (slots[idx].path != null) {
                        // Each follower starts 60 further round, and then 16 more on every try, so
                        // followers fan out around the anchor. The radius starts at tileSize,
                        // since (tileSize << 3) / 8 equals tileSize.
                        angle += 60;
                        int radius = (HG.tileSize << 3) / 8;
                        int placed = 0;
                        int rounds = 0;
                        while (placed == 0) {
                            angle += 16;
                            // Each full lap widens the circle by tileSize/8. Example: with
                            // tileSize 16 the radius goes 16, 18, 20 and so on.
                            if (angle > 512) {
                                angle -= 512;
                                radius += HG.tileSize / 8;
                                // no clear point even past the map's size (or within the clamped radius): keep the end point
                                if (++rounds > 8 * (HG.gridMap.width + HG.gridMap.height)) {
                                    placed = 1;
                                }
                            }
                            // A hero in state 2 has its radius held to three quarters of
                            // getRange(), so that limit applies on every try.
                            if (slots[idx].state == 2) {
                                radius = Math.min(radius, slots[idx].getRange() * 3 / 4);
                            }
                            // Dividing by 65536 treats the Gfx.cos and Gfx.sin results as values
                            // scaled by 65536.
                            int offX = Gfx.cos(angle) * radius / 65536;
                            int offY = Gfx.sin(angle) * radius / 65536;
                            IntPair p1;
                            // The candidate point must lie strictly inside the map's pixel bounds.
                            if ((p1 = new IntPair(anchorX + offX, anchorY + offY)).first > 0 && p1.second > 0 && p1.first < HG.gridMap.width * HG.tileSize && p1.second < HG.gridMap.height * HG.tileSize) {
                                // If the point is visible from the leader's second-to-last point,
                                // it replaces the path's last point, and lastIndex is decremented
                                // to match the removal. Otherwise, if it is visible from the
                                // anchor, it is appended after the end.
                                if (finder.isClear(p1.first, p1.second, beforeX, beforeY, false) && slots[idx].path.points.size() > 1) {
                                    slots[idx].path.points.removeElementAt(slots[idx].path.points.size() - 1);
                                    slots[idx].path.lastIndex--;
                                    slots[idx].path.addPoint(p1);
                                    placed = 1;
                                } else if (finder.isClear(p1.first, p1.second, anchorX, anchorY, false)) {
                                    slots[idx].path.addPoint(p1);
                                    placed = 1;
                                }
                            }
                        }
                        slots[idx].updatePathState();
                    }
                }
            }
        }
        return leader;
    }

    /**
     * Order per frame: status flags, then the reward payout, score flags, the defeat countdown,
     * and finally the per-hero state steps.
     */
    public final void update() {
        anyAlive = false;
        allIdle = true;
        for (int i = 0; i < count; i++) {
            if (slots[i].shielded) 
            {
                allIdle = false;
            }
            
            if (!slots[i].dead) 
            {
                anyAlive = true;
                timer = 2500;
            }
        }

        // Experience is paid out only once no hero is shielded.
        if (allIdle && pendingReward > 0) {
            awardExperience(pendingReward, this);
            pendingReward = 0;
            HG.outOfAmmoShown = false;
        }

        if (!HG.scoreBoard.hasFlag(113) && HG.totalTime >= 210000) {
            HG.scoreBoard.addId(113);
        }

        if (!HG.scoreBoard.hasFlag(119) && HG.totalTime >= 300000) {
            HG.scoreBoard.addId(119);
        }

        if (!HG.scoreBoard.hasFlag(118) && count >= 3 && !allIdle) {
            HG.scoreBoard.addId(118);
        }

        // Once every hero is dead the timer drops by frameDelta each frame. After 2500 it keeps
        // setting pendingRequest every frame: 992 when SaveState.savedMask is positive, 991
        // otherwise.
        if (!anyAlive) {
            timer -= HG.frameDelta;
            if (timer <= 0) {
                if (SaveState.savedMask > 0) {
                    HG.pendingRequest = 992;
                } else {
                    HG.pendingRequest = 991;
                }
            }
        }

        for (int i = 0; i < count; i++) {
            slots[i].updateSkills();

            // A newly dead hero gets its death animation and loses both targets. flagged with
            // fallStart 1000 routes it to the falling branch on later frames. The sound depends on
            // whether effectFrame is below 46.
            if (slots[i].hp <= 0 && !slots[i].dead) {
                slots[i].dead = true;
                slots[i].tileCol = 0;
                slots[i].tileRow = 0;
                slots[i].animFrame = 0;
                slots[i].frameIndex = slots[i].deathAnim;
                slots[i].target = null;
                slots[i].pendingTarget = null;
                slots[i].flagged = true;
                slots[i].fallStart = 1000;
                slots[i].time = 1000;
                if (slots[i].effectFrame < 46) {
                    Gfx.playSound(12);
                } else {
                    Gfx.playSound(13);
                }

            } else if (slots[i].flagged) 
            {
                // updateFall runs until fallStart is no longer positive. Clearing flagged then
                // leaves the dead hero for the revive branch.
                slots[i].updateFall();

                if (slots[i].fallStart <= 0) {
                    slots[i].flagged = false;
                    slots[i].fallStart = 0;
                }

            } else if (!slots[i].dead) {
                slots[i].frameIndex = slots[i].walkAnim;
                // While actionType is positive the hero shows idleAnim facing a Sprite
                // actionTarget. actionTotal runs down by frameDelta, and finishAction is called
                // once it drops below 0.
                if (slots[i].actionType > 0) {
                    slots[i].frameIndex = slots[i].idleAnim;
                    slots[i].tileCol = 0;
                    if (slots[i].actionTarget instanceof Sprite) {
                        Sprite targetSprite = (Sprite) slots[i].actionTarget;
                        slots[i].tileRow = Hero.direction(targetSprite.posX - slots[i].posX, targetSprite.posY - slots[i].posY);
                    }

                    slots[i].animFrame = Hero.frameIndex(slots[i].tileCol, slots[i].tileRow, slots[i].frameIndex);
                    slots[i].actionTotal -= HG.frameDelta;
                    if (slots[i].actionTotal < 0) {
                        slots[i].finishAction();
                    }
                } else 
                {
                    // A finished path is dropped, so the null-path checks below treat the hero as
                    // stationary.
                    if (slots[i].path != null && slots[i].path.isDone()) 
                    {
                        slots[i].path = null;
                    }
                    boolean rearm2 = false;
                    Unit rearmWeapon = null;

                    // Only a Unit in the current weapon slot counts. Both currentHp and hpCap run
                    // down by frameDelta, and only when both reach 0 are they clamped and the
                    // firing decisions below made.
                    if(slots[i].weapons[slots[i].weaponIndex] != null && slots[i].weapons[slots[i].weaponIndex] instanceof Unit)
                    {
                        Unit weaponUnit = (Unit) slots[i].weapons[slots[i].weaponIndex];
                        
                        rearmWeapon = weaponUnit;
                        weaponUnit.currentHp -= HG.frameDelta;
                        rearmWeapon.hpCap -= HG.frameDelta;
                        if (rearmWeapon.currentHp <= 0 && rearmWeapon.hpCap <= 0) {
                            rearmWeapon.currentHp = 0;
                            rearmWeapon.hpCap = 0;

                            // A stationary hero with hasTarget set is cleared to fire.
                            if (slots[i].path == null && slots[i].hasTarget)
                            {
                                rearm2 = true;
                            }

                            // A durability-99 weapon keeps firing only at a living pendingTarget.
                            // Otherwise selectWeapon is called.
                            if (rearmWeapon.durability == 99)
                            {
                                if (slots[i].pendingTarget != null)
                                {
                                    if (!slots[i].pendingTarget.dead)
                                    {
                                        rearm2 = true;
                                    } 
                                    else 
                                    {
                                        slots[i].selectWeapon();
                                    }
                                }   
                                else
                                {
                                    slots[i].selectWeapon();
                                }
                            }

                            // A durability-50 weapon keeps firing while countAttacks estimates at
                            // least one more hit. Otherwise the target is dropped and selectWeapon
                            // is called.
                            if (rearmWeapon.durability == 50)
                            {
                                if (slots[i].pendingTarget == null)
                                {
                                    slots[i].selectWeapon();
                                } 
                                else
                                {
                                    if (countAttacks(slots[i].pendingTarget, rearmWeapon) > 0)
                                    {
                                        rearm2 = true;
                                    } 
                                    else {
                                        slots[i].pendingTarget = null;
                                        slots[i].selectWeapon();
                                    }
                                }
                            } 

                            // A dead pendingTarget clears both targets and puts the hero back to
                            // state 0.
                            if (slots[i].pendingTarget != null && slots[i].pendingTarget.dead)
                            {
                                slots[i].pendingTarget = null;
                                slots[i].target = null;
                                slots[i].state = 0;
                            }
                        }
                    }
                    
                    // With activeSlots[1] set, firing is cancelled unless the pendingTarget is a
                    // Minion. A null target is not a Minion, so it is cancelled too.
                    if (!(slots[i].pendingTarget instanceof Minion) && slots[i].activeSlots[1])
                    {
                        rearm2 = false;
                    }

                    if (rearm2) 
                    {
                             int unitHpLost = 0;
                             // The search limit starts at the full reach. Example: reach 30 and
                             // tileSize 16 give 48. The list scanned depends on pendingTarget:
                             // slots for a Hero, world.links for a Link, and otherwise
                             // world.buildings read as Minions.
                             int closestTarget = rearmWeapon.reach * HG.tileSize / 10;
                             int objCount = world.buildings.size();
                             int rangeMultiplier = 127;
                             Creature bestTarget = null;
                             
                                if (slots[i].pendingTarget instanceof Hero) 
                                {
                                    objCount = count;
                                }
                                if (slots[i].pendingTarget instanceof Link) 
                                {
                                    objCount = world.links.size();
                                }
                                if (slots[i].pendingTarget == null) 
                                {
                                    // rangeMultiplier is 127 with a pendingTarget and 123 without.
                                    // A qualifying building masks it with 102, giving 102 or 98.
                                    rangeMultiplier = 123;
                                }
                             
                            for (int j = 0; j < objCount; j++) 
                            {
                                Creature candidate;
                                
                                if (slots[i].pendingTarget instanceof Hero) 
                                {
                                    if (!(candidate = slots[j]).dead && candidate == slots[i].pendingTarget)
                                    {
                                        unitHpLost = 1;
                                    }
                                } 
                                else if (slots[i].pendingTarget instanceof Link) 
                                {
                                    if (!(candidate = (Link)world.links.elementAt(j)).dead && candidate == slots[i].pendingTarget)
                                    {
                                        unitHpLost = 1;
                                    }
                                } 
                                else 
                                {
                                    // A building counts if it is active, not dead, and either
                                    // hostile or the pendingTarget itself.
                                    if ((candidate = (Minion)world.buildings.elementAt(j)).active && !candidate.dead && (((Minion)candidate).hostile || candidate == slots[i].pendingTarget))
                                    {
                                        unitHpLost = 1;
                                        rangeMultiplier &= 102;
                                    }
                                }
                                
                                if(unitHpLost != 0)
                                {
                                   int distance;
                                   // Without a pendingTarget, the nearest candidate in line of
                                   // sight wins, and closestTarget shrinks with each find. With
                                   // one, only that target within full reach counts.
                                   if ( ((distance = PathFinder.distance(candidate.posX, candidate.posY, slots[i].posX, slots[i].posY)) < closestTarget && slots[i].pendingTarget == null) || (candidate == slots[i].pendingTarget && distance < ((rearmWeapon.reach * HG.tileSize)/10)))
                                   {
                                    if (HG.pathMap.isClear(candidate.posX, candidate.posY, slots[i].posX, slots[i].posY, true))
                                    {
                                        bestTarget = candidate;
                                        closestTarget = distance;
                                    }
                                    
                                    // Reaching the pendingTarget ends the scan, even when the line
                                    // of sight is blocked.
                                    if (candidate == slots[i].pendingTarget) 
                                    {
                                            j = objCount;
                                    }

                                   }

                                    unitHpLost = 0;

                                }
                            }
                            
                            // When fireAttack returns false, the hero switches weapon via
                            // selectWeapon and goes to state 1.
                            if (bestTarget != null && !ProjectileSystem.fireAttack(slots[i].posX, slots[i].posY, slots[i], bestTarget, closestTarget, rangeMultiplier)) 
                            {
                                slots[i].selectWeapon();
                                slots[i].state = 1;
                            }
                        }

                    // The hero's own update result decides how the world reorders it.
                    world.reorder(slots[i], slots[i].update());
                }
            
                } else if (allIdle && anyAlive) {
                    
                    // A fallen hero that has finished falling is revived only when no hero is
                    // shielded and at least one is alive. It comes back with 1 hp, in the idle
                    // pose on row 2.
                    slots[i].hp = 1;
                    slots[i].dead = false;
                    slots[i].stopFalling();
                    slots[i].tileCol = 0;
                    slots[i].tileRow = 2;
                    slots[i].frameIndex = slots[i].idleAnim;
                    slots[i].animFrame = Hero.frameIndex(slots[i].tileCol, slots[i].tileRow, slots[i].frameIndex);
                if (!HG.scoreBoard.hasFlag(112)) {
                    HG.scoreBoard.addId(112);
                }
            }
        }
    }

    /**
     * unitId is a slot index, not a typeId. Every other hero in play is deselected.
     */
    public final void selectUnit(int unitId) {
        for (int i = 0; i < this.count; i++) {
            slots[i].selected = false;
        }
        slots[unitId].selected = true;
    }

    /**
     * Cycles the selection 0, 1, …, count-1, then -1 (all selected). While the shop is open it
     * wraps to 0 instead. Example with count 3: -1→0→1→2→-1.
     */
    public final void cycleSelection() {
        if (this.selectedIndex == this.count - 1) {
            if (!HG.shopOpen) {
                for (int i = 0; i < this.count; i++) {
                    if (this.slots[i] != null) {
                        this.slots[i].selected = true;
                    }
                }
                this.selectedIndex = -1;
                return;
            }
            this.selectedIndex = 0;
            this.selectUnit(this.selectedIndex);
            return;
        }
        this.selectedIndex++;
        this.selectUnit(this.selectedIndex);
    }

    /**
     * Only mode 3 searches. Any other mode returns defaultValue unchanged with targetIndex -1.
     */
    public final int findTarget(int defaultValue, int x, int y, int mode, boolean requireFront) {
        boolean inFront = false;
        int result = 0;
        // Squared-distance limits: 576 normally and 1152 when requireFront is set.
        int bestDist = 576;
        if (requireFront) {
            bestDist = 1152;
        }

        this.targetIndex = -1;
        if (mode == 3) {
            for (int idx = 0; idx < this.count; idx++) {
                this.slots[idx].enabled = false;
                inFront = false;
                // With requireFront, a hero must also pass a test with its y, less offsetX, moved
                // 8 lower and the squared y term scaled by 2/3, kept under 576.
                if (requireFront && (this.slots[idx].posX - x) * (this.slots[idx].posX - x)
                        + ((this.slots[idx].posY - this.slots[idx].offsetX - y - 8) * (this.slots[idx].posY - this.slots[idx].offsetX - y - 8) << 1) / 3 < 576) {
                    inFront = true;
                }

                int distance;
                // Example: a hero at (10,30) with offsetX 0 and the point (0,10) gives 100 + 400 =
                // 500, which is under 576.
                if ((!requireFront || inFront != false)
                        && (distance = (this.slots[idx].posX - x) * (this.slots[idx].posX - x)
                        + (this.slots[idx].posY - this.slots[idx].offsetX - y) * (this.slots[idx].posY - this.slots[idx].offsetX - y)) < bestDist) {
                    bestDist = distance;
                    this.targetIndex = idx;
                }
            }

            // Only the nearest hero is left enabled, and the return value becomes 4.
            if (targetIndex >= 0) {
                this.slots[targetIndex].enabled = true;
                defaultValue = 4;
            }
        }

        return defaultValue;
    }

    /**
     * Sums the amounts of durability-0 Consumables in primaryQueue; the outer loop runs once.
     * Example: a current total of 1200 against a max of 800 sets the max to 1000.
     */
    public final void updateTotals() {
        Formation formation = this;

        for (int i = 0; i <= 0; i++) {
            formation.currentTotal[0] = 0;

            for (int j = 0; j < formation.primaryQueue.items.size(); j++) {
                Item item;
                if ((item = (Item) formation.primaryQueue.items.elementAt(j)) instanceof Consumable && item.durability == 0) {
                    formation.currentTotal[0] += item.amount;
                }
            }

            if (formation.currentTotal[0] > formation.maxTotal[0]) {
                formation.maxTotal[0] = Math.min(formation.currentTotal[0], 1000);
            }
        }
    }

    /**
     * Runs removeExpired with inv on both queues.
     */
    public final void addToQueues(Inventory inv) {
        this.primaryQueue.removeExpired(inv);
        this.secondaryQueue.removeExpired(inv);
    }

    /**
     * healthLost is the percentage of maxHp missing. Counts hits of the average damage while half
     * a hit is still below what remains. Example: hp 40/100 gives 60, damage 30 gives 15; 15<60
     * and 15<30 make 2 attacks.
     */
    public static int countAttacks(Creature creature, Unit unit) {
        int attacks = 0;
        int healthLost = 100 - creature.hp * 100 / creature.maxHp;
        int damage = (unit.minDamage + unit.maxDamage) / 2;

        while (damage * 50 / 100 < healthLost) {
            ++attacks;
            healthLost -= damage;
        }

        return attacks;
    }

    /**
     * Adds amount to every hero's experience. Then, for each of four upgrade slots, it counts how
     * many of levels 1 and 2 above levelCaps[j] that experience covers, restarting from the full
     * experience for each slot.
     */
    public final void awardExperience(int amount, Object source) {
        Formation formation = this;
        int i = 0;

        while (i < formation.count) {
            formation.slots[i].experience += amount;
            int levelsGained = 0;
            for (int j = 0; j < 4; ++j) {
                int remaining = formation.slots[i].experience;
                Upgrade upgrade;
                if ((upgrade = formation.slots[i].upgrades[j]) != null) {
                    for (int level = 1; level < 3; ++level) {
                        if (level > formation.slots[i].levelCaps[j]) {
                            // Example: experience 150, costs [100,200] and cap 0 make level 1
                            // affordable with 50 left, but not level 2, so 1 level is counted.
                            if (remaining >= (upgrade.levelCosts[level - 1])) {
                                remaining -= upgrade.levelCosts[level - 1];
                                ++levelsGained;
                            }
                        }
                    }
                }
            }

            // levelUpReady and flag 107 are raised only when the count beats the stored
            // levelsAffordable, so a repeat award does not raise them again.
            if (levelsGained > formation.slots[i].levelsAffordable) {
                formation.slots[i].levelsAffordable = levelsGained;
                
                formation.slots[i].levelUpReady = true;
                if (!HG.scoreBoard.hasFlag(107)) {
                    HG.scoreBoard.addId(107);
                }
            }

            ++i;
        }

        HG.queue.openSlot(0);
        // A ScriptedEvent source adds a titled message and a sound. The amount message is added
        // for every source, before the slots are shifted.
        if (source instanceof ScriptedEvent) {
            ScriptedEvent event = (ScriptedEvent) source;
            HG.queue.addText(new StringBuffer().append(Gfx.getString(491)).append(": ").append(Gfx.getString(event.titleText)).toString(), 7, 2500);
            Gfx.playSound(20);
        }

        HG.queue.addTextDefault(new StringBuffer().append(Gfx.getString(501)).append(": ").append(amount).toString(), 2);
        HG.queue.shiftSlots();
    }

    /**
     * Opens the shop over primaryQueue. HG.shopOpen also changes how cycleSelection wraps, and
     * canPlace is cleared while it is up.
     */
    public final void beginPrimaryOrders() {
        this.orders = new ShopScreen(this.primaryQueue, this, true);
        HG.shopOpen = true;
        HG.canPlace = false;
    }

    public final void beginSecondaryOrders() {
        this.orders = new ShopScreen(this.secondaryQueue, this, true);
        HG.shopOpen = true;
        HG.canPlace = false;
    }

    /**
     * Like beginPrimaryOrders, but with the false flag and opening straight to shopType.
     */
    public final void beginOrder(int shopType) {
        this.orders = new ShopScreen(this.primaryQueue, this, false);
        this.orders.openShop(shopType);
        HG.shopOpen = true;
        HG.canPlace = false;
    }

    /**
     * Starts a Squad on HG.lanes and switches to range view with placing turned off.
     */
    public final void beginEvent(int eventType, int val1, int val2) {
        this.event = new Squad(eventType, HG.lanes, val1, val2);
        HG.inRangeView = true;
        HG.canPlace = false;
    }

    /**
     * Only living heroes are restored to full hp and mp; dead heroes are left as they are.
     */
    public final void refillHealth() {
        for (int i = 0; i < this.count; i++) {
            if (!this.slots[i].dead) {
                this.slots[i].mp = this.slots[i].maxMp;
                this.slots[i].hp = this.slots[i].maxHp;
            }
        }
    }
}
