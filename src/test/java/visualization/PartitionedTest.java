/*
 * Runs Partitioned, which reads and writes at a fixed folder, on two rectangles and checks the
 * 4096 by 4096 image it fills.
 */
package visualization;

import static org.junit.Assert.assertEquals;
import static visualization.TestIO.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PartitionedTest
{
  @Test
  public void fillsRectanglesWithRowsFlipped() throws Exception
  {
    File dir = new File("/l/poly/poly3/");
    File top = mkdirs(dir);
    File col = new File(dir, "poly-4096-1-o-0.col"), png = new File(dir, "poly-4096-1-o-0.png");
    try
    {
      // Each line is x0 y0 x1 y1, then hue and brightness at full saturation.
      write(col, "0 0 10 5 0.0 1.0\n100 200 110 210 0.5 0.5\n");
      Partitioned.main(new String[0]);
      BufferedImage image = ImageIO.read(png);
      assertEquals(4096, image.getWidth());
      assertEquals(4096, image.getHeight());
      int red = Color.HSBtoRGB(0, 1, 1), cyan = Color.HSBtoRGB(0.5f, 1, 0.5f);
      assertEquals(red, image.getRGB(0, 4095));
      // Ends are excluded: (9, 4) is filled but x = 10 and y = 5 are not, and y is flipped to 4095
      // - y.
      assertEquals(red, image.getRGB(9, 4091));
      assertEquals(0xff000000, image.getRGB(10, 4095));
      assertEquals(0xff000000, image.getRGB(0, 4090));
      assertEquals(cyan, image.getRGB(100, 4095 - 200));
      assertEquals(cyan, image.getRGB(109, 4095 - 209));
      assertEquals(0xff000000, image.getRGB(110, 4095 - 209));
    }
    finally
    {
      remove(top, col, png);
    }
  }
}
