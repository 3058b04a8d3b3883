/*
 * Adapts a native 3-D travel-time library to the ComputedTravelTime interface. When the control
 * file exists, class loading registers the library and runs init. init calls the native input
 * routines, then reads the control file and the station file it names into shared static state.
 * Station and phase lookups use 1-based indices. calTravelTime takes source coordinates plus a
 * station index and asks gettt_ for one phase time, while the depth/distance overloads and
 * calDelta always return NaN.
 */
package cn.org.ralrivel.seis.ttt3d;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.ComputedTravelTime;
import cn.org.ralrivel.util.PropsUtil;

import com.sun.jna.Native;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class TTTChuanDian implements ComputedTravelTime {

	static Logger logger = Logger.getLogger(TTTChuanDian.class);
	private static List<String> stnList = new ArrayList<>(512);
	private static int[] nt = new int[1];
	private static String[] PHASE_NAME = new String[] { "Pg", "Sg", "Pb", "Sb", "Pn", "Sn", "PmP", "SmS", "sPn", "Px",
			"Sx" };
	private static IOFN iofn = new IOFN();
	private final static File ctr = new File("../lib/chuandian/Loc_3D_sb.inp");
	static {
		if (ctr.exists()) {
			try {
				String libname = PropsUtil.getLibName("loc_3d_sb");
				Native.register(libname);
				init();
			} catch (UnsatisfiedLinkError ex) {
				logger.warn(ex.getMessage());
			}
		}
	}

	public TTTChuanDian() {

	}

	/**
	 * Rebuilds the station list through EvtData and reruns init, replacing the static state every
	 * instance shares.
	 */
	public TTTChuanDian(EvtData evtData) {
		EvtData.generateChuanDianStationList(evtData);
		init();
	}

	public static void init() {
		if (!ctr.exists()) {
			return;
		}
		inputf_();
		inputs_();
		read_model_();
		inputtg_();
		try {
			String line = null;
			Scanner sc = new Scanner(ctr);
			int n = 0;
			while (sc.hasNextLine()) {
				line = sc.nextLine();
				if (line.startsWith("*"))
					continue;
				switch (n++) {
				case 0:
					Scanner sc1 = new Scanner(line);
					iofn.fl = sc1.nextInt();
					iofn.bs = sc1.nextInt();
					iofn.jw = sc1.nextInt();
					iofn.tg = sc1.nextInt();
					sc1.close();
					break;
				case 1:
					iofn.fsta = line;
					break;
				case 2:
					iofn.fpha = line;
					break;
				case 3:
					iofn.fdis = line;
					break;
				case 4:
					iofn.fvp = line;
					break;
				case 5:
					iofn.fvs = line;
					break;
				case 6:
					iofn.fv1d = line;
					break;
				case 7:
					iofn.ftg = line;
					break;
				case 8:
					iofn.foutDetail = line;
					break;
				case 9:
					iofn.foutSummary = line;
					break;
				case 10:
					iofn.foutBootstrap = line;
					break;
				}
			}
			sc.close();
			// The station file starts with the station count and a value kept in nt for every
			// gettt_ call; each station line has a name, three numbers and three tokens, of which
			// only the name is kept.
			sc = new Scanner(new File(iofn.fsta));
			int nstn = sc.nextInt();
			nt[0] = sc.nextInt();
			stnList.clear();
			for (int i = 0; i < nstn; i++) {
				String stn = sc.next();
				stnList.add(stn);
				sc.nextDouble();
				sc.nextDouble();
				sc.nextDouble();
				sc.next();
				sc.next();
				sc.next();
			}
			sc.close();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	@Override
	public String findPhase(int idx) {
		// Phase indices are 1-based, e.g. 5 gives Pn; 0 or anything above 11 gives null.
		if (idx >= 1 && idx <= PHASE_NAME.length) {
			return PHASE_NAME[idx - 1];
		}
		return null;
	}

	@Override
	public int findPhaseIndex(String pha) {
		for (int i = 0; i < PHASE_NAME.length; i++) {
			if (pha.equals(PHASE_NAME[i])) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public int findStationIndex(String net, String sta) {
		String ns = net + sta;
		// Binary search needs stnList sorted by the plain net+sta concatenation in file order; a
		// hit at list position 2 returns 3.
		int n = Collections.binarySearch(stnList, ns);
		if (n < 0) {
			return -1;
		}
		return n + 1;
	}

	@Override
	public String findStation(int idx) {
		if (idx >= 1 && idx <= stnList.size()) {
			return stnList.get(idx - 1);
		}
		return null;
	}

	public static native int inputf_();

	public static native int inputs_();

	public static native int read_model_();

	public static native int inpute_(int[] flag);

	public static native int inputtg_();

	public static native int loceqk_sb_(int[] flag);

	public static native int gettt_(float[] elat, float[] elon, float[] edep, int[] kps, int[] ns, int[] nt, float[] tt,
			float[] dt, int[] kps0, float[] ve);

	public static class IOFN {

		public int fl, bs, jw, tg;
		public String fsta, fpha, fdis, fvp, fvs, fv1d, ftg, foutDetail, foutSummary, foutBootstrap;
	}

	@Override
	public double calTravelTime(double depth, double Delta, String phaseType) {
		return Double.NaN;
	}

	@Override
	public double calTravelTime(double[] src, double[] stn, String phaseType) {
		// stn[0] is a 1-based station index, not a coordinate; a negative one, as findStationIndex
		// returns for an unknown station, gives NaN.
		if (stn[0] < 0) {
			return Double.NaN;
		}
		// Codes follow PHASE_NAME order, but Px and Sx, though listed there, have no entry and
		// give NaN.
		int type = -1;
		if (phaseType.equals("Pg")) {
			type = 1;
		} else if (phaseType.equals("Sg")) {
			type = 2;
		} else if (phaseType.equals("Pb")) {
			type = 3;
		} else if (phaseType.equals("Sb")) {
			type = 4;
		} else if (phaseType.equals("Pn")) {
			type = 5;
		} else if (phaseType.equals("Sn")) {
			type = 6;
		} else if (phaseType.equals("PmP")) {
			type = 7;
		} else if (phaseType.equals("SmS")) {
			type = 8;
		} else if (phaseType.equals("sPn")) {
			type = 9;
		}
		if (type == -1) {
			return Double.NaN;
		}
		// The source must lie within latitude 18–36, longitude 90–108 and depth -5–300, else NaN.
		if (src[0] < 18 || src[0] > 36 || src[1] < 90 || src[1] > 108 || src[2] < -5 || src[2] > 300) {
			return Double.NaN;
		}
		final float pid = (float) (Math.PI / 180);
		float elat[] = new float[1];
		// Latitude becomes colatitude in radians, e.g. 30.1 gives (90 - 30.1) × π/180 ≈ 1.0455;
		// longitude is only converted to radians.
		elat[0] = (float) (90 - src[0]) * pid;

		float elon[] = new float[1];
		elon[0] = (float) src[1] * pid;
		float edep[] = new float[1];
		edep[0] = (float) src[2];
		int kps[] = new int[1];
		kps[0] = type;

		int ns[] = new int[1];
		ns[0] = (int) stn[0];
		float tt[] = new float[1];
		float dt[] = new float[4];
		int kps0[] = new int[1];
		kps0[0] = type;
		float ve[] = new float[1];
		try {
			gettt_(elat, elon, edep, kps, ns, nt, tt, dt, kps0, ve);
		} catch (Exception ex) {
			return Double.NaN;
		}
		// The float time widens to double; an exception from the native call maps to NaN instead.
		return tt[0];
	}

	@Override
	public double calDelta(double depth, double time, int phaseType) {
		return Double.NaN;
	}

	@Override
	public double calDelta(double depth, double time, String phaseType) {
		return Double.NaN;
	}

	@Override
	public double calTravelTime(double depth, double Delta, int phaseType) {
		return Double.NaN;
	}

	@Override
	public double calTravelTime(double[] Src, double[] Stn, int phaseType) {
		// Maps integer phase codes to names, e.g. 15 gives PmP and then native type 7; codes
		// without an entry give NaN.
		String pn = null;
		if (phaseType == 3) {
			pn = "Pg";
		} else if (phaseType == 4) {
			pn = "Sg";
		} else if (phaseType == 18) {
			pn = "Pb";
		} else if (phaseType == 19) {
			pn = "Sb";
		} else if (phaseType == 1) {
			pn = "Pn";
		} else if (phaseType == 2) {
			pn = "Sn";
		} else if (phaseType == 15) {
			pn = "PmP";
		} else if (phaseType == 16) {
			pn = "SmS";
		} else if (phaseType == 17) {
			pn = "sPn";
		}
		if (pn == null) {
			return Double.NaN;
		}
		return calTravelTime(Src, Stn, pn);
	}

	public String getOutFileName() {
		// Built from the control-file integers, e.g. fl=1, jw=0, tg=2 gives res_L1W0G2.out.
		String name = "res_L" + iofn.fl + "W" + iofn.jw + "G" + iofn.tg + ".out";
		return name;
	}

	public String getPhaseFileName() {
		return iofn.fpha;
	}

	public String getStationFileName() {
		return iofn.fsta;
	}

	public int getTG() {
		return iofn.tg;
	}

	public static void main(String[] args) {
		TTTChuanDian ttt = new TTTChuanDian();
		// Sample call with station index 5 and a source inside the accepted box.
		double src[] = new double[] { 30.1f, 101.2f, 11.3f };
		double stn[] = new double[] { 5f, 0, 0 };
		String[] phs = new String[] { "Pg", "Sg", "Pb", "Sb", "Pn", "Sn", "PmP", "SmS", "sPn" };
		for (String ph : phs) {
			double tt = ttt.calTravelTime(src, stn, ph);
			System.out.println(ph + ", tt = " + tt);
		}
	}
}
