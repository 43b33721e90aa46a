/*
 * Reads an Lx by Ly periodic grid holding two values per cell, finds the peaks of each value,
 * merges peaks that touch, refines each to sub-cell precision and writes them as scaled
 * coordinates. Each channel keeps its peaks both in a list and in one layer of a grid, and the
 * merge, zoning and output steps keep the two in step. Peaks are then sorted into coarse zones, so
 * links between peaks closer than a cut-off, within and across channels, are found by checking
 * only the 3 by 3 zones around each peak. Finally, the distances from A peaks to their linked
 * peaks are binned into a histogram and written beside the coordinate files.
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
import java.util.HashSet;

public class CoordinatorHBN {

	/**
	 * Returns (x - min) / (max - min), written as two terms, so min maps to 0 and max to 1; e.g.
	 * min 2, max 6 and x 4 give 4/4 + 2/(-4) = 0.5.
	 */
	public static double map(double x, double min, double max) {

		return x / (max - min) + min / (min - max);

	}

	/**
	 * Flood-fills from cell (i, j) through the 8 periodic neighbours, collecting every connected
	 * non-null peak in layer k. A set of the peaks found stops revisiting, so a cluster wrapping
	 * the boundary terminates; the cells found wait in a list instead of the call stack, so deep
	 * clusters cannot overflow it.
	 */
	public static void replicas(int i, int j, int Lx, int Ly, ArrayList<Atom> replicas, Atom[][][] maxima_grid, int k) {

		// With a fresh list, as main passes, this check never fires and the start peak becomes the
		// first entry.
		if (replicas.contains(maxima_grid[j][i][k])) {

			return;

		}

		replicas.add(maxima_grid[j][i][k]);
		HashSet<Atom> found = new HashSet<Atom>(replicas);
		ArrayList<int[]> cells = new ArrayList<int[]>();
		cells.add(new int[] {i, j});

		// cells grows while it is walked, so the loop ends only after every queued cell has had
		// its 3 by 3 window checked, in breadth-first order.
		for (int c = 0; c < cells.size(); c++) {

			i = cells.get(c)[0];
			j = cells.get(c)[1];

			for (int v = -1; v < 2; v++) {

				// Adding Ly before the modulus turns row -1 into Ly - 1 rather than a negative
				// index; e.g. Ly 50, j 0 and v -1 give 49.
				int y = (j + v + Ly) % Ly;

				for (int u = -1; u < 2; u++) {

					int x = (i + u + Lx) % Lx;

					// The centre is skipped, and null cells stop the fill in that direction, so
					// only peaks touching by an edge or a corner join one cluster.
					if ((x != i || y != j) && (maxima_grid[y][x][k] != null) && found.add(maxima_grid[y][x][k])) {

						replicas.add(maxima_grid[y][x][k]);
						cells.add(new int[] {x, y});

					}

				}

			}

		}

	}

	public static void main(String[] args) throws IOException {

		String input = args[0]; // Input data file
		String output = args[1]; // Output data file
		int Lx = Integer.parseInt(args[2]); // Lx (Division)
		int Ly = Integer.parseInt(args[3]); // Ly (Division)
		double dx = Double.parseDouble(args[4]); // dx (Angstrom)
		double dy = Double.parseDouble(args[5]); // dy (Angstrom)
		double l0 = Double.parseDouble(args[6]); // Lattice constant (Angstrom)
		// ux and uy scale cell positions both for the written coordinates and in every distance
		// call, so the threshold below is in these scaled units.
		double ux = dx * 2.5091 / l0; // dx (Reduced)
		double uy = dy * 2.5091 / l0; // dy (Reduced)

		// Cut-off for linking two peaks; it also bounds the histogram, whose 200 bins of width
		// 0.01 span 0 to 2.
		double threshold = 2.0;

		// read stuff
		File f = new File(input);
		if (!f.exists()) {
			System.out.println("File " + input + " not found!");
			return;
		}
		// The file needs at least Lx·Ly lines, each starting with two space-separated numbers,
		// read row by row with i fastest; a short file makes readLine return null and the split
		// throw.
		BufferedReader reader = new BufferedReader(new FileReader(input));
		double[][][] data = new double[Ly][Lx][2];
		// One min and max span both channels, so A and B share the peak threshold below.
		double min = 1e100; // ridiculously large number
		double max = -1e100; // ridiculously small number
		for (int j = 0; j < Ly; j++) {
			for (int i = 0; i < Lx; i++) {
				String[] temp = reader.readLine().split(" ");
				double a = Double.parseDouble(temp[0]);
				double b = Double.parseDouble(temp[1]);
				data[j][i][0] = a;
				data[j][i][1] = b;
				if (a > max) {
					max = a;
				}
				if (a < min) {
					min = a;
				}
				if (b > max) {
					max = b;
				}
				if (b < min) {
					min = b;
				}
			}
		}
		reader.close();

		// scan for local maxima
		ArrayList<Atom> maxima_A = new ArrayList<Atom>();
		ArrayList<Atom> maxima_B = new ArrayList<Atom>();
		Atom[][][] maxima_grid = new Atom[Ly][Lx][2];
		for (int j = 0; j < Ly; j++) {
			for (int i = 0; i < Lx; i++) {
				boolean maximum_A = true;
				boolean maximum_B = true;
				// A cell qualifies only if it reaches the middle of the shared range; e.g. with
				// min 0 and max 10 it needs at least 5.
				if (data[j][i][0] < 0.5 * (max - min) + min) {
					maximum_A = false;
				}
				if (data[j][i][1] < 0.5 * (max - min) + min) {
					maximum_B = false;
				}

				// The wrapped 3 by 3 window includes the cell itself and only a strictly larger
				// value disqualifies, so equal neighbouring values give adjacent peaks that the
				// merge below joins.
				for (int v = -1; v < 2; v++) {
					int y = (j + v + Ly) % Ly;
					for (int u = -1; u < 2; u++) {
						int x = (i + u + Lx) % Lx;
						if (data[y][x][0] > data[j][i][0]) {
							maximum_A = false;
						}
						if (data[y][x][1] > data[j][i][1]) {
							maximum_B = false;
						}
					}
				}
				// The list fixes output order; the grid layer lets the flood fill find touching
				// peaks by cell.
				if (maximum_A == true) {
					Atom fresh = new Atom(i, j, Lx, Ly);
					maxima_A.add(fresh);
					maxima_grid[j][i][0] = fresh;
				}
				if (maximum_B == true) {
					Atom fresh = new Atom(i, j, Lx, Ly);
					maxima_B.add(fresh);
					maxima_grid[j][i][1] = fresh;
				}
			}
		}

		// merge any replicate maxima together (happens because of periodicity)
		for (int n = 0; n < maxima_A.size(); n++) {
			Atom nth = maxima_A.get(n);
			int i = (int) Math.rint(nth.x());
			int j = (int) Math.rint(nth.y());
			ArrayList<Atom> replicas = new ArrayList<Atom>();
			replicas(i, j, Lx, Ly, replicas, maxima_grid, 0);
			if (replicas.size() > 1) {
				double xc = 0;
				double yc = 0;
				// A replica more than half a box from nth is shifted by one period, so a cluster
				// split across the edge averages in one piece; e.g. with Lx 100, replicas at 99
				// and 0 become 99 and 100, mean 99.5, which rint rounds to 100 and the modulus
				// maps to cell 0.
				for (int m = 0; m < replicas.size(); m++) {
					Atom mth = replicas.get(m);
					double x = mth.x();
					double y = mth.y();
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
				i = ((int) Math.rint(xc) + Lx) % Lx;
				j = ((int) Math.rint(yc) + Ly) % Ly;

				// A replica already in the centroid cell survives; otherwise a new peak at the
				// unrounded centroid is inserted at n, pushing nth to n + 1 before the replicas,
				// nth included, are removed.
				Atom survivor = maxima_grid[j][i][0];
				if (survivor == null) {
					survivor = new Atom(xc, yc, Lx, Ly);
					maxima_A.add(n, survivor);
					maxima_grid[j][i][0] = survivor;
				}
				// Every replica but the survivor leaves both the list and the grid, so the cluster
				// counts once and later fills cannot reach it.
				for (int m = 0; m < replicas.size(); m++) {
					if (replicas.get(m) != survivor) {
						maxima_A.remove(replicas.get(m));
						maxima_grid[((int) Math.rint(replicas.get(m).y()) + Ly) % Ly][((int) Math.rint(replicas.get(m).x()) + Lx) % Lx][0] = null;
					}
				}
				// Unless the survivor now sits at n, an unvisited peak has moved down to n.
				if (n < maxima_A.size() && maxima_A.get(n) != survivor) {
					n--;
				}
			}
		}
		// Same merge for channel B, on grid layer 1.
		for (int n = 0; n < maxima_B.size(); n++) {
			Atom nth = maxima_B.get(n);
			int i = (int) Math.rint(nth.x());
			int j = (int) Math.rint(nth.y());
			ArrayList<Atom> replicas = new ArrayList<Atom>();
			replicas(i, j, Lx, Ly, replicas, maxima_grid, 1);
			if (replicas.size() > 1) {
				double xc = 0;
				double yc = 0;
				for (int m = 0; m < replicas.size(); m++) {
					Atom mth = replicas.get(m);
					double x = mth.x();
					double y = mth.y();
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
				i = ((int) Math.rint(xc) + Lx) % Lx;
				j = ((int) Math.rint(yc) + Ly) % Ly;

				Atom survivor = maxima_grid[j][i][1];
				if (survivor == null) {
					survivor = new Atom(xc, yc, Lx, Ly);
					maxima_B.add(n, survivor);
					maxima_grid[j][i][1] = survivor;
				}
				for (int m = 0; m < replicas.size(); m++) {
					if (replicas.get(m) != survivor) {
						maxima_B.remove(replicas.get(m));
						maxima_grid[((int) Math.rint(replicas.get(m).y()) + Ly) % Ly][((int) Math.rint(replicas.get(m).x()) + Lx) % Lx][1] = null;
					}
				}
				if (n < maxima_B.size() && maxima_B.get(n) != survivor) {
					n--;
				}
			}
		}

		// create zones
		double dzx = 2.46 * Math.sqrt(3.0) * l0 / 2.46 / dx;
		// The two 2.46 factors cancel, so a zone starts sqrt(3)·l0/dx cells wide; Zx counts the
		// whole zones that fit and dzx is then stretched so they tile Lx exactly, e.g. Lx 100 and
		// width 7.3 give 13 zones of about 7.69.
		int Zx = (int) (Lx / dzx);
		dzx = (double) Lx / Zx;
		// In y a zone starts l0/dy cells tall and is stretched the same way.
		double dzy = 2.46 * l0 / 2.46 / dy;
		int Zy = (int) (Ly / dzy);
		dzy = (double) Ly / Zy;

		// Indexed [zone row][zone column]; filled while writing coordinates, from each peak's
		// refined position.
		ArrayList<ArrayList<ArrayList<Atom>>> zones_A = new ArrayList<ArrayList<ArrayList<Atom>>>();
		ArrayList<ArrayList<ArrayList<Atom>>> zones_B = new ArrayList<ArrayList<ArrayList<Atom>>>();
		for (int j = 0; j < Zy; j++) {
			zones_A.add(new ArrayList<ArrayList<Atom>>());
			zones_B.add(new ArrayList<ArrayList<Atom>>());
			for (int i = 0; i < Zx; i++) {
				zones_A.get(j).add(new ArrayList<Atom>());
				zones_B.get(j).add(new ArrayList<Atom>());
			}
		}

		// write coordinate files
		// Split at the first dot of the file name, not of a folder; a name without one gets no
		// extension.
		String[] pieces = new String[2];
		// E.g. data/run.xyz.txt splits into data/run and .xyz.txt, giving data/run-A.xyz.txt; with
		// no separator lastIndexOf gives -1, so the search starts at index 0.
		int dot = output.indexOf(".", output.lastIndexOf(File.separator) + 1);
		pieces[0] = dot < 0 ? output : output.substring(0, dot);
		pieces[1] = dot < 0 ? "" : output.substring(dot);
		File file = new File(pieces[0] + "-" + "A" + pieces[1]);
		Writer writer = new BufferedWriter(new FileWriter(file, false));
		String out = "";
		for (int n = 0; n < maxima_A.size(); n++) {
			// A merged peak can hold an unrounded centroid, so the position is rounded and wrapped
			// back to a cell.
			int i = ((int) Math.rint(maxima_A.get(n).x()) + Lx) % Lx;
			int j = ((int) Math.rint(maxima_A.get(n).y()) + Ly) % Ly;

			// Fit a parabola through the three neighbouring points to refine x, y
			double x0 = i - 1;
			double x1 = i;
			double x2 = i + 1;
			double x0_2 = x0 * x0;
			double x1_2 = x1 * x1;
			double x2_2 = x2 * x2;
			double p0 = data[j][(i - 1 + Lx) % Lx][0];
			double p1 = data[j][i][0];
			double p2 = data[j][(i + 1) % Lx][0];
			// -B/(2A) is the vertex of the parabola through (x0,p0), (x1,p1), (x2,p2); x0 to x2
			// stay unwrapped while the data lookups wrap. E.g. at i 5 with values 1, 3, 2, A is 3,
			// B is -31 and x is 31/6 ≈ 5.17.
			double A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
			double B = x2_2 * (p0 - p1) + x1_2 * (p2 - p0) + x0_2 * (p1 - p2);
			// Adding Lx before the modulus maps a vertex just below 0 into range, e.g. -0.3
			// becomes 99.7 with Lx 100.
			double x = (-B / (2 * A) + Lx) % Lx;
			// Collinear values give A near 0 and no vertex, so the cell coordinate is kept.
			if (Math.abs(A) < 1e-14) {
				x = i;
			}

			x0 = j - 1;
			x1 = j;
			x2 = j + 1;
			x0_2 = x0 * x0;
			x1_2 = x1 * x1;
			x2_2 = x2 * x2;
			p0 = data[(j - 1 + Ly) % Ly][i][0];
			p1 = data[j][i][0];
			p2 = data[(j + 1) % Ly][i][0];
			A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
			B = x2_2 * (p0 - p1) + x1_2 * (p2 - p0) + x0_2 * (p1 - p2);
			double y = (-B / (2 * A) + Ly) % Ly;
			if (Math.abs(A) < 1e-14) {
				y = j;
			}

			// Storing the refined position makes zoning and distance checks use it rather than the
			// cell.
			maxima_A.get(n).update(x, y);

			zones_A.get((int) (y / dzy)).get((int) (x / dzx)).add(maxima_A.get(n));
			// Six decimals, scaled by ux and uy, one peak per line in list order.
			String sx = String.format("%.6f", x * ux);
			String sy = String.format("%.6f", y * uy);
			out = sx + " " + sy + "\n";
			writer.write(out);
		}
		writer.close();

		file = new File(pieces[0] + "-" + "B" + pieces[1]);
		writer = new BufferedWriter(new FileWriter(file, false));
		out = "";
		// Same refinement for channel B on data layer 1, written to the -B file.
		for (int n = 0; n < maxima_B.size(); n++) {
			int i = ((int) Math.rint(maxima_B.get(n).x()) + Lx) % Lx;
			int j = ((int) Math.rint(maxima_B.get(n).y()) + Ly) % Ly;

			// Fit a parabola through the three neighbouring points to refine x, y
			double x0 = i - 1;
			double x1 = i;
			double x2 = i + 1;
			double x0_2 = x0 * x0;
			double x1_2 = x1 * x1;
			double x2_2 = x2 * x2;
			double p0 = data[j][(i - 1 + Lx) % Lx][1];
			double p1 = data[j][i][1];
			double p2 = data[j][(i + 1) % Lx][1];
			double A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
			double B = x2_2 * (p0 - p1) + x1_2 * (p2 - p0) + x0_2 * (p1 - p2);
			double x = (-B / (2 * A) + Lx) % Lx;
			if (Math.abs(A) < 1e-14) {
				x = i;
			}

			x0 = j - 1;
			x1 = j;
			x2 = j + 1;
			x0_2 = x0 * x0;
			x1_2 = x1 * x1;
			x2_2 = x2 * x2;
			p0 = data[(j - 1 + Ly) % Ly][i][1];
			p1 = data[j][i][1];
			p2 = data[(j + 1) % Ly][i][1];
			A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
			B = x2_2 * (p0 - p1) + x1_2 * (p2 - p0) + x0_2 * (p1 - p2);
			double y = (-B / (2 * A) + Ly) % Ly;
			if (Math.abs(A) < 1e-14) {
				y = j;
			}

			maxima_B.get(n).update(x, y);

			zones_B.get((int) (y / dzy)).get((int) (x / dzx)).add(maxima_B.get(n));
			String sx = String.format("%.6f", x * ux);
			String sy = String.format("%.6f", y * uy);
			out = sx + " " + sy + "\n";
			writer.write(out);
		}
		writer.close();

		// compile neighbor/parent relationships
		for (int n = 0; n < maxima_A.size(); n++) {

			// Each A peak compares A and B peaks in its own zone and the eight around it, wrapping
			// over the zone grid, so only peaks within one zone of each other are ever compared.
			Atom nth = maxima_A.get(n);

			for (int v = -1; v < 2; v++) {

				int j = ((int) (nth.y() / dzy) + v + Zy) % Zy;

				for (int u = -1; u < 2; u++) {

					int i = ((int) (nth.x() / dzx) + u + Zx) % Zx;

					ArrayList<Atom> zone = zones_A.get(j).get(i);

					for (int m = 0; m < zone.size(); m++) {

						Atom mth = zone.get(m);

						if (nth == mth) {

							continue;

						}

						// Links go both ways and is_neighbor skips a linked pair, so a pair met
						// again, from its other end or because a small zone grid repeats a zone in
						// the window, is linked once.
						if (nth.distance(mth, ux, uy) < threshold && nth.is_neighbor(mth) == false) {

							nth.add(mth);
							mth.add(nth);

						}

					}

					// A–B links made here are met again from the B side below; is_neighbor keeps
					// them single.
					zone = zones_B.get(j).get(i);

					for (int m = 0; m < zone.size(); m++) {

						Atom mth = zone.get(m);

						if (nth.distance(mth, ux, uy) < threshold && nth.is_neighbor(mth) == false) {

							nth.add(mth);
							mth.add(nth);

						}

					}

				}

			}

		}

		for (int n = 0; n < maxima_B.size(); n++) {

			Atom nth = maxima_B.get(n);

			for (int v = -1; v < 2; v++) {

				int j = ((int) (nth.y() / dzy) + v + Zy) % Zy;

				for (int u = -1; u < 2; u++) {

					int i = ((int) (nth.x() / dzx) + u + Zx) % Zx;

					// nth is a B peak and cannot be in an A zone, so no self check is needed.
					ArrayList<Atom> zone = zones_A.get(j).get(i);

					for (int m = 0; m < zone.size(); m++) {

						Atom mth = zone.get(m);

						if (nth.distance(mth, ux, uy) < threshold && nth.is_neighbor(mth) == false) {

							nth.add(mth);
							mth.add(nth);

						}

					}

					zone = zones_B.get(j).get(i);

					for (int m = 0; m < zone.size(); m++) {

						Atom mth = zone.get(m);

						if (nth == mth) {

							continue;

						}

						if (nth.distance(mth, ux, uy) < threshold && nth.is_neighbor(mth) == false) {

							nth.add(mth);
							mth.add(nth);

						}

					}

				}

			}

		}

		// create PDD
		int N = 200;
		// Bin width 0.01, so 200 bins reach the 2.0 cut-off.
		int[] histogram = new int[N];

		for (int n = 0; n < maxima_A.size(); n++) {

			Atom nth = maxima_A.get(n);

			for (int m = 0; m < nth.neighbors(); m++) {

				// Only A peaks contribute: an A–A link counts from both ends, an A–B link once;
				// e.g. distance 1.4237 lands in bin 142.
				histogram[(int) (100 * nth.distance(nth.neighbor(m), ux, uy))] += 1;

			}

		}

		// write PDD, one line per bin: its lower edge and its count
		file = new File(pieces[0] + "-" + "PDD" + pieces[1]);
		writer = new BufferedWriter(new FileWriter(file, false));
		for (int n = 0; n < N; n++) {
			// E.g. bin 142 prints as 1.42.
			out = String.format("%.2f", n / 100.0) + " " + histogram[n] + "\n";
			writer.write(out);
		}
		writer.close();

	}

}
