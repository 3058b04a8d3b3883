/*
 * Computes theoretical travel times from a binary table loaded by setIaspei91FileName. readBinary
 * reads little-endian counts and steps, then 10-byte phase names, then float times, into a regular
 * depth and distance grid that starts at zero. calTravelTime folds the distance into 0-180
 * degrees. It then either interpolates one phase bilinearly or returns the absolute difference
 * between two comma-separated phases. Before a table is loaded, every lookup returns NaN.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.io.LittleEndianInputStream;

import com.nr.interp.Bilin_interp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 该类实现高效计算IASPEI91的震相理论走时,采用直接读取binary文件的方式.
 * 
 */
public class IASPEI91Table extends AbstractCTT {
	static Logger logger = Logger.getLogger(IASPEI91Table.class);
	private int nPhase;
	private int nDelta;
	private int nDepth;
	private int stepDelta;// 角度步长
	private int stepDepth;// Km
	private String[] phaseName;

	private double[][][] at;// 走时表,按[震相][深度][震中距]存放
	private double[] depth;
	private double[] delta;
	private String iaspei91FileName = "iaspei91.bin";

	private void readBinary() throws IOException {
		LittleEndianInputStream tableIn = new LittleEndianInputStream(
				new BufferedInputStream(new FileInputStream(this.iaspei91FileName), 4096));
		nPhase = tableIn.readInt();
		nDelta = tableIn.readInt();
		nDepth = tableIn.readInt();
		stepDelta = tableIn.readInt();
		stepDepth = tableIn.readInt();

		phaseName = new String[nPhase];
		// Each phase name takes exactly 10 bytes, with the padding trimmed off.
		byte[] bPhaseName = new byte[10];

		for (int i = 0; i < nPhase; i++) {
			tableIn.read(bPhaseName);
			phaseName[i] = new String(bPhaseName).trim();
		}

		depth = new double[nDepth];
		for (int j = 0; j < nDepth; j++) {
			// Grid nodes run from 0 in fixed steps; for example, stepDepth 5 and nDepth 3 give
			// depths 0, 5 and 10.
			depth[j] = (double) (j * stepDepth);
		}
		delta = new double[nDelta];
		for (int k = 0; k < nDelta; k++) {
			delta[k] = (double) (k * stepDelta);
		}

		at = new double[nPhase][nDepth][nDelta];
		for (int i = 0; i < nPhase; i++) {
			// The file stores depth as the inner loop inside distance, and the values are
			// transposed into at[phase][depth][delta] to match the depth and delta axes given to
			// the interpolator.
			for (int k = 0; k < nDelta; k++) {
				for (int j = 0; j < nDepth; j++) {
					double tt = (double) tableIn.readFloat();
					// A negative value means no arrival. The marker is so large that any
					// interpolation giving it a nonzero weight falls below zero, which is caught
					// after interp; at a node beside it the weight is 0 and the node's time stays.
					if (tt < 0.0)
						tt = -Double.MAX_VALUE;
					at[i][j][k] = tt;
				}
			}
		}
		tableIn.close();
	}

	/**
	 * 计算phase这个震相的走时. 返回直达波走时.
	 * 
	 * @param dep 震源深度,单位Km
	 * @param del 震中距,单位是度
	 * @param pn 震相名
	 * @return 走时,超出范围或无对应震相时返回NaN
	 */
	private double calTravelTime0(double dep, double del, String pn) {
		if (del > nDelta * stepDelta || del < 0.0 || dep > nDepth * stepDepth
				|| dep < 0.0)
			return Double.NaN;// 超出范围
		int i = 0;
		// The phase name must match a stored name exactly, case included.
		for (i = 0; i < nPhase; i++) {
			if (pn.equals(phaseName[i]))
				break;
		}
		if (i == nPhase)
			return Double.NaN;// 无对应震相名
		// A new bilinear interpolator is built on each call over this phase's depth-by-distance
		// grid.
		Bilin_interp bi = new Bilin_interp(depth, delta, at[i]);
		
		double tt = bi.interp(dep, del);
		if (tt < 0.0)
			tt = Double.NaN;// 无直达波
		return tt;
	}

	/**
	 * 返回震相走时; 若phaseType为"震相1,震相2"的形式,返回两震相的走时差.
	 * 
	 * @param depth
	 *            震源深度,单位Km
	 * @param delta
	 *            单位是度
	 * @param phaseType
	 *            震相名
	 * @return 走时或走时差
	 */
	public double calTravelTime(double depth, double delta, String phaseType) {
		// 将震中距规整到0~180度
		if(delta < 0.0) delta = -delta;
		// For example, 436.5 becomes 76.5, and -200 becomes 200 and then 160.
		if (delta > 360)
			delta -= 360;
		if (delta > 180)
			delta = 360 - delta;
		
		int idx = phaseType.indexOf(',');
		if(idx == -1)
			return calTravelTime0(depth, delta, phaseType);
		
		String pn = phaseType.substring(0,idx);
		String sn = phaseType.substring(idx+1);
		double ttp = calTravelTime0(depth,delta,pn);
		double tts = calTravelTime0(depth,delta,sn);
		// The order of the two names does not matter because of the absolute value. If either
		// phase has no time, the result is NaN.
		return Math.abs(tts-ttp);
	}

	public String getAspi91FileName() {
		return iaspei91FileName;
	}

	/**
	 * Setting the name loads the table at once. A read failure is only printed, leaving whatever
	 * was loaded before.
	 */
	public void setIaspei91FileName(String iaspei91FileName) {
		this.iaspei91FileName = iaspei91FileName;
		try {
			this.readBinary();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		// main loads a table file and prints sample travel times and distances.
		IASPEI91Table iasp = new IASPEI91Table();
		iasp.setIaspei91FileName("/opt/workspace/MSDP/cfg/iaspei91.bin");
		double t = iasp.calTravelTime(10, 30, "PP");
		System.out.println(t);

		t = iasp.calTravelTime(50, 2, "P");
		System.out.println(t);
		
		System.out.println(iasp.calDelta(50, 31.310999, "P"));
		System.out.println(iasp.calDelta(49, 31.310999, "P"));
		System.out.println(iasp.calDelta(51, 31.310999, "P"));
		System.out.println(iasp.calDelta(10, 436.5, "PP"));
		System.out.println(iasp.calDelta(5, 30, "Pn,Sn")*111.19);
	}
}
