/*
 * Looks up travel times and their lat/lon/depth gradients in a gridded NetCDF table, and falls
 * back to a 1-D NetCDFTable when the lookup fails. The constructors load the grid axes once
 * through setup_3Dtttables, and getTT relies on those fields. Each getTT call does several steps:
 * it reopens the file and finds the phase and the lower corner of the bracketing cell on five axes
 * (azimuth, distance, depth, source longitude, source latitude). It then reads a 2x2x2x2x2 block
 * of tt, dtdlat, dtdlon and dtdh and passes each block to interp. calTravelTime and
 * calPartialDerivative are thin wrappers over getTT.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Implements ComputedTravelTime; only the source/station overloads use the grid.
 */
public class NetCDF3DTable implements ComputedTravelTime {
	// ! logger(log4j) for this class
	static Logger logger = Logger.getLogger(NetCDF3DTable.class);

	private String[] phases;

	private int nphs;

	/**
	 * Source latitude axis, from the variable slat; its length islat comes from the dimension
	 * slat. LocIndex needs it in ascending order.
	 */
	private double[] slat;

	private int islat;

	private double[] slon;

	private int islon;

	private double[] sdep;

	private int isdep;

	/**
	 * Epicentral distance axis, compared against SphereUtil.distOnSphere output in getTT.
	 */
	private double[] rrad;

	private int irrad;

	/**
	 * Azimuth axis, compared against SphereUtil.deltai(...).az1. Past its last value, getTT wraps
	 * to index 0.
	 */
	private double[] rang;

	private int irang;

	private String ncfilename;

	/**
	 * Fallback table for calTravelTime, used whenever the grid lookup gives no positive time.
	 */
	private NetCDFTable iasp91Table = new NetCDFTable();

	/**
	 * Loads the 1-D fallback and the grid axes from fixed relative paths, so these paths resolve
	 * against the working directory.
	 */
	public NetCDF3DTable() {
		iasp91Table.setup_tttables("../lib/nc/iasp91.nc");
		ncfilename = "../lib/nc/ChinaRSTT.nc";

		setup_3Dtttables();
	}

	public NetCDF3DTable(String filename) {
		iasp91Table.setup_tttables("../lib/nc/iasp91.nc");
		ncfilename = filename;

		setup_3Dtttables();
	}

	/**
	 * Replaces the fallback table that the constructor loaded.
	 */
	public void set1DTTT(NetCDFTable TTT1D) {
		iasp91Table = TTT1D;
	}

	public NetCDFTable get1DTTT() {
		return iasp91Table;
	}

	/**
	 * Fills every axis array and count from the same-named dimension and variable. If the file
	 * cannot be opened, nphs stays 0, so PhaseIndex finds nothing and getTT returns its -1
	 * sentinel.
	 */
	public void setup_3Dtttables() {

		NetcdfFile ncfile = null;
		try {
			ncfile = NetcdfFile.open(ncfilename);

			Dimension p = ncfile.findDimension("nphs");
			nphs = p.getLength();
			Dimension lat = ncfile.findDimension("slat");
			islat = lat.getLength();
			Dimension lon = ncfile.findDimension("slon");
			islon = lon.getLength();
			Dimension dep = ncfile.findDimension("sdep");
			isdep = dep.getLength();
			Dimension rad = ncfile.findDimension("rrad");
			irrad = rad.getLength();
			Dimension ang = ncfile.findDimension("rang");
			irang = ang.getLength();

			// phases
			phases = new String[nphs];
			Variable v_phase = ncfile.findVariable("phase");
			// The cast requires phase to be a char variable; getString(i) takes row i as one phase
			// name.
			ArrayChar a_phase = (ArrayChar) v_phase.read();
			for (int i = 0; i < nphs; i++) {
				phases[i] = a_phase.getString(i);

			}

			// slat
			slat = new double[islat];
			Variable v_slat = ncfile.findVariable("slat");
			Array a_slat = v_slat.read();
			for (int i = 0; i < islat; i++) {
				slat[i] = a_slat.getDouble(i);

			}

			// slon
			slon = new double[islon];
			Variable v_slon = ncfile.findVariable("slon");
			Array a_slon = v_slon.read();
			for (int i = 0; i < islon; i++) {
				slon[i] = a_slon.getDouble(i);

			}

			// sdep
			sdep = new double[isdep];
			Variable v_sdep = ncfile.findVariable("sdep");
			Array a_sdep = v_sdep.read();
			for (int i = 0; i < isdep; i++) {
				sdep[i] = a_sdep.getDouble(i);

			}

			// rrad
			rrad = new double[irrad];
			Variable v_rrad = ncfile.findVariable("rrad");
			Array a_rrad = v_rrad.read();
			for (int i = 0; i < irrad; i++) {
				rrad[i] = a_rrad.getDouble(i);

			}

			// rang
			rang = new double[irang];
			Variable v_rang = ncfile.findVariable("rang");
			Array a_rang = v_rang.read();
			for (int i = 0; i < irang; i++) {
				rang[i] = a_rang.getDouble(i);

			}

		} catch (IOException ioe) {
			logger.warn("trying to open " + ncfilename, ioe);
		} finally {
			if (null != ncfile)
				try {
					ncfile.close();
				} catch (IOException ioe) {
					logger.warn("trying to close " + ncfilename, ioe);
				}
		}
		return;
	}

	/**
	 * Linear search for an exact, case-sensitive match among the phases; returns -1 for no match
	 * or for names longer than 8 characters.
	 */
	private int PhaseIndex(String phase) {
		int index = -1;
		int len1;
		int flag;
		len1 = phase.length();
		if (len1 > 8) {
			logger.warn("phase name error: " + phase);
			return index;
		}
		for (int i = 0; i < nphs; i++) {
			flag = phase.compareTo(phases[i]);
			if (0 == flag) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Binary search for the lower index of the grid cell holding loc1; loc must be ascending and
	 * non-empty. Returns -1 outside [loc[0], loc[N-1]]. Example with loc={0,10,20,30} and loc1=15:
	 * middle goes 2, then end=2 and middle 1, then start=1 and middle stays 1. The loop stops and
	 * the method returns 1.
	 */
	private int LocIndex(final double[] loc, final double loc1) {
		int index = -1;

		int start = 0, end = loc.length;
		int N = end;
		int middle = (start + end) / 2;
		if (loc1 < loc[0] || loc1 > loc[N - 1])
			return index;
		// The loop ends on an exact hit or when start, middle and end have closed to one cell;
		// middle never reaches end.
		while ((middle > start) && (middle < end)) {
			if (loc1 == loc[middle]) {
				index = middle;
				break;
			}
			if (loc1 > loc[middle]) {
				start = middle;
			} else
				end = middle;
			middle = (start + end) / 2;
		}
		// Picks the lower bracket. A value equal to the last grid point returns N-1, which callers
		// other than azimuth reject because the cell needs index+1.
		if (loc1 >= loc[middle])
			index = middle;
		else
			index = start;
		return index;
	}

	// read tt values and gradient
	public double[] getTT(double slat1, double slon1, double sdep1,
			double rlat1, double rlon1, String phase) {

		// Slot order matches the NetCDF variable's dimension order: phase, azimuth, distance,
		// depth, source longitude, source latitude.
		int[] istart = new int[6];
		int[] count = new int[6];
		double[] ttAnddt = new double[4];
		// -1 marks failure. The gradient slots stay 0, so callers must check slot 0.
		ttAnddt[0] = -1;

		// distance and azimuth from source to receiver
		double rrad1 = SphereUtil.distOnSphere(rlat1, rlon1, slat1, slon1);
		SphereUtil.DELTAI deltai = SphereUtil.deltai(slat1, slon1, rlat1,
				rlon1);
		double rang1 = deltai.az1;

		// check PhaseType
		istart[0] = PhaseIndex(phase);
		if (istart[0] < 0 || istart[0] > nphs - 1) {
			logger.warn("phase " + phase
					+ "can not find in travel time table!");
			return ttAnddt;
		}

		// check source location
		istart[5] = LocIndex(slat, slat1);
		// Requires index+1 to exist, so the last grid latitude itself is out of range; longitude,
		// depth and distance below follow the same rule.
		if (istart[5] < 0 || istart[5] >= islat - 1) {
			logger.warn("Source latitude" + slat1
					+ "exceed the range of the travel time table!");
			return ttAnddt;
		}
		istart[4] = LocIndex(slon, slon1);
		if (istart[4] < 0 || istart[4] >= islon - 1) {
			logger.warn("Source longitude" + slon1
					+ "exceed the range of the travel time table!");
			return ttAnddt;
		}
		istart[3] = LocIndex(sdep, sdep1);
		if (istart[3] < 0 || istart[3] >= isdep - 1) {
			logger.warn("Source depth" + sdep1
					+ "exceed the range of the travel time table!");
			return ttAnddt;
		}
		// check station location
		istart[2] = LocIndex(rrad, rrad1);
		if (istart[2] < 0 || istart[2] >= irrad - 1) {
			logger.warn("epicenter distance " + rrad1
					+ "exceed the range of the travel time table!");
			return ttAnddt;
		}
		istart[1] = LocIndex(rang, rang1);
		// Azimuths at or past the last grid value use the last column and interpolate toward 360
		// in the else branch. An exact hit on the last value also lands there, because LocIndex
		// returns irang-1.
		if (istart[1] < 0 && rang1 >= rang[irang - 1])
			istart[1] = irang - 1; // azimuth beyond the last grid value,
									// interpolated towards 360

		count[0] = 1;
		count[1] = 2;
		count[2] = 2;
		count[3] = 2;
		count[4] = 2;
		count[5] = 2;

		// The file is reopened and closed on every call; only the axes are cached.
		NetcdfFile ncfile = null;
		try {
			ncfile = NetcdfFile.open(ncfilename);

			Variable v_tt = ncfile.findVariable("tt");
			Variable v_dtdlat = ncfile.findVariable("dtdlat");
			Variable v_dtdlon = ncfile.findVariable("dtdlon");
			Variable v_dtdh = ncfile.findVariable("dtdh");

			// Block indices run [azimuth][distance][depth][lon][lat]. Each 0 means the lower grid
			// value, and each 1 means the upper.
			double[][][][][] tt = new double[2][2][2][2][2], dtdlat = new double[2][2][2][2][2], dtdlon = new double[2][2][2][2][2], dtdh = new double[2][2][2][2][2];
			double[][] vr = new double[5][2];

			// Normal case: both azimuth columns are read in one hyperslab.
			if (istart[1] < irang - 1) {
				try {
					Array a_tt = v_tt.read(istart, count);
					Array a_dtdlat = v_dtdlat.read(istart, count);
					Array a_dtdlon = v_dtdlon.read(istart, count);
					Array a_dtdh = v_dtdh.read(istart, count);
					Index ima_tt = a_tt.getIndex();
					Index ima_dtdlat = a_dtdlat.getIndex();
					Index ima_dtdlon = a_dtdlon.getIndex();
					Index ima_dtdh = a_dtdh.getIndex();
					;

					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 2; j++) {
							for (int k = 0; k < 2; k++) {
								for (int m = 0; m < 2; m++) {
									for (int n = 0; n < 2; n++) {
										tt[i][j][k][m][n] = a_tt
												.getFloat(ima_tt.set(0, i, j,
														k, m, n));
										dtdlat[i][j][k][m][n] = a_dtdlat
												.getFloat(ima_dtdlat.set(0, i,
														j, k, m, n));
										dtdlon[i][j][k][m][n] = a_dtdlon
												.getFloat(ima_dtdlon.set(0, i,
														j, k, m, n));
										dtdh[i][j][k][m][n] = a_dtdh
												.getFloat(ima_dtdh.set(0, i, j,
														k, m, n));
									}
								}
							}
						}
					}
					// vr rows hold the bracketing grid values: 0 azimuth, 1 distance, 2 depth, 3
					// longitude, 4 latitude. interp reads them in that layout.
					vr[0][0] = rang[istart[1]];
					vr[0][1] = rang[istart[1] + 1];
					vr[1][0] = rrad[istart[2]];
					vr[1][1] = rrad[istart[2] + 1];
					vr[2][0] = sdep[istart[3]];
					vr[2][1] = sdep[istart[3] + 1];
					vr[3][0] = slon[istart[4]];
					vr[3][1] = slon[istart[4] + 1];
					vr[4][0] = slat[istart[5]];
					vr[4][1] = slat[istart[5] + 1];

				} catch (InvalidRangeException e) {
					e.printStackTrace();
					return ttAnddt;
				}
			} else {
				// Wrap case: only one azimuth column exists after the last index, so two
				// single-column reads fill azimuth slots 0 and 1.
				count[1] = 1;
				try {
					Array a_tt = v_tt.read(istart, count);
					Array a_dtdlat = v_dtdlat.read(istart, count);
					Array a_dtdlon = v_dtdlon.read(istart, count);
					Array a_dtdh = v_dtdh.read(istart, count);
					Index ima_tt = a_tt.getIndex();
					Index ima_dtdlat = a_dtdlat.getIndex();
					Index ima_dtdlon = a_dtdlon.getIndex();
					Index ima_dtdh = a_dtdh.getIndex();
					;

					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 2; j++) {
							for (int k = 0; k < 2; k++) {
								for (int m = 0; m < 2; m++) {
									tt[0][i][j][k][m] = a_tt.getFloat(ima_tt
											.set(0, 0, i, j, k, m));
									dtdlat[0][i][j][k][m] = a_dtdlat
											.getFloat(ima_dtdlat.set(0, 0, i, j,
													k, m));
									dtdlon[0][i][j][k][m] = a_dtdlon
											.getFloat(ima_dtdlon.set(0, 0, i, j,
													k, m));
									dtdh[0][i][j][k][m] = a_dtdh
											.getFloat(ima_dtdh.set(0, 0, i, j,
													k, m));
								}
							}
						}
					}

					vr[0][0] = rang[istart[1]];
					// The upper azimuth bound is 360, with its values taken from column 0 below.
					vr[0][1] = 360;
					vr[1][0] = rrad[istart[2]];
					vr[1][1] = rrad[istart[2] + 1];
					vr[2][0] = sdep[istart[3]];
					vr[2][1] = sdep[istart[3] + 1];
					vr[3][0] = slon[istart[4]];
					vr[3][1] = slon[istart[4] + 1];
					vr[4][0] = slat[istart[5]];
					vr[4][1] = slat[istart[5] + 1];

				} catch (InvalidRangeException e) {
					e.printStackTrace();
					return ttAnddt;
				}

				// Set only after vr is filled above, since vr[0][0] must use the last azimuth
				// value, not column 0.
				istart[1] = 0;
				try {
					Array a_tt = v_tt.read(istart, count);
					Array a_dtdlat = v_dtdlat.read(istart, count);
					Array a_dtdlon = v_dtdlon.read(istart, count);
					Array a_dtdh = v_dtdh.read(istart, count);
					Index ima_tt = a_tt.getIndex();
					Index ima_dtdlat = a_dtdlat.getIndex();
					Index ima_dtdlon = a_dtdlon.getIndex();
					Index ima_dtdh = a_dtdh.getIndex();
					;

					for (int i = 0; i < 2; i++) {
						for (int j = 0; j < 2; j++) {
							for (int k = 0; k < 2; k++) {
								for (int m = 0; m < 2; m++) {
									tt[1][i][j][k][m] = a_tt.getFloat(ima_tt
											.set(0, 0, i, j, k, m));
									dtdlat[1][i][j][k][m] = a_dtdlat
											.getFloat(ima_dtdlat.set(0, 0, i, j,
													k, m));
									dtdlon[1][i][j][k][m] = a_dtdlon
											.getFloat(ima_dtdlon.set(0, 0, i, j,
													k, m));
									dtdh[1][i][j][k][m] = a_dtdh
											.getFloat(ima_dtdh.set(0, 0, i, j,
													k, m));
								}
							}
						}
					}
				} catch (InvalidRangeException e) {
					e.printStackTrace();
				}

			}

			// Each variable goes through the same multilinear interpolation over the same cell.
			ttAnddt[0] = interp(tt, vr, slat1, slon1, sdep1, rrad1, rang1);
			ttAnddt[1] = interp(dtdlat, vr, slat1, slon1, sdep1, rrad1, rang1);
			ttAnddt[2] = interp(dtdlon, vr, slat1, slon1, sdep1, rrad1, rang1);
			ttAnddt[3] = interp(dtdh, vr, slat1, slon1, sdep1, rrad1, rang1);
		} catch (IOException ioe) {
			logger.warn("trying to open " + ncfilename, ioe);
		} finally {
			if (null != ncfile)
				try {
					ncfile.close();
				} catch (IOException ioe) {
					logger.warn("trying to close " + ncfilename, ioe);
				}
		}
		return ttAnddt;
	}

	/**
	 * Multilinear interpolation over five axes, nested in this order. First, lat/lon bilinear
	 * interpolation gives one value per azimuth/distance/depth corner. Next, distance/azimuth
	 * bilinear interpolation runs at each depth. Last, linear interpolation runs in depth. Every
	 * bracket must have nonzero width.
	 */
	private double interp(final double[][][][][] tt, final double[][] vd,
			double slat1, double slon1, double sdep1, double rrad1,
			double rang1) {
		double intp = -9999;

		// Corner digits name the azimuth, distance and depth slots (1 lower, 2 upper). Example:
		// with vd[4]={30,31}, slat1=30.25 weights the lower latitude 0.75 and the upper 0.25.
		double tt1111 = (((vd[4][1] - slat1) * tt[0][0][0][0][0] + (slat1 - vd[4][0])
				* tt[0][0][0][0][1])
				/ (vd[4][1] - vd[4][0])
				* (vd[3][1] - slon1)
				+ ((vd[4][1] - slat1) * tt[0][0][0][1][0] + (slat1 - vd[4][0])
						* tt[0][0][0][1][1]) / (vd[4][1] - vd[4][0])
				* (slon1 - vd[3][0])) / (vd[3][1] - vd[3][0]);
		double tt1211 = (((vd[4][1] - slat1) * tt[0][1][0][0][0] + (slat1 - vd[4][0])
				* tt[0][1][0][0][1])
				/ (vd[4][1] - vd[4][0])
				* (vd[3][1] - slon1)
				+ ((vd[4][1] - slat1) * tt[0][1][0][1][0] + (slat1 - vd[4][0])
						* tt[0][1][0][1][1]) / (vd[4][1] - vd[4][0])
				* (slon1 - vd[3][0])) / (vd[3][1] - vd[3][0]);
		double tt2111 = (((vd[4][1] - slat1) * tt[1][0][0][0][0] + (slat1 - vd[4][0])
				* tt[1][0][0][0][1])
				/ (vd[4][1] - vd[4][0])
				* (vd[3][1] - slon1)
				+ ((vd[4][1] - slat1) * tt[1][0][0][1][0] + (slat1 - vd[4][0])
						* tt[1][0][0][1][1]) / (vd[4][1] - vd[4][0])
				* (slon1 - vd[3][0])) / (vd[3][1] - vd[3][0]);
		double tt2211 = (((vd[4][1] - slat1) * tt[1][1][0][0][0] + (slat1 - vd[4][0])
				* tt[1][1][0][0][1])
				/ (vd[4][1] - vd[4][0])
				* (vd[3][1] - slon1)
				+ ((vd[4][1] - slat1) * tt[1][1][0][1][0] + (slat1 - vd[4][0])
						* tt[1][1][0][1][1]) / (vd[4][1] - vd[4][0])
				* (slon1 - vd[3][0])) / (vd[3][1] - vd[3][0]);
		// Combines the four depth-lower corners by distance and then azimuth. With rang1 halfway
		// between the azimuth bounds, the two azimuth sides weigh 0.5 each.
		double tt11 = (((vd[1][1] - rrad1) * tt1111 + (rrad1 - vd[1][0])
				* tt1211)
				/ (vd[1][1] - vd[1][0]) * (vd[0][1] - rang1) + ((vd[1][1] - rrad1)
				* tt2111 + (rrad1 - vd[1][0]) * tt2211)
				/ (vd[1][1] - vd[1][0]) * (rang1 - vd[0][0]))
				/ (vd[0][1] - vd[0][0]);

		double tt1121 = (((vd[4][1] - slat1) * tt[0][0][1][0][0] + (slat1 - vd[4][0])
				* tt[0][0][1][0][1])
				/ (vd[4][1] - vd[4][0])
				* (vd[3][1] - slon1)
				+ ((vd[4][1] - slat1) * tt[0][0][1][1][0] + (slat1 - vd[4][0])
						* tt[0][0][1][1][1]) / (vd[4][1] - vd[4][0])
				* (slon1 - vd[3][0])) / (vd[3][1] - vd[3][0]);
		double tt1221 = (((vd[4][1] - slat1) * tt[0][1][1][0][0] + (slat1 - vd[4][0])
				* tt[0][1][1][0][1])
				/ (vd[4][1] - vd[4][0])
				* (vd[3][1] - slon1)
				+ ((vd[4][1] - slat1) * tt[0][1][1][1][0] + (slat1 - vd[4][0])
						* tt[0][1][1][1][1]) / (vd[4][1] - vd[4][0])
				* (slon1 - vd[3][0])) / (vd[3][1] - vd[3][0]);
		double tt2121 = (((vd[4][1] - slat1) * tt[1][0][1][0][0] + (slat1 - vd[4][0])
				* tt[1][0][1][0][1])
				/ (vd[4][1] - vd[4][0])
				* (vd[3][1] - slon1)
				+ ((vd[4][1] - slat1) * tt[1][0][1][1][0] + (slat1 - vd[4][0])
						* tt[1][0][1][1][1]) / (vd[4][1] - vd[4][0])
				* (slon1 - vd[3][0])) / (vd[3][1] - vd[3][0]);
		double tt2221 = (((vd[4][1] - slat1) * tt[1][1][1][0][0] + (slat1 - vd[4][0])
				* tt[1][1][1][0][1])
				/ (vd[4][1] - vd[4][0])
				* (vd[3][1] - slon1)
				+ ((vd[4][1] - slat1) * tt[1][1][1][1][0] + (slat1 - vd[4][0])
						* tt[1][1][1][1][1]) / (vd[4][1] - vd[4][0])
				* (slon1 - vd[3][0])) / (vd[3][1] - vd[3][0]);
		double tt21 = (((vd[1][1] - rrad1) * tt1121 + (rrad1 - vd[1][0])
				* tt1221)
				/ (vd[1][1] - vd[1][0]) * (vd[0][1] - rang1) + ((vd[1][1] - rrad1)
				* tt2121 + (rrad1 - vd[1][0]) * tt2221)
				/ (vd[1][1] - vd[1][0]) * (rang1 - vd[0][0]))
				/ (vd[0][1] - vd[0][0]);

		// Linear interpolation between the depth-lower result tt11 and the depth-upper result tt21
		// gives the final value.
		intp = ((vd[2][1] - sdep1) * tt11 + (sdep1 - vd[2][0]) * tt21)
				/ (vd[2][1] - vd[2][0]);

		return intp;
	}

	/**
	 * Returns getTT slots 1–3 unchecked, so a failed lookup yields zeros with no fallback.
	 */
	public double[] calPartialDerivative(final double[] src,
			final double[] sta, final String phaseType) {
		double[] pddt = new double[3];

		double slat = src[0];
		double slon = src[1];
		double sdep = src[2];

		double rlat = sta[0];
		double rlon = sta[1];

		double[] ttAnddt = getTT(slat, slon, sdep, rlat, rlon, phaseType);

		pddt[0] = ttAnddt[1];
		pddt[1] = ttAnddt[2];
		pddt[2] = ttAnddt[3];

		return pddt;
	}

	/**
	 * src is {lat, lon, depth} and sta is {lat, lon}. The grid time is used only when positive;
	 * otherwise the 1-D table answers.
	 */
	public double calTravelTime(final double[] src, final double[] sta,
			final String phaseType) {
		double tt = 0.0;

		double slat = src[0];
		double slon = src[1];
		double sdep = src[2];

		double rlat = sta[0];
		double rlon = sta[1];

		double[] ttAnddt = getTT(slat, slon, sdep, rlat, rlon, phaseType);
		if (ttAnddt[0] > 0.0)
			tt = ttAnddt[0];
		else
			tt = iasp91Table.calTravelTime(src, sta, phaseType);

		return tt;
	}

	/**
	 * Converts the integer phase code to a name through LocData and delegates.
	 */
	public double calTravelTime(final double[] src, final double[] sta,
			final int phaseType) {
		return calTravelTime(src, sta, LocData.getPhaseType(phaseType));
	}

	public double calTravelTime(double depth, double delta,
			final String phaseType) {
		return 0.0;
	}

	public double calTravelTime(double depth, double delta, final int phaseType) {
		return 0.0;
	}

	public double calDelta(double depth, double time, final String phaseType) {
		return 0.0;
	}

	public double calDelta(double depth, double time, final int phaseType) {
		return 0.0;
	}

	/**
	 * Prints the phase count, then a lookup for one source/station pair through getTT and the
	 * public wrappers, then the distance and azimuth of another pair.
	 */
	public static void main(String[] args) {

		NetCDF3DTable lst = new NetCDF3DTable();

		System.out.println(lst.nphs);
		double[] tt = lst.getTT(38.6, 115.7, 6, 57.7, 116.8, "Sn");
		System.out.println(tt[0]);
		System.out.println(tt[1]);
		System.out.println(tt[2]);
		System.out.println(tt[3]);

		double[] Src = new double[3];
		double[] Stn = new double[3];
		String phase = "Sn";
		Src[0] = 38.6;
		Src[1] = 115.7;
		Src[2] = 6;

		Stn[0] = 57.7;
		Stn[1] = 116.8;
		Stn[2] = 0;

		double tt1 = lst.calTravelTime(Src, Stn, phase);
		double[] pddt = lst.calPartialDerivative(Src, Stn, phase);
		System.out.println(tt1);
		System.out.println(pddt[0]);
		System.out.println(pddt[1]);
		System.out.println(pddt[2]);

		double rrad1 = SphereUtil.distOnSphere(23.5, 114.1, 22.6, 113.3);
		SphereUtil.DELTAI deltai = SphereUtil.deltai(22.6, 113.3, 23.5, 114.1);
		double rang1 = deltai.az1;
		System.out.println(rrad1);
		System.out.println(rang1);
	}
}
