package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.evtformat.edas.GeoDevEvent;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class Event2Edas {
	static Logger logger = Logger.getLogger(Event2Edas.class);

	/**
	 * Convert a SEED format event file to EDAS format
	 * @param seedFile a SEED format event file
	 * @param edasFile an EDAS format event file
	 * @throws IOException if reading or writing fails
	 */
	public static void convert(File seedFile, File edasFile) throws IOException {
		EvtData seedEvt = EvtData.readEvtData(seedFile.getAbsolutePath());
		if (seedEvt == null) {
			throw new IOException("Can not read " + seedFile);
		}
		GeoDevEvent geoDevEvt = new GeoDevEvent(seedEvt);
		geoDevEvt.writeEvtFile(edasFile.getAbsolutePath());
	}
	
	/**
	 * Convert SEED event file to EDAS event file
	 * @param args seedDir edasDir
	 * @throws IOException if reading or writing fails
	 */
	public static void main(String[] args) throws IOException  {
		Log4jConfig.loadForMain("Event2Edas.properties");
		
		if(args.length != 2) {
			System.err.println("Usage: Event2Edas seedDir edasDir");
			System.exit(-1);
		}
		File seedDir = new File(args[0]);
		if(!seedDir.exists() || seedDir.isFile()) {
			System.err.println("seedDir is not exit or not directory");
			System.exit(-1);
		}
		File edasDir = new File(args[1]);
		if(!edasDir.exists() || edasDir.isFile()) {
			System.err.println("edasDir is not exit or not directory");
			System.exit(-1);
		}
		File[] seedList = seedDir.listFiles();
		String efn = null;
		for(File seedFile : seedList) {
			String sfn = seedFile.getName();
			int idx = sfn.lastIndexOf(".");
			// A name whose only dot is its first character is skipped. Otherwise the last
			// extension is replaced, e.g. "a.b.seed" becomes "a.b.EVT", and a name with no dot
			// gets ".EVT" appended.
			if(idx == 0) {
				continue;
			}
			else if(idx != -1) {
				efn = sfn.substring(0, idx) + ".EVT";
			}
			else {
				efn = sfn + ".EVT";
			}
			// A file that fails is logged and skipped, so the rest of the directory is still
			// converted.
			try {
				logger.info("Proceeding " + seedFile);
				File edasFile = new File(edasDir, efn);
				convert(seedFile, edasFile);
				logger.info("wrote " + edasFile);
			} catch(IOException | UnsupportedEventFormat ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
			}
		}
	}
}
