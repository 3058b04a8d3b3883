/*
 * Computes ellipticity travel-time corrections for seismic arrivals from per-phase coefficient
 * tables. read_elcor_tbl parses a text file into an EC_COEF array and reports the phase count
 * through its intW argument. get_ellip_corr maps a phase name and distance to a table index with
 * phase_index, interpolates three coefficient sets over distance and depth, and weights them by
 * colatitude and azimuth terms. Entries are looked up by position, not by name, so the array order
 * must follow the index order fixed in phase_index. free_elcor_tbl drops the per-entry arrays once
 * the tables are no longer needed.
 */
package cn.org.ralrivel.seis.location.iscloc2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.netlib.util.intW;

public class EllipticityCorr {

    /**
     * Used only to report a table file that cannot be opened.
     */
    static Logger logger = Logger.getLogger(EllipticityCorr.class);
    
    /**
     * Private because every method is static, so the class is never instantiated.
     */
    private EllipticityCorr() {}
        
    /**
     * ecolat goes straight into sin and cos, so it must already be in radians, while esaz arrives
     * in degrees and is converted first. ec must hold more entries than the largest index
     * phase_index can return, or ec[k] throws.
     */
    public static double get_ellip_corr(EC_COEF[] ec, 
            String phase, double ecolat, double delta, double depth, double esaz) {

        /*
               Function return the ellipticity correction for one arrival.
               Correction is computed from coefficients tabulated by
               Dziewonski and Gilbert (1976), Geophys. J. R. astro. Soc,
               v. 44, p. 7-17.

               phase       - character; phase identification
               delta       - double;   epicentral distance (degrees)
               depth       - double;   focal depth
               esaz        - double;   epicenter-to-station azimuth (degrees)

               ec          - array of ELLIPTICITY COEFFICIENTS structures
               ecolat      - double;   geocentric colatitude of epicenter
        */

        /*       local variables:  */
        
        int k = -1;
        double azim = 0., tau0 = 0., tau1 = 0., tau2 = 0.;
        // Equal to sqrt(3)/2, about 0.866; it scales the two azimuth-dependent terms.
        double s3 = Math.sqrt(3.)/2.;
        double tcor = 0., sc0 = 0., sc1 = 0., sc2 = 0.;

        /*      compute the epicenter-to-station azimuth (in rad.)          */

        azim = esaz*0.017453292519943295;

        /* k = interpolation distance index into tau coeff tables:   */
        /*     convert phase name to an index value  k   */

        k = phase_index(phase, delta);
        // A phase with no table gets a correction of 0 rather than an error.
        if (k < 0) {
            return 0.;
        }

        /* -- interpolate tabulated values of tau to
                   value appropriate for actual focal depth   -- */

        tau0 = Interpolate.bilinear_int(delta, depth, ec[k].num_dists, ec[k].num_depths,
                ec[k].delta, ec[k].depth, ec[k].t0);
        // All three lookups use entry k's distance grid and the fixed six-depth grid set by
        // read_elcor_tbl; they differ only in the coefficient table t0, t1 or t2.
        tau1 = Interpolate.bilinear_int(delta, depth, ec[k].num_dists, ec[k].num_depths, 
                ec[k].delta, ec[k].depth, ec[k].t1);
        tau2 = Interpolate.bilinear_int(delta, depth,  ec[k].num_dists, ec[k].num_depths, 
                ec[k].delta, ec[k].depth, ec[k].t2);

        /*      compute elliptic correction for given
                    geographic region indicated by 0, 1, or
                    2 legendre funcs of colat (Dziewonski and Gilbert) */

        sc0 = 0.25*(1.+3.*Math.cos(2.*ecolat));
        sc1 = s3*Math.sin(2.*ecolat);
        sc2 = s3*Math.sin(ecolat)*Math.sin(ecolat);
        // Worked values: at ecolat pi/2, sc0 = 0.25*(1-3) = -0.5, sc1 = 0 and sc2 ≈ 0.866, so an
        // arrival due north (azim 0) gets -0.5*tau0 + 0.866*tau2. At ecolat 0, sc0 = 1 and the
        // other weights vanish, leaving tau0 alone.
        tcor = sc0*tau0 + sc1*Math.cos(azim)*tau1 + sc2*Math.cos(2.*azim)*tau2;
        
        return(tcor);
    }

    /**
     * Exact names are tried first in a fixed order, and the first match wins. Only names not
     * matched there reach the distance-dependent cases at the end. Each returned value is a
     * position in the array from read_elcor_tbl.
     */
    private static int phase_index(String phase, double delta) {

        /*  map a phase name into an index into the coefficient tables;
                returns -1 for phases without coefficients  */

        if (Config.streq(phase,"Pup") || Config.streq(phase,"p"))
                return(0);
        // Pg, Pb, Pn and the doubled crustal names all share the direct P table.
        if (Config.streq(phase,"P") || Config.streq(phase,"Pg") || Config.streq(phase,"Pb") 
                        || Config.streq(phase,"Pn") || Config.streq(phase,"PgPg") || Config.streq(phase,"PbPb"))
                return(1);
        if (Config.streq(phase,"Pdiff") || Config.streq(phase,"Pdif"))
                return(2);
        if (Config.streq(phase,"PKPab"))
                return(3);
        if (Config.streq(phase,"PKPbc"))
                return(4);
        if (Config.streq(phase,"PKPdf"))
                return(5);
        if (Config.streq(phase,"PKiKP"))
                return(6);
        if (Config.streq(phase,"pP") || Config.streq(phase,"pPg") || Config.streq(phase,"pPb") 
                        || Config.streq(phase,"pPn") || Config.streq(phase,"pwP"))
                return(7);
        if (Config.streq(phase,"pPKPab"))
                return(8);
        if (Config.streq(phase,"pPKPbc"))
                return(9);
        if (Config.streq(phase,"pPKPdf"))
                return(10);
        if (Config.streq(phase,"pPKiKP"))
                return(11);
        if (Config.streq(phase,"sP") || Config.streq(phase,"sPg") || Config.streq(phase,"sPb") 
                        || Config.streq(phase,"sPn"))
                return(12);
        if (Config.streq(phase,"sPKPab"))
                return(13);
        if (Config.streq(phase,"sPKPbc"))
                return(14);
        if (Config.streq(phase,"sPKPdf"))
                return(15);
        if (Config.streq(phase,"sPKiKP"))
                return(16);
        if (Config.streq(phase,"PcP"))
                return(17);
        if (Config.streq(phase,"ScP"))
                return(18);
        if (Config.streq(phase,"SKPab"))
                return(19);
        if (Config.streq(phase,"SKPbc"))
                return(20);
        if (Config.streq(phase,"SKPdf"))
                return(21);
        if (Config.streq(phase,"SKiKP"))
                return(22);
        if (Config.streq(phase,"PKKPab"))
                return(23);
        if (Config.streq(phase,"PKKPbc"))
                return(24);
        if (Config.streq(phase,"PKKPdf"))
                return(25);
        if (Config.streq(phase,"SKKPab"))
                return(26);
        if (Config.streq(phase,"SKKPbc"))
                return(27);
        if (Config.streq(phase,"SKKPdf"))
                return(28);
        if (Config.streq(phase,"PP") || Config.streq(phase,"PnPn"))
                return(29);
        // All three P'P' branches share one table, unlike PKP, whose branches have separate
        // indices.
        if (Config.streq(phase,"P'P'ab") || Config.streq(phase,"P'P'bc") || Config.streq(phase,"P'P'df"))
                return(30);
        if (Config.streq(phase,"Sup") || Config.streq(phase,"s"))
                return(31);
        if (Config.streq(phase,"S") || Config.streq(phase,"Sg") || Config.streq(phase,"Sb") 
                        || Config.streq(phase,"Sn") || Config.streq(phase,"SgSg") || Config.streq(phase,"SbSb"))
                return(32);
        if (Config.streq(phase,"Sdiff") || Config.streq(phase,"Sdif"))
                return(33);
        if (Config.streq(phase,"SKSac"))
                return(34);
        if (Config.streq(phase,"SKSdf"))
                return(35);
        if (Config.streq(phase,"pS") || Config.streq(phase,"pSg") || Config.streq(phase,"pSb") 
                        || Config.streq(phase,"pSn"))
                return(36);
        if (Config.streq(phase,"pSKSac"))
                return(37);
        if (Config.streq(phase,"pSKSdf"))
                return(38);
        if (Config.streq(phase,"sS") || Config.streq(phase,"sSg") || Config.streq(phase,"sSb") 
                        || Config.streq(phase,"sSn"))
                return(39);
        if (Config.streq(phase,"sSKSac"))
                return(40);
        if (Config.streq(phase,"sSKSdf"))
                return(41);
        if (Config.streq(phase,"ScS"))
                return(42);
        if (Config.streq(phase,"PcS"))
                return(43);
        if (Config.streq(phase,"PKSab"))
                return(44);
        if (Config.streq(phase,"PKSbc"))
                return(45);
        if (Config.streq(phase,"PKSdf"))
                return(46);
        if (Config.streq(phase,"PKKSab"))
                return(47);
        if (Config.streq(phase,"PKKSbc"))
                return(48);
        if (Config.streq(phase,"PKKSdf"))
                return(49);
        if (Config.streq(phase,"SKKSac"))
                return(50);
        if (Config.streq(phase,"SKKSdf"))
                return(51);
        if (Config.streq(phase,"SS") || Config.streq(phase,"SnSn"))
                return(52);
        if (Config.streq(phase,"S'S'ac") || Config.streq(phase,"S'S'df"))
                return(53);
        if (Config.streq(phase,"SP") || Config.streq(phase,"SPg") || Config.streq(phase,"SPb") 
                        || Config.streq(phase,"SPn") || Config.streq(phase,"SnP"))
                return(54);
        if (Config.streq(phase,"PS") || Config.streq(phase,"PSg") || Config.streq(phase,"PSb") 
                        || Config.streq(phase,"PSn"))
                return(55);
        if (Config.streq(phase,"PnS"))
                return(56);

        // At 100 degrees or less, diffracted depth phases use the ordinary depth-phase tables (7,
        // 12, 36, 39). For example, pPdiff at 90 gives 7. A delta of exactly 100 falls here, not
        // in the next block.
        if (delta <= 100.) {
                if (Config.streq(phase,"pPdiff") || Config.streq(phase,"pPdif"))
                        return(7);
                if (Config.streq(phase,"sPdiff") || Config.streq(phase,"sPdif"))
                        return(12);
                if (Config.streq(phase,"pSdiff") || Config.streq(phase,"pSdif"))
                        return(36);
                if (Config.streq(phase,"sSdiff") || Config.streq(phase,"sSdif"))
                        return(39);
        }

        // Beyond 100 degrees, both P-type diffracted depth phases fall back to the Pdiff table (2)
        // and both S-type ones to Sdiff (33). For example, sPdiff at 120 gives 2.
        if (delta > 100.) {
                if (Config.streq(phase,"pPdiff") || Config.streq(phase,"sPdiff") || Config.streq(phase,"pPdif") || Config.streq(phase,"sPdif"))
                        return(2);
                if (Config.streq(phase,"pSdiff") || Config.streq(phase,"sSdiff") || Config.streq(phase,"pSdif") || Config.streq(phase,"sSdif"))
                        return(33);
        }

        // PKPdiff names map to the PKPbc tables (4, 9, 14) only up to 165 degrees. Past that they
        // fall through to -1, so get_ellip_corr returns 0.
        if (delta <= 165.) {
                if (Config.streq(phase,"PKPdiff") || Config.streq(phase,"PKPdif"))
                        return(4);
                if (Config.streq(phase,"pPKPdiff") || Config.streq(phase,"pPKPdif"))
                        return(9);
                if (Config.streq(phase,"sPKPdiff") || Config.streq(phase,"sPKPdif"))
                        return(14);
        }

        // Reached by any unlisted name, including a diffracted name outside its distance range.
        return(-1);
    }

    /**
     * Expected layout per phase: a name token, the number of distances, the minimum and maximum
     * distance, then one row per distance. Each row holds the distance followed by six t0, six t1
     * and six t2 values, 19 numbers in all. Returns null if the file cannot be opened.
     */
    public static EC_COEF[] read_elcor_tbl(intW num_phases, String filename) {

        /* Function to read ASCII-format ELLIPTICITY CORRECTION COEFFICIENTS
                tables.
        */
        
        EC_COEF[] ec = null;
        // num_depths is fixed at 6 and never read from the file, matching the six depths assigned
        // below.
        int i, j, k, num_pha = 0, num_dist = 0, num_depths = 6;
        double mindist = 0., maxdist = 0., d, t;

       /*        Local variables:       */

        Scanner sc = null;

        try {
            sc = new Scanner(new File(filename));
        } catch (FileNotFoundException e) {
            logger.warn(e.getMessage(), e);
            
            // Signals the missing file to the caller through shared Config state.
            Config.errorcode = 2;
            return null;
        }
        
        // Any run of whitespace and '#'-to-end-of-line comments, with \n, \r\n or \r endings,
        // counts as one separator, so comment text never becomes a token.
        String delimiter = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|\\p{javaWhitespace}+)+";
        sc.useDelimiter(delimiter);

/*     First, count the number of phases in the file.
                Scan the file for a word beginning with an alphabetic char.   */

        while (sc.hasNext()) {
            String w = sc.next();
            // A token starting with a letter is counted as a phase header, since all other tokens
            // are numeric. Every phase name must therefore start with a letter, or the count and
            // the second pass go out of step.
            if (Character.isLetter(w.charAt(0)))
                ++num_pha;
        }
        sc.close();

        // The file is reopened because the first Scanner has already consumed it.
        try {
            sc = new Scanner(new File(filename));
        } catch (FileNotFoundException e) {
            logger.warn(e.getMessage(), e);
            
            return null;
        }
        
        sc.useDelimiter(delimiter);

        // Set only after both opens succeed, so on a null return the caller's value is untouched.
        num_phases.val = num_pha;

/*      Now allocate space for that number of phases...        */

        ec = new EC_COEF[num_pha];

/*           for each phase, read all the data:  */

        for (i = 0; i < num_pha; i++) {
            
            // Phase names are skipped unchecked, so the order in the file alone decides which
            // index each table gets.
            ec[i] = new EC_COEF();
            
            // skip the phase name
            sc.next();
            // nextInt and nextDouble throw if the file is short or a token is not a number, and
            // nothing here catches that.
            num_dist = sc.nextInt();
            mindist = sc.nextDouble();
            maxdist = sc.nextDouble();

/*      Put these numbers in their correct structure elements:   */

            ec[i].num_dists = num_dist;
            ec[i].mindist   = mindist;
            ec[i].maxdist   = maxdist;
            
            ec[i].num_depths = num_depths;
            
            // The depth grid is hard-coded rather than read: 0, 100, 200, 300, 500, 700.
            ec[i].depth[0] = 0.;
            ec[i].depth[1] = 100.;
            ec[i].depth[2] = 200.;
            ec[i].depth[3] = 300.;
            ec[i].depth[4] = 500.;
            ec[i].depth[5] = 700.;          

/*      Allocate space for delta and for tau coeffs:   */

            ec[i].delta = new double[num_dist];
            // Rows are distances and columns are depths, the [dist][depth] layout that
            // get_ellip_corr passes to Interpolate.bilinear_int.
            ec[i].t0 = new double[num_dist][num_depths];
            ec[i].t1 = new double[num_dist][num_depths];
            ec[i].t2 = new double[num_dist][num_depths];

            for (j = 0; j < num_dist; j++) {

/*        put the distance or depth values into the structure arrays: */

                d = sc.nextDouble();
                ec[i].delta[j] = d;

                // Within one distance row, all six t0 values come before any t1 value, and t1
                // before t2.
                for (k = 0; k < num_depths; k++) {
                    t = sc.nextDouble();
                    ec[i].t0[j][k] = t;
                }
                for (k = 0; k < num_depths; k++) {
                    t = sc.nextDouble();
                    ec[i].t1[j][k] = t;
                }
                for (k = 0; k < num_depths; k++) {
                    t = sc.nextDouble();
                    ec[i].t2[j][k] = t;
                }
            }
        }    

        sc.close();

        return ec;
    }

    /**
     * Nulls each entry's arrays so they can be garbage-collected. num_phases must not exceed
     * ec.length. Assigning null to ec clears only the local parameter, so the caller still holds
     * the EC_COEF objects, now without arrays, and get_ellip_corr must not be called on them
     * afterward.
     */
    public static void free_elcor_tbl(EC_COEF[] ec, int num_phases) {

        /*  Function to free all space allocated for a set of
                ellipticity correction tables.  */

        for (int i = 0; i < num_phases; i++) {
            ec[i].t2 = null;
            ec[i].t1 = null;
            ec[i].t0 = null;
            ec[i].delta = null;
        }
        
        ec = null;
    }


}
