/*
 * Builds a stationary Link of kind 1 from one row of MonsterTable2.waves. Its weapon and HP come
 * from that row, all its animations share the row's base image, and column 10 gives a trigger
 * radius. paint draws a marker sprite while enabled, then the current animation frame.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Tower2 extends Link {
	public int triggerRadius;

	public Tower2(int typeId, Creature owner) {
		super.equipment = new Equipment[3];
		super.weapons = new Item[2];
		super.setPosition(0, 0);
		super.active = true;
		super.moveSpeed = 0;
		this.owner = owner;
		super.tableId = typeId;
		// The last row whose column 0 matches typeId wins; with no match, index stays 0 and row 0
		// is used.
		for (int n = 0; n < MonsterTable2.waves.length; n++) {
			if (MonsterTable2.waves[n][0] == typeId) {
				super.index = n;
			}
		}
		super.kind = 1;
		// Unlike Barracks, every animation, death included, uses the base image from column 7 with
		// no offset.
		super.walkAnim = MonsterTable2.waves[super.index][7] + 0;
		super.meleeAnim = MonsterTable2.waves[super.index][7] + 0;
		super.rangedAnim = MonsterTable2.waves[super.index][7] + 0;
		super.idleAnim = MonsterTable2.waves[super.index][7] + 0;
		super.restAnim = super.idleAnim;
		super.deathAnim = MonsterTable2.waves[super.index][7] + 0;
		super.effectFrame = -1;
		super.frameIndex = super.idleAnim;
		super.tileCol = 0;
		super.animFrame = super.tileCol;
		super.offsetX = 8;
		super.weapons[0] = new Unit(MonsterTable2.waves[super.index][9], 1);
		// Column 8 times 1000 gives the base HP; recalcStats must run before hp and mp are copied
		// from the derived maxima.
		super.baseMaxHp = MonsterTable2.waves[super.index][8] * 1000;
		super.baseMaxMp = 0;
		// Column 10 is stored unscaled as triggerRadius.
		this.triggerRadius = MonsterTable2.waves[super.index][10];
		super.hasPath = false;
		super.recalcStats();
		super.hp = super.maxHp;
		super.mp = super.maxMp;
	}

	public final void paint(Graphics g, int offsetX, int offsetY, int alpha) {
		if (super.enabled) {
			// The marker sits 8 px below the position, 4 px lower than in Barracks.paintBase.
			Gfx.drawSprite(
					g, super.posX - offsetX, super.posY - offsetY + alpha + super.offsetX + 8
							, 298, 1, 33);
		}
		// The body is shifted by originX and raised by lift, and it uses the current frameIndex
		// and animFrame, so it animates like any Creature.
		Gfx.drawSprite(g,
				super.posX - offsetX + super.originX,
				super.posY - offsetY - super.lift + alpha + super.offsetX,
				super.frameIndex, super.animFrame, 33);
	}
}
