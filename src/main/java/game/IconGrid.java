/*
 * Draws a grid of numbered cells, three per row, joined by connecting lines. Each cell's position
 * and size come from the width passed to the constructor and from the row of tileMap picked by
 * kind. In each draw, the cell whose number matches the entry for the current map blinks in the
 * line colour.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class IconGrid {
    public int height;
    private int cellW;
    private int cellH;
    private int width;
    private int cols;
    private int rows;
    /**
     * Indexed by HG.mapIndex; the value is compared with the low five bits of a cell's flags to
     * choose the cell that blinks.
     */
    private int[] tileIds = new int[]{2, 3, 5, 4, 8, 8, 8, 8, 6, 3, 3, 1, 1, 1, 10, 7, 9, 11, 13, 12, 13, 12, 12, 14, 14, 14, 4, 16, 16, 16, 16, 15, 15, 15, 15, 17, 17};
    /**
     * One row per kind. An entry of -1 leaves that cell empty; otherwise the low five bits hold
     * the cell number and bits 5 to 8 select lines. For example, 171 is 128 + 32 + 11.
     */
    private int[][] tileMap = new int[][]{{-1, 33, -1, -1, 34, 35, 100, 229, 38, 7, 40, 9, -1, 10, -1}, {-1, 171, -1, 76, 109, 14, 79, 80, 17}};
    private int pad;
    private int kind;

    public IconGrid(int kind, int width) {
        this.cols = 3;
        // Row 0 has 15 entries and gives 5 rows; row 1 has 9 entries and gives 3 rows. Integer
        // division drops any leftover entries.
        this.rows = this.tileMap[kind].length / 3;
        this.pad = 4;
        this.cellW = width / 5;
        this.cellH = 8 * this.pad;
        // Each row takes cellH plus two pads: 32 + 8 = 40, so kind 0 gives a height of 200.
        this.height = this.rows * (this.cellH + 2 * this.pad);
        this.width = width;
        this.kind = kind;
    }

    public final void draw(Graphics gfx, int x, int y) {
        int flags = 0;
        int pulse = 0;
        int idx = 0;

        for(int i = 0; i < this.rows; i++) {
            for(int j = 0; j < this.cols; j++) {
                flags = this.tileMap[this.kind][idx];
                if(flags >= 0) {
                    int cellX = x + this.cellX(j);
                    int cellY = y + this.cellY(i);
                    gfx.setColor(13746268);
                    // Bits 5-8 mark connecting lines to neighbouring cells
                    if((flags & 32) > 0) {
                        gfx.drawLine(cellX, cellY, x + this.cellX(j), y + this.cellY(i + 1));
                    }

                    if((flags & 64) > 0) {
                        gfx.drawLine(cellX, cellY, x + this.cellX(j + 1), y + this.cellY(i));
                    }

                    if((flags & 256) > 0) {
                        gfx.drawLine(cellX, cellY, x + this.cellX(j + 1), y + this.cellY(i + 1));
                    }

                    if((flags & 128) > 0) {
                        // Flag 128 runs to the column on the left, one row down, making a
                        // down-left diagonal.
                        gfx.drawLine(cellX, cellY, x + this.cellX(j - 1), y + this.cellY(i + 1));
                    }

                    gfx.setColor(0);
                    // The value is 1 for the first half of each 2000-unit period of HG.totalTime,
                    // which makes the highlight blink.
                    pulse = HG.totalTime % 2000 < 1000 ? 1 : 0;
                    if(pulse != 0) {
                        if(HG.mapIndex < this.tileIds.length && (flags & 31) == this.tileIds[HG.mapIndex]) {
                            pulse = 1;
                        }
                        else {
                            pulse = 0;
                        }

                        if(pulse != 0) {
                            gfx.setColor(13746268);
                        }
                    }

                    gfx.fillRect(cellX - this.cellW / 2, cellY - this.cellH / 2, this.cellW, this.cellH);
                    gfx.setColor(Painter.PALETTE[0]);
                    gfx.drawRect(cellX - this.cellW / 2, cellY - this.cellH / 2, this.cellW - 1, this.cellH - 1);
                    // The label is the cell number less ten per kind. Entry 171 has low bits 11,
                    // so in kind 1 it shows 1.
                    Gfx.drawNumber(gfx, cellX, cellY, (flags & 31) - this.kind * 10, 3);
                }

                idx++;
            }
        }
    }

    private int cellX(int col) {
        // Returns the centre of a column. With width 200, column 1 gives 200/3 = 66, plus 66/2 =
        // 33, so 99.
        return col * this.width / this.cols + this.width / this.cols / 2;
    }

    private int cellY(int row) {
        return row * this.height / this.rows + this.height / this.rows / 2;
    }
}
