package cn.org.ralrivel.seis.location.iscloc2;

public class ISCEvent {
    
    // EVENT structure
    public int     evid;
    public int     prime;      /* last IASPEI hypid or SEL1 biggest cluster hypid */
    public int     isc_hypid;  /* ISC master hypocentre. same as prime */
    public int     outdbprime;  	/* output database value of primary hypid */
    public int     outdbisc_hypid; /* output database value of isc hypid */
    /**
     * Strings default to empty rather than null, so they can be compared without a null check.
     */
    public String etype = "";

    public int     numhyps;   /* num hypocentres computed   */
    public int     numphas;   /* num readings del <95 deg per primary  */
    public int     numsta;    /* num definning stations per primary     */
    public int numrd;	/* number of readings in cluster */

    public String  depth_agency = "";
    public String  location_agency = "";
    public String  time_agency = "";
    public String  hypo_agency = "";

    // added for relocation to remember start hypocentre
    public double start_depth;
    public double start_lat;
    public double start_lon;
    public double start_time;
    public boolean surface_fix;	// depth was fixed at surface because shallow
    public boolean depth_fix;	// depth was fixed to the start depth
    /**
     * When set, the depth stays as the editor gave it.
     */
    public boolean depth_fix_editor;	// depth was fixed by editor, leave alone
    public boolean epi_fix;	// epicentre was fixed to the start epicentre
    public boolean time_fix;	// time was fixed to the start time
    public boolean hypo_fix;	// hypo agency was used!
    public boolean fix_depth_depdp, fix_depth_default; // reasons for fixing depth

    public int numagency;	/* number of magnitude agencies */

    
}
