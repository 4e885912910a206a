/*
 * Builds an inactive creature from a MonsterTable row, saves and restores three bytes of extra
 * state, and draws its markers, status icons and health bar. The constructor copies stats,
 * animations, radii and weapons from the row, then calls recalcStats and selectWeapon, fills HP
 * and MP, and finally attaches a ThreatTracker bound to this minion. paintBase draws markers and
 * icons, and paintTop draws a health bar only while the minion is active and alive.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Minion extends Creature {
    public ThreatTracker animator;
    public byte facing;
    public int health;
    public boolean hostile;
    public byte id;
    public byte zIndex;
    public boolean isAlive;
    public boolean isBlocked;
    public int kind = 0;
    public int level;
    public byte saveA;
    public byte saveB;
    public int homeX;
    public int homeY;
    public int deathWeaponId;
    public int reward;
    public int aggroRadius;
    public int helpRadius;
    public int groupId;
    public int tier;

    public Minion(int x, int y, int monsterId, int role, int direction, int id, int zIndex, int kind2, int minionHp) {
        this.equipment = new Equipment[3];
        this.weapons = new Item[2];
        this.stats = new Inventory(true, true, this);
        this.level = role;
        this.tableId = monsterId;
        this.facing = (byte) direction;
        this.id = (byte) id;
        this.kind = (byte) kind2;
        this.zIndex = (byte) zIndex;
        this.health = minionHp;
        setPosition(x, y);
        this.homeX = x;
        this.homeY = y;
        this.velZ = 0;
        this.saveB = -1;
        this.active = false;
        this.dead = false;
        this.visible = false;
        this.enabled = false;
        this.isAlive = false;
        this.hostile = false;
        this.groupId = -1;
        // The loop does not stop at a match, so if monsterId appears more than once the last
        // matching row wins. HP and MP are 1100 times the table values.
        for (int i = 0; i < MonsterTable.rows.length; i++) {
            if (monsterId == MonsterTable.rows[i][0]) {
                this.baseMaxHp = MonsterTable.rows[i][7] * 1100;
                this.baseMaxMp = MonsterTable.rows[i][8] * 1100;
                this.rewardBonus = MonsterTable.rows[i][14];
                this.idleAnim = 65535 & MonsterTable.rows[i][1];
                this.restAnim = this.idleAnim;
                if ((MonsterTable.rows[i][1] & 65536) > 0) {
                    this.restAnim++;
                }
                this.walkAnim = this.restAnim + 1;
                this.meleeAnim = this.restAnim + 2;
                this.rangedAnim = this.restAnim + 3;
                this.deathAnim = this.restAnim + 4;
                // Same packing as in Hero, except that the rest animation falls back to idle when
                // the incremented frame does not exist.
                if (!Gfx.hasFrame(this.restAnim) && this.restAnim != this.idleAnim) {
                    this.restAnim = this.idleAnim;
                }
                // For these two idle animations, walk, melee, ranged and death come from table
                // columns 2 to 5 instead of the consecutive sequence.
                if (this.idleAnim == 90 || this.idleAnim == 146) {
                    this.walkAnim = MonsterTable.rows[i][2];
                    this.meleeAnim = MonsterTable.rows[i][4];
                    this.rangedAnim = MonsterTable.rows[i][5];
                    this.deathAnim = MonsterTable.rows[i][3];
                }
                this.tier = MonsterTable.rows[i][11];
                // Radii are scaled by HG.statScale/10, so a table value of 5 with statScale 20
                // gives 10.
                this.aggroRadius = (MonsterTable.rows[i][13] * HG.statScale) / 10;
                this.helpRadius = (MonsterTable.rows[i][19] * HG.statScale) / 10;
                this.deathEffect = MonsterTable.rows[i][20];
                this.offsetX = (MonsterTable.rows[i][15] << 2) / 2;
                this.xpRate = MonsterTable.rows[i][12] * 1000;
                this.jitterAmp = (MonsterTable.rows[i][16] << 2) / 2;
                // lift starts equal to jitterAmp, which is double the table value.
                this.lift = this.jitterAmp;
                this.deathWeaponId = MonsterTable.rows[i][18];
                this.reward = MonsterTable.rows[i][21];
                if (MonsterTable.rows[i][17] > 0) {
                    this.hostile = true;
                }
                if (MonsterTable.rows[i][9] >= 0) {
                    this.weapons[0] = Inventory.createItem(MonsterTable.rows[i][9], 1);
                }
                if (MonsterTable.rows[i][10] >= 0) {
                    this.weapons[1] = Inventory.createItem(MonsterTable.rows[i][10], 1);
                }
                // Pick one of the flagged effect frames, chosen by role
                int flags = MonsterTable.rows[i][6];
                int count = 0;
                if (flags > 0) {
                    for (int j = 0; j < 16; j++) {
                        if ((flags & (1 << j)) > 0) {
                            count++;
                        }
                    }
                    // The role chooses one set bit among bits 0 to 15 of the flags, wrapping with
                    // modulo. For flags 0b1010 (bits 1 and 3) and role 3, count is 2 and idx is 1,
                    // which picks bit 3 and gives effectFrame 22+6 = 28.
                    int idx = role % count;
                    int n = 0;
                    for (int j2 = 0; j2 < 16; j2++) {
                        if ((flags & (1 << j2)) > 0) {
                            if (idx == n) {
                                this.effectFrame = 22 + (j2 << 1);
                                break;
                            }
                            n++;
                        }
                    }
                } else {
                    this.effectFrame = -1;
                }
            }
        }
        this.frameIndex = this.idleAnim;
        this.tileCol = 0;
        // The start frame is computed from column 0, row 2 of the idle animation.
        this.tileRow = 2;
        this.animFrame = frameIndex(this.tileCol, this.tileRow, this.frameIndex);
        recalcStats();
        selectWeapon();
        // HP and MP are filled after recalcStats, so they start at the recomputed maximums.
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.moveSpeed = this.rewardBonus;
        this.hasPath = false;
        this.animator = new ThreatTracker(this);
    }

    /**
     * Resets the animation to its first tile and frame, sets visible and empties HP and MP.
     */
    public final void die() {
        this.tileCol = 0;
        this.tileRow = 0;
        this.animFrame = 0;
        this.visible = true;
        this.hp = 0;
        this.mp = 0;
    }

    /**
     * Writes saveA, saveB and then isAlive as a 0/1 byte, and loadExtra reads them back in that
     * order.
     */
    public final void saveExtra(DataOutputStream out) {
        try {
            out.writeByte(this.saveA);
            out.writeByte(this.saveB);
            if (this.isAlive) {
                out.writeByte(1);
            } else {
                out.writeByte(0);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final void loadExtra(DataInputStream in) {
        try {
            this.saveA = in.readByte();
            this.saveB = in.readByte();
            if (in.readByte() == 1) {
                this.isAlive = true;
            } else {
                this.isAlive = false;
            }
        } catch (Throwable e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final void paintBase(Graphics g, int offsetX, int offsetY, int cameraY) {
        // barY is the top of the sprite: its screen foot position minus the image height of the
        // current frame.
        int barY = ((((this.posY - offsetY) - this.lift) + cameraY) + this.offsetX) - Gfx.imageHeight(this.frameIndex);
        // An inactive minion that still has health gets an extra marker 4 pixels above its sprite.
        if (!this.active && this.health > 0) {
            Gfx.drawSprite(g, this.posX - offsetX, barY - 4, 297, 2, 33);
        }
        if (this.enabled) {
            if (this.active) {
                Gfx.drawSprite(g, this.posX - offsetX, (((this.posY - offsetY) + cameraY) + this.offsetX) + 4, 298, 2, 33);
            } else {
                Gfx.drawSprite(g, this.posX - offsetX, (((this.posY - offsetY) + cameraY) + this.offsetX) + 4, 298, 1, 33);
            }
        }
        if (!this.dead && this.aggroRadius > 0) {
            // Only one status is shown, in this order of priority: pending-XP bar, shielded icon,
            // alive icon. The bar fill is 72*pendingXp/200000 pixels, so 100000 gives 36 within
            // the 40-wide box. Tier 2 shows icon 19, tier 1 shows icon 17, and any other tier
            // shows no icon.
            if (this.pendingXp > 0) {
                int icon = -1;
                g.setColor(255);
                g.fillRect(((this.posX - offsetX) - 20) + (Gfx.spriteWidth(299) / 2), barY - 24, 40, 8);
                g.setColor(10526975);
                g.fillRect(((this.posX - offsetX) - 18) + (Gfx.spriteWidth(299) / 2), barY - 22, ((18 * this.pendingXp) << 2) / 200000, 4);
                if (this.tier == 2) {
                    icon = 19;
                }
                if (this.tier == 1) {
                    icon = 17;
                }
                if (icon >= 0) {
                    Gfx.drawSprite(g, (this.posX - offsetX) - 24, barY - 20, 299, icon, 3);
                }
            } else if (this.shielded) {
                Gfx.drawSprite(g, this.posX - offsetX, barY - 16, 297, 1, 33);
            } else if (this.isAlive) {
                Gfx.drawSprite(g, this.posX - offsetX, barY - 16, 297, 0, 33);
            }
        }
    }

    public final void paintTop(Graphics g, int offsetX, int offsetY, int cameraY) {
        // A 24-pixel bar centred on posX, drawn 12 pixels above the sprite top.
        int x = (this.posX - offsetX) - 12;
        int y = ((((this.posY - offsetY) - this.lift) + cameraY) + this.offsetX) - Gfx.imageHeight(this.frameIndex);
        if (this.active && this.hp > 0) {
            Painter.drawProgressBar(g, x, y - 12, 24, 6, this, true);
        }
    }
}
