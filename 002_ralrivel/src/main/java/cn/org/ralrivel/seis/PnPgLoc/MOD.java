/*
 * Holds a layered velocity model in fixed arrays of 2000 entries and reads thickness and P
 * velocity for each layer from a text file.
 */
package cn.org.ralrivel.seis.PnPgLoc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

public class MOD implements Serializable {
	private static final long serialVersionUID = 1L;
	static final int max_num_lay = 2000;
	int numlay;
	double[] thk = null;
	double[] vp = null;
	double[] vs = null;
	double[] rho = null;
	double[] Qp = null;
	double[] Qs = null;

	public MOD() {
		numlay = 0;
		thk = new double[max_num_lay];
		vp = new double[max_num_lay];
		vs = new double[max_num_lay];
		rho = new double[max_num_lay];
		Qp = new double[max_num_lay];
		Qs = new double[max_num_lay];
	}

	public static MOD readmodfkOK(String modfile) throws IOException {
		MOD mod1d = new MOD();
		BufferedReader br = new BufferedReader(new FileReader(modfile));
		String str = br.readLine();
		int i = 0;
		// Reads until end of file or a line of two characters or fewer. A leading space makes
		// split return an empty first token, so the fields shift by one. vs, rho and the Q values
		// stay 0.
		while (str != null && str.length() > 2) {
			String[] str1 = str.split(" +");
			if(str1[0]!=null&&str1[0].length()>0){
				mod1d.thk[i] = Double.parseDouble(str1[0]);
				mod1d.vp[i] = Double.parseDouble(str1[1]);
			}else{
				mod1d.thk[i] = Double.parseDouble(str1[1]);
				mod1d.vp[i] = Double.parseDouble(str1[2]);
			}			
			i++;
			str = br.readLine();
		}
		mod1d.numlay = i;
		br.close();
		return mod1d;
	}


}
