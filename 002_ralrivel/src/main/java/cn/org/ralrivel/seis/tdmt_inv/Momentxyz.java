/*
 * Serializable holder for six moment-tensor components and an isoflag integer, with no behaviour.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import java.io.Serializable;

public class Momentxyz implements Serializable{
	private static final long serialVersionUID = 1L;
	double mxx, myy, mxy, mxz, myz, mzz;
	int isoflag;

	public Momentxyz() {
	}
}
