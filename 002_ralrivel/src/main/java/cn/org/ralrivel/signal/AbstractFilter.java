/*
 * A contract only; whether the two forms share state is left to implementations.
 */
package cn.org.ralrivel.signal;

/**
 * A filter run sample by sample or on a whole series.
 */
public interface AbstractFilter {
	public double filter(double x);

	public double[] filter(double[] x);
}
