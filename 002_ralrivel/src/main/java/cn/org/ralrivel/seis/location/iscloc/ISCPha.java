package cn.org.ralrivel.seis.location.iscloc;

/**
 * One arrival (phase reading) of an event, holding its observed, computed and weighting data.
 */
public class ISCPha {
    public int hypid;   /*   : reference location hypothesis                       */
    public int phid;    /*   : phase id                                            */
    public int rdid;    /*   : ref depth id                                        */
    public int pref_rd; /*   : preferred ref depth id                              */
    public char init;     /*   : initial phase picked by contributor                 */
    public String rep_phase = "";            /*   : reported phase                                      */
    public String phase = "";                /*   : final phase assigned                                */
    public String net = "";
    public String sta = "";                  /*   : station code                                        */
    public double sta_lat;    /*   : station latitude                                    */
    public double sta_lon;    /*   : station longitude                                   */
    public double sta_elev;   /*   : station elevation                                   */
    /**
     * Fixed length of 7, matching ISCSol.dircos.
     */
    public double[] dircos = new double[7];   /*   : direction cosines.                                  */
    public double time;       /*   : arrival time                                        */
    public float slow;       /*   : slowness                (sec/deg)                   */
    public float azim;       /*   : azimuth                 (deg)                       */
    public float esaz;       /*   : event to station azimuth                            */
    public float delta;      /*   : epicentral distance     (deg)                       */
    public int numamps;      /*   : number of amplitudes                                */
    /**
     * Always 10 slots, all filled by the constructor; numamps tells how many hold reported
     * amplitudes.
     */
    public ISCAmp[] a = new ISCAmp[10];                /*   : amplitudes                                          */
    public char comp;        /*   : component                                           */
    public char sp_fm;       /*   : phase first motion                                  */
    public char detchar;     /*   : detection character                                 */
    public double weight;           /*   : weight now in use                               */
    public double weight_factor;    /*   : station weight factor                               */
    /**
     * Cleared to 0 for every phase each time a new reference hypocenter is tried.
     */
    public int purged;              /*   : nonzero if phase purged                             */
    /**
     * Duplicate marking is recomputed by mark_duplicates on every iteration.
     */
    public int duplicate;           /*   : set to one if duplicate represented to be purged    */
    public double ttime;            /*   : calculated travel time from source to station.      */
    public double dtdd;             /*   : partial deriv of ttime wrt epicentral distance      */
    public double dtdh;             /*   : partial deriv of ttime wrt hypocentral depth        */
    /**
     * Overwritten on each iteration and again for the final solution.
     */
    public double resid;            /*   : residual                                            */
    public double pP_weight;        /*   : weight for pP-P                                     */
    public double pP_resid;         /*   : residual for pP-P                                   */
    public double pP_dtdh;          /*   : partial deriv of pP-P wrt h                         */
    public double pP_P_time;        /*   : pP-P time                                           */
    public double bodymag;          /*   : mb bodywave magnitude                               */
    public double surfmag;

    /**
     * Fills every amplitude slot so callers never find a null entry.
     */
    public ISCPha() {
        for (int i = 0; i < a.length; i++) {
            a[i] = new ISCAmp();
        }
    }
}
