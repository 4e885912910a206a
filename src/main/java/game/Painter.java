/*
 * Static drawing helpers on a MIDP Graphics: two-layer hp and mp bars, a solid fill tiled from a
 * cached 64x64 pixel buffer, a bottom banner for a string id, a tiled frame, and the icon for the
 * current cursor action. fillPattern restores the saved clip, and drawFrame resets it after each
 * clipped pass.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Painter {
	/**
	 * Draws the hp bar, then the mp bar, skipping any bar whose max is 0. Each bar shows the base
	 * share and the bonus share, then the current value over them, with a fourth color for value
	 * beyond base. Example: barWidth 50, maxHp 200, baseMaxHp 150, hp 180 gives base 37, bonus 13
	 * and value 45, so 37 pixels get the third color and 8 get the fourth.
	 */
	public static void drawProgressBar(Graphics graphics, int x, int y, int width,
			int height, Creature target, boolean vertical) {
		int baseWidth = 0;
		int bonusWidth = 0;
		int pretendHealth = 0;
		int healthDiff = 0;
		int barWidth = width - 4;
		int barHeight = height - 4;
		for (int barIndex = 0; barIndex < 2; barIndex++) {
			boolean visible = false;
			if (barIndex == 0 && target.maxHp > 0) {
				baseWidth = target.baseMaxHp * barWidth / target.maxHp;
				bonusWidth = barWidth - baseWidth;
				pretendHealth = target.hp * barWidth / target.maxHp;
				healthDiff = target.cooldown;
				visible = true;
			}
			if (barIndex == 1 && target.maxMp > 0) {
				baseWidth = target.baseMaxMp * barWidth / target.maxMp;
				bonusWidth = barWidth - baseWidth;
				pretendHealth = target.mp * barWidth / target.maxMp;
				healthDiff = target.shieldFlash;
				visible = true;
			}
			if (visible && vertical) {
				graphics.setColor(13746268);
				graphics.drawRect(x, y, width - 1, height - 1);
				graphics.setColor(0);
				graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
				// A negative timer counts as 0; background layers blend toward color 4 of the set
				// by a quarter of the timer, and value layers by half.
				graphics.setColor(Gfx.blendColor(PALETTE[barIndex * 5],
						PALETTE[barIndex * 5 + 4], Math.max(healthDiff, 0) / 4));
				graphics.fillRect(x + 2, y + 2, baseWidth, barHeight);
				graphics.setColor(Gfx.blendColor(PALETTE[barIndex * 5 + 1],
						PALETTE[barIndex * 5 + 4], Math.max(healthDiff, 0) / 4));
				graphics.fillRect(x + 2 + baseWidth, y + 2, bonusWidth, barHeight);
				graphics.setColor(Gfx.blendColor(PALETTE[barIndex * 5 + 2],
						PALETTE[barIndex * 5 + 4], Math.max(healthDiff, 0) / 2));
				graphics.fillRect(x + 2, y + 2, Math.min(pretendHealth, baseWidth), barHeight);
				if (pretendHealth > baseWidth) {
					graphics.setColor(Gfx.blendColor(PALETTE[barIndex * 5 + 3],
							PALETTE[barIndex * 5 + 4], Math.max(healthDiff, 0) / 2));
					graphics.fillRect(x + 2 + baseWidth, y + 2,
							pretendHealth - baseWidth, barHeight);
				}
				// The next bar starts on this bar's last border row, so the two outlines share a
				// line.
				y += height - 1;
			}
			if (visible && !vertical) {
				graphics.setColor(13746268);
				// Here width and height swap roles: bars stack sideways, and the base share and
				// the value fill rise from the bottom while the bonus share sits at the top.
				graphics.drawRect(x, y, height - 1, width - 1);
				graphics.setColor(0);
				graphics.fillRect(x + 1, y + 1, height - 2, width - 2);
				graphics.setColor(Gfx.blendColor(PALETTE[barIndex * 5],
						PALETTE[barIndex * 5 + 4], Math.max(healthDiff, 0) / 4));
				graphics.fillRect(x + 2, y + 2 + (barWidth - baseWidth), barHeight,
						baseWidth);
				graphics.setColor(Gfx.blendColor(PALETTE[barIndex * 5 + 1],
						PALETTE[barIndex * 5 + 4], Math.max(healthDiff, 0) / 4));
				graphics.fillRect(x + 2, y + 2, barHeight, bonusWidth);
				graphics.setColor(Gfx.blendColor(PALETTE[barIndex * 5 + 2],
						PALETTE[barIndex * 5 + 4], Math.max(healthDiff, 0) / 2));
				graphics.fillRect(x + 2, y + 2 + (barWidth - Math.min(pretendHealth, baseWidth)),
						barHeight, Math.min(pretendHealth, baseWidth));
				if (pretendHealth > baseWidth) {
					graphics.setColor(Gfx.blendColor(PALETTE[barIndex * 5 + 3],
							PALETTE[barIndex * 5 + 4], Math.max(healthDiff, 0) / 2));
					graphics.fillRect(x + 2, y + 2 + (barWidth - pretendHealth),
							barHeight, pretendHealth - baseWidth);
				}
				x += height - 1;
			}
		}
	}

	/**
	 * Fills the area from (0,0) with colorIndex used as the pixel value, tiling the buffer with
	 * alpha processing on, so the value's top byte acts as alpha.
	 */
	public static void fillPattern(Graphics graphics, int width, int height,
			int colorIndex) {
		// The 4096-entry (64 by 64) buffer is allocated once and refilled only when the color
		// changes.
		if (cache == null || cacheKey != colorIndex) {
			cacheKey = colorIndex;
			if (cache == null) {
				cache = new int[4096];
			}
			for (int cacheIndex = 0; cacheIndex < cache.length; cacheIndex++) {
				cache[cacheIndex] = cacheKey;
			}
		}
		int saveClipX = graphics.getClipX();
		int saveClipY = graphics.getClipY();
		int saveClipWidth = graphics.getClipWidth();
		int saveClipHeight = graphics.getClipHeight();
		// Intersecting the clip trims the last tiles, which overshoot when the size is not a
		// multiple of 64.
		graphics.clipRect(0, 0, width, height);
		for (int tileX = 0; tileX < width; tileX += 64) {
			for (int tileY = 0; tileY < height; tileY += 64) {
				graphics.drawRGB(cache, 0, 64, tileX, tileY, 64, 64, true);
			}
		}
		graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
	}

	/**
	 * Shows a string id in a black band at the screen bottom, with a colored band inside it and
	 * white centered text.
	 */
	public static void drawLabel(Graphics graphics, int id) {
		String text = Gfx.formatLabel(Gfx.getString(id));
		graphics.setColor(0);
		// Shift binds looser than minus, so each offset is (k - d) * 2 with d = saveDelay -
		// returnState. With d 0 the bands start 12 and 10 pixels above the font height and the
		// text sits 8 up; with d 4 these become 4, 2 and 0.
		graphics.fillRect(0, Gfx.screenHeight - Gfx.fontHeight(1) - (6 - (SaveState.saveDelay - SaveState.returnState) << 2) / 2, Gfx.screenWidth, Gfx.fontHeight(1) + 8);
		graphics.setColor(16198920);
		graphics.fillRect(0, Gfx.screenHeight - Gfx.fontHeight(1) - (5 - (SaveState.saveDelay - SaveState.returnState) << 2) / 2, Gfx.screenWidth, Gfx.fontHeight(1) + 4);
		Gfx.drawString(graphics, Gfx.screenWidth / 2, Gfx.screenHeight - (4 - (SaveState.saveDelay - SaveState.returnState) << 2) / 2, text, 1, 33, 0, 16777215, 0);
	}

	/**
	 * Tiles a frame from image scale using pieces at pieceSet*3 plus offsets that step 16 per row
	 * of pieces: 0, 1, 2 along the top, 16, 17, 18 through the middle, and 32, 33, 34 along the
	 * bottom. The interior, the right column and the bottom row are each clipped off the other
	 * edges, and the corner is drawn last.
	 */
	public static void drawFrame(Graphics graphics, int x, int y, int width,
			int height, int pieceSet, int scale) {
		int baseTileIndex = pieceSet * 3;
		int pieceOffset = 0;
		graphics.setClip(x, y, width - Gfx.spriteWidth(scale), height - Gfx.imageHeight(scale));
		// Example: width 50 with 16-pixel pieces draws columns at 0, 16 and 32, and the 34-pixel
		// clip cuts the last one to 2 pixels so the right column at 34 meets it.
		for (int localY = 0; localY < height - Gfx.imageHeight(scale); localY += Gfx.imageHeight(scale)) {
			for (int localX = 0; localX < width - Gfx.spriteWidth(scale); localX += Gfx.spriteWidth(scale)) {
				if (localX == 0 && localY == 0) {
					pieceOffset = 0;
				}
				if (localX > 0 && localY == 0) {
					pieceOffset = 1;
				}
				if (localX == 0 && localY > 0) {
					pieceOffset = 16;
				}
				if (localX > 0 && localY > 0) {
					pieceOffset = 17;
				}
				Gfx.drawSprite(graphics, x + localX, y + localY, scale, baseTileIndex + pieceOffset, 20);
			}
		}
		Gfx.resetClip(graphics);
		graphics.setClip(x, y, width, height - Gfx.imageHeight(scale));
		int rightX = width - Gfx.spriteWidth(scale);
		for (int localY = 0; localY < height - Gfx.imageHeight(scale); localY += Gfx.imageHeight(scale)) {
			if (localY == 0) {
				pieceOffset = 2;
			}
			if (localY > 0) {
				pieceOffset = 18;
			}
			Gfx.drawSprite(graphics, x + rightX, y + localY, scale, baseTileIndex + pieceOffset, 20);
		}
		Gfx.resetClip(graphics);
		graphics.setClip(x, y, width - Gfx.spriteWidth(scale), height);
		int bottomY = height - Gfx.imageHeight(scale);
		for (int localX = 0; localX < width - Gfx.spriteWidth(scale); localX += Gfx.spriteWidth(scale)) {
			if (localX == 0) {
				pieceOffset = 32;
			}
			if (localX > 0) {
				pieceOffset = 33;
			}
			Gfx.drawSprite(graphics, x + localX, y + bottomY, scale, baseTileIndex + pieceOffset, 20);
		}
		Gfx.resetClip(graphics);
		Gfx.drawSprite(graphics, x + width, y + height, scale, baseTileIndex + 34, 40);
	}

	/**
	 * Picks a frame of image 299 from HG.cursorAction and draws it at (x, y + baseY); a previewed
	 * attack count above 1 is drawn 16 pixels higher. An action outside 0–10 leaves image 0, frame
	 * 0.
	 */
	public static void drawStatusIcon(Graphics graphics, int x, int y, int baseY) {
		int iconSet = 0;
		int iconFrame = 0;
		int pendingDamage = 0;
		switch (HG.cursorAction) {
		case 0:
			iconSet = 299;
			iconFrame = 1;
			break;
		case 1:
			iconSet = 299;
			iconFrame = 0;
			break;
		case 2:
			iconSet = 299;
			iconFrame = 2;
			break;
		case 3:
			iconSet = 299;
			iconFrame = 18;
			break;
		case 4:
			if (!HG.canPlace) {
				iconSet = 299;
				iconFrame = 16;
				if (HG.board.selectedIndex >= 0) {
					// weaponIndex is saved and put back, so the preview made through
					// selectWeaponOfType leaves the slot's chosen weapon unchanged.
					int index = HG.board.slots[HG.board.selectedIndex].weaponIndex;
					HG.board.slots[HG.board.selectedIndex].selectWeaponOfType();
					pendingDamage = Formation.countAttacks(HG.board.slots[HG.board.targetIndex], (Unit) HG.board.slots[HG.board.selectedIndex].weapons[HG.board.slots[HG.board.selectedIndex].weaponIndex]);
					HG.board.slots[HG.board.selectedIndex].weaponIndex = index;
				}
				break;
			}
			// while placing, state 4 shows the same icon as state 9
		case 9:
			iconSet = 299;
			iconFrame = 3;
			break;
		case 5:
			iconSet = 299;
			iconFrame = 17;
			break;
		case 6:
		case 10:
			iconSet = 299;
			iconFrame = 19;
			break;
		case 7:
			iconSet = 299;
			iconFrame = 2;
			break;
		case 8:
			iconSet = 299;
			iconFrame = 2;
			break;
		}
		Gfx.drawSprite(graphics, x, y + baseY, iconSet, iconFrame, 3);
		if (pendingDamage > 1) {
			Gfx.drawNumber(graphics, x, y + baseY - 16, pendingDamage, 3);
		}
	}

	/**
	 * Five colors per bar: base, bonus, value, value beyond base and the blend target; entries 0–4
	 * serve the hp bar and 5–9 the mp bar.
	 */
	public static final int[] PALETTE = new int[] { 6245951, 4536886,
			15870986, 16741914, 16750122, 6245951, 4536886, 10530506, 12242420,
			14740223 };
	/**
	 * One buffer shared by every fillPattern call; cacheKey is the pixel value it currently holds.
	 */
	private static int[] cache = null;
	private static int cacheKey = 0;
}
