/*
 * Holds the locator's fixed constants and its tunable parameters as static fields, which are
 * filled in by parsing a text file of key/value pairs. read_config reads the file token by token:
 * each recognised key takes the next token as its value, converted to the field's type. The fields
 * are static and shared, so read_config has to run before any other code reads them. Until then,
 * numeric fields hold 0 and string fields hold "".
 */
package cn.org.ralrivel.seis.location.iscloc;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class Config {
	static Logger logger = Logger.getLogger(Config.class);
	
	public static final int MAXHYP = 50;
	public static final int MAXPHA = 5000;
	public static final int MAXAMP = 10;
	/**
	 * Marks a missing value; Correction compares station elevation against it and skips the
	 * elevation term when they match.
	 */
	public static final int NULLVAL = 9999999;
	public static final int PHA_PER_READ = 50;
	public static final double ELLIPT = 0.99327733;
	/**
	 * Degrees-to-radians factor, pi/180; for example 90 × TORAD = pi/2.
	 */
	public static final double TORAD = 0.017453292519943295;
	public static final double PI = 3.141592653589793;
	public static final double EARTH_RADIUS = 6371.0;
	/**
	 * Equals EARTH_RADIUS × TORAD, since 6371 × 0.0174533 ≈ 111.195 km. Correction divides dtdd by
	 * it to turn s/deg into s/km before multiplying by a velocity.
	 */
	public static final double KM_PER_DEG = 111.195;
	
	public static String weighting1 = "";
	public static String weighting2 = "";
	public static String out_agency = "";
	public static int min_phases;
	public static double init_max_resid;
	public static double max_resid;
	public static double purge_resid;
	public static double sigma_start;
	public static double mu;
	public static int max_iter;
	public static double default_depth;
	public static double max_err_factor;
	public static double avg_weight_thresh;
	public static double alpha_thresh;
	public static double dalpha_thresh;
	public static double dsigma_low;
	public static double dsigma_high;
	/**
	 * Correction runs the crustal model only when this is 1 and the phase distance exceeds 20
	 * degrees. If not, elev_corr_on equal to 1 selects the simpler station elevation correction
	 * instead.
	 */
	public static int crust_corr_on;
	public static int elev_corr_on;
	public static int repid;
	public static String isf_stafile = "";
	public static String isf_outfile = "";
	public static String instructfile = "";
	public static String logfile = "";
	public static String errfile = "";
	public static double update_db;
	public static double body_mag_min_dist;
	public static double body_mag_max_dist;
	public static double surf_mag_min_dist;
	public static double surf_mag_max_dist;
	public static double body_mag_min_per;
	public static double body_mag_max_per;
	public static double surf_mag_min_per;
	public static double surf_mag_max_per;
	public static double mag_range_warn_thresh;
	public static double depdp_range_warn_thresh;
	public static double fixed_depth;
	
	/**
	 * Returns 0 when the whole file is consumed and 1 if the file cannot be opened or a key is
	 * unknown. Fields assigned before an early return keep their new values, and keys absent from
	 * the file keep whatever they held before.
	 */
	public static int read_config(String filename) {	    
	    try {
	    	String par = null;
	    	Scanner sc = new Scanner(new File(filename));
	    	// A delimiter is a '#' comment running to end of line, an '=' with any surrounding
	    	// whitespace, or one whitespace character. So "max_iter = 20 # note" yields "max_iter"
	    	// then "20", and the comment text is discarded.
	    	sc.useDelimiter("#.*|\\s*\\=\\s*|\\s");
	    	while(sc.hasNext()) {
	    		par = sc.next();
	    		// Adjacent single-whitespace delimiters, such as two newlines in a row, can
	    		// produce empty tokens, so these are skipped instead of being treated as keys.
	    		if (par.length() == 0) {	// blank line
	    			continue;
	    		}
	    		if(par.equals("out_agency")) {
	    			out_agency = sc.next();
	    		} else if(par.equals("weighting1")) {
	    			weighting1 = sc.next();
	    		} else if(par.equals("weighting2")) {
	    			weighting2 = sc.next();
	    		} else if(par.equals("min_phases")) {
	    			min_phases = sc.nextInt();
	    		} else if(par.equals("init_max_resid")) {
	    			init_max_resid = sc.nextDouble();
	    		} else if(par.equals("max_resid")) {
	    			max_resid = sc.nextDouble();
	    		} else if(par.equals("purge_resid")) {
	    			purge_resid = sc.nextDouble();
	    		} else if(par.equals("sigma_start")) {
	    			sigma_start = sc.nextDouble();
	    		} else if(par.equals("mu")) {
	    			mu = sc.nextDouble();
	    		} else if(par.equals("max_iter")) {
	    			max_iter = sc.nextInt();
	    		} else if(par.equals("default_depth")) {
	    			default_depth = sc.nextDouble();
	    		} else if(par.equals("max_err_factor")) {
	    			max_err_factor = sc.nextDouble();
	    		} else if(par.equals("avg_weight_thresh")) {
	    			avg_weight_thresh = sc.nextDouble();
	    		} else if(par.equals("alpha_thresh")) {
	    			alpha_thresh = sc.nextDouble();
	    		} else if(par.equals("dalpha_thresh")) {
	    			dalpha_thresh = sc.nextDouble();
	    		} else if(par.equals("dsigma_low")) {
	    			dsigma_low = sc.nextDouble();
	    		} else if(par.equals("dsigma_high")) {
	    			dsigma_high = sc.nextDouble();
	    		} else if(par.equals("crust_corr_on")) {
	    			crust_corr_on = sc.nextInt();
	    		} else if(par.equals("elev_corr_on")) {
	    			elev_corr_on = sc.nextInt();
	    		} else if(par.equals("repid")) {
	    			repid = sc.nextInt();
	    		} else if(par.equals("isf_stafile")) {
	    			isf_stafile = sc.next();
	    		} else if(par.equals("isf_outfile")) {
	    			isf_outfile = sc.next();
	    		} else if(par.equals("instructfile")) {
	    			instructfile = sc.next();
	    		} else if(par.equals("logfile")) {
	    			logfile = sc.next();
	    		} else if(par.equals("errfile")) {
	    			errfile = sc.next();
	    		} else if(par.equals("update_db")) {
	    			// Read as an integer and widened to the double field, so a value written as
	    			// "1.0" fails to parse here.
	    			update_db = sc.nextInt();
	    		} else if(par.equals("body_mag_min_dist")) {
	    			body_mag_min_dist = sc.nextDouble();
	    		} else if(par.equals("body_mag_max_dist")) {
	    			body_mag_max_dist = sc.nextDouble();
	    		} else if(par.equals("surf_mag_min_dist")) {
	    			surf_mag_min_dist = sc.nextDouble();
	    		} else if(par.equals("surf_mag_max_dist")) {
	    			surf_mag_max_dist = sc.nextDouble();
	    		} else if(par.equals("body_mag_min_per")) {
	    			body_mag_min_per = sc.nextDouble();
	    		} else if(par.equals("body_mag_max_per")) {
	    			body_mag_max_per = sc.nextDouble();
	    		} else if(par.equals("surf_mag_min_per")) {
	    			surf_mag_min_per = sc.nextDouble();
	    		} else if(par.equals("surf_mag_max_per")) {
	    			surf_mag_max_per = sc.nextDouble();
	    		} else if(par.equals("mag_range_warn_thresh")) {
	    			mag_range_warn_thresh = sc.nextDouble();
	    		} else if(par.equals("depdp_range_warn_thresh")) {
	    			depdp_range_warn_thresh = sc.nextDouble();
	    		} else if(par.equals("fixed_depth")) {
	    			fixed_depth = sc.nextDouble();
	    		} else {
	    			// Stops at the first unknown key, so every later line in the file stays
	    			// unread.
	    			logger.warn(String.format("Unrecognised parameter %s", par));
	    			return(1);
	    		}
	    	}
	    } catch(IOException ioEx) {
	    	// Covers a missing or unreadable file. A key with no value, or a value that does not
	    	// parse, raises an unchecked Scanner exception that this block does not catch.
	    	logger.warn(ioEx.getMessage(), ioEx);
	    	return(1);
	    }
	    
	    return(0);
	}
	
	private Config() {
	}
	
	/**
	 * Reads a config file from a fixed path and prints one parsed field as a quick check.
	 */
	public static void main(String[] args) {
		read_config("/home/user/tmp/seismic/isc/ISCloc.modify/config.txt");
		System.out.println(mag_range_warn_thresh);
	}
}
