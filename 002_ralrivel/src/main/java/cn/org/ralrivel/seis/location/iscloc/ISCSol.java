package cn.org.ralrivel.seis.location.iscloc;

/**
 * Working and final solution for one event. One instance is reused for every instruction.
 */
public class ISCSol {

    /**
     * Can be -1 briefly after a purge clears converged, so that the loop restarts counting at 0.
     */
    public int iteration;                /*   : number of iterations */
    /**
     * Can be cleared again by purge_pha after convergence, which restarts iteration for the same
     * hypothesis.
     */
    public int converged;				 /*   : nonzero if converged  */
    public int diverging;			 /*   : nonzero if diverging	*/
    /**
     * 4, 3 or 1 depending on the location option, and 0 when the origin time is fixed.
     */
    public int number_of_unknowns;			 /*   : number of unknowns to solve for			*/
    public String weighting_type;
    /**
     * Only the first numphas entries of the phase array are reset and processed.
     */
    public int numphas;					 /*   : number of elements in the phase array		*/
    public char phases_purged;			 /*         used to tell if phases purged already        */

    public int hypid;                    /*   : reference location hypothesis		*/
    public double time;                  /*   : origin time		*/
    public double lat;                   /*   : latitude			  (deg)		*/
    public double lon;                   /*   : longitude		  (deg)		*/
    public double[] dircos = new double[7];    /*   : direction cosines for locating		*/
    public double depth;                 /*   : depth			(km)		*/
    /**
     * 9999999 means no depth-phase estimate is available.
     */
    public double depdp;                 /*   : best depth phase estimate		(km)		*/
    public double depdp_error;           /*   : depth phase error estimate	(km)		*/
    public double alpha;                 /*   : damping factor	*/
    public double prev_alpha;
    public double sigma;                 /*   : objective function        */
    public double prev_sigma;            /*   : objective function from previous iteration	*/
    public double[][] covar = new double[5][5];       /*   : covariance matrix.		*/
    public double[] error = new double[5];        /*   : errors of the solution		*/
    public double majax;                 /*   : confidence ellipse major axis	(km)		*/
    public double minax;                 /*   : confidence ellipse minor axis	(km)		*/
    public double theta;                 /*   : confidence ellipse orientation	(deg)		*/
    public double sdobs;                 /*   : standard error of observations,   (secs)     	*/

    public double mindist;               /*   : nearest station distance 		(deg)		*/
    public double maxdist;               /*   : furthest station distance	(deg)		*/
    public double azimgap;               /*   : maximum azimuthal gap 		(deg)		*/
    public int ndef;                     /*   : number of defining P and S phases		*/
    public int nass;                     /*   : number of associated P and S phases		*/
    public int nsta;                     /*   : number of P and S stations			*/
    public int ndefsta;                  /*   : number of defining P and S stations		*/

    /**
     * 0.0 is treated as "no magnitude" when results are printed.
     */
    public double bodymag;               /*   : network mb				*/
    public double surfmag;               /*   : network Ms				*/
    public int nsta_mb;                  /*   : number of mb station magnitudes data	    */
    public int nsta_ms;                  /*   : number of Ms station magnitudes data	    */
    public int mb_id;                    /*   : phase id from which mb is computed       */
    public int ms_id;                    /*   : phase id from which Ms is computed       */
}
