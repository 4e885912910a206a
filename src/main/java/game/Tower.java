/*
 * Tower is a static actor configured from the TowerTypeTable row matching its type. Its column
 * layout differs from SpawnTable's, and it has no slots, flags or script. It registers as a ticker
 * only when animated, and paint switches to the next frame once animTicks reaches the interval.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Tower extends Actor {

    public Tower(int x, int y, int type, CollectorSet collectorSet) {
        typeId = type;
        posX = x;
        posY = y;
        tileCol = 0;
        tileRow = 0;
        animFrame = 0;
        int entryIdx = 0;
        // If no row matches, row 0 is used, and setting i to the length keeps the first match.
        for (int i = 0; i < TowerTypeTable.rows.length; i++) {
            if (type == TowerTypeTable.rows[i][0]) {
                entryIdx = i;
                i = TowerTypeTable.rows.length;
            }
        }
        int walkFrame = TowerTypeTable.rows[entryIdx][2];
        frameIndex = walkFrame;
        animInterval = TowerTypeTable.rows[entryIdx][7];
        posY += TowerTypeTable.rows[entryIdx][6];
        offsetX = TowerTypeTable.rows[entryIdx][5];
        widthTiles = (byte) TowerTypeTable.rows[entryIdx][3];
        heightTiles = (byte) TowerTypeTable.rows[entryIdx][4];
        // A width of 3 tiles shifts the origin by one tile to centre the sprite.
        originX = (widthTiles - 1) * HG.tileSize / 2;
        collectorSet.collect(this);
        if (animInterval > 0) {
            HG.objects.addTicker(this);
        }
    }

    public final void paint(Graphics g, int rx, int ry, int subX) {
        paintBase(g, rx, ry, subX);
        int drawFrame = frameIndex;
        int drawSub = animFrame;
        // With interval 5 and 12 ticks, frameIndex + 1 is drawn with sub-frame 1.
        if (animInterval > 0 && animTicks >= animInterval) {
            drawFrame = frameIndex + 1;
            drawSub = (animTicks - animInterval) / animInterval;
        }
        Gfx.drawSprite(g, posX - rx + originX, posY - ry - lift + subX + offsetX,
                drawFrame, drawSub, 0x21);
    }
}
