/*
 * Holds one channel's response in one of two forms, either zero and pole arrays or tables of
 * frequency, amplitude and phase. The counts nz and np are separate from the arrays and are not
 * kept in step by the setters. The EDAS converter reads Factor as the calibration factor, f0 as
 * the calibration period and tfGain as the scale factor.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import com.nr.Complex;

import java.io.Serializable;

/**
 * EDAS事件文件中一个通道的仪器响应：type 0为零极点，type 1为频率、振幅、相位表
 */
public class Response implements Serializable {

	static final long serialVersionUID = 1L;

	public int type;
	public int ntrip;
	public int nz;
	public int np;
	public float Factor;
	public double tfGain;
	public double f0;
	public Complex[] zero;
	public Complex[] pole;
	public double[] Freq;
	public double[] Amp;
	public double[] Phase;

	/**
	 * The field is a float, so precision beyond float is lost before it is widened to double as a
	 * calibration factor.
	 */
	public void setFactor(float factor) {
		Factor = factor;
	}

	public void setF0(double f0) {
		this.f0 = f0;
	}

	public double getTfGain() {
		return tfGain;
	}

	public void setTfGain(double tfGain) {
		this.tfGain = tfGain;
	}

	public int getZeroNum() {
		return nz;
	}

	public void setZeroNum(int nz) {
		this.nz = nz;
	}

	public Complex[] getZero() {
		return zero;
	}

	public void setZero(Complex[] zero) {
		this.zero = zero;
	}

	public int getPoleNum() {
		return np;
	}

	public void setPoleNum(int np) {
		this.np = np;
	}

	public Complex[] getPole() {
		return pole;
	}

	public void setPole(Complex[] pole) {
		this.pole = pole;
	}
}
