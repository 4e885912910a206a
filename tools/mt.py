#!/usr/bin/env python3
"""Writes the menu page table /mt (src/main/resources/mt) that MenuView.loadPageTable reads.

Format: page count (byte); per page, in id order from 0: layout (byte), item count (byte);
per item: column count n (byte), type (byte), then n-3 big-endian ints.
Item types (MenuView.readItems): 1 title(text); 2/3 left/right soft key(icon frame, action, param);
101 Button(text, action, param); 104 ToggleButton(text, option, group, value); 105 Icon(sprite, frame);
106 CenteredItem(sprite); 107 Location(prev page, next page); 108 FlagItem(sprite, frame, anchor);
109 MessageItem(text, icon sprite, icon frame, min icon width); 111 SliderItem(option, min, max,
step, steps, label); 112 ScaledItem(tenths, font); 113 TextItem(text, align, font); 114 ButtonItem(text).
Actions (HG.runAction): 0x4nnn and 0x5nnn open page nnn; 2 new game, 12 difficulty (param);
6/7/8 save/load slot. Texts are string ids of /t0.
Run: python3 tools/mt.py
"""
import os
import struct

OPEN = 0x4000

PAGES = {
    11: (1, [(1, 211), (113, 212, 1, 0), (113, 213, 1, 1), (113, 227, 1, 1), (113, 228, 1, 1), (113, 229, 1, 1)]),
    12: (1, [(1, 200), (101, 201, OPEN | 13, 0), (101, 202, OPEN | 20, 0), (101, 203, OPEN | 25, 0),
             (101, 204, OPEN | 11, 0)]),
    13: (1, [(1, 201), (101, 205, OPEN | 16, 0), (101, 206, OPEN | 14, 0)]),
    14: (1, [(1, 206), (101, 207, 2, 0), (101, 208, 2, 1), (101, 209, 2, 2), (101, 210, 2, 3)]),
    15: (1, [(1, 214), (101, 207, 12, 0), (101, 208, 12, 1), (101, 209, 12, 2), (101, 210, 12, 3)]),
    16: (1, [(1, 215)]),
    17: (1, [(1, 215)]),
    18: (1, [(1, 216)]),
    19: (1, [(1, 217), (101, 219, OPEN | 23, 0), (101, 202, OPEN | 20, 0), (101, 214, OPEN | 15, 0),
             (101, 216, OPEN | 18, 0), (101, 215, OPEN | 17, 0), (101, 203, OPEN | 25, 0)]),
    20: (1, [(1, 202), (111, 4, 0, 100, 0, 5, 230), (111, 5, 0, 100, 0, 5, 231)]),
    23: (1, [(1, 219)]),
    25: (1, [(1, 203), (107, -1, 26), (113, 222, 1, 1)]),
    26: (1, [(1, 203), (107, 25, -1), (113, 223, 1, 1)]),
    27: (3, [(113, 225, 1, 1)]),
    28: (3, [(113, 226, 1, 1)]),
}


def main():
    count = max(PAGES) + 1
    out = bytearray([count])
    for page in range(count):
        layout, items = PAGES.get(page, (1, []))
        out += bytes([layout, len(items)])
        for item in items:
            out += bytes([len(item) + 2, item[0]])
            for value in item[1:]:
                out += struct.pack(">i", value)
    path = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "mt")
    with open(path, "wb") as f:
        f.write(out)


main()
