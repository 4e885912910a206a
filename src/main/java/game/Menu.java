/*
 * Pairs a Creature with a count. buildMenu fills a SlotRegistry with three groups of slots, added
 * in a fixed order.
 */
package game;

/** A menu entry pairing a model with a count. */
public final class Menu {
    public Creature model; // payload
    public int count;

    public Menu(Creature payload, int count) {
        model = payload;
        this.count = count;
    }

    public Menu() {}

    /** Fills the registry with three groups of slots. */
    public static void buildMenu(SlotRegistry registry) {
        // Group 1 gets eight slots. The flag passed to addSlot is true for the Consumable,
        // Material and Unit(1000, 10) entries and false for the Equipment and single-count Unit
        // entries.
        registry.addGroup(1);
        registry.addSlot(1, new Consumable(4000, 100), true);
        registry.addSlot(1, new Consumable(4000, 500), true);
        registry.addSlot(1, new Unit(1000, 10), true);
        registry.addSlot(1, new Equipment(3200), false);
        registry.addSlot(1, new Equipment(3000), false);
        registry.addSlot(1, new Unit(8, 1), false);
        registry.addSlot(1, new Unit(13, 1), false);
        registry.addSlot(1, new Material(1100, 5), true);
        // markRange is called after the group's last addSlot, here with bounds 0 and 6 for eight
        // slots; groups 2 and 3 use 0..8 for nine slots and 0..7 for ten.
        registry.markRange(1, 0, 6);

        // Group 2 has the same four flagged entries as group 1, but Material(1100, 5) comes fourth
        // instead of last, followed by five unflagged entries.
        registry.addGroup(2);
        registry.addSlot(2, new Consumable(4000, 100), true);
        registry.addSlot(2, new Consumable(4000, 500), true);
        registry.addSlot(2, new Unit(1000, 10), true);
        registry.addSlot(2, new Material(1100, 5), true);
        registry.addSlot(2, new Equipment(3201), false);
        registry.addSlot(2, new Equipment(3001), false);
        registry.addSlot(2, new Unit(6, 1), false);
        registry.addSlot(2, new Unit(16, 1), false);
        registry.addSlot(2, new Unit(3, 1), false);
        registry.markRange(2, 0, 8);

        // Group 3 adds a flagged Unit(50, 10) and Material(1200, 1), giving ten slots with six of
        // them flagged.
        registry.addGroup(3);
        registry.addSlot(3, new Consumable(4000, 100), true);
        registry.addSlot(3, new Consumable(4000, 500), true);
        registry.addSlot(3, new Unit(1000, 10), true);
        registry.addSlot(3, new Unit(50, 10), true);
        registry.addSlot(3, new Equipment(3101), false);
        registry.addSlot(3, new Equipment(3001), false);
        registry.addSlot(3, new Unit(6, 1), false);
        registry.addSlot(3, new Unit(10, 1), false);
        registry.addSlot(3, new Material(1200, 1), true);
        registry.addSlot(3, new Material(1100, 5), true);
        registry.markRange(3, 0, 7);
    }
}
