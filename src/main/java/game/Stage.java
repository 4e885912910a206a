/*
 * Holds one level's objects in per-type lists, plus the ordered list kept sorted by bottomY for
 * drawing. loadLevel reads a binary level resource, builds soldiers, towers, terrain and minions,
 * and registers each one. update counts down expiring units and effects and wraps ticker animation
 * clocks. After a sprite's Y changes, reorder moves it back into sorted position using its cached
 * orderIndex as a starting point.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import unnamed.HG;

public final class Stage {

	private Vector walls = new Vector();
	public Vector units = new Vector();
	public Vector players = new Vector();
	public Vector buildings = new Vector();
	public Vector projectiles = new Vector();
	public Vector links = new Vector();
	/**
	 * Sorted ascending by bottomY; each sprite's orderIndex is only a hint of its place, because
	 * inserting shifts later entries without updating them.
	 */
	public Vector ordered = new Vector();
	/**
	 * Soldiers whose reloadTicks are counting down; each leaves the list once the count drops
	 * below zero.
	 */
	public Vector expiringUnits = new Vector();
	public TileMap2 map;
	private TileMap terrain;
	private Vector tickers = new Vector();
	private Vector effects = new Vector();
	private CollectorSet world;
	public int levelIndex;

	public Stage(TileMap2 map, TileMap terrain, CollectorSet world) {
		this.map = map;
		this.terrain = terrain;
		this.world = world;
	}

	public final void addTicker(Sprite sprite) {
		tickers.addElement(sprite);
	}

	public final void addEffect(Mobile effect) {
		effects.addElement(effect);
		// Effects also join the draw order, and update removes them from both lists together.
		insertSorted(effect);
	}

	public final void update() {
		for (int n = 0; n < expiringUnits.size(); n++) {
			Soldier unit = (Soldier) expiringUnits.elementAt(n);
			unit.reloadTicks -= HG.frameDelta;
			if (unit.reloadTicks < 0) {
				expiringUnits.removeElement(unit);
				// Stepping back after removal keeps the element that shifted into slot n from
				// being skipped.
				n--;
			}
		}

		for (int n = 0; n < effects.size(); n++) {
			Mobile effect;
			(effect = (Mobile) effects.elementAt(n)).update();
			// An effect is dropped only once its cooldown is negative, so a cooldown of exactly 0
			// lasts one more frame.
			if (effect.cooldown < 0) {
				effects.removeElement(effect);
				ordered.removeElement(effect);
				n--;
			}
		}
		for (int n = 0; n < tickers.size(); n++) {
			Sprite sprite;
			int interval = (sprite = (Sprite) tickers.elementAt(n)).animInterval;
			sprite.animTicks += HG.frameDelta;
			if (sprite instanceof Tower) {
				// A tower's loop also covers the frame count of the next image: animInterval 100
				// and a 4-frame image give 500.
				if (Gfx.hasFrame(sprite.frameIndex + 1)) {
					interval += Gfx.imageInfo(sprite.frameIndex + 1, 2)
							* sprite.animInterval;
				}
			}
			if (sprite instanceof Soldier) {
				// An opened soldier counts frames from image +3 when image +2 exists, or from
				// image +1 otherwise.
				if (((Soldier) sprite).opened) {
					if (Gfx.hasFrame(sprite.frameIndex + 2)) {
						if (Gfx.hasFrame(sprite.frameIndex + 3)) {
							interval += Gfx.imageInfo(sprite.frameIndex + 3, 2)
									* sprite.animInterval;
						}
					} else if (Gfx.hasFrame(sprite.frameIndex + 1)) {
						interval += Gfx.imageInfo(sprite.frameIndex + 1, 2)
								* sprite.animInterval;
					}
				} else if (Gfx.hasFrame(sprite.frameIndex + 1)) {
					interval += Gfx.imageInfo(sprite.frameIndex + 1, 2)
							* sprite.animInterval;
				}
			}
			// Wrapping with % keeps the overshoot, so frames are not lost when frameDelta jumps.
			if (sprite.animTicks >= interval) {
				sprite.animTicks %= interval;
			}
		}
	}

	/**
	 * The sprite goes into the draw order first, then into every type list it matches, so a
	 * Barracks or Tower2 lands in links.
	 */
	public final void register(Sprite unit) {
		insertSorted(unit);
		if (unit instanceof Minion) {
			buildings.addElement(unit);
		}
		if (unit instanceof Hero) {
			players.addElement(unit);
		}
		if (unit instanceof Projectile) {
			projectiles.addElement(unit);
		}
		if (unit instanceof Tower) {
			walls.addElement(unit);
		}
		if (unit instanceof Soldier) {
			units.addElement(unit);
		}
		if (unit instanceof Link) {
			links.addElement(unit);
		}
	}

	/**
	 * The resource is an int count followed by records of type, tileX, tileY and kind bytes, then
	 * a tail that depends on the type. Bytes are signed, so tile coordinates must be 0..127.
	 */
	public final void loadLevel(int levelId) {
		String name = "" + levelId;
		DataInputStream reader = null;
		InputStream raw = null;
		try {
			raw = new DataInputStream(Gfx.openResource("/h4h-" + name + ".o"));
			reader = new DataInputStream(raw);
			int count = reader.readInt();
			for (int n = 0; n < count; n++) {
				byte type = reader.readByte();
				byte tileX = reader.readByte();
				byte tileY = reader.readByte();
				byte kind = reader.readByte();
				// Objects are centred in their tile: tileX 3 with 16 px tiles gives 3*16+8 = 56.
				int pixelX = tileX * HG.tileSize + HG.tileSize / 2;
				int pixelY = tileY * HG.tileSize + HG.tileSize / 2;
				switch (type) {
				case 0: {
					byte variant = reader.readByte();
					int item0 = reader.readInt();
					byte group = reader.readByte();
					int item1 = reader.readInt();
					Soldier hero = new Soldier(pixelX, pixelY, kind, variant,
							this.world);
					// The occupied area starts heightTiles-1 rows above the anchor tile, because
					// sprites extend upwards from their bottom row.
					this.map.markArea(tileX, tileY - (hero.heightTiles - 1), hero.widthTiles,
							hero.heightTiles, true);
					if (item0 >= 0) {
						hero.engaged = true;
						new Inventory(true, true, this);
						hero.equip(Inventory.createItem(item0, 1));
					}
					if (group >= 0) {
						hero.engaged = true;
						hero.targetGroup = group;
					}
					// The inventory is created only on demand, so soldiers without a second item
					// keep a null inventory.
					if (item1 >= 0) {
						if (hero.inventory == null) {
							hero.inventory = new Inventory(true, true, this);
						}
						Item item = Inventory.createItem(item1, 1);
						hero.inventory.addItem(item);
					}
					this.register(hero);
					break;
				}
				case 1: {
					byte variant = reader.readByte();
					int item0 = reader.readInt();
					byte group = reader.readByte();
					this.map.tiles[tileX][tileY] = 72;
					Soldier soldier = new Soldier(pixelX, pixelY, kind, variant,
							this.world);
					if (item0 >= 0) {
						soldier.engaged = true;
						new Inventory(true, true, this);
						soldier.equip(Inventory.createItem(item0, 1));
					}
					if (group >= 0) {
						soldier.engaged = true;
						soldier.targetGroup = group;
					}
					this.register(soldier);
					break;
				}
				case 2: {
					Tower tower = new Tower(pixelX, pixelY, kind, this.world);
					this.map.markArea(tileX, tileY - (tower.heightTiles - 1), tower.widthTiles,
							tower.heightTiles, false);
					this.register(tower);
					break;
				}
				case 3: {
					byte layer = reader.readByte();
					this.terrain.setLayer0(tileX, tileY, layer);
					break;
				}
				case 4: {
					byte variant = reader.readByte();
					byte target = reader.readByte();
					byte blocked = reader.readByte();
					byte facing = reader.readByte();
					byte hp = reader.readByte();
					int item0 = reader.readInt();
					byte group = reader.readByte();
					byte mode = reader.readByte();
					byte activeFlag = reader.readByte();
					// Mode 0 forces the minion active, whatever the stored flag says.
					if (mode == 0) {
						activeFlag = 1;
					}
					Minion minion = new Minion(pixelX, pixelY, kind, variant, facing, hp,
							blocked, group, mode);
					if (blocked == 1) {
						minion.isBlocked = true;
					}
					if (target >= 0) {
						minion.groupId = target;
					}
					if (item0 >= 0) {
						Item item = Inventory.createItem(item0, 1);
						minion.stats.addItem(item);
					}
					this.register(minion);
					if (activeFlag == 0) {
						minion.active = false;
					} else {
						minion.active = true;
					}
					break;
				}
				default:
					break;
				}
			}
			reader.close();
			raw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last soldier in units whose tile footprint holds the point. A soldier at tile
	 * (5,8) with width 2 and height 3 covers columns 5..6 and rows 6..8.
	 */
	public final Sprite findUnitAt(int pixelX, int pixelY) {
		Soldier found = null;
		pixelX /= HG.tileSize;
		pixelY /= HG.tileSize;
		for (int n = 0; n < this.units.size(); n++) {
			Soldier s;
			int x1 = (s = (Soldier) this.units.elementAt(n)).posX
					/ HG.tileSize;
			int y2 = s.posY / HG.tileSize;
			if (pixelX >= x1) {
				if (pixelY >= y2 - s.heightTiles + 1) {
					if (pixelX < x1 + s.widthTiles) {
						if (pixelY <= y2) {
							found = s;
						}
					}
				}
			}
		}
		return found;
	}

	/**
	 * The sort key is posY plus pathIndex; smaller keys come earlier in ordered.
	 */
	public static int bottomY(Sprite unit) {
		return unit.posY + unit.pathIndex;
	}

	private void insertSorted(Sprite unit) {
		int key = bottomY(unit);
		int position = 0;
		// The new sprite goes before the first entry whose key is not smaller, so ties put it
		// ahead: keys [10,20,20,30] plus 20 give position 1.
		for (int n = 0; n < this.ordered.size(); n++) {
			if (bottomY((Sprite) this.ordered.elementAt(n)) < key) {
				position = n + 1;
			} else {
				position = n;
				n = this.ordered.size();
			}
		}
		this.ordered.insertElementAt(unit, position);
		unit.orderIndex = position;
	}

	/**
	 * Precondition: unit must be in ordered, because the outward search only stops once it is
	 * found.
	 */
	public final void reorder(Sprite unit, boolean up) {
		int found = -1;
		int start = unit.orderIndex;
		// The cached index is clamped into range, since inserts and removals leave it stale.
		if (start < 0) {
			start = 0;
		}
		if (start > this.ordered.size() - 1) {
			start = this.ordered.size() - 1;
		}
		Sprite neighbor;
		Sprite first = (Sprite) this.ordered.elementAt(start);
		neighbor = null;
		if (first == unit) {
			found = start;
		}
		if (found == -1) {
			// search outwards from the last known position
			for (int step = 0; found == -1; step++) {
				if (start + step < this.ordered.size()) {
					if ((Sprite) this.ordered.elementAt(start + step) == unit) {
						found = start + step;
					}
				}
				if (start - step >= 0) {
					if ((Sprite) this.ordered.elementAt(start - step) == unit) {
						found = start - step;
					}
				}
			}
		}
		int key = bottomY(unit);
		if (up && found > 0) {
			// Bubbles the unit towards the front while its key is below its predecessor's, fixing
			// both orderIndex values; setting pos to 0 stops at the first neighbour already in
			// order.
			for (int pos = unit.orderIndex = found; pos > 0; pos--) {
				if (key < bottomY(neighbor = (Sprite) this.ordered
						.elementAt(pos - 1))) {
					this.ordered.setElementAt(neighbor, pos);
					neighbor.orderIndex++;
					this.ordered.setElementAt(unit, pos - 1);
					unit.orderIndex--;
				} else {
					pos = 0;
				}
			}
		} else if (!up && found < this.ordered.size() - 1) {
			// Mirror of the upward pass: the unit moves back while its key exceeds its
			// successor's.
			for (int pos = unit.orderIndex = found; pos < this.ordered.size() - 1; pos++) {
				if (key > bottomY(neighbor = (Sprite) this.ordered
						.elementAt(pos + 1))) {
					this.ordered.setElementAt(neighbor, pos);
					neighbor.orderIndex--;
					this.ordered.setElementAt(unit, pos + 1);
					unit.orderIndex++;
				} else {
					pos = this.ordered.size() - 1;
				}
			}
		}
	}
}
