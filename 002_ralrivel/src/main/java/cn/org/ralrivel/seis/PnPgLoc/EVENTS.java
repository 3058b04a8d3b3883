/*
 * Builds an EVENTS holding one EVENT with its arrival records, either from an in-memory event or
 * from a text file. setEvents takes the origin and location from the static EvtData.source and
 * copies each station's Pg and Pn phases from the passed event. readEventsV2 parses a header line
 * and then record lines, looking up each station to derive distance and azimuth. Both set the
 * record count ns on the event, so later loops stop at the filled entries.
 */
package cn.org.ralrivel.seis.PnPgLoc;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EVENTS implements Serializable {
	private static final long serialVersionUID = 1L;
	int ns;
	EVENT[] eve = null;

public static EVENTS setEvents(EvtData mainEvent) {
	EVENTS events = new EVENTS();
	events.ns = 1;
	events.eve = new EVENT[1];
	 events.eve[0] = new EVENT();
	 Calendar cal = Calendar.getInstance();
	 cal.setTime(EvtData.source.getOriginTime());
	 SimpleDateFormat df   = new  SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
	 System.out.println(df.format(EvtData.source.getOriginTime()));
	  events.eve[0].year=cal.get(Calendar.YEAR);
	  // Calendar months start at 0, hence the +1. Seconds carry milliseconds as a fraction, so 12
	  // s 250 ms gives 12.25.
	  events.eve[0].month=cal.get(Calendar.MONTH)+1;
	  events.eve[0].jday=cal.get(Calendar.DAY_OF_YEAR);
	  events.eve[0].day=cal.get(Calendar.DAY_OF_MONTH);
	  events.eve[0].hour=cal.get(Calendar.HOUR_OF_DAY);
	  events.eve[0].min=cal.get(Calendar.MINUTE);
	  events.eve[0].sec=cal.get(Calendar.SECOND)+cal.get(Calendar.MILLISECOND)/1000.0;
	  events.eve[0].dep=EvtData.source.getDepth();
	  events.eve[0].lat=EvtData.source.getLat();
	  events.eve[0].lon=EvtData.source.getLon();
	  events.eve[0].mag=EvtData.source.getM();
	  // Fixed room for 2000 records; each pass of the loop below can add up to two, Pg first and
	  // then Pn.
	  events.eve[0].recs = new REC[2000];
	  int ns=0;
	  
	  Calendar cal1 = Calendar.getInstance();
		for (int i = 0; i < mainEvent.getTCN(); i++) {
			Phase pha = mainEvent.getPhase(i, "Pg");
			if (pha != null) {
				events.eve[0].recs[ns]=new REC();
				  events.eve[0].recs[ns].netname=pha.getNetCode();
				  events.eve[0].recs[ns].staname=pha.getStationCode();
				cal1.setTime(pha.getPhaseTime());
				  events.eve[0].recs[ns].year=cal1.get(Calendar.YEAR);
				  events.eve[0].recs[ns].jday=cal1.get(Calendar.DAY_OF_YEAR);
				  events.eve[0].recs[ns].hour=cal1.get(Calendar.HOUR_OF_DAY);
				  events.eve[0].recs[ns].min=cal1.get(Calendar.MINUTE);
				  events.eve[0].recs[ns].sec=cal1.get(Calendar.SECOND)+cal1.get(Calendar.MILLISECOND)/1000.0;
				  events.eve[0].recs[ns].phase=pha.getPhaseName();
				  events.eve[0].recs[ns].weight=pha.getWeight();
				  events.eve[0].recs[ns].delta=pha.getDistance();
				  events.eve[0].recs[ns].az=pha.getAzimuth();
				  ns++;
			}
			
			 pha = mainEvent.getPhase(i, "Pn");
				if (pha != null) {
					events.eve[0].recs[ns]=new REC();
					events.eve[0].recs[ns].netname=pha.getNetCode();
					  events.eve[0].recs[ns].staname=pha.getStationCode();
						cal1.setTime(pha.getPhaseTime());
					  events.eve[0].recs[ns].year=cal1.get(Calendar.YEAR);
					  events.eve[0].recs[ns].jday=cal1.get(Calendar.DAY_OF_YEAR);
					  events.eve[0].recs[ns].hour=cal1.get(Calendar.HOUR_OF_DAY);
					  events.eve[0].recs[ns].min=cal1.get(Calendar.MINUTE);
					  events.eve[0].recs[ns].sec=cal1.get(Calendar.SECOND)+cal1.get(Calendar.MILLISECOND)/1000.0;
					  events.eve[0].recs[ns].phase=pha.getPhaseName();
					  events.eve[0].recs[ns].weight=pha.getWeight();
					  events.eve[0].recs[ns].delta=pha.getDistance();
					  events.eve[0].recs[ns].az=pha.getAzimuth();
					  ns++;
				}
		}
	  events.eve[0].ns=ns;
	return events;
}
	 /**
	  * The first line holds year, julian day, hour, minute, second, lat, lon, depth, an info token
	  * and magnitude. Each later line holds station, year, julian day, hour, minute, second, phase
	  * and weight. Reading stops at end of file or at the first line of two characters or fewer.
	  */
	 public static EVENTS readEventsV2(String datfile,STA[] sta,int[] nsta) throws IOException{
		 int i=-1,j=0,ns=0;
		 EVENTS events = new EVENTS();
		 int idx=-1;
		 
		 BufferedReader br = new BufferedReader(new FileReader(datfile));
		String  str = br.readLine();
		while (str != null && str.length()>2 ) {
			String[] str1 = str.split(" +");
			// ns is 0 only before the first line, so only that line is read as the header, and i
			// stays 0.
			if(ns==0){
				ns++;i++;
				events.eve = new EVENT[1] ;
				events.eve[ns-1] = new EVENT();	
				
				events.eve[ns-1].year=Integer.parseInt(str1[0]);
				events.eve[ns-1].jday=Integer.parseInt(str1[1]);
				events.eve[ns-1].hour=Integer.parseInt(str1[2]);
				events.eve[ns-1].min=Integer.parseInt(str1[3]);
				events.eve[ns-1].sec=Double.parseDouble(str1[4]);
				events.eve[ns-1].lat=Double.parseDouble(str1[5]);
				events.eve[ns-1].lon=Double.parseDouble(str1[6]);
				events.eve[ns-1].dep=Double.parseDouble(str1[7]);		
				events.eve[ns-1].eqinfo=str1[8];
				events.eve[ns-1].mag=Double.parseDouble(str1[9]);	
				// Room for 500 records; j counts the filled ones and becomes the event's ns.
				events.eve[ns-1].recs = new REC[500];
				j=0;
			}else{
				events.eve[i].recs[j]=new REC();
				events.eve[i].recs[j].staname=str1[0];
				events.eve[i].recs[j].year=Integer.parseInt(str1[1]);;
				events.eve[i].recs[j].jday=Integer.parseInt(str1[2]);
				events.eve[i].recs[j].hour=Integer.parseInt(str1[3]);
				events.eve[i].recs[j].min=Integer.parseInt(str1[4]);
				events.eve[i].recs[j].sec=Double.parseDouble(str1[5]);
				events.eve[i].recs[j].phase=str1[6];
				events.eve[i].recs[j].weight=Double.parseDouble(str1[7]);
				// Only the first nsta[0] stations are searched. An unknown station gets delta -1
				// and no azimuth.
				idx=FUNC.findsta(events.eve[i].recs[j].staname,sta,nsta[0]);
				if(idx>=0){
					// Distance is in km along the surface. The azimuth is taken at the station
					// toward the event, in radians.
					events.eve[i].recs[j].delta=FUNC.compute_delta2(sta[idx].lat,sta[idx].lon,events.eve[i].lat,events.eve[i].lon);
					events.eve[i].recs[j].az=FUNC.compute_az(events.eve[i].lat,events.eve[i].lon,sta[idx].lat,sta[idx].lon);
				}else{
					events.eve[i].recs[j].delta=-1.0;	
				}
				j++;
			}
			 str = br.readLine();
        }
		events.ns=1;
		events.eve[0].ns=j;
		br.close();
		 return events;
	 }


}
