/*
 * Draws a globe view onto a JPanel, centred on latitude fic and longitude lamc. Map files of
 * little-endian float (latitude, longitude) pairs are read, projected by condek onto a plane in
 * kilometres, and scaled to pixels by an AffineTransform that puts the centre point at the middle
 * of the panel. paintComponent renders the files and a graticule into a cached BufferedImage and
 * redraws it only when the panel size changes or a mouse action clears the cache. Shift-click
 * recentres the view, Ctrl-click zooms in and Ctrl+right-click zooms out. Parameters come from a
 * properties file at construction, and a panel must be attached before any drawing.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class VectorMap2D {
	static Logger logger = Logger.getLogger(VectorMap2D.class);
	private JPanel thisPanel;
	/**
	 * Kilometres spanned by the panel height; mas = scale / height gives km per pixel, e.g. 2000
	 * over 800 px is 2.5 km per pixel.
	 */
	double scale = 100d;
	double fic = 39.9d;
	double lamc = 116.3d;
	/**
	 * delta is the degree spacing between graticule lines; p2p is the degree step used to sample
	 * points along each line.
	 */
	double delta = 1d;
	double p2p = 1d;
	/**
	 * Cached rendering; it is valid only while it is non-null and imageDim equals the current
	 * panel size.
	 */
	BufferedImage image = null;
    Graphics2D big = null;
    Dimension imageDim = null;
    String[] mapFiles = {
        "coasts.bin"
    };
    Color[] colors = {Color.blue};
    boolean[] fills = new boolean[1];
    /**
     * Last pixel transform built by painting or a click; it is null until one of those runs.
     */
    AffineTransform transform = null;
    
    /**
     * loadMapParam runs first so values from the properties file replace the field defaults before
     * the click listener is attached.
     */
    public VectorMap2D(JPanel thisPanel) {
        loadMapParam();
        this.thisPanel = thisPanel;
        try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public VectorMap2D() {
        loadMapParam();
    }

    /**
     * providing map file information
     * 
     * @param mapFiles String[]
     * @param colors Color[]
     * @param fills boolean[]
     */
    public void setMapFiles(String[] mapFiles, Color[] colors, boolean[] fills) {
    	this.mapFiles = mapFiles;
    	this.colors = colors;
    	this.fills = fills;
    }

    public void setMapParam(double scale, double fic, double lamc, double delta, double p2p) {
    	this.scale = scale;
    	this.fic = fic;
    	this.lamc = lamc;
    	this.delta = delta;
    	this.p2p = p2p;
    }

    public void setMapParam(double fic, double lamc) {
    	this.fic = fic;
    	this.lamc = lamc;
    }

    public void setPanel(JPanel thisPanel) {
        this.thisPanel = thisPanel;
        try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void jbInit() throws Exception {
        thisPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                this_mouseClicked(e);
            }
        });
    }
    
    /**
     * Reads the whole file as little-endian floats. The count is the byte length / 4, so 8000 bytes
     * gives 2000 values. Returns null when an IOException occurs.
     */
    float[] readMapData(String mapFileName) {
    	float filam[] = null;
        try {
            // Without a leading slash the name resolves against this class's package; if nothing
            // is found there, the bare file name is opened from the working directory.
            InputStream in = getClass().getResourceAsStream("resource/map/" + mapFileName);
            if(in == null) {
                File mapFile = new File(mapFileName);
                in = new FileInputStream(mapFile);
            }
            BufferedInputStream bufferedIn = new BufferedInputStream(in, 4096);
            ByteArrayOutputStream allBytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = bufferedIn.read(chunk)) != -1) {
                allBytes.write(chunk, 0, n);
            }
            LittleEndianInputStream dataIn = new LittleEndianInputStream(new ByteArrayInputStream(allBytes.toByteArray()));
            // Any trailing one to three bytes that do not fill a float are ignored.
            long num = allBytes.size() / 4;
            filam = new float[(int)num];
            for (int i=0;i<num;i++) {
                filam[i] = dataIn.readFloat();
            }
            in.close();
            in.close();
            bufferedIn.close();
            dataIn.close();
        }
        catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        return filam;
    }

    /**
     * Draws one map file as a single GeneralPath, reading the panel size, so thisPanel must be set
     * first.
     */
    void paintPartOfMap(Graphics2D g2d, Color color, float lineWidth, String mapFileName, boolean bfill) {
    	float filam[];
        double fi;
        double lam;
        boolean pup = false;
        int par;
        Point2D point = new Point2D.Double();
        filam = readMapData(mapFileName);
        if (filam == null) {
            return;
        }
        Dimension dim = thisPanel.getSize();
        // The transform scales kilometres by 1/mas, negates y so north is up, and moves the origin
        // to the panel centre; with mas 2.5, a projected point at x = 250 km lands 100 px right of
        // centre.
        double mas = scale / dim.height;
        transform = new AffineTransform(
        		1/mas, 0d, 0d, -1.0/mas, dim.width / 2.0, dim.height /
                        2.0);
        g2d.setTransform(transform);
        g2d.setStroke(new BasicStroke(lineWidth));
        g2d.setColor(color);
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // data holds (latitude, longitude) pairs; a value beyond 90 breaks the line
        for (int i=0;i<filam.length;i+=2) {
            // A latitude beyond 90 and a point on the hidden hemisphere both end the current run,
            // so the next visible point starts a new subpath with moveTo.
            if(Math.abs(filam[i]) > 90f) {
                pup = false;
            } else {
                fi = filam[i];
                lam = filam[i + 1];
                par = condek(fic, lamc, 0.0d, fi, lam, point);
                if(par<0){
                    pup = false;
                }
                else{
                    if(pup==false){
                        gp.moveTo((float)point.getX(), (float)point.getY());
                    }
                    else {
                        gp.lineTo((float)point.getX(), (float)point.getY());
                    }
                    pup = true;
                }
            }
        }
        // Filled shapes are outlined in blue whatever fill colour was given.
        if(bfill) {
        	g2d.setColor(color);
        	g2d.fill(gp);
        	g2d.setColor(Color.blue);
        	g2d.draw(gp);
        } else {
        	g2d.setColor(color);
        	g2d.draw(gp);
        }
    }

    void drawFiLamLine(Graphics2D g2d) {
        double fi;
        double lam;
        int par;
        Point2D point = new Point2D.Double();
        Dimension dim = thisPanel.getSize();
        double mas = scale / dim.height;
        transform = new AffineTransform( 1/mas, 0.0, 0.0, -1.0/mas, dim.width / 2.0, dim.height / 2.0);
        g2d.setTransform(transform);
        g2d.setStroke(new BasicStroke(1f));
        g2d.setColor(Color.black);
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // Parallels run from -90 to 90 every delta degrees, each sampled every p2p degrees of
        // longitude; the first point of every parallel starts a new subpath.
        fi = -90.0d;
        while(fi<=90d) {
	        lam = -180.0d;
	        while(lam<=180d) {
	            par = condek(fic, lamc, 0.0d, fi, lam, point);
	            if(par<0){
	                gp.moveTo((float)point.getX(), (float)point.getY());
	            } else if(lam==-180d) {
	            	gp.moveTo((float)point.getX(), (float)point.getY());
	            } else{
	                gp.lineTo((float)point.getX(), (float)point.getY());
	            }
	            lam+=p2p;
	        }
	        fi+=delta;
        }
        // Meridians stop before 180 because that line coincides with -180.
        lam=-180d;
        while(lam<180d) {
	        fi = -90d;
	        while(fi<=90d) {
	            par = condek(fic, lamc, 0.0d, fi, lam, point);
	            if(par<0){
	                gp.moveTo((float)point.getX(), (float)point.getY());
	            } else if(fi==-90d) {
	            	gp.moveTo((float)point.getX(), (float)point.getY());
	            } else{
	                gp.lineTo((float)point.getX(), (float)point.getY());
	            }
	            fi+=p2p;
	        }
	        lam+=delta;
        }
        g2d.draw(gp);
    }
    
    /**
     * Returns 0 and the projected km position for a visible point, and -1 for a point on the far
     * side.
     */
    public int getPoint(Point2D point, double fi, double lam) {
    	return condek(fic, lamc, 0.0d, fi, lam, point);
    }
    public AffineTransform getTransform() {
    	return transform;
    }

    /**
     * Returns true when the image was rebuilt and false when the cached image was reused.
     */
    public boolean paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Dimension dim = thisPanel.getSize();
        if(image != null && dim.equals(imageDim)) {
            g2d.drawImage(image, 0, 0, thisPanel);
            return false;
        } else {
	        image = (BufferedImage)thisPanel.createImage(dim.width, dim.height);
	        big = image.createGraphics();
	        big.setColor(Color.white);
	        big.fillRect(0, 0, dim.width, dim.height);
	        
	        big.setColor(Color.white);
	        big.draw3DRect(0, 0, dim.width - 1, dim.height - 1, true);
	        // colors and fills are indexed in parallel with mapFiles, so all three must have at
	        // least mapFiles.length entries.
	        for(int i=0; i<mapFiles.length; i++)
	        	paintPartOfMap(big, colors[i], 1f, mapFiles[i], fills[i]);
	        drawFiLamLine(big);
            g2d.drawImage(image, 0, 0, thisPanel);
            imageDim = dim;
            return true;
        }
    }

	/**
	 * Converts latitude and longitude to a point on a 6371 km sphere, rotates by lamc about the
	 * polar axis and then by fic so the centre lies on the z3 axis, applies the alf rotation, and
	 * swaps axes for screen orientation. For fi = fic and lam = lamc, x3 = 0 and z3 = R, so the
	 * centre maps to (0, 0) and is visible.
	 */
	private int condek(double fic, double lamc, double alf, double fi, double lam, Point2D point)
    {
        double R;
        double grad = Math.PI / 180d; // degrees to radians
        R = 6371.0d;
        fic = fic * grad;
        lamc = lamc * grad;
        alf = alf * grad;
        fi = fi * grad;
        lam = lam * grad;
        double x1 = R * Math.cos(fi) * Math.cos(lam);
        double y1 = R * Math.cos(fi) * Math.sin(lam);
        double z1 = R * Math.sin(fi);
        double x2 = x1 * Math.cos(lamc) + y1 * Math.sin(lamc);
        double y2 = -x1 * Math.sin(lamc) + y1 * Math.cos(lamc);
        double z2 = z1;
        double x3 = x2 * Math.sin(fic) - z2 * Math.cos(fic);
        double z3 = x2 * Math.cos(fic) + z2 * Math.sin(fic);
        double y3 = y2;
        double x = x3 * Math.cos(alf) - y3 * Math.sin(alf);
        double y = x3 * Math.sin(alf) + y3 * Math.cos(alf);
        x3 = x;
        x = y;
        y = -x3;

        point.setLocation(x, y);
        // Hidden points still receive projected coordinates; only the return value marks them as
        // hidden.
        if (z3 <= 0.0) {  // point is on the hidden hemisphere
            return -1;
        }
        return 0;
    }

    /**
     * With Shift held, the pixel offset from centre becomes kilometres, then the sine of the
     * angular distance (divided by R); asin times R gives the arc length along the surface. Clicks
     * outside the projected disk (ratio above 1) do not move the view. A click exactly at centre
     * gives azimuth 0 and distance 0, so the centre is unchanged.
     */
    void this_mouseClicked(MouseEvent e) {
        if((e.getModifiers()&InputEvent.SHIFT_MASK) != 0) {
	        Dimension dim = thisPanel.getSize();
	        Point2D point = new Point2D.Double();
	        double dist;
	        double aza;
	        
	        dist = (double) (e.getX() - dim.width / 2) * (e.getX() - dim.width / 2) +
	    					(double) (e.getY() - dim.height / 2) * (e.getY() - dim.height / 2);
	    	dist = Math.sqrt(dist);
	    	dist = dist*scale/dim.height;
	    	dist = dist/6371;
	    	if(dist<=1) {
	    	    dist = Math.asin(dist) * 6371;
	    	    if(dist==0) {
	    	        aza = 0;
	    	    } else {
		    	    // Azimuth is measured clockwise from screen-up, because the y offset is
		    	    // negated and passed as the second atan2 argument.
		    	    aza = Math.atan2(e.getX() - dim.width / 2, -e.getY() + dim.height / 2) * 180 / Math.PI;
		    	}
		    	filam(fic, lamc, dist, aza, point);
		    	fic = point.getX();
		    	lamc = point.getY();
		    	logger.info("move to lamc=" + lamc + " , fic=" + fic);
	    	}
            image = null;
        } else if((e.getModifiers()&InputEvent.CTRL_MASK) != 0 && 
        		((e.getModifiers()&InputEvent.BUTTON3_MASK) != 0)) {
            scale*=2;
            image = null;
        } else if((e.getModifiers()&InputEvent.CTRL_MASK) != 0) {
        	scale /= 2;
        	image = null;
        }
        // The transform is rebuilt right away so getTransform reflects a new scale before the
        // repaint happens.
        Dimension dim = thisPanel.getSize();
        double mas = scale / dim.height;
        transform = new AffineTransform(
        		1/mas, 0d, 0d, -1.0/mas, dim.width / 2.0, dim.height /
                        2.0);
        thisPanel.repaint();
    }

    /**
     * eqx and eqy solve A1 x + B1 y = c1, A2 x + B2 y = c2 by Cramer's rule; for example 1,0,3 and
     * 0,1,4 gives x = 3, y = 4. A zero determinant yields an infinite or NaN result.
     */
    private double eqx(double A1, double B1, double c1, double A2, double B2,
                      double c2)
 {
     double x;
     x = (c1 * B2 - c2 * B1) / (A1 * B2 - A2 * B1);
     return x;
 }

 private double eqy(double A1, double B1, double c1, double A2, double B2,
                      double c2)
 {
     double y;
     y = (A1 * c2 - A2 * c1) / (A1 * B2 - A2 * B1);
     return y;
 }

 /**
  * Maps a projected km point back to (latitude, longitude) for alf 0. z3 is recovered from the
  * sphere equation, which assumes the visible side; points farther than R from the centre give
  * NaN. The axis swap is undone, and then the two rotations are solved as 2x2 systems.
  */
 void invCondek(double fic, double lamc, Point2D dstPoint, Point2D srcPoint)
 {
     double R, z3;
     double grad = Math.PI / 180d;

     R = 6371.0d;
     z3 = Math.sqrt(R * R - srcPoint.getX() * srcPoint.getX() - srcPoint.getY() * srcPoint.getY());
     fic = fic * grad;
     lamc = lamc * grad;
     double x = srcPoint.getX();
     double y = srcPoint.getY();
     double x3 = -y;
     y = x;
     x = x3;
     double y3 = y;
     x3 = x;
     double y2 = y3;
     double x2, y1, x1;
     double A1, B1, C1, A2, B2, C2;
     double fi, lam;
     A1 = Math.cos(fic);
     B1 = Math.sin(fic);
     C1 = z3;
     A2 = Math.sin(fic);
     B2 = -Math.cos(fic);
     C2 = x3;
     x2 = eqx(A1, B1, C1, A2, B2, C2);
     double z2 = eqy(A1, B1, C1, A2, B2, C2);
     double z1 = z2;
     A1 = -Math.sin(lamc);
     B1 = Math.cos(lamc);
     C1 = y2;
     A2 = Math.cos(lamc);
     B2 = Math.sin(lamc);
     C2 = x2;
     x1 = eqx(A1, B1, C1, A2, B2, C2);
     y1 = eqy(A1, B1, C1, A2, B2, C2);
     fi = Math.asin(z1 / R);
     // atan only covers -90..90 degrees, so the branches below move results with negative x1 into
     // the correct quadrant; 57.2957... converts radians to degrees.
     lam = Math.atan(y1 / x1);
     fi = fi * 57.29577951308232d;
     lam = lam * 57.29577951308232d;
     if ((x1 < 0.0d) && (y1 < 0.0d)) {
       lam = lam - 180.0d;
     }
     if ((x1 < 0.0d) && (y1 > 0.0d)) {
       lam = lam + 180.0d;
     }
     dstPoint.setLocation(fi, lam);
 }

 /**
  * Finds the point at arc distance dist km and azimuth aza degrees from (f, l), and stores
  * (latitude, longitude) in point.
  */
 private void filam(double f, double l, double dist, double aza,
                                  Point2D point)
 {
     double grad, x, y, z, x2, y2, z2, x1, y1, fi, lam, z1, RZ;

     grad = Math.PI / 180d;  // degrees to radians
     RZ = 6371d;
     aza = aza * grad;
     f = f * grad;
     l = l * grad;
     dist = dist / RZ;
     x = Math.cos(f) * Math.cos(l);
     y = Math.cos(f) * Math.sin(l);
     z = Math.sin(f);
     x1 = x * Math.cos(l) + y * Math.sin(l);
     y1 = -x * Math.sin(l) + y * Math.cos(l);
     z1 = z;
     x2 = -z1 * Math.cos(f) + x1 * Math.sin(f);
     y2 = y1;
     z2 = z1 * Math.sin(f) + x1 * Math.cos(f);
     aza = -Math.PI - aza;
     // The target is placed at angular distance dist from the pole of a frame local to the start
     // point, and the rotations by -f and then -l carry it back to global axes.
     x2 = Math.sin(dist) * Math.cos(aza);
     y2 = Math.sin(dist) * Math.sin(aza);
     z2 = Math.cos(dist);
     x1 = -(-z2 * Math.cos(-f) + x2 * Math.sin(-f));
     y1 = y2;
     z1 = -(z2 * Math.sin(-f) + x2 * Math.cos(-f));
     x = x1 * Math.cos(-l) + y1 * Math.sin(-l);
     y = -x1 * Math.sin(-l) + y1 * Math.cos(-l);
     z = z1;
     fi = Math.asin(z) / grad;
     lam = Math.atan2(y, x) / grad;
     point.setLocation(fi, lam);
 }
 
 /**
  * Resolves the properties file against MonitorJApplet.baseURL when it is set, otherwise against
  * the working directory. Only IOException is caught, and it leaves the defaults or any values
  * already read in place.
  */
 private void loadMapParam() {
 	 try {
 		Properties props = new Properties();
     	URL url = new URL(MonitorJApplet.baseURL != null ? MonitorJApplet.baseURL : new File(".").toURI().toURL(), "resource/MapParam.properties");
     	props.load(url.openStream());
     	scale = Double.parseDouble(props.getProperty("map.draw.scale"));
     	fic = Double.parseDouble(props.getProperty("map.draw.fic"));
     	lamc = Double.parseDouble(props.getProperty("map.draw.lamc"));
     	delta = Double.parseDouble(props.getProperty("map.draw.delta"));
     	p2p = Double.parseDouble(props.getProperty("map.draw.p2p"));
        logger.info("load Map Param: lamc=" + lamc + " , fic=" + fic);
     	int i=0;
     	// Counts consecutive map.dataN.file keys from 0; with data0, data1 and data3 present, i is
     	// 2 and data3 is skipped.
     	while(props.getProperty("map.data" + i + ".file")!=null){
         	i++;
     	}
     	mapFiles = new String[i];
     	colors = new Color[i];
     	fills = new boolean[i];
     	StringTokenizer st = null;
     	for(int j=0; j<i; j++) {
     		mapFiles[j] = props.getProperty("map.data" + j + ".file");
     		// Each entry also needs an .rgb value of three comma-separated integers such as
     		// 0,128,255, and a .fill value that is true in any case.
     		st = new StringTokenizer(props.getProperty("map.data" + j + ".rgb"), ",");
     		colors[j] = new Color(Integer.parseInt(st.nextToken()), 
     				Integer.parseInt(st.nextToken()), 
     				Integer.parseInt(st.nextToken()));
     		fills[j] = props.getProperty("map.data" + j + ".fill").equalsIgnoreCase("true");
     	}
    	
 	 } catch(IOException ioEx) {
 		 ioEx.printStackTrace();
 	 }
 }

	/**
	 * Standalone demo in which the panel delegates its painting to the map and the window exits
	 * the JVM when closed.
	 */
	public static void main(String[] args) {
		final VectorMap2D vectorMap2D = new VectorMap2D();
		JPanel panel = new JPanel(){
			public void paintComponent(Graphics g) {
				vectorMap2D.paintComponent(g);
			}
		};
		vectorMap2D.setPanel(panel);
		JFrame frame = new JFrame("SimpleExample");
	    frame.addWindowListener(new WindowAdapter() {
	      public void windowClosing(WindowEvent e) { System.exit(0); }
	    });
	    frame.getContentPane().add("Center", panel);
	    frame.setSize(800, 800);
	    frame.setVisible(true);
	}
}
