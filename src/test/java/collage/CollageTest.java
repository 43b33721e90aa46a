/*
 * Checks that Collage, run without arguments, lays fourteen tiles named from TILES into one image
 * in two rows of seven with white gutters. Each tile is filled with its own value, 10 times its
 * index plus one, and is marked red at pixel (1, 2), so reading its corners and mark back shows
 * where each tile landed.
 */
package collage;

import static org.junit.Assert.assertEquals;
import static visualization.TestIO.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CollageTest
{
  private static final String[][] TILES = {
    {"pfc1-005-57", "pfc1-008-57", "pfc1-011-57", "pfc1-015-57", "pfc1-019-57", "pfc1-022-57", "pfc1-032-57"},
    {"pfc3-005-57", "pfc3-008-57", "pfc3-011-57", "pfc3-015-57", "pfc3-019-57", "pfc3-022-57", "pfc3-032-57"}};

  @Test
  public void tilesFourteenImagesWithWhiteGutters() throws Exception
  {
    File dir = new File("/home/user/Documents/project/povray/collage/");
    File top = mkdirs(dir);
    // Slots 0 to 13 hold the tiles in the order 7 * m + n and slot 14 holds the collage, so the
    // finally block removes all fifteen.
    File[] files = new File[15];
    files[14] = new File(dir, "fig-collage.png");
    try
    {
      for(int m = 0; m < 2; ++ m)
        for(int n = 0; n < 7; ++ n)
        {
          // each tile has its own colour and a marked pixel at (1, 2)
          BufferedImage tile = new BufferedImage(600, 2500, BufferedImage.TYPE_INT_RGB);
          for(int j = 0; j < 2500; ++ j)
            for(int i = 0; i < 600; ++ i)
              tile.setRGB(i, j, 10 * (7 * m + n + 1));
          tile.setRGB(1, 2, 0xff0000);
          files[7 * m + n] = new File(dir, "geometry_" + TILES[m][n] + ".png");
          ImageIO.write(tile, "png", files[7 * m + n]);
        }
      Collage.main(new String[0]);
      BufferedImage image = ImageIO.read(files[14]);
      // Seven 600-wide tiles with six 50-pixel gutters give 4500; two 2500-high rows with one
      // gutter give 5050.
      assertEquals(4500, image.getWidth());
      assertEquals(5050, image.getHeight());
      for(int m = 0; m < 2; ++ m)
        for(int n = 0; n < 7; ++ n)
        {
          // Tile origins step by tile size plus gutter, 650 across and 2550 down.
          int x = n * 650, y = m * 2550;
          assertEquals(10 * (7 * m + n + 1), image.getRGB(x, y) & 0xffffff);
          assertEquals(10 * (7 * m + n + 1), image.getRGB(x + 599, y + 2499) & 0xffffff);
          assertEquals(0xff0000, image.getRGB(x + 1, y + 2) & 0xffffff);
          if(n < 6)
            assertEquals(0xffffff, image.getRGB(x + 600, y) & 0xffffff);
        }
      assertEquals(0xffffff, image.getRGB(0, 2500) & 0xffffff);
    }
    finally
    {
      remove(top, files);
    }
  }
}
