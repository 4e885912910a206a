/*
 * Holds an ordered list of IntPair pixel points with a cursor; current() reads the point under the
 * cursor and length() sums the distances between consecutive points.
 */
package game;

import java.util.Vector;

public final class Path
{
  public Vector points;
  int index;
  /**
   * Both add methods keep this equal to points.size() - 1, and PathFinder's smoothing raises it
   * when inserting points directly, so -1 means empty.
   */
  int lastIndex;
  boolean finished;

  public Path()
  {
    this.points = new Vector();
    this.index = 0;
    this.lastIndex = -1;
    this.finished = false;
  }

  public final void addPoint(IntPair point)
  {
    this.points.addElement(point);
    this.lastIndex += 1;
  }

  public final void addCoords(int x, int y)
  {
    IntPair point = new IntPair(x, y);
    this.points.addElement(point);
    this.lastIndex += 1;
  }

  public final IntPair current()
  {
    // Clamping keeps returning the last point once index runs past the end; on an empty path this
    // throws.
    return (IntPair)this.points.elementAt(Math.min(this.index, this.lastIndex));
  }

  public final boolean isDone()
  {
    return this.finished | this.lastIndex == -1;
  }

  public final void append(Path other)
  {
    for (int i = 0; i < other.points.size(); i++)
    {
      IntPair point = (IntPair)other.points.elementAt(i);
      addPoint(new IntPair(point.first, point.second));
    }
  }

  public final int length()
  {
    int total = 0;
    for (int n = 0; n < this.points.size() - 1; n++)
    {
      IntPair from = (IntPair)this.points.elementAt(n);
      IntPair to = (IntPair)this.points.elementAt(n + 1);
      total += PathFinder.distance(from.first, from.second, to.first, to.second);
    }
    return total;
  }
}
