/*
 * Loads a tile map from resource /h4h-<id>.m and answers terrain queries on it. A tile byte
 * divided by 32 gives its zone: 0–31 zone 0, 32–63 zone 1, 64–95 zone 2 and 96–127 zone 3, while
 * zoneAt treats cells outside the map as zone 2. Loading also feeds spawn points to the route
 * planner and regions to the region list. markArea later rewrites tiles with codes 94–97, which
 * blockState reads back.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.HG;

public final class TileMap2 {
	public TileMap2(int currentMap, RegionList units2, PathPlanner routePlanner2) {
		regions = units2;
		routes = routePlanner2;
		loadMap(currentMap);
	}

	public final byte tileAt(int tileX, int tileY) {
		return tiles[tileX][tileY];
	}

	/**
	 * Inside the map this equals zoneAt. One cell past an edge it drops from 2 to 0 if the inner
	 * neighbour is below zone 2 or a neighbour one step along the edge is exactly zone 2,
	 * recursing for corners; cells farther out stay 2. Example: (-1, 5) is 0 if zone(0,5) < 2,
	 * zone(0,4) == 2 or zone(0,6) == 2.
	 */
	public final byte edgeCost(int tileX, int tileY) {
		byte edgeCost = 2;
		if (tileX >= 0 && tileY >= 0 && tileX < width && tileY < height) {
			edgeCost = (byte) (tiles[tileX][tileY] / 32);
		} else {
			if (tileX == -1 && tileY > 0) {
				if (edgeCost(0, tileY) < 2)
					edgeCost = 0;
				if (edgeCost(0, tileY - 1) == 2)
					edgeCost = 0;
			}
			if (tileX == -1 && tileY < height - 1) {
				if (edgeCost(0, tileY) < 2)
					edgeCost = 0;
				if (edgeCost(0, tileY + 1) == 2)
					edgeCost = 0;
			}
			if (tileX == width && tileY > 0) {
				if (edgeCost(width - 1, tileY) < 2)
					edgeCost = 0;
				if (edgeCost(width - 1, tileY - 1) == 2)
					edgeCost = 0;
			}
			if (tileX == width && tileY < height - 1) {
				if (edgeCost(width - 1, tileY) < 2)
					edgeCost = 0;
				if (edgeCost(width - 1, tileY + 1) == 2)
					edgeCost = 0;
			}
			if (tileY == -1 && tileX > 0) {
				if (edgeCost(tileX, 0) < 2)
					edgeCost = 0;
				if (edgeCost(tileX - 1, 0) == 2)
					edgeCost = 0;
			}
			if (tileY == -1 && tileX < width - 1) {
				if (edgeCost(tileX, 0) < 2)
					edgeCost = 0;
				if (edgeCost(tileX + 1, 0) == 2)
					edgeCost = 0;
			}
			if (tileY == height && tileX > 0) {
				if (edgeCost(tileX, height - 1) < 2)
					edgeCost = 0;
				if (edgeCost(tileX - 1, height - 1) == 2)
					edgeCost = 0;
			}
			if (tileY == height && tileX < width - 1) {
				if (edgeCost(tileX, height - 1) < 2)
					edgeCost = 0;
				if (edgeCost(tileX + 1, height - 1) == 2)
					edgeCost = 0;
			}
		}
		return edgeCost;
	}

	public final byte zoneAt(int tileX, int tileY) {
		byte zone = 2;
		if (tileX >= 0 && tileY >= 0 && tileX < width && tileY < height) {
			zone = (byte) (tiles[tileX][tileY] / 32);
		}
		return zone;
	}

	private void loadMap(int mapId) {
		String mapId2 = "" + mapId;
		try {
			InputStream inputStream = new DataInputStream(Gfx.openResource("/h4h-" + mapId2 + ".m"));
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			// The header holds signed width and height bytes, then the tiles row by row, stored as
			// tiles[x][y].
			width = dataInputStream.readByte();
			height = dataInputStream.readByte();
			tiles = new byte[width][height];
			for (int tileY = 0; tileY < height; tileY++) {
				for (int tileX = 0; tileX < width; tileX++) {
					byte tile = dataInputStream.readByte();
					// the low three bits of tiles below 64 mark a spawn point
					if (tile < 64) {
						byte spawnType = (byte) (tile % 8);
						// Example: byte 19 is stored as 16 and adds its tile centre to queues[2];
						// negative bytes give no positive remainder and are kept as they are.
						if (spawnType > 0) {
							tile = (byte) (tile - spawnType);
							routes.queues[spawnType - 1].addElement(new TilePoint(tileX * HG.tileSize + HG.tileSize / 2, tileY * HG.tileSize + HG.tileSize / 2));
						}
					}
					tiles[tileX][tileY] = tile;
				}
			}
			for (int regionIndex = 0; regionIndex < 7; regionIndex++) {
				byte regionType = dataInputStream.readByte();
				// Seven region records follow; a type of -1 reads no more bytes and leaves that
				// slot unset.
				if (regionType != -1) {
					byte regionX = dataInputStream.readByte();
					byte regionY = dataInputStream.readByte();
					byte regionW = dataInputStream.readByte();
					regions.slots[regionIndex] = new MapRegion(regionType, regionX, regionY, regionW, regionIndex);
				}
			}
			dataInputStream.close();
			inputStream.close();

		} catch (IOException e) {
			// On a read error the map keeps whatever was loaded so far.
			e.printStackTrace();
		}

	}

	
	/**
	 * Marks a tilesWide by tilesHigh block at (cx, cy), which must lie inside the map, using 95/97
	 * when outline is set and 94/96 otherwise. The scan covers the block plus a one-tile ring;
	 * touching the map edge or any zone 2 or 3 cell demotes the fill to 94/95, and zone-3 cells
	 * found in the scan are rewritten too.
	 */
	public final void markArea(int cx, int cy, int tilesWide, int tilesHigh, boolean outline) {
		boolean freeStanding = true;
		if (cx == 0 || cy == 0 || cx + tilesWide >= width || cy + tilesHigh >= height) {
			freeStanding = false;
		}
		for (int bandY = cy - 1; bandY <= cy + tilesHigh; bandY++) {
			for (int bandX = cx - 1; bandX <= cx + tilesWide; bandX++) {
				if (bandX >= 0 && bandY >= 0 && bandX < width && bandY < height) {
					if (zoneAt(bandX, bandY) == 2) {
						freeStanding = false;
					} else if (zoneAt(bandX, bandY) == 3) {
						freeStanding = false;
						if (outline) {
							tiles[bandX][bandY] = (byte) 95;
						} else {
							tiles[bandX][bandY] = (byte) 94;
						}
					}
				}
			}
		}
		for (int fillY = 0; fillY < tilesHigh; fillY++) {
			for (int fillX = 0; fillX < tilesWide; fillX++) {
				if (freeStanding) {
					if (outline) {
						tiles[cx + fillX][cy + fillY] = (byte) 97;
					} else {
						tiles[cx + fillX][cy + fillY] = (byte) 96;
					}
				} else {
					if (outline) {
						tiles[cx + fillX][cy + fillY] = (byte) 95;
					} else {
						tiles[cx + fillX][cy + fillY] = (byte) 94;
					}
				}
			}
		}
	}

	/**
	 * True unless the cell 8 pixels left or right of the point is zone 2 without canPassZone2, or
	 * zone 3 without canPassZone3.
	 */
	public final boolean canPass(int worldX, int worldY, boolean canPassZone3, boolean canPassZone2) {
		boolean exposed = true;
		if (zoneAt((worldX - 8) / HG.tileSize, worldY / HG.tileSize) == 2 && !canPassZone2 || zoneAt((worldX - 8) / HG.tileSize, worldY / HG.tileSize) == 3 && !canPassZone3) {
			exposed = false;
		}
		if (exposed && (zoneAt((worldX + 8) / HG.tileSize, worldY / HG.tileSize) == 2 && !canPassZone2 || zoneAt((worldX + 8) / HG.tileSize, worldY / HG.tileSize) == 3 && !canPassZone3)) {
			exposed = false;
		}
		return exposed;
	}

	/**
	 * Returns 1 when x or y is 0 or less or past the map. Inside, it returns 1 when a cell 8
	 * pixels left or right is zone 2 or holds 94 or 96, and 2 when the cell under the point holds
	 * 95, 97 or 72, which overrides 1.
	 */
	public final int blockState(int x, int y) {
		int blockTiles = 1;
		if (x > 0 && y > 0 && x < width * HG.tileSize && y < height * HG.tileSize) {
			blockTiles = 0;
			if (x + 8 < width * HG.tileSize
					&& (zoneAt((x + 8) / HG.tileSize, y / HG.tileSize) == 2 || tileAt((x + 8) / HG.tileSize, y / HG.tileSize) == 96 || tileAt((x + 8) / HG.tileSize, y / HG.tileSize) == 94)) {
				blockTiles = 1;
			}
			if (x - 8 > 0
					&& (zoneAt((x - 8) / HG.tileSize, y / HG.tileSize) == 2 || tileAt((x - 8) / HG.tileSize, y / HG.tileSize) == 96 || tileAt((x - 8) / HG.tileSize, y / HG.tileSize) == 94)) {
				blockTiles = 1;
			}
			if (tileAt(x / HG.tileSize, y / HG.tileSize) == 97 || tileAt(x / HG.tileSize, y / HG.tileSize) == 95 || tileAt(x / HG.tileSize, y / HG.tileSize) == 72) {
				blockTiles = 2;
			}
		}
		return blockTiles;
	}

	public byte[][] tiles;
	public byte width;
	public byte height;
	private RegionList regions;
	private PathPlanner routes;
}
