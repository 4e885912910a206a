package game;

public class Actor
    extends Sprite {

    public int rank;

    public byte mood;
    public byte stance;

}
