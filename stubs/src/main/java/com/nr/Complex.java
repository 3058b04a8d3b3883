// Stands in for the Numerical Recipes complex number class, which no registry serves: the members the project calls.
package com.nr;

import java.io.Serializable;

/**
 * Immutable complex number.
 */
public class Complex implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double re;
	private final double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public double re() {
		return re;
	}

	public double im() {
		return im;
	}

	public Complex add(Complex b) {
		return new Complex(re + b.re, im + b.im);
	}

	public Complex sub(Complex b) {
		return new Complex(re - b.re, im - b.im);
	}

	public Complex mul(Complex b) {
		return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
	}

	public Complex mul(double b) {
		return new Complex(re * b, im * b);
	}

	public Complex div(Complex b) {
		double d = b.re * b.re + b.im * b.im;
		return new Complex((re * b.re + im * b.im) / d, (im * b.re - re * b.im) / d);
	}

	/** modulus |z| */
	public double mod() {
		return Math.hypot(re, im);
	}

	/** principal square root */
	public Complex sqrt() {
		double m = mod();
		double r = Math.sqrt((m + Math.abs(re)) / 2);
		if (r == 0)
			return new Complex(0, 0);
		if (re >= 0)
			return new Complex(r, im / (2 * r));
		return new Complex(Math.abs(im) / (2 * r), im < 0 ? -r : r);
	}

	public boolean equals(Object o) {
		return o instanceof Complex && ((Complex) o).re == re && ((Complex) o).im == im;
	}

	public int hashCode() {
		return Double.valueOf(re).hashCode() * 31 + Double.valueOf(im).hashCode();
	}

	public String toString() {
		return re + (im < 0 ? "" : "+") + im + "i";
	}
}
