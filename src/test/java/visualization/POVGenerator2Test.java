package visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static visualization.TestIO.*;

import java.io.File;

import org.junit.Test;

/**
 * POVGenerator2 and POVGenerator3 read and write at the fixed path in their source.
 */
public class POVGenerator2Test
{
  private static final File DIR = new File("/l/poly/fig1/13/");
  // Neighbour lists: the atom at the centre is bonded 1.4 and 2.5 away and to the far atom.
  private static final String NL = "1 2 3\n0 0 0\n0 0 0\n0 1 2\n";

  private String scene(String coordinates, String name, String output, Program program) throws Exception
  {
    File top = mkdirs(DIR);
    File xyz = new File(DIR, name), nl = new File(DIR, "NL13.txt"), pov = new File(DIR, output);
    try
    {
      write(xyz, coordinates);
      write(nl, NL);
      String box = stdout(program);
      String scene = String.join("\n", lines(pov));
      assertTrue(scene.startsWith("#version 3.7;\n"));
      // three atoms within 300 of the centre, one bond of 1.4 from each end, 2.5 left out
      assertEquals(4, scene.split("sphere\\{").length);
      // split gives one more piece than there are matches: three spheres and four cylinders.
      assertEquals(5, scene.split("cylinder\\{").length);
      return box;
    }
    finally
    {
      remove(top, xyz, nl, pov);
    }
  }

  @Test
  public void drawsAtomsNearCentre() throws Exception
  {
    String box = scene("0 2026.5 115 -54\n1 2027.9 115 -54\n2 2024.0 115 -54\n3 0 0 0\n", "xyz.out", "13.pov",
                       () -> POVGenerator2.main(new String[0]));
    // The printed box is the least and greatest x, then y, then z of the drawn atoms; the atom at
    // the origin is left out.
    assertEquals("2024.0 2027.9\n115.0 115.0\n-54.0 -54.0", box.trim());
  }

  @Test
  public void thirdReadsColumnsFourToSixAfterHeader() throws Exception
  {
    // The first two lines are a count and a header; x, y and z are the fifth to seventh fields.
    String box = scene("4\nheader\n0 C 0 0 2026.5 129.5 0\n1 C 0 0 2027.9 129.5 0\n2 C 0 0 2024.0 129.5 0\n"
                       + "3 C 0 0 0 0 0\n", "xyz.in", "13in.pov", () -> POVGenerator3.main(new String[0]));
    assertEquals("2024.0 2027.9\n129.5 129.5\n0.0 0.0", box.trim());
  }
}
