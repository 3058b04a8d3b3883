/*
 * Adapts a second native travel-time library to ComputedTravelTime. Class loading registers the
 * library, calls init_ with mode 1 and runs the TomoTT input steps, ignoring any exception they
 * throw. calTravelTime maps a phase name to one of eight slots filled by a single hwh_ call.
 * calTravelTime0 instead goes through TomoTT.ttt and derives S times from P times with ratioPS.
 * Both need source and station inside a fixed latitude, longitude and depth box.
 */
package cn.org.ralrivel.seis.ttt3d;

import cn.org.ralrivel.seis.location.ComputedTravelTime;
import cn.org.ralrivel.util.PropsUtil;

import com.sun.jna.Native;

import org.apache.log4j.Logger;

public class TTTDingNative implements ComputedTravelTime {

	static Logger logger = Logger.getLogger(TTTDingNative.class);
	static {
		String libname = PropsUtil.getLibName("traveltime");
		Native.register(libname);
		init_(new int[] { 1 });
		int mps = 1;
		try {
			TomoTT.input1();
			TomoTT.input23(mps);
			TomoTT.input5();
		} catch (Exception ex) {
		}
	}

	/**
	 * The P-to-S time ratio, used only by calTravelTime0, e.g. a P time of 10 s gives an S time of
	 * 17.3 s.
	 */
	double ratioPS = 1.73;

	public void setRatioPS(double ratioPS) {
		this.ratioPS = ratioPS;
	}

	public TTTDingNative() {

	}

	public static native int init_(int[] mode);

	public static native int hwh_(float[] rea, float[] pea, float[] hea, float[] rsa, float[] psa, float[] hsa,
			float[] tp, float[] tp11, float[] tpn, float[] tpstar);

	@Override
	public double calTravelTime(double depth, double Delta, int phaseType) {
		return Double.NaN;
	}

	@Override
	public double calDelta(double depth, double time, int phaseType) {
		return Double.NaN;
	}

	@Override
	public double calTravelTime(double depth, double Delta, String phaseType) {
		return Double.NaN;
	}

	@Override
	public double calDelta(double depth, double time, String phaseType) {
		return Double.NaN;
	}

	@Override
	public double calTravelTime(double[] Src, double[] Stn, int phaseType) {
		// Integer codes match TTTChuanDian's table except that 17 (sPn) has no entry, so it yields
		// NaN here.
		String pn = null;
		if (phaseType == 3) {
			pn = "Pg";
		} else if (phaseType == 18) {
			pn = "Pb";
		} else if (phaseType == 1) {
			pn = "Pn";
		} else if (phaseType == 15) {
			pn = "PmP";
		} else if (phaseType == 4) {
			pn = "Sg";
		} else if (phaseType == 19) {
			pn = "Sb";
		} else if (phaseType == 2) {
			pn = "Sn";
		} else if (phaseType == 16) {
			pn = "SmS";
		}
		if (pn == null) {
			return Double.NaN;
		}
		return calTravelTime(Src, Stn, pn);
	}

	public double calTravelTime0(double[] Src, double[] Stn, String phaseType) {
		// P, Pb and Pn use types 1, 6 and 7; S, Sb and Sn reuse the same type and scale the result
		// by ratioPS.
		int type = -1;
		double r = 1;
		if (phaseType.equals("P")) {
			type = 1;
		} else if (phaseType.equals("Pb")) {
			type = 6;
		} else if (phaseType.equals("Pn")) {
			type = 7;
		} else if (phaseType.equals("S")) {
			type = 1;
			r = ratioPS;
		} else if (phaseType.equals("Sb")) {
			type = 6;
			r = ratioPS;
		} else if (phaseType.equals("Sn")) {
			type = 7;
			r = ratioPS;
		}
		if (type == -1) {
			return Double.NaN;
		}
		double pea = Src[0];
		double rea = Src[1];
		double hea = Src[2];
		double psa = Stn[0];
		double rsa = Stn[1];
		double hsa = Stn[2];
		int kps = type;
		double del[] = new double[1];
		double fstime[] = new double[1];
		// Both ends must lie within latitude 35–45, longitude 108–122 and depth -5–600.
		if (pea < 35 || pea > 45 || rea < 108 || rea > 122 || hea < -5 || hea > 600) {
			return Double.NaN;
		}
		if (psa < 35 || psa > 45 || rsa < 108 || rsa > 122 || hsa < -5 || hsa > 600) {
			return Double.NaN;
		}
		try {
			TomoTT.ttt(pea, rea, hea, psa, rsa, hsa, kps, del, fstime);
		} catch (Exception ex) {
			return Double.NaN;
		}
		// fstime[0] holds the time filled by TomoTT.ttt; del is not read.
		return r * fstime[0];
	}

	@Override
	public double calTravelTime(double[] Src, double[] Stn, String phaseType) {
		int type = -1;
		if (phaseType.equals("Pg")) {
			type = 1;
		} else if (phaseType.equals("PmP")) {
			type = 2;
		} else if (phaseType.equals("Pn")) {
			type = 3;
		} else if (phaseType.equals("Pb")) {
			type = 4;
		} else if (phaseType.equals("Sg")) {
			type = 5;
		} else if (phaseType.equals("SmS")) {
			type = 6;
		} else if (phaseType.equals("Sn")) {
			type = 7;
		} else if (phaseType.equals("Sb")) {
			type = 8;
		}
		if (type == -1) {
			return Double.NaN;
		}
		// Src and Stn hold latitude, longitude, depth, but hwh_ receives each point as longitude,
		// latitude, depth.
		float pea[] = new float[1];
		float rea[] = new float[1];
		float hea[] = new float[1];
		float psa[] = new float[1];
		float rsa[] = new float[1];
		float hsa[] = new float[1];
		pea[0] = (float) Src[0];
		rea[0] = (float) Src[1];
		hea[0] = (float) Src[2];

		psa[0] = (float) Stn[0];
		rsa[0] = (float) Stn[1];
		hsa[0] = (float) Stn[2];

		// Each output pair holds the P time at index 0 and the S time at index 1, so one call
		// yields all eight phases.
		float tp[] = new float[2], tp11[] = new float[2], tpn[] = new float[2], tpstar[] = new float[2];
		if (pea[0] < 35 || pea[0] > 45 || rea[0] < 108 || rea[0] > 122 || hea[0] < -5 || hea[0] > 600) {
			return Double.NaN;
		}
		if (psa[0] < 35 || psa[0] > 45 || rsa[0] < 108 || rsa[0] > 122 || hsa[0] < -5 || hsa[0] > 600) {
			return Double.NaN;
		}
		try {
			hwh_(rea, pea, hea, rsa, psa, hsa, tp, tp11, tpn, tpstar);
		} catch (Exception ex) {
			return Double.NaN;
		}
		// Type picks a family and wave: tp for Pg/Sg, tp11 for PmP/SmS, tpn for Pn/Sn, tpstar for
		// Pb/Sb; e.g. Sn is type 7 and reads tpn[1]. A zero or negative value means no usable time
		// and becomes NaN.
		switch (type) {
		case 1:
			return tp[0] > 0 ? tp[0] : Double.NaN;
		case 2:
			return tp11[0] > 0 ? tp11[0] : Double.NaN;
		case 3:
			return tpn[0] > 0 ? tpn[0] : Double.NaN;
		case 4:
			return tpstar[0] > 0 ? tpstar[0] : Double.NaN;
		case 5:
			return tp[1] > 0 ? tp[1] : Double.NaN;
		case 6:
			return tp11[1] > 0 ? tp11[1] : Double.NaN;
		case 7:
			return tpn[1] > 0 ? tpn[1] : Double.NaN;
		case 8:
			return tpstar[1] > 0 ? tpstar[1] : Double.NaN;
		}
		return Double.NaN;
	}

	public static void main0(String[] args) {
		TTTDingNative ttt = new TTTDingNative();
		double src[] = new double[] { 39.523, 115.03, 12.4 };
		double stn[] = new double[] { 36.433, 116.034, 0 };
		String[] phs = new String[] { "P", "Pn", "Pb", "S", "Sn", "Sb" };
		for (String ph : phs) {
			double tt = ttt.calTravelTime(src, stn, ph);
			System.out.println(ph + ", tt = " + tt);
		}
	}

	public static void main(String[] args) {
		TTTDingNative ttt = new TTTDingNative();
		// Sample call with source and station near 37.5N 115.0E, inside the accepted box.
		double src[] = new double[] { 37.523, 115.03, 12.4 };
		double stn[] = new double[] { 37.7134, 115.2411, 0.0579999983 };
		String[] phs = new String[] { "Pg", "PmP", "Pn", "Pb", "Sg", "SmS", "Sn", "Sb" };
		for (String ph : phs) {
			double tt = ttt.calTravelTime(src, stn, ph);
			System.out.println(ph + ", tt = " + tt);
		}
	}
}
