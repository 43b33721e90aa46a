package visualization;

import static org.junit.Assert.assertEquals;
import static visualization.TestIO.*;

import org.junit.Test;

public class HydrogenatorTest
{
  @Test
  public void capsEachTwoBondCarbon() throws Exception
  {
    // Takes no arguments and prints one hydrogen per line, 48 in all.
    String[] lines = stdout(() -> Hydrogenator.main(new String[0])).split("\n");
    assertEquals(48, lines.length);
    // The first carbon, at (18.557, 2.805), is bonded to (19.855, 3.003) and (17.663, 3.999):
    // its hydrogen lies 1.1 away, opposite the sum of the two bonds.
    double sx = 19.855 + 17.663 - 2 * 18.557, sy = 3.003 + 3.999 - 2 * 2.805, s = Math.hypot(sx, sy);
    double[] h = numbers(lines[0]);
    // The hydrogen lies at -1.1 times the unit sum of the two bonds.
    assertEquals(18.557 - 1.1 * sx / s, h[0], 1e-9);
    assertEquals(2.805 - 1.1 * sy / s, h[1], 1e-9);
  }
}
