/*
 * Turns a two-dimensional periodic network into a POV-Ray scene seen from straight above. Each
 * neighbour-file line gives a point and up to three neighbour positions; each neighbour is drawn
 * as a dark cylinder from the point with a sphere at the neighbour end. The optional polygon file
 * adds filled rings coloured by vertex count. Points lie in POV's x–z plane at height 0,
 * neighbours and vertices are first unwrapped across the periodic box, and the camera and light,
 * centred on the box, are written last.
 */
package visualization;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class POVGenerator 
{
	/**
	 * Planar Euclidean distance between two points.
	 */
	public static double d(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}
	
	public static void main(String[] args) throws IOException
	{
		// read data
		String input1 = args[0];
		String input2 = args[1];
		double cama = Double.parseDouble(args[2]); 
		// At this height the light arrives almost parallel from straight above the box centre.
		double sunz = 1e12;
		double R = Double.parseDouble(args[3]); 
		double r = Double.parseDouble(args[4]);
		double w = Double.parseDouble(args[5]);
		double h = Double.parseDouble(args[6]);
		String output =  args[7];
		
		// Height at which the horizontal view angle spans exactly the box width: cama = 90 and w =
		// 100 give tan(45°) = 1, so camz = 50.
		double camz = 0.5*w/Math.tan(0.5*cama/180.0*Math.PI);
		
		File file = new File(input1);
		BufferedReader reader = new BufferedReader(new FileReader(file));
		
		file = new File(output);
		BufferedWriter writer = new BufferedWriter(new FileWriter(file,false));
		
		writer.write("#version 3.7;\n"+
					 "global_settings{assumed_gamma 1.0}\n"+
					 "#default{finish{ambient 0.1 diffuse 0.9}}\n"+
					 "\n"+
					 "#include \"colors.inc\"\n\n");
		String str;
		// read NL, print bonds
		while ((str = reader.readLine()) != null)
		{		
			// Tokens come from single-space splitting, so a blank line or a doubled space gives an
			// empty token and a NumberFormatException; a lone trailing coordinate without its pair
			// is ignored.
			String[] xy = str.split(" ");
			double x1 = Double.parseDouble(xy[0]);
			double y1 = Double.parseDouble(xy[1]);
			if (xy.length >= 4)
			{
				double x2 = Double.parseDouble(xy[2]);
				double y2 = Double.parseDouble(xy[3]);
				
				// pbc fix
				if (x2-x1 < -0.5*w)
				{
					x2+=w;
				}
				else if (x2-x1 > 0.5*w)
				{
					x2-=w;
				}
				if (y2-y1 < -0.5*h)
				{
					y2+=h;
				}
				else if (y2-y1 > 0.5*h)
				{
					y2-=h;
				}
				
				writer.write("cylinder{\n"+
							 "	<"+x1+", 0.0, "+y1+">, "+
							 "<"+x2+", 0.0, "+y2+">, "+r+"\n"+
							 "	texture{\n"+
							 "		pigment{color rgb<0.2 0.2 0.2>}\n"+
							 "		finish{metallic phong 0.9}\n"+
							 "	}\n"+
							 "}\n\n");
				// The sphere goes at the neighbour end, so a point gets one sphere for every line
				// that lists it as a neighbour.
				writer.write("sphere{\n"+
							 "	<"+x2+", 0.0, "+y2+">, "+
							 R+"\n"+
							 "	texture{\n"+
							 "		pigment{color Black}\n"+
							 "		finish{ambient rgb 0.5 phong 0.8}\n"+
							 "	}\n"+
							 "}\n\n");
			}
			if (xy.length >= 6)
			{
				double x2 = Double.parseDouble(xy[4]);
				double y2 = Double.parseDouble(xy[5]);
				
				if (x2-x1 < -0.5*w)
				{
					x2+=w;
				}
				else if (x2-x1 > 0.5*w)
				{
					x2-=w;
				}
				if (y2-y1 < -0.5*h)
				{
					y2+=h;
				}
				else if (y2-y1 > 0.5*h)
				{
					y2-=h;
				}
				
				writer.write("cylinder{\n"+
							 "	<"+x1+", 0.0, "+y1+">, "+
							 "<"+x2+", 0.0, "+y2+">, "+r+"\n"+
							 "	texture{\n"+
							 "		pigment{color rgb<0.2 0.2 0.2>}\n"+
							 "		finish{metallic phong 0.9}\n"+
							 "	}\n"+
							 "}\n\n");
				writer.write("sphere{\n"+
						 	 "	<"+x2+", 0.0, "+y2+">, "+
						 	 R+"\n"+
							 "	texture{\n"+
							 "		pigment{color Black}\n"+
						 	 "		finish{ambient rgb 0.5 phong 0.8}\n"+
			 				 "	}\n"+
			 				 "}\n\n");
			}
			if (xy.length >= 8)
			{
				double x2 = Double.parseDouble(xy[6]);
				double y2 = Double.parseDouble(xy[7]);
				
				if (x2-x1 < -0.5*w)
				{
					x2+=w;
				}
				else if (x2-x1 > 0.5*w)
				{
					x2-=w;
				}
				if (y2-y1 < -0.5*h)
				{
					y2+=h;
				}
				else if (y2-y1 > 0.5*h)
				{
					y2-=h;
				}
				
				writer.write("cylinder{\n"+
								 "	<"+x1+", 0.0, "+y1+">, "+
								 "<"+x2+", 0.0, "+y2+">, "+r+"\n"+
								 "	texture{\n"+
								 "		pigment{color rgb<0.2 0.2 0.2>}\n"+
								 "		finish{metallic phong 0.9}\n"+
								 "	}\n"+
								 "}\n\n");
				writer.write("sphere{\n"+
							 "	<"+x2+", 0.0, "+y2+">, "+
							 R+"\n"+
							 "	texture{\n"+
							 "		pigment{color Black}\n"+
							 "		finish{ambient rgb 0.5 phong 0.8}\n"+
							 "	}\n"+
							 "}\n\n");
			}
		}
		reader.close();
		
		// read polygon data
		file = new File(input2);
		// Without a polygon file the scene holds only bonds and spheres.
		if (file.exists())
		{
			reader = new BufferedReader(new FileReader(file));
			double xc,yc;
			while ((str = reader.readLine()) != null)
			{		
				String[] xy = str.split(" ");
				// Each line is N followed by N x y pairs, with vertex i at tokens 2i+1 and 2i+2.
				int N = Integer.parseInt(xy[0]);
				
				xc = 0;
				yc = 0;
				double x0 = Double.parseDouble(xy[1]);
				double y0 = Double.parseDouble(xy[2]);
				// Unwrap each vertex against vertex 0 and sum all N of them for the centroid;
				// vertex 0 unwrapped against itself is itself.
				for(int i=0;i<N;i++)
				{
					double x1 = Double.parseDouble(xy[2*i+1]);
					// pbc patch
					if (x1-x0 < -0.5*w)
					{
						x1 += w;
					}
					else if (x1-x0 > 0.5*w)
					{
						x1 -= w;
					}
					xc+=x1;
					
					double y1 = Double.parseDouble(xy[2*i+2]);
					// pbc patch
					if (y1-y0 < -0.5*h)
					{
						y1 += h;
					}
					else if (y1-y0 > 0.5*h)
					{
						y1 -= h;
					}
					yc+=y1;
				}
				xc/=N;
				// Wraps the mean back into the box: with w = 100 and vertices at x = 98 and 2, the
				// second unwraps to 102, the mean is 100, and (100 + 100) % 100 gives 0.
				xc = (xc+w)%w;
				yc/=N;
				yc = (yc+h)%h;
				
				float hue,sat;
				// Five-, seven- and eight-vertex rings get distinct hues at half saturation; any
				// other size has saturation 0, which at brightness 1 is white.
				if (N==5)
				{
					hue = 0.25f;
					sat = 0.5f;
				}
				else if (N==7)
				{
					hue = 0.5f;
					sat = 0.5f;
				}
				else if (N==8)
				{
					hue = 0.75f;
					sat = 0.5f;
				}
				else
				{
					hue = 0.0f;
					sat = 0.0f;
				}
				// Dividing the 0–255 channel by 255 gives the 0–1 range POV-Ray's rgb uses.
				double cr = new Color(Color.HSBtoRGB(hue, sat, 1.0f)).getRed()/255.0;
				double cg = new Color(Color.HSBtoRGB(hue, sat, 1.0f)).getGreen()/255.0;
				double cb = new Color(Color.HSBtoRGB(hue, sat, 1.0f)).getBlue()/255.0;
				
				String sr = String.format("%.3f",cr);
				String sg = String.format("%.3f",cg);
				String sb = String.format("%.3f",cb);
				
				writer.write("polygon{\n"+
							 "	"+N+", ");
				for(int i=0;i<N;i++)
				{
					double x1 = Double.parseDouble(xy[2*i+1]);
					// pbc patch
					if (x1-xc < -0.5*w)
					{
						x1 += w;
					}
					else if (x1-xc > 0.5*w)
					{
						x1 -= w;
					}
					
					double y1 = Double.parseDouble(xy[2*i+2]);
					// pbc patch
					if (y1-yc < -0.5*h)
					{
						y1 += h;
					}
					else if (y1-yc > 0.5*h)
					{
						y1 -= h;
					}
					
					String sx = String.format("%.3f",x1);
					String sy = String.format("%.3f",y1);
										
					writer.write("<"+sx+", 0.0, "+sy+">");
					if (i < N-1)
					{
						writer.write(", ");
					}
				}
				writer.write("\n"+
							 "	texture{\n"+
							 "		pigment{color rgb<"+sr+", "+sg+", "+sb+">}\n"+
							 "	}\n"+
							 "}\n\n");
			}
			reader.close();
		}
		
		// camera setting, point light
		writer.write("camera{\n"+
					 "	location <"+(0.5*w)+", "+camz+", "+(0.5*h)+">\n"+
					 "	look_at <"+(0.5*w)+", -1.0, "+(0.5*h)+">\n"+
					 "	right x*image_width/image_height\n"+
					 "	angle "+cama+"\n"+
					 "}\n"+
					 "\n"+
					 "background{color White}\n"+
					 "\n"+
					 "light_source{<"+(0.5*w)+", "+sunz+", "+(0.5*h)+"> White}\n"+
					 "\n");
		writer.close();
	}
}
