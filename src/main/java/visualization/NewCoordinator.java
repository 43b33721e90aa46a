package visualization;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Finds local maxima of one or two scalar fields sampled on a periodic W by H grid. Touching
 * maxima are merged, each is refined below cell size with a parabola, and the coordinates are
 * written out.
 */
public class NewCoordinator {
    
    public static int W, H;

    /**
     * Wraps by whole periods into 0..W-1. W must be positive or the loop never ends, and each call
     * takes one pass per period of distance.
     */
    public static int wW(int w) {
        while (w < 0) w += W;
        while (w >= W) w -= W;
        return w;
    }

    public static int wH(int h) {
        while (h < 0) h += H;
        while (h >= H) h -= H;
        return h;
    }

    /**
     * Same wrap for real values; the result lies in [0, W).
     */
    public static double wW(double w) {
        while (w < 0) w += W;
        while (w >= W) w -= W;
        return w;
    }

    public static double wH(double h) {
        while (h < 0) h += H;
        while (h >= H) h -= H;
        return h;
    }

    /**
     * Equals (x - min)/(max - min), so min maps to 0 and max to 1. For min 2, max 6 and x 4 it
     * gives 0.5.
     */
    public static double map(double x, double min, double max) {
        return ((x / (max - min)) + (min / (min - max)));
    }

    /**
     * Collects every maximum connected to cell (i,j) through the eight wrapped neighbours. The
     * cells found wait in a list instead of the call stack, so a large flat region cannot overflow
     * it, and a set of the atoms found stops revisits in constant time.
     */
    public static void replicas(int i, int j, ArrayList<NewAtom> replicas, NewAtom[][] map) {

        if (replicas.contains(map[j][i])) return;

        replicas.add(map[j][i]);
        HashSet<NewAtom> found = new HashSet<>(replicas);
        ArrayList<int[]> cells = new ArrayList<>();
        cells.add(new int[] {i, j});

        for (int c = 0; c < cells.size(); c++) {
            i = cells.get(c)[0];
            j = cells.get(c)[1];
            for (int v = -1; v < 2; v++) {
                int y = wH(j + v);
                for (int u = -1; u < 2; u++) {
                    int x = wW(i + u);
                    if (x == i && y == j) continue;
                    if (map[y][x] != null && found.add(map[y][x])) {
                        replicas.add(map[y][x]);
                        cells.add(new int[] {x, y});
                    }
                }
            }
        }

    }

   public static void main(String[] args) throws IOException {

        if (args.length != 7) {
            System.out.println("Invalid syntax!");
            return;
        }

        String input  = args[0];
        String output = args[1];
        W = Integer.parseInt(args[2]);
        H = Integer.parseInt(args[3]);
        double dx = Double.parseDouble(args[4]);
        double dy = Double.parseDouble(args[5]);
        double c  = Double.parseDouble(args[6]);
        double ux = dx * c;
        double uy = dy * c;
        
        File f = new File(input);
        if ( ! f.exists() ) {
            System.out.println("File " + input + " not found!");
            return;
        }

        BufferedReader reader = new BufferedReader(new FileReader(input));
        
        // The column count of the first line decides how many fields are processed, one or two.
        String first = reader.readLine(); // null for an empty file, which is invalid data
        int components = first == null ? 0 : first.split(" ").length;   // number of columns per line
        if (components < 1 || components > 2) {
            System.out.println("Invalid data!");
            reader.close();
            return;
        }
        reader.close();

        BufferedWriter writer = new BufferedWriter(new FileWriter(output));
        double[][] data = new double[H][W];

        // Each pass re-reads the file and takes column n. Lines must come row by row, W per row, H
        // rows in all.
        for (int n = 0; n < components; n++) {

            reader = new BufferedReader(new FileReader(input));

            for (int j = 0; j < H; j++) {
                for (int i = 0; i < W; i++) {
                    data[j][i] = Double.parseDouble(reader.readLine().split(" ")[n]);
                }
            }

            reader.close();

            ArrayList<NewAtom> maxima = new ArrayList<>();
            NewAtom[][] map = new NewAtom[H][W];

            for (int j = 0; j < H; j++) {
                for (int i = 0; i < W; i++) {

                    // A cell is a summit when no cell in its wrapped 3x3 block is strictly larger.
                    // A flat plateau therefore yields several adjacent summits, which are merged
                    // below.
                    boolean summit = true;

                    for (int v = -1; v < 2; v++) {
                        int j2 = wH(j+v);
                        for (int u = -1; u < 2; u++) {
                            int i2 = wW(i+u);
                            if (data[j2][i2] > data[j][i]) {
                                summit = false;
                                break;
                            }
                        }
                        if ( ! summit ) break;
                    }

                    if (summit) {
                        NewAtom atom = new NewAtom(i*ux, j*uy, 0);
                        maxima.add(atom);
                        map[j][i] = atom;
                    }
                    
                }
            }

            for (int k = 0; k < maxima.size(); k++) {

                NewAtom kth = maxima.get(k);
                int i = wW((int) Math.rint(kth.x() / ux));
                int j = wH((int) Math.rint(kth.y() / uy));
                ArrayList<NewAtom> replicas = new ArrayList<>();
                replicas(i, j, replicas, map);

                if (replicas.size() > 1) {

                    double xc = 0;
                    double yc = 0;

                    for (int l = 0; l < replicas.size(); l++) {
                        NewAtom lth = replicas.get(l);
                        double x = lth.x();
                        double y = lth.y();
                        // A replica lying more than half of the box, W*ux or H*uy, from kth is
                        // shifted by a whole box. This keeps a cluster split across the edge
                        // together in the average.
                        if (x - kth.x() > 0.5*W*ux) x -= W*ux;
                        else if (x - kth.x() < -0.5*W*ux) x += W*ux;
                        if (y - kth.y() > 0.5*H*uy) y -= H*uy;
                        else if (y - kth.y() < -0.5*H*uy) y += H*uy;
                        xc += x;
                        yc += y;
                    }

                    xc /= replicas.size();
                    yc /= replicas.size();
                    i = wW((int)Math.rint(xc/ux));
                    j = wH((int)Math.rint(yc/uy));

                    // An existing maximum at the averaged cell is kept. Otherwise a new atom there
                    // is inserted at index k.
                    NewAtom survivor = map[j][i];
                    if (survivor == null) {
                        survivor = new NewAtom(xc, yc, 0);
                        maxima.add(k, survivor);
                        map[j][i] = survivor;
                    }

                    for (int l = 0; l < replicas.size(); l++) {
                        NewAtom lth = replicas.get(l);
                        if (lth != survivor) {
                            maxima.remove(replicas.get(l));
                            map[wH((int)Math.rint(lth.y()/uy))][wW((int)Math.rint(lth.x()/ux))] = null;
                        }
                    }
                    // Unless the survivor now sits at k, an unvisited maximum has moved down to k.
                    if (k < maxima.size() && maxima.get(k) != survivor) k--;

                }

            }

            for (int k = 0; k < maxima.size(); k++) {

                NewAtom kth = maxima.get(k);
                int i = wW((int) Math.rint(kth.x()/ux));
                int j = wH((int) Math.rint(kth.y()/uy));

                double x0 = i-1;
                double x1 = i;
                double x2 = i+1;
                double x02 = x0*x0;
                double x12 = x1*x1;
                double x22 = x2*x2;
                double p0 = data[j][wW(i-1)];
                double p1 = data[j][i];
                double p2 = data[j][wW(i+1)];
                // Parabola through (i-1,p0), (i,p1) and (i+1,p2), with its vertex at -B/(2A).
                // Example: i 5 and p 1,3,2 give A 3, B -31 and x 31/6 ≈ 5.1667.
                double A = x2*(p1-p0)+x1*(p0-p2)+x0*(p2-p1);
                double B = x22*(p0-p1)+x12*(p2-p0)+x02*(p1-p2);
                // At a summit A equals 2*p1-p0-p2, which is zero only when all three values match.
                // A merged maximum's cell need not be a summit, and there -B/(2A) can be infinite,
                // which the wrap never leaves. So the grid index is kept whenever A is near zero.
                // Otherwise the vertex is wrapped because it can fall below 0 when i is 0.
                double x = Math.abs(A) < 1e-14 ? i : wW(-B/(2*A));

                x0 = j-1;
                x1 = j;
                x2 = j+1;
                x02 = x0*x0;
                x12 = x1*x1;
                x22 = x2*x2;
                p0 = data[wH(j-1)][i];
                p1 = data[j][i];
                p2 = data[wH(j+1)][i];
                A = x2*(p1-p0)+x1*(p0-p2)+x0*(p2-p1);
                B = x22*(p0-p1)+x12*(p2-p0)+x02*(p1-p2);
                double y = Math.abs(A) < 1e-14 ? j : wH(-B/(2*A));

                maxima.get(k).update(x*ux, y*uy);
                // String.format uses the default locale, which decides the decimal separator.
                String sx = String.format("%.6f", x * ux);
                String sy = String.format("%.6f", y * uy);
                writer.write(sx + " " + sy + "\n");

            }

            // A blank line separates the first field's maxima from the second's.
            if (n == 0) writer.write("\n");

        }

        writer.close();

    }

}
