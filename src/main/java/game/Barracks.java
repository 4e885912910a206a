/*
 * Builds a stationary Link of kind 2 from one row of MonsterTable2.waves, which supplies its
 * animations, its weapon and its hit points. paintBase draws its health bar and, while enabled, an
 * extra marker sprite.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Barracks extends Link {
	public Barracks(int typeId, Creature owner) {
		super.equipment = new Equipment[3];
		super.weapons = new Item[2];
		super.setPosition(0, 0);
		super.active = true;
		super.moveSpeed = 0;
		this.owner = owner;
		super.tableId = typeId;
		// The scan does not stop at a match, so the last row whose column 0 equals typeId wins;
		// with no match, index keeps its default 0 and row 0 is used.
		for (int n = 0; n < MonsterTable2.waves.length; n++) {
			if (MonsterTable2.waves[n][0] == typeId) {
				super.index = n;
			}
		}
		super.kind = 2;
		// Column 7 is a base animation id: walking uses base+1, death uses base+2 and every other
		// animation uses the base itself.
		super.walkAnim = MonsterTable2.waves[super.index][7] + 1;
		super.meleeAnim = MonsterTable2.waves[super.index][7] + 0;
		super.rangedAnim = MonsterTable2.waves[super.index][7] + 0;
		super.idleAnim = MonsterTable2.waves[super.index][7] + 0;
		super.restAnim = super.idleAnim;
		super.deathAnim = MonsterTable2.waves[super.index][7] + 2;
		super.effectFrame = -1;
		super.frameIndex = super.idleAnim;
		super.tileCol = 0;
		super.animFrame = super.tileCol;
		super.offsetX = 8;
		super.weapons[0] = new Unit(MonsterTable2.waves[super.index][9], 1);
		// Column 8 is scaled by 1000 to give the base maximum HP; hp and mp are filled only after
		// recalcStats has derived maxHp and maxMp.
		super.baseMaxHp = MonsterTable2.waves[super.index][8] * 1000;
		super.baseMaxMp = 0;
		super.hasPath = false;
		super.recalcStats();
		super.hp = super.maxHp;
		super.mp = super.maxMp;
	}

	public final void paintBase(Graphics g, int offsetX, int offsetY, int alpha) {
		// The bar is centred by starting 12 px left of posX, with width 24, and sits 12 px above
		// the top of the current frame's image.
		int x = super.posX - offsetX - 12;
		int y = super.posY - offsetY - super.lift
				+ alpha
				+ super.offsetX
				-12 - Gfx.imageHeight(super.frameIndex);
		if (super.hp > 0) {
			Painter.drawProgressBar(g, x, y, 24, 6, this, true);
		}
		if (super.enabled) {
			Gfx.drawSprite(g,
					super.posX - offsetX,
					super.posY - offsetY + alpha + super.offsetX + 4
					, 298, 1, 33);
		}
	}
}
