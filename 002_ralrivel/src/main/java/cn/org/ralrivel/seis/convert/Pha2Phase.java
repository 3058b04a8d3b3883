/*
 * Converts serialized .pha files, which hold a stream of Java objects, into catalog phase files,
 * either one file or recursively through a directory tree. pha2Phase walks the tree and calls
 * convert on each file. convert builds a Catalog from the stream's SourceParam and Phase vectors
 * and hands it to CatalogExporter.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.seis.CatalogExporter;
import cn.org.ralrivel.seis.EventInfoUtils;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.location.StnLocation;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Pha2Phase {
	static Logger logger = Logger.getLogger(Pha2Phase.class);	

	private Pha2Phase(){
	}
	
	/**
	 * A single file is converted directly. Otherwise subdirectories are recursed and every other
	 * entry is converted, with IOExceptions logged so one bad file does not stop the rest.
	 */
	public static void pha2Phase(File phaPath, File phasePath){
		if(phaPath.isFile()){
			try {
				convert(phaPath, phasePath);
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
			}
			return;
		}
		File[] files=phaPath.listFiles();
		if(files==null) return; // not a readable directory
		for(File f: files){
			if(f.isDirectory()) {
				pha2Phase(f, phasePath);
			}else {
				try {
					convert(f, phasePath);
				} catch (IOException ioEx) {
					logger.warn(ioEx.getMessage(), ioEx);
				}
			}
		}
	}
	
	public static void convert(File phaFile, File phasePath) throws IOException{
		CatalogExporter ce = new CatalogExporter();	
		Catalog c = new CatalogI();
	    SourceParam source = new SourceParam();
	    // Placeholder origin values let a stream without a SourceParam still yield a complete
	    // catalog; a SourceParam in the stream overwrites them.
	    source.setOriginTime(new Date(0));
	    source.setLat(-99999);
	    source.setLon(-99999);
	    source.setDepth(-99999);
	    source.setRms(-99999);
		EventInfoUtils.sourceParam2Catalog(source, c, null);

		String cid = phaFile.getName();
		// The catalog id is the file name without its last extension, e.g. hsh0517.pha gives
		// hsh0517; a name with no dot is used whole.
		int lastIndex = cid.lastIndexOf('.');
		if(lastIndex==-1) lastIndex=cid.length();
		c.setId( cid.substring(0, lastIndex) );
		c.setPhases(new LinkedList<PhaseI>());

		ObjectInputStream ois = null;

		ois=new ObjectInputStream(new FileInputStream(phaFile));
		
		try {
			// The loop ends only by exception, and EOFException is the normal end.
			for(;;){
				Object obj=ois.readObject();
				if(obj instanceof SourceParam){
					EventInfoUtils.sourceParam2Catalog((SourceParam)obj, c, null);
					continue;
				}
				if(obj instanceof StnLocation[])
					continue; // ignore StnLocation[]
				// Any object that is neither a SourceParam nor a StnLocation[] is treated as a
				// phase vector.
				Vector<Phase> stnPhase=(Vector<Phase>)obj;
				if (stnPhase.size() == 0) { // 台站某震相无条目
					continue;
				}
				for (Phase pha : stnPhase) {
					PhaseI dbPh = new PhaseI();
					EventInfoUtils.phase2EntityPhase(pha, dbPh, null);
					dbPh.setCatalog(c);
					c.getPhases().add(dbPh);
				}
			}
		} catch (ClassNotFoundException ex) {
			logger.warn(new StringBuilder("Trouble reading ").append(phaFile).toString());
			logger.warn(ex.getMessage(), ex);
		} catch (EOFException eofEx) {
			// EOF is a normal way to leave the loop
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
			}
		}
		
		// Phases from all vectors are sorted before export. This also runs after a
		// ClassNotFoundException, so whatever was read before it is still written.
		Collections.sort(c.getPhases());
		ce.write(phasePath, c);		
	}
	
	public static void main0(String[] args){
		String srcP="/usr/local/jopens/msdp/pha/hsh0517.pha";
		File SRC=new File(srcP);//dir or file
		File DES=new File("/tmp/dd");
		Pha2Phase.pha2Phase(SRC, DES); 
	}

	public static void main(String[] args) {
		if (args.length != 2){
			System.err.println("Usage: pha2Phase phaPath PhasePath");
			System.exit(-1);
		}
		Pha2Phase.pha2Phase(new File(args[0]), new File(args[1]));
	}

}
