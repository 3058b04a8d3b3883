package cn.org.ralrivel.seis.location.iscloc2;

/**
 * A single phase reading together with its predictions, residual, flags and attached amplitudes.
 */
public class ISCPha {

	public int hypid, phid, rdid, init, repid;

	/*
	 * hypid = hypocentre reference number (from hyp->hypid)
	 * phid = phase reference number
	 * rdid = Magnitude record ref. number
	 * init = phase initialisation flag
	 * repid = no. referenced by another phase (for SP record)
	 */
	public String rep_phase = ""; // identify if another phase is within this phase's window
	public String phase = ""; // phase label
	public String sta = "", prista = ""; // station code, primary station
	public double sta_lat, sta_lon, sta_elev;// station latitude, longitude, elevation
	public double time, slow;// arrival time, slowness
	public double azim, esaz, seaz;// azimuth and error, station->source azimuth
	public double delta;// distance (after conversion from km)

	public char comp;// component recorded
	public char sp_fm;// short period = S, long period = L, broadband = B, fm = U/D
	public char detchar;// detection characteristic
	public boolean phase_fixed; // phase is fixed
	public boolean timedef; // Time is defining
	public boolean force_undef;// force phase to undefining
	public boolean firstP, firstS;// flags for first observed P and S phases
	public double ttime;// predicted travel time
	public double dtdd;// horizontal partial derivative
	public double dtdh;// vertical partial derivative
	public double bpdel;// begin point correction to Station Correction

	public double resid; /*
												 * residual (from sol->hypid;if( phase_fixed = hyp scheme phase otherwise res.
												 * used)
												 */
	public int hasdepthphase; // Flag for existence of depth phase pP,pwP,sP..

	public int pPindex, pwPindex, pSindex, sPindex, sSindex; // pointers to up going depth phases

	public String agency = ""; // agency variable for prioritization
	public String prevphase = ""; // previous phase readings
	public boolean prevtimedef; // previous phase timedef
	public double measerr; // generic measurement error
	public double dupsigma; // duplicate measurement error for correlated data
	public boolean duplicate;// duplicate phase handling
	public int covindex; // covariance index when correlated data present
	public int numamps; // number of amplitude data

	public int purged; // flag for purge_stalist function

	public ISCAmp a[]; // pointer to amplitudes
	
	/**
	 * The amplitude array always holds ten non-null ISCAmp objects, whatever numamps says.
	 */
	public ISCPha() {
		a = new ISCAmp[10];
		for(int i = 0; i < a.length; i++) {
			a[i] = new ISCAmp();
		}
	}
	
	/**
	 * Copy constructor. Primitive fields and immutable strings are copied directly. The amplitude
	 * array is rebuilt with the source's length, each element copied through ISCAmp's copy
	 * constructor, so the copy shares no ISCAmp objects with o. A null o or o.a throws
	 * NullPointerException.
	 */
	public ISCPha(ISCPha o) {
		this.hypid = o.hypid;
		this.phid = o.phid;
		this.rdid = o.rdid;
		this.init = o.init;
		this.repid = o.repid;
		
		this.rep_phase = o.rep_phase;
		this.phase = o.phase;
		this.sta = o.sta;
		this.prista = o.prista;
		
		this.sta_lat = o.sta_lat;
		this.sta_lon = o.sta_lon;
		this.sta_elev = o.sta_elev;
		
		this.time = o.time;
		this.slow = o.slow;
		this.azim = o.azim;
		this.esaz = o.esaz;
		this.seaz = o.seaz;
		this.delta = o.delta;
		
		this.comp = o.comp;
		this.sp_fm = o.sp_fm;
		this.detchar = o.detchar;
		this.phase_fixed = o.phase_fixed;
		this.timedef = o.timedef;
		this.force_undef = o.force_undef;
		this.firstP = o.firstP;
		this.firstS = o.firstS;
		this.ttime = o.ttime;
		this.dtdd = o.dtdd;
		this.dtdh = o.dtdh;
		this.bpdel = o.bpdel;
		this.resid = o.resid;
		this.hasdepthphase = o.hasdepthphase;
		
		this.pPindex = o.pPindex;
		this.pwPindex = o.pwPindex;
		this.pSindex = o.pSindex;
		this.sPindex = o.sPindex;
		this.sSindex = o.sSindex;
		
		this.agency = o.agency;
		this.prevphase = o.prevphase;
		this.prevtimedef = o.prevtimedef;
		this.measerr = o.measerr;
		this.dupsigma = o.dupsigma;
		this.duplicate = o.duplicate;
		this.covindex = o.covindex;
		this.numamps = o.numamps;
		this.purged = o.purged;
		
		this.a = new ISCAmp[o.a.length];
		for(int i = 0; i < this.a.length; i++) {
			this.a[i] = new ISCAmp(o.a[i]);
		}
		
	}
	
}
