/*
 * All state is static, so the readers must run in order. input1 sizes the grid. input23 reads
 * every node's layers and builds the columns. input5 replaces each node's deepest layer top with
 * its Moho depth and builds them again. ttt then picks the column of the grid node nearest the
 * path midpoint and asks it for the phase time.
 */
package cn.org.ralrivel.seis.ttt3d;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.location.TTLayeredSpace;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * Travel times in a laterally varying layered model: a latitude/longitude grid whose every node
 * holds its own layered column. A path uses the column of the node nearest to its midpoint. The
 * model files are read from ../lib/ding/ under the working folder:
 * tomo_grid.txt (nlat nlon, the grid latitudes, the longitudes), tomo_vel.txt (for each node,
 * latitude index first: nlay, then nlay lines "top_km vp vs") and tomo_moho.txt (one Moho depth a
 * node: the top of its deepest layer).
 */
public class TomoTT {

	static final String DIR = "../lib/ding/";

	static double[] lats, lons;

	/**
	 * One TTLayeredSpace per node, rebuilt from tops, vps and vss by build.
	 */
	static TTLayeredSpace[][] cols;

	static double[][][] tops, vps, vss;

	/** 1: P velocities, 2: S velocities */
	static int ps = 1;

	/** Reads the grid nodes. */
	public static void input1() throws IOException {
		Scanner sc = new Scanner(new File(DIR + "tomo_grid.txt"));
		lats = new double[sc.nextInt()];
		lons = new double[sc.nextInt()];
		for (int i = 0; i < lats.length; i++)
			lats[i] = sc.nextDouble();
		for (int j = 0; j < lons.length; j++)
			lons[j] = sc.nextDouble();
		sc.close();
	}

	/** Reads each node's layers; mps 1 takes P, 2 S velocities. */
	public static void input23(int mps) throws IOException {
		// The chosen wave type is stored for ttt, which adds 1 to the phase code for S.
		ps = mps;
		tops = new double[lats.length][lons.length][];
		vps = new double[lats.length][lons.length][];
		vss = new double[lats.length][lons.length][];
		Scanner sc = new Scanner(new File(DIR + "tomo_vel.txt"));
		for (int i = 0; i < lats.length; i++) {
			for (int j = 0; j < lons.length; j++) {
				int n = sc.nextInt();
				tops[i][j] = new double[n];
				vps[i][j] = new double[n];
				vss[i][j] = new double[n];
				for (int k = 0; k < n; k++) {
					tops[i][j][k] = sc.nextDouble();
					vps[i][j][k] = sc.nextDouble();
					vss[i][j][k] = sc.nextDouble();
				}
			}
		}
		sc.close();
		build();
	}

	/** Reads the Moho depth of each node. */
	public static void input5() throws IOException {
		Scanner sc = new Scanner(new File(DIR + "tomo_moho.txt"));
		for (int i = 0; i < lats.length; i++) {
			for (int j = 0; j < lons.length; j++) {
				// Overwrites the top of the last layer read by input23, so input23 must run first.
				tops[i][j][tops[i][j].length - 1] = sc.nextDouble();
			}
		}
		sc.close();
		build();
	}

	private static void build() {
		cols = new TTLayeredSpace[lats.length][lons.length];
		for (int i = 0; i < lats.length; i++) {
			for (int j = 0; j < lons.length; j++) {
				cols[i][j] = new TTLayeredSpace();
				// Each layer is added with its top, P velocity and S velocity, in file order.
				for (int k = 0; k < tops[i][j].length; k++) {
					cols[i][j].t_model(tops[i][j][k], vps[i][j][k], vss[i][j][k]);
				}
			}
		}
	}

	private static int nearest(double[] a, double x) {
		int n = 0;
		// The strict comparison keeps the lower index on ties.
		for (int i = 1; i < a.length; i++) {
			if (Math.abs(a[i] - x) < Math.abs(a[n] - x))
				n = i;
		}
		return n;
	}

	/**
	 * First arrival (kps 1), Pb (6) or Pn (7) from the event to the station (the station
	 * elevation is not used); del[0] gets the distance (degrees), fstime[0] the time (s, -1 when the
	 * wave does not exist there).
	 */
	public static void ttt(double eLat, double eLon, double eDep, double sLat, double sLon, double sElev, int kps,
			double[] del, double[] fstime) {
		del[0] = SphereUtil.distOnSphere(eLat, eLon, sLat, sLon);
		// kps 6 gives code 6, 7 gives 2 and any other value 0; with S velocities these become 7, 3
		// and 1.
		int ph = kps == 6 ? 6 : kps == 7 ? 2 : 0;
		if (ps == 2)
			ph++;
		// Example: an event at 30N 100E and a station at 32N 104E use the node nearest 31N 102E.
		TTLayeredSpace col = cols[nearest(lats, (eLat + sLat) / 2)][nearest(lons, (eLon + sLon) / 2)];
		// The distance in degrees is converted to km; the two extra output arrays are discarded.
		fstime[0] = col.t_phase(ph, del[0] * SphereUtil.KM_PER_DEG, eDep, new double[1], new double[1]);
	}
}
