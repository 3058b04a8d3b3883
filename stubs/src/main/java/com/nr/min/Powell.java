// Stands in for the Numerical Recipes Powell minimiser, which no registry serves: the members the project calls,
// handing the work to commons-math3's PowellOptimizer.
package com.nr.min;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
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
	 * The point of the minimum found from the start point p; fret holds the value there. The optimizer starts again from
	 * the point it returns while the value there still falls, as it may stop short of the minimum.
	 */
	public double[] minimize(double[] p) {
		PowellOptimizer opt = new PowellOptimizer(3.0e-8, 1.0e-25);
		ObjectiveFunction f = new ObjectiveFunction(new MultivariateFunction() {
			public double value(double[] x) {
				return func.funk(x);
			}
		});
		fret = func.funk(p);
		while (true) {
			double[] x = opt.optimize(new MaxEval(100000), GoalType.MINIMIZE, new InitialGuess(p), f).getPoint();
			double fx = func.funk(x);
			if (!(fx < fret))
				return p;
			p = x;
			fret = fx;
		}
	}
}
