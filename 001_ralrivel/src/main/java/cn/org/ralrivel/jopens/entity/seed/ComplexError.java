/*
 * Holds one zero or pole as real and imaginary parts plus the error of each. There are no setters,
 * so values are fixed at construction and the no-argument constructor leaves all four at zero.
 * Dataless writes and reads each one as four 12-character numbers.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;

/**
 * A complex zero or pole of blockette 053 with the errors of its parts.
 */
public class ComplexError implements Serializable {

	private static final long serialVersionUID = 1L;

	private double realPart;
	private double imPart;
	private double realError;
	private double imError;

	public ComplexError() {
	}

	public ComplexError(double realPart, double imPart, double realError, double imError) {
		this.realPart = realPart;
		this.imPart = imPart;
		this.realError = realError;
		this.imError = imError;
	}

	public double getRealPart() {
		return realPart;
	}

	public double getImPart() {
		return imPart;
	}

	public double getRealError() {
		return realError;
	}

	public double getImError() {
		return imError;
	}
}
