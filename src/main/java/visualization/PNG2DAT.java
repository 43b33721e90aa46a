/*
 * Writes an image as text, one line per pixel, from the bottom row up and left to right. A first
 * pass finds the range of red and green values and whether any pixel's red differs from its green;
 * the second maps red, and then green too, linearly from that range onto min..max.
 */
package visualization;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;

public class PNG2DAT{
  
    public static void main(String[] args) throws IOException{
      
        String input  = args[0];
        String output = args[1];
       double min     = Double.parseDouble(args[2]);
       double max     = Double.parseDouble(args[3]);
      
       BufferedImage image = ImageIO.read(new File(input));
       int W = image.getWidth();
       int H = image.getHeight();
      
      double min0 = +1e100;
      double max0 = -1e100;
      
      // Once any pixel's red and green differ, every output line carries a second column for
      // green.
      boolean binary = false;
      
      for (int h = 0; h < H; h++){
        for (int w = 0; w < W; w++){
          Color c = new Color(image.getRGB(w, H-h-1));
          
          if (c.getRed() != c.getGreen())
            binary = true;
          
          if (c.getRed()   < min0) min0 = c.getRed();
          if (c.getRed()   > max0) max0 = c.getRed();
          if (c.getGreen() < min0) min0 = c.getGreen();
          if (c.getGreen() > max0) max0 = c.getGreen();
          
        }
      }
      
      BufferedWriter writer = new BufferedWriter(new FileWriter(output));
      
      for (int h = 0; h < H; h++){
        for (int w = 0; w < W; w++){
         
          String line = "";
          Color c = new Color(image.getRGB(w, H-h-1));
          
         // With channels spanning 0..255 and min..max of -1..1, red 255 gives 1 and red 0 gives
         // -1; if all values are equal the quotient is 0/0, so NaN is written.
         line += (c.getRed()-min0) / (max0-min0) * (max-min) + min;
          if (binary)
            line += " " + ((c.getGreen()-min0) / (max0-min0) * (max-min) + min);
          line += "\n";
          
          writer.write(line);
          
        }
      }
      
      writer.close();
      
    }
  
}
