/*
 * Converts two by two images with PNG2DAT and checks the lines it writes, bottom row first. Grey
 * pixels give one value each, and colour pixels give red then green.
 */
package visualization;

import static org.junit.Assert.assertEquals;
import static visualization.TestIO.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PNG2DATTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String convert(int... rgb) throws Exception
  {
    // pixels are given bottom row first, two by two
    BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    for(int n = 0; n < 4; ++ n)
      image.setRGB(n % 2, 1 - n / 2, rgb[n]);
    File png = tmp.newFile("in.png"), dat = new File(tmp.getRoot(), "out.dat");
    ImageIO.write(image, "png", png);
    // -1 and 2 are the output range, so 0x55 = 85 gives -1 + 3 * 85 / 255 = 0.
    PNG2DAT.main(new String[] {png.getPath(), dat.getPath(), "-1", "2"});
    png.delete();
    return String.join("\n", lines(dat));
  }

  @Test
  public void writesOneLinePerPixelBottomRowFirst() throws Exception
  {
    assertEquals(String.join("\n", Arrays.asList("-1.0", "0.0", "1.0", "2.0")),
                 convert(0x000000, 0x555555, 0xaaaaaa, 0xffffff));
    assertEquals(String.join("\n", Arrays.asList("-1.0 -1.0", "2.0 -1.0", "-1.0 2.0", "2.0 2.0")),
                 convert(0x000000, 0xff0000, 0x00ff00, 0xffff00));
  }
}
