/*
 * Runs Coordinator on the negated triangular field, which it treats as minima, and checks the
 * atoms and rings it writes. A perfect lattice gives atoms with three bonds each and no rings. A
 * dislocation dipole gives five- and seven-membered rings and an optional debug image. Flat
 * patches of equal minima must each merge into one site.
 */
package visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static visualization.TestIO.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoordinatorTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Minus the triangular field on the 80 by 84 grid, x shifted by a dislocation dipole of
   * Burgers vector b at cores 2*L0 either side of the middle; the cells given as x, y pairs are
   * set to -2, flat and below the rest.
   */
  private File field(double b, int... flat) throws Exception
  {
    StringBuilder s = new StringBuilder();
    double xc = 40 * DX, yc = 42 * DY + 0.25 * L0;
    for(int j = 0; j < 84; ++ j)
      for(int i = 0; i < 80; ++ i)
      {
        double x = (i + 0.3) * DX, y = (j + 0.2) * DY;
        // Each atan2 jumps by 2 pi across the cut to the left of its core. The two jumps cancel
        // except between the cores, so x is shifted by b only there and is left alone far away.
        double u = b / (2 * Math.PI) * (Math.atan2(y - yc, x - xc + 2 * L0) - Math.atan2(y - yc, x - xc - 2 * L0));
        double v = -triangular(x - u, y);
        for(int c = 0; c < flat.length; c += 2)
          v = i == flat[c] && j == flat[c + 1] ? -2 : v;
        s.append(v).append('\n');
      }
    File f = tmp.newFile();
    write(f, s.toString());
    return f;
  }

  private String[] args(File input, String... rest)
  {
    // Shared leading arguments: input, grid width and height, the two spacings and L0; the output
    // paths follow.
    String[] a = {input.getPath(), "80", "84", "" + DX, "" + DY, "" + L0};
    String[] all = new String[a.length + rest.length];
    System.arraycopy(a, 0, all, 0, a.length);
    System.arraycopy(rest, 0, all, a.length, rest.length);
    return all;
  }

  @Test
  public void perfectLatticeGivesHoneycombWithThreeBondsEach() throws Exception
  {
    File atoms = new File(tmp.getRoot(), "atoms.xyb");
    File rings = new File(tmp.getRoot(), "rings.txt");
    Coordinator.main(args(field(0), atoms.getPath(), rings.getPath()));
    List<String> lines = lines(atoms);
    // 240 atoms, twice the 120 maxima CoordinatorPFC3 finds on this lattice.
    assertEquals(240, lines.size());
    for(String line : lines)
    {
      double[] d = numbers(line);
      // Each .xyb line holds an atom and its three neighbours as x y pairs; every bond must be
      // 1.42 long across the periodic box.
      assertEquals(8, d.length);
      for(int k = 2; k < 8; k += 2)
        assertEquals(1.42, distance(d[0], d[1], d[k], d[k + 1], 24.6, 84 * DY * 2.46 / L0), 0.01);
    }
    assertEquals(0, lines(rings).size());
  }

  @Test
  public void dislocationsGiveFiveAndSevenRingsAndDebugImage() throws Exception
  {
    File atoms = new File(tmp.getRoot(), "atoms.xy");
    File rings = new File(tmp.getRoot(), "rings.txt");
    File png = new File(tmp.getRoot(), "debug.png");
    Coordinator.main(args(field(L0), atoms.getPath(), rings.getPath(), png.getPath()));
    // The .xy output holds the position only.
    assertEquals(2, numbers(lines(atoms).get(0)).length);
    int fives = 0, sevens = 0;
    for(String line : lines(rings))
    {
      double[] d = numbers(line);
      // A ring line is its size n followed by n x y pairs, 2n + 1 numbers.
      assertEquals(2 * d[0] + 1, d.length, 0);
      fives += d[0] == 5 ? 1 : 0;
      sevens += d[0] == 7 ? 1 : 0;
    }
    assertTrue(fives > 0 && sevens > 0);
    BufferedImage image = ImageIO.read(png);
    // The debug image has one pixel per grid cell.
    assertEquals(80, image.getWidth());
    assertEquals(84, image.getHeight());
  }

  @Test
  public void mergesEachFlatMinimumIntoOne() throws Exception
  {
    File atoms = new File(tmp.getRoot(), "atoms.xyb");
    File rings = new File(tmp.getRoot(), "rings.txt");
    // three neighbouring sites flat over 2, 2 and 4 cells, and a ring of 8 flat cells around the
    // site at the edge x = 0
    Coordinator.main(args(field(0, 8, 13, 8, 14, 24, 13, 24, 14, 16, 14, 15, 15, 16, 15, 17, 15,
      78, 13, 79, 13, 0, 13, 78, 14, 0, 14, 78, 15, 79, 15, 0, 15), atoms.getPath(), rings.getPath()));
    // Merged flat patches leave the same 240 atoms and no rings as the plain lattice.
    assertEquals(240, lines(atoms).size());
    assertEquals(0, lines(rings).size());
    // a flat field is one minimum, with no atoms around it
    File flat = tmp.newFile();
    write(flat, String.join("", Collections.nCopies(10000, "0.0\n")));
    Coordinator.main(new String[] {flat.getPath(), "100", "100", "1", "1", "" + L0, atoms.getPath(), rings.getPath()});
    assertEquals(0, lines(atoms).size());
  }
}
