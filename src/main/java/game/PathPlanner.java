/*
 * Turns up to seven queues of tile points into ordered paths by greedy nearest-neighbour chaining
 * over HG.pathMap. planPaths picks a starting point for each non-empty queue, then keeps appending
 * the closest remaining point, strongly preferring points with a clear line from the current one.
 * The queues are drained by planning, while paths and closed hold the result per index. An empty
 * queue leaves its earlier path and closed flag untouched.
 */
package game;

import java.util.Vector;

import unnamed.HG;

// orders queued points into paths
public final class PathPlanner {

    /**
     * Queue i feeds paths[i] and closed[i]; the three arrays share indices 0 to 6.
     */
    public Vector[] queues = new Vector[7];
    public TilePoint[][] paths = new TilePoint[7][];
    public boolean[] closed = new boolean[7];

    // init queues
    public PathPlanner() {
        for (int i = 0; i < 7; i++) {
            this.queues[i] = new Vector();
        }
    }

    // nearest neighbour ordering of each queue
    public final void planPaths() {

        TilePoint[] members;
        TilePoint q;
        int distance;
        int bestDistance;
        int endPoint;
        int linked;

        for (int i = 0; i < 7; i++) {

            endPoint = 0;

            if (this.queues[i].size() > 0) {

                members = new TilePoint[this.queues[i].size()];

                // copy queue buffer
                for (int j = 0; j < members.length; j++) {
                    q = (TilePoint) this.queues[i].elementAt(j);
                    members[j] = new TilePoint(q.x, q.y);
                }

                // two points or fewer start at the first
                if (members.length <= 2) {
                    // With one or two points there is no end point to search for, so the path
                    // counts as closed and starts at the first point.
                    this.closed[i] = true;
                    endPoint = 0;
                }

                if (members.length > 2) {

                    // closed stays true unless some point has a clear line, checked with the false
                    // flag, to exactly one other point; the last such point becomes the start. For
                    // A, B, C in a row where only neighbours see each other, A and C each link
                    // once, so C is chosen and closed becomes false.
                    this.closed[i] = true;

                    // find a point linked to exactly one other
                    for (int j = 0; j < members.length; j++) {

                        linked = 0;

                        for (int k = 0; k < members.length; k++) {
                            if (j != k) {

                                if (HG.pathMap.isClear(members[j].x, members[j].y, members[k].x, members[k].y, false)) {
                                    linked++;
                                }
                            }
                        }

                        if (linked == 1) { // is end point
                            this.closed[i] = false;
                            endPoint = j;
                        }
                    }
                }

                // allocate path
                this.paths[i] = new TilePoint[members.length];

                // start path at the end point
                q = (TilePoint) this.queues[i].elementAt(endPoint);
                this.paths[i][0] = new TilePoint(q.x, q.y);
                // Removing the start leaves only the points still to place; members is used only
                // for the link count.
                this.queues[i].removeElementAt(endPoint);

                int next = 1;
                q = this.paths[i][0];
                TilePoint selected = null;

                // append the nearest reachable point (the nearest one when none is reachable) until the queue is empty
                while (this.queues[i].size() > 0) {

                    // A blocked candidate gets 9999999 added, so a reachable point beats a blocked
                    // one at any ordinary distance; when all are blocked the nearest one is still
                    // taken.
                    bestDistance = 99999999;

                    for (int j = 0; j < this.queues[i].size(); j++) {

                        TilePoint candidate = (TilePoint) this.queues[i].elementAt(j);

                        distance = PathFinder.distance(q.x, q.y, candidate.x, candidate.y);
                        if (!HG.pathMap.isClear(q.x, q.y, candidate.x, candidate.y, true)) {
                            distance += 9999999;
                        }
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            selected = candidate;
                        }
                    }

                    // assign selected point
                    this.paths[i][next] = new TilePoint(selected.x, selected.y);
                    // selected is the very object taken from the queue, and TilePoint does not
                    // override equals, so exactly that entry is removed.
                    this.queues[i].removeElement(selected);

                    q = this.paths[i][next];
                    next++;
                }
            }
        }
    }
}
