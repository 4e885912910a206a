/*
 * Keeps a threat table for one owner Minion. addDamage adds weighted threat per creature, and
 * update decays it, periodically picks the owner's target by a score of distance, wounds and
 * threat, and shares the first entry with nearby allies that have empty tables. Entries are Menu
 * objects holding a creature in model and accumulated threat in count. Timers fall by
 * HG.frameDelta each update, retargeting every 1500 plus a random amount and alerting every 2000.
 */
package game;

import java.util.Vector;

import unnamed.HG;

// threat table of a unit; picks its target and alerts nearby allies
public final class ThreatTracker {

    public Vector entries = new Vector();

    private Minion owner;
    private int retargetTimer;
    private int reinforceTimer;

    /**
     * Indexed by weightId in addDamage; the entry multiplies damage into threat.
     */
    private static int[] weights = { 50, 25, 75, 50, 100, 55 };

    public ThreatTracker(Minion owner) {
        this.owner = owner;
    }

    public final void update() {

        this.retargetTimer -= HG.frameDelta;
        this.reinforceTimer -= HG.frameDelta;

        int threat;

        // decay threat and drop entries that reached zero
        Menu hostile;
        for (int i = 0; i < this.entries.size(); i++) {
            hostile = (Menu) this.entries.elementAt(i);
            // Threat falls by 50 per frameDelta unit; entries below zero or whose creature is dead
            // are zeroed and removed in the same pass, with i stepped back after each removal.
            hostile.count -= 50 * HG.frameDelta;
            if (hostile.count < 0 || hostile.model.dead) {
                hostile.count = 0;
            }
            if (hostile.count == 0) {
                this.entries.removeElementAt(i);
                i--;
            }
        }

        if (this.retargetTimer <= 0) {

            threat = 0;

            Creature target = null;

            // A pendingXp of 60000 or more clears the target instead of scoring.
            if (owner.pendingXp < 60000) {

                int count;
                int distanceFade;
                int passibility;
                int weight;

                int weightA;
                int weightB;
                int weightC;

                // score every entry and keep the best one
                for (int i = 0; i < this.entries.size(); i++) {

                    hostile = (Menu) this.entries.elementAt(i);

                    count = hostile.count;

                    // closer targets score higher
                    distanceFade = 5 * HG.distanceWeight
                            -
                            PathFinder.distance(this.owner.posX, this.owner.posY, hostile.model.posX, hostile.model.posY)
                            * HG.distanceWeight / HG.tileSize;

                    if (distanceFade < 1) {
                        distanceFade = 1;
                    }

                    // percent of health lost
                    passibility = 100 - 100 * hostile.model.hp / hostile.model.maxHp;

                    // Owner id moves weight from distance to wounds and threat: id 20 gives 90, 10
                    // and 20.
                    weightA = 100 - owner.id / 2;
                    weightB = 0 + owner.id / 2;
                    weightC = 0 + owner.id;

                    // count / 5000 is integer division, so threat below 5000 adds nothing.
                    weight = distanceFade * weightA + passibility * weightB + count / 5000 * weightC;

                    // choose highest score
                    if (weight > threat) {
                        threat = weight;
                        target = hostile.model;
                    }
                }
            }
            else {
                target = null;
            }

            owner.target = target;
            if (target != null) {
                // A new target clears the blocked and path state so the owner plans a fresh route.
                owner.isBlocked = false;
                owner.hasPath = false;
            }

            this.retargetTimer = 1500 + Gfx.random(1500);
        }

        // pass the top threat on to allies
        if (this.reinforceTimer <= 0 && owner.pendingXp < 40000) {

            this.reinforceTimer = 2000;

            Minion ally;

            // allies in range with an empty threat table
            if (this.entries.size() > 0) {

                for (int i = 0; i < HG.objects.buildings.size(); i++) {

                    ally = (Minion) HG.objects.buildings.elementAt(i);

                    if (ally != owner
                            && ally.animator.entries.size() == 0
                            && ally.hostile
                            && PathFinder.distance(owner.posX, owner.posY, ally.posX, ally.posY) < owner.helpRadius) {

                        // The shared creature is the first entry in the table, not the highest
                        // scoring one.
                        hostile = (Menu) this.entries.elementAt(0);

                        // check units in same region
                        if (HG.pathMap.regions[hostile.model.posX / HG.tileSize][hostile.model.posY / HG.tileSize]
                                == HG.pathMap.regions[ally.posX / HG.tileSize][ally.posY / HG.tileSize]) {

                            // Weight 5 (55) times damage reinforceTimer (2000) gives 110000
                            // threat; the ally retargets on its next update and waits 5000 before
                            // alerting others itself.
                            ally.animator.addDamage(hostile.model, 5, this.reinforceTimer);
                            ally.animator.retargetTimer = 1;
                            ally.animator.reinforceTimer = 5000;
                        }
                    }
                }
            }
        }
    }

    // adds weighted damage to the creature's entry, capped at 1000000
    public final void addDamage(Creature creature, int weightId, int damage) {

        boolean inList = false;
        Menu hostile;

        int threat;
        // Zero or negative threat adds nothing and creates no entry.
        if ((threat = weights[weightId] * damage) > 0) {

            // first registration
            if (this.entries.size() == 0) {
                // Sound 14 plays when a non-hostile, stationary owner with an aggro radius gets
                // its first entry.
                if (!owner.hostile && owner.moveSpeed == 0 && owner.aggroRadius > 0) {
                    Gfx.playSound(14);
                }
            }

            for (int i = 0; i < this.entries.size(); i++) {
                hostile = (Menu) this.entries.elementAt(i);
                if (hostile.model == creature) {
                    hostile.count += threat;
                    // Threat is capped at 1000000 per entry.
                    if (hostile.count >= 1000000) {
                        hostile.count = 1000000;
                    }
                    inList = true;
                }
            }

            if (!inList) {
                hostile = new Menu(creature, threat);
                this.entries.addElement(hostile);
            }
        }
    }
}
