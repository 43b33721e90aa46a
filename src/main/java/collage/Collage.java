/*
 * Assembles fourteen PNG images into one figure of two rows and seven columns, each cell W by H
 * pixels with d-pixel white gaps between cells. The canvas is painted white first. Each source is
 * then read row by row, its top-left W by H pixels are copied into its cell, and the result is
 * written as PNG to the destination.
 */
package collage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Collage {
  public static void main(String[] args) throws IOException {
    int W = 600;
    int H = 2500;
    int d = 50;
    String destination = "/home/user/Documents/project/povray/collage/fig-collage.png";
    String filenames[][] = {
      { "/home/user/Documents/project/povray/collage/geometry_pfc1-005-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc1-008-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc1-011-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc1-015-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc1-019-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc1-022-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc1-032-57.png"
      },
      { "/home/user/Documents/project/povray/collage/geometry_pfc3-005-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc3-008-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc3-011-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc3-015-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc3-019-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc3-022-57.png",
        "/home/user/Documents/project/povray/collage/geometry_pfc3-032-57.png"
      }
    };
    // Width 7*W+6*d and height 2*H+d leave gaps only between cells, never at the edges; with the
    // values above that is 4500 by 5050 pixels.
    BufferedImage image = new BufferedImage(7 * W + 6 * d, 2 * H + d, BufferedImage.TYPE_INT_RGB);
    // TYPE_INT_RGB pixels start black, so without this fill the gaps would stay black.
    for(int j = 0; j < 2 * H + d; ++j)
      for(int i = 0; i < 7 * W + 6 * d; ++i)
        image.setRGB(i, j, 0xffffff);
    for(int m = 0; m < 2; ++m)
      for(int n = 0; n < 7; ++n){
        BufferedImage source = ImageIO.read(new File(filenames[m][n]));
        for(int j = 0; j < H; ++j)
          for(int i = 0; i < W; ++i)
            image.setRGB(i + n * (W + d), j + m * (H + d), source.getRGB(i, j));
      }
    ImageIO.write(image, "png", new File(destination));
  }
}
