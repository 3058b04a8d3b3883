/*
 * Parses a whitespace-separated text phase report into one SourceParam and into per-channel lists
 * of Phase records, then writes them out with Java object serialisation. readPhase must run before
 * writePha, because writePha writes only what the shared fields src and tbl hold. The report is
 * read in three parts in a fixed order: a header with origin time, location, errors, magnitude and
 * RMS; arrival records up to a token starting with "#"; then amplitude records to the end of the
 * file.
 */
package cn.org.ralrivel.seis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

import org.apache.log4j.Logger;

public class PhaseImporter {
	static Logger logger = Logger.getLogger(PhaseImporter.class);

	private SourceParam src;
	/**
	 * Groups phases by channel, so lookups depend on how ChannelLocator compares for equality.
	 * readPhase never clears it, so a second call adds to the lists left by the first.
	 */
	private Hashtable<ChannelLocator, Vector<Phase>> tbl = new Hashtable<ChannelLocator, Vector<Phase>>();

	/**
	 * load a phase file and convert it to one SourceParam and,
	 * per channel, a vector of phases (P, S and amplitude)
	 * 
	 * SourceParam will have the basic hypocenter information set.
	 * 
	 * @param phaseFile
	 * @throws IOException
	 * @throws ParseException
	 */
	public void readPhase(File phaseFile) throws IOException, ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		src = new SourceParam();
		Scanner sc = new Scanner(phaseFile);
		
		Calendar cal = new GregorianCalendar();
		// Calendar months are zero-based, so month 10 in the file becomes 9 here. Seconds are set
		// to 0 and added below with their fraction.
		cal.set(sc.nextInt(), sc.nextInt()-1, sc.nextInt(), sc.nextInt(), sc.nextInt(), 0);
		// set() leaves the calendar's milliseconds at their current-time value, so dividing and
		// multiplying by 1000 drops them. The file's seconds are then added, so 12.5 adds 12500
		// ms.
		long ms = cal.getTime().getTime() / 1000 * 1000;
		ms += (long)(sc.nextFloat() * 1000);
		src.setOriginTime(new Date(ms));
		src.setLat(sc.nextDouble());
		src.setErh(sc.nextDouble());
		src.setLon(sc.nextDouble());
		src.setErh(sc.nextDouble());
		src.setDepth(sc.nextDouble());
		src.setErz(sc.nextDouble());
		double m = sc.nextDouble();
		// The magnitude type token picks the field: "ML" sets ml, "Ms" sets ms, and any other
		// token sets M. The other two keep their default.
		String mtype = sc.next();
		// set ml,ms,M
		if(mtype.equals("ML"))
			src.setMl(m);
		else if(mtype.equals("Ms"))
			src.setMs(m);
		else
			src.setM(m);
		// Discards the one token that sits between the magnitude type and the RMS value.
		sc.next();
		src.setRms(sc.nextDouble());
		// Finishes the header line, then skips the next two lines.
		sc.nextLine();
		sc.nextLine();
		sc.nextLine();
		// read P,S
		String buf;
		// Each pass reads one arrival in this order: channel code, distance in degrees, azimuth,
		// phase token, date, time, residual and weight.
		for(buf=sc.next(); !buf.trim().startsWith("#");buf=sc.next()) {
			Phase p = new Phase();
			
			p.setPhaType(0);
			ChannelLocator cl = ChannelLocator.parse(buf, "\\.");
			Vector<Phase> vecPhs = tbl.get(cl);
			if(vecPhs == null) {
				vecPhs = new Vector<Phase>(32);
				tbl.put(cl, vecPhs);
			}
			p.setNetCode(cl.getNetCode());
			p.setStationCode(cl.getStationCode());
			p.setLocId(cl.getLocID());
			p.setChanCode(cl.getChanCode());
			// degrees to km
			p.setDistance(sc.nextFloat() * 111.19F);
			p.setAzimuth(sc.nextFloat());
			
			String pn = sc.next();
			String clarity = pn.substring(0, 1);
			if(clarity.equals("I") || clarity.equals("E")) {
				p.setClarity(clarity);
				pn = pn.substring(1);
			}
			String sign = pn.substring(pn.length()-1);
			if(sign.equals("C") || sign.equals("D") || 
					sign.equals("U") || sign.equals("R")) {
				p.setWsign(sign);
				pn = pn.substring(0, pn.length() - 1);
			}
			p.setPhaseName(pn);
			// Date and time are separate tokens, rejoined with a space to match the pattern.
			p.setPhaseTime(sdf.parse(sc.next() + " " + sc.next()));
			p.setResi(sc.nextFloat());
			// The cast truncates toward zero, so a weight of 0.8 becomes 0.
			p.setWeight((int)sc.nextDouble());
			
			vecPhs.add(p);
		}
		// Ends the "#Station Magnitudes:" line, whose first token ended the loop, then skips the header.
		sc.nextLine();
		sc.nextLine();
		// read A
		while(sc.hasNext()) {
			Phase p = new Phase();
			p.setPhaType(1);
			ChannelLocator cl = ChannelLocator.parse(sc.next(), "\\.");
			Vector<Phase> vecPhs = tbl.get(cl);
			if(vecPhs == null) {
				vecPhs = new Vector<Phase>(32);
				tbl.put(cl, vecPhs);
			}
			p.setNetCode(cl.getNetCode());
			p.setStationCode(cl.getStationCode());
			p.setLocId(cl.getLocID());
			p.setChanCode(cl.getChanCode());
			p.setDistance(sc.nextFloat() * 111.19F);
			p.setAzimuth(sc.nextFloat());
			p.setPhaseName(sc.next());
			p.setPhaseTime(sdf.parse(sc.next() + " " + sc.next()));
			p.setMagVal(sc.nextFloat());
			p.setResi(sc.nextFloat());
			p.setWeight(1);
			p.setAmp(sc.nextDouble());
			p.setAmpType(0);
			p.setPeriod(sc.nextDouble());
			
			vecPhs.add(p);
		}
		sc.close();
	}
	
	/**
	 * Writes every channel vector, in Hashtable order rather than file order, then src last. A
	 * reader therefore takes objects until it meets the SourceParam. Any exception is logged and
	 * rethrown as an IOException, wrapped if it is not one already.
	 */
	public void writePha(File phaFile) throws IOException {
		try {
			FileOutputStream fos = new FileOutputStream(phaFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			for(Vector<Phase> vecPhs:tbl.values()) {
				oos.writeObject(vecPhs);
			}
			oos.writeObject(src);
			oos.flush();
			oos.close();
			fos.close();
		}
		catch(Exception ex) {
			logger.warn(ex.getMessage(), ex);
			if(ex instanceof IOException)
				throw (IOException)ex;
			throw new IOException(ex.getMessage(), ex);
		}
	}

	public static void main(String[] args) throws Exception {
		PhaseImporter im = new PhaseImporter();
		String phaseName = "/opt/workspace/MSDP/pha/YN.201010180549.0001.phase";
		im.readPhase(new File(phaseName));
		im.writePha(new File("/tmp/test.pha"));
	}
}
