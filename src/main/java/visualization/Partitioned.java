/*
 * Paints a PNG from a list of rectangles: each line of the .col file gives corners i0 j0 i1 j1, a
 * hue H and a brightness B, and every pixel in the half-open range [i0,i1)×[j0,j1) gets that
 * colour at full saturation. A missing source file only prints a message.
 */
package visualization;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

// prints partitioned image
public class Partitioned 
{
	public static void main(String[] args) throws IOException
	{
		int[] Lxs = {4096};
		int[] Lys = {4096};
		String[] files = {"/l/poly/poly3/poly-4096-1-o"};
		for(int ca=0;ca<=0;ca++)
		{
			int Lx = Lxs[ca];
			int Ly = Lys[ca];
			for(int o=0;o<=0;o++)
			{
				String source = files[ca]+"-"+o+".col";
				String target = files[ca]+"-"+o+".png";
			
				File f = new File(source);
				if (f.exists())
				{
					BufferedReader reader = new BufferedReader(new FileReader(source));
					BufferedImage image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
				
					// each line fills a rectangle with one hue and brightness
					int n = 0;
					String str;
					while ((str = reader.readLine()) != null)
					{
						String[] s = str.split(" ");
						int i0 = Integer.parseInt(s[0]);
						int j0 = Integer.parseInt(s[1]);
						int i1 = Integer.parseInt(s[2]);
						int j1 = Integer.parseInt(s[3]);
						float H = (float)Double.parseDouble(s[4]);
						float B = (float)Double.parseDouble(s[5]);
					
						for(int j=j0;j<j1;j++)
						{
							for(int i=i0;i<i1;i++)
							{
								// Rows are flipped so j = 0 is the bottom: with Ly = 4096, j = 0
								// maps to row 4095. Out-of-range coordinates make setRGB throw.
								image.setRGB(i,Ly-j-1,Color.HSBtoRGB(H,1.0f,B));
							}
						}
					
						n++;
					}
					reader.close();
				
					ImageIO.write(image, "png", new File(target));
				}
				else
				{
					System.out.println("File "+source+" not found!");
				}
			}
		}
	}
}
