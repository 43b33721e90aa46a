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
      System.setOut(old);
    }
    return bytes.toString();
  }

  public static void write(File file, String text) throws IOException
  {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static List<String> lines(File file) throws IOException
  {
    return Files.readAllLines(file.toPath());
  }

  public static double[] numbers(String line)
  {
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
   * Minimum-image distance in a W by H box.
   */
  public static double distance(double x1, double y1, double x2, double y2, double W, double H)
  {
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
    File[] children = f.listFiles();
    if(children != null)
      for(File child : children)
        delete(child);
    f.delete();
  }
}
