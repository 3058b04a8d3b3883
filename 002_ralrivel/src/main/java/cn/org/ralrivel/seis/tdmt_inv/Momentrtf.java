/*
 * Holds six moment-tensor components taken from a Momentxyz by reordering its entries and negating
 * both cross terms involving y.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import java.io.Serializable;

public class Momentrtf implements Serializable{
	private static final long serialVersionUID = 1L;
	double mrr, mtt, mff, mrt, mrf, mtf;

	public Momentrtf(Momentxyz Mxyz) {
		mrr = Mxyz.mzz;
		mtt = Mxyz.mxx;
		mff = Mxyz.myy;
		mrt = Mxyz.mxz;
		mrf = -1. * Mxyz.myz;
		mtf = -1. * Mxyz.mxy;
	}
}
