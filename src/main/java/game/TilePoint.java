/*
 * Mutable pair of x and y coordinates, used for path points.
 */
package game;

// point coordinates
public final class TilePoint {

    public int x;
    public int y;

    public TilePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
