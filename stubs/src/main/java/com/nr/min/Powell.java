// Stands in for the Numerical Recipes Powell minimiser, which no registry serves: the members the project calls,
// handing the work to commons-math3's PowellOptimizer.
package com.nr.min;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.PowellOptimizer;

import com.nr.RealValueFun;

/**
 * Minimises a function of n variables by Powell's direction set method, starting along the unit vectors.
 */
public class Powell {

	/** function value at the minimum found by the last minimize */
	public double fret;

	private final RealValueFun func;

	public Powell(RealValueFun func) {
		this.func = func;
	}

	/**
	 * The point of the minimum found from the start point p; fret holds the value there.
	 */
	public double[] minimize(double[] p) {
		PowellOptimizer opt = new PowellOptimizer(3.0e-8, 1.0e-25);
		PointValuePair r = opt.optimize(new MaxEval(100000), GoalType.MINIMIZE, new InitialGuess(p),
				new ObjectiveFunction(new MultivariateFunction() {
					public double value(double[] x) {
						return func.funk(x);
					}
				}));
		fret = r.getValue();
		return r.getPoint();
	}
}
