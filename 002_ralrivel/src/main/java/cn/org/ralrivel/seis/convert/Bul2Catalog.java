/*
 * Converts text bulletins into Catalog objects and writes them as phase records. readBul first
 * scans header lines, recognising each kind by a substring, to fill origin time, epicentre,
 * magnitudes, depth, RMS, counts and accuracy. It stops at the line containing "No Stn", skips one
 * line, and then reads station phase lines until a line starts with ".........". writeCatalogs
 * walks a directory tree and passes each file through readBul and Catalog2HypoDDPhase into one
 * shared writer. It logs any file that fails and continues with the next.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Phase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class Bul2Catalog {
	static Logger logger = Logger.getLogger(Bul2Catalog.class);

	public Catalog readBul(File bul) throws Exception {
		Catalog c = new Catalog();
		c.setMags(new HashSet<Mag>());
		c.setPhases(new LinkedList<Phase>());
		c.setId(bul.getName());
		BufferedReader br = new BufferedReader(new FileReader(bul));
		String line = null;
		StringTokenizer st = null;
		// sdf reads the origin time and sdf2 the phase times, which use hyphens between hour,
		// minute and second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS");
		String strD = null;
		while ((line = br.readLine()) != null) {
			if (line.trim().length() == 0)
				continue;
			if (line.contains("Origin Time")) {
				st = new StringTokenizer(line);
				st.nextToken();// Origin
				st.nextToken();// Time
				st.nextToken();// :
				strD = st.nextToken().trim();
				// The appended "0" gives three fractional digits for SSS, so 08:15:30.12 becomes
				// 08:15:30.120.
				String strT = st.nextToken().trim() + "0";
				c.setFullOriginTime(sdf.parse(strD + " " + strT));
			}

			if (line.contains("Epicentre   ")) {
				// The quote, parentheses and 'd' act as delimiters, so 30d45.6'N splits into 30,
				// 45.6 and N, giving 30 + 45.6 / 60 = 30.76. Any letter other than N or E makes
				// the value negative.
				st = new StringTokenizer(line, " :d\'()");
				st.nextToken();// "Epicentre"
				float lat = Integer.parseInt(st.nextToken())
						+ Float.parseFloat(st.nextToken()) / (float) 60.0;
				if (!st.nextToken().equals("N"))
					lat *= -1;
				c.setLat(lat);
				float lon = Integer.parseInt(st.nextToken())
						+ Float.parseFloat(st.nextToken()) / (float) 60.0;
				if (!st.nextToken().equals("E"))
					lon *= -1;
				c.setLon(lon);
			}
			if (line.contains("Magnitude")) {
				// The first number is stored as ML. A second number, if one follows the skipped
				// token, is stored as Ms in a separate Mag.
				st = new StringTokenizer(line, " :()");
				st.nextToken();// "Magnitude"
				float ml = Float.parseFloat(st.nextToken());
				Mag m = new Mag();
				m.setMagVal(ml);
				MagType ML = new MagType();
				ML.setId("ML");
				m.setMagType(ML);
				c.getMags().add(m);
				st.nextToken();// ml
				if (st.hasMoreTokens()) {
					float ms = Float.parseFloat(st.nextToken());
					m = new Mag();
					m.setMagVal(ms);
					MagType Ms = new MagType();
					Ms.setId("Ms");
					m.setMagType(Ms);
					st.nextToken();// ms
					c.getMags().add(m);
				}
			}

			if(line.contains("Focal Depth")) {
				st = new StringTokenizer(line, " :()");
				st.nextToken();// "Focal"
				st.nextToken();// "Depth= "
				c.setDepth(Float.parseFloat(st.nextToken()));
				st.nextToken();// "Km"
				st.nextToken();// "RMS= "
				c.setRms(Float.parseFloat(st.nextToken()));
			}
			// The tokens skipped at 419-420 show this line also contains "No Stn", so when the two
			// share a line the header loop ends right after this block.
			if (line.contains("Number of Used Phases")) {
				st = new StringTokenizer(line, " :");
				st.nextToken();// "Number"
				st.nextToken();// "of"
				st.nextToken();// "Used"
				st.nextToken();// "Phases"
				c.setSumPha(Integer.parseInt(st.nextToken()));
				st.nextToken();// "No"
				st.nextToken();// "Stn:"
				st.nextToken();// "++ "stn
				c.setLocStn(Integer.parseInt(st.nextToken()));
			}

			if (line.contains("Epicentre Accuracy")) {
				st = new StringTokenizer(line, " :()");// Epicentre           Accuracy= 0.591
				st.nextToken();// "Epicentre"
				st.nextToken();// "Accuracy= "
				// A non-numeric accuracy is ignored, which leaves erh and erz unset.
				try {
					float erh = Float.parseFloat(st.nextToken());
					c.setErh(erh);
					st.nextToken();// "s"
					st.nextToken();// vel
					st.nextToken();// (
					if (st.hasMoreTokens()) {
						c.setErz(Float.parseFloat(st.nextToken()));
					}
				} catch (NumberFormatException ex) {

				}
			}
			if (line.contains("No Stn"))
				break;//over, then begin to read phases

		}
		// Skips the line directly after the header, before the phase lines begin.
		br.readLine(); // skip the line after the header

		boolean idLine = true;// first line of a record
		String fw = null, lw = null;//first word of line, last word of line
		String sta = null, phase = null;
		while ((line = br.readLine()) != null && !line.startsWith("........."))
		{
			
			st = new StringTokenizer(line);
			try {
				fw = st.nextToken();
				// Lines whose first token is N or E are column headings.
				if (fw.equals("N") || fw.equals("E")) { // headline
					continue;
				}
				// A numeric first token, with '*' read as '0', marks a new station line holding
				// station and phase. Otherwise the line continues the previous station: its first
				// token is the phase, and sta keeps its earlier value.
				Integer.parseInt(new String(fw).replace('*', '0')); // distance or no				
				idLine = true;
				sta = st.nextToken();// 2nd token station
				phase = st.nextToken();// 3rd phase
			} catch (Exception ex) {// first word is not a number
				idLine = false;// "folded" line only
				phase = fw;
			}

			// Phases ending in Z, LE or LN are amplitude readings and produce no Phase.
			if (phase.endsWith("Z") || phase.endsWith("LE") || phase.endsWith("LN"))
			{
				// amplitudes are skipped
				
			} 
			else 
			{
				String pn = getGoodName(phase);
				if (pn == null) {
					logger.warn("Could not match " + phase
							+ ", ignore line: " + line);
					continue;
				}
				Phase p = new Phase();
				p.setPhaseName(pn);
				p.setClarity("");
				p.setWsign("");
				if (phase.charAt(0) == 'E' || phase.charAt(0) == 'I')
					p.setClarity(phase.substring(0, 1));
				String w = phase.substring(phase.length() - 1);
				if (w.equals("C") || w.equals("D") || w.equals("U")
						|| w.equals("R"))
					p.setWsign(w);
				//net,station,loc,chan
				p.setChannelLocator(new ChannelLocator("__", sta, "__", "__"));
																				
				// The next token is the arrival time, placed on the origin date strD. The "00"
				// pads the fraction to fit SSS.
				p.setFullPhaseTime(sdf2.parse(strD + " " + st.nextToken()+ "00"));
				p.setPhaseType("time");
				p.setRecType("V");
				p.setAmpType("half");
				p.setWeight(1);// default

				// The last token on the line is taken as the residual. If it is not numeric, resi
				// is left unset.
				while (st.hasMoreElements()) {
					lw = st.nextToken();
				}
				try {
					p.setResi(Float.parseFloat(lw));
				} catch (NumberFormatException ex) {
				}
				c.getPhases().add(p);
			}
		}
		br.close();
		return c;
	}

	/**
	 * pns and _pns are parallel arrays: a match at pns[i] returns _pns[i].
	 */
	private static String pns[] = { "PG", "PN", "P11", "SG", "SN", "S11", "P",
			"S" };
	private static String _pns[] = { "Pg", "Pn", "PmP", "Sg", "Sn", "SmS", "P",
			"S" };

	/**
	 * Returns the first entry contained in name, so order matters. "PN" and "P11" are tested
	 * before the bare "P", which is contained in every P-type name; for example, "EPN" yields "Pn"
	 * rather than "P".
	 */
	private String getGoodName(String name) {
		for (int i = 0; i < pns.length; i++) {
			if (name.contains(pns[i])) {
				return _pns[i];
			}
		}
		return null;
	}

	public void writeOneCatalog(PrintWriter pw, File bul) throws Exception
	{
		Bul2Catalog b2c = new Bul2Catalog();
		Catalog c = b2c.readBul(bul);
		Catalog2HypoDDPhase c2d = new Catalog2HypoDDPhase();
		c2d.write(pw, c);
	}
	
	/**
	 * Subdirectories are processed recursively into the same writer. An IOException or any other
	 * exception only logs a message and skips that file.
	 */
	public void writeCatalogs(PrintWriter pw, File inDir) {
		for (File f : inDir.listFiles()) {
			if (f == null)
				continue;
			if(f.isFile()){
				logger.info("process " + f);
				try {
					writeOneCatalog(pw, f);
				} catch (IOException ioEx) {
					logger.warn("Error: " + ioEx.getMessage());
				} catch (Exception ex) {
					logger.warn("Warning, ingore " + f + ": " + ex.getMessage());
				}
			} else{
				writeCatalogs(pw, f);
			}
		}
	}

	/**
	 * Converts every bulletin under a fixed input directory into one output file.
	 */
	public static void main(String args[]) throws Exception {
		Bul2Catalog b2c = new Bul2Catalog();
		PrintWriter pw = new PrintWriter(new FileWriter("/tmp/test.dat"));
		b2c.writeCatalogs(pw, new File("/home/samba/tttd/bul2004-2007"));
		pw.close();
	}
}
