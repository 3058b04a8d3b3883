// Stands in for the VisualNumerics math library's exception, which no registry serves.
package VisualNumerics.math;

/**
 * A numerical method could not give a result, e.g. a singular matrix.
 */
public class MathException extends Exception {

	private static final long serialVersionUID = 1L;

	public MathException(String message) {
		super(message);
	}
}
