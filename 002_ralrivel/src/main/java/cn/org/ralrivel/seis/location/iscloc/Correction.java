package cn.org.ralrivel.seis.location.iscloc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * Travel-time corrections in seconds, all added to pp.ttime: ellipticity, crust and station
 * elevation.
 */
public class Correction {
	static Logger logger = Logger.getLogger(Correction.class);
	
	static final double P_JB_CRUST_TIME = 5.459328207203562;
	static final double S_JB_CRUST_TIME = 9.186564144071227;
	private static final double JB_ISO_HEIGHT = 91.41;

	/**
	 * The term is secant(incidence) * height / velocity. Here v * p is the sine of the angle, with
	 * p taken from dtdd in s/deg and converted to s/km. Example: a P phase with dtdd = 0 and
	 * sta_elev = 557 gives 557 / 5570 = 0.1 s. Phases not listed below get 0.
	 */
	public static double calc_elev_corr(ISCPha pp) {
		//Calculate elevation correction for a phase.
		
		double elcor;
		if (pp.sta_elev == Config.NULLVAL)
			return (0.0);
		
		if (pp.phase.equals("P") || pp.phase.equals("PKP") || pp.phase.equals("Pn") || pp.phase.equals("Pb") ) {
			elcor = 5.57 * ( pp.dtdd / Config.KM_PER_DEG);
			elcor = elcor * elcor;
			elcor = 1. / Math.sqrt(1. - elcor);
			elcor *= pp.sta_elev / 5570.;
		} else if (pp.phase.equals("S") || pp.phase.equals("SKS") || pp.phase.equals("Sn")  || pp.phase.equals("Sb") ) {
			elcor = 3.34 * ( pp.dtdd / Config.KM_PER_DEG);
			elcor = elcor * elcor;
			elcor = 1. / Math.sqrt( 1. - elcor);
			elcor *= pp.sta_elev / 3340.;
		} else {
			elcor = 0.0;
		}
		
		return (elcor);
	}
	
	/**
	 * One crust type with eight layers of P velocity, S velocity and density. thick has nine
	 * entries, and calc_crust_corr reads index 8 as the total crust thickness.
	 */
	public static class Crust {
		String descrip;
		
		double p_vel[] = new double[8];
	    double s_vel[] = new double[8];
	    double density[] = new double[8];
	    double thick[] = new double[9];
	}
	
	/**
	 * Crust type index per 2-degree cell: 90 latitude bands from 90 N downward and 180 longitude
	 * bands from 180 W.
	 */
	private static final int crust_type[][] = new int[90][180];
	private static final Crust c_type[] = new Crust[360];
	static {
		// Loads both tables when the class is first used. An I/O error is only logged, which
		// leaves entries zero or null. A missing resource gives a null stream, which Scanner
		// rejects, so the class fails to initialise.
		try {
			InputStream in = Correction.class.getResourceAsStream("crust_type.h");
			Scanner sc = new Scanner(in);
			// Braces, commas and whitespace all act as separators, so a C array initialiser reads
			// as a plain run of numbers.
			sc.useDelimiter("[\\s\\{\\},]+");
			for(int i=0; i<90; i++) {
				for(int j=0; j<180; j++) {
					crust_type[i][j] = sc.nextInt();
				}
			}
			sc.close();
			in.close();
			
			in = Correction.class.getResourceAsStream("crust_type_key.h");
			sc = new Scanner(in);
			sc.useDelimiter("[\\s\\{\\},]+");
			for(int i=0; i<360; i++) {
				c_type[i] = new Crust();
				// Each entry is a leading token that is skipped, a description to the end of the
				// line, and then 8 + 8 + 8 + 9 numbers.
				sc.next();
				c_type[i].descrip = sc.nextLine();
				for(int j=0; j<8; j++) {
					c_type[i].p_vel[j] = sc.nextDouble();
				}
				for(int j=0; j<8; j++) {
					c_type[i].s_vel[j] = sc.nextDouble();
				}
				for(int j=0; j<8; j++) {
					c_type[i].density[j] = sc.nextDouble();
				}
				for(int j=0; j<9; j++) {
					c_type[i].thick[j] = sc.nextDouble();
				}
			}
			sc.close();
			in.close();
		} catch(IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	private static final int CRUST_CORR_MIN_DELTA = 20;
	/**
	 * Returns seconds: the time through the local crust, plus the isostatic mantle term, minus the
	 * time through the Jeffreys-Bullen crust, plus a surface elevation term. It returns 1.0 for an
	 * unknown ps and 0 for sources deeper than 33 km or below the local crust.
	 */
	public static double calc_crust_corr(char ps, double lat, double lon, double depth, double elev, double dtdd) {
		double vel[] = new double[8];
		double p_vel, s_vel, n_vel; // PKP/SKS, Pg/Sg and Pn/Sn velocities

		int i;
		double layer_time;	// contribution from a single flat crustal layer
		double uplift;		// depth of mantle corresponding to 33km
		double elev_diff;	// elevation in mantle at zero depth if shifted by elev
		double elev_corr = 0.0;		// time correction for elevation above source
		double iso_corr;	// correction for crust above isostatic mantle
		double cumulative_thick;// cumulative thickness of crust layers
		double iso_height;	// height of iso mantle above its reference depth
		double extra_mantle;// extra mantle to add to model to above correction
		double jb_crust_time;	// time through the model used by Jeffreys-Bullen
		double crust_time;	// time correction for crust
		int col, row, c;
		// Example: lat 30, lon 100 gives [30][140]. The latitude must stay above -90 and the
		// longitude below 180, or an index reaches 90 or 180 and falls outside the table.
		col = (int) ((90. - lat) / 2.);
		row = (int) ((180. + lon) / 2.);
		c = crust_type[col][row];
		
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("calc_crust_corr: lat=%.3f lon=%.3f c[%d][%d]=%d",
				lat, lon, col, row, c));
		}
		
		switch (ps) {
		case 'P':
			p_vel = 5.57;		// PKP velocity
			s_vel = 6.5;		// Pg and Pb velocity
			n_vel = 7.88;		// Pn velocity
			for (i = 0; i < 8; i++)
				vel[i] = c_type[c].p_vel[i];
			break;
		case 'S':
			p_vel = 3.34;		// SKS velocity
			s_vel = 3.83;		// Sg and Sb velocity
			n_vel = 4.38;		// Sn velocity
			for (i = 0; i < 8; i++)
				vel[i] = c_type[c].s_vel[i];
			break;
		default:
			logger.debug(String.format("calc_crust_corr: wrong ps value %c", ps));
			return (1.);
		}
		
		// No correction for sources below 33 km or below the crust
		if (depth > 33.0 || depth > c_type[c].thick[8]) {
			return (0.0);
		}
		
		
		// Sums thickness times density over layers 0 to 6. The shortfall from JB_ISO_HEIGHT,
		// divided by 3.32, becomes the added mantle thickness in km.
		iso_height = 0.0;
		for ( i = 0; i < 7; i++) {
			iso_height += c_type[c].thick[i] * c_type[c].density[i];
		}


		extra_mantle = (JB_ISO_HEIGHT - iso_height) / 3.32;
		iso_corr = n_vel * ( dtdd / Config.KM_PER_DEG);
		iso_corr = iso_corr * iso_corr;
		iso_corr = 1. / Math.sqrt(1. - iso_corr);
		iso_corr *= extra_mantle / n_vel;
		
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("calc_crust_corr: extra_mantle=%.3f iso_corr=%.3f",
				extra_mantle, iso_corr));
		}
		
		// Calculate contribution to time from ray through Jeffreys-Bullen model
		if (depth < 15.0) {		// Pg branch
			// The Jeffreys-Bullen crust is 15 km at p_vel over 18 km at s_vel, 33 km in all. A
			// shallow source crosses part of the top layer and all of the lower one.
			jb_crust_time = s_vel * ( dtdd / Config.KM_PER_DEG);
			jb_crust_time = jb_crust_time * jb_crust_time;
			jb_crust_time = 1. / Math.sqrt(1. - jb_crust_time);
			jb_crust_time *= 18. / s_vel;
			
			layer_time = p_vel * ( dtdd / Config.KM_PER_DEG);
			layer_time = layer_time * layer_time;
			layer_time = 1. / Math.sqrt(1. - layer_time);
			layer_time *= (15. - depth) / p_vel;
			jb_crust_time += layer_time;
		} else {				// Pb branch
			jb_crust_time = s_vel * ( dtdd / Config.KM_PER_DEG);
			jb_crust_time = jb_crust_time * jb_crust_time;
			jb_crust_time = 1. / Math.sqrt(1. - jb_crust_time);
			jb_crust_time *= (33. - depth) / s_vel;
		}

		// Calculate contribution from actual traversal time through crust layers
		crust_time = 0.0;
		cumulative_thick = 0.0;
		// Only layers 2 to 6 are used, and cumulative_thick is the bottom of layer i. The first
		// layer reaching below the source counts only from the source depth. After that,
		// crust_time > 0 marks the remaining layers as full.
		for (i = 2; i < 7; i++) {
			cumulative_thick += c_type[c].thick[i];
			if (depth > cumulative_thick)
				continue;
			if (crust_time > 0) {
				// Add the full time to the top of this layer
				layer_time = vel[i] * ( dtdd / Config.KM_PER_DEG);
				layer_time = layer_time * layer_time;
				// When v * p is at least 1, the ray cannot travel in this layer, so the layer adds
				// no time.
				if (layer_time >= 1.0) {
					logger.debug(String.format("WARN: layer_time = %f", layer_time));
				} else {
					layer_time = 1. / Math.sqrt(1. - layer_time);
					layer_time *= c_type[c].thick[i] / vel[i];
					crust_time += layer_time;
				}
			} else {
				// Only add from source depth to bottom of this layer
				layer_time = vel[i] * ( dtdd / Config.KM_PER_DEG);
				layer_time = layer_time * layer_time;
				if (layer_time >= 1.0) {
					logger.debug(String.format("WARN: layer_time = %f", layer_time));
				} else {
					layer_time = 1. / Math.sqrt(1. - layer_time);
					layer_time *= cumulative_thick - depth;
					layer_time /= vel[i];
					crust_time += layer_time;
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("calc_crust_corr:dtdd=%.3f time %.3f cf jb %.3f", dtdd,
				crust_time, jb_crust_time));
		}

		/* If the event is at the surface then correct for elevation again,
		   because some of this has already been applied, and we need to add
		   in that for the event. */
		if (depth == 0.0 && elev != Config.NULLVAL) {
			/* Correct to the level of the mantle used by Jeffreys-Bullen */
			uplift = c_type[c].thick[8] + extra_mantle - 33.;
			/* Correct to uplifted base of crust */
			elev_diff = elev / 1000. - uplift;
			// The elevation term is dropped if elev_diff would remove more than the whole of layer
			// 2.
			if (( c_type[c].thick[2] + elev_diff) < 0.0) {
				logger.debug(String.format("WARN: calc_crust_corr: elev_diff=%f", elev_diff));
			} else {
				layer_time = vel[2] * ( dtdd / Config.KM_PER_DEG);
				layer_time = layer_time * layer_time;
				layer_time = 1. / Math.sqrt(1. - layer_time);
				layer_time *= elev_diff / vel[2];
				elev_corr = layer_time;
			}
			if (logger.isDebugEnabled()) {
				StringBuffer sb = new StringBuffer();
				sb.append(String.format("calc_crust_corr: uplift=%.3f ", uplift));
				sb.append(String.format("elev_diff=%.3f ", elev_diff));
				sb.append(String.format("elev_corr=%.3f", elev_corr));
				logger.debug(sb.substring(0));
			}
		}
		
		return (crust_time + iso_corr - jb_crust_time + elev_corr);
	}
	
	/**
	 * The ellipticity term is always added. Crust terms apply only to P and S beyond 20 degrees,
	 * and only when crust_corr_on is 1. Otherwise the station elevation term applies when
	 * elev_corr_on is 1. Other phases beyond 20 degrees with the crust switch on get neither.
	 * Always returns 0.
	 */
	public static int correct_ttime(ISCSol sp, ISCPha pp) {
		double geoid_corr, source_corr, station_corr;
		double elev;
		StringBuffer sb = new StringBuffer();
		
		geoid_corr = calc_geoid_corr(sp.lat, pp);
		pp.ttime += geoid_corr;
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("correct_ttime: %s geoid_corr=%.3f", pp.sta, geoid_corr));
		}

		if (Config.crust_corr_on == 1 && pp.delta > CRUST_CORR_MIN_DELTA) {
			if (pp.phase.equals("P")) {
				// At the source
				elev = Config.NULLVAL;
				source_corr = calc_crust_corr('P', sp.lat, sp.lon, sp.depth, elev, pp.dtdd);
				// At the station
				if (Config.elev_corr_on == 1) {
					elev = pp.sta_elev;
				} else {
					elev = Config.NULLVAL;
				}
				// Depth 0 lets the station side take the elevation term when elev is known.
				station_corr = calc_crust_corr('P', pp.sta_lat, pp.sta_lon, 0, elev, pp.dtdd);
				if (logger.isDebugEnabled()) {
					sb.append(String.format("correct_ttime:P: %s ", pp.sta));
					sb.append(String.format("source_corr=%.3f ", source_corr));
					sb.append(String.format("station_corr=%.3f", station_corr));
					logger.debug(sb.substring(0));
					sb.delete(0, sb.length());
				}
				pp.ttime += source_corr + station_corr;
			} else if ( pp.phase.equals("S")) {
				// At the source
				elev = Config.NULLVAL;
				source_corr = calc_crust_corr('S', sp.lat, sp.lon, sp.depth, elev, pp.dtdd);
				// At the station
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("correct_ttime:S: %s %.3f", pp.sta, pp.delta));
				}
				if (Config.elev_corr_on == 1) {
					// When elevation correction is off, elev is still NULLVAL from the source
					// step, so this matches the P branch.
					elev = pp.sta_elev;
				}
				station_corr = calc_crust_corr('S', pp.sta_lat, pp.sta_lon, 0, elev, pp.dtdd);
				if (logger.isDebugEnabled()) {
					sb.append(String.format("correct_ttime:S: %s ", pp.sta));
					sb.append(String.format("source_corr=%.3f ", source_corr));
					sb.append(String.format("station_corr=%.3f", station_corr));
					logger.debug(sb.substring(0));
					sb.delete(0, sb.length());
				}
				pp.ttime += source_corr + station_corr;
			}
		} else if (Config.elev_corr_on == 1) {
			station_corr = calc_elev_corr(pp);
			pp.ttime += station_corr;
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("correct_ttime: %s ", pp.sta));
				logger.debug(String.format("elev_corr=%.3f", station_corr));
			}
		}

		return (0);
	}
	
	/**
	 * Distance thresholds in degrees. The coefficient is 0.01 times the index of the first
	 * threshold not below the rounded delta. Example: delta 30 stops at 41, index 3, giving 0.03.
	 * A rounded delta above 180 runs past the end of the array.
	 */
	private static final int delta_step[] = {9,13,22,41,63,72,83,124,140,180};
	public static double calc_geoid_corr(double lat, ISCPha pp) {
		double sta_hams, epi_hams;
		double elcor;
		double geoid_corr;
		int i;

		epi_hams = height_above_mean_sphere(lat * Config.TORAD);
		sta_hams = height_above_mean_sphere(pp.sta_lat * Config.TORAD);

		if (!pp.phase.equals("PKP")) {
			for (i = 0; (int)(pp.delta + 0.5) > delta_step[i]; i++);
			elcor = 0.01 * i;
		} else if (pp.delta < 140.0) {
			elcor = 0.1;
		} else {
			elcor = 0.094;
		}
		geoid_corr = elcor * (epi_hams + sta_hams);

		return (geoid_corr);
	}
	
	/**
	 * Example: at the equator 10.738 - 3.549 - 0.023 = 7.166. At either pole -10.738 - 3.549 -
	 * 0.023 = -14.31.
	 */
	private static double height_above_mean_sphere(double lat) {
		/* 
		 * Approximate height of the WGS84 ellipsoid above a mean spherical Earth.
		 * Arguments:
		 * lat	Geographical latitude in radians
		 */
		return (10.738 * Math.cos(2. * lat) - 3.549 - 0.023 * Math.cos(4. * lat));
	}
	
	public static void main(String[] args) {
		// Prints the last crust description as a check that the key table loaded.
		System.out.println(c_type[359].descrip);
	}
}
