package cn.org.ralrivel.seis.location.iscloc;

/**
 * Per-event record. String fields start empty rather than null, so they can be compared without a
 * null check, and numeric fields start at zero.
 */
public class ISCEvent {
	public int evid;		 	/*		Event ID */
	public int prime;			/*		Flag, is this the preferred solution */
	public int isc_hypid;		/*		ID of this seismological hypothesis */
	
	public String etype = "";
	public int numhyps;
	public int numphas;			/*		Number of phases */ 
	public String seed_agency = "";	/*		Agency which owns the trace files from a course discovered earthquake */
	public String depth_agency = "";	/*	Agency which determined the depth used for this solution */
	public String location_agency = "";
	public String time_agency = "";
	public double fixed_depth;		/*	Value held by event summary table */
	public double fixed_lat;
	public double fixed_lon;
	public double fixed_time;
	public int reid_phase;		/*	ISCloc depth phase number (blank or zero for many solutions */
	public int purge_phase;	/*	ISCloc purged phase number (blank or zero for many solutions) */
	public int fix_on_depdp;	/*	ISCloc argument to check if always use DEPDP */
};
