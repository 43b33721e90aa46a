/*
 * Runs CoordinatorHBN on two-column fields and checks its three outputs: the maxima of each
 * column, written to sibling files named with -A and -B, and a pair-distance histogram written
 * with -PDD. The honeycomb test checks that every A has exactly one B at the expected offset in
 * output units. The plateau tests check that each flat top counts once, and that sibling names
 * come from the file name even when its folder contains a dot.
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

public class CoordinatorHBNTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs CoordinatorHBN on A peaks on the triangular lattice and B peaks at the centres of its
   * triangles, writing name-A.txt, name-B.txt, and returns name.txt.
   */
  private File run() throws Exception
  {
    StringBuilder s = new StringBuilder();
    for(int j = 0; j < 84; ++ j)
      for(int i = 0; i < 80; ++ i)
      {
        double x = (i + 0.3) * DX, y = (j + 0.2) * DY;
        s.append(triangular(x, y)).append(' ').append(triangular(x - L0 / 2, y - L0 / (2 * Math.sqrt(3)))).append('\n');
      }
    File input = tmp.newFile();
    write(input, s.toString());
    File output = new File(tmp.getRoot(), "name.txt");
    // Arguments are input, output, grid width and height in cells, the two cell spacings and L0.
    CoordinatorHBN.main(new String[] {input.getPath(), output.getPath(), "80", "84", "" + DX, "" + DY, "" + L0});
    return output;
  }

  @Test
  public void writesBothSublattices() throws Exception
  {
    run();
    List<String> A = lines(new File(tmp.getRoot(), "name-A.txt"));
    List<String> B = lines(new File(tmp.getRoot(), "name-B.txt"));
    assertEquals(120, A.size());
    assertEquals(120, B.size());
    // Positions are expected scaled by 2.5091 / L0, so the periodic box measures W by H in output
    // units.
    double a = 2.5091, W = 80 * DX * a / L0, H = 84 * DY * a / L0;
    for(String line : A)
    {
      double[] p = numbers(line);
      int found = 0;
      for(String other : B)
      {
        double[] r = numbers(other);
        // Distance is taken across the periodic box, so pairs split by an edge still match.
        found += distance(p[0] + a / 2, p[1] + a / (2 * Math.sqrt(3)), r[0], r[1], W, H) < 0.01 ? 1 : 0;
      }
      assertEquals(1, found);
    }
  }

  @Test
  public void writesPairDistanceHistogram() throws Exception
  {
    run();
    List<String> lines = lines(new File(tmp.getRoot(), "name-PDD.txt"));
    // Bins are 0.01 wide, from 0.00 to 1.99.
    assertEquals(200, lines.size());
    int total = 0;
    for(int n = 0; n < 200; ++ n)
    {
      String[] bin = lines.get(n).split(" ");
      assertEquals(String.format("%.2f", n / 100.0), bin[0]);
      int count = Integer.parseInt(bin[1]);
      // each A has its three B neighbours at 2.5091 / sqrt3 = 1.449
      if(n < 143 || n > 145)
        assertEquals(0, count);
      total += count;
    }
    // 120 A peaks with three B neighbours each give 360 pairs.
    assertEquals(360, total);
  }

  private List<String> run(String field, int L, String sublattice) throws Exception
  {
    File input = tmp.newFile();
    write(input, field);
    CoordinatorHBN.main(new String[] {input.getPath(), new File(tmp.getRoot(), "p.txt").getPath(), "" + L, "" + L, "1", "1", "2.5091"});
    List<String> lines = lines(new File(tmp.getRoot(), "p-" + sublattice + ".txt"));
    // Sorted as strings, so the order in which maxima are found does not matter and 15 sorts
    // before 3.
    Collections.sort(lines);
    return lines;
  }

  @Test
  public void mergesEachPlateauIntoOneMaximum() throws Exception
  {
    List<String> expected = Arrays.asList("1.000000 1.500000", "15.000000 12.000000", "3.000000 3.000000", "5.000000 1.500000");
    assertEquals(expected, run(plateaus(true), 16, "A"));
    assertEquals(expected, run(plateaus(true), 16, "B"));
    // a flat field is one maximum
    assertEquals(Arrays.asList("0.000000 0.000000"), run(String.join("", Collections.nCopies(10000, "0.0 0.0\n")), 100, "B"));
  }

  @Test
  public void namesFilesAtTheFileNameNotItsFolder() throws Exception
  {
    File input = tmp.newFile(), folder = tmp.newFolder("run.1");
    write(input, plateaus(true));
    // The output name has no extension, so the siblings are p-A, p-B and p-PDD in the same folder.
    CoordinatorHBN.main(new String[] {input.getPath(), new File(folder, "p").getPath(), "16", "16", "1", "1", "2.5091"});
    assertEquals(4, lines(new File(folder, "p-A")).size());
    assertEquals(4, lines(new File(folder, "p-B")).size());
    assertEquals(200, lines(new File(folder, "p-PDD")).size());
  }
}
