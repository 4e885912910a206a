/*
 * Abstract sprite that adds cooldown and range fields and an abstract update hook.
 */
package game;

public abstract class Mobile extends Sprite {
    public int cooldown;
    public int range;

    public abstract void update();
}
