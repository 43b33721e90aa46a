package visualization;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

// Cuts a circular flake of about n atoms, centred at the fractional position (X, Y),
// out of a periodic configuration file and out of an interfaces file.

public class Flake {

	public static void main(String args[]) throws IOException
	{
		String input1 = args[0]; //configuration file
		String input2 = args[1]; //interface.dat file

		double X = Double.parseDouble(args[2]);
		double Y = Double.parseDouble(args[3]);

		int n = Integer.parseInt(args[4]);
		String output1 = args[5];
		String output2 = args[6];

		// R is an estimate of the radius of a nucleus holding n atoms
		double R=Math.sqrt((6051.6/1000)*Math.sqrt(3.0)*n/(4.0*Math.PI)) ;

  	    // Out-of-range X or Y only prints a warning; the run still goes on with that centre.
  	    if(X<0 || X>1) System.out.println("Invalid X!");
  	    if(Y<0 || Y>1) System.out.println("Invalid Y!");
         
           BufferedReader read = new BufferedReader(new FileReader(new File(input1)));
  	    String line;


  	    double xmin=1e100;
  	    double ymin=1e100;
  	    double xmax=-1e100;
  	    double ymax=-1e100;
  	    

  	    // The first pass only finds the bounding box of the first x,y pair on each line. That box
  	    // stands in for the periodic cell size.
  	    while ((line= read.readLine()) != null)
  	    {
  		  	    	
  		  String []xy= line.split(" ");
  		  
  		  double x=Double.parseDouble(xy[0]);//retrieve x
  		  double y=Double.parseDouble(xy[1]);//retrieve y
  
  		  if (x<xmin){ xmin=x;} if(x>xmax) { xmax=x;}
  		  if (y<ymin){ ymin=y;} if(y>ymax) { ymax=y;}			  
  	    }
  
  	    double W2=(xmax-xmin)/2.0; 
  	    double L2=(ymax-ymin)/2.0;
  	    //the nucleus can't be larger than half the box
  	    
  	    double Dmin=Math.min(W2,L2);
  	    if(R>Dmin)
  	    { 
  	    	R=Dmin;
  	    	// This inverts the formula for R, so it reports how many atoms the clipped radius
  	    	// still holds.
  	    	int n2=(int)Math.rint(4.0/(6.0516*Math.sqrt(3.0))*Math.PI*R*R);
  			System.out.println("n was reduced to ~"+n2);
  	    
  	    }
  	    
  	    
  	    double R2=R*R;
  	    
  	    
  	    
  	    //////////////////////////////////////////////////////////////////////////////
  	    //////////////////////////////////////////////////////////////////////////////
  	 //make a flake from a config file
  	    read.close();
  
  	    read = new BufferedReader(new FileReader(new File(input1)));
  	    
 	    // If the second argument of the filewriter is true, text will be appended
  	    //to the file rather than overwritten.
	    BufferedWriter write = new BufferedWriter(new FileWriter(new File(output1),false));
	    
	    String line2;
	    
	    
  	    // W and L are the periods used for wrapping. They come from the coordinate extent, not
  	    // from a given box size.
  	    double W=xmax-xmin; 
  	    double L=ymax-ymin;

  	    while ((line= read.readLine()) != null)
  	    {
  		  line2=""; 
  		  String []xy= line.split(" ");
  		  double x=Double.parseDouble(xy[0]);//retrieve x
  		  double y=Double.parseDouble(xy[1]);//retrieve y

  		  // Minimum-image wrap: the point is moved by one period so it lies within half a period
  		  // of the centre X*W. It is shifted once only, so points must already lie within about
  		  // one period.
  		  double dx=x-X*W;
  		  if(dx>0.5*W){x-=W;}
  		  if(dx<-0.5*W){x+=W;}
  		  
  		  dx=x-X*W;
  		  
  		  double dy=y-Y*L;
  		  if(dy>0.5*L){y-=L;}
  		  if(dy<-0.5*L){y+=L;}

  		  dy=y-Y*L;
  		  
  		  double r2=dx*dx+dy*dy;
  		  
  		  // Output coordinates are relative to the centre plus R+2.46, so the flake's centre sits
  		  // at (R+2.46, R+2.46) and inside points come out positive.
  		  String x2=String.format("%.3f",x-X*W+R+2.46);
  		  String y2=String.format("%.3f",y-Y*L+R+2.46);

  		  // Only the first pair decides whether the line is kept. Later pairs on a kept line are
  		  // written only if they also fall inside R.
  		  if(r2<R2)
  		  {
  				  line2+= x2+ " "+y2+" ";
  				  
  				  //second position
  				  if(xy.length>=4){
  					  
  		  		      x=Double.parseDouble(xy[2]);//retrieve x
  		  		      y=Double.parseDouble(xy[3]);//retrieve y
  		  		    dx=x-X*W;
  		    		  if(dx>0.5*W){x-=W;}
  		    		  if(dx<-0.5*W){x+=W;}
  		    		  
  		    		  dx=x-X*W;
  		    		  dy=y-Y*L;
  		    		  if(dy>0.5*L){y-=L;}
  		    		  if(dy<-0.5*L){y+=L;}
  		    		  
  		    		  dy=y-Y*L;
  		    		  
  		    		  r2=dx*dx+dy*dy;
  		  	    		  
  		    		   x2=String.format("%.3f",x-X*W+R+2.46);
  		    		   y2=String.format("%.3f",y-Y*L+R+2.46);
  				  if(r2<R2){
  		  		  line2+=x2+" "+y2+" ";
  				  }
  				  } 

  				  //third position
  				  if(xy.length>=6){
  					  
  					 x=Double.parseDouble(xy[4]);//retrieve x
  					 y=Double.parseDouble(xy[5]);//retrieve y
  		    		  
  				    dx=x-X*W;
  		    		  if(dx>0.5*W){x-=W;}
  		    		  if(dx<-0.5*W){x+=W;}
  		    		  
  		    		  dx=x-X*W;
  		    		  
  		    		   dy=y-Y*L;
  		    		  if(dy>0.5*L){y-=L;}
  		    		  if(dy<-0.5*L){y+=L;}
  		    		  
  		    		  
  		    		  dy=y-Y*L;
  		    		  
  		    		  r2=dx*dx+dy*dy;
  		  	    		  
  		    		   x2=String.format("%.3f",x-X*W+R+2.46);
  		    		   y2=String.format("%.3f",y-Y*L+R+2.46);
  				  if(r2<R2){
  		  		  line2+=x2+" "+y2+" ";
  				  }
  				  } 

  				  //fourth position
  				  if(xy.length>=8){
  					  
  				  x=Double.parseDouble(xy[6]);//retrieve x
  				  y=Double.parseDouble(xy[7]);//retrieve y
  		  		    
  				dx=x-X*W;
    		  if(dx>0.5*W){x-=W;}
    		  if(dx<-0.5*W){x+=W;}
    		  
    		  dx=x-X*W;
    		  
    		   dy=y-Y*L;
    		  if(dy>0.5*L){y-=L;}
    		  if(dy<-0.5*L){y+=L;}
    		  
    		  dy=y-Y*L;
    		  
    		  r2=dx*dx+dy*dy;
  	    		  
    		   x2=String.format("%.3f",x-X*W+R+2.46);
    		   y2=String.format("%.3f",y-Y*L+R+2.46);

  				  if(r2<R2){
  		  		  line2+=x2+" "+y2+" ";
  				  }
  				  } 
 
  				  // The newline is added only when something was written, so no blank lines are
  				  // produced.
  				  if(!line2.isEmpty())line2+="\n";

  				  write.write(line2);

  	        }// if(r2<R2)
  	    }
  	    
  
  	    read.close();
  	    write.close();
  
  	    //make a flake from a interfaces.dat file//////////////////////////////////////
  	    
  	    read = new BufferedReader(new FileReader(new File(input2)));
  	    
   	    
 	    // If the second argument of the filewriter is true, text will be appended
  	    //to the file rather than overwritten.
	    write = new BufferedWriter(new FileWriter(new File(output2),false));
	    
	    
	    
  	    while ((line= read.readLine()) != null)
  	    {
  	    	boolean taggedAtom=false;
	    
	    line2=""; 
  		  // An interface line holds a leading label followed by x,y pairs. The label is copied
  		  // unchanged.
  		  String []xy= line.split(" ");
  		  
  		 line2+= xy[0]+" ";
  		  
  		  // With a label plus k pairs the length is 2k+1, so length/2 gives exactly k pairs.
  		  for(int i=0;i<xy.length/2;i++){

  		  double x=Double.parseDouble(xy[1+2*i]);//retrieve x
  		  double y=Double.parseDouble(xy[2+2*i]);//retrieve y
  
  		  double dx=x-X*W;
  		  if(dx>0.5*W){x-=W;}
  		  if(dx<-0.5*W){x+=W;}
  		  
  		  dx=x-X*W;
  		  
  		  double dy=y-Y*L;
  		  if(dy>0.5*L){y-=L;}
  		  if(dy<-0.5*L){y+=L;}

  		  dy=y-Y*L;
  		  
  		  double r2=dx*dx+dy*dy;
  		  
  		  String x2=String.format("%.3f",x-X*W+R+2.46);
  		  String y2=String.format("%.3f",y-Y*L+R+2.46);

          line2+= x2+ " "+y2+" ";
          
          // A line is kept if any one of its points falls inside R, and then all of its points are
          // written, including those outside.
          if(r2<R2){taggedAtom=true;} 
  		  }//i
  		if(taggedAtom) write.write(line2+"\n");
  	    }//while
 	    
  	    
  	    read.close();
  	    write.close();


	}
}
