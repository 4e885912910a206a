package game;

/** A widget that only holds the pages before and after its page (a pager, Panel). */
public final class Location extends Widget {
    /**
     * Both default to -1 when built without arguments.
     */
    public int prevPage = -1;
    public int nextPage = -1;

    public Location() {}

    public Location(int prevPage, int nextPage) {
        this.prevPage = prevPage;
        this.nextPage = nextPage;
    }
}
