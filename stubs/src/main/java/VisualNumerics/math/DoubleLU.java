// Stands in for the VisualNumerics LU factorization, which no registry serves: the members the project calls,
// handing the work to Jama's LUDecomposition.
package VisualNumerics.math;

import Jama.LUDecomposition;
import Jama.Matrix;

/**
 * LU factorization of a square matrix, to solve A x = b.
 */
public class DoubleLU {

	private final LUDecomposition lu;

	public DoubleLU(double[][] a) throws MathException {
		lu = new LUDecomposition(new Matrix(a));
		if (!lu.isNonsingular())
			throw new MathException("Matrix is singular");
	}

	/**
	 * The x of A x = b.
	 */
	public double[] solve(double[] b) {
		return lu.solve(new Matrix(b, b.length)).getColumnPackedCopy();
	}
}
