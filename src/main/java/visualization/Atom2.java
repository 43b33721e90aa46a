/*
 * Keeps the same neighbour and triad bookkeeping as Atom, with a real-valued periodic box W by H
 * and an optional third coordinate z. The four-argument constructor leaves z at 0.0. update and
 * both distance methods use only x and y, so z never affects distances. Neighbours are capped at
 * seven and triads at the neighbour count; add returns 0 on success and 1 when full.
 */
package visualization;

import java.util.ArrayList;

public class Atom2
{
  private double x;
  private double y;
  private double z;
  private double W;
  private double H;
  private ArrayList<Atom2> neighbors = new ArrayList<Atom2>(7);
  private ArrayList<Triad> triads = new ArrayList<Triad>(7);
  
  public Atom2(double a, double b, double c, double d)
  {
    x = a;
    y = b;
    W = c;
    H = d;
  }
  
  public Atom2(double a, double b, double c, double d, double e)
  {
    x = a;
    y = b;
    z = c;
    W = d;
    H = e;
  }
  
  public double x()
  {
    return x;
  }
  
  public double y()
  {
    return y;
  }
  
  public double z()
  {
    return z;
  }
    
  public void update(double a, double b)
  {
    x = a;
    y = b;
  }

  /**
   * Uses the nearest periodic image in x and y only: with W=4.0, x=0.5 and x2=3.5, dx=-3.0 is
   * below -2.0 and becomes 1.0.
   */
  public double distance(Atom2 another)
  {
    double x2 = another.x;
    double y2 = another.y;
    double dx = x - x2;
    if(dx < - 0.5 * W)
      dx += W;
    else if (dx > 0.5 * W)
      dx -= W;
    double dy = y - y2;
    if(dy < - 0.5 * H)
      dy += H;
    else if (dy > 0.5 * H)
      dy -= H;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * ux and uy scale the wrapped differences, giving a length with separate units per axis.
   */
  public double distance(Atom2 another, double ux, double uy)
  {
    double x2 = another.x;
    double y2 = another.y;
    double dx = x - x2;
    if(dx < - 0.5 * W)
      dx += W;
    else if (dx > 0.5 * W)
      dx -= W;
    double dy = y - y2;
    if(dy < - 0.5 * H)
      dy += H;
    else if (dy > 0.5 * H)
      dy -= H;
    return Math.sqrt(dx * dx * ux * ux + dy * dy * uy * uy);
  }
  
  public int add(Atom2 neighbor)
  {
    if(neighbors.size() < 7)
    {
      neighbors.add(neighbor);
      return 0;
    }
    return 1;
  }
  
  public Atom2 neighbor(int i)
  {
    if(i < neighbors.size())
      return neighbors.get(i);
    return null;
  }
  
  public boolean is_neighbor(Atom2 another)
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
   * True when triads and neighbours are equal in number, including when both are zero.
   */
  public boolean done()
  {
    if(triads.size() == neighbors.size())
      return true;
    return false;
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
   * Counts a triad only when the very same object is held by both atoms. A triad listed twice in
   * either atom is added once per matching pair.
   */
  public ArrayList<Triad> common_triad(Atom2 another)
  {
    ArrayList<Triad> list = new ArrayList<Triad>(2);
    for(int i = 0; i < triads.size(); ++ i)
      for(int j = 0; j < another.triads(); ++ j)
        if(triad(i) == another.triad(j))
          list.add(triad(i));
    return list;
  }
}
