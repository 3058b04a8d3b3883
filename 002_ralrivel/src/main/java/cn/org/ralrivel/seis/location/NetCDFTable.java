/*
 * Loads a netCDF travel time table into flat per-phase arrays and answers travel time queries for
 * one phase name or a comma-separated pair of names. setup_tttables must run first. It reads the
 * dimensions nphs, maxtbz and maxtbd, the phase names, the per-phase counts and the depth,
 * distance and time grids, then copies them phase-major into one-dimensional arrays. A query turns
 * a name into a row index, adjusts the distance and passes that row's offsets to Ttcal0.ttcal0.
 * NaN marks an unknown phase, a negative result, or, with interpolation off, a nonzero error flag.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.location.locsat.libloc.Ttcal0;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.netlib.util.floatW;
import org.netlib.util.intW;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.Index;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Travel time table in netCDF format.
 * 
 */
public class NetCDFTable extends AbstractCTT {

	static Logger logger = Logger.getLogger(NetCDFTable.class);

	public static String[] default_phases = { "LQ", "LR", "Lg", "P", "PKP",
			"PP", "PcP", "Pg", "Pn", "Rg", "S", "SKS", "SS", "ScS", "Sn", "Sg",
			"pP", "sP", "Pb", "Sb" };

	/**
	 * Entry i names the phase stored in row i of tbz, tbd and tbtt, so find_phase's result doubles
	 * as the row index.
	 */
	private String phases[];
	private int nphs;
	private int maxtbd;
	private int maxtbz;
	/**
	 * Per-phase counts of grid points for distance and depth; maxtbd and maxtbz are the fixed row
	 * widths shared by all phases.
	 */
	private int ntbd[];
	private int ntbz[];
	private float[] tbd;
	private float[] tbz;
	/**
	 * Indexed as i*maxtbz*maxtbd + j*maxtbd + k; with maxtbz=3 and maxtbd=4, phase 1, depth 2,
	 * distance 3 sits at 12+8+3=23.
	 */
	private float tbtt[];
	private String fileName;

	/**
	 * While true, a nonzero iterr from ttcal0 is ignored and its time is still returned.
	 */
	private boolean interpolate = true;

	/**
	 * Get the loaded travel time table filename.
	 * 
	 * @return the filename
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Set interpolation of travel times.
	 * 
	 * @param b
	 *            true to set interpolation on
	 */
	public void setInterpolate(boolean b) {
		interpolate = b;
	}

	/**
	 * Initialise the travel time table for calculating travel times.
	 * 
	 * @param filename
	 *            file name of travel time table file
	 */
	public void setup_tttables(String filename) {
		// fileName is recorded before opening, so it is set even if the load fails.
		this.fileName = filename;

		NetcdfFile ncfile = null;
		Variable v = null;
		Array A = null;

		try {

			ncfile = NetcdfFile.open(filename);
			
			this.nphs = ncfile.findDimension("nphs").getLength();
			this.maxtbz = ncfile.findDimension("maxtbz").getLength();
			this.maxtbd = ncfile.findDimension("maxtbd").getLength();
			
			this.phases = new String[this.nphs];
			v = ncfile.findVariable("phase");
			ArrayChar phaseA = (ArrayChar)v.read();
			
			for (int i=0; i<this.nphs; i++) {
				// Each row of the char variable becomes one phase name.
				this.phases[i] = phaseA.getString(i);
			}
			
			this.ntbz = new int[this.nphs];
			v = ncfile.findVariable("ntbz");
			A = v.read();

			for (int i=0; i<this.nphs; i++) {
				this.ntbz[i] = A.getInt(i);
			}
			
			this.ntbd = new int[this.nphs];
			v = ncfile.findVariable("ntbd");
			A = v.read();

			for (int i=0; i<this.nphs; i++) {
				this.ntbd[i] = A.getInt(i);
			}
			
			// The grids are read into nested arrays here and flattened below.
			float[][] tbzA = new float[this.nphs][this.maxtbz];
			v = ncfile.findVariable("tbz");
			A = v.read();
			
			Index ima = A.getIndex();
			
			for (int i=0; i<this.nphs; i++) {
				for (int j=0; j<this.maxtbz; j++) {
					tbzA[i][j] = A.getFloat(ima.set(i, j));
				}
			}

			float[][] tbdA = new float[this.nphs][this.maxtbd];
			v = ncfile.findVariable("tbd");
			A = v.read();
			
			ima = A.getIndex();
			
			for (int i=0; i<this.nphs; i++) {
				for (int j=0; j<this.maxtbd; j++) {
					tbdA[i][j] = A.getFloat(ima.set(i, j));
				}
			}

			float[][][] tbttA = new float[this.nphs][this.maxtbz][this.maxtbd];
			v = ncfile.findVariable("tbtt");
			A = v.read();

			ima = A.getIndex();

			for (int i=0; i<this.nphs; i++) {
				for (int j=0; j<this.maxtbz; j++) {
					for (int k=0; k<this.maxtbd; k++) {
						tbttA[i][j][k] = A.getFloat(ima.set(i, j, k));
					}
				}
			}			
			
			// Flat arrays let ttcal0 receive one shared buffer plus a start offset per phase.
			this.tbd = new float[this.nphs * this.maxtbd];
			this.tbz = new float[this.nphs * this.maxtbz];
			this.tbtt = new float[this.nphs * this.maxtbz * this.maxtbd];
			
			for (int i=0; i<this.nphs; i++) {
				for (int j=0; j<this.maxtbz; j++) {
					this.tbz[i * this.maxtbz + j] = tbzA[i][j];
				}
			}
			tbzA = null;
			for (int i=0; i<this.nphs; i++) {				
				for (int j=0; j<this.maxtbd; j++) {
					this.tbd[i * this.maxtbd + j] = tbdA[i][j];
				}
			}
			tbdA = null;
			for (int i=0; i<this.nphs; i++) {
				for (int j=0; j<this.maxtbz; j++) {
					for (int k=0; k<this.maxtbd; k++) {
						this.tbtt[i * this.maxtbz * this.maxtbd + j * this.maxtbd + k] = tbttA[i][j][k];
					}
				}
			}
			tbttA = null;
		} catch (IOException ioe) {
			// Failures are only logged; on a new instance nphs stays 0 if its dimension was never
			// read, so every query then returns NaN.
			logger.warn("trying to open " + filename, ioe);
		} finally {
			if (ncfile != null)
				try {
					ncfile.close();
				} catch (IOException ioe) {
					logger.warn("trying to close " + filename, ioe);
				}
		}
	}

	/**
	 * Linear search by exact, case-sensitive match; returns the first hit or -1.
	 */
	private int find_phase(String phase) {
		int i, n;
		n = -1;
		for (i = 0; i < nphs; i++) {
			if (phase.equals(phases[i])) {
				n = i;
				break;
			}
		}
		return n;
	}

	public double calTravelTime(double depth, float delta, float azi, int pid){
		// Rejects indices outside the loaded rows before any array offset is computed.
		if (pid < 0 || pid >= nphs) {
			return Double.NaN;
		}
		floatW dcalx = new floatW(0);
		double atx[] = new double[4];
		intW iterr = new intW(0);
		// The offsets pid*maxtbd, pid*maxtbz and pid*maxtbz*maxtbd select this phase's slice of
		// each flat array.
		Ttcal0.ttcal0(pid, (float) depth, 6371.0f, delta, azi, maxtbd, maxtbz,
				this.ntbd[pid], this.ntbz[pid], this.tbd, pid * maxtbd, this.tbz,
				pid * maxtbz, this.tbtt, pid * maxtbz * maxtbd, dcalx, atx, 0, iterr);
		// An error flag causes rejection only when interpolation has been turned off.
		if (iterr.val != 0 && !interpolate)
			return Double.NaN;
		if (dcalx.val < 0)
			return Double.NaN;
		return dcalx.val;
	}

	private double calTravelTime0(double depth, double delta, String ph) {
		int pid = find_phase(ph);
		if (pid == -1) {
			return Double.NaN;
		}
		// Maps the distance toward 0..180: -200 becomes 200 and then 160, and 400 becomes 40.
		if (delta < 0) {
			delta = -delta;
		}
		if (delta > 360) {
			delta -= 360;
		}
		if (delta > 180) {
			delta = 360 - delta;
		}
		// Azimuth is always passed as 0 from this path.
		return calTravelTime(depth, (float) delta, 0, pid);
	}

	@Override
	public double calTravelTime(double depth, double delta, String phaseType) {
		// For a pair such as "Pn,Sg", the result is |t(Sg) - t(Pn)|; NaN from either phase makes
		// the result NaN.
		int idx = phaseType.indexOf(',');
		if (idx == -1)
			return calTravelTime0(depth, delta, phaseType);
		String pn = phaseType.substring(0, idx);
		String sn = phaseType.substring(idx + 1);
		double ttp = calTravelTime0(depth, delta, pn);
		double tts = calTravelTime0(depth, delta, sn);
		return Math.abs(tts - ttp);
	}

	/**
	 * Prints sample times and, through calDelta from the base class, distances for several phases,
	 * both with interpolation on and with it off.
	 */
	public static void main(String[] args) {
		NetCDFTable lst = new NetCDFTable();
		lst.setup_tttables("/usr/local/jopens/msdp/cfg/iasp91.nc");
		double tt = lst.calTravelTime(20, 17.3, "Pn");
		System.out.println(tt);
		System.out.println(lst.calDelta(20, tt, "Pn"));
		tt = lst.calTravelTime(7, 5.21, "Pn");
		double sg = lst.calTravelTime(10, 5.21, "Sg");
		sg = lst.calTravelTime(7, 5.21, "Sg");
		System.out.println(tt + ", " + sg);
		System.out.println(lst.calDelta(7, sg - tt, "Pn,Sg"));

		System.out.println(lst.calDelta(20, tt, "Pn"));

		System.out.println(lst.calTravelTime(2, 30, "pP"));

		System.out.println(lst.calTravelTime(400, 5, "Pn"));

		System.out.println();
		lst = new NetCDFTable();
		lst.setInterpolate(false);
		lst.setup_tttables("/usr/local/jopens/msdp/cfg/iasp91.nc");		
		tt = lst.calTravelTime(30, 6.3, "Pn");
		System.out.println(tt);
		System.out.println(lst.calDelta(30, tt, "Pn"));
		double depth = 80;
		tt = lst.calTravelTime(depth, 0.10792337, "Pg");
		sg = lst.calTravelTime(depth, 0.10792337, "Sg");
		System.out.println(tt + ", " + sg);
		System.out.println(lst.calDelta(depth, sg - tt, "Pg,Sg"));

		// Prints the S distance for each whole-number depth from 0 to 79 and each time from 2 to
		// 79 seconds.
		for (int d = 0; d < 80; d++) {
			depth = d;
			for (int s = 2; s < 80; s++) {
				double sec = s;
				System.out.printf("depth=%.1f, sec=%.1f, delta=%.3f\n", depth,
						sec, lst.calDelta(depth, sec, "S"));
			}
		}
	}
}
