// Stands in for the Numerical Recipes function interface, which no registry serves: the member the project calls.
package com.nr;

/**
 * A real function of a vector.
 */
public interface RealValueFun {

	double funk(double[] x);
}
