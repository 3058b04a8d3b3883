/*
 * Turns periodic station status reports into broken-station and trigger alarms for a seismic
 * station monitor. Stations are registered by name, tagged with a report type and a transmit type,
 * and strategyInit then sorts them into fast/not-fast lists, transmit-type lists and other-network
 * lists by name prefix. Each groupSetStationStatus call writes one status per station into the
 * current slot statusSeq and runs processStrategy. processStrategy recomputes the alarm flags, the
 * broken and triggered station lists, brokenAlarmType and brokenNet. strategyInit must run before
 * groupSetStationStatus, processStrategy or the station-list getters, because they read the lists
 * it creates.
 */
package cn.org.ralrivel.seis.monitor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class AlarmStrategy {
	static Logger logger = Logger.getLogger(AlarmStrategy.class);

	/**
	 * Report-type values that strategyInit sorts monitored stations by; the constructors and
	 * setStations give every new station NRS.
	 */
	private static final int FRS = 1;
	private static final int NRS = 2;

	/**
	 * Transmit-type codes matched by the switch in strategyInit; any other value, UNKNOW included,
	 * lands in station_UNKNOW, which processStrategy never examines.
	 */
	private static final int UNKNOW = 0;
	private static final int FRAME_RELAY = 1;
	private static final int SDH = 2;
	private static final int SATELLITE = 3;
	private static final int VPDN = 4;
	private static final int ADSL = 5;

	/**
	 * Per-slot status values stored in StationInfo; checkBroke counts BROKE, resets on NORMAL and
	 * neither counts nor resets on TRIGGER.
	 */
	private static final int BROKE = 0;
	private static final int NORMAL = 1;
	private static final int TRIGGER = 2;

	private ArrayList<StationInfo> stationList = null;
	/**
	 * Names of stations judged broken in the latest processStrategy pass, kept free of
	 * case-insensitive duplicates by addBrokeAlarmSta.
	 */
	private ArrayList<String> brokeAlarmStations = null;
	private ArrayList<String> triggerAlarmStations = null;
	/**
	 * Prefixes from otherNetwork whose stations all read broken in the latest pass; null until
	 * strategyInit runs, so getBrokenNet fails before then.
	 */
	private ArrayList<String> brokenNet = null;

	/**
	 * Built by strategyInit from monitored stations only and null until then; later registrations
	 * or removals in stationList do not reach these lists until strategyInit is called again.
	 */
	private ArrayList<StationInfo> fastReportSta = null;
	private ArrayList<StationInfo> notFastReportSta = null;
	
	private ArrayList<StationInfo> station_FR = null;
	private ArrayList<StationInfo> station_SDH = null;
	private ArrayList<StationInfo> station_SATELLITE = null;
	private ArrayList<StationInfo> station_VPDN = null;
	private ArrayList<StationInfo> station_ADSL = null;
	private ArrayList<StationInfo> station_UNKNOW = null;

	/**
	 * One list per otherNetwork entry at the same index, so otherNetSta[k] holds the stations
	 * whose names start with otherNetwork[k].
	 */
	private ArrayList<StationInfo>[] otherNetSta = null;

	private boolean brokeAlarmStatus;
	private boolean triggerAlarmStatus;
	
	/**
	 * Divided by 150 to give the number of status slots: the default 180 gives 1 slot, 300 gives 2
	 * and 450 gives 3.
	 */
	private int alarmIntervalTime;
	/**
	 * Minimum broken-station count needed for an alarm while the time strategy is in force;
	 * outside that window one broken station is enough.
	 */
	private int alarmBrokeLeastSta;
	/**
	 * Hours of day compared with Calendar.HOUR_OF_DAY; equal start and end, as in the 0/0 default,
	 * put the time strategy in force all day.
	 */
	private int startTime;
	private int endTime;
	
	/**
	 * Slot that groupSetStationStatus writes and processStrategy reads; it cycles from 0 up to
	 * alarmIntervalTime / 150 - 1.
	 */
	private int statusSeq = 0;
	/**
	 * Case-sensitive name prefixes; a null monitorNet makes every station a monitored station in
	 * strategyInit.
	 */
	private String[] monitorNet = { "GD" };
	private String[] otherNetwork = { "GX" };
	
	/**
	 * Code of the last alarm rule that fired, 1 to 9. It is never reset at the start of a pass, so
	 * it keeps its old value when no rule fires.
	 */
	private int brokenAlarmType = 0;
	
	public AlarmStrategy() {
		stationList = new ArrayList<StationInfo>();
		brokeAlarmStations = new ArrayList<String>();
		triggerAlarmStations = new ArrayList<String>();
		brokeAlarmStatus = false;
		triggerAlarmStatus = false;
		
		statusSeq = 0;
		alarmBrokeLeastSta = 3;
		alarmIntervalTime = 180;
		startTime = 0;
		endTime = 0;
	}
	
	/**
	 * Registers each given name as an NRS station of unknown transmit type with the same defaults
	 * as the no-argument constructor.
	 */
	public AlarmStrategy(String[] stationName) {
		stationList = new ArrayList<StationInfo>();
		brokeAlarmStations = new ArrayList<String>();
		triggerAlarmStations = new ArrayList<String>();
		brokeAlarmStatus = false;
		triggerAlarmStatus = false;
		
		statusSeq = 0;
		alarmBrokeLeastSta = 3;
		alarmIntervalTime = 180;
		startTime = 0;
		endTime = 0;
		
		StationInfo sta = null;
		
		for (int i = 0; i < stationName.length; i++) {
			sta = new StationInfo(stationName[i]);
			sta.setReportType(NRS);
			sta.setTransmitType(UNKNOW);
			stationList.add(sta);			
		}
		
	}
	
	public void setAlarmIntervalTime(int time) {
		alarmIntervalTime = time;
	}
	
	public int getAlarmIntervalTime() {
		return alarmIntervalTime;
	}
	
	public void setAlarmLeastSta(int num) {
		alarmBrokeLeastSta = num;
	}
	
	public int getAlarmLeastSta() {
		return alarmBrokeLeastSta;
	}
	
	public void setUseStrategyStartTime(int hour) {
		startTime = hour;
	}
	
	public int getUseStartegyStartTime() {
		return startTime;
	}
	
	public void setCancelStrategyTime(int hour) {
		endTime = hour;
	}
	
	public int getCancelStrategyTime() {
		return endTime;
	}
	
	public int getBrokenAlarmType() {
		return brokenAlarmType;
	}
	
	public void setMonitorNet(String[] net) {
		monitorNet = net;
	}
	
	public String[] getMonitorNet() {
		return monitorNet;
	}
	
	public void setOtherNet(String[] net) {
		otherNetwork = net;
	}
	
	public String[] getOtherNet() {
		return otherNetwork;
	}
	
	public String getBrokenNet() {
		return brokenNet.toString();
	}
	
	/**
	 * Appends a new object for every name without looking for an existing one, unlike the groupSet
	 * methods, so a repeated name gives two entries and lookups find the first.
	 */
	public void setStations(String[] stationName) {		
		StationInfo sta = null;
		
		for (int i = 0; i < stationName.length; i++) {
			sta = new StationInfo(stationName[i]);
			sta.setReportType(NRS);
			sta.setTransmitType(UNKNOW);
			stationList.add(sta);			
		}		
	}
	
	/**
	 * Reads the list built by the last strategyInit, so it reflects report types as they were at
	 * that call.
	 */
	public String[] getFastReportStations() {
		
		String[] names = new String[fastReportSta.size()];
		
		for (int i = 0; i < fastReportSta.size(); i++) {
			StationInfo sta = fastReportSta.get(i);
			names[i] = sta.getStationName();
		}
		
		return names;
	}

	public String[] getFRStations() {
		
		String[] names = new String[station_FR.size()];
		
		for (int i = 0; i < station_FR.size(); i++) {
			StationInfo sta = station_FR.get(i);
			names[i] = sta.getStationName();
		}
		
		return names;
	}
	
	public String[] getSDHStations() {
		
		String[] names = new String[station_SDH.size()];
		
		for (int i = 0; i < station_SDH.size(); i++) {
			StationInfo sta = station_SDH.get(i);
			names[i] = sta.getStationName();
		}
		
		return names;
	}
	
	public String[] getSATELLITEStations() {
		
		String[] names = new String[station_SATELLITE.size()];
		
		for (int i = 0; i < station_SATELLITE.size(); i++) {
			StationInfo sta = station_SATELLITE.get(i);
			names[i] = sta.getStationName();
		}
		
		return names;
	}
	
	public String[] getVPDNStations() {
		
		String[] names = new String[station_VPDN.size()];
		
		for (int i = 0; i < station_VPDN.size(); i++) {
			StationInfo sta = station_VPDN.get(i);
			names[i] = sta.getStationName();
		}
		
		return names;
	}
	
	public String[] getADSLStations() {
		
		String[] names = new String[station_ADSL.size()];
		
		for (int i = 0; i < station_ADSL.size(); i++) {
			StationInfo sta = station_ADSL.get(i);
			names[i] = sta.getStationName();
		}
		
		return names;
	}
	
	/**
	 * Updates matching stations by case-insensitive name and registers unknown ones; the fast and
	 * not-fast lists change only when strategyInit runs again.
	 */
	public void groupSetReportType(String[] stationName, int type) {
		
		StationInfo sta = null;
		
		for (int i = 0; i < stationName.length; i++) {
			if ((sta = getStationObject(stationName[i])) != null) {
				sta.setReportType(type);
			} else {
				sta = new StationInfo(stationName[i]);
				sta.setReportType(type); 
				stationList.add(sta);
				
				logger.info(stationName[i] + " station object not exist," +
						"add it");
			}
		}
	}
	
	public void groupSetTransmitType(String[] stationName, int type) {
		
		StationInfo sta = null;
		
		for (int i = 0; i < stationName.length; i++) {
			if ((sta = getStationObject(stationName[i])) != null) {
				sta.setTransmitType(type);
			} else {
				sta = new StationInfo(stationName[i]);
				sta.setTransmitType(type); 
				stationList.add(sta);
				
				logger.info(stationName[i] + " station object not exist," +
						"add it");
			}
		}
	}
	
	/**
	 * Per-cycle entry point. status[i] belongs to stationName[i], so status needs at least as many
	 * entries as stationName.
	 */
	public void groupSetStationStatus(String[] stationName, int[] status) {
		
		StationInfo sta = null;
		
		for (int i = 0; i < stationName.length; i++) {
			if ((sta = getStationObject(stationName[i])) != null) {
				sta.setStatus(statusSeq, status[i]);
			} else {
				sta = new StationInfo(stationName[i]);
				sta.setStatus(statusSeq, status[i]); 
				stationList.add(sta);
				
				logger.info(stationName[i] + " station object not exist," +
						"add it");
			}
		}
		
		// Drops every registered station that is absent from this report, so stationList
		// afterwards holds exactly the reported names.
		for (int j = 0; j < stationList.size(); j++) {
			sta = stationList.get(j);
			if (!findStationObject(sta, stationName)) {
				stationList.remove(sta);
				// stay on this index, the next station has moved into it
				j--;
			}
		}
		
		// Runs before statusSeq advances so that its per-slot checks read the statuses just
		// written.
		processStrategy();
		
		// With alarmIntervalTime 300 the slot goes 0, 1, 0, 1...; with 180 or any value under 300
		// it stays at 0.
		statusSeq++;
		if (statusSeq >= (alarmIntervalTime / 150)) {
			statusSeq = 0;
		}
		
		logger.info("group set stations status.");
	}
	
	/**
	 * 
	 * @param stationName: station's name
	 * @param status: 0:NOT OK ,1:Not trigger, 2: trigged
	 */
	public void setStationStatus(String stationName, int status, int count) {
		
		// count is used directly as the slot index; unlike groupSetStationStatus this neither
		// advances statusSeq nor runs processStrategy.
		StationInfo sta = getStationObject(stationName);
		if (sta != null) {
			sta.setStatus(count, status);
		} else {
			logger.warn("set report type error:NO this station object: " +
					stationName);
		}		
	}
	
	public int getStationStatus(String stationName, int count) {

		StationInfo sta = getStationObject(stationName);
		if (sta != null) {
			return sta.getStatus(count);
		} else {
			logger.warn("get report type error:NO this station object: " +
					stationName);
		}		

		// -1 is returned only for an unknown station name, after the warning above.
		return -1;		
	}
	
	public void setReportType(String stationName, int type) {
		
		StationInfo sta = getStationObject(stationName);
		if (sta != null) {
			sta.setReportType(type);
		} else {
			logger.warn("set report type error:NO this station object: " +
					stationName);
		}		
	}
	
	public int getReportType(String stationName) {
		
		StationInfo sta = getStationObject(stationName);
		if (sta != null) {
			return sta.getReportType();
		} else {
			logger.warn("get report type error:NO this station object: " +
					stationName);
		}		

		return -1;
	}
	
	public void setTransmitType(String stationName, int type) {

		StationInfo sta = getStationObject(stationName);
		if (sta != null) {
			sta.setTransmitType(type);
		} else {
			logger.warn("set transmit type error:NO this station object:" +
					stationName);
		}		
	}

	public int getTransmitType(String stationName) {

		StationInfo sta = getStationObject(stationName);
		if (sta != null) {
			return sta.getTransmitType();
		} else {
			logger.warn("get report type error:NO this station object: " +
					stationName);
		}		

		return -1;
	}

	public void stationListClear() {
		stationList.clear();
	}
	
	public void setStationJoinAlarm(String stationName, boolean joinAlarm) {
		
		StationInfo sta = getStationObject(stationName);
		if (sta != null) {
			sta.setJoinAlarm(joinAlarm);
		} else {
			logger.warn("set join Alarm error:NO this station object: " + 
					stationName);
		}		
	}
	
	public boolean getStationJoinAlarm(String stationName) {

		StationInfo sta = getStationObject(stationName);
		if (sta != null) {
			return sta.getJoinAlarm();
		} else {
			logger.warn("get join Alarm error:NO this station object: " + 
					stationName);
		}		

		// An unknown station reports true here.
		return true;
	}
	
	/**
	 * Case-insensitive check so a station reached by more than one rule is listed once.
	 */
	private void addBrokeAlarmSta(String name) {
		
		boolean find = false;
		
		for (int i = 0; i < brokeAlarmStations.size(); i++) {
			String brokeStation = brokeAlarmStations.get(i);
			if (brokeStation.equalsIgnoreCase(name)) {
				find = true;
				break;
			}
		}
		
		if (!find) {
			brokeAlarmStations.add(name);
		}
	}
	
	/**
	 * Linear case-insensitive search on the name field; returns the first match or null.
	 */
	private StationInfo getStationObject(String name) {
		
		for (int i = 0; i < stationList.size(); i++) {
			StationInfo sta = stationList.get(i);
			if (sta.name.equalsIgnoreCase(name)) {
				return sta;
			}
		}
		
		return null;
	}
	
	/**
	 * True when sta's name equals any entry of stationName, ignoring case.
	 */
	private boolean findStationObject(StationInfo sta, String[] stationName) {
		for (int i = 0; i < stationName.length; i++) {
			if (sta.name.equalsIgnoreCase(stationName[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True only when every slot holds NORMAL or TRIGGER; a missing station gives false.
	 */
	public boolean getWhetherJoinAlarm(String stationName) {
		
		int status;
		int activeTime = 0;
		
		StationInfo sta = getStationObject(stationName);
		
		if (sta == null) {
			logger.warn("get station object from stationList error:NO this " +
						"station object: " + stationName);
			return false;
			
        }
		
		// With alarmIntervalTime below 150, times is 0, the loop does not run and 0 >= 0 returns
		// true.
		int times = alarmIntervalTime / 150;
		
		for (int i = 0; i < times; i++) {
			status = sta.getStatus(i);
			if ((status == 1) | (status == 2)) {
				activeTime++;
			}
		}
		
		if (activeTime >= times) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Rebuilds every partition list from scratch, so repeated calls do not accumulate entries.
	 */
	public void strategyInit() {
		ArrayList<StationInfo> monitorStations = new ArrayList<StationInfo>();

		fastReportSta = new ArrayList<StationInfo>();
		notFastReportSta = new ArrayList<StationInfo>();

		station_FR = new ArrayList<StationInfo>();
		station_SDH = new ArrayList<StationInfo>();
		station_SATELLITE = new ArrayList<StationInfo>();
		station_VPDN = new ArrayList<StationInfo>();
		station_ADSL = new ArrayList<StationInfo>();
		station_UNKNOW = new ArrayList<StationInfo>();
		brokenNet = new ArrayList<String>();
		
		// With a null monitorNet every registered station is copied here and the prefix check
		// below is skipped.
		if (monitorNet == null) {
			for (int i = 0; i < stationList.size(); i++) {
				StationInfo sta = stationList.get(i);
				monitorStations.add(sta);
				System.out.println("add to monitor");
			}
		}

		// One list per otherNetwork prefix; a station matching several prefixes joins each of
		// their lists.
		otherNetSta = new ArrayList[otherNetwork.length];
		
		for (int i = 0; i < otherNetwork.length; i++) {
			otherNetSta[i] = new ArrayList<StationInfo>();
		}
		
		for (int i = 0; i < stationList.size(); i++) {
			StationInfo sta = stationList.get(i);

			// divide monitor station into array
			if (monitorNet != null) {
				for (int k = 0; k < monitorNet.length; k++) {
					// startsWith is case-sensitive, while name lookups elsewhere ignore case.
					if (sta.getStationName().startsWith(monitorNet[k])) {
						monitorStations.add(sta);
						logger.info("monitor network station:" + sta.name);
					}					
				}
			}
			
			for (int k = 0; k < otherNetwork.length; k++) {
				if (sta.getStationName().startsWith(otherNetwork[k])) {
					otherNetSta[k].add(sta);
					logger.info("other network station:" + sta.name);
				}					
			}
		}
		
		//divide station into array
		for (int i = 0; i < monitorStations.size(); i++) {
			// A station with a report type other than FRS or NRS joins neither the fast nor the
			// not-fast list but is still sorted by transmit type.
			StationInfo sta = monitorStations.get(i);
			
			//divide static fast and not fast station
			if (sta.getReportType() == FRS) {
				fastReportSta.add(sta);
			} else if (sta.getReportType() == NRS) {
				notFastReportSta.add(sta);
			}
			
			//divide static by transmit type
			switch (sta.getTransmitType()) {
			case FRAME_RELAY:
				station_FR.add(sta);
				break;
			case SDH:
				station_SDH.add(sta);
				break;
			case SATELLITE:
				station_SATELLITE.add(sta);
				break;
			case VPDN:
				station_VPDN.add(sta);
				break;
			case ADSL:
				station_ADSL.add(sta);
				break;
			default:
				station_UNKNOW.add(sta);
				break;
			}
		}
	}
	
	/**
	 * Alarm evaluation for the current slot. Later rules overwrite brokenAlarmType and may replace
	 * brokeAlarmStations, so the order of the checks decides the outcome.
	 */
	public void processStrategy() {
		boolean useTimeStrategy = false;
		int brokeStationNum = 0;
	
		Calendar rightNow = new GregorianCalendar();
		// Time strategy window: with start 8 and end 18 it is in force from 08:00 to 17:59; equal
		// hours keep it in force always.
		int timeNow = rightNow.get(Calendar.HOUR_OF_DAY);
		
		//whether use the strategy
		if (startTime == endTime) {
			useTimeStrategy = true;
		} else if (startTime < endTime) {
			if ((timeNow >= startTime) && (timeNow < endTime)) {
				useTimeStrategy = true;
			} else {
				useTimeStrategy = false;
			}
		} else {
			// Window crossing midnight: with start 22 and end 6 the strategy is off only for hours
			// 6 to 21 and on at 23 or 3.
			if ((timeNow < startTime) && (timeNow >= endTime)) {
				useTimeStrategy = false;
			} else {
				useTimeStrategy = true;
			}
		}
		
		logger.info("time now:" + timeNow);
		logger.info("whether use strategy:" + useTimeStrategy);
		
		//check break type and trigger type
		brokeAlarmStatus = false;
		// Flags and lists are cleared each pass so that only the current statuses decide them;
		// brokenAlarmType is not cleared.
		triggerAlarmStatus = false;
		
		brokeAlarmStations.clear();
		triggerAlarmStations.clear();
		
		// Scans every registered station, not just monitored ones, for TRIGGER in the current
		// slot.
		for (int i = 0; i < stationList.size(); i++) {
			StationInfo sta = stationList.get(i);
			if (sta.getStatus(statusSeq) == TRIGGER) {
				triggerAlarmStatus = true;
				triggerAlarmStations.add(sta.getStationName());
				logger.info("Alarm: has station trigger");
			}
		}
		
		//check fast report station whether broke		
		for (int i = 0; i < fastReportSta.size(); i++) {
			StationInfo sta = fastReportSta.get(i);
			
			// A broken fast-report station that joins alarms raises the alarm at once with type 1,
			// whatever the time strategy.
			if (checkBroke(sta)) {
				if (sta.getJoinAlarm() == true) {
					brokeAlarmStatus = true;
					brokenAlarmType = 1;
					addBrokeAlarmSta(sta.getStationName());
					logger.info("Alarm: fast report station broke");
				}
			} 
		}
		
		//check not fast report station whether broke
		for (int i = 0; i < notFastReportSta.size(); i++) {
			StationInfo sta = notFastReportSta.get(i);
			
			// Broken not-fast stations only join the list; the count rule below decides whether
			// they alarm.
			if (checkBroke(sta)) {
				if (sta.getJoinAlarm() == true) {
					addBrokeAlarmSta(sta.getStationName());
				}					
			} 
		}
		
		// The list here includes the fast stations added above. With a threshold of 3 inside the
		// window, two broken stations give no type 3 alarm, while outside the window one gives
		// type 2.
		if (useTimeStrategy == true) {
			if (brokeAlarmStations.size() >= alarmBrokeLeastSta) {
				brokeAlarmStatus = true;
				brokenAlarmType = 3;
				logger.info("Alarm: use time strategy,but have more station " +
						"broken");
			}
		} else {
			if (brokeAlarmStations.size() > 0) {
				brokeAlarmStatus = true;
				brokenAlarmType = 2;
				logger.info("Alarm: not use time strategy,have stations broken");
			}
		}
		
		logger.info("broken station numbers: " + brokeAlarmStations.size());
		logger.info("broken station:"+ brokeAlarmStations);
		

		
		//transmit type
		//frame relay
		brokeStationNum = 0;
		// Counts only the stations that are broken in the current slot and also join alarms.
		for (int i = 0; i < station_FR.size(); i++) {
			StationInfo sta = station_FR.get(i);
			if (sta.getStatus(statusSeq) == BROKE) {
				if (sta.getJoinAlarm() == true) {
					brokeStationNum++;
				}
			} 
		}
		
		// Fires only when the group is non-empty and every member is both broken and joining; with
		// 4 frame relay stations, one of them not joining alarms keeps the count at 3 at most, so
		// this never fires.
		if ((brokeStationNum >= station_FR.size()) && (station_FR.size() > 0)) {
			brokeAlarmStatus = true;
			brokenAlarmType = 4;
			logger.info("Alarm:Frame relay transmit type station all broke ");
			//add all frame relay station to broke list
			brokeAlarmStations.clear();
			// The broken list is replaced by this group's names, so a later transmit group that
			// also fires replaces it again and its type code wins.
			for (int i = 0; i < station_FR.size(); i++) {
				StationInfo sta = station_FR.get(i);
				addBrokeAlarmSta(sta.getStationName());
			}
		}
		
		//SDH
		brokeStationNum = 0;
		for (int i = 0; i < station_SDH.size(); i++) {
			StationInfo sta = station_SDH.get(i);
			if (sta.getStatus(statusSeq) == BROKE) {
				if (sta.getJoinAlarm() == true) {
					brokeStationNum++;
				}
			} 
		}
		
		if ((brokeStationNum >= station_SDH.size()) && station_SDH.size() > 0) {
			brokeAlarmStatus = true;
			brokenAlarmType = 5;
			logger.info("Alarm:SDH transmit type station all broke ");
			brokeAlarmStations.clear();
			for (int i = 0; i < station_SDH.size(); i++) {
				StationInfo sta = station_SDH.get(i);
				addBrokeAlarmSta(sta.getStationName());
			}
		}
		
		//SATELLITE
		brokeStationNum = 0;
		for (int i = 0; i < station_SATELLITE.size(); i++) {
			StationInfo sta = station_SATELLITE.get(i);
			if (sta.getStatus(statusSeq) == BROKE) {
				if (sta.getJoinAlarm() == true) {
					brokeStationNum++;
				}
			} 
		}
		
		if ((brokeStationNum >= station_SATELLITE.size()) && (station_SATELLITE.size() > 0)) {
			brokeAlarmStatus = true;
			brokenAlarmType = 6;
			logger.info("Alarm:SATELLITE transmit type station all broke ");
			brokeAlarmStations.clear();
			for (int i = 0; i < station_SATELLITE.size(); i++) {
				StationInfo sta = station_SATELLITE.get(i);
				addBrokeAlarmSta(sta.getStationName());
			}
		}
		
		//VPDN
		brokeStationNum = 0;
		for (int i = 0; i < station_VPDN.size(); i++) {
			StationInfo sta = station_VPDN.get(i);
			if (sta.getStatus(statusSeq) == BROKE) {
				if (sta.getJoinAlarm() == true) {
					brokeStationNum++;
				}
			} 
		}
		
		if ((brokeStationNum >= station_VPDN.size()) && (station_VPDN.size() > 0)) {
			brokeAlarmStatus = true;
			brokenAlarmType = 7;
			logger.info("Alarm:VPDN transmit type station all broke ");
			brokeAlarmStations.clear();
			for (int i = 0; i < station_VPDN.size(); i++) {
				StationInfo sta = station_VPDN.get(i);
				addBrokeAlarmSta(sta.getStationName());
			}
		}
		
		//ADSL
		brokeStationNum = 0;
		for (int i = 0; i < station_ADSL.size(); i++) {
			StationInfo sta = station_ADSL.get(i);
			if (sta.getStatus(statusSeq) == BROKE) {
				if (sta.getJoinAlarm() == true) {
					brokeStationNum++;
				}
			} 
		}
		
		if ((brokeStationNum >= station_ADSL.size()) && (station_ADSL.size() > 0)) {
			brokeAlarmStatus = true;
			brokenAlarmType = 8;
			logger.info("Alarm:ADSL transmit type station all broke ");
			brokeAlarmStations.clear();
			for (int i = 0; i < station_ADSL.size(); i++) {
				StationInfo sta = station_ADSL.get(i);
				addBrokeAlarmSta(sta.getStationName());
			}
		}
		
		//ohther net
		brokeStationNum = 0;
		// Each prefix whose stations all read broken is recorded here and in type 9;
		// brokeAlarmStations is left unchanged by this rule.
		brokenNet.clear();

		for (int netIdx = 0; netIdx < otherNetSta.length; netIdx++) {
			brokeStationNum = 0;
			for (int j = 0; j < otherNetSta[netIdx].size(); j++) {
				StationInfo sta = otherNetSta[netIdx].get(j);
				if (sta.getStatus(statusSeq) == BROKE) {
					if (sta.getJoinAlarm() == true) {
						brokeStationNum++;
					}
				} 
			}
			
			// The same all-broken rule as the transmit groups, applied per other-network prefix.
			if ((brokeStationNum >= otherNetSta[netIdx].size()) && (otherNetSta[netIdx].size() > 0)) {
				brokeAlarmStatus = true;
				brokenAlarmType = 9;
				brokenNet.add(otherNetwork[netIdx]);
				logger.info("Alarm:" + otherNetwork[netIdx] + " network station all broke ");
			}
		}
	}
	
	/**
	 * Scans slots 0 to alarmIntervalTime / 150 - 1 in index order, not starting from statusSeq,
	 * and returns true only for a station that joins alarms.
	 */
	public boolean checkBroke(StationInfo sta) {
		int brokeTimes = 0;
		int status;
		
		for (int i = 0; i < (alarmIntervalTime / 150); i++) {
			status = sta.getStatus(i);
			if (status ==  BROKE) {
				brokeTimes = brokeTimes + 1;
			} else if (status ==  NORMAL) {
				brokeTimes = 0;
			}
		}
		
		// With 2 slots, statuses BROKE, BROKE give 2 and true. NORMAL, BROKE gives 1 and false.
		// BROKE, TRIGGER also gives 1 and false, so every slot must read BROKE.
		if ((brokeTimes >= (alarmIntervalTime / 150))) {
			if (sta.getJoinAlarm() == true) {
				return true;			
			}
		} 
		
		return false;
	}
	
	public boolean getBrokeAlarmStatus() {
		return brokeAlarmStatus;
	}
	
	public boolean getTriggerAlarmStatus() {
		return triggerAlarmStatus;
	}
	
	/**
	 * Returns the list object itself, which the next processStrategy pass clears and refills.
	 */
	public ArrayList<String> getTriggerAlarmStations() {
		return triggerAlarmStations;
	}
	
	public ArrayList<String> getBrokeAlarmStations() {
		return brokeAlarmStations;
	}

}
