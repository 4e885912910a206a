/*
 * Draws the party strip at the top of the screen, one framed cell per inventory slot, with a
 * portrait, a status icon, a level-up blink and an HP bar. The frame style is chosen from the
 * slot's dead, target and selected state, and from whether the shop is open.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class HudBar {
	/**
	 * The full strip height; in the normal layout 17 px of it are kept below the cells for the HP
	 * bars.
	 */
	public int height;
	private Formation inventory;

	public HudBar(int y, Formation inventory) {
		this.height = y;
		this.inventory = inventory;
	}

	public final void render(Graphics g) {
		g.setColor(1052168);
		g.fillRect(0, 0, Gfx.screenWidth, this.height);
		for (int n = 0; n < 4; n++) {
			// The screen is split into Formation.maxUnits columns with a 1 px gap on each side: a
			// 240 px screen and 4 units give x1 = n*60+1 and a width of 58.
			int x1 = n * (Gfx.screenWidth / Formation.maxUnits) + 1;
			int x2 = Gfx.screenWidth / Formation.maxUnits - 2;
			int y1 = this.height;
			// The normal layout shortens each cell by 17 px to make room for a horizontal bar
			// underneath. The compact layout narrows it by 17 px for a vertical bar on its right.
			if (!HG.compactLayout) {
				y1 -= 17;
			} else {
				x2 -= 17;
			}
			boolean showStatus = false;
			if (n < this.inventory.count) {
				// A status timer of 0 or 5 hides the status icons.
				if (this.inventory.slots[n].timer != 0
						&& this.inventory.slots[n].timer != 5) {
					showStatus = true;
				}
				// A dead slot gets frame style 2 and never shows a status, whatever its timer.
				if (this.inventory.slots[n].dead) {
					Painter.drawFrame(g, x1, 0, x2, y1, 2, 274);
					showStatus = false;
				} else if (n == this.inventory.targetIndex) {
					if (!HG.shopOpen) {
						Painter.drawFrame(g, x1, 0, x2, y1, 1, 274);
					} else {
						Painter.drawFrame(g, x1, 0, x2, y1, 0, 274);
					}
				} else {
					Painter.drawFrame(g, x1, 0, x2, y1, 0, 274);
				}
				// In the shop a selected slot is redrawn with style 1 over the frame drawn above.
				if (this.inventory.slots[n].selected && HG.shopOpen) {
					Painter.drawFrame(g, x1, 0, x2, y1, 1, 274);
				}
				Gfx.drawSprite(g, x1 + x2 / 2, y1 + 1 - 4 - 1,
						this.inventory.slots[n].portraitIcon,
						this.inventory.slots[n].portraitFrame, 33);
				if (this.inventory.slots[n].levelUpReady) {
					Gfx.drawSprite(g, x1 + x2 - 4, y1 - 4,
							273, HG.totalTime % 1000 / 500,
							40);
				}
				if (showStatus) {
					Gfx.drawSprite(g, x1 + x2 / 2, 0 + y1 / 2, 290, 0, 3);
					Gfx.drawSprite(g, x1 + x2 / 2, 0 + y1 / 2,
							this.inventory.slots[n].statA,
							this.inventory.slots[n].statC, 3);
					if (this.inventory.slots[n].statB >= 0) {
						Gfx.drawSprite(g, x1 + x2 / 2, 0 + y1 / 2,
								this.inventory.slots[n].statB,
								this.inventory.slots[n].statD, 3);
					}
				}
				if (!HG.compactLayout) {
					Painter.drawProgressBar(g, x1, y1 + 1, x2,
							8, this.inventory.slots[n], true);
				}
				if (HG.compactLayout) {
					Painter.drawProgressBar(g, x1 + x2 + 1,
							0, y1, 8,
							this.inventory.slots[n], false);
				}
				// The style-3 selection frame is drawn last so that it sits on top. In the shop it
				// appears only while board.orders.area is 6.
				if (this.inventory.slots[n].selected) {
					if (!HG.shopOpen) {
						Painter.drawFrame(g, x1, 0, x2, y1, 3, 274);
					}
					if (HG.shopOpen) {
						if (HG.board.orders.area == 6) {
							Painter.drawFrame(g, x1, 0, x2, y1, 3, 274);
						}
					}
				}
			} else {
				// Slots beyond inventory.count still get an empty style-0 frame, so the loop
				// always draws four cells.
				Painter.drawFrame(g, x1, 0, x2, y1, 0, 274);
			}
		}
	}
}
