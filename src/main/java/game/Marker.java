/*
 * Empty type; CollectorSet creates instances of it and keeps them.
 */
package game;

public final class Marker {
}
