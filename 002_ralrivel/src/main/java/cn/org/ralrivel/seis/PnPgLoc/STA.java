package cn.org.ralrivel.seis.PnPgLoc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * @ClassName: STA
 * @Description: Defines structure as STA
 */
public class STA implements Serializable{
	private static final long serialVersionUID = 1L;
	
	int n1,n2;
	double lat,lon,height;
	double x,y,z;	
	int ZoneNumber;
	char Zone;
	String staname,netCode;

	/**
	 * 
	 * readsta: Read the station file.
	 * @param stafile
	 *            station file
	 * @param nsta
	 *            receives the number of stations read
	 * @return
	 * @throws IOException
	 */
	public static STA[] readsta(String stafile, int[] nsta) throws IOException {
		// Initial capacity of 200, doubled whenever it fills up, and
		// slots past nsta[0] stay null.
		STA[] sta=new STA[200];
		int i=0;
		
		BufferedReader br = new BufferedReader(new FileReader(stafile));
		String line = null;
		String[] words;
		line = br.readLine();
		
		// Reading stops at the end of the file or at the first line of two characters or fewer;
		// anything after it is ignored.
		while(line!=null && line.length()>2) {
			// Splits on runs of spaces only; a leading space yields an empty first token, which is
			// why the other branch reads every field one place later.
			words = line.split(" +");
			if(i == sta.length) sta = Arrays.copyOf(sta, sta.length * 2);
			sta[i] = new STA();
			if(words[0] != null && words[0].length() > 0) {
				sta[i].n1 = Integer.parseInt(words[0]);
				sta[i].n2 = Integer.parseInt(words[1]);
				sta[i].lat = Double.parseDouble(words[2]);
				sta[i].lon = Double.parseDouble(words[3]);
				sta[i].height = Double.parseDouble(words[4]);
				sta[i].staname = words[5];
			} else {
				// line starts with blanks, so the first token is empty
				sta[i].n1 = Integer.parseInt(words[1]);
				sta[i].n2 = Integer.parseInt(words[2]);
				sta[i].lat = Double.parseDouble(words[3]);
				sta[i].lon = Double.parseDouble(words[4]);
				sta[i].height = Double.parseDouble(words[5]);
				sta[i].staname = words[6];				
			}
			i++;
			line = br.readLine();
		}
		nsta[0]=i;
		br.close();
		return sta;
	}
}
