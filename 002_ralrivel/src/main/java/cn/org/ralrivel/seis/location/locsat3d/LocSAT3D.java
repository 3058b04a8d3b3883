/*
 * Locates a seismic event from arrival times, azimuths and slownesses with a 3-D travel-time
 * model, and writes the solution back into the caller's origin, origerr, assoc and locator_errors
 * records. locate_event first loads the station list through setup_sites. It loads the travel-time
 * tables through setup_tttables3d only while first_table_read is set, and those fields stay on the
 * instance for later calls. It then flattens each arrival into time, azimuth and slowness data
 * rows, hands them to Locsat0.locsat0, and maps residuals, error codes and station geometry back
 * to the arrival each row came from. main0 reads control, station and phase files and reuses one
 * instance for every event in the data file.
 */
package cn.org.ralrivel.seis.location.locsat3d;

import cn.org.ralrivel.seis.location.locsat.LocSAT;
import cn.org.ralrivel.seis.location.locsat.LocsatControl;
import cn.org.ralrivel.seis.location.locsat.Phase;
import cn.org.ralrivel.seis.location.locsat.PhaseDataHeader;
import cn.org.ralrivel.seis.location.locsat3d.libloc.Locsat0;
import cn.org.ralrivel.seis.location.locsat3d.libloc.TBTT3D;
import cn.org.ralrivel.seis.regions.RegionsFE;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;
import org.netlib.util.floatW;
import org.netlib.util.intW;

/**
 * this is a 3D locator
 * 
 * Set message passing between java code and locsat code
 * 
 * <li>use setup_sites to receive information about all stations in the network</li>
 * <li>use setup_tttables3d to open travel-times tables for the phases in which we are interested</li>
 * <li>use locate_event to actually locate the event</li>
 */
public class LocSAT3D {

	static Logger logger = Logger.getLogger(LocSAT3D.class);

	/// name of directory contain travel-time tables 
	String dir;
	/// array of pointers to names of phase types that are supported (allocated by setup_tttables3d) */
	String[] phase_type_ptr;
	/// number of phase types supported */
	int num_phase_types;
	/// object containing time-distance (and other) tables for traveltime calculation 
	TBTT3D tbtt3d;
	/**
	 * Stays true until a table load succeeds and is set back to true when setup_tbtt3d fails, so
	 * the next locate_event call tries the load again.
	 */
	boolean first_table_read = true;

	/// length of dir/prefix string */
	int len_dir;
	/// distance (deg) from data point to extrapolate to calculate traveltime derivative wrt distance 
	int extrap_distance;
	/// depth (km) to extrapolate to calculate traveltime derivative wrt depth */
	int extrap_depth;
	/// if datum falls in interpolation "hole", select non-zero value to extrapolate into hole 
	int extrap_in_hole;
	/// number of stations in station list */
	int num_sta;
	/// network for the current list of sites */
	String net;
	/// length of station ID string */
	int len_sta_id;
	/// array of station codes allocated by setup_sites */
	String[] sta_id;
	/// station latitude (deg) allocated by setup_sites */
	float[] sta_lat;
	/// station longitude (deg) allocated by setup_sites */
	float[] sta_lon;
	/// station elevation (km) allocated by setup_sites 
	float[] sta_elev;
	/// station correction (sec) allocated by setup_sites 
	float[] sta_cor;
	/// flags that this is the first time through setup_sites 
	boolean first_site_list = true;

	/**
	 * Phase list that locate_event always passes on its first table load; a caller of locate_event
	 * cannot choose other phases.
	 */
	static String[] default_phases = { "Pn", "Pg", "PmP", "Sn", "Sg", "SmS" };

	/**
	 * Returns 0 without touching the arrays when a previous list was loaded under the same
	 * non-null network name, so new_sites is then ignored. With a null name, as main0 passes, the
	 * arrays are rebuilt on every call. The name is recorded before the list is checked.
	 */
	public int setup_sites(String new_net, LocSAT.Site new_sites[], int new_num_sta) {
		if (!first_site_list && new_net != null && net != null && new_net.equals(net)) {
			return (0);
		} else {
			if (new_net != null) {
				net = new String(new_net);
			}
		}

		if (new_num_sta == 0 || new_sites == null) {
			logger.warn("Error setup_sites: Null station list");
			return (LocSAT.SSerror1);
		}

		first_site_list = false;
		// new_sites must hold at least new_num_sta non-null entries; only that many are copied,
		// even when the array is longer (main0 passes a 2500-slot array).
		num_sta = new_num_sta;
		len_sta_id = 7;

		sta_id = new String[num_sta];
		sta_lat = new float[num_sta];
		sta_lon = new float[num_sta];
		sta_cor = new float[num_sta];
		sta_elev = new float[num_sta];

		for (int i = 0; i < num_sta; i++) {

			sta_id[i] = new_sites[i].sta;
			sta_lat[i] = new_sites[i].lat;
			sta_lon[i] = new_sites[i].lon;
			sta_elev[i] = new_sites[i].elev;
			// Every station correction is zeroed; Site supplies no correction value here.
			sta_cor[i] = (float) 0.;
		}

		return (0);
	}

	/**
	 * Skips the reload only when tables were loaded before, the directory string is equal and
	 * lstcmp matches the phase lists. Otherwise it builds a fresh TBTT3D and maps setup_tbtt3d's
	 * status: 1 gives TTerror2, 2 gives TTerror3, any other nonzero value gives TTerror4.
	 */
	int setup_tttables3d(String new_dir, String prefix, String[] new_phase_types, int new_num_phase_types) {

		if (new_num_phase_types == 0 || new_phase_types == null) {
			logger.warn("Error setup_tttables: Null phase_type list");
			return (LocSAT.TTerror1);
		}

		if (!first_table_read)
			if (new_dir.equals(dir))
				if (LocSAT.lstcmp(phase_type_ptr, new_phase_types))
					return (0);

		// The flag is cleared before loading and restored on failure; dir and phase_type_ptr still
		// keep the requested values even when the load fails.
		first_table_read = false;
		dir = new String(new_dir);
		len_dir = dir.length();

		num_phase_types = new_num_phase_types;
		phase_type_ptr = new String[num_phase_types];
		for (int i = 0; i < num_phase_types; i++)
			phase_type_ptr[i] = new_phase_types[i];

		// A new TBTT3D replaces any earlier one, so the tables from a previous load are dropped.
		tbtt3d = new TBTT3D();

		int ierr = tbtt3d.setup_tbtt3d(dir, prefix, phase_type_ptr, num_phase_types);
		if (ierr != 0)
			first_table_read = true;

		if (ierr == 0)
			return (0);
		else if (ierr == 1) {
			logger.warn("setup_tttables: Error opening travel-time tables");
			return (LocSAT.TTerror2);
		} else if (ierr == 2) {
			logger.warn("setup_tttables: Error reading travel-time tables: Unexpected E-O-F");
			return (LocSAT.TTerror3);
		} else {
			logger.warn("setup_tttables: Unknown error reading travel-time tables");
			return (LocSAT.TTerror4);
		}
	}

	/**
	* This is a driver routine for the 3-D version of LocSAT.
	* 
	* 
	* @param network network of current site list
	* @param sites site list
	* @param num_sites number of sites in the list
	* @param arrival arrival list
	* @param assoc assoc list
	* @param origin origin to be updated
	* @param origerr origin error filled
	* @param locator_params location parameters
	* @param locator_errors errors using to fill assoc list
	* @param num_obs number of arrivals
	* @return locator status
	*/
	public int locate_event(String network, LocSAT.Site sites[], int num_sites, LocSAT.Arrival[] arrival,
									LocSAT.Assoc[] assoc, LocSAT.Origin origin, LocSAT.Origerr origerr,
									LocSAT.Locator_params locator_params, LocSAT.Locator_errors locator_errors[], int num_obs) {

		// floatW and intW are mutable boxes; locsat0 writes its results into their val fields,
		// which are read after the call.
		floatW lat = new floatW(0.f);
		floatW lon = new floatW(0.f);
		floatW depth = new floatW(0.f);
		floatW torg = new floatW(0.f);
		floatW semi_major_axis = new floatW(0.f);
		floatW semi_minor_axis = new floatW(0.f);
		floatW strike = new floatW(0.f);
		floatW sxx = new floatW(0.f);
		floatW syy = new floatW(0.f);
		floatW szz = new floatW(0.f);
		floatW stt = new floatW(0.f);
		floatW sxy = new floatW(0.f);
		floatW sxz = new floatW(0.f);
		floatW syz = new floatW(0.f);
		floatW stx = new floatW(0.f);
		floatW sty = new floatW(0.f);
		floatW stz = new floatW(0.f);
		floatW sighat = new floatW(0.f);
		floatW snssd = new floatW(0.f);
		intW ndf = new intW(0);
		floatW depth_error = new floatW(0.f);
		floatW origin_time_error = new floatW(0.f);
		intW igap = new intW(0);
		intW niter = new intW(0);
		intW ierr = new intW(0);

		/*
		  Local Variables
		*/

		floatW lat_init = new floatW(0.f);
		floatW lon_init = new floatW(0.f);
		floatW depth_init = new floatW(0.f);
		floatW fixing_depth = new floatW(0.f);
		floatW est_std_error = new floatW(0.f);
		floatW azimuth_wt = new floatW(0.f);
		floatW damp = new floatW(0.f);
		PrintWriter pwOut = null;

		boolean error_found = false;

		int loc_err;
		// Stations are set up before any argument checks, so a bad site list aborts before tables
		// or observations are examined.
		if ((loc_err = setup_sites(network, sites, num_sites)) != 0) {
			logger.warn("locate_event: Aborting location process");
			return(loc_err);
		}
		// Tables load from locator_params.prefix only while none are loaded, so a later call with
		// a different prefix keeps the old tables. For example, prefix "/tt/tab" splits into
		// directory "/tt" and table prefix "tab".
		if (first_table_read) {
			String new_dir = (new File(locator_params.prefix)).getParent();
			int new_num_phase_types = default_phases.length;
			String[] new_phase_types = default_phases;
			if ((loc_err = setup_tttables3d(new_dir, (new File(locator_params.prefix)).getName(), new_phase_types, new_num_phase_types)) != 0)
				return(loc_err);
		}

		if (num_obs == 0 || arrival == null) {
			logger.warn("Warning locate_event: No observations to process");
			return(LocSAT.GLerror7);
		}
		if (assoc == null) {
			logger.warn("Error locate_event: Bad assoc data");
			return(LocSAT.GLerror8);
		}
		if (origin == null) {
			logger.warn("Error locate_event: Bad origin pointer");
			return(LocSAT.GLerror9);
		}
		if (origerr == null) {
			logger.warn("Error locate_event: Bad origerr pointer");
			return(LocSAT.GLerror10);
		}

		int i;
		// assoc[i] must describe arrival[i] with the same arid, and both arrays need at least
		// num_obs entries.
		for (i = 0; i < num_obs; i++)
			if (arrival[i].arid != assoc[i].arid) {
				logger.warn("Error locate_event: Mismatch between arrival/assoc.");
				return(LocSAT.GLerror11);
			}

		/* fill the location parameters */
		lat_init.val = locator_params.lat_init;
		lon_init.val = locator_params.lon_init;
		depth_init.val = locator_params.depth_init;
		est_std_error.val = locator_params.est_std_error;
		int num_dof= locator_params.num_dof;
		float conf_level = locator_params.conf_level;
		damp.val = locator_params.damp;
		int max_iterations = locator_params.max_iterations;
		boolean fix_depth = locator_params.fix_depth;

		boolean verbose = locator_params.verbose;
		String outfile_name = locator_params.outfile_name;

		fixing_depth.val = locator_params.fixing_depth;
		
		lat_init.val = origin.lat;
		lon_init.val = origin.lon;
		// With use_location false, both starting coordinates are set to -999 instead of origin's
		// position.
		if (!locator_params.use_location) {
			lon_init.val = (float) - 999.;
			lat_init.val = (float) - 999.;
		}

		// A fixed depth also becomes the starting depth handed to locsat0.
		if (fix_depth) {
		   depth_init.val = fixing_depth.val;
		}

		// Each observation yields at most three rows: one time row always, plus an azimuth row and
		// a slowness row when valid. 3 * num_obs is therefore an upper bound on num_data.
		int max_data = 3 * num_obs;

		String[] data_phase_type = new String[max_data];
		String[] data_sta_id = new String[max_data];
		String[] data_type = new String[max_data];
		String[] data_defining = new String[max_data];
		float[] obs_data =  new float[max_data];
		float[] data_std_err =  new float[max_data];
		int[] data_arrival_id_index =  new int[max_data];
		int[] obs_data_index = new int[max_data];

		// Station-indexed outputs from locsat0; rows reach them through sta_index.
		float[] sta_delta =  new float[num_sta];
		float[] sta_azimuth =  new float[num_sta];
		float[] sta_back_azimuth =  new float[num_sta];
		float[] data_importances =  new float[max_data];
		float[] zfimp =  new float[max_data];
		float[] data_residual =  new float[max_data];
		int[] sta_index = new int[max_data];
		int[] data_err_code = new int[max_data];
		
		
		int num_data = 0;
		// Searches for the first valid time, then takes the minimum over all valid times. If none
		// is valid the offset stays 0.
		for (i = 0; ( i < num_obs ) && (!LocSAT.VALID_TIME (arrival[i].time)); i++);
		double time_offset;
	    if ( i < num_obs )
	    	time_offset = arrival[i].time;
	    else
	    	time_offset = 0;
	    	    
		for (i = 0; i < num_obs; i++)
		    if (LocSAT.VALID_TIME (arrival[i].time))
		    	time_offset = Math.min (time_offset, arrival[i].time);

		// Rows for one arrival stay adjacent, with time first. obs_data_index records the arrival
		// each row came from. For example, arrival 0 with time and azimuth and arrival 1 with time
		// only give rows t, a, t with indices 0, 0, 1.
		for (i = 0; i < num_obs; i++) {
		    data_arrival_id_index[num_data] = arrival[i].arid;
		    data_sta_id[num_data] = arrival[i].sta; 
		    data_type[num_data] = "t"; 
		    data_defining[num_data] = assoc[i].timedef; 
		    data_phase_type[num_data] = assoc[i].phase; 

		    // Times are stored relative to the earliest arrival because a float cannot hold epoch
		    // seconds finely. Near 1.7e9 s its step is 128 s, while offsets like 2.3 s keep
		    // millisecond detail. For example, times 1000.5 and 998.2 give offset 998.2 and data
		    // 2.3 and 0.
		    obs_data[num_data] = (float) (arrival[i].time - time_offset);

		    data_std_err[num_data] = arrival[i].deltim;
		    obs_data_index[num_data] = i;
		    num_data++;

		    if (LocSAT.VALID_SEAZ (arrival[i].azimuth)) {
			data_arrival_id_index[num_data] = arrival[i].arid;
			data_sta_id[num_data] = arrival[i].sta; 
			data_type[num_data] = "a"; 
			data_defining[num_data] = assoc[i].azdef; 
			data_phase_type[num_data] = assoc[i].phase; 

			obs_data[num_data] = arrival[i].azimuth;
			data_std_err[num_data] = arrival[i].delaz;
			obs_data_index[num_data] = i;
			num_data++;
		    }

		    if (LocSAT.VALID_SLOW (arrival[i].slow)) {
			data_arrival_id_index[num_data] = arrival[i].arid;
			data_sta_id[num_data] = arrival[i].sta; 
			data_type[num_data] = "s"; 
			data_defining[num_data] = assoc[i].slodef; 
			data_phase_type[num_data] = assoc[i].phase; 

			obs_data[num_data] = arrival[i].slow;
			data_std_err[num_data] = arrival[i].delslo;
			obs_data_index[num_data] = i;
			num_data++;
		    }
		}
		// If the verbose file cannot be opened, verbose is switched off, so locsat0 receives
		// verbose false with a null writer.
		if (verbose) {
			try {
			    pwOut = new PrintWriter(new FileWriter(outfile_name));
			} catch (IOException ioEx) {
				verbose = false;
				logger.warn("Could not open " + outfile_name);
			}
		}

		// locsat0 fills the boxed outputs and the per-row residual, error-code and sta_index
		// arrays, and reports its status in ierr.
		Locsat0.locsat0(data_sta_id, data_phase_type, data_type, data_defining,
			 obs_data, data_std_err, data_arrival_id_index,
			 num_data, sta_id, sta_lat, sta_lon,
			 sta_elev, sta_cor, num_sta, tbtt3d,
			 time_offset,
			 lat_init, lon_init, depth_init, est_std_error, num_dof,
			 conf_level,
			 azimuth_wt, damp, max_iterations, 
			 verbose, fix_depth, outfile_name, pwOut,
			 lat, lon, depth, torg, sighat, snssd, ndf,
			 semi_major_axis, semi_minor_axis, strike, depth_error,
			 origin_time_error, sxx, syy, szz, stt, sxy, sxz, syz,
			 stx, sty, stz,
			 sta_delta, sta_azimuth, sta_back_azimuth,
			 data_importances, zfimp, data_residual, 
			 sta_index,
			 data_err_code,
			 igap, niter, ierr);

		// verbose is true here only when the writer was opened above, so pwOut is non-null.
		if (verbose)
			pwOut.close();

		// Status codes matched in this chain are only logged. origin, origerr and assoc are
		// updated only in the final branch, and the code is returned unchanged.
		if (ierr.val == LocSAT.GLerror6)
			logger.warn("locate_event: Error 6 from locsat0: SVD routine can't decompose matrix\n");
		else if (ierr.val == LocSAT.GLerror5)
			logger.warn("locate_event: Error 5 from locsat0: Insufficient data for a solution\n");
		else if (ierr.val == LocSAT.GLerror4)
			logger.warn("locate_event: Error 4 from locsat0: Too few data to constrain O.T.\n");
		else if (ierr.val == LocSAT.GLerror3)
			logger.warn("locate_event: Error 3 from locsat0: Too few usable data\n");
		else if (ierr.val == LocSAT.GLerror2)
			logger.warn("locate_event: Error 2 from locsat0: Solution did not converge\n");
		else if (ierr.val== LocSAT.GLerror1)
			logger.warn("locate_event: Error 1 from locsat0: Exceeded maximum iterations\n");
		else {
			// A NaN coordinate returns 6 before anything is written into origin.
			if ( Float.isNaN(lat.val) || Float.isNaN(lon.val) || Float.isNaN(depth.val) ) {
				logger.warn("locate_event: SVD routine can't decompose matrix, SVD return NaN\n");
				ierr.val = 6;
				return ierr.val;
			}
			origin.lat = lat.val;
			origin.lon = lon.val;
			origin.depth = depth.val;
			origin.algorithm = "LocSAT";

			// The author string is "Locator:" followed by the USER environment variable when it is
			// set.
			origin.auth = "Locator:";
			String user = System.getenv("USER");
			if (user != null)
				origin.auth += user;

			// Region number from RegionsFE for the solved epicentre.
			origin.grn = RegionsFE.getFeGeoRegionNum (lat.val, lon.val);

			origin.igap = igap.val;
			
			origerr.sdobs = sighat.val;
			origerr.sxx = sxx.val;
			origerr.syy = syy.val;
			origerr.szz = szz.val;
			origerr.sxy = sxy.val;
			origerr.sxz = sxz.val;
			origerr.syz = syz.val;
			origerr.stt = stt.val;
			origerr.stx = stx.val;
			origerr.sty = sty.val;
			origerr.stz = stz.val;
			origerr.smajax = semi_major_axis.val;
			origerr.sminax = semi_minor_axis.val;
			origerr.stime = origin_time_error.val;
			origerr.sdepth = depth_error.val;
			// A negative strike other than -1 is raised in steps of 180 until it is non-negative,
			// e.g. -250 becomes -70, then 110. -1, the value main0 presets for an unset field,
			// passes through.
			if (strike.val < 0.0 && strike.val != -1.0)
				while (strike.val < 0.0)
					strike.val += 180.f;
			origerr.strike = strike.val;

			if (ierr.val == LocSAT.GLerror4) {
				logger.warn("locate_event: Error 4 from locsta0: Unconstrained origin time");
				origin.time = -9.999999999999E09;
				origerr.stt = stt.val;
				origerr.stx = stx.val;
				origerr.sty = sty.val;
				origerr.stz = stz.val;
			} else if (ierr.val == 0) {
				// torg is relative to time_offset and is shifted back to absolute time. For
				// example, offset 998.2 and torg -5.1 give 993.1.
				origin.time = (double) torg.val + time_offset;
			}

			int j;
			// Because the time row of an arrival precedes its azimuth and slowness rows, the -999
			// reset of azres and slores is overwritten by real residuals when those rows follow.
			// Any nonzero error code sets that datum's defining flag to "n".
			for (i = 0; i < num_data; i++) {
			    j = obs_data_index[i];
			    locator_errors[j].arid = data_arrival_id_index[i];
			    if (data_type[i].equals("t")) {
				if (ierr.val != 4) {
					assoc[j].timeres = data_residual[i];
					locator_errors[j].time = data_err_code[i];
					if (data_err_code[i] != 0) {
					    error_found = true;
					    assoc[j].timedef = "n";
					}
				}
				assoc[j].azres = -999.0F;
				assoc[j].slores = -999.0F;
			    }
			    else if (data_type[i].equals("a")) {
				assoc[j].azres = data_residual[i];
				locator_errors[j].az = data_err_code[i];
				if (data_err_code[i] != 0) {
				    error_found = true;
				    assoc[j].azdef = "n";
				}
			    }
			    else if (data_type[i].equals("s")) {
				assoc[j].slores = data_residual[i];
				locator_errors[j].slow = data_err_code[i];
				if (data_err_code[i] != 0) {
				    error_found = true;
				    assoc[j].slodef = "n";
				}
			    }
			    // Flags only the arrival whose row just reported an error, then clears the flag so
			    // the next row starts fresh.
			    if (error_found) {
				locator_errors[j].arid = assoc[j].arid;
				error_found = false;
			    }
			}

			// sta_index is 1-based, hence the -1. Every row of one arrival points at the same
			// station, so repeated writes for that arrival store the same delta and azimuths.
			for (i = 0; i < num_data; i++) {
			    j = obs_data_index[i];
			    int k = sta_index[i] - 1;
			    assoc[j].delta = sta_delta[k];
			    assoc[j].seaz  = sta_back_azimuth[k];
			    assoc[j].esaz  = sta_azimuth[k];
			}

			// ndef counts arrivals whose timedef is "d", which requires timedef to be non-null for
			// every assoc. nass is num_obs after the loop.
			i = 0; j = 0;
			for (; i < num_obs; i++)
			    if (assoc[i].timedef.equals("d"))
					j++;

			origin.ndef = j;
			origin.nass = i;
		}
		return( ierr.val );
	}
	/* This function finds the phase type index corresponding to the given
	   phase string. If there is no match, -1 is returned.
	   */
	int find_phase(String phase){
		// Searches only the names from the last setup_tttables3d call and keeps the first match.
		// Before any load, num_phase_types is 0, so the loop never reads the null phase_type_ptr.
		int i, n=-1;

		for (i = 0; i < num_phase_types; i++)
			if ( phase.equals(phase_type_ptr[i]) ){
				n = i;
				break;
			}
		return(n);
	}
    // example
    public static void main(String[] args) throws Exception {
        // Logging is configured from LocSAT.properties before main0 runs.
        Log4jConfig.loadForMain("LocSAT.properties");
        main0(args);
    }

	public static void main0(String[] args) throws Exception {
		// A single locator serves all events, so the travel-time tables load once and are reused.
		LocSAT3D locSAT3D = new LocSAT3D();

		// These names are used for any option not given on the command line.
		String outFile="out", staFile="sta", inFile="in", ctlFile="ctl";

		Options options = new Options();

		Option help = new Option("h", "print this message");

		// OptionBuilder keeps static state that each create call consumes and resets, so every
		// withArgName, hasArg and withDescription group must directly precede its own create.
		OptionBuilder.withArgName("Control filename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("contains information on how to perform the location");
		Option ctl = OptionBuilder.create("c");

		OptionBuilder.withArgName("Station filename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("contains station information");
		Option sta = OptionBuilder.create("s");

		OptionBuilder.withArgName("Data filename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("contains observed phase data");
		Option in = OptionBuilder.create("d");
		
		OptionBuilder.withArgName("Output  filename");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("contains location result");
		Option out = OptionBuilder.create("o");
		
		options.addOption(help).addOption(ctl).addOption(sta)
			.addOption(in).addOption(out);

		CommandLineParser parser = new BasicParser();
		CommandLine cmd = parser.parse( options, args);
		// With no arguments or with -h, the usage is printed and the process exits with -1.
		if ( args.length == 0 ||
			cmd.hasOption(help.getOpt()) ) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp( "java -cp LocSAT.jar cn.org.ralrivel.seis.location.locsat3d.LocSAT3D", options );
			System.exit(-1);
		}

		if ( cmd.hasOption(ctl.getOpt()) )
			ctlFile = cmd.getOptionValue(ctl.getOpt());

		if ( cmd.hasOption(sta.getOpt()) )
			staFile = cmd.getOptionValue(sta.getOpt());

		if ( cmd.hasOption(in.getOpt()) )
			inFile = cmd.getOptionValue(in.getOpt());
		
		if ( cmd.hasOption(out.getOpt()) )
			outFile = cmd.getOptionValue(out.getOpt());

		LocSAT.Site [] sites = new LocSAT.Site[2500];
		LocSAT.Locator_params locator_params = new LocSAT.Locator_params();
		LocSAT.Origerr origerr = new LocSAT.Origerr();
		LocSAT.Origin origin = new LocSAT.Origin();
		// A null network name makes setup_sites rebuild the station arrays on every event.
		String newnet = null;
		int num_obs = 0, num_data = 0, num_sta = 0;

		locator_params.outfile_name = outFile;
		LocsatControl locsatCtl = new LocsatControl();
		locsatCtl.parse(new File(ctlFile));

		// locate_event splits this path back into parent directory and file name when it loads the
		// tables.
		locator_params.prefix = locsatCtl.getDirTT()+File.separator
								+locsatCtl.getPrefixTT();
		locator_params.cor_level = 0;
		locator_params.fix_depth = locsatCtl.isFixDepth();
		locator_params.verbose = locsatCtl.isVerbose();
		locator_params.conf_level = (float) locsatCtl.getConfidenceLevel();
		locator_params.damp = (float) locsatCtl.getDamp();
		locator_params.est_std_error = (float) locsatCtl.getEst_std_err();
		locator_params.num_dof = locsatCtl.getNum_dof();
		locator_params.max_iterations = locsatCtl.getMaxIterations();
		locator_params.use_location = locsatCtl.isUseLocation();
		
		BufferedReader br = new BufferedReader(new FileReader(staFile));
		String line = null;
		StringTokenizer st = null;
		num_sta = 0;
		// Each station line gives whitespace-separated code, latitude, longitude and elevation.
		// Extra tokens are ignored; a missing token makes nextToken throw.
		while ((line = br.readLine()) != null) {
			sites[num_sta] = new LocSAT.Site();
			st = new StringTokenizer (line);
			sites[num_sta].sta = st.nextToken();
			sites[num_sta].lat = Float.parseFloat(st.nextToken());
			sites[num_sta].lon = Float.parseFloat(st.nextToken());
			sites[num_sta].elev = Float.parseFloat(st.nextToken());
			num_sta++;
		}
		if (num_sta >= 2500 )
			logger.warn("Number of stations greater than dimension 2500 remaining Stations ignored!");
		br.close();
		
		br =  new BufferedReader(new FileReader(inFile));
		PhaseDataHeader pd;
		// Each event is a header line followed by the number of phase lines the header announces;
		// the loop ends when no header line is left.
		while (true) {
            long now = System.currentTimeMillis();
			pd = new PhaseDataHeader();
			line = br.readLine();
			if (line == null)
				break;
			pd.parse(line);
			locator_params.lat_init = pd.getLatInit();
			locator_params.lon_init = pd.getLonInit();
			locator_params.depth_init = pd.getDepthInit();
			num_data = pd.getNumData();
			double origin_time_init = pd.getOriginTimeInit();
			
			origin.lat = locator_params.lat_init;
			origin.lon = locator_params.lon_init;
			origin.depth = locator_params.depth_init;
			// Error fields are preset to -1, so any field locate_event leaves untouched reads -1.
			origerr.sdobs = -1.0F;
			origerr.smajax = -1.0F;
			origerr.sminax = -1.0F;
			origerr.strike = -1.0F;
			origerr.stime = -1.0F;
			origerr.sdepth = -1.0F;
			origerr.sxx = -1.0F;
			origerr.sxz = -1.0F;
			origerr.syz = -1.0F;
			origerr.syy = -1.0F;
			origerr.szz = -1.0F;
			origerr.sxy = -1.0F;
			origerr.stt = -1.0F;
			origerr.stx = -1.0F;
			origerr.sty = -1.0F;
			origerr.stz = -1.0F;

			// Sized by data lines. The observation count can be smaller because azimuth and
			// slowness lines join the preceding time line's arrival.
			LocSAT.Arrival arrival[] = new LocSAT.Arrival[num_data];
			LocSAT.Assoc assoc[] = new LocSAT.Assoc[num_data];
			LocSAT.Locator_errors locator_errors[] = new LocSAT.Locator_errors[num_data];
			for (int i = 0; i < num_data; i++) {
				arrival[i] = new LocSAT.Arrival();
				assoc[i] = new LocSAT.Assoc();
				locator_errors[i] = new LocSAT.Locator_errors();
			}
			// Only the first assoc receives an orid.
			assoc[0].orid = 90000001;
			locator_params.fixing_depth = locator_params.depth_init;
			num_obs = 0;

			int n;
			// A "t" line opens a new arrival, except on the first line, while "a" and "s" lines
			// add to the current one, so each arrival's time line must come first. For example,
			// lines t, a, t, s give two arrivals, the first with t and a, the second with t and s.
			for (n=0; n < num_data && (line = br.readLine()) != null; n++) {
				Phase ph = new Phase();
				ph.parse(line);
				if (ph.getDataType().equals("t")) {
					if (n!=0)
						num_obs++;
					arrival[num_obs].time = origin_time_init + ph.getDatum();
					// Placeholders that a following "a" or "s" line replaces.
					arrival[num_obs].azimuth = -1.0F;
					arrival[num_obs].slow = -1.0F;
					arrival[num_obs].deltim = ph.getStdErr();
					assoc[num_obs].timedef = ph.getArrivalType();
				} else if (ph.getDataType().equals("a")) {
					arrival[num_obs].azimuth = ph.getDatum();
					arrival[num_obs].delaz = ph.getStdErr();
					assoc[num_obs].azdef = ph.getArrivalType();
				} else if (ph.getDataType().equals("s")) {
					arrival[num_obs].slow = ph.getDatum();
					arrival[num_obs].delslo = ph.getStdErr();
					assoc[num_obs].slodef = ph.getArrivalType();
				}
				arrival[num_obs].arid = ph.getId();
				assoc[num_obs].arid = ph.getId();
				arrival[num_obs].sta = ph.getStationCode();
				assoc[num_obs].sta = ph.getStationCode();
				assoc[num_obs].phase = ph.getPhase();
			}
			// num_obs held the index of the last arrival; adding one turns it into a count, e.g.
			// index 1 becomes 2 observations.
			num_obs++;
			if (n >= 2500)
				logger.warn("Number of data greater than dimension: 2500, remaining Data ignored!");

			int status = locSAT3D.locate_event(newnet, sites, num_sta, arrival, assoc, origin, origerr,
												locator_params, locator_errors, num_obs);
			status++;  status--;
			// origin is reused across events, so when locate_event does not set origin.time, the
			// time printed is the one left from before. Seconds are converted to milliseconds for
			// Date.
			Date date = new Date((long)(origin.time*1000));
			System.out.printf("Origin time: %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL\n\n", date );

            // Elapsed milliseconds for the event, including parsing of its lines.
            System.out.println("locsat time: " + (System.currentTimeMillis() - now));
        }
		br.close();
	}

}
