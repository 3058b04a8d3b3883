/*
 * Public-field holder for an instrument transfer function. The full constructor stores the zero
 * and pole arrays by reference and does not check them against iNumZeros and iNumPoles.
 */
package cn.org.ralrivel.seis.evtformat;

import com.nr.Complex;

/**
 * 仪器传递函数：归一化因子a0、归一化频率f0及零极点
 */
public class TransferFun {
	public String instrument;
	public double a0;
	public double f0;
	public int iNumZeros;
	public int iNumPoles;
	public Complex[] zeros;
	public Complex[] poles;

	/**
	 * Leaves every field null or 0, for callers to fill in directly.
	 */
	public TransferFun() {
	}

	public TransferFun(String instrument, double a0, double f0, int iNumZeros, int iNumPoles, Complex[] zeros,
			Complex[] poles) {
		this.instrument = instrument;
		this.a0 = a0;
		this.f0 = f0;
		this.iNumZeros = iNumZeros;
		this.iNumPoles = iNumPoles;
		this.zeros = zeros;
		this.poles = poles;
	}
}
