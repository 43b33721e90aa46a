package visualization;

import static org.junit.Assert.assertEquals;
import static visualization.TestIO.*;

import java.io.File;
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
    assertEquals("6.000000 7.500000", lines.get(2));
  }
}
