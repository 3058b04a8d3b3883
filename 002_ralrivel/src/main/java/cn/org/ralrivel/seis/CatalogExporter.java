/*
 * Writes earthquake catalogs as plain text. Each event gets one origin line, then an optional
 * table of arrival-time phases and an optional table of amplitude phases. Catalogs come from a
 * ReportService query, from a list written to one file, or are built from an EvtData event. The
 * built event is written to "<id>.phase" in the target file's directory. Every path ends in
 * write(PrintWriter, Catalog), which sorts the phases and then prints the sections the two flags
 * allow; both flags default to true.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.Mag;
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

public class CatalogExporter implements CatalogExporterInf{
	
	private boolean exportArrival = true;
	
	private boolean exportAmp = true;
	
	
	/**
	 * The where string is handed to findCatalog unchanged, and every entry it returns is written
	 * to cataFile.
	 */
	public void write(File cataFile, ReportService rs,String where) throws IOException {
		List<Catalog> cataList = rs.findCatalog(where);
		write(cataFile,cataList);
	}

	public void write(File cataFile, List<Catalog> cataList) throws IOException {
		// FileWriter replaces any existing content of cataFile, so the file holds only this list.
		PrintWriter pw = new PrintWriter(new FileWriter(cataFile));
		for(Catalog c : cataList) {
			write(pw,c); 
		}
		pw.close();
	}
	
	/**
	 * Builds the catalog from the static EvtData.source, which is shared by every caller and keeps
	 * any change made here. If the source is absent or has no origin time, the origin time becomes
	 * the arrival time of channel 0 and lat, lon, depth and rms get the -99999 marker. Output goes
	 * beside cataFile, named after it: for cataFile /data/ev1, the file written is
	 * /data/ev1.phase.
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
		// Gathers the phases of every channel from 0 to TCN-1, converts each into an entity phase
		// and links it back to this catalog.
		for (int i = 0; i < TCH; i++) {
			for (Phase p : evt.getPhases(i)) {
				PhaseI dbPh = new PhaseI();
				EventInfoUtils.phase2EntityPhase(p,dbPh,svs);
				dbPh.setCatalog(c);
				c.getPhases().add(dbPh);
			}
		}
		Collections.sort(c.getPhases());
		write(cataFile.getParentFile(),c);
	}

	public void write(File path, Catalog c) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(new File(path,c.getId() + ".phase")));
		write(pw,c);
		pw.close();
	}
	
	public void write(final PrintWriter wr,final Catalog c) throws IOException {
		// Sorts the catalog's own phase list in place, so the caller sees the new order
		// afterwards.
		Collections.sort(c.getPhases());
		exportCatalog(wr, c);
		if(exportArrival) exportArrival(wr,c);
		if(exportAmp) exportAmp(wr,c);
	}
	
	public void exportCatalog(PrintWriter wr, Catalog c) throws IOException{
		// Date and time up to the minute come from the default time zone; seconds are printed
		// separately with one decimal. Example: 12:34:56.789 gives 56 + 789/1000 = 56.789, printed
		// as "56.8".
		SimpleDateFormat df = new SimpleDateFormat("yyyy MM dd HH  mm ");
		wr.print(df.format(c.getFullOriginTime()));
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date(c.getFullOriginTime().getTime()));
		double sec = gc.get(Calendar.SECOND) + gc.getTimeInMillis()%1000/1000.0;
		wr.printf("%.1f ",sec);
		// Erh is printed twice, as the error column after both latitude and longitude.
		wr.printf("%.3f %.2f %.3f %.2f %5.1f %.2f ",c.getLat(),c.getErh(),c.getLon(),c.getErh(),c.getDepth(),c.getErz());
		// One value, type-id and error triple is printed per magnitude, with the type id
		// right-aligned in six characters.
		for(Mag m : c.getMags()){
			wr.printf("%.3f%6s %.2f ",m.getMagVal(),m.getMagType().getId(),m.getMagError());
		}
		wr.printf("%.3f ",c.getRms());
		wr.println();
	}
	
	public void exportArrival(PrintWriter wr, Catalog c) throws IOException{
		wr.println("#Phase Arrivals:");
		wr.printf("%15s %6s %3s %6s %23s %5s %3s\n","#id","dist","azi","phase","time","res","wt");
		for(cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()){
			// Only phases whose type string is "time" go in this table; every other phase goes in
			// the amplitude table.
			if(!p.getPhaseType().equals("time"))continue;
			// Dividing kilometres by 111.19 gives degrees, e.g. 555.95 km prints 5.00, and marker
			// values at or below -9999 print -1. The phase column joins clarity, name and sign,
			// with a space for an empty sign: "I", "Pg", "U" gives "IPgU".
			wr.printf("%15s %6.2f %3.0f %6s ",p.getChannelLocator().toDotString(),
					p.getDistance()>-9999 ? p.getDistance()/111.19:-1,
					p.getAzimuth()>-9999 ? p.getAzimuth():-1,
					p.getClarity()+p.getPhaseName()+(p.getWsign().length()==0?" ":p.getWsign()));
			// The time prints as year-month-day hour:minute:second.millis, and a marker residual
			// prints as -9.9.
			wr.printf("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %2$5.2f %3$3d",
					p.getFullPhaseTime(),p.getResi()>-9999?p.getResi():-9.9,p.getWeight());
			wr.println();
		}
	}
	
	public void exportAmp(PrintWriter wr, Catalog c) throws IOException{
		wr.println("#Station Magnitudes:");
		wr.printf("%15s %6s %3s %5s %23s %4s %5s %10s %4s\n","#id","dist","azi","type","time","value","res ","amp","per");
		for(cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()){
			if(p.getPhaseType().equals("time"))continue;
			wr.printf("%15s %6.2f %3.0f %5s ",p.getChannelLocator().toDotString(),
					p.getDistance()>-9999 ? p.getDistance()/111.19:-1,
					p.getAzimuth()>-9999 ? p.getAzimuth():-1,
					p.getPhaseName());
			// Marker magnitude and residual values print as -9.9, while amplitude and period are
			// printed as stored.
			wr.printf("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL  %2$4.1f %3$5.2f %4$10.2f %5$4.1f",
					p.getFullPhaseTime(),p.getMagVal()>-9999?p.getMagVal():-9.9,
							p.getResi()>-9999?p.getResi():-9.9,p.getAmp(),p.getPeriod());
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
