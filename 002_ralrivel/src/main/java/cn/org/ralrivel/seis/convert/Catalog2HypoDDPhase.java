/*
 * Writes one catalog as a phase block. A header line starting with '#' gives the origin time,
 * seconds with milliseconds, latitude, longitude, depth, magnitude, erh, erz, rms and id. Then
 * each phase of type "time" gets one line: station code, travel time since origin, a fixed weight
 * of 1.0 and the phase name.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Phase;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Catalog2HypoDDPhase {

	public void write(PrintWriter wr, Catalog c) throws IOException {
	SimpleDateFormat sdf = new SimpleDateFormat("#  yyyy MM dd HH  mm ");
	// to   # 1996  1  1  0  0
	wr.print(sdf.format(c.getFullOriginTime()));
	GregorianCalendar gc = new GregorianCalendar();
	gc.setTime(new Date(c.getFullOriginTime().getTime()));
	// Whole seconds plus the millisecond remainder, so 12 s and 345 ms print as 12.345.
	double sec = (double)gc.get(Calendar.SECOND) + (double)(gc.getTimeInMillis()%1000)/1000d;
	wr.print(sec);
	Object[] location = {c.getLat() , c.getLon() , c.getDepth() , c.getM() , c.getErh() , c.getErz() , c.getRms() , c.getId()};
	wr.printf(" %.4f %.4f %5.1f %3.1f %.2f %.2f %6.3f %s",location);
	wr.println();
	for(Phase phase : c.getPhases()){
		if(!phase.getPhaseType().equals("time"))
			continue;
		wr.print(phase.getChannelLocator().getStationCode());
		// The millisecond difference divided by 1000 gives seconds, so an arrival 23 450 ms after
		// origin gives 23.45.
		double tt =  (double)(phase.getFullPhaseTime().getTime() - c.getFullOriginTime().getTime())/1000;
		Object tmp[] = {new Double(tt) , new Double(1.0)};
		wr.printf(" %6.2f %4.2f",tmp);
		wr.println(" "+phase.getPhaseName());
	}
}

}
