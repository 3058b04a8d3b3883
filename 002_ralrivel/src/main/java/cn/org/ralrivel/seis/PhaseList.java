/*
 * Holds phase-name lists read from a fixed config file and reloads them whenever the file's
 * modification time changes. Each getter calls flush first, which compares the stored time with
 * the file's and runs init when they differ. init clears and refills the same vectors, so a caller
 * that keeps a returned vector sees the new contents after a reload.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.io.CommentReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class PhaseList {
	static Logger logger = Logger.getLogger(PhaseList.class);
	
   private Vector<String> phaseP		= new Vector<String>();
   private Vector<String> phaseS		= new Vector<String>();
   private Vector<String> phaseAmp	= new Vector<String>();
   private Vector<String> phaseAmpName	= new Vector<String>();
   
   /**
    * Resolved against the working directory. Line one lists P phases, line two S phases, line
    * three amplitude phases.
    */
   private static final File phaseFile = new File("cfg/phaseInUse.ph");
   /**
    * File.lastModified returns 0 for a missing file. If the file is absent, the times match, init
    * never runs, and every list stays empty.
    */
   private long lastModified = 0;
   
   public PhaseList() {
	   flush();
   }
   
   public Vector<String> getPhaseP() {
	   flush();
	   return phaseP;
   }
   
   public Vector<String> getPhaseS() {
	   flush();
	   return phaseS;
   }
   
   /**
    * Builds a fresh vector on each call: P names first, then S names.
    */
   public Vector<String> getATPhase() {
	   flush();
	   Vector<String> vector = new Vector<String>();
	   vector.addAll(phaseP);
	   vector.addAll(phaseS);
	   return vector;
   }
   
   public Vector<String> getPhaseAmp() {
	   flush();
	   return phaseAmp;
   }
   
   public Vector<String> getPhaseAmpName() {
	   flush();
	   return phaseAmpName;
   }
   
   private void init() {
	   phaseP.clear();
	   phaseS.clear();
	   phaseAmp.clear();
	   phaseAmpName.clear();
	   try {
		   FileReader fs     = new FileReader(phaseFile);
		   CommentReader ds  = new CommentReader(fs);
		   
		   String lineStr    = ds.readLine();
		   StringTokenizer st = new StringTokenizer(lineStr);
		   while (st.hasMoreTokens()) {
			   phaseP.addElement(st.nextToken());
		   }
		   
		   lineStr   = ds.readLine();
		   st = new StringTokenizer(lineStr);
		   while (st.hasMoreTokens()) {
			   phaseS.addElement(st.nextToken());
		   }
		   
		   lineStr   = ds.readLine();
		   st = new StringTokenizer(lineStr);
		   while (st.hasMoreTokens()) {
			   phaseAmp.addElement(st.nextToken());
		   }
		   
		   ds.close();
	   }
	   catch(IOException ioEx) {
		   logger.warn(ioEx.getMessage(), ioEx);
	   }
	   // Each amplitude phase yields three component names, so "X" gives "XN", "XE" and "XZ".
	   for(String ph:phaseAmp) {
		   phaseAmpName.add(ph + "N");
		   phaseAmpName.add(ph + "E");
		   phaseAmpName.add(ph + "Z");
	   }
   }
   
   // reload the phase file whenever its modification time changes
   private void flush() {
	   long lm = phaseFile.lastModified();
	   if(lastModified !=lm) {
		   lastModified = lm;
		   init();
	   }
   }
   
   public static void main(String[] args) throws IOException {
	   new PhaseList();
   }
}
