/*
 * Plain holder pairing two EntityGroup ends with an int index; every new Binding starts with
 * visible set to false.
 */
package game;

public final class Binding {
    public Binding(EntityGroup startNode, EntityGroup endNode, int markIndex) {
        first = startNode;
        second = endNode;
        index = markIndex;
        visible = false;
    }
    
    public EntityGroup first;
    public EntityGroup second;
    public int index;
    public boolean visible;
}
