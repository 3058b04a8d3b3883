/*
 * One model layer holding thickness and velp as doubles, both 0 until set.
 */
package cn.org.ralrivel.seis.eqim;

/**
 * One layer of a Model.
 */
public class Layer {

	private double thickness;
	private double velp;

	public double getThickness() {
		return thickness;
	}

	public void setThickness(double thickness) {
		this.thickness = thickness;
	}

	public double getVelp() {
		return velp;
	}

	public void setVelp(double velp) {
		this.velp = velp;
	}
}
