package cn.org.ralrivel.seis.location.locsat;

import cn.org.ralrivel.seis.location.locsat.libloc.Locsat0;
import cn.org.ralrivel.seis.regions.RegionsFE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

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

public class LocSAT {

    static Logger logger = Logger.getLogger(LocSAT.class);

    /**
     * Each code equals its index in golocate_error_table, where index 0, "NA", means no error.
     */
    public static final int GLerror1 = 1;
    public static final int GLerror2 = 2;
    public static final int GLerror3 = 3;
    public static final int GLerror4 = 4;
    public static final int GLerror5 = 5;
    public static final int GLerror6 = 6;
    public static final int GLerror7 = 7;
    public static final int GLerror8 = 8;
    public static final int GLerror9 = 9;
    public static final int GLerror10 = 10;
    public static final int GLerror11 = 11;
    public static final int TTerror1 = 12;
    public static final int TTerror2 = 13;
    public static final int TTerror3 = 14;
    public static final int TTerror4 = 15;
    public static final int SSerror1 = 16;

    public static class Locator_params {
        public int num_dof; /* number of degrees of freedom for error ellipse */
        public float est_std_error; /* estimated standard error */
        public float conf_level; /* confidence level for error ellipse */
        public float damp; /* solution damping */
        public int max_iterations; /* max iterations before dropping out */
        public boolean fix_depth; /* true means solve for lat, lon, and time */
        public float fixing_depth; /* depth to fix at, km */

        public float lat_init; /* starting latitude */
        public float lon_init; /* starting longitude */
        public float depth_init; /* starting depth, km */

        /**
         * When false, locate_event passes -999 as the starting lat and lon.
         */
        public boolean use_location;
        public boolean verbose;
        public int cor_level;
        public String outfile_name; /* name of file to hold output */
        public String prefix; /* path prefix of the tt tables */
        /**
         * The value 1 selects the 3-D variant, which reads tt3dfile.
         */
        public int i3dttflag;
        public String tt3dfile;
    };

    public static class Locator_errors {
        public int arid, time, az, slow;
    };

    public static class Site { /* Structure to hold station coordinate */
        /* information */

        public String sta;
        public int ondate;
        public int offdate;
        public float lat;
        public float lon;
        public float elev;
        public String staname;
        public String statype;
        public String refsta;
        public float dnorth; /* North offset of instrument */
        public float deast; /* East offset of instrument */
        public String lddate;
    };

    public static class Arrival { /* structure to hold arrival data */
        /* associated with an origin */
        public String sta;
        public String chan;
        public double time;
        public int arid;
        public int stassid;
        public int chanid;
        public int jdate;
        public String iphase; /* read from arrival table */
        public String stype; /* "c":calibration shot, "e":earthquake, */
        /* "a":anthropogenic event, "o":other */
        public float deltim;
        public float azimuth;
        public float delaz;
        public float slow;
        public float delslo;
        public float ema;
        public float rect;
        public float amp;
        public float per;
        public float logat;
        public String clip;
        public String fm;
        public float snr; /* signal to noise ratio */
        public String qual; /* quality */
        public String auth;
        public int commid;
        public String lddate;
    };

    public static class Assoc { /* Structure to hold assoc data associated */
        /* with an origin */
        public int arid; /* arrival id, same as arrival.arid */
        public int orid; /* origin id, primary key for origin table */
        public String sta;
        public String phase;
        public float belief;
        public float delta; /* compute by locate_event */
        public float seaz; /* station to event azimuth */
        public float esaz; /* event to station azimuth */
        public float timeres;
        public String timedef; /* 'd':defining, 'n':nondefining */
        public float azres;
        public String azdef; /* 'd':defining, 'n':nondefining */
        public float slores;
        public String slodef; /* 'd':defining, 'n':nondefining */
        public float emares;
        public float wgt;
        public String vmodel;
        public int commid;
        public String lddate;

        /**
         * These stay at -1 until locate_event stores the locator's importance.
         */
        public float timeImp = (float) -1.0; /* importance of the time reading */
        public float azImp = (float) -1.0; /* importance of the azimuth reading */
        public float sloImp = (float) -1.0; /* importance of the slowness */

    };

    public static class Origerr {
        public long orid;
        public float sxx;
        public float syy;
        public float szz;
        public float stt;
        public float sxy;
        public float sxz;
        public float syz;
        public float stx;
        public float sty;
        public float stz;
        public float sdobs;
        public float smajax;
        public float sminax;
        public float strike;
        public float sdepth;
        public float stime;
        public float conf;
        public int commid;
        public String lddate;
    };

    public static class Origin {
        public float lat;
        public float lon;
        public float depth;
        public double time;
        public int orid;
        public int evid;
        public int jdate;
        public int nass;
        public int ndef;
        public int ndp;
        public int grn;
        public int igap;
        public String etype; /* event type */
        public float depdp;
        public String dtype;
        public float mb;
        public int mbid;
        public float ms;
        public int msid;
        public float ml;
        public int mlid;
        public String algorithm;
        public String auth; /* locator name + user ID */
        public long commid;
        public String lddate;
    };

    /**
     * The index into this table is the error code returned by the setup and locate calls.
     */
    String golocate_error_table[] = { "NA", "Locsat0:  Exceeded maximum iterations.", "Locsat0:  Solution did not converge.",
        "Locsat0:  Too few usable data.", "Locsat0:  Too few data to constrain O.T.", "Locsat0:  Insufficient data for a solution.",
        "Locsat0:  SVD routine cannot decompose matrix.", "Locate:  Warning - no observations to process.", "Locate:  Bad assoc data.",
        "Locate:  Bad origin data.", "Locate:  Bad origerr data.", "Locate:  Mismatch between arrival/assoc data.",
        "TT Tables:  Null wave id list.", "TT Tables:  Error opening tables.", "TT Tables:  Error reading tables, unexpected EOF.",
        "TT Tables:  Unknown error reading tables.", "Site Table:  Null station list." };

    /* Define some null values */
    /************************************************************************/
    public static final double NULL_TIME = -9.999999999999E09;

    public static final double STRIKE_NULL = -1.;
    public static final double STRIKE_MIN = 0.;
    public static final double STRIKE_MAX = 360.;

    /* Error return codes */
    public static final int ERR = -1;
    public static final int ERROR = 1;
    public static final int NOERROR = 0;

    /* Travel time table variables */
    String dir;
    String[] phase_type_ptr;
    int num_phase_types;
    int maxtbd;
    int maxtbz;
    float[][] tbd;
    float[][] tbz;
    float[][][] tbtt;
    float[] tbd1, tbz1, tbtt1; // 1-D array for fortran

    boolean first_table_read = true;
    int[] ntbd;
    int[] ntbz;
    int len_dir;

    /* n_p_t_ variables */
    int len_n_p_t = 9;

    /* extdepth_ variables (external variables) */
    int extrap_distance;
    int extrap_depth;
    int extrap_in_hole;

    /* site variables */
    int num_sta;
    String cortyp; /* correction type */
    int sta_cor_level; /* station correction level */

    String net;
    int len_sta_id;
    String[] sta_id;
    float[] sta_lat;
    float[] sta_lon;
    float[] sta_elev;
    float[] sta_cor;

    /* site list flag */
    boolean first_site_list = true;

    static String[] default_phases = { "LQ", "LR", "Lg", "P", "PKP", "PP", "PcP", "Pg", "Pn", "Rg", "S", "SKS", "SS", "ScS", "Sn", "Sg", "pP", "sP",
        "Pb", "Sb" };

    private void scanPrefix(String prefix) {
        File file = new File(prefix);
        logger.info("Prefix is: " + prefix);
        final String prefixTT = file.getName();

        File dirTT = file.getParentFile();
        maxtbz = 0;
        maxtbd = 0;

        Vector<String> phVec = new Vector<String>(8);
        for (File f : dirTT.listFiles()) {
            if (!f.isDirectory()) {
                String model = f.getName();
                // A table file is named <prefix name>.<phase> in the prefix's parent directory.
                // For prefix tt/iasp91, the file tt/iasp91.P yields phase P.
                if (model.startsWith(prefixTT + ".")) {
                    int[] z_d = getSizeOfTable(new File(dirTT, model));
                    // The largest depth and distance counts over all files are kept, so one array
                    // shape fits every phase.
                    if (maxtbz < z_d[0])
                        maxtbz = z_d[0];
                    if (maxtbd < z_d[1])
                        maxtbd = z_d[1];

                    int idx = model.indexOf('.');
                    String ph = model.substring(idx + 1);
                    phVec.add(ph);
                    if (logger.isDebugEnabled())
                        logger.debug(String.format("model=%s, phase=%s", model, ph));
                }
            }
        }
        if (logger.isDebugEnabled())
            logger.debug("Total models: " + phVec.size());
        // phase_type_ptr, and with it the table index k, follow this sorted order.
        Collections.sort(phVec);

        // default_phases is static, so this list replaces the built-in phases for every LocSAT
        // instance in the process.
        default_phases = new String[phVec.size()];
        phVec.toArray(default_phases);
    }

    /**
     * Only the sample counts are read. Line 1 is skipped, the depth count follows, then its depth
     * samples at ten per line, then the distance count. The result is {depth count, distance
     * count}, or {0, 0} if the file cannot be opened.
     */
    private int[] getSizeOfTable(File tableFile) {
        int[] z_d = new int[2];
        try {
            Scanner sc = new Scanner(tableFile);
            sc.nextLine();
            z_d[0] = sc.nextInt();
            // This finishes the line holding the depth count before the sample lines are skipped.
            sc.nextLine();
            // Depth samples take ceil(count / 10) lines, so 23 depths span 3 lines.
            int n = z_d[0] / 10;
            if (z_d[0] % 10 != 0)
                n++;
            for (int i = 0; i < n; i++)
                sc.nextLine();
            z_d[1] = sc.nextInt();
            sc.close();
        }
        catch (FileNotFoundException e) {
            logger.warn(e.getMessage(), e);
        }
        return z_d;
    }

    /***************************************************************************
     * setup_sites()
     * 
     * This function should be called before any location calls are made or any time a new station site list is to be used.
     * 
     * Upon entry, new_net[] points to the network name of valid sites, new_sites contains valid site coordinates, and new_num_sta is the number of sites
     * in new_sites.
     * 
     * This function returns 0 normally, or a non-zero return code if an error occurs.  Returned codes are as follow:
     * return code    meaning
     * ------------    ----------------------------
     * SSerror1        Null site list
     ****************************************************************************/
    public int setup_sites(String new_net, Site[] new_sites, int new_num_sta) {

        /* If we already have site table, don't create a new one */
        /*********************************************************/
        if (!first_site_list) {
            // A repeat call with the same non-null network name keeps the stored sites even if
            // new_sites differs. A null name always rebuilds.
            if (new_net != null) {
                if (net != null) {
                    if (new_net.equals(net)) {
                        return NOERROR;
                    }
                }
            }
        }
        /* Copy the network name */
        /*************************/
        if (new_net != null) {
            net = new String(new_net);
        }

        /* Check for any stations */
        /**************************/
        if ((new_num_sta == 0) || (new_sites == null)) {
            logger.warn("Error setup_sites: Null station list");
            return SSerror1;

        }
        // This is cleared only after the station check, so a rejected list leaves the next call to
        // build the table.
        first_site_list = false;

        /* Set global number of stations, station length counter, and allocate station id array */
        num_sta = new_num_sta;
        len_sta_id = 7;
        sta_id = new String[num_sta];
        sta_lat = new float[num_sta];
        sta_lon = new float[num_sta];
        sta_cor = new float[num_sta];
        sta_elev = new float[num_sta];

        /* Populate the site arrays */
        for (int i = 0; i < num_sta; i++) {
            // Only sta, lat, lon and elev are copied. new_sites must hold at least new_num_sta
            // non-null entries, and any beyond that are ignored.
            sta_id[i] = new_sites[i].sta;
            sta_lat[i] = new_sites[i].lat;
            sta_lon[i] = new_sites[i].lon;
            sta_elev[i] = new_sites[i].elev;
            // Station corrections are always zeroed here, whatever sta_cor_level holds.
            sta_cor[i] = 0.f;
        }

        return (NOERROR);

    }

    /*************************************************************************************
     * setup_tttables() // reads travel time tables from disk files.
     * 
     * This function should be called before any calls to locate_event are made or any time travel time tables are to be read.
     * 
     * Upon entry, new_dir points to a valid directory string containing the travel time tables, new_phase_types lists the phases for which tables are to be
     * read, and new_num_phase_types contains the number of phases to read.
     * 
     * Note that the travel time file name is generated by appending "." and the wave type to the directory. For example, if new_dir is ../ttables" and one of
     * the waves is "P", the resulting file name is "../ttables.P".
     * 
     * This function returns 0 if everything is OK, or a non-zero return code if there was an error.
     **************************************************************************************/
    int setup_tttables(String new_dir, String[] new_phase_types, int new_num_phase_types) {
        int err;

        /* make sure we have something */
        /*******************************/
        if ((new_num_phase_types == 0) || (new_phase_types == null)) {
            logger.warn("Error setup_tttables: Null phase_type list");
            return TTerror1;

        }
        /* if we have this already return (primitive but effective) */
        /************************************************************/
        if (!first_table_read) {
            // lstcmp ignores order, so the same phases listed in another order reuse the loaded
            // tables.
            if ((new_dir.equals(dir)) && (lstcmp(phase_type_ptr, new_phase_types))) {
                return NOERROR;
            }
        }
        // This is cleared before reading and set again if the read fails, so only tables read
        // without error are reused by a later call with the same dir and phase set.
        first_table_read = false;

        /* copy parameters and allocate space for lists */
        /************************************************/
        dir = new String(new_dir);
        len_dir = dir.length();
        num_phase_types = new_num_phase_types;
        phase_type_ptr = new String[num_phase_types];
        for (int i = 0; i < num_phase_types; i++) {
            phase_type_ptr[i] = new_phase_types[i]; /* array assign new_phase_types to phase_type */
        }
        ntbz = null;
        ntbd = null;
        tbz = null;
        tbd = null;
        tbtt = null;

        ntbd = new int[num_phase_types];
        ntbz = new int[num_phase_types];
        // Row sizes come from maxtbd and maxtbz, which only scanPrefix sets. Called before
        // scanPrefix, they are still 0.
        tbd = new float[num_phase_types][maxtbd];
        tbz = new float[num_phase_types][maxtbz];

        tbtt = new float[num_phase_types][maxtbz][maxtbd];

        /* Read in the travel time tables */
        /**********************************/
        err = rdtttab(dir, phase_type_ptr, num_phase_types, maxtbd, maxtbz, ntbd, ntbz, tbd, tbz, tbtt);
        if (err != 0) {
            first_table_read = true;
        }

        // make 2D 1D, for fortran
        tbd1 = new float[num_phase_types * maxtbd];
        tbz1 = new float[num_phase_types * maxtbz];
        tbtt1 = new float[num_phase_types * maxtbz * maxtbd];

        for (int _k = 0; _k < num_phase_types; _k++) {
            for (int _j = 0; _j < maxtbz; _j++)
                tbz1[_k * maxtbz + _j] = tbz[_k][_j];
        }
        tbz = null;

        for (int _k = 0; _k < num_phase_types; _k++) {
            for (int _i = 0; _i < maxtbd; _i++)
                tbd1[_k * maxtbd + _i] = tbd[_k][_i];
        }
        tbd = null;

        for (int _k = 0; _k < num_phase_types; _k++) {
            for (int _j = 0; _j < maxtbz; _j++) {
                for (int _i = 0; _i < maxtbd; _i++)
                    tbtt1[_k * (maxtbz * maxtbd) + _j * maxtbd + _i] = tbtt[_k][_j][_i];
            }
        }
        tbtt = null;

        /* Report any errors */
        /*********************/
        if (err == 0)
            return NOERROR;
        else if (err == 1) {
            logger.warn("setup_tttables: Error opening travel-time tables");
            return TTerror2;
        }
        else if (err == 2) {
            logger.warn("setup_tttables: Error reading travel-time tables: Unexpected E-O-F");
            return TTerror3;
        }
        else {
            logger.warn("setup_tttables: Unknown error reading travel-time tables");
            return TTerror4;
        }

    }

    /********************************************************************************************************
     * locate_event()
     * 
     * This function locates an event using LocSAT and returns the results in a structure. Upon entry, the site database and the travel time tables should have
     * been loaded using setup_sites() and setup_tttables(), respectively. The origin, origerr, and assoc pointers should point to empty structures. Other
     * parameters are described below.
     * 
     * This function returns an error code that represents any errors found upon completion. A value of 0 means no errors.
     ********************************************************************************************************/
    public int locate_event(String network, Site[] sites, int num_sites, Arrival[] arrival, Assoc[] assoc, Origin origin, Origerr origerr,
        Locator_params locator_params, Locator_errors[] locator_errors, int num_obs) {

        /* Set up some arguments for locsat0 */
        /*************************************/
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

        /* Declare some return values */
        /*****************************/
        intW niter = new intW(0);
        intW ierr = new intW(0);

        /* Declare some parameter passing variables */
        /********************************************/
        floatW lat_init = new floatW(0.f);
        floatW lon_init = new floatW(0.f);
        floatW depth_init = new floatW(0.f);
        floatW fixing_depth = new floatW(0.f);
        floatW est_std_error = new floatW(0.f);
        int num_dof;
        float conf_level;
        floatW azimuth_wt = new floatW(0.f);
        floatW damp = new floatW(0.f);
        int max_iterations;
        boolean fix_depth;
        boolean verbose;
        String outfile_name;

        /* Declare some local variables */
        /********************************/
        int loc_err;
        PrintWriter pwOut = null;
        boolean error_found;
        int max_data;
        int num_data;
        double time_offset;

        error_found = false;

        /* Set up station sites */
        /************************/
        if ((loc_err = setup_sites(network, sites, num_sites)) != 0) {
            logger.warn("locate_event: Aborting location process");
            return (loc_err);
        }
        // Tables are loaded on the first call for this instance, and again after a failed read.
        // Later calls reuse them even if locator_params.prefix or cor_level changes.
        if (first_table_read) {
            /* Setup travel time tables */
            /****************************/
            String new_dir = locator_params.prefix;

            // scanPrefix must run first. It sets maxtbd and maxtbz, which size the table arrays,
            // and it replaces default_phases with the phases found on disk.
            scanPrefix(new_dir);

            int new_num_phase_types = default_phases.length;
            String[] new_phase_types = default_phases;
            sta_cor_level = locator_params.cor_level;
            if ((loc_err = setup_tttables(new_dir, new_phase_types, new_num_phase_types)) != 0)
                return loc_err;
        }

        /* Make sure there are some observations to process */
        /****************************************************/
        if (num_obs == 0 || arrival == null) {
            logger.warn("Warning locate_event: No observations to process");
            return GLerror7;
        }
        else if (assoc == null) {
            logger.warn("Error locate_event: Bad assoc data");
            return GLerror8;

        }
        else if (origin == null) {
            logger.warn("Error locate_event: Bad origin pointer");
            return GLerror9;

        }
        else if (origerr == null) {
            logger.warn("Error locate_event: Bad origerr pointer");
            return GLerror10;
        }
        else {
            // arrival and assoc are paired by index, and each pair must share the same arid.
            for (int i = 0; i < num_obs; i++) {
                if (arrival[i].arid != assoc[i].arid) {
                    logger.warn("Error locate_event: Mismatch between arrival/assoc.");
                    return GLerror11;
                }
            }
        }

        /* Fill in the parameter passing variables */
        /*******************************************/
        lat_init.val = locator_params.lat_init;
        lon_init.val = locator_params.lon_init;
        depth_init.val = locator_params.depth_init;
        est_std_error.val = locator_params.est_std_error;
        num_dof = locator_params.num_dof;
        conf_level = locator_params.conf_level;
        damp.val = locator_params.damp;
        max_iterations = locator_params.max_iterations;
        fix_depth = locator_params.fix_depth;
        verbose = locator_params.verbose;
        outfile_name = locator_params.outfile_name;
        fixing_depth.val = locator_params.fixing_depth;

        /* Set up the originating site coordinates */
        /*******************************************/
        lat_init.val = origin.lat;
        lon_init.val = origin.lon;

        /* If we're not using origin.lat and origin.lon, ..., turn them off. */
        if (locator_params.use_location != true) {
            lon_init.val = (float) -999.;
            lat_init.val = (float) -999.;
        }
        // With a fixed depth, the search also starts at that depth.
        if (fix_depth) {
            depth_init.val = fixing_depth.val;
        }

        /* Set up data arrays */
        /**********************/
        max_data = 3 * num_obs;
        num_data = 0;
        String[] data_phase_type = new String[max_data];
        String[] data_sta_id = new String[max_data];
        String[] data_type = new String[max_data];
        String[] data_defining = new String[max_data];
        float[] obs_data = new float[max_data];
        float[] data_std_err = new float[max_data];

        /* Set up assoc ID array */
        /*************************/
        int[] data_arrival_id_index = new int[max_data];
        int[] obs_data_index = new int[max_data];

        /* Set up stuff for the solved station delta, azimuths, importances */
        /************************************************************************/
        float[] sta_delta = new float[num_sta];
        float[] sta_azimuth = new float[num_sta];
        float[] sta_back_azimuth = new float[num_sta];
        float[] data_importances = new float[max_data];
        float[] zfimp = new float[max_data];
        float[] data_residual = new float[max_data];
        int[] sta_index = new int[max_data];
        int[] data_err_code = new int[max_data];

        /*
         * Find an initial observation time, used as the time origin for locsat0, which is very sensitive to round off errors in observed travel times. The
         * observation times are seconds since 1970.0, so these large times are referenced to an arbitrary time for use in locsat0; the origin time it
         * returns is a small number that is added back to this reference time.
         */

        int i, j, k = 0;

        // time_offset starts at the first valid arrival time and then drops to the smallest valid
        // one, so every valid datum is zero or positive. With no valid time it stays 0 and the
        // times are passed as they are.
        for (i = 0; i < num_obs && !VALID_TIME(arrival[i].time); i++)
            ;

        if (i < num_obs) {
            time_offset = arrival[i].time;
        }
        else {
            time_offset = (float) 0.0;
        }

        /* Determine the smallest time to reference all other time values to */
        for (i = 0; i < num_obs; i++) {
            if (VALID_TIME(arrival[i].time)) {
                time_offset = Math.min(time_offset, arrival[i].time);
            }
        }

        /* Construct the datum values and types */
        /****************************************/
        i = 0;
        num_data = 0;
        // The data of one arrival are emitted in the order t, a, s, and all point back to arrival
        // i through obs_data_index. The residual loop below relies on the time datum coming first.
        while (i < num_obs) {

            data_arrival_id_index[num_data] = arrival[i].arid;
            data_sta_id[num_data] = arrival[i].sta;
            data_type[num_data] = "t";
            data_defining[num_data] = assoc[i].timedef;
            data_phase_type[num_data] = assoc[i].phase;
            // obs_data is float, and near 1.7e9 s a float can only step in 128 s. An offset such
            // as 12.34 s keeps millisecond detail, and the offset is added back to torg when the
            // origin time is set.
            obs_data[num_data] = (float) (arrival[i].time - time_offset);
            data_std_err[num_data] = arrival[i].deltim;
            obs_data_index[num_data] = i;
            num_data++;

            if (VALID_SEAZ(arrival[i].azimuth)) {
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

            if (VALID_SLOW(arrival[i].slow)) {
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
            i++;
        }

        /* Open the output file */
        /************************/
        if (verbose) {
            try {
                pwOut = new PrintWriter(new FileWriter(outfile_name));
            }
            catch (IOException ioEx) {
                // Turning verbose off means no writer is used and the close below is skipped.
                verbose = false;
                logger.warn("Could not open " + outfile_name);
            }
        }
        /* Locate the event using locsat */
        /*********************************/
        if (locator_params.i3dttflag == 1) {
            Locsat0.locsat03d1(locator_params.tt3dfile, data_sta_id, data_phase_type, data_type, data_defining, obs_data, data_std_err,
                data_arrival_id_index, num_data, sta_id, sta_lat, sta_lon, sta_elev, sta_cor, num_sta, phase_type_ptr, num_phase_types, maxtbd,
                maxtbz, ntbd, ntbz, tbd1, tbz1, tbtt1, time_offset, lat_init, lon_init, depth_init, est_std_error, num_dof, conf_level, azimuth_wt,
                damp, max_iterations, verbose, fix_depth, outfile_name, pwOut, lat, lon, depth, torg, sighat, snssd, ndf, semi_major_axis,
                semi_minor_axis, strike, depth_error, origin_time_error, sxx, syy, szz, stt, sxy, sxz, syz, stx, sty, stz, sta_delta, sta_azimuth,
                sta_back_azimuth, data_importances, zfimp, data_residual, sta_index, data_err_code, igap, niter, ierr);
        }
        else {
            Locsat0.locsat0(data_sta_id, data_phase_type, data_type, data_defining, obs_data, data_std_err, data_arrival_id_index, num_data, sta_id,
                sta_lat, sta_lon, sta_elev, sta_cor, num_sta, phase_type_ptr, num_phase_types, maxtbd, maxtbz, ntbd, ntbz, tbd1, tbz1, tbtt1,
                time_offset, lat_init, lon_init, depth_init, est_std_error, num_dof, conf_level, azimuth_wt, damp, max_iterations, verbose,
                fix_depth, outfile_name, pwOut, lat, lon, depth, torg, sighat, snssd, ndf, semi_major_axis, semi_minor_axis, strike, depth_error,
                origin_time_error, sxx, syy, szz, stt, sxy, sxz, syz, stx, sty, stz, sta_delta, sta_azimuth, sta_back_azimuth, data_importances,
                zfimp, data_residual, sta_index, data_err_code, igap, niter, ierr);

        }
        if (verbose) {
            pwOut.close();
        }

        /* Retrieve some useful information */
        /************************************/
        if (ierr.val == GLerror6) {
            logger.warn("locate_event: Error 6 from locsat0: SVD routine can't decompose matrix.");
        }
        else if (ierr.val == GLerror5) {
            logger.warn("locate_event: Error 5 from locsat0: Insufficient data for a solution.");
        }
        else if (ierr.val == GLerror4) {
            logger.warn("locate_event: Error 4 from locsat0: Too few data to constrain O.T.");
        }
        else if (ierr.val == GLerror3) {
            logger.warn("locate_event: Error 3 from locsat0: Too few usable data.");
        }
        else if (ierr.val == GLerror2) {
            logger.warn("locate_event: Error 2 from locsat0: Solution did not converge.");
        }
        else if (ierr.val == GLerror1) {
            logger.warn("locate_event: Error 1 from locsat0: Exceeded maximum iterations.");
        }
        else if (Float.isNaN(lat.val) || Float.isNaN(lon.val) || Float.isNaN(depth.val)) {
            logger.warn("locate_event: SVD routine can't decompose matrix, SVD return NaN.");
            /* report a NaN solution as an SVD failure */
            ierr.val = GLerror6;
            return ierr.val;

        }
        else {
            /* If we have a solution, put locsat0 values into output structure */
            origin.lat = lat.val;
            origin.lon = lon.val;
            origin.depth = depth.val;
            origin.algorithm = "LocSAT";
            origin.auth = "Locator:"; /* init the auth string */

            String user = System.getenv("USER");

            /* print out the user name, if we can */
            if (user != null) {
                String auth = origin.auth;
                origin.auth = auth + user;
            }

            /* Compute georegion number */
            origin.grn = RegionsFE.getFeGeoRegionNum(lat.val, lon.val);

            /* Put in the gap */
            origin.igap = igap.val;

            /* Copy the errors: variance, covariance, majax, minax, stime, sdepth, strike, sdobs */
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

            /* Bring a negative, non-null strike into the positive range */
            if (strike.val < 0. && strike.val != STRIKE_NULL) {
                while (strike.val < 0.) {
                    strike.val += 180.f;
                }
            }
            origerr.strike = strike.val;

            /* Set the origin time */
            if (ierr.val == GLerror4) {
                logger.warn("locate_event: Error 4 from locsta0: Unconstrained origin time");
                origin.time = NULL_TIME;
                origerr.stt = stt.val;
                origerr.stx = stx.val;
                origerr.sty = sty.val;
                origerr.stz = stz.val;
            }
            else if (ierr.val == 0) {
                /* Put in the time value */
                origin.time = torg.val + time_offset;
            }

            /* Find the defining and nondefining phases and set residuals */
            for (i = 0; i < num_data; i++) {

                /* Set arrival id to appropriate number */
                j = obs_data_index[i];

                /* The assoc id must be set here and not through locsat0 */
                locator_errors[j].arid = data_arrival_id_index[i];

                /* Set residual and defining flags to all phases associated */
                if (data_type[i].equals("t")) {
                    if (ierr.val != GLerror4) {
                        assoc[j].timeres = data_residual[i];
                        locator_errors[j].time = data_err_code[i];
                        assoc[j].timeImp = data_importances[i];
                        // A non-zero error code for this datum makes it non-defining ("n") and
                        // flags the arrival in locator_errors.
                        if (data_err_code[i] != 0) {
                            error_found = true;
                            assoc[j].timedef = "n";
                        }
                    }

                    // Azimuth and slowness residuals default to -999 on the time datum. The a and
                    // s data of the same arrival come after it, so they overwrite these only when
                    // that datum exists.
                    assoc[j].azres = (float) -999.;
                    assoc[j].slores = (float) -999.;

                }
                else if (data_type[i].equals("a")) {
                    assoc[j].azres = data_residual[i];
                    locator_errors[j].az = data_err_code[i];
                    assoc[j].azImp = data_importances[i];

                    if (data_err_code[i] != 0) {
                        error_found = true;
                        assoc[j].azdef = "n";
                    }

                }
                else if (data_type[i].equals("s")) {
                    assoc[j].slores = data_residual[i];
                    locator_errors[j].slow = data_err_code[i];
                    assoc[j].sloImp = data_importances[i];
                    if (data_err_code[i] != 0) {
                        error_found = true;
                        assoc[j].slodef = "n";
                    }
                }

                /* If any errors found, set the arid */
                if (error_found) {
                    locator_errors[j].arid = assoc[j].arid;
                    // error_found is reset per datum, so each flag applies only to the datum that
                    // raised it.
                    error_found = false;
                }
            }

            /* Fill in back-azimuth, delta, and esaz info */
            for (i = 0; i < num_data; i++) {
                j = obs_data_index[i];
                // sta_index holds 1-based station positions, hence the -1 before indexing the
                // station arrays.
                k = sta_index[i] - 1;
                assoc[j].delta = sta_delta[k];
                assoc[j].seaz = sta_back_azimuth[k];
                assoc[j].esaz = sta_azimuth[k];
            }

            /* Determine number of defining arrivals */
            j = 0;
            // Only time-defining arrivals ("d") count toward ndef. Every assoc[i].timedef must be
            // non-null here.
            for (i = 0; i < num_obs; i++) {
                if (assoc[i].timedef.equals("d")) {
                    j = j + 1;
                }
            }
            // After the loop i equals num_obs, which is then stored as nass.
            origin.ndef = j;

            /* Fill in number of data associated */
            origin.nass = i;

        }

        /* Return error status */
        /***********************/
        return ierr.val;
    }

    /*************************************************************************************
     * find_phase()
     * 
     * Local routine to find the index of the wave defined by the input string code in the list of loaded wave types.
     ************************************************************************************/

    int find_phase(String phase) {
        /* loop over phases, return index of input phase */
        int n = -1;
        // The first matching index is returned, or -1 when the phase is not loaded.
        for (int i = 0; i < num_phase_types; i++) {
            if (phase.equals(phase_type_ptr[i])) {
                n = i;
                break;
            }
        }
        return (n);
    }

    /***
     * rdtttab reads a series of travel-time tables and returns a status flag. Tables are opened with the names froot + "." + phase_type_ptr[k] for k = 0
     * to nwav - 1.
     * 
     * maxtbd, maxtbz :(input) Maximum number of distance and depth samples kept; extra samples in a file are skipped with a warning.
     * 
     * ntbd, ntbz :(Output) Number of distance and depth samples read for each phase.
     * 
     * tbd, tbz :(Output) Distance and depth samples.
     * 
     * tbtt :(Output) Travel times, tbtt[phase][depth][distance].
     * 
     * Returns 0 if the tables were read, 1 if no tables can be read, 2 on a read error.
     */

    public static int rdtttab(String froot, String[] phase_type_ptr, int nwav, int maxtbd, int maxtbz, int[] ntbd, int[] ntbz, float[][] tbd, float[][] tbz,
        float[][][] tbtt) {
        // Each file is expected to hold a header line, the depth count, the depth samples, the
        // distance count and the distance samples. Then, for each depth, one line is skipped and
        // one travel time per line follows for each distance. A file that will not open only gets
        // zero counts.
        int ntbzx = 0;
        int ntbdx = 0;
        BufferedReader br = null;
        int cnt = 0;
        int num_files = 0;
        StringTokenizer st = null;
        String line = null;
        int err = 0;
        // The loop stops once err is set, so phases after the failing file keep their counts
        // untouched.
        for (int k = 0; k < nwav && err == 0; k++) {
            String filnam = froot + "." + phase_type_ptr[k];
            try {
                br = new BufferedReader(new FileReader(filnam));
                cnt++;
            }
            catch (IOException ex) {
                logger.warn("File " + filnam + " will not open!");
                ntbd[k] = 0;
                ntbz[k] = 0;
                continue;
            }
            // read first line
            try {
                line = br.readLine();
                // read second line
                line = br.readLine();
                st = new StringTokenizer(line);
                ntbzx = Integer.parseInt(st.nextToken());
            }
            catch (Exception ex) {
                logger.warn("Error in reading number of depth samples!");
                err = 2;
            }
            if (err == 0) {
                ntbz[k] = ntbzx;
                if (ntbzx > maxtbz) {
                    logger.warn(String.format("%s, %d used, %d skipped, Too many depth samples in file", filnam, maxtbz, (ntbzx - maxtbz)));
                    ntbz[k] = maxtbz;
                }
            }
            int i = 0;
            while (i < ntbzx && err == 0) {
                try {
                    line = br.readLine();
                }
                catch (IOException ex) {
                    logger.warn("Error in reading depth sample!");
                    err = 2;
                }
                st = new StringTokenizer(line);
                // samples beyond maxtbz are read and skipped
                while (st.hasMoreTokens()) {
                    String tok = st.nextToken();
                    if (i < ntbz[k])
                        tbz[k][i] = Float.parseFloat(tok);
                    i++;
                }
            }
            // read in delta
            try {
                line = br.readLine();
                st = new StringTokenizer(line);
                ntbdx = Integer.parseInt(st.nextToken());
            }
            catch (Exception ex) {
                logger.warn("Error in reading number of distance samples!");
                err = 2;
            }
            if (err == 0) {
                ntbd[k] = ntbdx;
                if (ntbdx > maxtbd) {
                    logger.warn(String.format("%s, %d used, %d skipped, Too many distance samples in file", filnam, maxtbd, (ntbdx - maxtbd)));
                    ntbd[k] = maxtbd;
                }
            }
            i = 0;
            while (i < ntbdx && err == 0) {
                try {
                    line = br.readLine();
                }
                catch (IOException ex) {
                    logger.warn("Error in reading delta sample!");
                    err = 2;
                }
                st = new StringTokenizer(line);
                while (st.hasMoreTokens()) {
                    String tok = st.nextToken();
                    if (i < ntbd[k])
                        tbd[k][i] = Float.parseFloat(tok);
                    i++;
                }
            }
            // read in tt
            for (int j = 0; j < ntbzx && err == 0; j++) {
                try {
                    // The line before each depth's travel times is read and discarded.
                    line = br.readLine();
                }
                catch (IOException ex) {
                    logger.warn("Error in reading travel time sample!");
                    err = 2;
                }
                i = 0;
                while (i < ntbdx && err == 0) {
                    try {
                        line = br.readLine();
                    }
                    catch (IOException ex) {
                        logger.warn("Error in reading travel time sample!");
                        err = 2;
                    }
                    // Only the first token of each travel-time line is used.
                    st = new StringTokenizer(line);
                    // one travel time is taken from each line
                    if (st.hasMoreTokens()) {
                        String tok = st.nextToken();
                        if (j < ntbz[k] && i < ntbd[k])
                            tbtt[k][j][i] = Float.parseFloat(tok);
                        i++;
                    }
                }
            }
            num_files++;
            try {
                br.close();
            }
            catch (IOException ex) {
                logger.warn("Error in cloing file!");
                err = 2;
            }
        }
        if (num_files == 0 && cnt > 0) {
            logger.warn("rdtttab: No tables can be read");
            err = 1;
        }
        return err;
    }

    /**
     * This returns true when the lengths are equal and each item of list1 appears somewhere in
     * list2, in any order. Duplicates are not counted, so {P, P} matches {P, S}. Two empty lists
     * give false.
     */
    public static boolean lstcmp(String[] list1, String[] list2) {
        boolean found = false;

        if (list1.length != list2.length)
            return false;
        for (int i = 0; i < list1.length; i++) {
            found = false;
            for (int j = 0; j < list2.length; j++) {
                if (list1[i].equals(list2[j])) {
                    found = true;
                    break;
                }
            }
            if (found == false) {
                break;
            }
        }
        return found;
    } /* done with lstcmp() */

    /**
     * Any time above -9.999999999E09 is valid. NULL_TIME (-9.999999999999E09) lies below that and
     * so is not.
     */
    public static boolean VALID_TIME(double x) {
        if (x > -9.999999999E09)
            return true;
        else
            return false;
    }

    /**
     * Both 0 and 360 are valid. The -1 default used by main0 is rejected.
     */
    public static boolean VALID_SEAZ(double x) {
        if (x >= 0. && x <= 360.)
            return true;
        else
            return false;
    }

    /**
     * Zero is a valid slowness. The -1 default used by main0 is rejected.
     */
    public static boolean VALID_SLOW(double x) {
        if (x >= 0)
            return true;
        else
            return false;
    }

    /**
     * This inverts the travel-time row at the first depth sample by linear interpolation: times 10
     * and 20 at distances 1 and 2 turn tcalc 15 into 1.5. iterr is ERROR when tcalc precedes the
     * first time. If no tabulated time exceeds tcalc, iterr stays 0 and delta is unchanged.
     */
    public void find_dist(int phase_id, float tcalc, floatW delta, intW iterr) {
        int i;
        float tmp;

        /* Set return flag to "ok" */
        /***************************/
        iterr.val = 0;

        /* Check to see if ttime out of range of table */
        /***********************************************/
        if (tbtt1[phase_id * maxtbz * maxtbd] > tcalc) {
            iterr.val = ERROR;
            return;
        }

        /* If not, interpolate */
        /***********************/
        for (i = 0; i < ntbd[phase_id]; i++) {

            // i is at least 1 whenever this holds, because the check above already returned when
            // the first time exceeds tcalc.
            if (tbtt1[phase_id * maxtbz * maxtbd + i] > tcalc) {
                tmp = (tcalc - tbtt1[phase_id * maxtbz * maxtbd + i - 1])
                    / (tbtt1[phase_id * maxtbz * maxtbd + i] - tbtt1[phase_id * maxtbz * maxtbd + i - 1]);
                delta.val = tbd1[phase_id * maxtbd + i - 1] + tmp * (tbd1[phase_id * maxtbd + i] - tbd1[phase_id * maxtbd + i - 1]);
                return;
            }

        }

    }

    /**
     * This interpolates the travel time at delta along the first depth sample: distances 1 and 2
     * with times 10 and 20 give 15 at delta 1.5. iterr is ERROR below the first distance. Beyond
     * the last distance, tcalc is unchanged.
     */
    public void find_ttime(int phase_id, float delta, floatW tcalc, intW iterr) {
        int i;
        float tmp;

        /* Set return flag */
        /*******************/
        iterr.val = 0;

        /* Check on range of values */
        /****************************/
        if (tbd1[phase_id * maxtbd] > delta) {
            iterr.val = ERROR;
            return;
        }

        /* Interpolate values */
        /**********************/
        for (i = 0; i < ntbd[phase_id]; i++) {

            // i is at least 1 whenever this holds, because the range check above has already
            // returned otherwise.
            if (tbd1[phase_id * maxtbd + i] > delta) {
                tmp = (delta - tbd1[phase_id * maxtbd + i - 1]) / (tbd1[phase_id * maxtbd + i] - tbd1[phase_id * maxtbd + i - 1]);
                tcalc.val = tbtt1[phase_id * maxtbz * maxtbd + i - 1]
                    + tmp * (tbtt1[phase_id * maxtbz * maxtbd + i] - tbtt1[phase_id * maxtbz * maxtbd + i - 1]);
                return;
            }

        }
    }

    public static void main(String[] args) throws Exception {
        main0(args);
    }

    public static int main0(String[] args) throws Exception {
        LocSAT locSAT = new LocSAT();

        String ctlFile, staFile, inFile, outFile;
        // These defaults apply to any option not given. With no arguments at all, help is printed
        // and the exit status is -1.
        outFile = "out";
        staFile = "sta";
        inFile = "in";
        ctlFile = "ctl";

        Options options = new Options();

        Option help = new Option("h", "print this message");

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

        options.addOption(help).addOption(ctl).addOption(sta).addOption(in).addOption(out);
        CommandLineParser parser = new BasicParser();

        CommandLine cmd = parser.parse(options, args);

        if (args.length == 0 || cmd.hasOption(help.getOpt())) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("LocSAT", options);
            System.exit(-1);
        }

        if (cmd.hasOption(ctl.getOpt()))
            ctlFile = cmd.getOptionValue(ctl.getOpt());
        if (cmd.hasOption(sta.getOpt()))
            staFile = cmd.getOptionValue(sta.getOpt());
        if (cmd.hasOption(in.getOpt()))
            inFile = cmd.getOptionValue(in.getOpt());
        if (cmd.hasOption(out.getOpt()))
            outFile = cmd.getOptionValue(out.getOpt());

        final int MAX_NUM_STA = 2500;
        final int MAX_DATA_NUM = 2500;

        Site[] sites;
        Arrival[] arrival;
        Assoc[] assoc;
        Origin origin;
        Origerr origerr;
        Locator_params locator_params;
        Locator_errors[] locator_errors;

        int ierr;

        /* For locate_event call */
        int num_obs = 0;
        String newnet = null;

        /* Set the site structures */
        sites = new Site[MAX_NUM_STA];
        int num_sta = 0;
        int num_data = 0;

        locator_params = new Locator_params();

        origerr = new Origerr();
        origin = new Origin();

        locator_params.outfile_name = outFile;

        LocsatControl locsatCtl = new LocsatControl();
        locsatCtl.parse(new File(ctlFile));

        // The prefix ChinaRSTT selects the 3-D path. The 1-D tables are then read from iasp91 in
        // the same directory, and the 3-D model from ChinaRSTT.nc.
        if (locsatCtl.getPrefixTT().equals("ChinaRSTT")) {
            locator_params.i3dttflag = 1;
            locator_params.prefix = locsatCtl.getDirTT() + File.separator + "iasp91";
            locator_params.tt3dfile = locsatCtl.getDirTT() + File.separator + locsatCtl.getPrefixTT() + ".nc";
        }
        else {
            locator_params.i3dttflag = 0;
            locator_params.prefix = locsatCtl.getDirTT() + File.separator + locsatCtl.getPrefixTT();
            locator_params.tt3dfile = "";
        }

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
        num_sta = 0;
        String line = null;
        StringTokenizer st = null;
        // Station lines are whitespace separated: code, lat, lon and elev, with extra tokens
        // ignored. At most MAX_NUM_STA lines are read.
        while (num_sta < MAX_NUM_STA && (line = br.readLine()) != null) {
            sites[num_sta] = new Site();
            st = new StringTokenizer(line);
            sites[num_sta].sta = st.nextToken();
            sites[num_sta].lat = Float.parseFloat(st.nextToken());
            sites[num_sta].lon = Float.parseFloat(st.nextToken());
            sites[num_sta].elev = Float.parseFloat(st.nextToken());
            num_sta++;
        }
        if (num_sta >= MAX_NUM_STA) {
            logger.warn("Number of stations greater than dimension " + MAX_NUM_STA + " remaining Stations ignored!");
        }
        br.close();

        int status = 0;
        br = new BufferedReader(new FileReader(inFile));
        while (true) {
            long now = System.currentTimeMillis();
            // Each event is one header line followed by its phase lines.
            PhaseDataHeader pd = new PhaseDataHeader();
            line = br.readLine();
            if (line == null)
                break;
            pd.parse(line);
            locator_params.lat_init = pd.getLatInit();
            locator_params.lon_init = pd.getLonInit();
            locator_params.depth_init = pd.getDepthInit();
            num_data = pd.getNumData();
            double origin_time_init = pd.getOriginTimeInit();

            /* Set the origin structure */
            origin.lat = locator_params.lat_init;
            origin.lon = locator_params.lon_init;
            origin.depth = locator_params.depth_init;

            // origerr is reused across events, so each event first resets it to -1.
            origerr.sdobs = -1.f;
            origerr.smajax = -1.f;
            origerr.sminax = -1.f;
            origerr.strike = -1.f;
            origerr.stime = -1.f;
            origerr.sdepth = -1.f;
            origerr.sxx = -1.f;
            origerr.sxz = -1.f;
            origerr.syz = -1.f;
            origerr.syy = -1.f;
            origerr.szz = -1.f;
            origerr.sxy = -1.f;
            origerr.stt = -1.f;
            origerr.stx = -1.f;
            origerr.sty = -1.f;
            origerr.stz = -1.f;

            // The arrays are sized by the datum count. Several data can share one arrival, so this
            // is at least the number of observations.
            arrival = new Arrival[num_data];
            assoc = new Assoc[num_data];
            locator_errors = new Locator_errors[num_data];

            for (int i = 0; i < num_data; i++) {
                arrival[i] = new Arrival();
                assoc[i] = new Assoc();
                locator_errors[i] = new Locator_errors();
            }
            // Only the first assoc gets an orid.
            assoc[0].orid = 90000001;
            // The fixing depth is the header's initial depth.
            locator_params.fixing_depth = locator_params.depth_init;
            int n;
            num_obs = 0;
            for (n = 0; n < num_data && (line = br.readLine()) != null; n++) {
                Phase ph = new Phase();
                ph.parse(line);
                // A "t" line opens a new observation, except on the first line. "a" and "s" lines
                // attach to the current observation, so they must follow their time line.
                if (ph.getDataType().equals("t")) {
                    /* a time datum starts a new observation */
                    if (n != 0)
                        num_obs++;
                    // The time datum is relative to the origin time in the header.
                    arrival[num_obs].time = origin_time_init + ph.getDatum();
                    // -1 marks a missing azimuth or slowness. VALID_SEAZ and VALID_SLOW reject it,
                    // so locate_event adds no such datum.
                    arrival[num_obs].azimuth = -1.f;
                    arrival[num_obs].slow = -1.f;
                    arrival[num_obs].deltim = ph.getStdErr();
                    assoc[num_obs].timedef = ph.getArrivalType();
                }
                else if (ph.getDataType().equals("a")) {
                    arrival[num_obs].azimuth = ph.getDatum();
                    arrival[num_obs].delaz = ph.getStdErr();
                    assoc[num_obs].azdef = ph.getArrivalType();
                }
                else if (ph.getDataType().equals("s")) {
                    arrival[num_obs].slow = ph.getDatum();
                    arrival[num_obs].delslo = ph.getStdErr();
                    assoc[num_obs].slodef = ph.getArrivalType();
                }
                // arid, sta and phase are set from every line, so the last line of an observation
                // wins.
                arrival[num_obs].arid = ph.getId();
                assoc[num_obs].arid = ph.getId();

                arrival[num_obs].sta = ph.getStationCode();
                assoc[num_obs].sta = ph.getStationCode();
                assoc[num_obs].phase = ph.getPhase();

            }
            // This turns the index of the last observation into a count.
            num_obs++;
            if (n >= MAX_DATA_NUM) {
                logger.warn("Number of data greater than dimension: " + MAX_DATA_NUM + ", remaining Data ignored!");
            }

            ierr = locSAT.locate_event(newnet, sites, num_sta, arrival, assoc, origin, origerr, locator_params, locator_errors, num_obs);
            status = ierr;
            // origin.time is in seconds, while Date takes milliseconds.
            Date date = new Date((long) (origin.time * 1000));
            logger.info(String.format("Origin time: %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", date));
            logger.info("locsat time: " + (System.currentTimeMillis() - now));
        }
        br.close();
        return status;
    }

}
