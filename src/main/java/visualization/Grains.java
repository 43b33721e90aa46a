/*
 * Labels grains in a periodic W×H field of orientation angles and draws two images, one of the
 * gradient and one of the grains. main reads one vector per cell, turns it into an angle with
 * atan2 and marks every cell -1 as unvisited. It then calls grain for each cell in row order, and
 * grain writes labels into the shared map. Labels are handed out in order 0, 1, 2 and so on, so
 * they run without gaps. Each label then gets a random hue.
 */
package visualization;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

public class Grains {

	// Follows the steepest descent of the squared orientation gradient from (x, y)
	// to a local minimum; every cell on the path gets the label of that minimum.
	public static int grain(int map[][],double orientation[][], //images
			int x, int y, int W, int H,//indexes
			double dx,double dy, int next,BufferedImage gradientImage)
	{
		if(map[y][x]==-1)
		{
			
			
			
			boolean moved=false;
			double dpdx,dpdy;
			
			// Neighbour indices wrap around the grid edges, and the angle difference is folded
			// into (-π, π]. For example, angles 3.0 and -3.0 give 6.0, which becomes 6.0-2π ≈
			// -0.283, so a jump across ±π doesn't count as a steep gradient.
			dpdx=orientation[y][(x+1)%W]-orientation[y][(x-1+W)%W];
			if(dpdx>Math.PI)dpdx-=2*Math.PI;
			else if(dpdx<-Math.PI)dpdx+=2*Math.PI;
			dpdx/=dx;

			
			dpdy=orientation[(y+1)%H][x]-orientation[(y-1+H)%H][x];
			if(dpdy>Math.PI)dpdy-=2*Math.PI;
			else if(dpdy<-Math.PI)dpdy+=2*Math.PI;
			dpdy/=dy;
			
			
			double g2=dpdx*dpdx+dpdy*dpdy;
			
			// The image row is flipped so that y grows upward. Each cell is drawn only on its
			// first visit, as grey of brightness 1000*g2, capped at white.
			gradientImage.setRGB(x,H-y-1, Color.
					HSBtoRGB(0,0,(float)Math.min(1.0,1000.0*g2)));
			
			
			double g20=g2;
			int x0=x;
			int y0=y;
			
			// The comparison is strict, so a cell with no lower neighbour is a minimum. Among
			// equally low neighbours, the first one in scan order wins.
			for(int v=-1;v<2;v++)
				for(int u=-1;u<2;u++)
				{	
					if(u==0&&v==0)continue;
					int x1=(x+u+W)%W;
					int y1=(y+v+H)%H;
					
					dpdx=orientation[y1][(x1+1)%W]-orientation[y1][(x1-1+W)%W];
					if(dpdx>Math.PI)dpdx-=2*Math.PI;
					else if(dpdx<-Math.PI)dpdx+=2*Math.PI;
					dpdx/=dx;

					
					dpdy=orientation[(y1+1)%H][x1]-orientation[(y1-1+H)%H][x1];
					if(dpdy>Math.PI)dpdy-=2*Math.PI;
					else if(dpdy<-Math.PI)dpdy+=2*Math.PI;
					dpdy/=dy;
					
					
					g2=dpdx*dpdx+dpdy*dpdy;
					
					if(g2<g20)
					{
						moved=true;
						g20=g2;
						x0=x1;
						y0=y1;
					}
					
					
				}
			if(moved) 
				{	
					// The recursion returns the label of the minimum at the end of the path, and
					// each cell on the way stores it.
					map[y][x]=grain(map,orientation,x0,y0,W,H,dx,dy,next,gradientImage);
					return map[y][x];
				}
			
			// A newly reached minimum takes the label next, and main notices this because the
			// returned value equals n.
			map[y][x]=next;
			
			return next;
			
		}
		else
			return map[y][x];
	}
	
	
	public static void main(String [] args) throws IOException
	{
		String input = "/u/50/jdoe/unix/Documents/PFC codes/PFC-uber/test-s:0.dat";
		String output="/u/50/jdoe/unix/Documents/PFC codes/PFC-uber/grains.png";
		String output2="/u/50/jdoe/unix/Documents/PFC codes/PFC-uber/gradient.png";
		int W=512, H=512;
		double dx=0.702208273152, dy=0.709017983863;
		
		int[][]map=new int[H][W];
		double [][]orientation=new double[H][W];
		
		Random rng=new Random();
		
		BufferedReader read = new BufferedReader
				(new FileReader(input));
		String[] temp;
		
		for(int j=0;j<H;j++)
			for(int i=0;i<W;i++)
			{
				map[j][i]=-1;
				// Lines are read in row order, j outer and i inner, and there must be at least W*H
				// of them.
				temp=read.readLine().split(" ");
				double x=Double.parseDouble(temp[0]);
				double y=Double.parseDouble(temp[1]);
				
				orientation[j][i]=Math.atan2(y, x);
			}
		
		read.close();
		
		
		
		BufferedImage ig=new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		
		
		int n=0;
		for(int j=0;j<H;j++)
			for(int i=0;i<W;i++)
			{
				// A path that ends at a cell already labelled returns a label below n, so n grows
				// only when a new grain appears.
				int m = grain(map,orientation,i, j,
						W, H,  dx,dy,  n,ig);
				if(m==n)
					n++;
			}
		
		ImageIO.write(ig, "png", new File(output2));
		
		double []colors=new double[n];
		for(int i=0;i<n;i++)
		{
			colors[i]=rng.nextDouble();
		}
		
		
	
		
		BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		
		for(int j=0;j<H;j++)
			for(int i=0;i<W;i++)
			{
				// Cells left at -1 are drawn black; all others get their grain's hue at full
				// saturation.
				if(map[j][i]==-1)
					image.setRGB(i, H-j-1, 0);
				else
				image.setRGB(i, H-j-1, Color.HSBtoRGB((float)colors[map[j][i]], 1.0f,1.0f));
			}
		ImageIO.write(image, "png", new File(output));
		
		
	}
	
	
	
	
}
