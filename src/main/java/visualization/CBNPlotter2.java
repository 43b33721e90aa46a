/*
 * Reads the same grids and arguments as CBNPlotter but builds a split image. Data rows below Ly/2
 * show C as grey in the bottom half. The remaining rows show B in red and N in both green and blue
 * in the top half. Minima and maxima are still taken over the whole grid, so each half is scaled
 * against every value of its channel. Series numbering, default extensions and the optional log
 * flag work as in CBNPlotter.
 */
package visualization;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CBNPlotter2
{
  /**
   * Maps x linearly from [min, max] to [0, 1]; min=10, max=30 and x=25 give 0.75, which becomes
   * level 191.
   */
  public static double map(double x, double min, double max)
  {
    return (x - min) / (max - min);
  }
  
  public static void main(String args[]) throws IOException
  {
    // Four or five arguments handle one file and seven or eight a numbered series; the last of
    // five or eight arguments is the log flag.
    if(args.length != 4 && args.length != 5 && args.length != 7 && args.length != 8)
    {
      System.out.println("Wrong syntax!");
      return;
    }
    
    String input = args[0];
    String output = args[1];
    int Lx = Integer.parseInt(args[2]);
    int Ly = Integer.parseInt(args[3]);
    int start, incr, end;
    if(args.length == 7 || args.length == 8) {
      start = Integer.parseInt(args[4]);
      incr = Integer.parseInt(args[5]);
      end = Integer.parseInt(args[6]);
    }
    else {
      start = end = 0; // a single file
      incr = 1;
    }
    int log = 0;
    if(args.length == 5 || args.length == 8)
      log = Integer.parseInt(args[args.length - 1]); // optional

    for(int m = start; m <= end; m += incr) { // for a list of files
      input = args[0];
      output = args[1];
      if(args.length == 7 || args.length == 8) { // for several files
        // Replaces '#' with the series number, so 'out#.png' with m=3 gives 'out3.png'. A path
        // without '#' gets the number appended.
        String[] pieces = input.split("#");
        input = "";
        if(pieces.length >= 1)
          input += pieces[0];
        input += m;
        if(pieces.length >= 2)
          input += pieces[1];
        pieces = output.split("#");
        output = "";
        if(pieces.length >= 1)
          output += pieces[0];
        output += m;
        if(pieces.length >= 2)
          output += pieces[1];
      } 
      // Only the final name component is checked for a dot before a default extension is added.
      if(!new File(input).getName().contains("."))  // no file extention
        input += ".dat";
      if(!new File(output).getName().contains(".")) // no file extention
        output += ".png";
      File f = new File(input);
      if(f.exists()) {
        BufferedReader reader = new BufferedReader(new FileReader(input));
        String line = reader.readLine(); // null for an empty file, which is invalid data
        // An empty file or a first line with any field count other than three stops the program
        // instead of skipping that file.
        String[] temp = line == null ? new String[0] : line.split(" ");
        int parts = temp.length;
        if(parts != 3) {
          System.out.println("Invalid data!");
          reader.close();
          return;
        }
        reader.close();
        // Reopening restarts reading at the first line, which is also part of the grid.
        reader = new BufferedReader(new FileReader(input));
        double[][][] data = new double[Ly][Lx][3];
        double minC = 1.0e100, maxC = -1.0e100;
        double minB = 1.0e100, maxB = -1.0e100;
        double minN = 1.0e100, maxN = -1.0e100;
        // Every value updates its channel's range, even though C is drawn only for the lower rows
        // and B and N only for the upper ones.
        for(int j = 0; j < Ly; ++ j)
          for(int i = 0; i < Lx; ++ i) {
            temp = reader.readLine().split(" ");
            double C = Double.parseDouble(temp[0]);
            data[j][i][0] = C;
            double B = Double.parseDouble(temp[1]);
            data[j][i][1] = B;
            double N = Double.parseDouble(temp[2]);
            data[j][i][2] = N;
            if(C < minC)
              minC = C;
            if(B < minB)
              minB = B;
            if(N < minN)
              minN = N;
            if(C > maxC)
              maxC = C;
            if(B > maxB)
              maxB = B;
            if(N > maxN)
              maxN = N;
          }
        reader.close();
        BufferedImage image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
        if(log == 0) {
          // With Ly=100, data rows 0-49 fill image rows 99 down to 50 with grey levels from C.
          for(int j = 0; j < Ly / 2; ++ j) 
            for(int i = 0; i < Lx; ++ i) {
              double C = data[j][i][0];
              int b = (int) (255.0 * map(C, minC, maxC));
              // Putting the same level in all three channels gives grey.
              int rgb = (b << 16) + (b << 8) + b;
              image.setRGB(i, Ly - j - 1, rgb);
            }
          // For odd Ly the middle row goes to this upper part: Ly=5 sends rows 2-4 here and rows
          // 0-1 to the grey part.
          for(int j = Ly / 2; j < Ly; ++ j) 
            for(int i = 0; i < Lx; ++ i) {
              double B = data[j][i][1];
              double N = data[j][i][2];
              int r = (int) (255.0 * map(B, minB, maxB));
              int g = (int) (255.0 * map(N, minN, maxN));
              int rgb = (r << 16) + (g << 8) + g; // ! g
              image.setRGB(i, Ly - j - 1, rgb);
            }
        } else {
          for(int j = 0; j < Ly / 2; ++ j) 
            for(int i = 0; i < Lx; ++ i) {
              double C = data[j][i][0];
              // The minimum maps to log 1 = 0 and the maximum to 1, so with min 0 and max 15, C
              // values 0, 3 and 15 give levels 0, 127 and 255.
              int b = (int) (255.0 * map(Math.log(C - minC + 1.0), 0, Math.log(maxC - minC + 1.0)));
              int rgb = (b << 16) + (b << 8) + b;
              image.setRGB(i, Ly - j - 1, rgb);
            }
          // The top half in log mode, with B and N each shifted by its own minimum before the log
          // is taken.
          for(int j = Ly / 2; j < Ly; ++ j) 
            for(int i = 0; i < Lx; ++ i) {
              double B = data[j][i][1];
              double N = data[j][i][2];
              int r = (int) (255.0 * map(Math.log(B - minB + 1.0), 0, Math.log(maxB - minB + 1.0)));
              int g = (int) (255.0 * map(Math.log(N - minN + 1.0), 0, Math.log(maxN - minN + 1.0)));
              int rgb = (r << 16) + (g << 8) + g; // ! g
              image.setRGB(i, Ly - j - 1, rgb);
            }
        }
        ImageIO.write(image, "png", new File(output));
      }
      else
        System.out.println("File " + input + " not found!");
    }
  }
}
