/*
 * Locates one earthquake relative to a reference event using Pn-Pg differential travel times.
 * calPnPgLoc reads the velocity model, the station list and the two arrival files, sets the
 * distance windows and then calls PnPgDiffLoc. PnPgDiffLoc flags each shared station as Pg, Pn or
 * unused. It then moves the first event of eventsLoc through trial latitude, longitude and depth
 * values, recomputes its synthetic times at each trial and scores the trial with PgPneventDiff.
 * All methods share the model, station, event and window fields, so calPnPgLoc must run before the
 * others.
 */
package cn.org.ralrivel.seis.PnPgLoc;

import java.io.IOException;
import java.io.Serializable;

/**
 * PnPgLoc is used for PnPg relative location.
 */

public class PnPgLoc implements Serializable{
	private static final long serialVersionUID = 1L;
	
	MOD mod1d = null;
	STA[] sta = null;
	/**
	 * One-element array so STA.readsta can hand back the station count; nsta[0] bounds every
	 * station lookup that follows.
	 */
	int[] nsta = new int[1];
	EVENTS eventsLoc = null; //two events for relative location
	EVENTS eventsRef = null;
	
	/**
	 * These windows are compared with REC.delta in setPnPg: below distpg means Pg, and from
	 * distpn1 to distpn2 inclusive means Pn.
	 */
	double distpg; //epicentral distance for pg phases, whose distances were less than it.
	double distpn1;	//epicentral distance range for pn phases, whose distances were between the distances domain.
	double distpn2;
	
	String logfile = "/Users/user/seissoft/PnPgLoc/example/zigui/log.pnpgloc";
	
	public void calPnPgLoc(){

		String modfile = "/Users/user/seissoft/PnPgLoc/example/zigui/mod.fk2";
		String stafile = "/Users/user/seissoft/PnPgLoc/example/zigui/sta.PnPg";

		String locfile = "/Users/user/seissoft/PnPgLoc/example/zigui/arriv_2014085Ms4.4_data";
		String reffile = "/Users/user/seissoft/PnPgLoc/example/zigui/arriv_2014088Ms4.6_data";
		
		try {
			mod1d = MOD.readmodfkOK(modfile);
			sta = STA.readsta(stafile,nsta);
			eventsLoc = EVENTS.readEventsV2(locfile, sta, nsta);
			eventsRef = EVENTS.readEventsV2(reffile, sta, nsta);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		FUNC.caltimeEvents(eventsLoc, mod1d,sta,nsta[0]);
		FUNC.caltimeEvents(eventsRef, mod1d,sta,nsta[0]);
		
		// The windows must be set before PnPgDiffLoc runs, because its call to setPnPg reads them.
		distpg = 140;
		distpn1 = 350;
		distpn2 = 1500;
		
		PnPgDiffLoc();
		
	}

	public void PnPgDiffLoc() {

		// Step added per loop index to latitude, longitude and depth.
		double dlat = 0.05, dlon = 0.05, ddep = 0.5;
		int np = 20;
		// Clearing every flag first means records at stations not shared by both events stay at 0,
		// so PgPneventDiff ignores them.
		setIuse(eventsLoc);
		setIuse(eventsRef);
		FUNC.caltimeEvents(eventsLoc, mod1d, sta, nsta[0]);
		FUNC.caltimeEvents(eventsRef, mod1d, sta, nsta[0]);
		setPnPg(eventsLoc.eve[0], eventsRef.eve[0]);
		
		// Trial positions are offsets from the event's current position.
		double lat0 = eventsLoc.eve[0].lat;
		double lon0 = eventsLoc.eve[0].lon;
		
		int ix = 0;
		int nall = np * np * 60;
		// Any finite misfit below 1.0e9 replaces the starting value on the first comparison.
		double minsum = 1.0e9, minlat = 0.0, minlon = 0.0, mindep = 0.0;
		for (int i = 0; i < np/20; i++) {// three nested loops over lat, lon and dep
			for (int j = 0; j < np/20; j++) {
				for (int k = 0; k < 60; k++) {
					double lat = lat0 + i * dlat;
					double lon = lon0 + j * dlon;
					// Depth runs from 1.001 at k = 0 to 1.001 + 59 * 0.5 = 30.501 at k = 59.
					double dep = 1.001 + k * ddep;
				
					// The trial position is written into the event itself so that caltimeEvents
					// recomputes its synthetic times there; the reference event never moves.
					eventsLoc.eve[0].lat = lat;
					eventsLoc.eve[0].lon = lon;
					eventsLoc.eve[0].dep = dep;

					FUNC.caltimeEvents(eventsLoc, mod1d, sta, nsta[0]);
					double sumout = PgPneventDiff(eventsLoc.eve[0], eventsRef.eve[0]);
					
					ix++;
					System.out.println("sumout=" + sumout + " lat=" + lat 
							+ " lon=" + lon + " dep=" + dep + "\n");			

					// The strict comparison keeps the earlier trial on ties, and a NaN misfit
					// never wins.
					if (sumout < minsum) {
						minsum = sumout;
						minlat = lat;
						minlon = lon;
						mindep = dep;
					}
				}
			}
		}
		
		// Restore the best trial and recompute its times, so the event matches the printed result.
		eventsLoc.eve[0].lat = minlat;
		eventsLoc.eve[0].lon = minlon;
		eventsLoc.eve[0].dep = mindep;
		FUNC.caltimeEvents(eventsLoc, mod1d, sta, nsta[0]);
		System.out.println("minsum=" + minsum + " minlat=" + minlat 
				+ " minlon=" + minlon + " mindep=" + mindep + "\n");			
				
	}


/**
	 * <p>
	 * PgPneventDiff: RMS misfit of the Pn-Pg differential times of the
	 * stations common to both events.</p> 
	 * <p>
	 * eg: misfit term of Pn station i and Pg station j = (tsyn_Pn-tsyn_Pg - (tobs_Pn-tobs_Pg))_loc
	 * - (tsyn_Pn-tsyn_Pg - (tobs_Pn-tobs_Pg))_ref</p>
	 * <p>
	 * @param eventLoc event to be located
	 * @param eventRef reference event
	 */


public double PgPneventDiff(EVENT eventLoc, EVENT eventRef) {
	double sumout = 0.0;

	// Each i adds at most one pair, so kpg + kpn never exceed ns and the arrays are large enough.
	int ns = eventLoc.ns;
	double[] ttsynpgloc = new double[ns];
	double[] ttsynpnloc = new double[ns];
	double[] ttobspgloc = new double[ns];
	double[] ttobspnloc = new double[ns];
	double[] ttsynpgref = new double[ns];
	double[] ttsynpnref = new double[ns];
	double[] ttobspgref = new double[ns];
	double[] ttobspnref = new double[ns];
	int kpg = 0, kpn = 0;
	for(int i = 0; i < eventLoc.ns; i++) {
		int idx1 = FUNC.findsta(eventLoc.recs[i].staname, sta, nsta[0]);

		// Only the first reference record at the same station is used: the break follows whether
		// or not the flags matched.
		for(int j = 0; j < eventRef.ns; j++) {
			int idx2 = FUNC.findsta(eventRef.recs[j].staname, sta, nsta[0]);
			if(idx2 != idx1) continue;
			
			// Pg pairs fill index kpg and Pn pairs fill index kpn, so the two lists grow
			// independently.
			if(eventLoc.recs[i].iuse == 10 && eventRef.recs[j].iuse == 10) {			
				ttobspgloc[kpg] = eventLoc.recs[i].ttobs;
				ttsynpgloc[kpg] = eventLoc.recs[i].ttsyn;
				ttobspgref[kpg] = eventRef.recs[j].ttobs;
				ttsynpgref[kpg] = eventRef.recs[j].ttsyn;
				kpg++;
			} else if(eventLoc.recs[i].iuse == 20 && eventRef.recs[j].iuse == 20) {
				ttobspnloc[kpn] = eventLoc.recs[i].ttobs;
				ttsynpnloc[kpn] = eventLoc.recs[i].ttsyn;
				ttobspnref[kpn] = eventRef.recs[j].ttobs;
				ttsynpnref[kpn] = eventRef.recs[j].ttsyn;
				kpn++;
			}
			break;
		}
	}
	
	//compute the PnPg misfit, may be more quickly by matrix form
	double sum = 0;
	for(int i = 0; i < kpn; i++) {
		for(int j = 0; j < kpg; j++) {

			// Example: syn Pn 50, Pg 20 and obs Pn 51, Pg 20.5 give 30 - 30.5 = -0.5. A reference
			// of 29 - 29.1 = -0.1 then adds (-0.4)^2 = 0.16.
			double dtpnpgloc = (ttsynpnloc[i] - ttsynpgloc[j]) - (ttobspnloc[i] - ttobspgloc[j]);
			double dtpnpgref = (ttsynpnref[i] - ttsynpgref[j]) - (ttobspnref[i] - ttobspgref[j]);
			
			sum+=(dtpnpgloc-dtpnpgref)*(dtpnpgloc-dtpnpgref);
		}
	}
	// This is the RMS over all kpn * kpg combinations. With no Pn pair or no Pg pair the division
	// is 0.0 / 0, so the result is NaN.
	sumout = Math.sqrt(sum/(kpn*kpg));
	return sumout;
}



/**
 * <p>set iuse 10/20/0 for pg/pn/others.
 * @param eventLoc 
 * @param eventRef
 */
public void setPnPg(EVENT eventLoc, EVENT eventRef) {
	// Each pair of records at the same station gets 10 on both only if both deltas are below
	// distpg, 20 only if both lie in [distpn1, distpn2], and 0 otherwise. For example, deltas 120
	// and 150 with distpg 140 give 0.
	for(int i = 0; i < eventLoc.ns; i++) {
		int idx1 = FUNC.findsta(eventLoc.recs[i].staname, sta, nsta[0]);

		for(int j = 0; j < eventRef.ns; j++) {
			int idx2 = FUNC.findsta(eventRef.recs[j].staname, sta, nsta[0]);
			if(idx2 != idx1) continue;
			if(eventLoc.recs[i].delta < distpg  && eventRef.recs[j].delta < distpg) {
				eventLoc.recs[i].iuse = 10;
				eventRef.recs[j].iuse = 10;
			} else if((eventLoc.recs[i].delta >= distpn1  && eventLoc.recs[i].delta <= distpn2) && (eventRef.recs[j].delta >= distpn1 && eventRef.recs[j].delta <= distpn2)) {
				eventLoc.recs[i].iuse = 20;
				eventRef.recs[j].iuse = 20;
			} else {
				eventLoc.recs[i].iuse = 0;
				eventRef.recs[j].iuse = 0;
			}
		}
	}
}

/**
 * Resets iuse to 0 on every record of the first events.ns events.
 */
public void setIuse(EVENTS events) {
	for(int i = 0; i < events.ns; i++)
		for(int j = 0; j < events.eve[i].ns; j++)
			events.eve[i].recs[j].iuse = 0;
}
	
	
	/**
	 * Runs the whole location using the paths fixed inside calPnPgLoc.
	 */
	public static void main(String args[]){
		PnPgLoc pnpgloc= new PnPgLoc();
		pnpgloc.calPnPgLoc();
	}

	}
