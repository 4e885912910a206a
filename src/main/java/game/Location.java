package game;

/** A widget that only holds an x/y position. */
public final class Location extends Widget {
    public int posX = -1;
    public int posY = -1;

    public Location() {}

    public Location(int x, int y) {
        posX = x;
        posY = y;
    }
}
