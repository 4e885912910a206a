/*
 * Base drawable holding a position, a frame, animation counters and path progress. paint draws
 * paintBase and then the frame at the scrolled position. moveToFree nudges the sprite onto a
 * passable spot.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Sprite {
    public int posX, posY;
    public int frameIndex;
    public int offsetX;
    public int lift;
    public int originX;
    public int orderIndex;
    public int spawnDelay;
    public int animFrame;
    public int tileCol, tileRow;
    public int animTicks;
    public int animInterval;
    public int pathX, pathY, pathStep, pathIndex;

    public final void setPosition(int x, int y) {
        posX = x; posY = y;
        // pathIndex is left as it is.
        lift = 0; pathX = 0; pathY = 0; pathStep = 0;
    }

    // Serbest kalıncaya kadar spiral arama yaparak çakışmayan bir konum bulur.
    public final void moveToFree() {
        int dx = 0, dy = 0, i = 0;
        // Each step turns by i << 5 and grows the radius with i. The sine and cosine products are
        // divided by 65536, and the search repeats until canPass accepts a position.
        boolean check = HG.gridMap.canPass(posX, posY, false, false);
        while (!check) {
            i++;
            dx = Gfx.sin(i << 5) * ((i * HG.tileSize) / (HG.speedScale << 2)) / 65536;
            dy = Gfx.cos(i << 5) * ((i * HG.tileSize) / (HG.speedScale << 2)) / 65536;
            check = HG.gridMap.canPass(posX + dx, posY + dy, false, false);
        }
        if (dx != 0 || dy != 0) { posX += dx; posY += dy; }
    }

    public void paintBase(Graphics g, int rx, int ry, int subX) { }

    public void paintTop(Graphics g, int rx, int ry, int subX) { }

    public void paint(Graphics g, int rx, int ry, int subX) {
        paintBase(g, rx, ry, subX);
        // Screen position is the world position minus the scroll, shifted by origin, lift and
        // offset.
        Gfx.drawSprite(g, posX - rx + originX, posY - ry - lift + subX + offsetX,
                frameIndex, animFrame, 0x21);
    }

}
