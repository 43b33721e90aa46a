package visualization;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes a 3D POV-Ray scene of the atoms within a sphere of radius R around a fixed point, with
 * bonds drawn as half-cylinders.
 */
public class POVGenerator2 
{
	public static double d(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}
	
	public static void main(String[] args) throws IOException
	{
		// read data
		String path = "/l/poly/fig1/13/";
		String input1 = path+"xyz.out";
		String input2 = path+"NL13.txt";
		String output = path+"13.pov";
		
		// switch between atom (true) and bond (false)
		boolean draw_atoms = true;
		// color bonds by their orientation
		boolean orientation = false;
		
		// atoms take the bond style when they are not drawn
		double CR,bR;
		String Cc,bc,Cf,bf;
		bc = "rgb<0.2 0.2 0.2>";
		bR = 0.1;
		bf = "finish{metallic phong 0.9}";
		if(draw_atoms)
		{
			Cc = "Black";
			CR = 0.3;
			Cf = "finish{ambient rgb 0.5 phong 0.8}";
		}
		else
		{
			Cc = bc;
			CR = bR;
			Cf = bf;
		}		
		
		// radius of the observed sphere
		double R = 300;
		// angle of camera
		double ca = 30;
 		
 		// center of observed area
		double px = 2026.5;
		double py = 115;
		double pz = -54;
 		
		// camera position
 		double cx = px;
		double cy = py-50;
 		double cz = pz+50;
		
		// light source
		double sx = 0;
		double sy = 0;
		double sz = 1e12;
			
		File file = new File(input1);
		BufferedReader reader = new BufferedReader(new FileReader(file));
		
		file = new File(output);
		BufferedWriter writer = new BufferedWriter(new FileWriter(file,false));
		
		// read data
		ArrayList<Atom2> list  = new ArrayList<Atom2>();
		String str;
		while ((str = reader.readLine()) != null)
		{		
			// Coordinates come from columns 1 to 3 after splitting on runs of spaces.
			String[] xy = str.split(" +");
			double x = Double.parseDouble(xy[1]);
			double y = Double.parseDouble(xy[2]);
			double z = Double.parseDouble(xy[3]);
			list.add(new Atom2(x,y,z,0,0));
		}
		reader.close();
		
		// form a graph
		reader = new BufferedReader(new FileReader(input2));
		// Line n of the neighbor file lists three atom indices for atom n; it must have at least
		// as many lines as there are atoms.
		for(int n=0;n<list.size();n++)
		{
			Atom2 a = list.get(n);
			String[] elements = reader.readLine().split(" ");
			for(int i=0;i<3;i++)
			{
				a.add(list.get(Integer.parseInt(elements[i])));
			}
			// Reports any atom that did not end up with exactly three neighbors.
			if (a.neighbors() != 3) System.out.println(a.neighbors());
		}
		
		// print the header for POVRay
		writer.write("#version 3.7;\n"+
					 "global_settings{assumed_gamma 1.0}\n"+
					 "#default{finish{ambient 0.1 diffuse 0.9}}\n"+
					 "\n"+
					 "#include \"colors.inc\"\n\n");
		double x1,y1,z1;
		double x2,y2,z2;
		
		double xmin,xmax,ymin,ymax,zmin,zmax;
		xmin = 1e100;
		xmax = -1e100;
		ymin = 1e100;
		ymax = -1e100;
		zmin = 1e100;
		zmax = -1e100;
		
		// draw atoms and bonds
		for(int n=0;n<list.size();n++)
		{
			Atom2 a = list.get(n);
			x1 = a.x();
			y1 = a.y();
			z1 = a.z();
			
			// mark the zone to be observed
			double dis = Math.sqrt((x1-px)*(x1-px)+(y1-py)*(y1-py)+(z1-pz)*(z1-pz));
			// skip atoms outside the observed sphere
			if (dis > R)
			{
				continue;
			}
			
			if (x1<xmin)xmin=x1;
			if (x1>xmax)xmax=x1;
			if (y1<ymin)ymin=y1;
			if (y1>ymax)ymax=y1;
			if (z1<zmin)zmin=z1;
			if (z1>zmax)zmax=z1;
			
			// draw atoms in the given view
			writer.write("sphere{\n"+
						 "	<"+x1+", "+z1+", "+y1+">, "+
						 CR+"\n"+
						 "	texture{\n"+
						 "		pigment{color "+Cc+"}\n"+
						 "		"+Cf+"\n"+
						 "	}\n"+
						 "}\n\n");
			
			for(int m=0;m<3;m++)
			{
				Atom2 b = a.neighbor(m);
				// Bonds longer than 2.0 are skipped, which drops links that wrap across a periodic
				// boundary.
				if (a.distance(b) > 2.0) continue;
				x2 = b.x();
				y2 = b.y();
				z2 = b.z();
				
				if(orientation)
				{
					double ang = Math.atan2(y2-y1,x2-x1);
					// With 3/π the hue repeats every 60 degrees of bond direction; the Java % keeps
					// the sign, and HSBtoRGB uses only the fractional part.
					double M = ang*(3/Math.PI) % 1;
					Color c = new Color(Color.HSBtoRGB((float)M,1.0f,1.0f));
					bc = "rgb<"+(c.getRed()/255.0)+", "+(c.getGreen()/255.0)+", "+(c.getBlue()/255.0)+">";
				}
				
				// draw bonds
				writer.write("cylinder{\n"+
							 "	<"+x1+", "+z1+", "+y1+">, "+
							 "<"+(0.5*(x1+x2))+", "+(0.5*(z1+z2))+", "+(0.5*(y1+y2))+">, "+
							 bR+"\n"+
							 "	texture{\n"+
							 "		pigment{color "+bc+"}\n"+
							 "		"+bf+"\n"+
							 "	}\n"+
							 "}\n\n");
			}
		}
		reader.close();
		
		// camera setting, point light
 		writer.write("camera{\n"+
					 "	location <"+cx+", "+cz+", "+cy+">\n"+
					 "	look_at <"+px+", "+pz+", "+py+">\n"+
					 "	right x*image_width/image_height\n"+
					 "	angle "+ca+"\n"+
					 "}\n"+
					 "\n"+
					 "background{color White}\n"+
					 "\n"+
					 "light_source{<"+sx+", "+sz+", "+sy+"> White}\n"+
					 "\n");
		writer.close();
		// Prints the bounding box of the drawn atoms; with no atoms inside the sphere it stays at
		// ±1e100.
		System.out.println(xmin+" "+xmax+"\n"+ymin+" "+ymax+"\n"+zmin+" "+zmax+"\n");
	}
}
