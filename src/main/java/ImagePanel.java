/*
 * Shows an image at a zoom factor and overlays numbered cross marks, a segment joining each pair
 * of marks with a stored straight line for that pair, and two circled crosshair centers. drawPoint
 * appends marks, and addOrtoLine files the line for the pair just completed, so it must follow
 * that pair's second point. changeLine recolors stored lines by row, and clearDraw hides all
 * marks. Overlays are painted only while an image is set. writeImage renders the panel into a JPEG
 * file.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImagePanel extends JPanel implements Serializable {

	private Image image = null;
	private BufferedImage bimage = null;
	/**
	 * Holds up to 100 marks; nummark is both their count and the next free slot, and nmark holds
	 * the label drawn beside each mark.
	 */
	private Point[] marks = new Point[100];
	private Color colorpoint;
	private int nummark;
	private int[] nmark = new int[100];
	private Point center = new Point();
	private Point centersec = new Point();
	private Color colcent, colcentsec;
	/**
	 * One row per pair of marks, as {slope, intercept} of y = mo*x + xo0, with olinescol giving
	 * each row's color; 50 rows match the 100 mark slots.
	 */
	private double[][] olines = new double[50][2];
	private Color[] olinescol = new Color[50];
	private double scale;
	private Point imcenter; // image position

	public ImagePanel(Image image) {
		super();
		this.image = image;
		setAutoscrolls(true);
		nummark = 0;
		scale = 1.0;
		imcenter = new Point(100, 100);
	}

	public ImagePanel() {
		super();
		scale = 1.0;
		imcenter = new Point(100, 100);
	}

	public void setImage(Image image) {
		this.image = image;
		scale = 1.0;
	}

	public BufferedImage getImageB() {
		return bimage;
	}

	public Image getImage() {
		return image;
	}

	public void paintComponent(Graphics g) {
		int i,xe,ye,xmax,height,width;
		super.paintComponent(g);
		if( image != null){
		Graphics2D g2 = (Graphics2D) g;
		AffineTransform tr2 = g2.getTransform();
		// g2 is the same object as g, so this zoom also applies to every mark and center drawn
		// later through g, not only to the image.
		tr2.scale(scale,scale);
		height = image.getHeight(getParent());
		width = image.getWidth(getParent());
		// Line ends use the unscaled image width, so each stored line spans the full image.
		xmax = width;
		g2.setTransform(tr2);		
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(image,0, 0, width, height, this);
		double mo,xo0;
		for(i=0;i<(nummark);i++){
        	// All marks share colorpoint, which is whatever color the most recent drawPoint call
        	// passed.
        	g.setColor(colorpoint);
              	xe=marks[i].x;
            	ye=marks[i].y;
            	g.drawLine(xe-5,ye-5,xe+5,ye+5);
            	g.drawLine(xe-5,ye+5,xe+5,ye-5);
            	g.drawString(Integer.toString(nmark[i]), xe+5, ye-2);
            	// An odd index closes a pair: i=3 joins marks 2 and 3 and draws row (3-1)/2 = 1 of
            	// olines.
            	if(((i % 2) != 0)&(i>=1)){ //The new points at level n have n-1 index
            		g.drawLine(marks[i-1].x,marks[i-1].y,marks[i].x,marks[i].y);
            		mo=olines[(i-1)/2][0];
            		xo0=olines[(i-1)/2][1];
            		Color col=olinescol[(i-1)/2];
            		g.setColor(col);
            		// With mo=0.5, xo0=20 and xmax=400 this draws from (0,20) to (400,220).
            		g.drawLine(0,(int)xo0,xmax,(int) (mo*xmax+xo0));
            	}                                                                        
        	}
		
		       	
		xe=center.x;
       	ye=center.y;
       	g.setColor(colcent);
    	g.drawLine(xe-10,ye,xe+10,ye);
    	g.drawLine(xe,ye-10,xe,ye+10);
    	g.drawOval(xe-10,ye-10,20,20);
		xe=centersec.x;
       	ye=centersec.y;
       	g.setColor(colcentsec);
    	g.drawLine(xe-10,ye,xe+10,ye);
    	g.drawLine(xe,ye-10,xe,ye+10);
    	g.drawOval(xe-10,ye-10,20,20);
		// The label sits 10 pixels above the image's bottom edge, in unscaled image coordinates.
		g.drawString("Center=("+Integer.toString(center.x)+","+Integer.toString(center.y)+")",10,image.getHeight(null)-10);
	}
	}
	public void clearDraw() {
		// Stored marks stay in the arrays but are no longer painted; center moves to the origin,
		// while centersec and the line rows are kept.
		nummark = 0;
		center.x=0;
		center.y=0;		
		repaint();
	}

	public int hImage() {
		if (image != null) {
			return (int) (image.getHeight(getParent()) * scale);
		} else
			return 0;
	}

	public int wImage() {

		if (image != null) {
			return (int) (image.getWidth(getParent()) * scale);
		} else
			return 0;
	}

	/**
	 * Coordinates are drawn under the zoom transform, so they are unscaled image pixels.
	 */
	public void drawPoint(int x, int y, Color col, int num) {
		marks[nummark] = new Point();
		marks[nummark].x = x;
		marks[nummark].y = y;
		nmark[nummark] = num;
		colorpoint = col;
		nummark++;
		repaint();

	}
    public void addOrtoLine(double mo,double xo0, Color col){
    	// Row is nummark/2 - 1: after marks 0 and 1 it is row 0, after four marks row 1.
    	olines[nummark/2 - 1][0]=mo;
       olines[nummark/2 - 1][1]=xo0;
      	olinescol[nummark/2 -1]=col;
        repaint();
    }
	public Dimension getPreferredSize() {

		int x, y;
		if (image != null) {
			y = (int) (scale * image.getHeight(getParent()));
			x = (int) (scale * image.getWidth(getParent()));
		} else {
			x = 200;
			y = 200;
		}
		Dimension d = new Dimension(x, y);
		return d;

	}
	 public void addCenter(Point c,Color col){
	        center=c;
	        colcent=col;
	        repaint();
	    }
	 public void addCenterSec(Point c,Color col){
		     centersec=c;
		     colcentsec=col;
		     repaint();
		 }
	 public void changeLine(Boolean val,  int row, int numtab){
		 // A false val grays the row out; otherwise numtab 1 gives yellow, 2 blue, and any other
		 // value gray.
		 if(!val)
			 olinescol[row]=Color.GRAY; // Color for not active lines
		 else if (numtab==1)
		        olinescol[row]=Color.YELLOW; // Color for active lines of primary points  
		 else if (numtab==2)
		        olinescol[row]=Color.BLUE; // Color for active lines of secondary points  
		 else
			 olinescol[row]=Color.GRAY; // Color for ambiguos. No detected lines	 
		 repaint();
		 
	 }
	public Dimension setPreferredSize() {
		int x, y;
		y = (int) (scale * image.getHeight(getParent()));
		x = (int) (scale * image.getWidth(getParent()));
		Dimension d = new Dimension(x, y);
		return d;

	}

	public Dimension getMinimumSize() {
		int x, y;
		// Scales the current size, so at scale 2 a 300x200 panel reports 600x400.
		x = (int) (scale * this.getSize().width);
		y = (int) (scale * this.getSize().height);
		Dimension d = new Dimension(x, y);
		return d;

	}

	public Dimension getMaximumSize() {
		int x, y;
		x = 3000;
		y = 3000;
		Dimension d = new Dimension(x, y);
		return d;

	}

	public void zoom(double z) {
		// Zoom factors multiply: zoom(2) twice gives scale 4, and zoom(0.5) then undoes one step.
		scale = scale * z;
		repaint();
	}
        public double getScale(){
          return scale;       
        }
        public void setImageCenter(Point p){
           imcenter=p;
        }
        public Point getImageCenter(){
           return imcenter;
        }
        public void writeImage(String filename){
                // Renders the panel at its current size into an RGB image, appends .jpg to the
                // name, and only prints a message if writing fails.
                BufferedImage imagen = new BufferedImage(getWidth(),getHeight(), BufferedImage.TYPE_INT_RGB);  
                Graphics g = imagen.getGraphics();  
		paint(g); //dibuja el panel
                filename=filename+".jpg";
                 
		try {  
			ImageIO.write(imagen, "jpg", new File(filename));  
		}  
                catch (IOException ex)  {  
			System.out.println("Error de escritura"); 
                        
		}
        }        
        /**
         * Overrides the component validity check so that it reports true exactly when an image is
         * set.
         */
        public boolean isValid(){
            boolean status=false;
            
            if (image != null){
                 status=true;
            }
            return status;
     
        }
}
