/*
 * Holds four ascending fixed values, from 650 to 1700 in steps of 350.
 */
package game;

public final class Thresholds {
   public static final int[] steps = new int[]{650, 1000, 1350, 1700};
}
