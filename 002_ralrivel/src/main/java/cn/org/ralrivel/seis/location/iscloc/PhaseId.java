/*
 * Assigns each timed phase a model phase name before travel times are computed. It either keeps a
 * reported name that ModelJB knows, or tries each P or S type candidate through ModelJB.read_ttime
 * and takes the one nearest in travel time to the observation. It reads the solution's origin time
 * and depth, so it runs against the current solution.
 */
package cn.org.ralrivel.seis.location.iscloc;

import org.apache.log4j.Logger;

/**
 * Names the phases with the Jeffreys-Bullen phases of ModelJB.
 */
public class PhaseId {
	static Logger logger = Logger.getLogger(PhaseId.class);

	private static final String[] P_PHASES = { "P", "Pn", "Pg", "PKP" };
	private static final String[] S_PHASES = { "S", "Sn", "Sg", "SKS" };

	/**
	 * Sets phase for each timed phase. With reid_phase 0, or for a reported depth phase, the
	 * reported name is kept when the model knows it, else left empty. Otherwise a reported P or S
	 * type (or unnamed) phase takes the P or S type model phase whose travel time from the
	 * current solution is closest to the observed one.
	 */
	public static int id_pha(ISCSol sp, ISCPha[] p, int reid_phase) {
		for (int i = 0; i < sp.numphas; i++) {
			ISCPha pp = p[i];
			String rep = pp.rep_phase.trim();
			// Cleared first, so an untimed or unidentified phase always ends with an empty name.
			pp.phase = "";
			if (pp.time == Config.NULLVAL)
				continue;
			if (reid_phase == 0 || rep.equals("pP") || rep.equals("sP")) {
				if (ModelJB.is_model_phase(rep))
					pp.phase = rep;
				continue;
			}
			String[] cands;
			// An unnamed reading is tried as a P type phase; a name starting with any other letter
			// is left empty.
			if (rep.length() == 0 || rep.charAt(0) == 'P')
				cands = P_PHASES;
			else if (rep.charAt(0) == 'S')
				cands = S_PHASES;
			else
				continue;
			double obtime = pp.time - sp.time;
			double best = Double.MAX_VALUE;
			for (String c : cands) {
				// read_ttime looks up pp.phase, so each candidate is set on pp before the call.
				pp.phase = c;
				if (ModelJB.read_ttime(sp, pp) > 0)
					continue;
				double r = Math.abs(obtime - pp.ttime);
				// Strict less-than keeps the earlier candidate on a tie, so P wins over Pn at
				// equal misfit.
				if (r < best) {
					best = r;
					rep = c;
				}
			}
			// When no candidate had an arrival, best is still MAX_VALUE and the name stays empty.
			pp.phase = best == Double.MAX_VALUE ? "" : rep;
			if (logger.isDebugEnabled())
				logger.debug(String.format("id_pha: %s %s -> %s", pp.sta, pp.rep_phase, pp.phase));
		}
		return 0;
	}

	private PhaseId() {
	}
}
