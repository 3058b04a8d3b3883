/*
 * Overrides only the choice of the reported magnitude: getPreferredMag returns, with its label,
 * the first value that is not NaN in a fixed order.
 */
package cn.org.ralrivel.seis.location;

/**
 * The 2016 magnitude rules: measurements as in 1999, but ML is reported as measured, and the
 * broadband magnitudes come before the narrow-band ones.
 */
public class Magnitude2016 extends Magnitude1999 {

    public Magnitude2016() {
        super();
    }

    /** Priority Mw, Ms(BB), Ms, ML, mB(BB), mb; "M" with NaN when none is known. */
    @Override
    public MagnitudeInf.Mag getPreferredMag(double Ml, double Ms, double MsBB, double mb, double mBBB, double Mw,
            double depth) {
        // Depth is not consulted here, and an unknown magnitude must be passed as NaN, since any
        // other value, zero included, counts as known.
        if (!Double.isNaN(Mw)) {
            return new MagnitudeInf.Mag("Mw", Mw);
        } else if (!Double.isNaN(MsBB)) {
            return new MagnitudeInf.Mag("Ms(BB)", MsBB);
        } else if (!Double.isNaN(Ms)) {
            return new MagnitudeInf.Mag("Ms", Ms);
        } else if (!Double.isNaN(Ml)) {
            return new MagnitudeInf.Mag("ML", Ml);
        } else if (!Double.isNaN(mBBB)) {
            return new MagnitudeInf.Mag("mB(BB)", mBBB);
        } else if (!Double.isNaN(mb)) {
            return new MagnitudeInf.Mag("mb", mb);
        }
        return new MagnitudeInf.Mag("M", Double.NaN);
    }
}
