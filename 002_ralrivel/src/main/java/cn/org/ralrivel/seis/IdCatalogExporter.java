/*
 * Writes earthquake catalogs as text: a "#"-prefixed origin line ending in the event id, then
 * optional arrival lines, then optional amplitude lines, then a blank line. Catalogs come from a
 * ReportService query, from a list written to one file, or are built from an EvtData event. The
 * built event is written to "<id>.phase" in the target file's directory. All paths pass through
 * write(PrintWriter, Catalog), and the two flags, both true by default, select the sections.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.jopens.service.ReportService;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class IdCatalogExporter implements CatalogExporterInf{
	
	private boolean exportArrival = true;
	
	private boolean exportAmp = true;
	
	
	public void write(File cataFile, ReportService rs,String where) throws IOException {
		List<Catalog> cataList = rs.findCatalog(where);
		write(cataFile,cataList);
	}

	public void write(File cataFile, List<Catalog> cataList) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(cataFile));
		for(Catalog c : cataList) {
			write(pw,c); 
		}
		pw.close();
	}
	
	/**
	 * Uses the static EvtData.source, which is shared and keeps any change made here. A missing
	 * source or origin time is filled from channel 0's arrival time, with -99999 markers for
	 * location and rms. Output goes to the parent directory as cataFile's name plus ".phase".
	 */
	public void write(EvtData evt, SeedVolumeService svs, File cataFile) throws IOException {
		Catalog c = new CatalogI();
		if(EvtData.source == null) {
			EvtData.source = new SourceParam();
			EvtData.source.setOriginTime(evt.getArrivalTime(0));
			EvtData.source.setLat(-99999);
			EvtData.source.setLon(-99999);
			EvtData.source.setDepth(-99999);
			EvtData.source.setRms(-99999);
		}
		if(EvtData.source.getOriginTime() == null) {
			EvtData.source.setOriginTime(evt.getArrivalTime(0));
			EvtData.source.setLat(-99999);
			EvtData.source.setLon(-99999);
			EvtData.source.setDepth(-99999);
			EvtData.source.setRms(-99999);		
		}
		
		EventInfoUtils.sourceParam2Catalog(EvtData.source,c,svs);
		c.setId(cataFile.getName());
		c.setPhases(new LinkedList<cn.org.ralrivel.jopens.entity.Phase>());
		int TCH = evt.getTCN();
		for (int i = 0; i < TCH; i++) {
			for (Phase p : evt.getPhases(i)) {
				PhaseI dbPh = new PhaseI();
				EventInfoUtils.phase2EntityPhase(p,dbPh,svs);
				dbPh.setCatalog(c);
				c.getPhases().add(dbPh);
			}
		}
		// Phases are sorted only on this path. write(PrintWriter, Catalog) prints phases in their
		// current list order, so catalogs from a query or list appear as given.
		Collections.sort(c.getPhases());
		write(cataFile.getParentFile(),c);
	}

	public void write(File path, Catalog c) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(new File(path,c.getId() + ".phase")));
		write(pw,c);
		pw.close();
	}
	
	public void write(PrintWriter wr,Catalog c) throws IOException {
		exportCatalog(wr, c);
		if(exportArrival) exportArrival(wr,c);
		if(exportAmp) exportAmp(wr,c);
		// The empty line separates one event from the next when several share a file.
		wr.println();
	}
	
	public void exportCatalog(PrintWriter wr, Catalog c) throws IOException{
		// Seconds are printed unrounded with print(double). Example: 56.789 s prints "56.789", and
		// an exact second prints "56.0".
		SimpleDateFormat df = new SimpleDateFormat("#  yyyy MM dd HH  mm ");
		wr.print(df.format(c.getFullOriginTime()));
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date(c.getFullOriginTime().getTime()));
		double sec = gc.get(Calendar.SECOND) + gc.getTimeInMillis()%1000/1000.0;
		wr.print(sec);
		// One magnitude getM is printed, followed by erh, erz, rms and the catalog id.
		wr.printf(" %.4f %.4f %5.1f %3.1f %.2f %.2f %6.3f %s",
				c.getLat(),c.getLon(),c.getDepth(),c.getM(),c.getErh(),c.getErz(),c.getRms(),c.getId());
		wr.println();
	}
	
	public void exportArrival(PrintWriter wr, Catalog c) throws IOException{
		wr.println("##Arrival info");
		wr.println("##CL  TT  RES  PHASE  DELTA");
		for(cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()){
			if(!p.getPhaseType().equals("time"))continue;
			wr.print(p.getChannelLocator());
			// Travel time in seconds is the phase time minus the origin time: 12:00:10.500 against
			// 12:00:00.000 gives 10.5. The residual is printed raw, so the marker shows as
			// -99999.00.
			double tt = (p.getFullPhaseTime().getTime() - c.getFullOriginTime().getTime())/1000.0;
			// Clarity, name and sign are joined by commas. Distance is converted to degrees only
			// when valid; otherwise the raw marker is printed.
			wr.printf(" %6.2f %4.2f %s,%s,%s %.2f",tt,p.getResi(),
					p.getClarity(),p.getPhaseName(),p.getWsign(),
					p.getDistance() > -9999 ? p.getDistance()/111.19:p.getDistance());
			wr.println();
		}
	}
	
	public void exportAmp(PrintWriter wr, Catalog c) throws IOException{
		wr.println("##Amp info");
		wr.println("##CL  AMP PERIOD AmpT MagT  MAG");
		for(cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()) {
			if(p.getPhaseType().equals("time"))continue;
			// Each non-"time" phase prints its channel locator, amplitude, period, record type,
			// magnitude type id and magnitude.
			wr.printf("%s %.2f %.2f %s %s %.2f", 
					p.getChannelLocator(), 
					p.getAmp(), 
					p.getPeriod(), 
					p.getRecType(), 
					p.getMagType().getId(), 
					p.getMagVal());
			wr.println();
		}
	}
	
	
	public void setExportAmp(boolean exportAmp) {
		this.exportAmp = exportAmp;
	}

	public void setExportArrival(boolean exportArrival) {
		this.exportArrival = exportArrival;
	}

	public static void main(String[] args) {
		
	}

}
