/*
 * Represents a point in a two-dimensional periodic box Lx by Ly that records up to seven
 * neighbouring atoms and a list of Triad objects. Distances use the nearest periodic image.
 * Neighbours must be added before triads, since add(Triad) refuses once the triad count reaches
 * the neighbour count. common walks the neighbour list to find a third atom shared with another
 * atom whose triad is not yet stored. Both add methods return 0 on success and 1 when full.
 */
package visualization;

import java.util.ArrayList;

public class Atom
{
  private double x;
  private double y;
  private int Lx;
  private int Ly;
  private ArrayList<Atom> neighbors = new ArrayList<Atom>(7);
  private ArrayList<Triad> triads = new ArrayList<Triad>(7);
  
  public Atom(double a, double b, int c, int d)
  {
    x = a;
    y = b;
    Lx = c;
    Ly = d;
  }
  
  public double x()
  {
    return x;
  }
  
  public double y()
  {
    return y;
  }
  
  public void update(double a, double b)
  {
    x = a;
    y = b;
  }

  /**
   * Shifts each difference once by a box length into [-L/2, L/2]: with Lx=10, x=9 and x2=1, dx=8
   * becomes -2. A single shift assumes both coordinates lie within the box.
   */
  public double distance(Atom another)
  {
    double x2 = another.x;
    double y2 = another.y;
    double dx = x - x2;
    if(dx < - 0.5 * Lx)
      dx += Lx;
    else if (dx > 0.5 * Lx)
      dx -= Lx;
    double dy = y - y2;
    if(dy < - 0.5 * Ly)
      dy += Ly;
    else if (dy > 0.5 * Ly)
      dy -= Ly;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Uses the same wrapped differences, each scaled by ux or uy before the length is taken; dx=2,
   * dy=1 with ux=1, uy=2 gives sqrt(8).
   */
  public double distance(Atom another, double ux, double uy)
  {
    double x2 = another.x;
    double y2 = another.y;
    double dx = x - x2;
    if(dx < - 0.5 * Lx)
      dx += Lx;
    else if (dx > 0.5 * Lx)
      dx -= Lx;
    double dy = y - y2;
    if(dy < - 0.5 * Ly)
      dy += Ly;
    else if (dy > 0.5 * Ly)
      dy -= Ly;
    return Math.sqrt(dx * dx * ux * ux + dy * dy * uy * uy);
  }
  
  public int add(Atom neighbor)
  {
    if(neighbors.size() < 7)
    {
      neighbors.add(neighbor);
      return 0;
    }
    return 1;
  }
  
  public Atom neighbor(int i)
  {
    if(i < neighbors.size())
      return neighbors.get(i);
    return null;
  }
  
  public boolean is_neighbor(Atom another)
  {
    if(neighbors.contains(another))
      return true;
    return false;
  }
  
  public int neighbors()
  {
    return neighbors.size();
  }
  
  /**
   * True once there are as many triads as neighbours, which is also when add(Triad) starts
   * returning 1. An atom with no neighbours counts as done at once.
   */
  public boolean done()
  {
    if(triads.size() == neighbors.size())
      return true;
    return false;
  }
  
  /**
   * Returns the first neighbour, in insertion order, that another also lists and whose triad with
   * this atom and another matches no stored triad under identical. Returns null if there is none,
   * and throws with fewer than two neighbours.
   */
  public Atom common(Atom another)
  {
    if(neighbors.size() < 2)
      throw new RuntimeException("There are only " + neighbors.size() + " neighbors! Bye-bye!");
    for(int i = 0; i < neighbors.size(); ++ i)
    {
      if(another.is_neighbor(neighbors.get(i)))
      {
        Triad trial = new Triad(this, another, neighbors.get(i), true);
        boolean missing = true;
        for(int n = 0; n < triads.size(); ++ n)
        {
          if(triads.get(n).identical(trial))
            missing = false;
        }
        if(missing)
          return neighbors.get(i);
      }
    }
    return null;
  }
  
  public int add(Triad triad)
  {
    if(triads.size() < neighbors.size())
    {
      triads.add(triad);
      return 0;
    }
    return 1;
  }
  
  public int triads()
  {
    return triads.size();
  }
  
  public Triad triad(int i)
  {
    if(i < triads.size())
      return triads.get(i);
    return null;
  }
  
  /**
   * Compares by reference, so only Triad objects held by both atoms count, not equal copies.
   */
  public ArrayList<Triad> common_triad(Atom another)
  {
    ArrayList<Triad> list = new ArrayList<Triad>(2);
    for(int i = 0; i < triads.size(); ++ i)
      for(int j = 0; j < another.triads(); ++ j)
        if(triad(i) == another.triad(j))
          list.add(triad(i));
    return list;
  }
}
