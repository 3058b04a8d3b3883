/*
 * Single-method test deciding whether a measured period is kept.
 */
package cn.org.ralrivel.seis.location;

/**
 * Accepts or rejects a period measured by LocationMath.measurePeriod (par[0] is the period in s).
 */
public interface PeriodBound {
    boolean accept(double[] par);
}
