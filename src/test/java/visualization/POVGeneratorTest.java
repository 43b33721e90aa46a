/*
 * Runs POVGenerator on small bond and polygon files and searches the scene text for the expected
 * cylinders, spheres, polygons, colours and camera.
 */
package visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static visualization.TestIO.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class POVGeneratorTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the scene of a 10 by 10 box seen at 90 degrees and returns it.
   */
  private String scene(String bonds, String polygons) throws Exception
  {
    File nl = tmp.newFile(), poly = tmp.newFile(), pov = new File(tmp.getRoot(), "scene.pov");
    write(nl, bonds);
    write(poly, polygons);
    // Arguments are bonds, polygons, viewing angle, sphere and cylinder radii, box width and
    // height, and output.
    POVGenerator.main(new String[] {nl.getPath(), poly.getPath(), "90", "0.3", "0.1", "10", "10", pov.getPath()});
    return String.join("\n", lines(pov));
  }

  private static int count(String text, String part)
  {
    // A limit of -1 keeps trailing empty strings, so a match at the very end still counts.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  public void drawsBondsPolygonsAndCamera() throws Exception
  {
    String pov = scene("1.0 1.0 2.0 1.0 1.0 2.0\n0.5 5.0 9.5 5.0\n",
                       "5 4 4 6 4 6.5 5.5 5 6.5 3.5 5.5\n7 4 4 6 4 7 5 6.5 6 5 6.5 3.5 6 3 5\n");
    assertTrue(pov.startsWith("#version 3.7;\n"));
    assertEquals(3, count(pov, "cylinder{"));
    assertEquals(3, count(pov, "sphere{"));
    // the bond across the edge ends outside the box
    assertTrue(pov.contains("<0.5, 0.0, 5.0>, <-0.5, 0.0, 5.0>, 0.1"));
    assertTrue(pov.contains("sphere{\n	<-0.5, 0.0, 5.0>, 0.3"));
    assertEquals(2, count(pov, "polygon{"));
    // Data y becomes z, with y = 0 in the scene.
    assertTrue(pov.contains("5, <4.000, 0.0, 4.000>, <6.000, 0.0, 4.000>, <6.500, 0.0, 5.500>"));
    assertTrue(pov.contains("rgb<0.749, 1.000, 0.502>"));
    assertTrue(pov.contains("rgb<0.502, 1.000, 1.000>"));
    String camera = pov.substring(pov.indexOf("location <") + 10);
    // Only the camera's second coordinate is checked, and it must be 5.
    assertEquals(5, numbers(camera.substring(0, camera.indexOf('>')).replace(",", ""))[1], 1e-9);
    assertTrue(pov.contains("look_at <5.0, -1.0, 5.0>"));
  }

  @Test
  public void drawsPolygonAcrossTheEdgeAroundItsCentroid() throws Exception
  {
    // the vertices' centroid is x = 10.04, that is 0.04 in the box
    String pov = scene("1 1\n", "5 9.3 5.0 0.5 5.6 0.6 4.4 9.9 4.0 9.9 6.0\n");
    // Vertices more than half the box from the centroid move by 10, so 9.3 becomes -0.7 and 9.9
    // becomes -0.1.
    assertTrue(pov.contains("5, <-0.700, 0.0, 5.000>, <0.500, 0.0, 5.600>, <0.600, 0.0, 4.400>, "
                            + "<-0.100, 0.0, 4.000>, <-0.100, 0.0, 6.000>\n"));
  }
}
