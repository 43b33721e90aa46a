/*
 * Runs CoordinatorPFC3 on a triangular field and on plateau fields. It checks that the program
 * writes one line per maximum, scaled to output units, and that each flat top gives one maximum.
 */
package visualization;

import static org.junit.Assert.assertEquals;
import static visualization.TestIO.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoordinatorPFC3Test
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void maximaFormTriangularLattice() throws Exception
  {
    File input = tmp.newFile();
    write(input, triangularField());
    File output = new File(tmp.getRoot(), "out.txt");
    CoordinatorPFC3.main(new String[] {input.getPath(), output.getPath(), "80", "84", "" + DX, "" + DY, "" + L0});
    List<String> lines = lines(output);
    assertEquals(120, lines.size());
    // W is ten spacings of 2.46; positions are expected scaled by 2.46 / L0.
    double W = 24.6, H = 84 * DY * 2.46 / L0;
    for(String a : lines)
    {
      double[] p = numbers(a);
      int right = 0, above = 0;
      for(String b : lines)
      {
        double[] r = numbers(b);
        // Differences are wrapped into [0, W) and [0, H), so neighbours across an edge count.
        double dx = (r[0] - p[0] + W) % W, dy = (r[1] - p[1] + H) % H;
        right += Math.abs(dx - 2.46) < 0.01 && Math.min(dy, H - dy) < 0.01 ? 1 : 0;
        // The row above sits 2.13 = 2.46 * sqrt3 / 2 higher and holds ten atoms at any x.
        above += Math.abs(dy - 2.13) < 0.01 ? 1 : 0;
      }
      assertEquals(1, right);
      assertEquals(10, above);
    }
  }

  private List<String> run(String field, int L) throws Exception
  {
    File input = tmp.newFile(), output = new File(tmp.getRoot(), "out.txt");
    write(input, field);
    // Runs on an L by L grid with unit spacing.
    CoordinatorPFC3.main(new String[] {input.getPath(), output.getPath(), "" + L, "" + L, "1", "1", "2.46"});
    List<String> lines = lines(output);
    Collections.sort(lines);
    return lines;
  }

  @Test
  public void mergesEachPlateauIntoOneMaximum() throws Exception
  {
    // Three decimals here, where CoordinatorHBN writes six.
    assertEquals(Arrays.asList("1.000 1.500", "15.000 12.000", "3.000 3.000", "5.000 1.500"), run(plateaus(false), 16));
    // a flat field is one maximum
    assertEquals(Arrays.asList("0.000 0.000"), run(String.join("", Collections.nCopies(10000, "0.0\n")), 100));
  }
}
