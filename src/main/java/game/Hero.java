/*
 * Builds a player-side creature from one StartingLoadout row, advances its upgrade effects each
 * frame, saves and restores its extra state, and draws its markers and action bar. The constructor
 * fills equipment, weapons and up to four upgrades from that row before calling recalcStats and
 * selectWeapon. updateSkills treats HG.frameDelta as the elapsed time, so each call moves every
 * timer, MP and charge value forward by one frame. setSlotActive writes activeSlots 0 to 3, and
 * updateSkills reads them back into upgrade flags and into MP drain. saveExtra and loadExtra share
 * one byte layout.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Hero extends Creature {
    public boolean selected = true;
    public Upgrade[] upgrades;
    public int[] levelCaps;
    public boolean[] activeSlots;
    public int[] slotValues;
    public int experience;
    public int typeId;
    public int tableIndex = 0;
    public int nameId;
    public boolean hasPendingAction;
    public Minion spotter;
    public int charge;
    public int maxCharge;
    public int portraitIcon;
    public int portraitFrame;
    public int statA;
    public int statB;
    public int statC;
    public int statD;
    /**
     * Counts down from 1000 after setCombatStats, and timer is cleared once it goes below zero.
     */
    private int resetTimer;
    public int timer;
    public int levelsAffordable;
    public boolean levelUpReady;

    public Hero(int loadoutIndex) {
        this.equipment = new Equipment[3];
        this.weapons = new Item[2];
        this.activeSlots = new boolean[8];
        this.slotValues = new int[8];
        this.upgrades = new Upgrade[4];
        this.levelCaps = new int[4];
        this.upgrades[0] = null;
        this.upgrades[1] = null;
        this.upgrades[2] = null;
        this.upgrades[3] = null;
        setPosition(0, 0);
        this.active = true;
        this.typeId = loadoutIndex;
        this.tableId = loadoutIndex;
        // Linear search for the row whose column 0 equals loadoutIndex. If no row matches,
        // tableIndex stays 0 and the first row is used.
        int i = 0;
        while (true) {
            if (i >= StartingLoadout.entries.length) {
                break;
            } else if (StartingLoadout.entries[i][0] == loadoutIndex) {
                this.tableIndex = i;
                i = StartingLoadout.entries.length;
                break;
            } else {
                i++;
            }
        }
        this.nameId = StartingLoadout.entries[this.tableIndex][1];
        // Column 8 packs the idle animation into its low 16 bits, and bit 16 moves the rest
        // animation one frame on. The other animations follow the rest animation in sequence, so
        // 0x10005 gives idle 5, rest 6, walk 7, melee 8, ranged 9 and death 10.
        this.idleAnim = 65535 & StartingLoadout.entries[this.tableIndex][8];
        this.restAnim = this.idleAnim;
        if ((StartingLoadout.entries[this.tableIndex][8] & 65536) > 0) {
            this.restAnim++;
        }
        this.walkAnim = this.restAnim + 1;
        this.meleeAnim = this.restAnim + 2;
        this.rangedAnim = this.restAnim + 3;
        this.deathAnim = this.restAnim + 4;
        this.effectFrame = StartingLoadout.entries[this.tableIndex][11];
        // Steps back until Gfx reports that the frame exists.
        while (!Gfx.hasFrame(this.effectFrame)) {
            this.effectFrame--;
        }
        this.deathEffect = StartingLoadout.entries[this.tableIndex][26];
        this.experience = StartingLoadout.entries[this.tableIndex][2];
        this.rewardBonus = StartingLoadout.entries[this.tableIndex][3];
        // HP and MP are kept at 1000 times the table value, and both start full.
        this.baseMaxHp = StartingLoadout.entries[this.tableIndex][4] * 1000;
        this.baseMaxMp = StartingLoadout.entries[this.tableIndex][5] * 1000;
        this.hp = this.baseMaxHp;
        this.mp = this.baseMaxMp;
        // Shifting left by 2 and halving doubles the table value, so 7 becomes 14.
        this.offsetX = (StartingLoadout.entries[this.tableIndex][25] << 2) / 2;
        // Columns 14 to 16 hold equipment, 12 to 13 hold weapons, and 17 to 24 hold four upgrade
        // id and level-cap pairs at 17+2k and 18+2k. A negative id leaves that slot empty.
        for (int i2 = 0; i2 < 3; i2++) {
            if (StartingLoadout.entries[this.tableIndex][i2 + 14] >= 0) {
                this.equipment[i2] = new Equipment(StartingLoadout.entries[this.tableIndex][i2 + 14]);
            }
        }
        new Inventory(true, false, this);
        for (int i3 = 0; i3 < 2; i3++) {
            if (StartingLoadout.entries[this.tableIndex][i3 + 12] >= 0) {
                this.weapons[i3] = Inventory.createItem(StartingLoadout.entries[this.tableIndex][i3 + 12], 1);
            }
        }
        for (int i4 = 0; i4 < 4; i4++) {
            if (StartingLoadout.entries[this.tableIndex][(i4 << 1) + 17] >= 0) {
                this.upgrades[i4] = new Upgrade(StartingLoadout.entries[this.tableIndex][(i4 << 1) + 17]);
                this.upgrades[i4].applyUnlock(this);
            }
            // The level cap is stored even when the upgrade slot in that pair is empty.
            this.levelCaps[i4] = StartingLoadout.entries[this.tableIndex][(i4 << 1) + 17 + 1];
        }
        this.portraitIcon = StartingLoadout.entries[this.tableIndex][27];
        this.portraitFrame = StartingLoadout.entries[this.tableIndex][28];
        recalcStats();
        selectWeapon();
        this.moveSpeed = this.rewardBonus;
        this.hasPath = false;
        this.levelsAffordable = 0;
        this.animFrame = 0;
        this.tileCol = 0;
        this.tileRow = 0;
        this.frameIndex = this.idleAnim;
    }

    public final void updatePathState() {
        this.hasPath = true;
        selectWeapon();
    }

    /**
     * Called once per frame. Slots 4 to 7 are cleared first, so only upgrades present on this call
     * can switch them on again. moveSpeed goes back to its base value so that case 31 can scale it
     * afresh.
     */
    public final void updateSkills() {
        this.activeSlots[4] = false;
        this.activeSlots[5] = false;
        this.activeSlots[6] = false;
        this.activeSlots[7] = false;
        this.shieldTime -= HG.frameDelta;
        this.shieldFlash -= HG.frameDelta;
        this.cooldown -= HG.frameDelta;
        this.moveSpeed = this.rewardBonus;
        if (this.shieldTime <= 0) {
            this.shielded = false;
        }
        if (!this.shielded && !this.dead && !this.activeSlots[1]) {
            // MP regenerates at maxMp/10000 per unit of frameDelta, but only when the hero is
            // unshielded, alive and slot 1 is off. With maxMp 50000 and frameDelta 50 that adds
            // 250, and the total is clamped to maxMp.
            this.mp += (this.maxMp / 10000) * HG.frameDelta;
            if (this.mp > this.maxMp) {
                this.mp = this.maxMp;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (this.upgrades[i] != null) {
                // The drain factor falls by 10 per level above 1, so cap 1 gives 100 and cap 3
                // gives 80.
                int execResist = 100 - ((this.upgrades[i].levelCap - 1) * 10);
                // Dispatches on the upgrade's durability code. Each slot value is levelCaps[k]
                // plus the level cap of upgrade k, where k is fixed by the case and not by the
                // loop index.
                switch (this.upgrades[i].durability) {
                    case 1:
                        // Fills weapon slot 1 only while it is empty, so an existing weapon there
                        // is kept.
                        if (this.weapons[1] == null) {
                            this.weapons[1] = new Unit(9999, 1);
                            break;
                        } else {
                            break;
                        }
                    case 2:
                        if (this.weapons[1] == null) {
                            this.weapons[1] = new Unit(9998, 1);
                            break;
                        } else {
                            break;
                        }
                    case 3:
                        this.slotValues[4] = this.levelCaps[0] + this.upgrades[0].levelCap;
                        this.activeSlots[4] = true;
                        break;
                    case 11:
                        this.slotValues[0] = this.levelCaps[1] + this.upgrades[1].levelCap;
                        this.upgrades[i].unlocked = this.activeSlots[0];
                        break;
                    case 12:
                        this.slotValues[1] = this.levelCaps[1] + this.upgrades[1].levelCap;
                        if (this.activeSlots[1]) {
                            // With frameDelta 50 and factor 80, MP drops by 800*50*80/10000 = 320.
                            // When MP runs out, slot 1 turns off.
                            this.mp -= (((800 * HG.frameDelta) * execResist) / 10000);
                            if (this.mp < 0) {
                                this.mp = 0;
                                this.activeSlots[1] = false;
                            }
                            // A pending action uses up charge by frameDelta and clears the flag,
                            // so it costs one frame. Without one, charge refills up to maxCharge,
                            // and slot 1 shuts off when charge goes negative.
                            if (this.hasPendingAction) {
                                this.charge -= HG.frameDelta;
                                if (this.charge < 0) {
                                    this.activeSlots[1] = false;
                                }
                                this.hasPendingAction = false;
                            } else {
                                this.charge += HG.frameDelta;
                                if (this.charge > this.maxCharge) {
                                    this.charge = this.maxCharge;
                                }
                            }
                        }
                        this.upgrades[i].unlocked = this.activeSlots[1];
                        break;
                    case 13:
                        // Slowly regenerates health up to a level-dependent share of the maximum
                        if (!this.shielded && !this.dead) {
                            int i2 = this.levelCaps[1] + this.upgrades[1].levelCap;
                            // At level 1 the limit is 40% of maxHp. Each call adds
                            // maxHp/100*frameDelta/100, so maxHp 100000 and frameDelta 50 add 500.
                            if (this.hp < ((this.maxHp * (25 + (i2 * 15))) / 100)) {
                                this.hp += ((this.maxHp / 100) * HG.frameDelta) / 100;
                                break;
                            }
                        }
                        break;
                    case 21:
                        this.slotValues[2] = this.levelCaps[2] + this.upgrades[2].levelCap;
                        this.upgrades[i].unlocked = this.activeSlots[2];
                        break;
                    case 22:
                        this.slotValues[3] = this.levelCaps[2] + this.upgrades[2].levelCap;
                        this.upgrades[i].unlocked = this.activeSlots[3];
                        break;
                    case 23:
                        this.slotValues[6] = this.levelCaps[2] + this.upgrades[2].levelCap;
                        this.activeSlots[6] = true;
                        break;
                    case 31:
                        // Speed scales by (10*level+115)%, so level 2 gives 135% of rewardBonus.
                        this.moveSpeed = (this.rewardBonus * (((this.levelCaps[3] + this.upgrades[3].levelCap) * 10) + 115)) / 100;
                        break;
                    case 32:
                        this.slotValues[7] = this.levelCaps[3] + this.upgrades[3].levelCap;
                        this.activeSlots[7] = true;
                        break;
                    case 33:
                        this.slotValues[5] = this.levelCaps[3] + this.upgrades[3].levelCap;
                        this.activeSlots[5] = true;
                        break;
                }
            }
        }
        this.resetTimer -= HG.frameDelta;
        if (this.resetTimer < 0) {
            this.timer = 0;
        }
        // Each scoreBoard id is added only once, because hasFlag is checked first. Id 105 needs HP
        // below half and a map index other than 1, and id 111 needs MP below a tenth of maximum.
        if (!HG.scoreBoard.hasFlag(105) && this.hp < this.maxHp / 2 && HG.mapIndex != 1) {
            HG.scoreBoard.addId(105);
        }
        if (!HG.scoreBoard.hasFlag(111) && this.mp < this.maxMp / 10) {
            HG.scoreBoard.addId(111);
        }
    }

    /**
     * The second argument goes into statC and the third into statB. The timer value then stays in
     * place for 1000 units of frameDelta before updateSkills clears it.
     */
    public final void setCombatStats(int animation, int frame, int hitSound, int killSound, int variable) {
        this.statA = animation;
        this.statC = frame;
        this.statB = hitSound;
        this.statD = killSound;
        this.timer = variable;
        this.resetTimer = 1000;
    }

    /**
     * Only durability codes 11, 12, 21 and 22 switch a slot (0 to 3). Any other code still plays
     * the sound and sets the combat stats.
     */
    public final void setSlotActive(int slotIndex, boolean activate) {
        switch (this.upgrades[slotIndex].durability) {
            case 11:
                this.activeSlots[0] = activate;
                break;
            case 12:
                this.activeSlots[1] = activate;
                break;
            case 21:
                this.activeSlots[2] = activate;
                break;
            case 22:
                this.activeSlots[3] = activate;
                break;
        }
        // Turning a slot on plays sound 17 and passes -1 for both sound arguments. Turning it off
        // plays sound 18 and passes 291 and 2.
        if (activate) {
            Gfx.playSound(17);
            setCombatStats(this.upgrades[slotIndex].iconId, this.upgrades[slotIndex].iconFrame, -1, -1, 3);
        }
        if (!activate) {
            Gfx.playSound(18);
            setCombatStats(this.upgrades[slotIndex].iconId, this.upgrades[slotIndex].iconFrame, 291, 2, 3);
        }
    }

    /**
     * Each optional item is written as a marker byte, 1 or -1, followed by the item's own data.
     * levelCaps are written after every upgrade marker, and each of the 8 slots takes one 0/1 byte
     * plus an int. loadExtra reads fields in this exact order, so any change here must be matched
     * there. Any failure is rethrown as a RuntimeException that carries only the message text.
     */
    public final void saveExtra(DataOutputStream out) {
        try {
            for (int i = 0; i < 3; i++) {
                if (this.equipment[i] != null) {
                    out.writeByte(1);
                    this.equipment[i].save(out);
                } else {
                    out.writeByte(-1);
                }
            }
            for (int i2 = 0; i2 < 2; i2++) {
                if (this.weapons[i2] != null) {
                    out.writeByte(1);
                    this.weapons[i2].save(out);
                } else {
                    out.writeByte(-1);
                }
            }
            out.writeInt(this.weaponIndex);
            for (int i3 = 0; i3 < 4; i3++) {
                if (this.upgrades[i3] != null) {
                    out.writeByte(1);
                    this.upgrades[i3].save(out);
                } else {
                    out.writeByte(-1);
                }
                out.writeInt(this.levelCaps[i3]);
            }
            for (int i4 = 0; i4 < 8; i4++) {
                if (this.activeSlots[i4]) {
                    out.writeByte(1);
                } else {
                    out.writeByte(0);
                }
                out.writeInt(this.slotValues[i4]);
            }
            out.writeInt(this.experience);
            out.writeInt(this.typeId);
            if (this.hasPendingAction) {
                out.writeByte(1);
            } else {
                out.writeByte(0);
            }
            if (this.spotter != null) {
                out.writeByte(1);
                out.writeByte(this.spotter.level);
            } else {
                out.writeByte(-1);
            }
            out.writeInt(this.charge);
            out.writeInt(this.maxCharge);
        } catch (Throwable th) {
            throw new RuntimeException(th.toString());
        }
    }

    public final void loadExtra(DataInputStream in) {
        // Items are rebuilt through Inventory.createItem from two ints read in order. A slot whose
        // marker is not 1 keeps its current contents instead of being set to null.
        new Inventory(true, true, this);
        try {
            for (int i = 0; i < 3; i++) {
                if (in.readByte() == 1) {
                    this.equipment[i] = (Equipment) Inventory.createItem(in.readInt(), in.readInt());
                }
            }
            for (int i2 = 0; i2 < 2; i2++) {
                if (in.readByte() == 1) {
                    this.weapons[i2] = Inventory.createItem(in.readInt(), in.readInt());
                }
            }
            this.weaponIndex = in.readInt();
            for (int i3 = 0; i3 < 4; i3++) {
                if (in.readByte() == 1) {
                    this.upgrades[i3] = (Upgrade) Inventory.createItem(in.readInt(), in.readInt());
                }
                this.levelCaps[i3] = in.readInt();
            }
            for (int i4 = 0; i4 < 8; i4++) {
                if (in.readByte() == 1) {
                    this.activeSlots[i4] = true;
                } else {
                    this.activeSlots[i4] = false;
                }
                this.slotValues[i4] = in.readInt();
            }
            this.experience = in.readInt();
            this.typeId = in.readInt();
            if (in.readByte() == 1) {
                this.hasPendingAction = true;
            } else {
                this.hasPendingAction = false;
            }
            if (in.readByte() == 1) {
                // The level byte is read even when spotter is null, so the stream stays aligned
                // for the charge fields that follow.
                byte level = in.readByte();
                if (this.spotter != null) {
                    this.spotter.level = level;
                }
            }
            this.charge = in.readInt();
            this.maxCharge = in.readInt();
            // Stats are recomputed from the restored equipment and upgrades.
            recalcStats();
        } catch (Throwable e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Both markers sit 4 pixels below the feet, adjusted by lift and offsetX. Frame 1 is drawn
     * when enabled and frame 0 when selected, and the second one is drawn over the first.
     */
    public final void paintBase(Graphics g, int offsetX, int offsetY, int cameraY) {
        // Markers blink while slot 1 is active
        if (this.enabled && (!this.activeSlots[1] || HG.totalTime % 1000 < 500)) {
            Gfx.drawSprite(g, this.posX - offsetX, ((((this.posY - offsetY) - this.lift) + cameraY) + this.offsetX) + 4, 298, 1, 33);
        }
        if (this.selected && (!this.activeSlots[1] || HG.totalTime % 1000 < 500)) {
            Gfx.drawSprite(g, this.posX - offsetX, ((((this.posY - offsetY) - this.lift) + cameraY) + this.offsetX) + 4, 298, 0, 33);
        }
    }

    public final void paintTop(Graphics g, int offsetX, int offsetY, int cameraY) {
        // Draws a 32-pixel action bar. The filled width is 32*actionTotal/actionDelay, so 10 of 40
        // gives 8 and the rest, (36-w)-4 = 24, is drawn in PALETTE[0]. The check on actionDelay
        // keeps the division from running with zero.
        if (this.actionType > 0 && !this.dead && this.actionDelay > 0) {
            int w = (32 * this.actionTotal) / this.actionDelay;
            int y = ((this.posY - offsetY) - this.lift) + cameraY;
            int x = this.posX - offsetX;
            g.setColor(13746268);
            g.drawRect(x - 18, y - 56, 35, 9);
            g.setColor(0);
            g.fillRect(x - 17, y - 55, 34, 8);
            g.setColor(13746268);
            g.fillRect(x - 16, y - 54, w, 6);
            g.setColor(Painter.PALETTE[0]);
            g.fillRect(x - 16 + w, y - 54, (36 - w) - 4, 6);
        }
    }
}
