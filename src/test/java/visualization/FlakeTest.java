package visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static visualization.TestIO.*;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlakeTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Cuts a flake of n atoms at the middle of a 0..20 square grid whose lines each hold the point
   * and its right-hand neighbour, and an interface file with one line of two points.
   */
  private String cut(int n, File config, File interfaces) throws Exception
  {
    StringBuilder s = new StringBuilder();
    for(int j = 0; j <= 20; ++ j)
      for(int i = 0; i <= 20; ++ i)
        s.append(i + " " + j + " " + (i + 1) + " " + j + "\n");
    File input1 = tmp.newFile(), input2 = tmp.newFile();
    write(input1, s.toString());
    // Only the first interface line starts inside the flake; the second is dropped.
    write(input2, "7 10 10 20 20\n8 20 20 0 0\n");
    // 0.5 and 0.5 put the flake centre at the middle, (10, 10).
    return stdout(() -> Flake.main(new String[] {input1.getPath(), input2.getPath(), "0.5", "0.5", "" + n,
                                                config.getPath(), interfaces.getPath()}));
  }

  @Test
  public void keepsLinesWhoseFirstPointIsWithinR() throws Exception
  {
    File config = new File(tmp.getRoot(), "flake.xy"), interfaces = new File(tmp.getRoot(), "flake.dat");
    assertEquals("", cut(11, config, interfaces));
    // pi R^2 equals n times 2.46^2 sqrt3 / 4 per atom; n = 11 gives R = 3.03. Output is shifted so
    // the centre sits at c = R + 2.46.
    double R = Math.sqrt(6.0516 * Math.sqrt(3.0) * 11 / (4.0 * Math.PI)), c = R + 2.46;
    List<String> lines = lines(config);
    // 29 grid points lie within R = 3.03 of (10, 10)
    assertEquals(29, lines.size());
    for(String line : lines)
    {
      double[] d = numbers(line);
      for(int k = 0; k < d.length; k += 2)
        assertTrue(Math.hypot(d[k] - c, d[k + 1] - c) < R);
      // a neighbour outside R is left out
      assertEquals(Math.hypot(d[0] + 1 - c, d[1] - c) < R ? 4 : 2, d.length);
    }
    lines = lines(interfaces);
    assertEquals(1, lines.size());
    // Interface points shift by the same amount: (10, 10) goes to (c, c), printed with three
    // decimals and a trailing space.
    assertEquals(String.format("7 %.3f %.3f %.3f %.3f ", c, c, c + 10, c + 10), lines.get(0));
  }

  @Test
  public void reducesNWhenFlakeExceedsHalfTheBox() throws Exception
  {
    File config = new File(tmp.getRoot(), "flake.xy"), interfaces = new File(tmp.getRoot(), "flake.dat");
    // R is capped at 10: n = 4 pi 100 / (6.0516 sqrt3) = 119.9, printed as ~120.
    assertEquals("n was reduced to ~120", cut(1000, config, interfaces).trim());
    // R is now 10, half the box
    assertEquals(305, lines(config).size());
  }
}
