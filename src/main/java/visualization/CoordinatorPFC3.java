/*
 * Reads an Lx by Ly periodic grid holding one value per cell, finds its peaks, merges peaks that
 * touch across cells or the periodic edges, refines each to sub-cell precision with parabola fits
 * and writes the scaled positions to the output file. Peaks live both in a list, which sets output
 * order, and in a grid that the flood fill walks; the merge keeps these in step by removing
 * absorbed peaks from both. A zone grid is sized and allocated after merging.
 */
package visualization;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class CoordinatorPFC3 {

    /**
     * Returns (x - min) / (max - min) as two terms, mapping min to 0 and max to 1; e.g. min 2, max
     * 6 and x 4 give 0.5.
     */
    public static double map(double x, double min, double max) {

        return x / (max - min) + min / (min - max);

    }

    /**
     * Periodic flood fill over the 8 neighbours collecting connected maxima; the same flood fill as
     * Coordinator's, which keeps the cells found in a list instead of the call stack.
     */
    public static void replicas(int i, int j, int Lx, int Ly, ArrayList<Atom> replicas, Atom[][] maxima_grid) {

        Coordinator.replicas(i, j, Lx, Ly, replicas, maxima_grid);

    }

    /**
     * All seven arguments are required; a missing one throws before the input file is checked.
     */
    public static void main(String[] args) throws IOException {

        String input = args[0]; // Input data file
        String output = args[1]; // Output data file
        int Lx = Integer.parseInt(args[2]); // Lx (Division)
        int Ly = Integer.parseInt(args[3]); // Ly (Division)
        double dx = Double.parseDouble(args[4]); // dx (Angstrom)
        double dy = Double.parseDouble(args[5]); // dy (Angstrom)
        double l0 = Double.parseDouble(args[6]); // Lattice constant (Angstrom)
        // ux and uy turn cell coordinates into the units written out.
        double ux = dx * 2.46 / l0; // dx (Reduced)
        double uy = dy * 2.46 / l0; // dy (Reduced)

        // read stuff
        File f = new File(input);
        // A missing input file prints a message and returns without writing output.
        if (!f.exists()) { System.out.println("File " + input + " not found!"); return;}
        BufferedReader reader = new BufferedReader(new FileReader(input));
        double[][] data = new double[Ly][Lx];
        double min = 1e100; // ridiculously large number
        double max = -1e100; // ridiculously small number
        for (int j = 0; j < Ly; j++) {
            for (int i = 0; i < Lx; i++) {
                // One number per line, read row by row with i fastest; at least Lx·Ly lines are
                // needed.
                String temp = reader.readLine();
                double d = Double.parseDouble(temp);
                data[j][i] = d;
                if (d > max) { max = d; }
                if (d < min) { min = d; }
            }
        }
        reader.close();

        // scan for local maxima
        ArrayList<Atom> maxima = new ArrayList<Atom>();
        Atom[][] maxima_grid = new Atom[Ly][Lx];
        for (int j = 0; j < Ly; j++) {
            for (int i = 0; i < Lx; i++) {
                boolean maximum = true;
                // Only the top quarter of the value range qualifies; e.g. min 0 and max 8 require
                // at least 6.
                if (data[j][i] < 0.75 * (max - min) + min) { maximum = false; }
                // The scan stops at the first strictly larger neighbour; ties do not disqualify,
                // so a flat top yields adjacent peaks that the merge joins.
                for (int v = -1; v < 2; v++) {
                    int y = ( j + v + Ly ) % Ly;
                    for (int u = -1; u < 2; u++) {
                        if (maximum == false) { break; }
                        int x = ( i + u + Lx ) % Lx;
                        if (data[y][x] > data[j][i]) { maximum = false; break; }
                    }
                    // Leaves the row loop once the inner loop has found a larger neighbour.
                    if (maximum == false) { break; }
                }
                if (maximum == true) {
                    Atom fresh = new Atom(i, j, Lx, Ly);
                    maxima.add(fresh);
                    maxima_grid[j][i] = fresh;
                }
            }
        }

        // merge any replicate maxima together (happens because of periodicity)
        for (int n = 0; n < maxima.size(); n++) {
            // Each cluster of touching peaks, found by the flood fill from nth, collapses to one
            // peak at its periodic centroid.
            Atom nth = maxima.get(n);
            int i = (int) Math.rint(nth.x());
            int j = (int) Math.rint(nth.y());
            ArrayList<Atom> replicas = new ArrayList<Atom>();
            replicas(i, j, Lx, Ly, replicas, maxima_grid);
            if (replicas.size() > 1) {
                double xc = 0;
                double yc = 0;
                for (int m = 0; m < replicas.size(); m++) {
                    Atom mth = replicas.get(m);
                    double x = mth.x();
                    double y = mth.y();
                    // A replica over half a box from nth shifts by one period, so an edge-split
                    // cluster stays together; e.g. Ly 60 with rows 59 and 0 averages 59 and 60 to
                    // 59.5, which rint makes 60 and the modulus row 0.
                    if (x - nth.x() > 0.5 * Lx) {
                        x -= Lx;
                    } else if (x - nth.x() < -0.5 * Lx) {
                        x += Lx;
                    }
                    if (y - nth.y() > 0.5 * Ly) {
                        y -= Ly;
                    } else if (y - nth.y() < -0.5 * Ly) {
                        y += Ly;
                    }
                    xc += x;
                    yc += y;
                }
                xc /= replicas.size();
                yc /= replicas.size();
                i = ( (int) Math.rint(xc) + Lx ) % Lx;
                j = ( (int) Math.rint(yc) + Ly ) % Ly;
                // A replica already in the centroid cell survives; otherwise a new peak at the
                // unrounded centroid is inserted at n, pushing nth to n + 1 before its removal.
                Atom survivor = maxima_grid[j][i];
                if (survivor == null) {
                    survivor = new Atom(xc, yc, Lx, Ly);
                    maxima.add(n, survivor);
                    maxima_grid[j][i] = survivor;
                }
                for (int m = 0; m < replicas.size(); m++) {
                    if (replicas.get(m) != survivor) {
                        maxima.remove(replicas.get(m));
                        maxima_grid[( (int) Math.rint(replicas.get(m).y()) + Ly ) % Ly][( (int) Math.rint(replicas.get(m).x()) + Lx ) % Lx] = null;
                    }
                }
                // Unless the survivor now sits at n, an unvisited peak has moved down to n.
                if (n < maxima.size() && maxima.get(n) != survivor) { n--; }
            }
        }

        // create zones
        double dzx = 2.46 * Math.sqrt(3.0) * l0 / 2.46 / dx;
        // The 2.46 factors cancel, giving zones sqrt(3)·l0/dx cells wide; dzx is then widened so
        // Zx whole zones tile Lx exactly, e.g. Lx 100 and 7.3 give 13 zones of about 7.69.
        int Zx = (int) (Lx / dzx);
        dzx = (double) Lx / Zx;
        // y uses the same length over dy.
        double dzy = 2.46 * Math.sqrt(3.0) * l0 / 2.46 / dy;
        int Zy = (int) (Ly / dzy);
        dzy = (double) Ly / Zy;

        // Zy rows of Zx empty lists, indexed [zone row][zone column].
        ArrayList<ArrayList<ArrayList<Atom>>> zones = new ArrayList<ArrayList<ArrayList<Atom>>>();
        for (int j = 0; j < Zy; j++) {
            zones.add(new ArrayList<ArrayList<Atom>>());
            for (int i =0; i < Zx; i++) {
                zones.get(j).add(new ArrayList<Atom>());
            }
        }

        // write coordinate file
        File file = new File(output);
        // Overwrites the output file, one line per peak in list order.
        Writer writer = new BufferedWriter(new FileWriter(file, false));
        String out = "";
        for (int n = 0; n < maxima.size(); n++) {
            // A merged peak can hold an unrounded centroid, so the position is rounded and wrapped
            // back to a cell.
            int i = ( (int) Math.rint(maxima.get(n).x()) + Lx ) % Lx;
            int j = ( (int) Math.rint(maxima.get(n).y()) + Ly ) % Ly;

            // Fit a parabola through the three neighbouring points to refine x, y
            double x0 = i - 1; double x1 = i; double x2 = i + 1;
            double x0_2 = x0 * x0;
            double x1_2 = x1 * x1;
            double x2_2 = x2 * x2;
            double p0 = data[j][( i - 1 + Lx ) % Lx];
            double p1 = data[j][i];
            double p2 = data[j][( i + 1 ) % Lx];
            // -B/(2A) is the vertex of the parabola through the three points; x0 to x2 stay
            // unwrapped while lookups wrap. E.g. at i 5 with values 1, 3, 2, A is 3, B is -31 and
            // x is 31/6 ≈ 5.17.
            double A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
            double B = x2_2 * (p0 - p1) + x1_2 * (p2 - p0) + x0_2 * (p1 - p2);
            // Adding Lx first brings a vertex just below 0 back near Lx.
            double x = (-B / (2 * A) + Lx) % Lx;
            // Collinear values give A near 0 and no vertex, so x stays on the cell.
            if (Math.abs(A) < 1e-14) { x = i; }

            x0 = j - 1; x1 = j; x2 = j + 1;
            x0_2 = x0 * x0;
            x1_2 = x1 * x1;
            x2_2 = x2 * x2;
            p0 = data[( j - 1 + Ly ) % Ly][i];
            p1 = data[j][i];
            p2 = data[( j + 1 ) % Ly][i];
            A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
            B = x2_2 * (p0 - p1) + x1_2 * (p2 - p0) + x0_2 * (p1 - p2);
            double y = (-B / (2 * A) + Ly) % Ly;
            if (Math.abs(A) < 1e-14) { y = j; }

            // Three decimals, scaled by ux and uy.
            String sx = String.format("%.3f", x * ux);
            String sy = String.format("%.3f", y * uy);
            out = sx + " " + sy + "\n";
            writer.write(out);
        }
        writer.close();

    }

}
