/*
 * Sets per-phase weights for the inversion. get_weight_factor first marks which phases may carry
 * weight. calc_weight, once an iteration, re-estimates the mean residual alpha and the spread
 * sigma, then gives each phase a weight from its residual under the solution's weighting type;
 * change_weighting can switch that type to weighting2. Alpha, sigma and the previous weights carry
 * over between calls on the solution and phases, so the first call must come with iteration 0 and
 * sigma already set.
 */
package cn.org.ralrivel.seis.location.iscloc;

import org.apache.log4j.Logger;

/**
 * Phase weights. Two weighting types can be named by weighting1 and weighting2: "jeffreys", the
 * uniform reduction w = 1 / (1 + mu exp(x^2 / 2)) with x the residual less the mean residual
 * alpha over sigma, and "equal", every phase within max_resid of alpha with weight 1. Both also
 * take the station weight factor, and both keep sigma as the weighted spread of the residuals.
 */
public class Weight {
	static Logger logger = Logger.getLogger(Weight.class);

	/** Above this x^2 / 2 the uniform-reduction weight is below 1e-31 and is taken as 0. */
	private static final double XSQ_LIM = 70.0;

	/**
	 * Sets weight_factor to 1 for each timed, unpurged phase with a model phase that is not a
	 * depth phase, and to 0 for the rest.
	 */
	public static int get_weight_factor(ISCPha[] p, int numphas) {
		for (int i = 0; i < numphas; i++) {
			String ph = p[i].phase;
			// pP and sP get factor 0, so they never add to alpha, sigma or a weight here.
			if (p[i].purged == 0 && p[i].time != Config.NULLVAL && ph.length() != 0 && !ph.equals("pP")
					&& !ph.equals("sP"))
				p[i].weight_factor = 1.0;
			else
				p[i].weight_factor = 0.0;
		}
		return 0;
	}

	/**
	 * Keeps the previous alpha and sigma, takes the new ones from the residuals, then sets each
	 * phase's weight. On the first iteration alpha is the mean of the residuals within
	 * init_max_resid and sigma stays as set; later both are weighted by the previous weights.
	 */
	public static int calc_weight(ISCSol sp, ISCPha[] p) {
		boolean jeffreys = sp.weighting_type.equals("jeffreys");
		if (!jeffreys && !sp.weighting_type.equals("equal")) {
			logger.warn(String.format("calc_weight: unknown weighting %s", sp.weighting_type));
			// Returns before touching alpha or sigma.
			return 1;
		}
		// Saved before either is replaced, so the caller can compare old and new values. They are
		// saved even when the call then fails for lack of residuals.
		sp.prev_alpha = sp.alpha;
		sp.prev_sigma = sp.sigma;
		double sum = 0.0, sw = 0.0;
		for (int i = 0; i < sp.numphas; i++) {
			if (p[i].weight_factor == 0.0 || p[i].resid == Config.NULLVAL)
				continue;
			// At iteration 0 there are no earlier weights. A phase counts with its weight factor
			// when its residual is within init_max_resid, and not at all otherwise.
			double w = sp.iteration == 0 ? (Math.abs(p[i].resid) <= Config.init_max_resid ? p[i].weight_factor : 0.0)
					: p[i].weight;
			sum += w * p[i].resid;
			sw += w;
		}
		if (sw == 0.0) {
			logger.warn("calc_weight: no residual to weight");
			return 1;
		}
		sp.alpha = sum / sw;
		if (sp.iteration != 0) {
			sum = 0.0;
			for (int i = 0; i < sp.numphas; i++) {
				if (p[i].weight_factor == 0.0 || p[i].resid == Config.NULLVAL)
					continue;
				sum += p[i].weight * (p[i].resid - sp.alpha) * (p[i].resid - sp.alpha);
			}
			// Divided by the same sw, the sum of the previous weights.
			sp.sigma = Math.sqrt(sum / sw);
		}
		for (int i = 0; i < sp.numphas; i++) {
			// Reset first, so phases skipped below end with weight 0.
			p[i].weight = 0.0;
			if (p[i].weight_factor == 0.0 || p[i].resid == Config.NULLVAL)
				continue;
			double r = p[i].resid - sp.alpha;
			// Both weighting types drop residuals more than max_resid from alpha.
			if (Math.abs(r) > Config.max_resid)
				continue;
			if (!jeffreys) {
				p[i].weight = p[i].weight_factor;
				continue;
			}
			// A zero sigma gives xsq 0 and a weight of weight_factor / (1 + mu). E.g. r = 2 s and
			// sigma = 1 s give xsq 2 and exp 7.39, and with mu 0.05 the weight is 1 / 1.37 = 0.73
			// of the factor.
			double xsq = sp.sigma > 0.0 ? 0.5 * r * r / (sp.sigma * sp.sigma) : 0.0;
			if (xsq <= XSQ_LIM)
				p[i].weight = p[i].weight_factor / (1.0 + Config.mu * Math.exp(xsq));
		}
		if (logger.isDebugEnabled())
			logger.debug(String.format("calc_weight: %s alpha=%.3f sigma=%.3f", sp.weighting_type, sp.alpha,
					sp.sigma));
		return 0;
	}

	/**
	 * Switches to the second weighting type.
	 */
	public static int change_weighting(ISCSol sp) {
		if (Config.weighting2.length() == 0) {
			logger.warn("change_weighting: weighting2 not set");
			return 1;
		}
		// Only the type name changes; alpha, sigma and the weights are kept for the next
		// calc_weight.
		sp.weighting_type = Config.weighting2;
		return 0;
	}

	private Weight() {
	}
}
