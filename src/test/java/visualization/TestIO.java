package visualization;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Small helpers for the program tests: files in and out, captured standard output and the
 * triangular test field.
 */
public class TestIO
{
  public static final double L0 = 7.255;
  /**
   * DX and DY make the 80 by 84 grid span exactly 10 L0 by 6 sqrt3 L0, so the periodic field fits
   * the box; rows of maxima lie 7 DY apart, giving 12 rows.
   */
  public static final double DX = L0 / 8;
  public static final double DY = L0 * Math.sqrt(3) / 14;

  public interface Program
  {
    void run() throws Exception;
  }

  /**
   * Runs the program and returns what it printed.
   */
  public static String stdout(Program program) throws Exception
  {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try
    {
      program.run();
    }
    finally
    {
      // Restored in finally so a failing program does not leave System.out captured for later
      // tests.
      System.setOut(old);
    }
    // Decoded with the platform default charset.
    return bytes.toString();
  }

  public static void write(File file, String text) throws IOException
  {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static List<String> lines(File file) throws IOException
  {
    // Reads UTF-8, matching write.
    return Files.readAllLines(file.toPath());
  }

  public static double[] numbers(String line)
  {
    // Splits on spaces only; a blank line leaves one empty token and parseDouble throws.
    String[] s = line.trim().split(" +");
    double[] d = new double[s.length];
    for(int i = 0; i < s.length; ++ i)
      d[i] = Double.parseDouble(s[i]);
    return d;
  }

  /**
   * cos(qx)cos(qy/sqrt3) + 0.5cos(2qy/sqrt3) with q = 2pi/L0: maxima on a triangular lattice of
   * constant L0, one at the origin.
   */
  public static double triangular(double x, double y)
  {
    double q = 2 * Math.PI / L0;
    return Math.cos(q * x) * Math.cos(q * y / Math.sqrt(3)) + 0.5 * Math.cos(2 * q * y / Math.sqrt(3));
  }

  /**
   * The triangular field on an 80 by 84 grid of DX by DY cells, sampled at ((i+0.3)DX, (j+0.2)DY),
   * one value per line: 120 maxima, 10 a row.
   */
  public static String triangularField()
  {
    StringBuilder s = new StringBuilder();
    for(int j = 0; j < 84; ++ j)
      for(int i = 0; i < 80; ++ i)
        s.append(triangular((i + 0.3) * DX, (j + 0.2) * DY)).append('\n');
    return s.toString();
  }

  /**
   * Plateaus of equal maxima on a 16 by 16 grid, one value per line, twice a line with pairs: 1 on
   * the cells below and 1 - d at d cells (periodic, diagonal steps counting 1) from the nearest, so
   * only they are maxima. Three plateaus that merge at one of their cells, centred at (1, 1.5),
   * (5, 1.5) and (3, 3), and an arch across the edge x = 0 centred at (-1, 11.67), where the field
   * rises linearly from (15, 11) through (15, 12) to (15, 13).
   */
  public static String plateaus(boolean pairs)
  {
    int[] cells = {1, 1, 1, 2, 5, 1, 5, 2, 3, 2, 3, 3, 3, 4,
      14, 13, 15, 13, 0, 13, 13, 12, 1, 12, 12, 11, 2, 11, 12, 10, 2, 10};
    StringBuilder s = new StringBuilder();
    for(int j = 0; j < 16; ++ j)
      for(int i = 0; i < 16; ++ i)
      {
        // 16 exceeds any wrapped distance on this grid (at most 8), so it only stands until the
        // first cell.
        int d = 16;
        for(int c = 0; c < cells.length; c += 2)
        {
          int dx = Math.abs(i - cells[c]), dy = Math.abs(j - cells[c + 1]);
          // Wrapped Chebyshev distance: cell (14, 13) seen from i = 0 gives dx = min(14, 2) = 2.
          d = Math.min(d, Math.max(Math.min(dx, 16 - dx), Math.min(dy, 16 - dy)));
        }
        s.append(1.0 - d).append(pairs ? " " + (1.0 - d) : "").append('\n');
      }
    return s.toString();
  }

  /**
   * Minimum-image distance in a W by H box.
   */
  public static double distance(double x1, double y1, double x2, double y2, double W, double H)
  {
    // The remainder handles separations over one box; W = 10 and 13 apart give 3, then min(3, 7) =
    // 3.
    double dx = Math.abs(x1 - x2) % W;
    double dy = Math.abs(y1 - y2) % H;
    dx = Math.min(dx, W - dx);
    dy = Math.min(dy, H - dy);
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Creates the folder and returns the topmost folder it made, or null when it was there.
   */
  public static File mkdirs(File dir)
  {
    File top = null;
    // Finds the topmost missing folder before mkdirs creates it, since afterwards every level
    // exists.
    for(File f = dir; f != null && !f.exists(); f = f.getParentFile())
      top = f;
    dir.mkdirs();
    return top;
  }

  /**
   * Deletes the files, then the folder tree top unless it is null.
   */
  public static void remove(File top, File... files)
  {
    for(File f : files)
      f.delete();
    if(top != null)
      delete(top);
  }

  private static void delete(File f)
  {
    // listFiles gives null for a plain file, which ends the recursion; children go first because a
    // folder must be empty to delete.
    File[] children = f.listFiles();
    if(children != null)
      for(File child : children)
        delete(child);
    f.delete();
  }
}
