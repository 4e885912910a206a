/*
 * Sprite subclass carrying a type id and a width and height in tiles.
 */
package game;

public class Actor
    extends Sprite {

    public int typeId;

    public byte widthTiles;
    public byte heightTiles;

}
