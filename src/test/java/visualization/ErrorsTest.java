/*
 * Feeds each program too few arguments, a missing input file, or lines with the wrong number of
 * columns, and compares what it prints. Afterwards no file starting with out may exist.
 */
package visualization;

import static org.junit.Assert.assertEquals;
import static visualization.TestIO.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mistakes the programs check for themselves: each prints its message and writes nothing.
 */
public class ErrorsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void reportsWrongSyntaxMissingInputAndInvalidData() throws Exception
  {
    // Two arguments are too few for Coordinator, and three too few for CBNPlotter.
    assertEquals("Wrong syntax!", stdout(() -> Coordinator.main(new String[] {"a", "1"})).trim());
    assertEquals("Wrong syntax!", stdout(() -> CBNPlotter.main(new String[] {"a", "b", "1"})).trim());
    // Six null arguments are refused before any of them is read.
    assertEquals("Wrong syntax!", stdout(() -> CBNPlotter2.main(new String[6])).trim());
    // NewCoordinator words the same error differently.
    assertEquals("Invalid syntax!", stdout(() -> NewCoordinator.main(new String[] {"a"})).trim());

    String missing = tmp.getRoot() + "/missing.dat", out = tmp.getRoot() + "/out.txt";
    // The message quotes the path as given.
    String message = "File " + missing + " not found!";
    // Coordinator takes the input first and its two outputs last; the others take the output
    // second.
    assertEquals(message, stdout(() -> Coordinator.main(new String[] {missing, "8", "8", "1", "1", "1", out, out})).trim());
    assertEquals(message, stdout(() -> CoordinatorPFC3.main(new String[] {missing, out, "8", "8", "1", "1", "1"})).trim());
    assertEquals(message, stdout(() -> CoordinatorHBN.main(new String[] {missing, out, "8", "8", "1", "1", "1"})).trim());
    assertEquals(message, stdout(() -> NewCoordinator.main(new String[] {missing, out, "8", "8", "1", "1", "1"})).trim());
    assertEquals(message, stdout(() -> CBNPlotter.main(new String[] {missing, out, "8", "8"})).trim());
    assertEquals(message, stdout(() -> CBNPlotter2.main(new String[] {missing, out, "8", "8"})).trim());

    File three = tmp.newFile("three.dat"), two = tmp.newFile("two.dat");
    write(three, "1 2 3\n");
    write(two, "1 2\n");
    // NewCoordinator refuses three columns, and either plotter refuses two.
    assertEquals("Invalid data!", stdout(() -> NewCoordinator.main(new String[] {three.getPath(), out, "1", "1", "1", "1", "1"})).trim());
    assertEquals("Invalid data!", stdout(() -> CBNPlotter.main(new String[] {two.getPath(), out, "1", "1"})).trim());
    assertEquals("Invalid data!", stdout(() -> CBNPlotter2.main(new String[] {two.getPath(), out, "1", "1"})).trim());
    // Every output name used above starts with out, so this checks that no run wrote anything.
    assertEquals(0, tmp.getRoot().list((dir, name) -> name.startsWith("out")).length);
  }
}
