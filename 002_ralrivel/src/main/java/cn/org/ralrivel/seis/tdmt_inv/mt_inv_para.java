/*
 * Reads a space-separated parameter file into one object of parallel per-station arrays. The
 * header line gives the station count, depth and two flags. That count sizes every array and fixes
 * how many lines follow in each of the two blocks.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

public class mt_inv_para implements Serializable {

	private static final long serialVersionUID = 1L;

	int stanum;
	int depth;
	int wflag;
	int plotflag;

	String[] stafiles;
	String[] gffiles;
	double[] dist;
	double[] azi;
	int[] sta_startTime;
	int[] sta_endTime;
	int[] gf_startTime;
	int[] gf_endTime;

	public static mt_inv_para readpara(String pfile) throws IOException {
		mt_inv_para para = new mt_inv_para();

		BufferedReader br = new BufferedReader(new FileReader(pfile));
		String line;
		String[] fields;
		line = br.readLine();
		// Fields split on runs of spaces, so a line with leading spaces yields an empty first
		// field and the integer parse fails.
		fields = line.split(" +");
		para.stanum = Integer.parseInt(fields[0]);
		para.depth = Integer.parseInt(fields[1]);
		para.wflag = Integer.parseInt(fields[2]);
		para.plotflag = Integer.parseInt(fields[3]);

		para.stafiles = new String[para.stanum];
		para.dist = new double[para.stanum];
		para.azi = new double[para.stanum];
		para.gffiles = new String[para.stanum];
		para.sta_startTime = new int[para.stanum];
		para.sta_endTime = new int[para.stanum];
		para.gf_startTime = new int[para.stanum];
		para.gf_endTime = new int[para.stanum];

		for (int i = 0; i < para.stanum; i++) {
			line = br.readLine();
			fields = line.split(" +");

			para.stafiles[i] = fields[0];
			para.dist[i] = Double.parseDouble(fields[1]);
			// Azimuth is stored in radians, e.g. 90 degrees becomes about 1.5708.
			para.azi[i] = Double.parseDouble(fields[2]) * Math.PI / 180;
			para.sta_startTime[i] = Integer.parseInt(fields[3]);
			para.sta_endTime[i] = Integer.parseInt(fields[4]);
		}

		// The second block must follow all station lines; its i-th line pairs with the i-th
		// station.
		for (int i = 0; i < para.stanum; i++) {
			line = br.readLine();
			fields = line.split(" +");

			para.gffiles[i] = fields[0];
			para.gf_startTime[i] = Integer.parseInt(fields[1]);
			para.gf_endTime[i] = Integer.parseInt(fields[2]);
		}
		br.close();
		return para;
	}

}
