package visualization;

/**
 * Atom2 at x, y, z with box sizes 0, as NewCoordinator builds it.
 */
public class NewAtom extends Atom2
{
  /**
   * Takes x, y and z in that order; both box sizes stay 0.
   */
  public NewAtom(double a, double b, double c)
  {
    super(a, b, c, 0, 0);
  }
}
