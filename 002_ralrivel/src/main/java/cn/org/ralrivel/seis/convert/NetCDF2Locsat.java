/*
 * Reads travel-time tables from a NetCDF file (dimensions nphs, maxtbz, maxtbd; variables phase,
 * ntbz, ntbd, tbz, tbd, tbtt) into plain Java arrays indexed by phase, depth and distance. convert
 * writes one text table per phase and can add combined P and S tables. compare checks one phase
 * against travel times from a TTLayeredSpace model. main converts every .nc file found in a
 * directory. The methods share no state: each one opens and reads the file again.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.seis.location.TTLayeredSpace;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.Index;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class NetCDF2Locsat {
	static Logger logger = Logger.getLogger(NetCDF2Locsat.class);

	/**
	 * The private constructor leaves only the static methods for callers to use.
	 */
	private NetCDF2Locsat() {
	}

	/**
	 * Arrays are sized to the maximum dimensions, but each phase's table writes only its first
	 * ntbz[i] depths and ntbd[i] distances. An IOException is logged rather than thrown, and the
	 * finally block closes the NetCDF file on both paths.
	 */
	public static void convert(String netcdfFile, String locsatPath, boolean gps) {
		NetcdfFile ncfile = null;
		try {
			ncfile = NetcdfFile.open(netcdfFile);
			int nphs = ncfile.findDimension("nphs").getLength();
			int maxtbz = ncfile.findDimension("maxtbz").getLength();
			int maxtbd = ncfile.findDimension("maxtbd").getLength();
			String[] phase = new String[nphs]; // name of phases:
			Variable v_phase = ncfile.findVariable("phase");
			ArrayChar a_phase = (ArrayChar) v_phase.read();
			for (int i = 0; i < nphs; i++) {
				// The phase variable is a character array, so getString(i) returns row i as a
				// phase name.
				phase[i] = a_phase.getString(i); // get the ith phase
			}
			int[] ntbz = new int[nphs]; // # of depths for each phase:
			Variable v_ntbz = ncfile.findVariable("ntbz");
			Array a_ntbz = v_ntbz.read();
			for (int i = 0; i < nphs; i++) {
				ntbz[i] = a_ntbz.getInt(i);
			}
			int[] ntbd = new int[nphs]; // # number of distances for each phase :
			Variable v_ntbd = ncfile.findVariable("ntbd");
			Array a_ntbd = v_ntbd.read();
			for (int i = 0; i < nphs; i++) {
				ntbd[i] = a_ntbd.getInt(i);
			}
			float[][] tbz = new float[nphs][maxtbz]; // depths for each phase:
			Variable v_tbz = ncfile.findVariable("tbz");
			Array a_tbz = v_tbz.read();
			Index ima_tbz = a_tbz.getIndex();
			for (int i = 0; i < nphs; i++) {
				for (int j = 0; j < maxtbz; j++) {
					// One Index object is reused, and set(i, j) moves it to each element before
					// the read.
					tbz[i][j] = a_tbz.getFloat(ima_tbz.set(i, j));
				}
			}
			float[][] tbd = new float[nphs][maxtbd]; // distances for each phase:
			Variable v_tbd = ncfile.findVariable("tbd");
			Array a_tbd = v_tbd.read();
			Index ima_tbd = a_tbd.getIndex();
			for (int i = 0; i < nphs; i++) {
				for (int j = 0; j < maxtbd; j++) {
					tbd[i][j] = a_tbd.getFloat(ima_tbd.set(i, j));
				}
			}
			float[][][] tbtt = new float[nphs][maxtbz][maxtbd]; // travel time, rows have same depth,
			// columns have same distance.
			Variable v_tbtt = ncfile.findVariable("tbtt");
			Array a_tbtt = v_tbtt.read();
			Index ima_tbtt = a_tbtt.getIndex();
			for (int i = 0; i < nphs; i++) {
				for (int j = 0; j < maxtbz; j++) {
					for (int k = 0; k < maxtbd; k++) {
						// The table is stored as [phase][depth][distance], the order the output
						// loops below expect.
						tbtt[i][j][k] = a_tbtt.getFloat(ima_tbtt.set(i, j, k));
					}
				}
			}
			logger.info(new StringBuilder("Finished reading ").append(netcdfFile).toString());
			// Strips only the last extension, so "/data/southChina.nc" gives the prefix
			// "southChina" and file names such as "southChina.Pn".
			String prefix = new File(netcdfFile).getName();
			int idx = prefix.lastIndexOf('.');
			if (idx != -1) {
				prefix = prefix.substring(0, idx);
			}
			File f = new File(locsatPath);
			// mkdir creates only the last directory level, and its result is ignored, so an
			// existing directory is reused.
			f.mkdir();
			for (int i = 0; i < nphs; i++) {
				File locsatFile = new File(locsatPath, new StringBuilder(prefix).append(".").append(phase[i]).toString());
				PrintWriter pw = new PrintWriter(new FileWriter(locsatFile));
				logger.info(new StringBuilder("Writing ").append(locsatFile).toString());
				pw.printf("n # %s      travel-time tables for %s structure\n", phase[i], prefix);
				pw.printf("%d     # number of depth samples\n", ntbz[i]);
				for (int j = 0; j < ntbz[i]; j++) {
					// Prints ten values per line: with 25 depths, breaks come before indexes 10
					// and 20, giving lines of 10, 10 and 5.
					if (j > 0 && j % 10 == 0) {
						pw.println();
					}
					pw.printf("%8.2f", tbz[i][j]);
				}
				pw.println();
				pw.printf("%d    # number of distance samples\n", ntbd[i]);
				for (int j = 0; j < ntbd[i]; j++) {
					if (j > 0 && j % 10 == 0) {
						pw.println();
					}
					pw.printf("%8.2f", tbd[i][j]);
				}
				pw.println();
				// Travel times follow depth by depth, one value per line, with every distance of
				// one depth before the next depth header.
				for (int j = 0; j < ntbz[i]; j++) {
					pw.printf("# Travel-time/amplitude for z =%8.2f\n", tbz[i][j]);
					for (int k = 0; k < ntbd[i]; k++) {
						pw.printf("%12.4f\n", tbtt[i][j][k]);
					}
				}
				pw.close();
			}
			// The combined P and S tables use the depth and distance grid of phase 0. The minimum
			// below compares tbtt[i][j][jj] at the same indexes for every phase, so it only makes
			// sense if all phases share that grid.
			if (gps) { // write P and S
				int phs = 2;
				String[] gpsPhase = new String[phs];
				gpsPhase[0] = "P";
				gpsPhase[1] = "S";
				int[] gpsNtbz = new int[phs];
				for (int i = 0; i < gpsNtbz.length; i++) {
					gpsNtbz[i] = ntbz[0];
				}
				int[] gpsNtbd = new int[phs];
				for (int i = 0; i < gpsNtbd.length; i++) {
					gpsNtbd[i] = ntbd[0];
				}
				float[][] gpsTbz = new float[phs][maxtbz];
				for (int i = 0; i < gpsTbz.length; i++) {
					for (int j = 0; j < gpsTbz[i].length; j++) {
						gpsTbz[i][j] = tbz[0][j];
					}
				}
				float[][] gpsTbd = new float[phs][maxtbd];
				for (int i = 0; i < gpsTbd.length; i++) {
					for (int j = 0; j < gpsTbd[i].length; j++) {
						gpsTbd[i][j] = tbd[0][j];
					}
				}
				float[][][] gpsTbtt = new float[phs][maxtbz][maxtbd]; // travel time, rows have same depth,
				// columns have same distance.
				for (int k = 0; k < phs; k++) {
					File locsatFile = new File(locsatPath, new StringBuilder(prefix).append(".").append(gpsPhase[k]).toString());
					PrintWriter pw = new PrintWriter(new FileWriter(locsatFile));
					logger.info(new StringBuilder("Writing ").append(locsatFile).toString());
					pw.printf("n # %s      travel-time tables for %s structure\n", gpsPhase[k], prefix);
					pw.printf("%d     # number of depth samples\n", gpsNtbz[k]);
					for (int i = 0; i < gpsNtbz[k]; i++) {
						if (i > 0 && i % 10 == 0) {
							pw.println();
						}
						pw.printf("%8.2f", gpsTbz[k][i]);
					}
					pw.println();
					pw.printf("%d    # number of distance samples\n", gpsNtbd[k]);
					for (int i = 0; i < gpsNtbd[k]; i++) {
						if (i > 0 && i % 10 == 0) {
							pw.println();
						}
						pw.printf("%8.2f", gpsTbd[k][i]);
					}
					pw.println();
					for (int j = 0; j < gpsNtbz[k]; j++) {
						pw.printf("# Travel-time/amplitude for z =%8.2f\n", gpsTbz[k][j]);
						for (int jj = 0; jj < gpsNtbd[k]; jj++) {
							// earliest travel time among phases starting with P or S; -1 if none
							float min = 99999f;
							// When no phase qualifies, the row keeps the generic label, "P" or
							// "S".
							String minPhase = gpsPhase[k];
							for (int i = 0; i < nphs; i++) {
								// A phase counts when its name starts with the letter and its time
								// is at least -0.1. Example: Pg 12.3 and Pn 11.8 give 11.8 with
								// label Pn.
								if (phase[i].startsWith(gpsPhase[k]) && tbtt[i][j][jj] >= -0.1 && min > tbtt[i][j][jj]) {
									min = tbtt[i][j][jj];
									minPhase = phase[i];
								}
							}
							// A minimum still near the 99999 start value means no phase matched,
							// so -1 is written.
							if (min > 99990) {
								min = -1;
							}
							gpsTbtt[k][j][jj] = min;
							pw.printf("%12.4f %s\n", gpsTbtt[k][j][jj], minPhase);
						}
					}
					pw.close();
				}
			}
		} catch (IOException ioe) {
			logger.warn(new StringBuilder("Trying to open ").append(netcdfFile).toString(), ioe);
		} finally {
			if (ncfile != null) {
				try {
					ncfile.close();
				} catch (IOException ioe) {
					logger.warn(new StringBuilder("Trying to close ").append(netcdfFile).toString(), ioe);
				}
			}
		}
	}

	/**
	 * ph must appear both in TTLayeredSpace.PHS and in the file's phase list. The search loops
	 * stop at the first match, giving nn for the model and n for the file. The output has one row
	 * per distance and one column per depth.
	 */
	public static void compare(String ph, String netcdfFile, String modelFileName, String cmpFile) {
		NetcdfFile ncfile = null;
		try {
			ncfile = NetcdfFile.open(netcdfFile);
			int nphs = ncfile.findDimension("nphs").getLength();
			int maxtbz = ncfile.findDimension("maxtbz").getLength();
			int maxtbd = ncfile.findDimension("maxtbd").getLength();
			String[] phase = new String[nphs]; // name of phases:
			Variable v_phase = ncfile.findVariable("phase");
			ArrayChar a_phase = (ArrayChar) v_phase.read();
			for (int i = 0; i < nphs; i++) {
				phase[i] = a_phase.getString(i); // get the ith phase
			}
			int[] ntbz = new int[nphs]; // # of depths for each phase:
			Variable v_ntbz = ncfile.findVariable("ntbz");
			Array a_ntbz = v_ntbz.read();
			for (int i = 0; i < nphs; i++) {
				ntbz[i] = a_ntbz.getInt(i);
			}
			int[] ntbd = new int[nphs]; // # number of distances for each phase :
			Variable v_ntbd = ncfile.findVariable("ntbd");
			Array a_ntbd = v_ntbd.read();
			for (int i = 0; i < nphs; i++) {
				ntbd[i] = a_ntbd.getInt(i);
			}
			float[][] tbz = new float[nphs][maxtbz]; // depths for each phase:
			Variable v_tbz = ncfile.findVariable("tbz");
			Array a_tbz = v_tbz.read();
			Index ima_tbz = a_tbz.getIndex();
			for (int i = 0; i < nphs; i++) {
				for (int j = 0; j < maxtbz; j++) {
					tbz[i][j] = a_tbz.getFloat(ima_tbz.set(i, j));
				}
			}
			float[][] tbd = new float[nphs][maxtbd]; // distances for each phase:
			Variable v_tbd = ncfile.findVariable("tbd");
			Array a_tbd = v_tbd.read();
			Index ima_tbd = a_tbd.getIndex();
			for (int i = 0; i < nphs; i++) {
				for (int j = 0; j < maxtbd; j++) {
					tbd[i][j] = a_tbd.getFloat(ima_tbd.set(i, j));
				}
			}
			float[][][] tbtt = new float[nphs][maxtbz][maxtbd]; // travel time, rows have same depth,
			// columns have same distance.
			Variable v_tbtt = ncfile.findVariable("tbtt");
			Array a_tbtt = v_tbtt.read();
			Index ima_tbtt = a_tbtt.getIndex();
			for (int i = 0; i < nphs; i++) {
				for (int j = 0; j < maxtbz; j++) {
					for (int k = 0; k < maxtbd; k++) {
						tbtt[i][j][k] = a_tbtt.getFloat(ima_tbtt.set(i, j, k));
					}
				}
			}
			// The file is closed here, straight after reading, because this method has no finally
			// block.
			ncfile.close();
			logger.info(new StringBuilder("Finished reading ").append(netcdfFile).toString());
			String[] phs = TTLayeredSpace.PHS;
			int nn = 0;
			for (nn = 0; nn < phs.length && !phs[nn].equals(ph); nn++)
				;
			int n = 0;
			for (n = 0; n < phase.length && !phase[n].equals(ph); n++)
				;
			TTLayeredSpace htt = new TTLayeredSpace();
			htt.loadModel(modelFileName);
			// One-element arrays passed to t_phase as output arguments; their contents are not
			// read here.
			double[] dtdr = new double[1];
			double[] dtdz = new double[1];
			PrintWriter pw = new PrintWriter(new FileWriter(cmpFile));
			// Loops over all maxtbd columns and skips negative distances, so only real samples
			// produce rows.
			for (int k = 0; k < maxtbd; k++) {
				float r = tbd[n][k];
				if (r < 0) {
					continue;
				}
				pw.printf("%.2f", r);
				for (int j = 0; j < maxtbz; j++) {
					float z = tbz[n][j];
					// distance in degrees converted to km
					double tt = htt.t_phase(nn, r * 111.19, z, dtdr, dtdz);
					double tt0 = tbtt[n][j][k];
					// Each cell is the model time minus the table time, or 0 when the table time
					// is not positive. Example: model 20.50 and table 20.10 give 0.40.
					tt = tt0 > 0 ? tt - tt0 : 0;
					pw.printf(" %.2f", tt);
				}
				pw.println();
			}
			pw.close();
		} catch (IOException ioe) {
			logger.warn(ioe.getMessage(), ioe);
		}

	}

	public static void main(String[] args) throws Exception {
		// Fixed to true, so every conversion also writes the combined P and S files.
		boolean gps = true;
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".nc");
			}
		};
		// args[0] names the directory to scan, and only names ending in ".nc" are accepted.
		for (File f : new File(args[0]).listFiles(filter)) {
			String fn = f.getAbsolutePath();
			int len = fn.length();
			// Dropping the three characters ".nc" sets the output directory: "/x/a.nc" writes into
			// "/x/a", for example "/x/a/a.P".
			convert(fn, fn.substring(0, len - 3), gps);
		}
	}

	/**
	 * Runs compare for six phases against fixed relative input paths and writes one comparison
	 * file per phase.
	 */
	public static void main1(String[] args) throws Exception {
		compare("Pn", "../lib/nc/southChina.nc", "../RTS/cfg/chinaModel.par", "/tmp/Pn.txt");
		compare("Sn", "../lib/nc/southChina.nc", "../RTS/cfg/chinaModel.par", "/tmp/Sn.txt");
		compare("Pg", "../lib/nc/southChina.nc", "../RTS/cfg/chinaModel.par", "/tmp/Pg.txt");
		compare("Sg", "../lib/nc/southChina.nc", "../RTS/cfg/chinaModel.par", "/tmp/Sg.txt");
		compare("Pb", "../lib/nc/southChina.nc", "../RTS/cfg/chinaModel.par", "/tmp/Pb.txt");
		compare("Sb", "../lib/nc/southChina.nc", "../RTS/cfg/chinaModel.par", "/tmp/Sb.txt");
	}
}
