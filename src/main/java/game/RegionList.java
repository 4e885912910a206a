/*
 * Holds a fixed array of seven MapRegion slots, all initially null.
 */
package game;

public final class RegionList {
   public MapRegion[] slots = new MapRegion[7];
}
