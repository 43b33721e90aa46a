/*
 * Runs both C B N plotters on a two by two grid and reads back pixel colours. This checks how the
 * three columns become colour channels and that data row 0 lands at the bottom of the image.
 */
package visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static visualization.TestIO.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CBNPlotterTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  // Two by two grid of C B N: C and B grow along i and j, N only in cell (0,1); rows are j.
  private static final String DATA = "0 0 0\n1 0 0\n0 3 1\n1 1 0\n";

  /**
   * Flips the row so that j counts from the bottom, and masks off alpha.
   */
  private int rgb(String name, int i, int j) throws Exception
  {
    BufferedImage image = ImageIO.read(new File(tmp.getRoot(), name));
    return image.getRGB(i, image.getHeight() - 1 - j) & 0xffffff;
  }

  @Test
  public void mapsBToRedNToGreenCToBlueWithRowZeroAtBottom() throws Exception
  {
    write(tmp.newFile("grid.dat"), DATA);
    String root = tmp.getRoot() + "/";
    CBNPlotter.main(new String[] {root + "grid", root + "image", "2", "2"});
    assertEquals(0x000000, rgb("image.png", 0, 0));
    assertEquals(0x0000ff, rgb("image.png", 1, 0));
    assertEquals(0xffff00, rgb("image.png", 0, 1));
    // B = 1 out of a column maximum of 3 gives red 255 / 3 = 85, that is 0x55, while C = 1 is its
    // column's maximum and gives full blue.
    assertEquals(0x5500ff, rgb("image.png", 1, 1));
  }

  @Test
  public void numbersFilesAndTakesLogFlag() throws Exception
  {
    write(tmp.newFile("run1.dat"), DATA);
    write(tmp.newFile("run3.dat"), DATA);
    String root = tmp.getRoot() + "/";
    // With '#' in the names, files 1 and 3 are drawn and 2 is skipped; the last argument turns on
    // the log scale.
    CBNPlotter.main(new String[] {root + "run#.dat", root + "out#.png", "2", "2", "1", "2", "3", "1"});
    assertFalse(new File(root + "out2.png").exists());
    // log(1 + 1) / log(3 + 1) of full red
    assertEquals(0x7f00ff, rgb("out1.png", 1, 1));
    assertEquals(0x7f00ff, rgb("out3.png", 1, 1));
  }

  @Test
  public void secondPlotterShowsCGreyBelowAndBNAbove() throws Exception
  {
    write(tmp.newFile("grid.dat"), DATA);
    String root = tmp.getRoot() + "/";
    // CBNPlotter2 takes whole file names, extensions included.
    CBNPlotter2.main(new String[] {root + "grid.dat", root + "image.png", "2", "2"});
    assertEquals(0x000000, rgb("image.png", 0, 0));
    assertEquals(0xffffff, rgb("image.png", 1, 0));
    assertEquals(0xffffff, rgb("image.png", 0, 1));
    assertEquals(0x550000, rgb("image.png", 1, 1));
  }
}
