/*
 * Builds a waypoint graph over a TileMap2 and plans routes on it. setMap must run first: it labels
 * connected open regions, walks the outline of each wall mass (zone 2) dropping nodes on open
 * tiles beside its corners, and joins every pair of nodes whose straight line is passable with an
 * edge weighted by pixel distance. findPath returns a two-point path when the straight line is
 * clear. Otherwise it links temporary start and end nodes into the graph, runs A*, follows each
 * node's owner edge back, then removes the temporary nodes and drops their edges from the edge
 * list. smoothPath then bends every returned path around obstacles.
 */
package game;

import java.util.Vector;

import unnamed.HG;

public final class PathFinder
{
  /**
   * Waypoints with pixel centres; linkNodes also adds each edge to the item list of both its end
   * nodes.
   */
  private Vector nodes =
    new Vector();

  /**
   * Every Binding made by linkNodes; those flagged visible belong to temporary search nodes and
   * are removed at the end of findPath.
   */
  private Vector edges =
    new Vector();

  /**
   * Rebuilt for each search; insertSorted keeps openList in ascending count, and its head is
   * expanded next.
   */
  private Vector openList;
  private Vector closedList;

  /**
   * Region id per tile, indexed [x][y]; 0 means unlabelled, and ids count up from 1 in scan order.
   */
  byte[][] regions;

  /**
   * Indexed [x][y]: on wall tiles it counts how often the outline walk has left the tile, and on
   * open tiles -1 marks that a node already sits there.
   */
  private byte[][] visits;

  private int height;
  private int width;
  private byte regionId;
  private TileMap2 map;

  // x/y steps for the four directions: right, down, left, up
  private static int[] DIRS =
    {
    1, 0, 0, 1, -1, 0, 0, -1};

  public final void setMap(TileMap2 map)
  {
    this.map = map;
    this.height = map.height;
    this.width = map.width;
    this.visits = new byte[this.width][this.height];
    labelRegions();
    for (int y = 0; y < map.height; y++)
    {
      for (int x = 0; x < map.width; x++)
      {
        // trace the outline of each untraced wall and place nodes around its corners
        if ((map.zoneAt(x, y) == 2) && (this.visits[x][y] == 0))
        {
          int cy = y;
          int cx = x;
          TileMap2 tileMap = map;
          PathFinder finder = this;
          int dir = 0;
          int turn = 0;
          int stepY = 0;
          int stepX = 0;
          int done = 0;
          // Diagonal neighbours in the order top-left, top-right, bottom-right, bottom-left. A
          // corner is dropped when either side it touches is wall, so a lone wall tile keeps all
          // four and a tile inside a horizontal wall run keeps none.
          boolean[] corners = new boolean[4];
          for (int c = 0; c < 4; c++)
          {
            corners[c] = true;
          }
          // The start direction is the last open, unvisited neighbour in the order down, left, up,
          // right, so right wins when several qualify; with none it stays right.
          if (cy < tileMap.height - 1)
          {
            if (tileMap.zoneAt(cx, cy + 1) == 2)
            {
              corners[2] = false;
              corners[3] = false;
            }
            if ((tileMap.zoneAt(cx, cy + 1) != 2) && (finder.visits[cx][(cy + 1)] == 0))
            {
              dir = 1;
            }
          }
          if (cx > 0)
          {
            if (tileMap.zoneAt(cx - 1, cy) == 2)
            {
              corners[0] = false;
              corners[3] = false;
            }
            if ((tileMap.zoneAt(cx - 1, cy) != 2) && (finder.visits[(cx - 1)][cy] == 0))
            {
              dir = 2;
            }
          }
          if (cy > 0)
          {
            if (tileMap.zoneAt(cx, cy - 1) == 2)
            {
              corners[0] = false;
              corners[1] = false;
            }
            if ((tileMap.zoneAt(cx, cy - 1) != 2) && (finder.visits[cx][(cy - 1)] == 0))
            {
              dir = 3;
            }
          }
          if (cx < tileMap.width - 1)
          {
            if (tileMap.zoneAt(cx + 1, cy) == 2)
            {
              corners[1] = false;
              corners[2] = false;
            }
            if ((tileMap.zoneAt(cx + 1, cy) != 2) && (finder.visits[(cx + 1)][cy] == 0))
            {
              dir = 0;
            }
          }
          if (corners[0])
          {
            finder.addNode(cx - 1, cy - 1);
          }
          if (corners[1])
          {
            finder.addNode(cx + 1, cy - 1);
          }
          if (corners[2])
          {
            finder.addNode(cx + 1, cy + 1);
          }
          if (corners[3])
          {
            finder.addNode(cx - 1, cy + 1);
          }
          // Walks across the wall tiles themselves, trying the turns in the order below, until no
          // neighbouring wall tile is left unvisited.
          while (done == 0)
          {
            turn = -1;
            int newDir = dir;
            int found = 0;
            // try turning left, going straight, turning right, then turning back
            while (found == 0)
            {
              // turn -1 to 2 maps to dir-1 to dir+2 modulo 4, and adding 4 keeps the operand
              // positive: dir 0 with turn -1 gives 3 (up).
              newDir = (dir + 4 + turn) % 4;
              stepX = DIRS[(newDir << 1)];
              stepY = DIRS[((newDir << 1) + 1)];
              if ((cx + stepX >= 0) && (cx + stepX < tileMap.width) && (cy + stepY >= 0) && (cy + stepY < tileMap.height) && (tileMap.zoneAt(cx + stepX, cy + stepY) == 2))
              {
                if ((turn == -1) && (finder.visits[(cx + stepX)][(cy + stepY)] == 0))
                {
                  found = 1;
                }
                if ((turn == 0) && (finder.visits[(cx + stepX)][(cy + stepY)] == 0))
                {
                  found = 1;
                }
                if ((turn == 1) && (finder.visits[(cx + stepX)][(cy + stepY)] == 0))
                {
                  found = 1;
                }
                if ((turn == 2) && (finder.visits[(cx + stepX)][(cy + stepY)] == 0))
                {
                  found = 1;
                }
              }
              if (found == 0)
              {
                turn++;
                // Reaching 3 means all four neighbours failed, which ends the walk; newDir and the
                // step still hold the turn-back try.
                if (turn == 3)
                {
                  found = 1;
                }
              }
            }
            // A left or right turn puts a node diagonally across the bend: moving right (1,0) and
            // then turning up (0,-1) gives (cx+1, cy+1).
            if ((turn == -1) || (turn == 1))
            {
              finder.addNode(cx + DIRS[(dir << 1)] - DIRS[(newDir << 1)], cy + DIRS[((dir << 1) + 1)] - DIRS[((newDir << 1) + 1)]);
            }
            // A dead end puts nodes on both sides of the tile beyond the tip; heading right, they
            // land at (cx+1, cy+1) and (cx+1, cy-1).
            if (turn == 2)
            {
              finder.addNode(cx + DIRS[(dir << 1)] + DIRS[((dir << 1) + 1)], cy + DIRS[((dir << 1) + 1)] + DIRS[(dir << 1)]);
              finder.addNode(cx + DIRS[(dir << 1)] - DIRS[((dir << 1) + 1)], cy + DIRS[((dir << 1) + 1)] - DIRS[(dir << 1)]);
            }
            if (turn == 3)
            {
              done = 1;
            }
            else
            {
              // Only tiles the walk leaves are counted, and any nonzero count stops the outer scan
              // from starting a new trace there.
              finder.visits[cx][cy] = (byte)(finder.visits[cx][cy] + 1);
            }
            cx += stepX;
            cy += stepY;
            dir = newDir;
          }
        }
      }
    }
    // Links every unordered pair once, so n nodes cost n(n-1)/2 line-of-sight checks.
    PathFinder finder = this;
    for (int n = 0; n < finder.nodes.size(); n++)
    {
      EntityGroup node = (EntityGroup)finder.nodes.elementAt(n);
      for (int m = n + 1; m < finder.nodes.size(); m++)
      {
        finder.linkNodes(node, (EntityGroup)finder.nodes.elementAt(m));
      }
    }
  }

  private void labelRegions()
  {
    // Relabels into a fresh array. Only zone 0 or 1 tiles start a new region, while zone 3 tiles
    // join a region only when a flood reaches them.
    byte count = 0;
    this.regions = new byte[this.width][this.height];
    for (byte x = 0; x < this.map.width; x = (byte)(x + 1))
    {
      for (byte y = 0; y < this.map.height; y = (byte)(y + 1))
      {
        if (((this.map.zoneAt(x, y) == 1) || (this.map.zoneAt(x, y) == 0)) && (this.regions[x][y] == 0))
        {
          count = (byte)(count + 1);
          this.regionId = count;
          floodRegion(x, y);
        }
      }
    }
  }

  /**
   * Scanline flood fill: labels the start tile, extends left and right over zones 0, 1 and 3, then
   * recurses once per unlabelled fillable run in the rows above and below, so recursion depth
   * grows with region size.
   */
  private void floodRegion(int x, int y)
  {
    int left = x;
    int scanLeft = x;
    int right = x;
    // An already labelled tile means another run reached it first.
    if (this.regions[x][y] == this.regionId) {
      return;
    }
    this.regions[x][y] = this.regionId;
    while ((scanLeft > 0) && (this.regions[(scanLeft - 1)][y] != this.regionId) && ((this.map.zoneAt(scanLeft - 1, y) == 1) || (this.map.zoneAt(scanLeft - 1, y) == 0) || (this.map.zoneAt(scanLeft - 1, y) == 3)))
    {
      this.regions[(scanLeft - 1)][y] = this.regionId;
      scanLeft--;
      left = scanLeft;
    }
    int col = x;
    while ((col < this.map.width - 1) && (this.regions[(col + 1)][y] != this.regionId) && ((this.map.zoneAt(col + 1, y) == 1) || (this.map.zoneAt(col + 1, y) == 0) || (this.map.zoneAt(col + 1, y) == 3)))
    {
      this.regions[(col + 1)][y] = this.regionId;
      col++;
      right = col;
    }
    // Example: with fillable tiles 2 to 5 in row y and x = 3, the scans above leave left = 2 and
    // right = 5.
    int runStart = -1;
    // fill the unfilled runs in the rows above and below the filled span
    for (int dy = -1; dy <= 1; dy += 2)
    {
      for (col = left; col <= right; col++) {
        if ((y + dy > this.map.height - 1) || (y + dy < 0)) {
          break;
        }
        // A blocked or already labelled tile closes the current run, and that run's first tile
        // seeds the recursive fill.
        if ((this.regions[col][(y + dy)] == this.regionId) || ((this.map.zoneAt(col, y + dy) != 1) && (this.map.zoneAt(col, y + dy) != 0) && (this.map.zoneAt(col, y + dy) != 3)))
        {
          if (runStart < 0) {
            continue;
          }
          floodRegion(runStart, y + dy);
          runStart = -1;
        }
        else if (runStart == -1)
        {
          runStart = col;
        }
      }
      // A run still open at the right end of the span is filled here, and runStart is cleared
      // before the other row.
      if (runStart >= 0) {
        floodRegion(runStart, y + dy);
      }
      runStart = -1;
    }
  }

  /**
   * Accepts the tile holding the requested tile's centre pixel only if it lies on the map, is zone
   * 0 or 1 and has no node yet, then marks it -1. The return value lets callers count real
   * additions, and nodes from several walls at one tile collapse into one.
   */
  private boolean addNode(int tileX, int tileY)
  {
    int px = tileX * HG.tileSize + HG.tileSize / 2;
    int py = tileY * HG.tileSize + HG.tileSize / 2;
    int nodeX = px;
    PathFinder finder = this;
    boolean added = false;
    int cellX = nodeX / HG.tileSize;
    int cellY = py / HG.tileSize;
    if ((cellX >= 0) && (cellX < finder.width) && (cellY >= 0) && (cellY < finder.height) && ((finder.map.zoneAt(cellX, cellY) == 0) || (finder.map.zoneAt(cellX, cellY) == 1)) && (finder.visits[cellX][cellY] >= 0))
    {
      finder.nodes.addElement(new EntityGroup(nodeX, py));
      finder.visits[cellX][cellY] = -1;
      added = true;
    }
    return added;
  }

  /**
   * Euclidean pixel distance, taken as Gfx.sqrt of the squared length; it serves both as edge cost
   * and as the A* estimate.
   */
  public static int distance(int x1, int y1, int x2, int y2)
  {
    return Gfx.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
  }

  private void linkNodes(EntityGroup from, EntityGroup to)
  {
    // Edges exist only where the straight line passes canPass with passFlag true.
    if (!isClear(from.x, from.y, to.x, to.y, true)) {
      return;
    }
    int cost = distance(from.x, from.y, to.x, to.y);
    Binding edge = new Binding(from, to, cost);
    // dirty marks findPath's temporary nodes, so their edges are flagged visible and later removed
    // from the edge list.
    if (from.dirty) {
      edge.visible = true;
    }
    from.addItem(edge);
    to.addItem(edge);
    this.edges.addElement(edge);
  }

  public final boolean isClear(int x1, int y1, int x2, int y2, boolean passFlag)
  {
    boolean clear = true;
    // About ten samples per tile along the longer axis, plus one. With tileSize 16 and a 32 by 8
    // pixel offset, 32*10/16+1 = 21 steps, so both endpoints and 20 points between are sampled.
    int steps = Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2)) * 10 / HG.tileSize + 1;
    for (int step = 0; step <= steps; step++)
    {
      int px = x1 + (x2 - x1) * step / steps;
      int py = y1 + (y2 - y1) * step / steps;
      if (!this.map.canPass(px, py, passFlag, false))
      {
        clear = false;
        // Setting step to steps ends the loop after the first blocked sample.
        step = steps;
      }
    }
    return clear;
  }

  public final Path findPath(Sprite sprite, int targetX, int targetY)
  {
    // A sprite standing on a blocked spot is moved free first, and its position is read only
    // afterwards.
    if (!HG.gridMap.canPass(sprite.posX, sprite.posY, false, false)) {
      sprite.moveToFree();
    }
    int spriteX = sprite.posX;
    int spriteY = sprite.posY;
    int goalY = targetY;
    int goalX = targetX;
    int fromY = spriteY;
    int fromX = spriteX;
    PathFinder finder = this;
    int done = 0;
    int found = 0;
    Path path = new Path();
    // keep the goal inside the map's horizontal bounds
    int toX = Math.max(Math.min(goalX, HG.gridMap.width * HG.tileSize - 1 - 8), 8);
    // Only x is clamped, to between 8 and the map's pixel width minus 9. A clear straight line
    // skips the graph and yields just the two end points.
    if (finder.isClear(fromX, fromY, toX, goalY, true))
    {
      path.addCoords(fromX, fromY);
      path.addCoords(toX, goalY);
    }
    else
    {
      // temporary start and end nodes, removed again after the search
      EntityGroup startNode = new EntityGroup(fromX, fromY);
      startNode.dirty = true;
      finder.nodes.addElement(startNode);
      int n = 0;
      // size()-1 leaves out startNode itself; endNode below is linked to every other node,
      // startNode included.
      while (n < finder.nodes.size() - 1)
      {
        finder.linkNodes(startNode, (EntityGroup)finder.nodes.elementAt(n));
        n++;
      }
      EntityGroup endNode = new EntityGroup(toX, goalY);
      endNode.dirty = true;
      finder.nodes.addElement(endNode);
      n = 0;
      while (n < finder.nodes.size() - 1)
      {
        finder.linkNodes(endNode, (EntityGroup)finder.nodes.elementAt(n));
        n++;
      }
      // A node's index, delay, count and owner are rewritten when it first enters the open list in
      // this search, so values left on permanent nodes from earlier searches are never read.
      finder.openList = new Vector();
      finder.closedList = new Vector();
      // index holds the cost travelled so far, delay the straight-line estimate to endNode, and
      // count their sum, which orders the open list.
      startNode.index = 0;
      startNode.delay = distance(startNode.x, startNode.y, endNode.x, endNode.y);
      startNode.count = (startNode.index + startNode.delay);
      insertSorted(finder.openList, startNode);
      // A* search over the node graph
      while (done == 0)
      {
        // The head of the sorted open list has the smallest count.
        EntityGroup current = (EntityGroup)finder.openList.elementAt(0);
        finder.openList.removeElement(current);
        finder.closedList.addElement(current);
        n = 0;
        while (n < current.items.size())
        {
          Binding edge = (Binding)current.items.elementAt(n);
          EntityGroup neighbor = edge.first == current ? edge.second : edge.first;
          // Closed nodes are final; contains scans each list linearly.
          if (!finder.closedList.contains(neighbor))
          {
            int cost = edge.index;
            if (!finder.openList.contains(neighbor))
            {
              // owner records the edge the best route arrived by, which buildPath follows back.
              neighbor.owner = edge;
              neighbor.index = (current.index + cost);
              neighbor.delay = distance(neighbor.x, neighbor.y, endNode.x, endNode.y);
              neighbor.count = (neighbor.index + neighbor.delay);
              insertSorted(finder.openList, neighbor);
            }
            else if (neighbor.index > current.index + cost)
            {
              neighbor.owner = edge;
              neighbor.index = (current.index + cost);
              neighbor.delay = distance(neighbor.x, neighbor.y, endNode.x, endNode.y);
              neighbor.count = (neighbor.index + neighbor.delay);
              finder.openList.removeElement(neighbor);
              insertSorted(finder.openList, neighbor);
            }
          }
          n++;
        }
        // The search ends when the open list runs dry, leaving the path empty, or when endNode
        // itself is expanded.
        if (finder.openList.size() == 0) {
          done = 1;
        }
        if (current == endNode)
        {
          done = 1;
          found = 1;
        }
      }
      if (found != 0) {
        finder.buildPath(path, startNode, endNode);
      }
      // n-- compensates for the shift after each removal so no edge is skipped.
      for (n = 0; n < finder.edges.size(); n++) {
        if (((Binding)finder.edges.elementAt(n)).visible)
        {
          finder.edges.removeElementAt(n);
          n--;
        }
      }
      for (n = 0; n < finder.nodes.size(); n++)
      {
        EntityGroup node = (EntityGroup)finder.nodes.elementAt(n);
        if (node.hasFinished) {
          node.removeFinished();
        }
      }
      finder.nodes.removeElement(startNode);
      finder.nodes.removeElement(endNode);
    }
    // Smoothing runs on both the direct and the searched path; an empty path has lastIndex -1 and
    // is left unchanged.
    finder.smoothPath(path);
    return path;
  }

  /**
   * For each segment it samples about ten points per tile with canPass(..., false, true). At the
   * first blocked run it takes a point before and a point after it, boxes the obstacle around its
   * middle tile, and inserts a detour through one or two of the box's corners.
   */
  private void smoothPath(Path path)
  {
    for (int i = 0; i < path.lastIndex; i++)
    {
      IntPair from = (IntPair)path.points.elementAt(i);
      IntPair to = (IntPair)path.points.elementAt(i + 1);
      int x1 = from.first;
      int y1 = from.second;
      int x2 = to.first;
      int y2 = to.second;
      // There is no +1 here, so a segment shorter than a tenth of a tile gets steps 0 and is not
      // checked.
      int steps = Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2)) * 10 / HG.tileSize;
      for (int step = 0; step < steps; step++)
      {
        int sampleX = x1 + (x2 - x1) * step / steps;
        int sampleY = y1 + (y2 - y1) * step / steps;
        if (!this.map.canPass(sampleX, sampleY, false, true))
        {
          // last point before the obstacle
          int beforeX = x1 + (x2 - x1) * (step - 1) / steps;
          int beforeY = y1 + (y2 - y1) * (step - 1) / steps;
          // Example: with samples 4 to 6 blocked, sample 3 is the before point, the scan stops on
          // free sample 7 with step at 8, and the after point is sample 9.
          step++;
          int scanX = x1 + (x2 - x1) * step / steps;
          int scanY = y1 + (y2 - y1) * step / steps;
          while (!this.map.canPass(scanX, scanY, false, true))
          {
            scanX = x1 + (x2 - x1) * step / steps;
            scanY = y1 + (y2 - y1) * step / steps;
            step++;
          }
          // first point past the obstacle
          int afterX = x1 + (x2 - x1) * (step + 1) / steps;
          int afterY = y1 + (y2 - y1) * (step + 1) / steps;
          // Averaging the two pixel points and dividing by the tile size gives the tile midway
          // between them.
          int tileX = (beforeX + afterX) / (2 * HG.tileSize);
          int tileY = (beforeY + afterY) / (2 * HG.tileSize);
          // find the obstacle's free edges around its middle tile; tileY ends at the bottom edge
          int left;
          for (left = tileX; !this.map.canPass(left * HG.tileSize + HG.tileSize / 2, tileY * HG.tileSize + HG.tileSize / 2, false, true); left--) {}
          int right;
          for (right = tileX; !this.map.canPass(right * HG.tileSize + HG.tileSize / 2, tileY * HG.tileSize + HG.tileSize / 2, false, true); right++) {}
          int top;
          for (top = tileY; !this.map.canPass(tileX * HG.tileSize + HG.tileSize / 2, top * HG.tileSize + HG.tileSize / 2, false, true); top--) {}
          while (!this.map.canPass(tileX * HG.tileSize + HG.tileSize / 2, tileY * HG.tileSize + HG.tileSize / 2, false, true)) {
            tileY++;
          }
          IntPair[] corners = new IntPair[4];
          int[] fromCorners = new int[4];
          int[] toCorners = new int[4];
          int fromCount = 0;
          int toCount = 0;
          // Corners run top-left, top-right, bottom-right, bottom-left. Each sits inside the first
          // free tile past the blocked span, a tenth of a tile in from its edge plus 8 pixels
          // horizontally; with tileSize 40 that is 12 pixels sideways and 4 vertically.
          corners[0] = new IntPair((left + 1) * HG.tileSize - HG.tileSize / 10 - 8, (top + 1) * HG.tileSize - HG.tileSize / 10);
          corners[1] = new IntPair(right * HG.tileSize + HG.tileSize / 10 + 8, (top + 1) * HG.tileSize - HG.tileSize / 10);
          corners[2] = new IntPair(right * HG.tileSize + HG.tileSize / 10 + 8, tileY * HG.tileSize + HG.tileSize / 10);
          corners[3] = new IntPair((left + 1) * HG.tileSize - HG.tileSize / 10 - 8, tileY * HG.tileSize + HG.tileSize / 10);
          // Records which corners have a clear line (passFlag false) from the before point and
          // from the after point.
          for (int c = 0; c < 4; c++)
          {
            if (isClear(beforeX, beforeY, corners[c].first, corners[c].second, false))
            {
              fromCorners[fromCount] = c;
              fromCount++;
            }
            if (isClear(afterX, afterY, corners[c].first, corners[c].second, false))
            {
              toCorners[toCount] = c;
              toCount++;
            }
          }
          // keep at most two reachable corners on each side
          for (; fromCount > 2; fromCount--)
          {
            // Each pass removes the corner nearest the before point, so the two farthest visible
            // corners remain; the after side below works the same way.
            int nearest = -1;
            int nearestDistance = 99999;
            for (int n = 0; n < fromCount; n++)
            {
              int d = distance(beforeX, beforeY, corners[fromCorners[n]].first, corners[fromCorners[n]].second);
              if (d < nearestDistance)
              {
                nearest = n;
                nearestDistance = d;
              }
            }
            for (int n = nearest; n < fromCount - 1; n++) {
              fromCorners[n] = fromCorners[(n + 1)];
            }
          }
          while (toCount > 2)
          {
            int nearest = -1;
            int nearestDistance = 99999;
            int n = 0;
            while (n < toCount)
            {
              int d = distance(afterX, afterY, corners[toCorners[n]].first, corners[toCorners[n]].second);
              if (d < nearestDistance)
              {
                nearest = n;
                nearestDistance = d;
              }
              n++;
            }
            for (n = nearest; n < toCount - 1; n++) {
              toCorners[n] = toCorners[(n + 1)];
            }
            toCount--;
          }
          // A corner visible from both sides wins at once as a three-point detour. Otherwise a
          // detour through a neighbouring corner is kept only if the after point sees that
          // neighbour, and the cheapest by total length wins.
          int bestCost = 9999999;
          IntPair[] detour = new IntPair[0];
          for (int pick = 0; pick < 2; pick++)
          {
            int corner = fromCorners[pick];
            if ((toCorners[0] == corner) || (toCorners[1] == corner))
            {
              // one corner is visible from both sides
              detour = new IntPair[3];
              detour[0] = new IntPair(beforeX, beforeY);
              detour[1] = new IntPair(corners[corner].first, corners[corner].second);
              detour[2] = new IntPair(afterX, afterY);
              pick = 2;
            }
            else
            {
              // go around via the neighbouring corner
              int turn = (corner + 1) % 4 != fromCorners[(1 - pick)] ? 1 : -1;
              int toFirst = distance(beforeX, beforeY, corners[corner].first, corners[corner].second);
              int next = (corner + 4 + turn) % 4;
              int viaCost = toFirst + distance(corners[corner].first, corners[corner].second, corners[next].first, corners[next].second);
              if ((toCorners[0] == next) || (toCorners[1] == next))
              {
                int total;
                if ((total = viaCost + distance(corners[next].first, corners[next].second, afterX, afterY)) < bestCost)
                {
                  bestCost = total;
                  detour = new IntPair[4];
                  detour[0] = new IntPair(beforeX, beforeY);
                  detour[1] = new IntPair(corners[corner].first, corners[corner].second);
                  detour[2] = new IntPair(corners[next].first, corners[next].second);
                  detour[3] = new IntPair(afterX, afterY);
                }
              }
            }
          }
          // Detour points go in right after point i, and lastIndex grows with each so the outer
          // bound follows. i then skips past them; with no detour found, nothing is inserted.
          int k = 0;
          int length = detour.length;
          while (k < length)
          {
            path.points.insertElementAt(detour[k], i + k + 1);
            path.lastIndex += 1;
            k++;
          }
          i += length;
        }
      }
    }
  }

  /**
   * Recurses from the goal back to start through each node's owner edge, taking the end that is
   * not the current node. Coordinates are added as the calls unwind, so points run from start to
   * goal, and depth equals the number of nodes on the route.
   */
  private void buildPath(Path path, EntityGroup start, EntityGroup node)
  {
    if (node != start)
    {
      Binding edge = node.owner;
      if (edge.first != node) {
        buildPath(path, start, edge.first);
      } else {
        buildPath(path, start, edge.second);
      }
    }
    path.addCoords(node.x, node.y);
  }

  /**
   * Adds nodes at the span's columns two rows above and one row below pixelY's tile row, or once
   * above and once below when both columns are equal, then links them and relabels regions.
   * Example: span (3,7), pixelY 160 and tileSize 16 give row 10 and candidate tiles (3,8), (7,11),
   * (3,11), (7,8).
   */
  public final void relinkAround(IntPair span, int pixelY)
  {
    int added = 0;
    if (addNode(span.first, pixelY / HG.tileSize - 2)) {
      added++;
    }
    if (addNode(span.second, pixelY / HG.tileSize + 1)) {
      added++;
    }
    if (span.first != span.second)
    {
      if (addNode(span.first, pixelY / HG.tileSize + 1)) {
        added++;
      }
      if (addNode(span.second, pixelY / HG.tileSize - 2)) {
        added++;
      }
    }
    // link the newly added nodes with all nodes before them
    for (int n = 0; n < added; n++)
    {
      // addNode appends, so the last added entries are the new nodes; each is linked to every node
      // before it, which covers each new pair once.
      EntityGroup node = (EntityGroup)this.nodes.elementAt(this.nodes.size() - added + n);
      for (int m = 0; m < this.nodes.size() - added + n; m++) {
        linkNodes(node, (EntityGroup)this.nodes.elementAt(m));
      }
    }
    labelRegions();
  }

  /**
   * Inserts before the first entry whose count is not smaller, so a node ties ahead of equal
   * entries, and appends when there is none; with counts [5, 8, 8], a new 8 lands at position 1.
   */
  private static void insertSorted(Vector list, EntityGroup node)
  {
    boolean inserted = false;
    for (int i = 0; i < list.size(); i++)
    {
      EntityGroup other = (EntityGroup)list.elementAt(i);
      if ((node.count <= other.count) && (!inserted))
      {
        list.insertElementAt(node, i);
        inserted = true;
      }
    }
    if (!inserted) {
      list.addElement(node);
    }
  }
}
