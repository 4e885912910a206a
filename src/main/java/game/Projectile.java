/*
 * Models a shot from a shooter to a victim. The constructor rolls damage and the hit from the
 * shooter's current weapon and fixes the flight time from the distance. update then moves the shot
 * by linear interpolation as life counts down by HG.frameDelta, and after landing runs down
 * heightLeft as an impact timer. paint draws it according to the weapon's projectile kind.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Projectile extends Creature {
	public Sprite victim;
	public Creature shooter;
	public boolean tracking;
	public boolean impactDone;
	private boolean finished;
	public boolean hit;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int range;
	private int minHit;
	private int maxHit;
	public int damage;
	private int kind;
	public int arc;
	public int style;
	public int targetMask;
	public int life;
	private int maxLife;
	/**
	 * Remaining impact time after landing; it counts down from maxHeight and drives the impact
	 * animation frame.
	 */
	public int heightLeft;
	private int maxHeight;

	public Projectile(int posX, int posY, Creature shooter, Sprite victim,
			int distance, int targetMask) {
		int fixedPercent = 0;
		int bonus = 0;
		int evadeChance = 0;
		super.posX = posX;
		super.posY = posY;
		super.lift = 0;
		this.victim = victim;
		this.shooter = shooter;
		this.targetMask = targetMask;
		this.tracking = true;
		this.impactDone = false;
		this.finished = false;
		this.hit = false;
		shooter.activateShield();
		if (shooter instanceof Hero) {
			((Hero) shooter).activeSlots[1] = false;
		}
		if (victim instanceof Hero) {
			((Hero) victim).activateShield();
			if (((Hero) victim).activeSlots[7]) {
				// Evasion is 10% plus 5% per slot-7 level, so level 2 gives 20%.
				evadeChance = 10 + ((Hero) victim).slotValues[7] * 5;
			}
		}
		Item weapon;
		Unit weaponUnit;
		if ((weapon = shooter.weapons[shooter.weaponIndex]) instanceof Unit) {
			weaponUnit = (Unit) weapon;
			this.damage = weaponUnit.minDamage
					+ Gfx.random(weaponUnit.maxDamage - weaponUnit.minDamage);
			// reach is in tenths of a tile: reach 50 with 16 px tiles gives 80 px.
			this.range = weaponUnit.reach * HG.tileSize / 10;
			this.minHit = weaponUnit.minHit;
			this.maxHit = weaponUnit.maxHit;
			this.kind = weaponUnit.projectileKind;
			this.arc = 0;
			this.style = 0;
			if (shooter instanceof Hero
					&& ((Hero) shooter).activeSlots[3]) {
				int cost;
				// The slot-3 boost costs 2000-250*level MP and is taken only when it can be paid.
				// Level 2 costs 1500 MP and adds 25 to the hit chance.
				if ((cost = 2000 + ((Hero) shooter).slotValues[3]
						* -250) <= ((Hero) shooter).mp) {
					((Hero) shooter).mp -= cost;
					bonus = 15 + ((Hero) shooter).slotValues[3] * 5;
				}
			}
			// For each kind this sets the impact time (maxHeight), the fixed share of the flight
			// time, the base flight time, the drawn arc and the style. Style 2 always hits.
			switch (this.kind) {
			case 0:
				this.maxHeight = 0;
				fixedPercent = 100;
				this.maxLife = 100;
				break;
			case 10:
			case 11:
			case 12:
				this.maxHeight = 0;
				fixedPercent = 10;
				this.maxLife = 300;
				break;
			case 13:
				this.maxHeight = 0;
				fixedPercent = 10;
				this.maxLife = 300;
				this.arc = 10 * HG.tileSize / 10;
				break;
			case 30:
				this.maxHeight = 1000;
				fixedPercent = 50;
				this.maxLife = 1000;
				this.arc = 20 * HG.tileSize / 10;
				break;
			case 75:
				this.maxHeight = 1000;
				fixedPercent = 0;
				this.maxLife = 300;
				this.arc = 31 * HG.tileSize / 10;
				break;
			case 90:
				this.maxHeight = 0;
				fixedPercent = 10;
				this.maxLife = 100;
				this.style = 2;
				break;
			case 91:
				this.maxHeight = 0;
				fixedPercent = 10;
				this.maxLife = 1000;
				this.style = 2;
				break;
			case 100:
				this.maxHeight = 0;
				fixedPercent = 10;
				this.maxLife = 300;
				this.style = 1;
				break;
			case 101:
				this.maxHeight = 0;
				fixedPercent = 10;
				this.maxLife = 300;
				this.style = 1;
			}
			// The hit chance falls linearly from maxHit at point blank to minHit at full range,
			// plus the bonus: min 50, max 90, range 80 and distance 40 give 50+40*40/80 = 70.
			int probability = this.minHit + bonus
					+ ((this.maxHit - this.minHit) * (this.range - distance))
					/ this.range;
			if (Gfx.random(100) < probability) {
				this.hit = true;
			}
			// Evasion is rolled after the hit roll and can cancel it; style 2 then forces a hit
			// over both.
			if (Gfx.random(100) < evadeChance) {
				this.hit = false;
			}
			if (this.style == 2) {
				this.hit = true;
			}
		}
		// flight time: a fixed share plus a share that scales with distance
		this.maxLife = (fixedPercent * this.maxLife + (100 - fixedPercent) * this.maxLife
				* distance / this.range) / 100;
		// For kind 30 (fixed 50%, base 1000) at half range, maxLife = (50*1000 +
		// 50*1000*40/80)/100 = 750. The start point is frozen at the shooter's position at firing
		// time.
		this.startX = shooter.posX;
		this.startY = shooter.posY;
		this.life = this.maxLife;
		this.heightLeft = this.maxHeight;
		// A Hero's consumable weapon draws from primaryQueue; when that fails, the weapon slot is
		// emptied and both targets are cleared.
		if (shooter instanceof Hero && weapon.perUse > 0) {
			if (!HG.board.primaryQueue.useCapacity(weapon)) {
				shooter.weapons[shooter.weaponIndex] = null;
				shooter.pendingTarget = null;
				shooter.target = null;
			}
		}
	}

	public final boolean update() {
		// The position before this step is kept in goalX/goalY so that the return value can tell
		// whether the shot moved up.
		this.goalX = super.posX;
		this.goalY = super.posY;

		if (tracking) {
			// The end point follows the victim, shifted down by its offsetX, until the shot lands;
			// after the victim is gone the last end point stays fixed.
			if (this.victim != null && !this.finished) {
				this.endX = this.victim.posX;
				this.endY = this.victim.posY + this.victim.offsetX;
			}
			if (this.victim == null) {
				tracking = false;
			}
		}
		this.life -= HG.frameDelta;
		// Once flight time runs out, the shot stays at the end point and the impact timer starts
		// counting down, clamped at 0.
		if (this.life <= 0) {
			this.life = 0;
			this.finished = true;
			this.heightLeft -= HG.frameDelta;
			if (this.heightLeft <= 0) {
				this.heightLeft = 0;
			}
		}
		// life runs from maxLife to 0, so the shot goes from start to end: start 0, end 100,
		// maxLife 750 and life 375 give 50.
		int newX = (this.startX * this.life + this.endX * (this.maxLife - this.life))
				/ this.maxLife;
		int newY = (this.startY * this.life + this.endY * (this.maxLife - this.life))
				/ this.maxLife;
		super.posX = newX;
		super.posY = newY;

		if (this.finished) {
			// posY is recomputed each frame, so after landing this keeps a constant 1 px offset
			// instead of drifting.
			super.posY++;
		}
		// Returns true only when this step left the shot at a smaller Y than before.
		if (this.goalY > super.posY) {
			return true;
		}
		return false;
	}

	public final void paint(Graphics g, int offsetX, int boardWidth, int alpha) {
		int rise = 0;
		int baseRise = HG.tileSize / 2;
		int arcSpan = HG.tileSize * 3;
		if (this.kind == 30) {
			// progress falls from 256 at launch to 0 at landing. The linear half-tile rise shrinks
			// with it while the sine term, divided by 65536, adds the arc on top.
			int progress = (this.life << 8) / this.maxLife;
			int wave = Gfx.sin(256 - progress);
			rise = baseRise * progress / 256 + wave * (arcSpan * 75 / 100) / 65536;
		}
		if (this.kind == 91) {
			rise = baseRise;
		}
		// Kinds 10-13, 100 and 101 draw nothing here. Kind 30 draws a ground line and a raised
		// sprite while flying, then its impact animation. Kind 75 draws only the impact, and kind
		// 91 draws at a constant half-tile height.
		switch (this.kind) {
		case 10:
		case 11:
		case 12:
		case 13:
			return;
		case 30:
			if (this.life > 0) {
				g.setColor(0);
				g.drawLine(super.posX - offsetX - 4, super.posY - boardWidth
						+ alpha, super.posX - offsetX + 4, super.posY
						- boardWidth + alpha);
				Gfx.drawSprite(g, super.posX - offsetX, super.posY - boardWidth
						- lift - rise + alpha, 179, 0, 33);
			}
			drawHealthBar(g, offsetX, boardWidth, alpha);
			return;
		case 75:
			drawHealthBar(g, offsetX, boardWidth, alpha);
			break;
		case 91:
			g.setColor(0);
			g.drawLine(super.posX - offsetX - 4, super.posY - boardWidth
					+ alpha, super.posX - offsetX + 4, super.posY - boardWidth
					+ alpha);
			Gfx.drawSprite(g, super.posX - offsetX, super.posY - boardWidth
					- lift - rise + alpha, 181, 0, 33);
			return;
		case 100:
		case 101:
			return;
		default:
			break;
		}
	}

	/**
	 * Draws the impact animation, not a bar. It runs only once life is 0 and is called only for
	 * kinds 30 and 75, whose maxHeight is 1000.
	 */
	private void drawHealthBar(Graphics g, int offsetX, int effectIndex,
			int mana) {
		int spriteId = Gfx.hasFrame(264) ? 264 : 265;
		if (this.life <= 0) {
			int frameCount = Gfx.imageInfo(spriteId, 2);
			// The frame advances with elapsed impact time: 5 frames, maxHeight 1000 and heightLeft
			// 500 give frame 500*4/1000 = 2.
			int frame = (this.maxHeight - this.heightLeft) * (frameCount - 1)
					/ this.maxHeight;
			Gfx.drawSprite(g, super.posX - offsetX, this.posY - effectIndex
					+ mana, spriteId, frame, 33);
		}
	}
}
