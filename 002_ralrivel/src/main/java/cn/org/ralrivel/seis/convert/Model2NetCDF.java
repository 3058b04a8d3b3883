/*
 * Builds travel-time tables for nine seismic phases from a layered velocity model and stores them
 * in NetCDF files. main picks the .par models in a directory, convert reads one depth from each
 * model to size a 5 km depth grid, and writeNetCDF samples TTLayeredSpace over that grid and a
 * fixed distance grid. Inside writeNetCDF, every dimension, variable and attribute is declared
 * before create(), and all data writes come after it.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.seis.location.TTLayeredSpace;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Scanner;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

public class Model2NetCDF {
	/**
	 * write travel time data to netcdf file
	 * @param modelFileName
	 * @param depth
	 * @param ncFilename
	 * @throws Exception
	 */
	public static void writeNetCDF(String modelFileName, float[] depth,
			String ncFilename) throws Exception {
		// Position i in this array is the phase index passed to t_phase and also the row of every
		// per-phase variable, so the name stored in "phase" labels the matching tbtt row.
		String[] phs = { "P", "S", "Pn", "Sn", "Pg", "Sg", "Pb", "Sb", "PmP" };
		int nphs = phs.length;
		int maxtbz = depth.length;
		// With 0.01 degree steps, 800 samples span distances from 0 to 7.99 degrees.
		int maxtbd = 800;
		int ntbd[] = new int[nphs];
		int ntbz[] = new int[nphs];
		float tbz[][] = new float[nphs][maxtbz];
		float tbd[][] = new float[nphs][maxtbd];// distance in degree
		float tbtt[][][] = new float[nphs][maxtbz][maxtbd];// travel time curve
		TTLayeredSpace htt = new TTLayeredSpace();
		htt.loadModel(modelFileName);

		int i, j, k;
		// Every phase shares the same depth and distance grids, so all ntbz entries equal
		// depth.length and all ntbd entries equal 800.
		for (i = 0; i < ntbz.length; i++) { // total layer number for tbz
			ntbz[i] = depth.length;
		}
		for (i = 0; i < ntbd.length; i++) {
			ntbd[i] = maxtbd;
		}
		for (i = 0; i < nphs; i++) {
			for (j = 0; j < maxtbz; j++) { // depth
				tbz[i][j] = depth[j];
			}
		}
		for (i = 0; i < nphs; i++) {
			for (j = 0; j < maxtbd; j++) { // distance in degree
				tbd[i][j] = 0.01f * j;
			}
		}

		// calculate travel time and dtdr, dtdz
		double dtdr[] = new double[1];
		double dtdz[] = new double[1];
		for (i = 0; i < nphs; i++) { // phase
			for (j = 0; j < maxtbz; j++) { // depth
				for (k = 0; k < maxtbd; k++) { // distance in degree
					int ph = i;
					float r = tbd[i][k];
					float z = tbz[i][j];
					// Degrees become kilometres at 111.19 km per degree, so k = 100 gives 1
					// degree, or 111.19 km.
					double tt = htt.t_phase(ph, r * 111.19, z,
							dtdr, dtdz);
					tbtt[i][j][k] = (float) tt;
				}
			}
		}

		NetcdfFileWriteable ncfile = NetcdfFileWriteable.createNew(ncFilename,
				true);

		Dimension nphsDim = ncfile.addDimension("nphs", nphs);
		Dimension maxtbzDim = ncfile.addDimension("maxtbz", maxtbz);
		Dimension maxtbdDim = ncfile.addDimension("maxtbd", maxtbd);
		// Eight characters per phase name leaves room for the longest entry, "PmP".
		Dimension maxPhaseLengthDim = ncfile.addDimension("maxPhaseLength", 8);
		ncfile.addVariable("phase", DataType.CHAR, new Dimension[] { nphsDim,
				maxPhaseLengthDim });
		ncfile.addVariable("ntbz", DataType.INT, new Dimension[] { nphsDim });
		ncfile.addVariable("ntbd", DataType.INT, new Dimension[] { nphsDim });
		ncfile.addVariable("tbz", DataType.FLOAT, new Dimension[] { nphsDim,
				maxtbzDim });
		ncfile.addVariable("tbd", DataType.FLOAT, new Dimension[] { nphsDim,
				maxtbdDim });
		ncfile.addVariable("tbtt", DataType.FLOAT, new Dimension[] { nphsDim,
				maxtbzDim, maxtbdDim });

		ncfile.addVariableAttribute("tbz", "_FillValue", -2);
		ncfile.addVariableAttribute("tbz", "missing_value", -1);
		ncfile.addVariableAttribute("tbd", "_FillValue", -2);
		ncfile.addVariableAttribute("tbd", "missing_value", -1);
		ncfile.addVariableAttribute("tbtt", "_FillValue", -2);
		ncfile.addVariableAttribute("tbtt", "missing_value", -1);

		ncfile.create(); // don't forget that you must call the create() method
							// exactly once before writing any data.

		Index ima; // index into the multi-dimensional arrays
		int[] shape;

		Variable v = ncfile.findVariable("tbtt");
		shape = v.getShape();
		// Reading the new variable returns an array with its full shape, which is then filled and
		// written back whole from origin zero.
		Array atbtt = v.read(":,:,:");
		ima = atbtt.getIndex();
		for (i = 0; i < shape[0]; i++) {
			for (j = 0; j < shape[1]; j++) {
				for (k = 0; k < shape[2]; k++) {
					atbtt.setFloat(ima.set(i, j, k), tbtt[i][j][k]);
				}
			}
		}
		int[] origin = new int[3];
		ncfile.write("tbtt", origin, atbtt);

		v = ncfile.findVariable("phase");
		ArrayChar acPh = (ArrayChar) v.read();
		ima = acPh.getIndex();
		for (i = 0; i < nphs; i++) { // number of phases
			// setString writes the name into row i of the char array.
			acPh.setString(i, phs[i]);
		}
		ncfile.write("phase", acPh);

		v = ncfile.findVariable("ntbd");
		Array antbd = v.read();
		ima = antbd.getIndex();
		shape = v.getShape();
		for (i = 0; i < shape[0]; i++) {
			antbd.setInt(ima.set(i), ntbd[i]);
		}
		ncfile.write("ntbd", new int[1], antbd);

		v = ncfile.findVariable("ntbz");
		Array antbz = v.read();
		ima = antbz.getIndex();
		shape = v.getShape();
		for (i = 0; i < shape[0]; i++) {
			antbz.setInt(ima.set(i), ntbz[i]);
		}
		ncfile.write("ntbz", new int[1], antbz);

		v = ncfile.findVariable("tbd");
		Array atbd = v.read();
		ima = atbd.getIndex();
		shape = v.getShape();
		for (i = 0; i < shape[0]; i++) {
			for (j = 0; j < shape[1]; j++) {
				atbd.setFloat(ima.set(i, j), tbd[i][j]);
			}
		}
		ncfile.write("tbd", new int[2], atbd);

		v = ncfile.findVariable("tbz");
		Array atbz = v.read();
		ima = atbz.getIndex();
		shape = v.getShape();
		for (i = 0; i < shape[0]; i++) {
			for (j = 0; j < shape[1]; j++) {
				atbz.setFloat(ima.set(i, j), tbz[i][j]);
			}
		}
		ncfile.write("tbz", new int[2], atbz);

		ncfile.close();
	}

	/**
	 * convert layered space velocity model into netcdf format
	 * @param model
	 * @throws Exception
	 */
	public static void convert(String model) throws Exception {
		int len = model.length();
		Scanner sc = new Scanner(new File(model));
		// The four header lines are skipped so that the next token read is the model's maximum
		// depth.
		sc.nextLine();
		sc.nextLine();
		sc.nextLine();
		sc.nextLine();
		float depth = sc.nextFloat();
		sc.close();
		// The float-to-int cast truncates, and the grid gets two extra points. For example, a
		// depth of 33.5 gives n = 6 and eight depths from 0 to 35 km, the last one beyond the
		// model depth.
		int n = (int) (depth / 5.0f);// 5km depth interval
		float[] depth0 = new float[n + 2];
		for (int i = 0; i < n + 2; i++) {
			depth0[i] = i * 5.0f;
		}
		// The last three characters are replaced, so "crust.par" becomes "crust.nc" next to the
		// input.
		String ncFilename = model.substring(0, len - 3) + "nc";
		Model2NetCDF.writeNetCDF(model, depth0, ncFilename);
	}

	/**
	 * convert all models under the dir into netcdf format
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Only names ending in ".par" in the directory given as the first argument are converted,
		// each one to its own .nc file.
		File fs[] = new File(args[0]).listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".par");
			}

		});
		for (File f : fs)
			convert(f.getAbsolutePath());
	}
}
