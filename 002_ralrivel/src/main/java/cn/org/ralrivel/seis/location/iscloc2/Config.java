/*
 * Loads and holds the locator's global settings as static fields shared by the whole program.
 * read_config resets the run defaults and then overrides them from a key/value file. read_model
 * fills the Earth-model scalars and the phase lists from a model file. parse_instruction splits
 * one instruction line into option/value pairs, resets the start values of an ISCEvent, and may
 * also change global parameters. read_data_files uses the ttime_table chosen by read_config to
 * pick the model directory, calls read_model, and then loads the remaining data tables into a
 * DataStruct. So read_config must run before read_data_files.
 */
package cn.org.ralrivel.seis.location.iscloc2;

import cn.org.ralrivel.seis.location.rstt.SlbmInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.netlib.util.doubleW;
import org.netlib.util.intW;

/**
 * Every member is static and the constructor is private, so this class is only a shared namespace
 * of settings and loaders, never an object that callers pass around.
 */
public class Config {

    static Logger logger = Logger.getLogger(Config.class);

    /**
     * Sentinel for "not given": parse_instruction stores it in evid and in the start_* fields, and
     * its integrity checks compare against it to tell which values the instruction supplied.
     */
    public static final int NULLVAL = 9999999;
    public static final double SAMETIME_TOL = 0.1;
    public static final double DEPSILON = 1.0e-8;
    public static final double CONV_TOL = 1.0e-8;
    public static final double ZERO_TOL = 1.0E-10;
    public static final int MAXBUF = 1024;
    public static final int MAXOPT = 100;
    public static final int MAXHYP = 50;
    public static final int MAXPHA = 5000;
    public static final int MAXAMP = 10;
    public static final int MAXPHACODES = 400;
    public static final int MAXNUMPHA = 200;
    public static final int MAXTTPHA = 95;
    public static final int PHA_PER_READ = 80;
    public static final int DELTA_SAMPLES = 6;
    public static final int DEPTH_SAMPLES = 4;
    public static final int MIN_SAMPLES = 2;
    public static final int NA_MAXND = 4;
    public static final int NA_MAXITER = 100;
    public static final int NA_MAXSAMP = 5000;
    public static final int NA_MAXBIT = 30;
    public static final int NA_MAXDEG = 10;
    public static final int NA_MAXSEQ = 20000;
    public static final int NA_MAXMOD = 500001;

// Fundamental constants
    public static final double PI2 = Math.PI / 2.0;
    /**
     * Full circle in radians; the angle conversions below are built from it, so both directions
     * use the same value of pi.
     */
    public static final double TWOPI = 2.0 * Math.PI;
    public static final double EARTH_RADIUS = 6371.0;
    /**
     * 360 / 2π is about 57.2958 degrees per radian, and DEG_TO_RAD is its reciprocal, about
     * 0.0174533.
     */
    public static final double RAD_TO_DEG = (360.0 / TWOPI);
    public static final double DEG_TO_RAD = (TWOPI / 360.0);
    /**
     * Arc length of one degree on a sphere of EARTH_RADIUS: 6371 × 2π / 360 ≈ 111.19 km, so a
     * 3-degree distance is about 333.6 km.
     */
    public static final double DEG2KM = (EARTH_RADIUS * 2.0 * Math.PI / 360.0);
    public static final double FLATTENING = 0.00335281066474;

    /**
     * Equals MAXTTPHA (95), and phaseTT below has exactly 95 entries. Adding a phase name means
     * raising MAXTTPHA, which also sizes allowable_phase and the first-arrival arrays.
     */
    public static final int phaseTT_num = MAXTTPHA;

    /**
     * Phase names in fixed order: the two generic first-arrival names come first, then direct,
     * depth, core, reflected and converted phases, grouped as the inline headers show.
     */
    public static final String[] phaseTT = {
        "firstP",
        "firstS",
        //Direct
        "P",
        "Pn",
        "Pg",
        "Pb",
        "PKPdf",
        "PKPab",
        "PKPbc",
        "PKSdf",
        "PKSab",
        "PKSbc",
        "S",
        "Sn",
        "Sg",
        "Sb",
        "SKPdf",
        "SKPab",
        "SKPbc",
        "SKSdf",
        "SKSac",
        //Depth
        "pP",
        "pwP",
        "sP",
        "pPKPdf",
        //Core
        "PcP",
        "PcS",
        "ScP",
        "ScS",
        "Pdif",
        "PKKPdf",
        "PKKPab",
        "PKKPbc",
        "PKKSdf",
        "PKKSab",
        "PKKSbc",
        "Sdif",
        "SKKPdf",
        "SKKPab",
        "SKKPbc",
        "SKKSdf",
        "SKKSac",
        "PKPdif",
        //Reflections
        "PKiKP",
        "PP",
        "PbPb",
        "PnPn",
        "PgS",
        "PnS",
        "P'P'df",
        "P'P'ab",
        "P'P'bc",
        "SKiKP",
        "SS",
        "SbSb",
        "SnSn",
        "SPg",
        "SPn",
        "S'S'df",
        "S'S'ac",
        "pS",
        "sS",
        "pPb",
        "sPb",
        "sSb",
        "pPn",
        "sPn",
        "sSn",
        "pPdif",
        "sPdif",
        "pSdif",
        "sSdif",
        "pPKiKP",
        "sPKiKP",
        "pPKPab",
        "sPKPab",
        "pPKPbc",
        "sPKPbc",
        "sPKPdf",
        "pSKSac",
        "sSKSac",
        "pSKSdf",
        "sSKSdf",
        "pPKPdif",
        "sPKPdif",
        "PPP",
        "PSP",
        "PSS",
        "PS",
        "SPP",
        "SSS",
        "SP",
        "SSP",
        "PgPg",
        "SgSg",
    };
    public static int errorcode;
    /**
     * Message text indexed by position, with index 0 as the generic fallback; the order of entries
     * is the mapping, so new messages belong at the end.
     */
    public static final String[] errorcodes = {
        "unknown error, please consult log file",
        "memory allocation error",
        "could not open file",
        "bad instruction",
        "diverging solution",
        "insufficient number of phases",
        "insufficient number of independent phases",
        "phase loss",
        "slow convergence",
        "singular G matrix",
        "abnormally ill-conditioned problem",
        "invalid station code"
    };

    /**
     * Earth-model scalars, filled only by read_model from the keys of the same names. They stay
     * 0.0 until a model file has been read.
     */
    public static double moho, conrad, max_depth_km, psurfvel, ssurfvel;

// Phase codes and lists
    public static PhaseMap[] phase_map = new PhaseMap[MAXPHACODES];
    /**
     * Number of leading phase_map slots that read_model filled; slots at or past this count keep
     * the empty objects made in the static block.
     */
    public static int phase_map_num;
    /**
     * Pre-sized to MAXNUMPHA; read_model writes delta1, delta2, measurement_error and phase into
     * slot i for each row of the phase_weight section.
     */
    public static PhaseWeight[] phase_weight = new PhaseWeight[MAXNUMPHA];
    public static int phase_weight_num;

    /**
     * Each list below is filled from index 0 by read_model, and its matching *_num field tells how
     * many leading entries are valid; later slots may hold leftovers from an earlier read.
     */
    public static String[] allowable_phase = new String[MAXTTPHA];
    /**
     * Holds the count of codes read_model stored in allowable_phase.
     */
    public static int no_allowable_phase_num;
    public static String[] firstPphase = new String[MAXTTPHA];
    public static int firstPphase_num;
    public static String[] firstSphase = new String[MAXTTPHA];
    public static int firstSphase_num;
    public static String[] firstPopt = new String[MAXTTPHA];
    public static int firstPopt_num;
    public static String[] firstSopt = new String[MAXTTPHA];
    public static int firstSopt_num;
    public static String[] no_resid_phase = new String[MAXNUMPHA];
    public static int no_resid_phase_num;
    public static String[] mb_phase = new String[MAXNUMPHA];
    public static int mb_phase_num;
    public static String[] ms_phase = new String[MAXNUMPHA];
    public static int ms_phase_num;

    static {
        // Fills every slot with a fresh object at class load, so read_model can assign fields on
        // phase_map[i] and phase_weight[i] directly without creating them first.
        for (int i = 0; i < phase_map.length; i++) {
            phase_map[i] = new PhaseMap();
        }
        for (int i = 0; i < phase_weight.length; i++) {
            phase_weight[i] = new PhaseWeight();
        }
    }
// Files
    public static String logfile = "";
    /**
     * File names keep these initial empty strings until read_config or parse_instruction assigns
     * them; read_config resets logfile, errfile and isf_stafile but not isf_infile or isf_outfile.
     */
    public static String errfile = "";
    public static String isf_stafile = "";
    public static String isf_outfile = "";
    public static String isf_infile = "";
    /**
     * Integer flag read with nextInt or parseInt; read_config resets it to 0 on every call.
     */
    public static int update_db;
    public static String nextid_db = "";
    public static int repid;
    public static String out_agency = "";
    public static String in_agency = "";
    public static String ttime_table = "";
// control parameters 
    public static double default_depth;
    /**
     * The control parameters below get their defaults inside read_config rather than here, so the
     * zero values from the declarations only hold before read_config runs.
     */
    public static int min_iter;
    public static int max_iter;
    public static int min_phases;
    public static double sigmathres;
    public static int do_correlated_errors;
    public static int allow_damping;
    public static double confidence;
    public static int mindepthpha;
    public static int ndepagency;
    public static double localdist;
    public static int minlocalsta;
    public static double spdist;
    public static int min_s_p;
    public static int min_corepha;
    public static double maxdeperror_shallow;
    public static double maxdeperror_deep;
    /**
     * Initialised here to 1 and never reset by read_config; only an instruction with the option
     * set_to_best_fitting_phase changes it.
     */
    public static int set_to_best_fitting_phase = 1;

// magnitude parameters
    public static String mbQ_table = "";
    /**
     * Distance limits in the same units as the defaults set in read_config, e.g. 21.0 to 100.0 for
     * body waves.
     */
    public static double body_mag_min_dist, body_mag_max_dist;
    /* range of distances for body wave Z magnitude calculations */
    public static double surf_mag_min_dist, surf_mag_max_dist;
    /* range of distances for surface wave surf magnitude calculations */
    public static double body_mag_min_per, body_mag_max_per;
    /* range of periods for body wave Z magnitude calculations */
    public static double surf_mag_min_per, surf_mag_max_per;
    /* range of periods for surface wave surf magnitude calculations */
    public static double surf_mag_max_depth;
    /* maximum depth for calculating surface wave magnitudes */
    public static double mag_range_warn_thresh;
    /* warn if magnitude falls this far outside allowable range */

// grid search parameters
    public static int do_gridsearch;
    /**
     * read_config gives this no default, so it stays 0 unless an instruction sets
     * write_gridsearch_results.
     */
    public static int write_gridsearch_results;
    public static double na_radius;
    public static double na_deptol;
    public static double na_ottol;
    public static double na_lpnorm;
    public static int na_itermax;
    public static int na_nsamplei;
    public static int na_nsample;
    public static int na_ncells;
    /**
     * Stored as a long; read_config reads it with nextLong and parse_instruction with
     * Long.parseLong, and its default is 5590.
     */
    public static long iseed;
// no hypo agency

    public static String[] nohypoagency = new String[MAXBUF];
    /**
     * Count of agency codes taken from the comma-separated nohypo_agencies value in the last
     * config file read.
     */
    public static int numnohypoagency;
    /**
     * read_config gives this no default, so it is 0.0 unless a config key or an instruction
     * supplies pertol.
     */
    public static double pertol;
    //file containing elevation
    public static String etopofile;
    //number of longitude grid points in etopofile
    public static int etoponlon;
    //number of latitude grid points in etopofile
    public static int etoponlat;
    //longitude and latitude resolution of etopofile
    public static double etopores;
    /**
     * parse_instruction stores the given value with a trailing ".", so "abc" is kept as "abc.".
     */
    public static String indb;
    public static String outdb;
    /**
     * Above 1, read_model and parse_instruction log each section count and each parsed option.
     * read_config does not reset it, so an instruction's value persists into later calls.
     */
    public static int verbose;

    public static Connection conn = null;
    public static Statement st = null;
    public static String[] agencies = new String[1024];
    public static int numagencies;
    public static ISCSta[] stationlist;
    public static int numsta;

//RSTT
    public static SlbmInterface slbm = null;
    public final static boolean RSTT_ENABLE = false;
    public final static double MAX_RSTT_DIST = 15;
    public static String rstt_model = "";
    /**
     * Integer flag, 0 by default, set by the use_RSTT_PgLg key in read_config or by an instruction
     * option.
     */
    public static int use_RSTT_PgLg = 0;//false

    public final static boolean singleCore = true;
//--------------------------------------------------------------------

    //string equality, a one-liner replacement of strcmp
    public static boolean streq(String A, String B) {
        // Uses String.equals, so A must be non-null; a null B just gives false.
        return A.equals(B);
    }

    /**
     * Blocks instantiation; all state is reached through the class.
     */
    private Config() {
    }

    /*-------------------------------------------------------------------------------------------------------------------
     read_config(): Read parameter configure file.
     return value:0 for success
     1 for fail
     -------------------------------------------------------------------------------------------------------------------*/
    public static int read_config(String filename) {

        // Holds the current key token; each loop pass reads one key and, for a known key, consumes
        // exactly one value token after it.
        String par;

// set default values
        logfile = "stdout";
        errfile = "stderr";
        isf_stafile = "";
        nextid_db = "isc";
        out_agency = "ISC";
        in_agency = "ISC";
        ttime_table = "ak135";

        etopofile = "etopo5_bed_g_i2.bin"; //file containing elevation
        mbQ_table = "GR";
        etoponlon = 4321; //number of longitude grid points in etopofile
        etoponlat = 2161; //number of latitude grid points in etopofile
        etopores = 0.0833333; //longitude and latitude resolution of etopofile
        default_depth = 0.;
        min_phases = 4;
        confidence = 90.0;
        update_db = 0;
        min_iter = 4;
        max_iter = 20;
        sigmathres = 4.0;
        do_correlated_errors = 1;
        allow_damping = 1;
        mindepthpha = 5;
        ndepagency = 2;
        localdist = 0.2;
        minlocalsta = 1;
        spdist = 3.0;
        min_s_p = 5;
        min_corepha = 5;
        maxdeperror_shallow = 30.;
        maxdeperror_deep = 60.;
        do_gridsearch = 0;
        na_radius = 5.0;
        na_deptol = 300.0;
        na_ottol = 30.0;
        na_lpnorm = 1.0;
        na_itermax = 10;
        na_nsamplei = 1000;
        na_nsample = 100;
        na_ncells = 20;
        iseed = 5590;
        body_mag_min_dist = 21.0;
        body_mag_max_dist = 100.0;
        surf_mag_min_dist = 20.0;
        surf_mag_max_dist = 160.0;
        body_mag_min_per = 0.0;
        body_mag_max_per = 3.0;
        surf_mag_min_per = 10.0;
        surf_mag_max_per = 60.0;
        surf_mag_max_depth = 60.0;
        mag_range_warn_thresh = 2.2;
        numnohypoagency = 0;

        // read configure file
        Scanner sc = null;
        // A missing file is logged as a warning and returns 1, but the defaults above have already
        // been applied by then.
        try {
            sc = new Scanner(new File(filename));
        } catch (FileNotFoundException e) {

            logger.warn(e.getMessage());
            return 1;
        }
        // Separators are runs of whitespace, "=" signs, and "#" comments up to the line end. So
        // "min_phases = 6   # comment" gives the tokens "min_phases" and "6", and the comment
        // disappears.
        String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|=|\\p{javaWhitespace}+)+";
        sc.useDelimiter(delimiter);
        // A token that matches no key is skipped, and the next token is then read as a key. For
        // "foo = 3", "foo" is ignored, then "3" is taken as a key and ignored as well, so unknown
        // key/value pairs drop out in two passes.
        while (sc.hasNext()) {
            //read one parameter;
            par = sc.next();
            // This branch has no continue, so the checks below also run with par still
            // "out_agency"; none match, and the loop goes on to the next key with the value
            // already consumed.
            if (streq(par, "out_agency")) {
                out_agency = sc.next();
            }

            if (streq(par, "in_agency")) {
                in_agency = sc.next();
                continue;
            }

            if (streq(par, "repid")) {
                // nextInt, nextDouble and nextLong throw InputMismatchException when the value
                // token has another type, and that exception leaves the method instead of a return
                // of 1.
                repid = sc.nextInt();
                continue;
            }

            if (streq(par, "update_db")) {
                update_db = sc.nextInt();

                continue;
            }

            if (streq(par, "nextid_db")) {
                nextid_db = sc.next();
                continue;
            }

            if (streq(par, "isf_stafile")) {
                isf_stafile = sc.next();
                continue;
            }

            if (streq(par, "logfile")) {
                logfile = sc.next();
                continue;
            }

            if (streq(par, "errfile")) {
                errfile = sc.next();
                continue;
            }

            if (streq(par, "confidence")) {
                confidence = sc.nextDouble();
                continue;
            }

            if (streq(par, "do_correlated_errors")) {
                do_correlated_errors = sc.nextInt();
                continue;
            }

            if (streq(par, "allow_damping")) {
                allow_damping = sc.nextInt();
                continue;
            }

            if (streq(par, "min_phases")) {
                min_phases = sc.nextInt();
                continue;
            }

            if (streq(par, "sigmathres")) {
                sigmathres = sc.nextDouble();
                continue;
            }

            if (streq(par, "min_iter")) {
                min_iter = sc.nextInt();
                continue;
            }

            if (streq(par, "max_iter")) {
                max_iter = sc.nextInt();
                continue;
            }

            if (streq(par, "ttime_table")) {
                ttime_table = sc.next();
                continue;

            }
            if (streq(par, "etopofile")) {
                etopofile = sc.next();
                continue;
            }

            if (streq(par, "etoponlon")) {
                etoponlon = sc.nextInt();
                continue;
            }

            if (streq(par, "etoponlat")) {
                etoponlat = sc.nextInt();
                continue;
            }

            if (streq(par, "etopores")) {
                etopores = sc.nextDouble();
                continue;
            }

            if (streq(par, "default_depth")) {
                default_depth = sc.nextDouble();
                continue;
            }

            if (streq(par, "mindepthpha")) {
                mindepthpha = sc.nextInt();
                continue;
            }

            if (streq(par, "ndepagency")) {
                ndepagency = sc.nextInt();
                continue;
            }

            if (streq(par, "localdist")) {
                localdist = sc.nextDouble();
                continue;
            }

            if (streq(par, "minlocalsta")) {
                minlocalsta = sc.nextInt();
                continue;
            }

            if (streq(par, "spdist")) {
                spdist = sc.nextDouble();
                continue;
            }

            if (streq(par, "min_s_p")) {
                min_s_p = sc.nextInt();
                continue;
            }

            if (streq(par, "min_corepha")) {
                min_corepha = sc.nextInt();
                continue;
            }

            if (streq(par, "maxdeperror_shallow")) {
                maxdeperror_shallow = sc.nextDouble();
                continue;
            }

            if (streq(par, "maxdeperror_deep")) {
                maxdeperror_deep = sc.nextDouble();
                continue;
            }

            if (streq(par, "mbQ_table")) {
                mbQ_table = sc.next();
                continue;
            }

            if (streq(par, "body_mag_min_dist")) {
                body_mag_min_dist = sc.nextDouble();
                continue;
            }

            if (streq(par, "body_mag_max_dist")) {
                body_mag_max_dist = sc.nextDouble();
                continue;
            }

            if (streq(par, "surf_mag_min_dist")) {
                surf_mag_min_dist = sc.nextDouble();
                continue;
            }

            if (streq(par, "surf_mag_max_dist")) {
                surf_mag_max_dist = sc.nextDouble();
                continue;
            }

            if (streq(par, "body_mag_min_per")) {
                body_mag_min_per = sc.nextDouble();
                continue;
            }

            if (streq(par, "body_mag_max_per")) {
                body_mag_max_per = sc.nextDouble();
                continue;
            }

            if (streq(par, "surf_mag_min_per")) {
                surf_mag_min_per = sc.nextDouble();
                continue;
            }

            if (streq(par, "surf_mag_max_per")) {
                surf_mag_max_per = sc.nextDouble();
                continue;
            }

            if (streq(par, "surf_mag_max_depth")) {
                surf_mag_max_depth = sc.nextDouble();
                continue;
            }

            if (streq(par, "pertol")) {
                pertol = sc.nextDouble();
                continue;
            }

            if (streq(par, "mag_range_warn_thresh")) {
                mag_range_warn_thresh = sc.nextDouble();
                continue;
            }

            if (streq(par, "do_gridsearch")) {
                do_gridsearch = sc.nextInt();
                continue;
            }

            if (streq(par, "na_radius")) {
                na_radius = sc.nextDouble();
                continue;
            }

            if (streq(par, "na_deptol")) {
                na_deptol = sc.nextDouble();
                continue;
            }

            if (streq(par, "na_ottol")) {
                na_ottol = sc.nextDouble();
                continue;
            }

            if (streq(par, "na_lpnorm")) {
                na_lpnorm = sc.nextDouble();
                continue;

            }

            if (streq(par, "na_itermax")) {
                na_itermax = sc.nextInt();
                continue;
            }

            if (streq(par, "na_nsamplei")) {
                na_nsamplei = sc.nextInt();
                continue;
            }

            if (streq(par, "na_nsample")) {
                na_nsample = sc.nextInt();
                continue;
            }

            if (streq(par, "na_ncells")) {
                na_ncells = sc.nextInt();
                continue;
            }

            if (streq(par, "iseed")) {
                iseed = sc.nextLong();
                continue;
            }

            // The value must be one token without spaces, since whitespace separates tokens, and
            // it is then split on commas: "XX,YY" gives nohypoagency[0]="XX", nohypoagency[1]="YY"
            // and numnohypoagency=2.
            if (streq(par, "nohypo_agencies")) {
                int i = 0;
                Scanner sc1 = new Scanner(sc.next());
                sc1.useDelimiter(",");
                while (sc1.hasNext()) {
                    nohypoagency[i++] = sc1.next();
                }
                sc1.close();

                numnohypoagency = i;

                continue;
            }
            if (streq(par, "use_RSTT_PgLg")) {
                use_RSTT_PgLg = sc.nextInt();
                continue;
            }
            if (streq(par, "rstt_model")) {
                rstt_model = sc.next();
                continue;
            }

        }
        // Reaching the end of the file counts as success, even if it held no recognised keys.
        sc.close();
        return 0;
    }
    /*-------------------------------------------------------------------------------------------------------------------
     read_model(): read model file,which contains the parameters of the earth model.
     return value: 	0 for success
     1 for failure
     -------------------------------------------------------------------------------------------------------------------*/

    public static int read_model(String filename) {

        // The model file mixes scalar keys with list sections; a missing file is logged and
        // returns 1 with nothing changed.
        Scanner sc = null;
        try {
            sc = new Scanner(new File(filename));
        } catch (FileNotFoundException e) {

            logger.warn(e.getMessage());
            return 1;
        }
        // Same tokenising rules as read_config, so "=" and "#" comments may appear in the model
        // file as well.
        String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|=|\\p{javaWhitespace}+)+";

        sc.useDelimiter(delimiter);
        String par = null;
        while (sc.hasNext()) {
            //read one parameter;
            par = sc.next();
            // Scalar keys are matched in an else-if chain. They must come before the phase_map
            // section, because once a section starts, every token up to its closing keyword is
            // taken as a list entry.
            if (streq(par, "moho")) {
                moho = sc.nextDouble();
            } else if (streq(par, "conrad")) {
                conrad = sc.nextDouble();
            } else if (streq(par, "max_depth_km")) {
                max_depth_km = sc.nextDouble();
            } else if (streq(par, "psurfvel")) {
                psurfvel = sc.nextDouble();
            } else if (streq(par, "ssurfvel")) {
                ssurfvel = sc.nextDouble();
            }
            // Each entry is a pair: the reported code first, then the code it maps to. The section
            // ends only at the token "allowable_phases"; par is then set to it, so the next if
            // block processes that section in the same loop pass.
            if (streq(par, "phase_map")) {
                int i = 0;
                while (sc.hasNext()) {
                    String rep_phase = sc.next();
                    if (rep_phase.equals("allowable_phases")) {
                        par = rep_phase;
                        break;
                    }
                    String phase = sc.next();
                    phase_map[i].rep_phase = rep_phase;
                    phase_map[i].phase = phase;
                    i++;
                }
                phase_map_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes into phase_map", i));
                }
            }
            // The sections form a fixed chain, each ending only at the exact name of the next:
            // allowable_phases, allowable_first_P, optional_first_P, allowable_first_S,
            // optional_first_S, no_resid_phase, phase_weight, mb_phase, ms_phase. A section
            // missing from the chain means its predecessor swallows the rest of the file.
            if (streq(par, "allowable_phases")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    if (phase.equals("allowable_first_P")) {
                        par = phase;
                        break;
                    }
                    allowable_phase[i++] = phase;
                }
                no_allowable_phase_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes in allowable_phase", i));
                }
            }
            // Codes listed here fill firstPphase until the keyword optional_first_P appears.
            if (streq(par, "allowable_first_P")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    if (phase.equals("optional_first_P")) {
                        par = phase;
                        break;
                    }
                    firstPphase[i++] = phase;
                }
                firstPphase_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes in allowable_first_P", i));
                }
            }
            // Fills firstPopt until allowable_first_S; the counter restarts at 0 for each section.
            if (streq(par, "optional_first_P")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    if (phase.equals("allowable_first_S")) {
                        par = phase;
                        break;
                    }
                    firstPopt[i++] = phase;
                }
                firstPopt_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes in optional_first_P", i));
                }
            }
            // Fills firstSphase until optional_first_S.
            if (streq(par, "allowable_first_S")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    if (phase.equals("optional_first_S")) {
                        par = phase;
                        break;
                    }
                    firstSphase[i++] = phase;
                }
                firstSphase_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes in allowable_first_S", i));
                }
            }
            // Fills firstSopt until no_resid_phase.
            if (streq(par, "optional_first_S")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    if (phase.equals("no_resid_phase")) {
                        par = phase;
                        break;
                    }
                    firstSopt[i++] = phase;
                }
                firstSopt_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes in optional_first_S", i));
                }
            }
            // Fills no_resid_phase until the phase_weight keyword.
            if (streq(par, "no_resid_phase")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    if (phase.equals("phase_weight")) {
                        par = phase;
                        break;
                    }
                    no_resid_phase[i++] = phase;
                }
                no_resid_phase_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes in no_resid_phase", i));
                }
            }
            // Each row is four tokens: phase, delta1, delta2, measurement_error. The check for
            // mb_phase happens only at the start of a row, so a row with fewer than three numbers
            // makes nextDouble read the next phase name and throw.
            if (streq(par, "phase_weight")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    if (phase.equals("mb_phase")) {
                        par = phase;
                        break;
                    }
                    phase_weight[i].delta1 = sc.nextDouble();
                    phase_weight[i].delta2 = sc.nextDouble();
                    phase_weight[i].measurement_error = sc.nextDouble();
                    phase_weight[i].phase = phase;
                    i++;
                }
                phase_weight_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d lines into phase_weight", i));
                }
            }
            if (streq(par, "mb_phase")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    if (phase.equals("ms_phase")) {
                        par = phase;
                        break;
                    }
                    mb_phase[i++] = phase;
                }
                mb_phase_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes in mb_phase", i));
                }
            }
            // This section has no closing keyword and reads to the end of the file, so ms_phase
            // must be the last section; any token after it becomes an ms phase code.
            if (streq(par, "ms_phase")) {
                int i = 0;
                while (sc.hasNext()) {
                    String phase = sc.next();
                    ms_phase[i++] = phase;
                }
                ms_phase_num = i;
                if (verbose > 1) {
                    logger.info(String.format("    read %d codes in ms_phase", i));
                }
            }

        }
        // Returns 0 even when some sections were absent; their counts then keep their earlier
        // values.
        sc.close();
        return 0;
    }
    /*-----------------------------------------------------------------------------------------------------------------------------------
     parse_instruction(): parse the option/value pairs of an instruction into the event and the global parameters.
     return value: 0 for success
     1 for failure
     -----------------------------------------------------------------------------------------------------------------------------------*/

    public static int parse_instruction(String instruction, ISCEvent ep, int isf) {
        // Parses one instruction such as "123456 fix_depth=10 lat=-5.2 lon=120.1". ep gets its
        // start and fix values reset and then filled, and global parameters named in the
        // instruction are overwritten. It returns 0 on success and 1 on a rejected value, a
        // duplicate option, or a failed integrity check.
        int i, j;
        int k;
        int numopt = 0;
        String[] opt = new String[MAXOPT];
        String[] val = new String[MAXOPT];
        // Per-event fields are reset first so nothing from a previous event survives. Global
        // parameters such as mindepthpha are not reset and keep any value a previous instruction
        // gave them.
        ep.evid = NULLVAL;
        ep.depth_agency = "";
        ep.location_agency = "";
        ep.time_agency = "";
        ep.hypo_agency = "";
        ep.start_depth = NULLVAL;
        ep.start_lat = NULLVAL;
        ep.start_lon = NULLVAL;
        ep.start_time = NULLVAL;
        ep.surface_fix = false;
        ep.time_fix = false;
        ep.depth_fix = false;
        ep.depth_fix_editor = false;
        ep.epi_fix = false;
        ep.hypo_fix = false;
        ep.fix_depth_default = false;
        ep.fix_depth_depdp = false;

        // read opt,val from instruction
        Scanner sc = new Scanner(instruction);
        // Same tokenising as the files, so "lat=-5.2" and "lat -5.2" both give the tokens "lat"
        // and "-5.2".
        String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|=|\\p{javaWhitespace}+)+";
        sc.useDelimiter(delimiter);

        // Tokens are taken as option/value pairs, except that a token starting with a digit is a
        // lone evid with no value. "123456 depth=10" gives opt {"123456","depth"} and val
        // {null,"10"}. An option that is the last token makes sc.next() throw
        // NoSuchElementException.
        for (k = 0; sc.hasNext(); k++) {
            opt[k] = sc.next();	/* read option */

            boolean isnumeric = Character.isDigit(opt[k].charAt(0));
            if (!isnumeric) {
                val[k] = sc.next();	/* read value */
            }
        }
        sc.close();
        numopt = k; //number of options

        // interpret instruction
        for (i = 0; i < numopt; i++) {
            // check for duplicate options
            for (j = 0; j < i; j++) {
                // Options must be unique by exact spelling, so "lat=1 lat=2" aborts with return 1,
                // while "lat" and "fix_location" may both appear and are checked afterwards.
                if (streq(opt[i], opt[j])) {
                    logger.error(String.format("ABORT: two options %s", opt[i]));
                    return 1;
                }
            }
            if (Character.isDigit(opt[i].charAt(0))) { /* if opt is numeric, then instr is an evid */
                // An evid is accepted only once, and only when isf is 0; in isf mode any numeric
                // token aborts.
                if (!(ep.evid == NULLVAL) || isf != 0) {
                    logger.error(String.format("ABORT: two evids %s", instruction));
                    return 1;
                }
                try {
                    ep.evid = Integer.parseInt(opt[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad evid %s", opt[i]));
                    return 1;
                }
            }
            //check each option
            else if (streq(opt[i], "set_to_best_fitting_phase")) {
                try {
                    set_to_best_fitting_phase = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad set_to_best_fitting_phase %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "depth")) {
                // Only a value with a leading digit is read as a depth, so "10" sets start_depth =
                // 10, while "-5" or ".5" is stored as depth_agency.
                if (Character.isDigit(val[i].charAt(0))) {
                    try {
                        ep.start_depth = Double.parseDouble(val[i]);
                    } catch (NumberFormatException ex) {
                        logger.error(String.format("ABORT: bad depth %s", val[i]));
                        return 1;
                    }
                } else {
                    ep.depth_agency = val[i];
                }
            } else if (streq(opt[i], "fix_depth")) {
                // A numeric value fixes the depth to that number and marks it as an editor fix; a
                // non-numeric value names the agency whose depth is used. Either way depth_fix is
                // set at the end of the branch.
                if (Character.isDigit(val[i].charAt(0))) {
                    try {
                        ep.start_depth = Double.parseDouble(val[i]);
                    } catch (NumberFormatException ex) {
                        logger.error(String.format("ABORT: bad fix_depth %s", val[i]));
                        return 1;
                    }
                    ep.depth_fix_editor = true;
                } else {
                    ep.depth_agency = val[i];
                    if (streq(ep.depth_agency, "")) {
                        logger.warn(String.format("WARNING: No depth agency is given! "));
                        logger.warn(String.format("Depth will be fixed to the median reported depth."));
                    }

                }
                ep.depth_fix = true;
            } else if (streq(opt[i], "lat")) { // latitude	   
                // a digit or negative number
                if (Character.isDigit(val[i].charAt(0)) || val[i].charAt(0) == '-') {
                    // A leading digit or minus sign counts as a coordinate, so "-5.2" sets
                    // start_lat. Any other value goes to location_agency, which the integrity
                    // check rejects if coordinates were also given.
                    try {
                        ep.start_lat = Double.parseDouble(val[i]);
                    } catch (NumberFormatException ex) {
                        logger.error(String.format("ABORT: bad lat %s", val[i]));
                        return 1;
                    }
                } else {
                    ep.location_agency = val[i];
                }
            } else if (streq(opt[i], "lon")) { // longitude
                if (Character.isDigit(val[i].charAt(0)) || val[i].charAt(0) == '-') {
                    try {
                        ep.start_lon = Double.parseDouble(val[i]);
                    } catch (NumberFormatException ex) {
                        logger.error(String.format("ABORT: bad lon %s", val[i]));
                        return 1;
                    }
                } else {
                    ep.location_agency = val[i];
                }
            } else if (streq(opt[i], "fix_location")) {
                // The value is always taken as an agency code, even if it looks numeric, and the
                // epicentre is marked fixed.
                ep.location_agency = val[i];
                ep.epi_fix = true;
                if (streq(ep.location_agency, "")) {
                    logger.warn(String.format("WARNING: No location agency is given! "));

                }
            } else if (streq(opt[i], "time")) {
                if (Character.isDigit(val[i].charAt(0))) {
                    // A result of exactly 0 from Utils.read_time is treated as a parse failure and
                    // aborts.
                    ep.start_time = Utils.read_time(val[i]);
                    if (ep.start_time == 0) {
                        logger.error(String.format("ABORT: bad time %s", val[i]));
                        return 1;

                    }
                } else {
                    ep.time_agency = val[i];
                }
            } else if (streq(opt[i], "fix_time")) {
                if (Character.isDigit(val[i].charAt(0))) {
                    // Same time parsing as the time option, but this branch also sets time_fix
                    // whether the value was a time or an agency.
                    ep.start_time = Utils.read_time(val[i]);
                    if (ep.start_time == 0) {
                        logger.error(String.format("ABORT: bad time %s", val[i]));
                        return 1;

                    }
                } else {
                    ep.time_agency = val[i];
                    if (streq(ep.time_agency, "")) {
                        logger.warn(String.format("WARNING: No time agency is given! "));
                        logger.warn(String.format("Origin time will be fixed to the median origin time."));
                    }

                }
                ep.time_fix = true;
            } else if (streq(opt[i], "fix_hypo")) {
                // The value is stored as the agency whose hypocentre is fixed; hypo_fix is set
                // regardless of the value.
                ep.hypo_agency = val[i];
                if (streq(ep.hypo_agency, "")) {
                    logger.warn(String.format("WARNING: No hypocentre agency is given! "));
                    logger.warn(String.format("Hypocentre will be fixed to the median hypocentre"));
                }
                ep.hypo_fix = true;
            } else if (streq(opt[i], "fix_depth_depdp")) {
                // These two options only set flags; their value tokens were consumed during
                // tokenising but are not used.
                ep.fix_depth_depdp = true;
                ep.depth_fix = true;
            } else if (streq(opt[i], "fix_depth_default")) {
                ep.fix_depth_default = true;
                ep.depth_fix = true;

            } else if (streq(opt[i], "mindepthpha")) {
                try {
                    mindepthpha = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad mindepthpha %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "ndepagency")) {
                try {
                    ndepagency = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad ndepagency %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "localdist")) {
                try {
                    localdist = Double.parseDouble(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad localdist %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "spdist")) {
                try {
                    spdist = Double.parseDouble(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad spdist %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "minlocalsta")) {
                try {
                    minlocalsta = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad minlocalsta %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "min_s_p")) {
                try {
                    min_s_p = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad min_s_p %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "min_corepha")) {
                try {
                    min_corepha = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad min_corepha %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "do_correlated_errors")) {
                // Unlike most options, this parse has no try, so a non-integer value throws
                // NumberFormatException out of the method instead of returning 1. do_gridsearch,
                // write_gridsearch_results, pertol, update_db and use_RSTT_PgLg behave the same
                // way.
                do_correlated_errors = Integer.parseInt(val[i]);
            } else if (streq(opt[i], "verbose")) {
                try {
                    verbose = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad verbose %s", val[i]));
                    return 1;
                }

            } else if (streq(opt[i], "do_gridsearch")) {
                do_gridsearch = Integer.parseInt(val[i]);
            } else if (streq(opt[i], "na_radius")) {
                try {
                    na_radius = Double.parseDouble(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad na_radius %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "na_deptol")) {
                try {
                    na_deptol = Double.parseDouble(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad na_deptol %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "na_ottol")) {
                try {
                    na_ottol = Double.parseDouble(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad na_ottol %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "na_nsamplei")) {
                try {
                    na_nsamplei = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad na_nsamplei %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "na_nsample")) {
                try {
                    na_nsample = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad na_nsample %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "na_ncells")) {
                try {
                    na_ncells = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad na_ncells %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "na_itermax")) {
                try {
                    na_itermax = Integer.parseInt(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("ABORT: bad na_itermax %s", val[i]));
                    return 1;
                }
            } else if (streq(opt[i], "write_gridsearch_results")) {
                write_gridsearch_results = Integer.parseInt(val[i]);
            } else if (streq(opt[i], "iseed")) {
                try {
                    iseed = Long.parseLong(val[i]);
                } catch (NumberFormatException ex) {
                    logger.error(String.format("read_instruction: bad iseed %s", val[i]));
                    return 1;

                }
            } else if (streq(opt[i], "pertol")) {
                pertol = Double.parseDouble(val[i]);
            } else if (streq(opt[i], "isf_stafile")) {
                isf_stafile = val[i];
            } else if (streq(opt[i], "isf_infile")) {
                isf_infile = val[i];
            } else if (streq(opt[i], "isf_outfile")) {
                isf_outfile = val[i];
            } else if (streq(opt[i], "indb")) {
                // The stored name gets a "." appended, e.g. "abc" becomes "abc.".
                indb = val[i] + ".";
            } else if (streq(opt[i], "outdb")) {
                outdb = val[i] + ".";
            } else if (streq(opt[i], "update_db")) {
                update_db = Integer.parseInt(val[i]);
            } else if (streq(opt[i], "use_RSTT_PgLg")) {
                use_RSTT_PgLg = Integer.parseInt(val[i]);
            } else if (streq(opt[i], "rstt_model")) {
                rstt_model = val[i];
            } else {
                // An unknown option is only logged; parsing continues and the method can still
                // return 0.
                logger.error(String.format("read_instruction: unknown option %s", opt[i]));
            }

            if (verbose > 1) {
                // For an evid token val[i] is null, which String.format prints as "null".
                logger.info(String.format("    read_instruction: %d %s %s", i, opt[i], val[i]));
            }
            //check each option end
        }

        // integrity check
        if (ep.evid == NULLVAL && isf == 0) {
            // Outside isf mode the instruction must carry an evid, otherwise it is rejected.
            logger.error(String.format("ABORT: no evid %s", instruction));
            return 1;
        }
        // Coordinates come in pairs and exclude a location agency. "lat=10 lon=XX" sets start_lat
        // and location_agency but leaves start_lon at NULLVAL, so it fails with "must set both";
        // "lat=10 lon=20 fix_location=XX" fails with "location set twice".
        if (!(ep.start_lat == NULLVAL && ep.start_lon == NULLVAL)) {
            if (ep.start_lat == NULLVAL || ep.start_lon == NULLVAL) {
                logger.error(String.format("ABORT: must set both lat and lon"));
                return 1;
            }
            if (ep.location_agency.length() != 0) {
                logger.error(String.format("ABORT: location set twice"));
                return 1;
            }
        }

        if (verbose > 1) {
            logger.info(String.format("    read_instruction: evid: %d", ep.evid));
        }
        return 0;

    }

    /**
     * Output holder for read_data_files. The intW and doubleW wrappers from netlib serve as
     * out-parameters, so readers can return a count, a grid spacing or a flag alongside the arrays
     * they allocate.
     */
    public static class DataStruct {

        /**
         * Magnitude Q selector set by read_data_files: 0 when no table was read, 1 for GR or other
         * names, 2 for names starting with VC or MB.
         */
        public intW ismbQ = new intW(0);
        /**
         * mbQp, fep and variogramp are passed to their readers as they stand. DataStruct leaves
         * them null unless the caller assigns them before calling read_data_files.
         */
        public MAGQ mbQp;
        public FE fep;
        public double[] grn_depth;
        public doubleW gres = new doubleW(0.);
        public intW ngrid = new intW(0);
        public double[][] depthgrid;
        public short[][] topo;
        public intW num_ecphases = new intW(0);
        public EC_COEF[] ec;
        public TT_TABLE[] tt_tables;
        public VarioGram variogramp;
    }

    /**
     * Loads the data tables in a fixed order: model, regions, default depths, depth grid,
     * ellipticity and travel-time tables, topography, mbQ and variogram. On any failure it
     * releases what was loaded before and returns 1. It depends on ttime_table, etopofile and
     * mbQ_table, so read_config must have run first.
     */
    public static int read_data_files(String configdir, DataStruct ds) {
        String filename;
        String dirname;
        double[] gd = null;

        // read model setup file
        if (streq(ttime_table, "jb")) {
            // Only "jb" and "ak135" are accepted. The chosen name decides both the model file
            // under iscloc and the table directory used further down.
            filename = String.format("%s/iscloc/jb_model.txt", configdir);
            dirname = String.format("%s/jb", configdir);
            logger.info(String.format("model=jb"));
        } else if (streq(ttime_table, "ak135")) {
            filename = String.format("%s/iscloc/ak135_model.txt", configdir);
            dirname = String.format("%s/ak135", configdir);
            logger.info(String.format("model=ak135"));
        } else {
            logger.error(String.format("Bad ttime_table %s in config.txt", ttime_table));
            return 1;
        }
        logger.info(String.format("    read_model: %s", filename));
        // read_model fills the static phase lists and Earth constants, so these exist even if a
        // later step in this method fails.
        if (read_model(filename) != 0) {
            return 1;
        }

        // read Flinn-Engdahl regions
        filename = String.format("%s/FlinnEngdahl/FE.dat", configdir);
        logger.info(String.format("    read_FlinnEngdahl: %s", filename));
        // Region boundaries are read into ds.fep; every later failure path calls free_fe on it.
        if (GeoRegion.read_FlinnEngdahl(filename, ds.fep) != 0) {
            return 1;
        }

        // read default depth for Flinn-Engdahl regions
        filename = String.format("%s/FlinnEngdahl/grn_default_depth.%s.dat", configdir, ttime_table);
        logger.info(String.format("    read_default_depth_region: %s", filename));
        // The per-region depths stay in the local gd until every step succeeds and are only stored
        // in ds.grn_depth at the end, so a failed load never leaves a partial grn_depth.
        gd = GeoRegion.read_default_depth_region(filename);
        if (gd == null) {
            logger.error(String.format("Cannot read default GRN depths!"));
            GeoRegion.free_fe(ds.fep);
            return 1;
        }

        // read default depth grid for Flinn-Engdahl regions
        filename = String.format("%s/FlinnEngdahl/default.depth0.5.grid", configdir);
        logger.info(String.format("    read_default_depth_grid: %s", filename));
        // The reader returns the grid and reports its resolution and point count through ds.gres
        // and ds.ngrid.
        ds.depthgrid = GeoRegion.read_default_depth_grid(filename, ds.gres, ds.ngrid);
        if (ds.depthgrid == null) {
            logger.error(String.format("Cannot read default depth grid!"));
            GeoRegion.free_fe(ds.fep);
            gd = null;
            return 1;
        }

        if (streq(ttime_table, "ak135")) {
            //read and allocate ellipticity correction file
            filename = String.format("%s/ELCOR.dat", dirname);
            // Ellipticity corrections are loaded only for ak135; for jb, ds.ec is left as the
            // caller supplied it.
            logger.info(String.format("    read_elcor_tbl: %s", filename));
            // The number of phases in the correction table comes back through ds.num_ecphases, and
            // free_elcor_tbl needs that count on the cleanup paths below.
            ds.ec = EllipticityCorr.read_elcor_tbl(ds.num_ecphases, filename);

            if (ds.ec == null) {
                logger.error(String.format("Cannot read ellipticity correction file %s", filename));
                GeoRegion.free_fe(ds.fep);
                gd = null;
                ds.depthgrid = null;
                return 1;
            }

            // read and allocate TT tables
            logger.info(String.format("    read_tt_tables: %s", dirname));
            ds.tt_tables = TravelTimes.read_tt_tables(dirname);
            if (ds.tt_tables == null) {
                logger.error(String.format("Cannot read ak135 TT tables!"));
                if (ds.ec != null) {
                    EllipticityCorr.free_elcor_tbl(ds.ec, ds.num_ecphases.val);
                }
                GeoRegion.free_fe(ds.fep);
                gd = null;
                ds.depthgrid = null;
                return 1;
            }
        }

        // jb gets travel-time tables but no ellipticity table, so its failure path has no elcor
        // cleanup.
        if (streq(ttime_table, "jb")) // read and allocate JB TT tables
        {
            logger.info(String.format("    read_tt_tables: %s", dirname));
            ds.tt_tables = TravelTimes.read_tt_tables(dirname);
            if (ds.tt_tables == null) {
                logger.error(String.format("Cannot read JB TT tables!"));
                GeoRegion.free_fe(ds.fep);
                gd = null;
                ds.depthgrid = null;
                return 1;
            }
        }

        // read and allocate topography file
        filename = String.format("%s/topo/%s", configdir, etopofile);
        logger.info(String.format("    read_etopo1: %s", filename));
        // Topography is read from the topo subdirectory using etopofile. With the defaults, 4321
        // longitude points × 0.0833333° spans 360° and 2161 latitude points span 180°, both
        // including the endpoints.
        ds.topo = TravelTimes.read_etopo1(filename);
        if (ds.topo == null) {
            logger.error(String.format("Cannot read ETOPO file %s", filename));
            if (ds.tt_tables != null) {
                TravelTimes.free_tt_tbl(ds.tt_tables);
            }
            if (ds.ec != null) {
                EllipticityCorr.free_elcor_tbl(ds.ec, ds.num_ecphases.val);
            }
            GeoRegion.free_fe(ds.fep);
            gd = null;
            ds.depthgrid = null;
            return 1;
        }

        //read in magnitude Q parameters mbQ_table
        if (!mbQ_table.equals("none")) {
            // The table name forms part of the file name, so "GR" reads magnitude/GRmbQ.dat. The
            // value "none" skips this step entirely.
            filename = String.format("%s/magnitude/%smbQ.dat", configdir, mbQ_table);
            logger.info(String.format("    read_magQ: %s", filename));
            if (Magnitude.read_magQ(filename, ds.mbQp) != 0) {
                logger.error(String.format("Cannot read magnitude Q file %s", filename));
                if (ds.tt_tables != null) {
                    TravelTimes.free_tt_tbl(ds.tt_tables);
                }
                if (ds.ec != null) {
                    EllipticityCorr.free_elcor_tbl(ds.ec, ds.num_ecphases.val);
                }
                GeoRegion.free_fe(ds.fep);
                gd = null;
                ds.depthgrid = null;
                ds.topo = null;
                return 1;
            }

            // Set to 1 first so names with other prefixes still count as loaded; "VC" and "MB"
            // prefixes then change it to 2. With "none", ismbQ keeps the value it held, which is 0
            // for a new DataStruct.
            ds.ismbQ.val = 1;
            if (mbQ_table.startsWith("GR")) {
                ds.ismbQ.val = 1;
            }
            if (mbQ_table.startsWith("VC")) {
                ds.ismbQ.val = 2;
            }
            if (mbQ_table.startsWith("MB")) {
                ds.ismbQ.val = 2;
            }
        }

        // read variogram
        filename = String.format("%s/variogram/variogram.model", configdir);
        logger.info(String.format("    read_variogram: %s", filename));
        // The variogram is read last; its failure path undoes every earlier step, including the
        // mbQ arrays when ismbQ shows a table was read.
        if (DataCovariance.read_variogram(filename, ds.variogramp) != 0) {
            logger.error(String.format("Cannot read variogram file %s", filename));
            if (ds.tt_tables != null) {
                TravelTimes.free_tt_tbl(ds.tt_tables);
            }
            if (ds.ec != null) {
                EllipticityCorr.free_elcor_tbl(ds.ec, ds.num_ecphases.val);
            }
            GeoRegion.free_fe(ds.fep);
            gd = null;
            ds.depthgrid = null;
            ds.topo = null;
            if (ds.ismbQ.val != 0) {
                ds.mbQp.deltas = null;
                ds.mbQp.depths = null;
                ds.mbQp.q = null;
            }
            return 1;
        }

        // Reached only when every table loaded, so ds.grn_depth is set only on success.
        ds.grn_depth = gd;
        return 0;
    }
}
