/*
 * Runs NewCoordinator on Gaussian peaks, on a triangular field compared with CoordinatorPFC3, and
 * on plateaus. Each input column gives a block of maxima positions, multiplied by the last
 * argument and ended by an empty line. A top split by the periodic edge counts once, and so does
 * any flat top.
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

public class NewCoordinatorTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static double peak(int i, int j, double x0, double y0)
  {
    // A Gaussian of height 1 at (x0, y0), falling to 1/e at a distance of about 2.83.
    return Math.exp(-((i - x0) * (i - x0) + (j - y0) * (j - y0)) / 8);
  }

  @Test
  public void writesOneBlockPerColumn() throws Exception
  {
    StringBuilder one = new StringBuilder(), two = new StringBuilder();
    for(int j = 0; j < 20; ++ j)
      for(int i = 0; i < 20; ++ i)
      {
        one.append(peak(i, j, 5, 6)).append('\n');
        two.append(peak(i, j, 5, 6)).append(' ').append(peak(i, j, 12, 15)).append('\n');
      }
    File input = tmp.newFile(), output = new File(tmp.getRoot(), "out.txt");
    write(input, one.toString());
    // The last argument multiplies positions, so the peak at (5, 6) becomes 2.5, 3.0.
    NewCoordinator.main(new String[] {input.getPath(), output.getPath(), "20", "20", "1", "1", "0.5"});
    List<String> lines = lines(output);
    assertEquals(2, lines.size());
    assertEquals("2.500000 3.000000", lines.get(0));
    assertEquals("", lines.get(1));

    write(input, two.toString());
    NewCoordinator.main(new String[] {input.getPath(), output.getPath(), "20", "20", "1", "1", "0.5"});
    lines = lines(output);
    assertEquals(3, lines.size());
    assertEquals("2.500000 3.000000", lines.get(0));
    assertEquals("", lines.get(1));
    // The second column's peak at (12, 15), times 0.5.
    assertEquals("6.000000 7.500000", lines.get(2));
  }

  private List<String> run(String input, int W, int H, String dx, String dy, String c) throws Exception
  {
    File in = tmp.newFile(), out = new File(tmp.getRoot(), "out.txt");
    write(in, input);
    NewCoordinator.main(new String[] {in.getPath(), out.getPath(), "" + W, "" + H, dx, dy, c});
    return lines(out);
  }

  @Test
  public void mergesTopSplitByPeriodicEdgeInOutputUnits() throws Exception
  {
    // cells (0,5) and (19,5) are an equal top, centred at cell 19.5 across the edge
    StringBuilder s = new StringBuilder();
    for(int j = 0; j < 20; ++ j)
      for(int i = 0; i < 20; ++ i)
        s.append(peak(i < 10 ? i : i - 20, j, -0.5, 5)).append('\n');
    assertEquals("19.500000 5.000000", run(s.toString(), 20, 20, "1", "1", "1").get(0));
    assertEquals("9.750000 2.500000", run(s.toString(), 20, 20, "1", "1", "0.5").get(0));
    // The merged centre 19.5, 5 is multiplied by 1, 0.5 and 2 in turn.
    assertEquals("39.000000 10.000000", run(s.toString(), 20, 20, "1", "1", "2").get(0));
  }

  @Test
  public void fitsAroundTheRightCellLikeCoordinatorPFC3() throws Exception
  {
    // The scale is given here as 2.46 / L0, where CoordinatorPFC3 takes L0 itself.
    List<String> positions = run(triangularField(), 80, 84, "" + DX, "" + DY, "" + 2.46 / L0);
    File in = tmp.newFile(), out = new File(tmp.getRoot(), "pfc3.txt");
    write(in, triangularField());
    CoordinatorPFC3.main(new String[] {in.getPath(), out.getPath(), "80", "84", "" + DX, "" + DY, "" + L0});
    List<String> expected = lines(out);
    // One more line for the empty line that ends the block.
    assertEquals(expected.size() + 1, positions.size());
    for(int k = 0; k < expected.size(); ++ k)
    {
      double[] p = numbers(positions.get(k)), e = numbers(expected.get(k));
      // 0.0006 allows for CoordinatorPFC3 printing three decimals.
      assertEquals(e[0], p[0], 0.0006);
      assertEquals(e[1], p[1], 0.0006);
    }
  }

  /**
   * The timeout fails the test if merging plateaus takes longer than ten seconds.
   */
  @Test(timeout = 10000)
  public void mergesEachPlateauIntoOneMaximum() throws Exception
  {
    List<String> lines = run(plateaus(false), 16, 16, "1", "1", "1");
    Collections.sort(lines);
    // Sorted as strings, the empty line comes first.
    assertEquals(Arrays.asList("", "1.000000 1.500000", "15.000000 12.000000", "3.000000 3.000000", "5.000000 1.500000"), lines);
    // a flat field is one maximum
    lines = run(String.join("", Collections.nCopies(10000, "0.0\n")), 100, 100, "1", "1", "1");
    assertEquals(Arrays.asList("0.000000 0.000000", ""), lines);
  }
}
