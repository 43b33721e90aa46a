/*
 * Writes a 512 by 512 field of unit vectors, in four quadrant grains, at the fixed folder Grains
 * reads, then runs it. It checks the two images Grains writes: a label image with one colour over
 * each grain's inner area, and a grey gradient image that is white on the grain boundary.
 */
package visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static visualization.TestIO.*;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GrainsTest
{
  @Test
  public void labelsEachGrainWithOneColour() throws Exception
  {
    File dir = new File("/u/50/jdoe/unix/Documents/PFC codes/PFC-uber/");
    File top = mkdirs(dir);
    File input = new File(dir, "test-s:0.dat"), grains = new File(dir, "grains.png"), gradient = new File(dir, "gradient.png");
    try
    {
      // four 256 by 256 grains, each turned by its own angle and smooth around its centre
      BufferedWriter writer = new BufferedWriter(new FileWriter(input));
      for(int j = 0; j < 512; ++ j)
        for(int i = 0; i < 512; ++ i)
        {
          // g runs from 0 to 3, left to right and then bottom to top.
          int g = 2 * (j / 256) + i / 256;
          double u = i % 256 - 128, v = j % 256 - 128;
          // Grains differ by 0.8 in angle; inside one grain the angle rises by at most 1e-5 * 2 *
          // 128^2, about 0.33, at its corners.
          double angle = 0.2 + 0.8 * g + 1e-5 * (u * u + v * v);
          writer.write(Math.cos(angle) + " " + Math.sin(angle) + "\n");
        }
      writer.close();
      Grains.main(new String[0]);
      BufferedImage image = ImageIO.read(grains);
      Set<Integer> colours = new HashSet<Integer>();
      for(int g = 0; g < 4; ++ g)
      {
        // Only the central 128 by 128 of each grain is checked, away from its edges.
        int i0 = 256 * (g % 2) + 64, j0 = 256 * (g / 2) + 64;
        int colour = image.getRGB(i0, 511 - j0);
        for(int j = j0; j < j0 + 128; ++ j)
          for(int i = i0; i < i0 + 128; ++ i)
            assertEquals(colour, image.getRGB(i, 511 - j));
        colours.add(colour);
      }
      assertTrue(colours.size() >= 2);
      // the gradient is grey, and white across the grain boundaries
      image = ImageIO.read(gradient);
      assertEquals(512, image.getWidth());
      for(int j = 0; j < 512; ++ j)
        for(int i = 0; i < 512; ++ i)
        {
          int rgb = image.getRGB(i, j) & 0xffffff;
          assertEquals(rgb & 0xff, rgb >> 16);
          assertEquals(rgb & 0xff, (rgb >> 8) & 0xff);
        }
      // Column 255 is the last of grain 0, beside grain 1.
      assertEquals(0xffffff, image.getRGB(255, 511 - 100) & 0xffffff);
    }
    finally
    {
      remove(top, input, grains, gradient);
    }
  }
}
