/*
 * Holds a moment tensor solution of a catalog and builds one from the text report of an inversion.
 * parse reads the report line by line, takes the text before '=' as a key and the text after it as
 * one value or two ';'-separated values, and fills the matching field. The catalog link is left
 * for the caller to set afterwards.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A moment tensor solution of a catalog from the time-domain inversion: one nodal plane, moment,
 * Mw, percentages, fit and quality.
 */
@Entity
public class Momenttensor extends LongIdEntity {

	/**
	 * The Catalog_id column is written from this field.
	 */
	@ManyToOne
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;

	private float strike;

	private float rake;

	private float dip;

	private double mo;

	private float mw;

	private float percentDC;

	private float percentCLVD;

	private float percentISO;

	private double variance;

	private double varRed;

	private int qual;

	private float du;

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public float getStrike() {
		return strike;
	}

	public void setStrike(float strike) {
		this.strike = strike;
	}

	public float getRake() {
		return rake;
	}

	public void setRake(float rake) {
		this.rake = rake;
	}

	public float getDip() {
		return dip;
	}

	public void setDip(float dip) {
		this.dip = dip;
	}

	public double getMo() {
		return mo;
	}

	public void setMo(double mo) {
		this.mo = mo;
	}

	public float getMw() {
		return mw;
	}

	public void setMw(float mw) {
		this.mw = mw;
	}

	public float getPercentDC() {
		return percentDC;
	}

	public void setPercentDC(float percentDC) {
		this.percentDC = percentDC;
	}

	public float getPercentCLVD() {
		return percentCLVD;
	}

	public void setPercentCLVD(float percentCLVD) {
		this.percentCLVD = percentCLVD;
	}

	public float getPercentISO() {
		return percentISO;
	}

	public void setPercentISO(float percentISO) {
		this.percentISO = percentISO;
	}

	public double getVariance() {
		return variance;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	public double getVarRed() {
		return varRed;
	}

	public void setVarRed(double varRed) {
		this.varRed = varRed;
	}

	public int getQual() {
		return qual;
	}

	public void setQual(int qual) {
		this.qual = qual;
	}

	public float getDu() {
		return du;
	}

	public void setDu(float du) {
		this.du = du;
	}

	/**
	 * Reads the "Name=value" lines of the inversion text (Strike, Rake, Dip, Mo, Mw, Percent DC,
	 * Percent CLVD, Percent ISO, Variance, Var. Red, QUAL, DU). Values given for both nodal planes
	 * as "a;b" give the plane'th one (1 or 2). Other lines are skipped.
	 */
	public static Momenttensor parse(String invText, int plane) {
		Momenttensor mt = new Momenttensor();
		// Splitting on "\n" alone also handles CRLF text, because trimming the value drops the
		// trailing '\r'.
		for (String line : invText.split("\n")) {
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			// e.g. "Strike = 120;300" gives the key "Strike" and the values ["120","300"].
			String[] vs = line.substring(eq + 1).trim().split(";");
			// Needs plane >= 1, since plane 0 would index -1. A single value serves both planes,
			// so "Mw=5.1" with plane 2 gives 5.1, while "Strike=120;300" with plane 2 gives 300.
			String v = vs[Math.min(plane, vs.length) - 1];
			// Keys must match exactly, including case. Unknown keys are ignored, and fields with
			// no line keep 0. A value that is not a number throws NumberFormatException, which
			// ends the whole parse.
			if (key.equals("Strike")) {
				mt.strike = Float.parseFloat(v);
			} else if (key.equals("Rake")) {
				mt.rake = Float.parseFloat(v);
			} else if (key.equals("Dip")) {
				mt.dip = Float.parseFloat(v);
			} else if (key.equals("Mo")) {
				mt.mo = Double.parseDouble(v);
			} else if (key.equals("Mw")) {
				mt.mw = Float.parseFloat(v);
			} else if (key.equals("Percent DC")) {
				mt.percentDC = Float.parseFloat(v);
			} else if (key.equals("Percent CLVD")) {
				mt.percentCLVD = Float.parseFloat(v);
			} else if (key.equals("Percent ISO")) {
				mt.percentISO = Float.parseFloat(v);
			} else if (key.equals("Variance")) {
				mt.variance = Double.parseDouble(v);
			} else if (key.equals("Var. Red")) {
				mt.varRed = Double.parseDouble(v);
			} else if (key.equals("QUAL")) {
				mt.qual = Integer.parseInt(v);
			} else if (key.equals("DU")) {
				mt.du = Float.parseFloat(v);
			}
		}
		// A new, unsaved entity whose id is still 0.
		return mt;
	}
}
