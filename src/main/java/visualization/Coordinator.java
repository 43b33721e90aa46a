/*
 * Reads a periodic Lx by Ly grid of values and turns its local minima into a set of points with
 * neighbour links. It then writes the point coordinates to one file and, for selected minima, the
 * ring of points around them to a second file. main runs the whole pipeline in order. Minima are
 * found, adjacent ones are merged with replicas, positions are refined to sub-pixel precision and
 * minima within a threshold are linked. Triangles of linked minima become new atoms at their
 * centroids, and holes where atoms have only two neighbours are patched with inserted atoms. The
 * minima list and minima_grid must change together while merging, and the zones grid buckets
 * points so that neighbour searches look only at the 3 by 3 block of zones around a point.
 */
package visualization;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.imageio.ImageIO;


public class Coordinator {

	/**
	 * Rescales x linearly so that min maps to 0 and max to 1, since the expression equals (x -
	 * min)/(max - min); with min 2 and max 6, x = 4 gives 0.5.
	 */
	public static double map(double x, double min, double max) {
		
		return x/(max - min) + min/(min - max);
	}
	
	/**
	 * This is a flood fill over the 8-connected, periodically wrapped neighbours of (i, j) in
	 * minima_grid, collecting every non-null cell it reaches. A set of the atoms found prevents
	 * revisits in constant time. The cells found wait in a list instead of the call stack, so a
	 * large cluster cannot overflow it.
	 */
	public static void replicas(int i, int j, int Lx, int Ly, ArrayList<Atom> replicas, Atom[][] minima_grid) {
		
		// The start cell is already in the list, so the cluster was collected before and nothing
		// is added.
		if (replicas.contains(minima_grid[j][i])) {
			return;
		}
		
		replicas.add(minima_grid[j][i]);
		// Seeding found with the whole list keeps any atom the caller put there from being added
		// twice.
		HashSet<Atom> found = new HashSet<Atom>(replicas);
		ArrayList<int[]> cells = new ArrayList<int[]>();
		cells.add(new int[] {i, j});
		
		// cells grows while it is walked, so the loop ends only when no new cell was reached,
		// visiting the cluster breadth first.
		for (int c = 0; c < cells.size(); c++) {
			
			i = cells.get(c)[0];
			j = cells.get(c)[1];
			
			for (int v = -1; v < 2; v++) {
				
				int y = (j + v + Ly) % Ly;
				
				for (int u = -1; u < 2; u++) {
					
					int x = (i + u + Lx) % Lx;
					
					if (x == i && y == j) {
						continue;
					}
					
					// Empty cells are skipped, and found.add returns false for an atom seen
					// before, so each atom enters replicas once even when wrapping makes two
					// offsets reach the same cell.
					if (minima_grid[y][x] == null || !found.add(minima_grid[y][x])) {
						continue;
					}
					
					replicas.add(minima_grid[y][x]);
					cells.add(new int[] {x, y});
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Reorders as in place, greedily, so that each element is a neighbour of the one before it. At
	 * each position n it takes the first later element linked to element n - 1 and moves it to n;
	 * if none is linked, the order at n is left as it is. Example: [A, C, B] with links A-B and
	 * B-C gives [A, B, C].
	 */
	public static void chain(ArrayList<Atom> as) {
		
		for (int n = 1; n < as.size(); n++) {
			
			Atom prev = as.get(n - 1);
			
			for (int m = n; m < as.size(); m++) {
				
				Atom curr = as.get(m);
				
				if (curr.is_neighbor(prev)) {
					
					// remove(m) runs before add(n), and n is never more than m, so the moved
					// element lands exactly at n.
					as.add(n, as.remove(m));
					
					break;
					
				}
				
			}
			
		}
		
	}
	
	
	public static void main(String[] args) throws IOException {
		
		// About 3.36, midway between 2.46 and 2.46 times sqrt(3), in the units that distance gives
		// when called with ux and uy.
		double threshold = 0.5*(2.46 + 2.46*Math.sqrt(3));
		
		String output2 = null;
		String output3 = null;
		// Get the arguments
		if (args.length < 8 || args.length > 9)  {
			System.out.println("Wrong syntax!");
			return;
		}
		
		// Arguments are input, Lx, Ly, dx, dy, l0, output1, output2 and an optional output3, whose
		// presence turns on the debug image.
		String input = args[0];
		
		File f = new File(input);
		
		if (!f.exists()) {
			System.out.println("File " + input + " not found!");
			return;
		}
		
		int Lx = Integer.parseInt(args[1]);
		int Ly = Integer.parseInt(args[2]);
		
		double dx = Double.parseDouble(args[3]);
	    double dy = Double.parseDouble(args[4]);
		
	    double l0 = Double.parseDouble(args[5]);
	    // Scales applied to pixel coordinates in distance calls and in the output files, so that
	    // thresholds and printed values share one unit.
	    double ux = dx*2.46 / l0; 
		double uy = dy*2.46 / l0;
	    
	    String output1 = args[6];
	    
	    boolean bonds = false;
	    boolean debug = false;
	    
	    // A first output named with .xyb also gets, on each line, the coordinates of every
	    // neighbour of the atom.
	    if (args[6].contains(".xyb")) {
	    	bonds = true;
	    }
		
	    output2 = args[7];
	    if (args.length == 9) {
	    	debug = true;
	    	output3 = args[8];
	    }
	    
		BufferedReader reader;
		
		reader = new BufferedReader(new FileReader(input));
		
		
		
		// The input holds Lx*Ly numbers, one per line, row by row with x fastest; a shorter file
		// makes readLine return null and parseDouble throw.
		double [][] data = new double[Ly][Lx];
		double min = 1e100, max = -1e100;
		
		for (int j = 0; j < Ly; j++) {
			for (int i = 0; i < Lx; i++) {
				
				String temp = reader.readLine();
				double d = Double.parseDouble(temp);
				data[j][i] = d;
				
				if (d > max) {
					max = d;
				}
				
				if (d < min) {
					min = d;
				}
				
			}
			
		}
		
		reader.close();
		
		BufferedImage image = null;
		
		if (debug) {
			
			image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
			
			for (int j = 0; j < Ly; j++) {
				for (int i = 0; i < Lx; i++) {
					
					// Grey level is the value scaled into [0, 1]; rows are flipped so that j = 0
					// is drawn at the bottom of the image.
					image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(1f, 0f, (float)map(data[j][i], min, max)));
					
				}
				
			}
			
			
		}
		
		ArrayList<Atom> minima = new ArrayList<Atom>();
		
		Atom [][] minima_grid = new Atom[Ly][Lx];
		
		for (int j = 0; j < Ly; j++) {
			for (int i = 0; i < Lx; i++) {
				
				// The test is not strict, because the cell is also compared with itself. Every
				// cell of a flat bottom therefore counts as a minimum, and the merge loop below
				// joins such clusters.
				boolean minimum = true;
				
				for (int v = -1; v < 2 && minimum; v++) {
					
					int y = (j + v + Ly) % Ly;
					
					for (int u = -1; u < 2 && minimum; u++) {
						
						int x = (i + u + Lx) % Lx;
						
						if (data[y][x] < data[j][i]) {
							
							minimum = false;
							
						}
						
					}
					
				}
				
				if (minimum) {
					
					Atom fresh = new Atom(i, j, Lx, Ly);
					
					minima.add(fresh);
					
					minima_grid[j][i] = fresh;
					
				}
				
			}
			
		}
		
		// Merges each cluster of adjacent minima into one atom. Iterating by index is needed
		// because the list is edited in place.
		for (int n = 0; n < minima.size(); n++) {
			
			Atom nth = minima.get(n);
			
			// Earlier survivors can sit between grid points, so rounding finds their cell.
			int i = (int)Math.rint(nth.x());
			int j = (int)Math.rint(nth.y());
			
			ArrayList<Atom> replicas = new ArrayList<Atom>();
			Coordinator.replicas(i, j, Lx, Ly, replicas, minima_grid);
			
			if (replicas.size() > 1) {
				
				double xc = 0;
				double yc = 0;
				
				for (int m = 0; m < replicas.size(); m++) {
					
					
					Atom mth = replicas.get(m);
					double x = mth.x();
					double y = mth.y();
					
					// Each replica is unwrapped to the image nearest nth before averaging. With Lx
					// = 100, nth at 99 and a replica at 0, the replica counts as 100, and the
					// centroid 99.5 rounds to 100 and wraps to cell 0.
					if (x - nth.x() > 0.5*Lx) {
						x -= Lx;
					} else if (x - nth.x() < -0.5*Lx) {
						x += Lx;
					}
					
					if (y - nth.y() > 0.5*Ly) {
						y -= Ly;
					} else if (y - nth.y() < -0.5*Ly) {
						y += Ly;
					}
					
					xc += x;
					yc += y;
							
				}
				
				xc /= replicas.size();
				yc /= replicas.size();
				
				i = ((int)Math.rint(xc) + Lx) % Lx;
				j = ((int)Math.rint(yc) + Ly) % Ly;
				
				// If the centroid cell already holds an atom, that atom is kept. Otherwise a new
				// atom at the exact centroid takes nth's place in the list.
				Atom survivor = minima_grid[j][i];
				
				if (survivor == null) {
					
					survivor = new Atom(xc, yc, Lx, Ly);
					
					minima.add(n, survivor);
					
					minima_grid[j][i] = survivor;
					
				} 
				
				for (int m = 0; m < replicas.size(); m++) {
					
					if (replicas.get(m) != survivor) {
						
						minima.remove(replicas.get(m));
						// A replica can be an earlier survivor off the grid points, so its cell is
						// found by rounding and wrapping, as the survivor was placed.
						minima_grid[((int)Math.rint(replicas.get(m).y()) + Ly) % Ly][((int)Math.rint(replicas.get(m).x()) + Lx) % Lx] = null;
						
					}
					
				}
				
				// Unless the survivor now sits at n, an unvisited minimum has moved down to n.
				if (n < minima.size() && minima.get(n) != survivor) {
					n--;
				}
				
				
			}
			
		}
		
		
		// Zone width in pixels is the length 2.46*sqrt(3), about 4.26, divided by the pixel scale,
		// and it is then widened so that Zx whole zones tile Lx. With ux = 0.05 and Lx = 512, 85.2
		// becomes 6 zones of about 85.33. A zone is therefore never narrower than 4.26, which is
		// more than the threshold, so every pair within the threshold lies in the 3 by 3 block of
		// zones around a point.
		double dzx = 2.46*Math.sqrt(3)*l0 / 2.46 / dx;
		int Zx = (int)(Lx / dzx);
		dzx = (double)Lx / Zx;
		
		double dzy = 2.46*Math.sqrt(3)*l0 / 2.46 / dy;
		int Zy = (int)(Ly / dzy);
		dzy = (double)Ly / Zy;
		
		ArrayList<ArrayList<ArrayList<Atom> > > zones = new ArrayList<ArrayList<ArrayList<Atom> > >();
		
		for (int j = 0; j < Zy; j++) {
			
			zones.add(new ArrayList<ArrayList<Atom> >());
			
			for (int i = 0; i < Zx; i++) {
				
				zones.get(j).add(new ArrayList<Atom>());
				
			}
			
		}
		
		
		for (int n = 0; n < minima.size(); n++) {
			
			int i = ((int)Math.rint(minima.get(n).x()) + Lx) % Lx;
			int j = ((int)Math.rint(minima.get(n).y()) + Ly) % Ly;
			
			// A parabola is fitted through the value at i and its two wrapped neighbours, and its
			// vertex -B/(2A) is taken as the sub-pixel position. For i = 5 with values 2, 1, 2, A
			// = -2 and B = 20, which gives 5.
			double x0 = i - 1, x1 = i, x2 = i + 1;
			double x02 = x0*x0, x12 = x1*x1, x22 = x2*x2;
			double p0 = data[j][(i - 1 + Lx) % Lx];
			double p1 = data[j][i];
			double p2 = data[j][(i + 1) % Lx];
			
			double A = x2*(p1 - p0) + x1*(p0 - p2) + x0*(p2 - p1);
			double B = x22*(p0 - p1) + x12*(p2 - p0) + x02*(p1 - p2);
			// Adding Lx before the modulo wraps a vertex just left of column 0 to the right edge
			// instead of leaving it negative.
			double x = (-B / (2*A) + Lx) % Lx;
			
			// A near-zero A means the three samples lie on a line with no vertex, so the integer
			// position is kept.
			if (Math.abs(A) < 1e-14) {
				x = i;
			}
			
			x0 = j - 1; x1 = j; x2 = j + 1;
			x02 = x0*x0; x12 = x1*x1; x22 = x2*x2;
			p0 = data[(j - 1 + Ly) % Ly][i];
			p1 = data[j][i];
			p2 = data[(j + 1) % Ly][i];
			
			A = x2*(p1 - p0) + x1*(p0 - p2) + x0*(p2 - p1);
			B = x22*(p0 - p1) + x12*(p2 - p0) + x02*(p1 - p2);
			double y = (-B / (2*A) + Ly) % Ly;
			
			if (Math.abs(A) < 1e-14) {
				y = j;
			}
			
			minima.get(n).update(x, y);
			
			// Buckets each refined minimum by its zone for the neighbour search that follows.
			zones.get((int)(y / dzy)).get((int)(x / dzx)).add(minima.get(n));
			
		}
		
		for (int n = 0; n < minima.size(); n++) {
			
			Atom nth = minima.get(n);
			
			for (int v = -1; v < 2; v++) {
				
				int j = ((int)(nth.y() / dzy) + v + Zy) % Zy;
				
				for (int u = -1; u < 2; u++) {
					
					int i = ((int)(nth.x() / dzx) + u + Zx) % Zx;
					
					ArrayList<Atom> zone = zones.get(j).get(i);
					
					for (int m = 0; m < zone.size(); m++) {
						
						Atom mth = zone.get(m);
						
						if (nth == mth) {
							continue;
						}
						
						// Each pair is met from both sides, and the is_neighbor check keeps the
						// symmetric link from being added twice.
						if (nth.distance(mth, ux, uy) < threshold) {
							if (!nth.is_neighbor(mth)) {
								
								nth.add(mth);
								mth.add(nth);
								
							}
						}
						
					}
					
				}
				
				
				
			}
			
		}
		
		ArrayList<Atom> atoms = new ArrayList<Atom>();
		for (int j = 0; j < Zy; j++) {
			for (int i = 0; i < Zx; i++) {
				
				// Zones are emptied here so that they hold only the atoms created below.
				zones.get(j).set(i, new ArrayList<Atom>());
				
			}
			
		}
		
		
		Triad prev = null;
		

		
		// For every linked pair and the atom that common returns, a triangle is built unless it
		// clashes with triangles already present.
		for (int n = 0; n < minima.size(); n++) {
			
			Atom nth = minima.get(n);
			
			
			if (nth.done()) {
				continue;
			}
			
			for (int m = 0; m < nth.neighbors(); m++) {
				
				
				Atom mth = nth.neighbor(m);
				
				if (mth.done()) {
					continue;
				}
				
				Atom common = nth.common(mth);
				
				if (common == null || common.done()) {
					continue;
				}
				
				
				boolean fail = false;
				
				Atom m1 = nth;
				Atom m2 = mth;
				Atom m3 = common;
				
				// Triads already built on edge m1-m2 are fetched. Two or more means the edge is
				// full, and the new triangle fails.
				ArrayList<Triad> list = m1.common_triad(m2);
				
				if (list.size() > 1) {
					
					fail = true;
					
				} else if (list.size() == 1) {
					
					prev = list.get(0);
					
				} else {
					
					prev = null;
					
				}
				
				
				if (!fail && prev != null) {
					
					Atom m4 = prev.not(m1, m2);
					
					double x1 = m1.x();
					double y1 = m1.y();
					
					double x2 = m2.x();
					double y2 = m2.y();
					
					double x3 = m3.x();
					double y3 = m3.y();
					
					double x4 = m4.x();
					double y4 = m4.y();
					
					
					double dx12 = x2 - x1;
					if (dx12 > 0.5*Lx) {
						dx12 -= Lx;
					} else if (dx12 < -0.5*Lx) {
						dx12 += Lx;
					}
					
					double dy12 = y2 - y1;
					if (dy12 > 0.5*Ly) {
						dy12 -= Ly;
					} else if (dy12 < -0.5*Ly) {
						dy12 += Ly;
					}
					
					double dx13 = x3 - x1;
					if (dx13 > 0.5*Lx) {
						dx13 -= Lx;
					} else if (dx13 < -0.5*Lx) {
						dx13 += Lx;
					}
					
					double dy13 = y3 - y1;
					if (dy13 > 0.5*Ly) {
						dy13 -= Ly;
					} else if (dy13 < -0.5*Ly) {
						dy13 += Ly;
					}
					
					double dx14 = x4 - x1;
					if (dx14 > 0.5*Lx) {
						dx14 -= Lx;
					} else if (dx14 < -0.5*Lx) {
						dx14 += Lx;
					}
					
					double dy14 = y4 - y1;
					if (dy14 > 0.5*Ly) {
						dy14 -= Ly;
					} else if (dy14 < -0.5*Ly) {
						dy14 += Ly;
					}
					
					// Cross products with m1-m2 give the sides on which m3 and m4 lie. A positive
					// product puts both on the same side, so the new triangle would overlap the
					// old one. For m1 (0,0), m2 (1,0), m3 (0.5,1) and m4 (0.5,-1), z1 = -1 and z2
					// = 1, so the triangle passes.
					double z1 = dx13*dy12 - dx12*dy13;
					double z2 = dx14*dy12 - dx12*dy14;
					
					if (z1*z2 > 0) {
						fail = true;
					}
					
				}
				
				
				// The same test is run on the second edge; once fail is set, it stays set.
				m1 = nth;
				m2 = common;
				m3 = mth;
				
				list = m1.common_triad(m2);
				
				if (list.size() > 1) {
					
					fail = true;
					
				} else if (list.size() == 1) {
					
					prev = list.get(0);
					
				} else {
					
					prev = null;
					
				}
				
				
				if (!fail && prev != null) {
					
					Atom m4 = prev.not(m1, m2);
					
					double x1 = m1.x();
					double y1 = m1.y();
					
					double x2 = m2.x();
					double y2 = m2.y();
					
					double x3 = m3.x();
					double y3 = m3.y();
					
					double x4 = m4.x();
					double y4 = m4.y();
					
					
					double dx12 = x2 - x1;
					if (dx12 > 0.5*Lx) {
						dx12 -= Lx;
					} else if (dx12 < -0.5*Lx) {
						dx12 += Lx;
					}
					
					double dy12 = y2 - y1;
					if (dy12 > 0.5*Ly) {
						dy12 -= Ly;
					} else if (dy12 < -0.5*Ly) {
						dy12 += Ly;
					}
					
					double dx13 = x3 - x1;
					if (dx13 > 0.5*Lx) {
						dx13 -= Lx;
					} else if (dx13 < -0.5*Lx) {
						dx13 += Lx;
					}
					
					double dy13 = y3 - y1;
					if (dy13 > 0.5*Ly) {
						dy13 -= Ly;
					} else if (dy13 < -0.5*Ly) {
						dy13 += Ly;
					}
					
					double dx14 = x4 - x1;
					if (dx14 > 0.5*Lx) {
						dx14 -= Lx;
					} else if (dx14 < -0.5*Lx) {
						dx14 += Lx;
					}
					
					double dy14 = y4 - y1;
					if (dy14 > 0.5*Ly) {
						dy14 -= Ly;
					} else if (dy14 < -0.5*Ly) {
						dy14 += Ly;
					}
					
					double z1 = dx13*dy12 - dx12*dy13;
					double z2 = dx14*dy12 - dx12*dy14;
					
					if (z1*z2 > 0) {
						fail = true;
					}
					
				}
				
				// Third edge. All three edges must pass before the triangle is kept.
				m1 = mth;
				m2 = common;
				m3 = nth;
				
				list = m1.common_triad(m2);
				
				if (list.size() > 1) {
					
					fail = true;
					
				} else if (list.size() == 1) {
					
					prev = list.get(0);
					
				} else {
					
					prev = null;
					
				}
				
				
				if (!fail && prev != null) {
					
					Atom m4 = prev.not(m1, m2);
					
					double x1 = m1.x();
					double y1 = m1.y();
					
					double x2 = m2.x();
					double y2 = m2.y();
					
					double x3 = m3.x();
					double y3 = m3.y();
					
					double x4 = m4.x();
					double y4 = m4.y();
					
					
					double dx12 = x2 - x1;
					if (dx12 > 0.5*Lx) {
						dx12 -= Lx;
					} else if (dx12 < -0.5*Lx) {
						dx12 += Lx;
					}
					
					double dy12 = y2 - y1;
					if (dy12 > 0.5*Ly) {
						dy12 -= Ly;
					} else if (dy12 < -0.5*Ly) {
						dy12 += Ly;
					}
					
					double dx13 = x3 - x1;
					if (dx13 > 0.5*Lx) {
						dx13 -= Lx;
					} else if (dx13 < -0.5*Lx) {
						dx13 += Lx;
					}
					
					double dy13 = y3 - y1;
					if (dy13 > 0.5*Ly) {
						dy13 -= Ly;
					} else if (dy13 < -0.5*Ly) {
						dy13 += Ly;
					}
					
					double dx14 = x4 - x1;
					if (dx14 > 0.5*Lx) {
						dx14 -= Lx;
					} else if (dx14 < -0.5*Lx) {
						dx14 += Lx;
					}
					
					double dy14 = y4 - y1;
					if (dy14 > 0.5*Ly) {
						dy14 -= Ly;
					} else if (dy14 < -0.5*Ly) {
						dy14 += Ly;
					}
					
					double z1 = dx13*dy12 - dx12*dy13;
					double z2 = dx14*dy12 - dx12*dy14;
					
					if (z1*z2 > 0) {
						fail = true;
					}
					
				}
				
				
				if (fail) {
					continue;
				}
				
				// The constructor registers the triad with its three atoms
				new Triad(nth, mth, common);
				
				// The centroid is averaged from images unwrapped relative to nth and then wrapped
				// back into the grid, so a triangle that crosses an edge gets a centroid inside
				// it.
				double x1 = nth.x();
				
				double x2 = mth.x();
				
				if (x2 - x1 < -0.5*Lx) {
					x2 += Lx;
				} else if (x2 - x1 > 0.5*Lx){
					x2 -= Lx;
				}
				
				double x3 = common.x();
				
				if (x3 - x1 < -0.5*Lx) {
					x3 += Lx;
				} else if (x3 - x1 > 0.5*Lx) {
					x3 -= Lx;
				}
				
				double x = (x1 + x2 + x3) / 3;
				x = (x + Lx) % Lx;
				
				
				double y1 = nth.y();
				
				double y2 = mth.y();
				
				if (y2 - y1 < -0.5*Ly) {
					y2 += Ly;
				} else if (y2 - y1 > 0.5*Ly){
					y2 -= Ly;
				}
				
				double y3 = common.y();
				
				if (y3 - y1 < -0.5*Ly) {
					y3 += Ly;
				} else if (y3 - y1 > 0.5*Ly) {
					y3 -= Ly;
				}
				
				double y = (y1 + y2 + y3) / 3;
				y = (y + Ly) % Ly;
				
				if (debug) {
					image.setRGB(((int)Math.rint(x) + Lx) % Lx, Ly - ((int)Math.rint(y) + Ly) % Ly - 1, Color.blue.getRGB());
				}
				
				Atom atom = new Atom(x, y, Lx, Ly);
				atoms.add(atom);
				
				zones.get(((int)(y / dzy) + Zy) % Zy).get(((int)(x / dzx) + Zx) % Zx).add(atom);
				
			}
			
			
		}
		
		// About 1.94 from here on, the link distance between centroid atoms.
		threshold /= Math.sqrt(3);
		
		for (int n = 0; n < atoms.size(); n++) {
			
			Atom nth = atoms.get(n);
			
			for (int v = -1; v < 2; v++) {
				
				int j = ((int)(nth.y() / dzy) + v + Zy) % Zy;
				
				for (int u = -1; u < 2; u++) {
					
					int i = ((int)(nth.x() / dzx) + u + Zx) % Zx;
					
					ArrayList<Atom> zone = zones.get(j).get(i);
					
					for (int m = 0; m < zone.size(); m++) {
						
						Atom mth = zone.get(m);
						
						if (nth == mth) {
							continue;
						}
						
						if (nth.distance(mth, ux, uy) < threshold) {
							if (!nth.is_neighbor(mth)) {
								
								nth.add(mth);
								mth.add(nth);
								
							}
						}
						
					}
					
				}
				
				
				
			}
			
		}
		
		ArrayList<Atom> hole = new ArrayList<Atom>(5);
		
		for (int n = 0; n < atoms.size(); n++) {
			
			Atom a = atoms.get(n);
			
			// An atom with exactly two neighbours marks a gap. Repair is tried only when every
			// atom in the surrounding 3 by 3 zones has two or three neighbours.
			if (a.neighbors() == 2) {
				
				hole.clear();
				hole.add(a);
				
				boolean fail = false;
				
				for (int v = -1; !fail &&  v < 2; v++) {
					
					int j = ((int)(a.y() / dzy) + v + Zy) % Zy;
					
					for (int u = -1; !fail && u < 2; u++) {
						
						int i = ((int)(a.x() / dzx) + u + Zx) % Zx;
						
						ArrayList<Atom> zone = zones.get(j).get(i);
						
						for (int m = 0; m < zone.size(); m++) {
							
							Atom b = zone.get(m);
							
							if (b.neighbors() < 2 || b.neighbors() > 3) {
								fail = true;
								break;
							}
							
							if (b != a) {
								
								if (b.neighbors() == 2) {
									
									// 4.92 is twice 2.46; two-neighbour atoms this close to a are
									// taken as the rim of the same hole, with a first.
									if (a.distance(b, ux, uy) < 4.92) {
										hole.add(b);
									}
								}
								
							}
							
						}
						
					}
					
				}
				
				
				// With five rim atoms, the code looks for two, a1 and a2, joined through the path
				// a1-a3-a5-a4-a2. It adds a6 at M + (M - a5)/3, where M is the midpoint of a1 and
				// a2. Example: a1 (0,0), a2 (2,0) and a5 (1,1.5) give a6 (1,-0.5).
				if (!fail && hole.size() == 5) {
					
					boolean missing = true;
					
					for (int i = 0; missing && i < 4; i++) {
						
						Atom a1 = hole.get(i);
						
						for (int j = i + 1; missing && j < 5; j++) {
							
							Atom a2 = hole.get(j);
							
							for (int k = 0; missing && k < a1.neighbors(); k++) {
								
								Atom a3 = a1.neighbor(k);
								
								for (int l = 0; missing && l < a2.neighbors(); l++) {
									
									Atom a4 = a2.neighbor(l);
									
									for (int m = 0; missing && m < a3.neighbors(); m++) {
										
										Atom a5 = a3.neighbor(m);
										
										if (a5 != a1) {
											
											if (a4.is_neighbor(a5)) {
												
												
												
												double a1x = a1.x();
												double a1y = a1.y();
												
												double a2x = a2.x();
												if (a2x - a1x < -0.5*Lx) {
													a2x += Lx;
												} else if (a2x - a1x > 0.5*Lx) {
													a2x -= Lx;
												}
												
												double a2y = a2.y();
												if (a2y - a1y < -0.5*Ly) {
													a2y += Ly;
												} else if (a2y - a1y > 0.5*Ly) {
													a2y -= Ly;
												}
												
												double a5x = a5.x();
												if (a5x - a1x < -0.5*Lx) {
													a5x += Lx;
												} else if (a5x - a1x > 0.5*Lx) {
													a5x -= Lx;
												}
												
												double a5y = a5.y();
												if (a5y - a1y < -0.5*Ly) {
													a5y += Ly;
												} else if (a5y - a1y > 0.5*Ly) {
													a5y -= Ly;
												}

												double x6 = a1x + 0.5*(a5x - a1x + (a2x - a5x)) + (1.0/6.0)*(a1x - a5x + (a2x - a5x));
												x6 = (x6 + Lx) % Lx;
												double y6 = a1y + 0.5*(a5y - a1y + (a2y - a5y)) + (1.0/6.0)*(a1y - a5y + (a2y - a5y));
												y6 = (y6 + Ly) % Ly;
												
												Atom a6 = new Atom(x6, y6, Lx, Ly);
												
												if (debug) {
													image.setRGB(((int)Math.rint(x6) + Lx) % Lx, Ly - ((int)Math.rint(y6) + Ly) % Ly - 1, Color.red.getRGB());
												}
												
												atoms.add(a6);
												zones.get(((int)(y6 / dzy) + Zy) % Zy).get(((int)(x6 / dzx) + Zx) % Zx).add(a6);
												
												a6.add(a1);
												a6.add(a2);
												a1.add(a6);
												a2.add(a6);
												
												// a1 and a2 now have three neighbours and leave the
												// rim, and a6 joins it, leaving four atoms for the
												// branch below.
												hole.add(a6);
												
												hole.remove(a1);
												hole.remove(a2);
												
												missing = false;
												
											}
											
										}
										
									}
									
								}
								
							}
							
						}
						
					}
					
				}
				
				
				// Four rim atoms are closed by two linked atoms. The closest pair supplies one
				// midpoint and the other two atoms the second.
				if (!fail && hole.size() == 4) {
					
					int i1 = 0;
					int i2 = 1;
					
					for (int i = 0; i < 3; i++) {
						
						for (int j = i + 1; j < 4; j++) {
							
							if (hole.get(i).distance(hole.get(j), ux, uy) < hole.get(i1).distance(hole.get(i2), ux, uy)) {
								
								i1 = i;
								i2 = j;
								
							}
							
						}
						
					}
					
					int i3;
					
					// i3 and i4 are the unused indices in ascending order; for i1 = 1 and i2 = 3
					// they are 0 and 2.
					for (i3 = 0; i3 == i1 || i3 == i2; i3++);
					
					int i4;
					
					for (i4 = 0; i4 == i1 || i4 == i2 || i4 == i3; i4++);
					
					Atom a1 = hole.get(i1);
					Atom a2 = hole.get(i2);
					Atom a3 = hole.get(i3);
					Atom a4 = hole.get(i4);
					
					double a1x = a1.x();
					double a1y = a1.y();
					
					double a2x = a2.x();
					if (a2x - a1x < -0.5*Lx) {
						a2x += Lx;
					} else if (a2x - a1x > 0.5*Lx) {
						a2x -= Lx;
					}
					
					double a2y = a2.y();
					if (a2y - a1y < -0.5*Ly) {
						a2y += Ly;
					} else if (a2y - a1y > 0.5*Ly) {
						a2y -= Ly;
					}
					
					double a3x = a3.x();
					if (a3x - a1x < -0.5*Lx) {
						a3x += Lx;
					} else if (a3x - a1x > 0.5*Lx) {
						a3x -= Lx;
					}
					
					double a3y = a3.y();
					if (a3y - a1y < -0.5*Ly) {
						a3y += Ly;
					} else if (a3y - a1y > 0.5*Ly) {
						a3y -= Ly;
					}
					
					double a4x = a4.x();
					if (a4x - a1x < -0.5*Lx) {
						a4x += Lx;
					} else if (a4x - a1x > 0.5*Lx) {
						a4x -= Lx;
					}
					
					double a4y = a4.y();
					if (a4y - a1y < -0.5*Ly) {
						a4y += Ly;
					} else if (a4y - a1y > 0.5*Ly) {
						a4y -= Ly;
					}
					
					double x12 = 0.5*(a1x + a2x);
					double y12 = 0.5*(a1y + a2y);
					
					double x34 = 0.5*(a3x + a4x);
					double y34 = 0.5*(a3y + a4y);
					
					// New atoms go at one quarter and three quarters of the way between the two
					// midpoints. Midpoints (0,0) and (4,0) give (1,0) and (3,0).
					double x5 = x12 + 0.25*(x34 - x12);
					x5 = (x5 + Lx) % Lx;
					
					double y5 = y12 + 0.25*(y34 - y12);
					y5 = (y5 + Ly) % Ly;
					
					
					double x6 = x12 + 0.75*(x34 - x12);
					x6 = (x6 + Lx) % Lx;
					
					double y6 = y12 + 0.75*(y34 - y12);
					y6 = (y6 + Ly) % Ly;
					
					
					Atom a5 = new Atom(x5, y5, Lx, Ly);
					Atom a6 = new Atom(x6, y6, Lx, Ly);
					
					if (debug) {
						image.setRGB(((int)Math.rint(x5) + Lx) % Lx, Ly - ((int)Math.rint(y5) + Ly) % Ly - 1, Color.red.getRGB());
					}
					
					if (debug) {
						image.setRGB(((int)Math.rint(x6) + Lx) % Lx, Ly - ((int)Math.rint(y6) + Ly) % Ly - 1, Color.red.getRGB());
					}
					
					// The atoms are appended to the list, so the outer loop visits them later;
					// with three neighbours each, they pass through untouched.
					atoms.add(a5);
					atoms.add(a6);
					
					zones.get(((int)(y5 / dzy) + Zy) % Zy).get(((int)(x5 / dzx) + Zx) % Zx).add(a5);
					zones.get(((int)(y6 / dzy) + Zy) % Zy).get(((int)(x6 / dzx) + Zx) % Zx).add(a6);
					
					a5.add(a6);
					a5.add(a1);
					a5.add(a2);
					
					a6.add(a5);
					a6.add(a3);
					a6.add(a4);
					
					a1.add(a5);
					a2.add(a5);
					a3.add(a6);
					a4.add(a6);
					
					hole.add(a5);
					hole.add(a6);
					
					continue;
					
				}
				
				// A hole that could not be closed is shown by tinting pixels within threshold of
				// the atom inside a 51 by 51 pixel window.
				if (debug) {
				
					int i = (int)Math.rint(a.x());
					i = (i + Lx) % Lx;
					
					int j = (int)Math.rint(a.y());
					j = (j + Ly) % Ly;
					
					for (int v = -25; v <= 25; v++) {
						
						for (int u = -25; u <= 25; u++) {
							
							if (Math.sqrt(u*ux*u*ux + v*uy*v*uy) < threshold) {
								
								int u2 = (u + i + Lx) % Lx;
								int v2 = (v + j + Ly) % Ly;
								
								Color c = new Color(image.getRGB(u2, Ly - v2 - 1));
								
								// Only pixels whose red equals blue are recoloured, and these
								// include every grey pixel, so the blue and red markers stay
								// visible.
								if (c.getRed() == c.getBlue()) {
								
									image.setRGB(u2, Ly - v2 - 1, Color.HSBtoRGB(0.5f, 1f, (float)map(data[v2][u2], min, 2*max)));
								
								}
								
							}
							
						}
						
					}
					
				}
				
				System.out.println("Warning: Failed to determine some coordinates! ");
				
				continue;
				
				
			} else if (a.neighbors() != 3) {
				
				if (debug) {
					
					int i = (int)Math.rint(a.x());
					i = (i + Lx) % Lx;
					
					int j = (int)Math.rint(a.y());
					j = (j + Ly) % Ly;
					
					for (int v = -25; v <= 25; v++) {
						
						for (int u = -25; u <= 25; u++) {
							
							if (Math.sqrt(u*ux*u*ux + v*uy*v*uy) < threshold) {
								
								int u2 = (u + i + Lx) % Lx;
								int v2 = (v + j + Ly) % Ly;
								
								Color c = new Color(image.getRGB(u2, Ly - v2 - 1));
								
								// Here only grey pixels are recoloured, so markers and earlier
								// tints are kept.
								if (c.getRed() == c.getBlue() && c.getBlue() == c.getGreen()) {
								
									image.setRGB(u2, Ly - v2 - 1, Color.HSBtoRGB(0.5f, 1f, (float)map(data[v2][u2], min, 2*max)));
								
								}
								
							}
							
						}
						
					}
					
				}
				
				System.out.println("Warning: Failed to determine some coordinates!");
				
				continue;
				
			}
			
			
			
		}
		
		File file = new File(output1);
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
		
		for (int n = 0; n < atoms.size(); n++) {
			
			Atom a1 = atoms.get(n);
			
			// Coordinates are written in scaled units with three decimals, one atom per line.
			String sx = String.format("%.3f", a1.x()*ux);
			String sy = String.format("%.3f", a1.y()*uy);
			
			writer.write(sx + " " + sy + " ");
			
			for (int m = 0; bonds && m < a1.neighbors(); m++) {
				
				Atom a2 = a1.neighbor(m);
				
				sx = String.format("%.3f", a2.x()*ux);
				sy = String.format("%.3f", a2.y()*uy);
				
				writer.write(sx + " " + sy + " ");
				
				
				
			}
			
			writer.write("\n");
			
		}
		
		writer.close();
		
		
		file = new File(output2);
		
		writer = new BufferedWriter(new FileWriter(file, false));
		
		int c = 0;
		ArrayList<Double> ds = new ArrayList<Double>();
		ArrayList<Atom> as = new ArrayList<Atom>();
		
		// For each refined minimum, nearby atoms are collected sorted by distance to decide
		// whether the ring around it gets written.
		for (int n = 0; n < minima.size(); n++) {
			
			Atom center = minima.get(n);
			
			ds.clear();
			as.clear();
			
			boolean nh = false;
			
			for (int v = -1; v < 2; v++) {
				
				int j = ((int)(center.y() / dzy) + v + Zy) % Zy;
				
				for (int u = -1; u < 2; u++) {
					
					int i = ((int)(center.x() / dzx) + u + Zx) % Zx;
					
					ArrayList<Atom> zone = zones.get(j).get(i);
					
					for (int m = 0; m < zone.size(); m++) {
						
						Atom atom = zone.get(m);
						
						double d = center.distance(atom, ux, uy);
						
						if (d < 2.46) {
							
							int k;
							
							// Insertion into the ascending list ds keeps as in the same order; a
							// distance equal to one already present goes after it.
							for (k = 0; k < ds.size(); k++) {
								
								if (d < ds.get(k)) {
									
									ds.add(k, d);
									as.add(k, atom);
									
									break;
									
								}
								
							}
							
							if (k == ds.size()) {
								
								ds.add(d);
								as.add(atom);
								
							}
							
						}
						
					}
					
					
				}
				
				
			}
			
			// Exactly five close atoms make a five-ring.
			if (ds.size() == 5) {
				
				nh = true;
				c = 5;
				
			} else if (ds.size() > 5) {
				
				int k;
				
				// Starting at the fifth atom, the ring ends at the first jump in distance of more
				// than 1.5 times. Seven at 1.4 followed by one at 2.3 stops at k = 6, giving a
				// ring of 7; with no jump, all the atoms count.
				for (k = 4; k < ds.size() - 1; k++) {
					
					double x = ds.get(k), y = ds.get(k + 1);
					
					if (y / x > 1.5) {
						break;
					}
					
				}
				
				// A ring of six is never written, so the second file lists only rings of other
				// sizes.
				if (k + 1 != 6) {
					
					nh = true;
					c = k + 1;
					
				}
				
			}
			
			if (nh) {
				
				as = new ArrayList<Atom>(as.subList(0, c));
				
				// The ring is ordered so that consecutive atoms are linked before its count and
				// coordinates are written.
				Coordinator.chain(as);
				
				writer.write(c + " ");
				
				for (int i = 0; i < as.size(); i++) {
					
					String sx = String.format("%.3f", as.get(i).x() * ux);
					String sy = String.format("%.3f", as.get(i).y() * uy);

					writer.write(sx + " " + sy + " ");
					
				}
				
				writer.write("\n");
				
				
				if (debug) {
					// Centres of written rings are marked green in the debug image.
					image.setRGB(((int)Math.rint(center.x()) + Lx) % Lx, Ly - ((int)Math.rint(center.y()) + Ly) % Ly - 1, Color.green.getRGB());
				}
				
				continue;
				
			}

			
			
		}
		
		writer.close();
		
		
		// The image is saved last so that it carries every marker drawn above.
		if (debug) {
			ImageIO.write(image, "png", new File(output3));
		}
		
	}
	
}
