/*
 * Converts text grids with three values per cell into colour PNG images, one per input file.
 * Arguments are input, output, Lx and Ly, then optionally start, step and end for a numbered
 * series, and optionally a final log flag. Each file holds Lx*Ly lines of space-separated C, B and
 * N values. These are read into memory while their ranges are tracked, then rescaled to 0-255 and
 * packed as red=B, green=N, blue=C. A nonzero flag switches to logarithmic scaling.
 */
package visualization;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CBNPlotter
{
  /**
   * Rescales x linearly so that min maps to 0 and max to 1: with min=2 and max=6, x=4 gives 0.5,
   * which becomes pixel level 127.
   */
  public static double map(double x, double min, double max)
  {
    return (x - min) / (max - min);
  }
  
  public static void main(String args[]) throws IOException
  {
    // Four or five arguments process one file and seven or eight a series; a fifth or eighth
    // argument is the log flag.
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

    // For a single file start=end=0, so the loop body runs once.
    for(int m = start; m <= end; m += incr) { // for a list of files
      input = args[0];
      output = args[1];
      if(args.length == 7 || args.length == 8) { // for several files
        // The '#' in each path is replaced by the series number, so 'frame#.dat' with m=20 becomes
        // 'frame20.dat'. A path without '#' gets the number appended.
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
      // Only the final name component is tested, so dots in directory names do not count as an
      // extension.
      if(!new File(input).getName().contains("."))  // no file extention
        input += ".dat";
      if(!new File(output).getName().contains(".")) // no file extention
        output += ".png";
      File f = new File(input);
      if(f.exists()) {
        BufferedReader reader = new BufferedReader(new FileReader(input));
        String line = reader.readLine(); // null for an empty file, which is invalid data
        // Only the first line's field count is checked. Anything other than three fields ends the
        // whole run, not just this file.
        String[] temp = line == null ? new String[0] : line.split(" ");
        int parts = temp.length;
        if(parts != 3) {
          System.out.println("Invalid data!");
          reader.close();
          return;
        }
        reader.close();
        // The file is reopened so the loop below starts again at the first line, which is also
        // data.
        reader = new BufferedReader(new FileReader(input));
        double[][][] data = new double[Ly][Lx][3];
        double minC = 1.0e100, maxC = -1.0e100;
        double minB = 1.0e100, maxB = -1.0e100;
        double minN = 1.0e100, maxN = -1.0e100;
        // Line k of the file fills row k / Lx, column k % Lx.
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
        if(log == 0)
          for(int j = 0; j < Ly; ++ j)
            for(int i = 0; i < Lx; ++ i) {
              double C = data[j][i][0];
              double B = data[j][i][1];
              double N = data[j][i][2];
              int r = (int) (255.0 * map(B, minB, maxB));
              int g = (int) (255.0 * map(N, minN, maxN));
              int b = (int) (255.0 * map(C, minC, maxC));
              int rgb = (r << 16) + (g << 8) + b;
              // Row j is drawn at Ly-j-1, so the first row of data appears at the bottom of the
              // image.
              image.setRGB(i, Ly - j - 1, rgb);
            }
        else
          for(int j = 0; j < Ly; ++ j)
            for(int i = 0; i < Lx; ++ i) {
              double C = data[j][i][0];
              double B = data[j][i][1];
              double N = data[j][i][2];
              // Each value is shifted so its minimum becomes 1 before the log is taken: with min 0
              // and max 99, a value of 9 maps to log 10 / log 100 = 0.5, giving level 127.
              int r = (int) (255.0 * map(Math.log(B - minB + 1.0), 0, Math.log(maxB - minB + 1.0)));
              int g = (int) (255.0 * map(Math.log(N - minN + 1.0), 0, Math.log(maxN - minN + 1.0)));
              int b = (int) (255.0 * map(Math.log(C - minC + 1.0), 0, Math.log(maxC - minC + 1.0)));
              int rgb = (r << 16) + (g << 8) + b;
              image.setRGB(i, Ly - j - 1, rgb);
            }
        ImageIO.write(image, "png", new File(output));
      }
      else
        System.out.println("File " + input + " not found!");
    }
  }
}
