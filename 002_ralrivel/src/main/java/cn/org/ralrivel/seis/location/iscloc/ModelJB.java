/*
 * Gives model travel times, slownesses and depth derivatives for named phases. It asks TauP for
 * all listed branches at once and keeps the earliest arrival among the branches that a phase name
 * maps to. read_ttime fills one phase's predictions and then hands the phase to Correction.
 * read_pP_P and find_pP use the same lookup to predict pP minus P and to name unnamed later
 * readings as pP. The TauP model and the last query's arrivals are static state shared by all
 * callers and guarded by the synchronized first.
 */
package cn.org.ralrivel.seis.location.iscloc;

import java.util.List;

import org.apache.log4j.Logger;

import cn.org.ralrivel.seis.location.TauPToolkit;
import edu.sc.seis.TauP.Arrival;

/**
 * Jeffreys-Bullen travel times of the phases the locator uses, from TauP's "jb" model, with the
 * corrections of Correction. Each phase is the first arrival among the TauP branches it stands
 * for: P and S are the first P and S at any distance short of the core phases.
 */
public class ModelJB {
	static Logger logger = Logger.getLogger(ModelJB.class);

	/** JB crust thickness in km; a direct upgoing ray counts as Pg or Sg only from a source above it. */
	private static final double MOHO = 33.0;
	/**
	 * Every branch named in BRANCHES must appear here, or first never sees it.
	 */
	private static final String TAUP_PHASES = "p,P,Pn,Pg,Pdiff,PKP,PKIKP,PKiKP,s,S,Sn,Sg,Sdiff,SKS,SKIKS,pP,sP";
	/** Each model phase, then the TauP branches whose first arrival it takes. */
	static final String[][] BRANCHES = {
		{ "P", "p", "P", "Pn", "Pg", "Pdiff" }, { "Pn", "Pn" }, { "Pg", "Pg", "p" },
		{ "PKP", "PKP", "PKIKP", "PKiKP" },
		{ "S", "s", "S", "Sn", "Sg", "Sdiff" }, { "Sn", "Sn" }, { "Sg", "Sg", "s" },
		{ "SKS", "SKS", "SKIKS" }, { "pP", "pP" }, { "sP", "sP" } };

	/**
	 * Built on first use and kept for the life of the class.
	 */
	private static TauPToolkit jb;
	/**
	 * Cache of the last TauP query. A negative depth returns before the cache is read, so the -1
	 * start values never match. Successive lookups at the same depth and distance reuse one TauP
	 * call, such as id_pha trying each candidate or read_pP_P asking for pP then P.
	 */
	private static double lastDepth = -1.0, lastDelta = -1.0;
	private static List<Arrival> lastArrivals;

	/**
	 * True when the model has a travel time for this phase name.
	 */
	static boolean is_model_phase(String phase) {
		return branches(phase) != null;
	}

	private static String[] branches(String phase) {
		for (String[] b : BRANCHES)
			if (b[0].equals(phase))
				return b;
		return null;
	}

	/**
	 * First arrival of the phase for a source at depth km and delta degrees, or null.
	 */
	private static synchronized Arrival first(String phase, double depth, double delta) {
		String[] b = branches(phase);
		if (b == null || depth < 0.0)
			return null;
		if (jb == null)
			jb = new TauPToolkit("jb");
		// The comparison is exact, so any change in depth or distance, however small, runs a new
		// query.
		if (depth != lastDepth || delta != lastDelta) {
			lastArrivals = jb.getArrivals(TAUP_PHASES, depth, delta);
			lastDepth = depth;
			lastDelta = delta;
		}
		if (lastArrivals == null)
			return null;
		Arrival best = null;
		for (Arrival a : lastArrivals) {
			for (int i = 1; i < b.length; i++) {
				if (!a.getName().equals(b[i]))
					continue;
				// A direct upgoing p or s stands for Pg or Sg only from within the crust. E.g. at
				// depth 40 km Pg takes only TauP's Pg branch, while P still takes p.
				if (depth >= MOHO && (b[i].equals("p") || b[i].equals("s")) && b[0].endsWith("g"))
					continue;
				// The earliest arrival wins; on equal times the one listed first is kept.
				if (best == null || a.getTime() < best.getTime())
					best = a;
			}
		}
		return best;
	}

	/**
	 * dT/dh in s/km: minus the cosine of the take-off angle over the source velocity, which is
	 * p / (r tan i) with p in s/rad and r the source radius. A vertical ray gets 0.
	 */
	private static double dtdh(Arrival a, double depth) {
		// The take-off angle comes in degrees.
		double i = a.getTakeoffAngle() * Config.TORAD;
		double tan = Math.tan(i);
		// A zero ray parameter or a zero tangent would make the quotient undefined, so both return
		// 0.
		if (a.getRayParam() == 0.0 || tan == 0.0)
			return 0.0;
		return -a.getRayParam() / ((Config.EARTH_RADIUS - depth) * tan);
	}

	/**
	 * Sets pp.ttime, dtdd (s/deg) and dtdh (s/km) of pp.phase at pp.delta from the solution, the
	 * travel time corrected by Correction. Returns 0, or 1 when the model has no such arrival.
	 */
	public static int read_ttime(ISCSol sp, ISCPha pp) {
		Arrival a = first(pp.phase, sp.depth, pp.delta);
		if (a == null) {
			if (logger.isDebugEnabled())
				logger.debug(String.format("read_ttime: no %s at %.2f deg depth %.1f", pp.phase, pp.delta, sp.depth));
			return 1;
		}
		// dtdd and dtdh come from the uncorrected arrival, and Correction adjusts the phase only
		// after they are set. On a return of 1 none of these fields is touched.
		pp.ttime = a.getTime();
		pp.dtdd = a.getRayParamDeg();
		pp.dtdh = dtdh(a, sp.depth);
		Correction.correct_ttime(sp, pp);
		return 0;
	}

	/**
	 * Sets pp.pP_P_time, the pP minus P time at pp.delta for a source at depth, and its depth
	 * derivative pP_dtdh. Returns 1 when either phase has no arrival.
	 */
	public static int read_pP_P(double depth, ISCPha pp) {
		Arrival pP = first("pP", depth, pp.delta);
		Arrival P = first("P", depth, pp.delta);
		if (pP == null || P == null)
			return 1;
		// Both arrivals come from the same cached query, since depth and distance are equal.
		pp.pP_P_time = pP.getTime() - P.getTime();
		pp.pP_dtdh = dtdh(pP, depth) - dtdh(P, depth);
		return 0;
	}

	/**
	 * Names "pP" each unnamed phase that follows a P of the same reading within max_resid of the
	 * predicted pP-P time.
	 */
	public static int find_pP(ISCSol sp, ISCPha[] p) {
		// Index of the latest P seen; an unnamed phase pairs only with the P before it in array
		// order.
		int p_index = -1;
		for (int i = 0; i < sp.numphas; i++) {
			if (p[i].phase.equals("P")) {
				p_index = i;
				continue;
			}
			// Only empty-named, timed phases from the same reading as that P are tried.
			if (p_index < 0 || p[i].phase.length() != 0 || p[i].rdid != p[p_index].rdid
					|| p[i].time == Config.NULLVAL)
				continue;
			if (read_pP_P(sp.depth, p[i]) > 0)
				continue;
			// E.g. P at 100 s, candidate at 112 s, predicted pP-P 11.5 s: the misfit of 0.5 s is
			// accepted when max_resid is at least 0.5.
			if (Math.abs(p[i].time - p[p_index].time - p[i].pP_P_time) <= Config.max_resid) {
				p[i].phase = "pP";
				if (logger.isDebugEnabled())
					logger.debug(String.format("find_pP: %s pP", p[i].sta));
			}
		}
		return 0;
	}

	private ModelJB() {
	}
}
