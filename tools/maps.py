#!/usr/bin/env python3
"""Writes the level files /h4h-N.m and /h4h-N.o (src/main/resources) that TileMap2.loadMap and Stage.loadLevel read.

.m: width, height (bytes); width*height tile bytes row by row (0 floor, 64 wall; a floor tile's low 3 bits
would add a patrol waypoint, none here); 7 region records: col0 (-1 = none), row0, col1, row1 (inclusive tiles).
.o: count (int), then records of type, tileX, tileY, kind (bytes) and by type:
0 object (SpawnTable kind): group (byte), lock item (int), target group (byte), content item (int);
1 gate tile (SpawnTable kind): group (byte), lock item (int), target group (byte);
2 prop (TowerTypeTable kind); 4 monster (MonsterTable kind): id, target group, blocked, facing, hp (bytes),
item (int), respawn %, mode, active (bytes). -1 = none.
Also writes flat-colour placeholder images (ImageMagick convert) for the sprite ids the world draws, with their
/img/sheets rows: id, cells across and down, cell size, fill, edge; each cell a little lighter than the one before.
Run: python3 tools/maps.py
"""
import os
import struct
import subprocess

F, W = 0, 64
KEY = 2000  # MonsterTable2.gates: the rusty key

# map 0: start room above a wall (row 8) with a locked door at (5, 8) and a lever-driven gate at (14, 8);
# below, two rooms split by column 10: the left one holds the way to map 1 (region 5)
MAPS = {
    0: dict(size=(20, 16),
            walls=[(x, 8) for x in range(1, 19)] + [(10, y) for y in range(9, 15)],
            regions=[(1, 5, 2, 6), (12, 5, 13, 6), (1, 9, 2, 9), (12, 10, 13, 11), (17, 10, 18, 10),
                     (7, 12, 8, 13), (14, 12, 15, 13)],
            objects=[(0, 8, 3, 1, 1, -1, -1, -1),     # chest: loot from StageData 0
                     (0, 11, 3, 1, 2, -1, -1, KEY),   # chest holding the key
                     (0, 16, 5, 4, 3, -1, -1, -1),    # lever (group 3): its script opens group 5
                     (0, 5, 1, 3, 6, -1, -1, -1),     # shop counter: its script opens shop 1
                     (0, 14, 1, 5, 7, -1, -1, -1),    # skill book: its script opens the skill screen
                     (0, 4, 6, 1, 8, -1, -1, 10013),  # chest holding a skill (TowerTable 10013)
                     (1, 5, 8, 2, 4, KEY, -1),        # door locked with the key
                     (1, 14, 8, 2, 5, -1, 3),         # gate opened by the lever of group 3
                     (2, 6, 5, 2),                    # prop
                     (4, 6, 3, 3, 2, -1, 0, 1, 0, -1, 1, 1, 0),  # a villager: inactive, health 1, dialogue lane 1
                     (4, 17, 11, 0, 1, -1, 0, 0, 0, 4020, 0, 1, 1),  # a monster holding 20 bullets
                     (4, 2, 14, 1, 3, -1, 2, 0, 0, -1, 0, 1, 1)]),  # monster 1, wandering
    # map 1: one room, region 0 leads back to map 0
    1: dict(size=(14, 10),
            walls=[],
            regions=[(11, 6, 12, 7)],
            objects=[(2, 4, 3, 2),
                     (4, 2, 2, 0, 1, -1, 0, 0, 0, 9020, 0, 1, 1),   # monster 0 holding 20 coins
                     (4, 11, 2, 2, 2, -1, 0, 0, 0, 4020, 0, 1, 1)]),  # monster 2, a machine, holding 20 bullets
}

TYPES = {0: ">bbbbbibi", 1: ">bbbbbib", 2: ">bbbb", 4: ">bbbbbbbbbibbb"}


def level(n, size, walls, regions, objects):
    w, h = size
    grid = [[F] * w for _ in range(h)]
    for x in range(w):
        grid[0][x] = grid[h - 1][x] = W
    for y in range(h):
        grid[y][0] = grid[y][w - 1] = W
    for x, y in walls:
        grid[y][x] = W
    m = struct.pack(">bb", w, h) + bytes(t & 0xFF for row in grid for t in row)
    for i in range(7):
        m += struct.pack(">bbbb", *regions[i]) if i < len(regions) else struct.pack(">b", -1)
    o = struct.pack(">i", len(objects)) + b"".join(struct.pack(TYPES[r[0]], *r) for r in objects)
    return m, o


HERO = [(54, "#3060d0"), (59, "#d09030"), (64, "#c03030"), (79, "#30a040")]  # heroes 1, 2, monster 0, villager (3): idle, walk, melee, ranged, death
IMAGES = [(400, 16, 3, 24, 24, "#3c6e2e", "#4a7e3a"),   # ground type 0; the frame is the layer 0 tile
          (410, 16, 2, 24, 48, "#5a5048", "#3a3028"),   # walls (layer 1), drawn up from the bottom of their tile
          (411, 1, 1, 24, 24, "#5080ff80", None),       # the way to another map
          (22, 1, 4, 12, 6, "#606060", None), (24, 1, 4, 12, 6, "#2040a0", None), (46, 1, 4, 12, 6, "#a07020", None),
          (103, 1, 1, 20, 16, "#8b5a2b", "#3b2010"), (105, 1, 1, 20, 16, "#c08850", "#3b2010"),  # chest, opened
          (107, 1, 1, 24, 24, "#6b3a1b", "#2b1008"), (111, 1, 1, 8, 20, "#a0a0a0", "#404040"),   # door, lever
          (113, 1, 1, 20, 30, "#1f5020", "#0f2810"),                                             # prop
          (297, 3, 1, 8, 8, "#ffff00", None), (298, 3, 1, 20, 8, "#ffff0080", None),            # marks, rings
          (299, 16, 2, 12, 12, "#ffffffb0", "#000000"),                                          # cursor actions
          (303, 2, 1, 24, 24, "#c0a080", "#000000"), (304, 1, 1, 24, 24, "#60c070", "#000000"),
          (296, 3, 3, 8, 8, "#f0d060", "#403010"),  # villager portrait; the chosen button of a dialog (295 + 1)
          (273, 2, 1, 8, 8, "#ffff00", None), (290, 1, 1, 16, 16, "#ffffff", None),
          (278, 16, 1, 16, 16, "#b0b0b0", "#000000"), (281, 16, 1, 16, 16, "#80a0c0", "#000000"),  # item icons
          (284, 16, 1, 16, 16, "#d0b040", "#000000"), (288, 16, 1, 16, 16, "#c06040", "#000000")]
for first, colour in HERO:
    IMAGES += [(first + k, 4, 4, 16, 24, colour, "#ffffff" if k in (2, 3) else "#000000") for k in range(5)]
# shop counter, skill book; equipment screen: hero panel, slot tab, list arrows (across, down); skill and other icons
IMAGES += [(115, 1, 1, 24, 24, "#806040", "#201000"), (117, 1, 1, 16, 20, "#4060a0", "#101830"),
           (272, 1, 1, 180, 200, "#283038", "#605040"), (277, 1, 1, 4, 16, "#d0c080", None),
           (301, 2, 1, 8, 12, "#ffffff", None), (302, 2, 1, 12, 8, "#ffffff", None),
           (289, 16, 3, 16, 16, "#60c060", "#000000"), (292, 16, 1, 16, 16, "#a060c0", "#000000")]
# monsters 1 and 2 as the heroes; turret (idle, walk, death), mine, shadows (99, turret 100);
# effects: explosion 264, bubbles 266, sparks 267, blood 268, heal sparkle 269
for first, colour in [(69, "#70a030"), (74, "#8080a0")]:
    IMAGES += [(first + k, 4, 4, 16, 24, colour, "#ffffff" if k in (2, 3) else "#000000") for k in range(5)]
IMAGES += [(94, 4, 4, 16, 16, "#606870", "#000000"), (95, 4, 4, 16, 16, "#606870", "#ffffff"),
           (96, 3, 1, 16, 16, "#303438", "#000000"), (180, 1, 1, 12, 6, "#a04020", "#000000"),
           (99, 1, 1, 16, 6, "#00000060", None), (100, 1, 1, 20, 8, "#00000060", None),
           (264, 6, 1, 24, 24, "#ffa020c0", "#ff4000"), (266, 6, 1, 6, 6, "#a0d0ff", None),
           (267, 3, 1, 6, 6, "#ffff80", None), (268, 3, 1, 6, 6, "#c00000", None), (269, 10, 1, 8, 8, "#80ff80", None)]
# title particles 11-13 (near to far; rows: moving right, left); slider: 16 the space below the bar, 17 the knob
# (the bar is 16 high); fallen hats (effectFrame + 1: falling, lying); ring icons 291 (options 1, 15; an off mark over one)
IMAGES += [(11, 1, 2, 24, 12, "#ffffff50", None), (12, 1, 2, 16, 8, "#ffffff40", None), (13, 1, 2, 8, 4, "#ffffff30", None),
           (16, 1, 1, 4, 12, "#c0c8ff", None), (17, 1, 1, 12, 16, "#ffe080", "#402000"),
           (23, 2, 1, 12, 6, "#606060", None), (25, 2, 1, 12, 6, "#2040a0", None), (47, 2, 1, 12, 6, "#a07020", None),
           (291, 3, 1, 16, 16, "#e04040a0", "#000000")]
# weapons held (Creature.paint): 149 / 161 / 176 + 3 * luck facing right, left (rows), + 1 down, + 2 up; cells idle,
# attacking; widths from frameTable's offsets: melee 24, ranged 12, none 8
for first, w, h, colour in [(149, 24, 6, "#d0d0e0"), (155, 24, 6, "#e0c060"), (167, 12, 8, "#505050"), (176, 8, 8, "#e0a080")]:
    IMAGES += [(first + k, 2, 2 if k == 0 else 1, w, h, colour, "#000000") for k in range(3)]


def images(out):
    img = os.path.join(out, "img")
    for sid, cols, rows, w, h, fill, edge in IMAGES:
        args = ["convert", "-size", "%dx%d" % (cols * w, rows * h), "xc:none"]
        for n in range(cols * rows):
            x, y = n % cols * w, n // cols * h
            box = "rectangle %d,%d %d,%d" % (x, y, x + w - 1, y + h - 1)
            args += ["-fill", fill, "-stroke", edge or "none", "-draw", box,
                     "-stroke", "none", "-fill", "#ffffff%02x" % (n * 4 % 64), "-draw", box]
        subprocess.check_call(args + ["-define", "png:exclude-chunks=date,time", "PNG32:" + os.path.join(img, "%d.png" % sid)])
    path = os.path.join(img, "sheets")
    lines = open(path).read().split("\n")
    ids = set(l.split(" ")[0] for l in lines)
    for sid, cols, rows, w, h, fill, edge in IMAGES:
        if (cols > 1 or rows > 1) and str(sid) not in ids:
            lines.insert(len(lines) - 1 if lines[-1] == "" else len(lines), "%d %d %d" % (sid, cols, rows))
    open(path, "w").write("\n".join(lines))


def main():
    out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
    images(out)
    for n, spec in MAPS.items():
        m, o = level(n, **spec)
        with open(os.path.join(out, "h4h-%d.m" % n), "wb") as f:
            f.write(m)
        with open(os.path.join(out, "h4h-%d.o" % n), "wb") as f:
            f.write(o)


if __name__ == "__main__":
    main()
