package cn.org.ralrivel.seis.location.iscloc;

/**
 * Structure containing information relating to a hypocentral solution.
 *
 */
public class ISCHyp {
	/**
	 * One hypocentral solution. Strings start empty and every numeric field, flags included,
	 * starts at zero until it is filled.
	 */
	public int hypid;		/* 			ID of this hypothesis */
	public double time;		/* Epoch 	Origin time */
	public double lat;		/* degrees	Geographic latitude */
	public double lon;		/* degrees 	Geographic longitude */
	public double[] dircos = new double[7];/*	Direction cosines of location uncertainty ellipse from confidence ellipsoid */
	public double depth;	/*km		Depth below sea-level */
	public int nsta;		/*		Number of stations in this solution */
	public int ndefsta;		/*		Number of defining stations in this solution */
	public int nass;		/*		Number of associated phases in this solution */
	public int ndef;		/*		Number of defining phases in this solution */
	public double mindist;	/*deg.		Minimum station distance */
	public double maxdist;	/*deg.		Maximum station distance */
	/**
	 * The largest gap between station azimuths, so it lies between 0 and 360 degrees.
	 */
	public double azimgap;	/*deg.		Maximum azimuthal angle that contains no station */
	public String etype = "";			/*		Event type */
	public String agency = "";		/*		Agency */
	public double sdobs;	/*s		Standard deviation of observations */
	public double stime;	/*s		Standard error of origin time */
	public double sdepth;	/*km		Standard error of depth */
	public double minax;	/*km		Horizontal standard error along minor axis??? */
	public double majax;	/*km		Horizontal standard error along major axis??? */
	public double theta;	/*degrees	Standard error of azimuth from north of standard error minor axis. */
	public int depfix;		/*		Flag to indicate a fixed depth was used in the location */
	public int epifix;		/*		Flag to indicate a fixed epicentre was used in the location */
	public int timfix;		/*		Flag to indicate a fixed time was used in the location */
	public int rank;		/*		Rank of hypocenter (1 is highest) */
};
