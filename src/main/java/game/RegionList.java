package game;

public final class RegionList {
   public MapRegion[] regions = new MapRegion[7];
}
