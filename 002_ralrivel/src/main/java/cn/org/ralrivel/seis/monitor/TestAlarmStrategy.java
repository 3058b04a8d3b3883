/*
 * Drives an AlarmStrategy through a scripted run. It names sixteen stations and their networks,
 * assigns report and transmit types by group, sets the timing and minimum-station limits, and
 * excludes one station before calling strategyInit. It then feeds ten status rows one after
 * another, printing the trigger and broke station lists whenever the strategy reports them.
 */
package cn.org.ralrivel.seis.monitor;

import java.util.ArrayList;

public class TestAlarmStrategy {
	/**
	 * Code values passed to groupSetReportType; the FRAME_RELAY..ADSL group below are the codes
	 * passed to groupSetTransmitType.
	 */
	private static final int FRS = 1;
	private static final int NRS = 2;
	
	private static final int FRAME_RELAY = 1;
	private static final int SDH = 2;
	private static final int SATELLITE = 3;
	private static final int VPDN = 4;
	private static final int ADSL = 5;
	
	public static void main(String[] args) throws Exception {
		String[] monitorNet = {"GD"};
		String[] otherNet = {"GX","HI"};
		String[] stationName = {"GD/SHT","GD/NAO","GD/NAP","GD/XFJ"
    		   ,"GD/LIP","GD/LCH","GD/SHW","GD/ZHQ"
    		   ,"GD/LIZ","GD/HUJ","HI/HKO","HI/SYA"
    		   ,"HI/DOF","GX/NAN","GX/GUL","GX/WUZ"};
		
		String[] FastReportSta = {"GD/SHT","GD/NAO","GD/XFJ","GD/ZHQ"};
		String[] NotFastReportSta = {"GD/NAP","GD/LIP","GD/LCH","GD/SHW","HI/HKO","HI/SYA"};
		
		String[] FrameRelaySta = {"GD/SHT","GD/NAO","GD/XFJ","GD/ZHQ","GX/WUZ","HI/SYA"};
		String[] SDHSta = {"GD/SHW","HI/HKO"};
		String[] SATELLITESta = {"GD/NAP","GX/GUL"};
    	String[] VPDNSta = {"GD/HUJ","GX/NAN"};
		String[] ADSLSta = {"GD/LIZ","HI/SYA"};
		
		int startTime = 0;
		int endTime = 18;
		int interval = 600;
		int leastSta = 5;
		// Each row is one snapshot with sixteen columns in the same order as stationName, so
		// column 0 is GD/SHT and column 15 is GX/WUZ; a row with a different length would misalign
		// with the names.
		int stationStatus[][] = {
				{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1},
				{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1},
				{1,1,1,1,1,1,0,1,1,1,0,1,1,1,1,1},
				{1,1,0,1,1,1,1,1,1,1,1,1,1,1,1,1},
				{1,1,1,1,1,1,1,1,1,0,1,1,1,1,1,1},
				{1,1,1,1,1,1,1,1,0,1,1,1,1,1,1,1},
				{0,0,1,0,0,1,1,0,1,1,1,1,1,1,1,1},
				{1,1,1,0,0,1,1,1,1,0,1,1,0,0,0,0},
				{0,0,0,1,0,1,1,1,1,0,1,1,0,0,0,0},
				{0,1,0,1,0,1,1,1,1,0,1,1,0,0,0,0}
		};
		int[][] status = stationStatus;
		AlarmStrategy al = new AlarmStrategy();
		al.setStations(stationName);
		al.setMonitorNet(monitorNet);
		al.setOtherNet(otherNet);
		
		al.groupSetReportType(FastReportSta, FRS);
		al.groupSetReportType(NotFastReportSta, NRS);
		al.groupSetTransmitType(FrameRelaySta, FRAME_RELAY);
		al.groupSetTransmitType(SDHSta, SDH);
		al.groupSetTransmitType(SATELLITESta, SATELLITE);
		al.groupSetTransmitType(VPDNSta, VPDN);
		al.groupSetTransmitType(ADSLSta, ADSL);
		al.setUseStrategyStartTime(startTime);
		al.setCancelStrategyTime(endTime);
		al.setAlarmIntervalTime(interval);
		al.setAlarmLeastSta(leastSta);
		
		// GD/SHT is excluded before strategyInit runs, so the exclusion is already set when the
		// status rows start arriving.
		al.setStationJoinAlarm("GD/SHT", false);
		al.strategyInit();
		// Rows are applied in order, and the trigger and broke flags are read after each row, so
		// every printed list reflects the state after that particular row.
		for (int k = 0;k<status.length; k++){
			al.groupSetStationStatus(stationName, status[k]);
			if(al.getTriggerAlarmStatus()){
				ArrayList<String> tstation = al.getTriggerAlarmStations();
				System.out.println("TRIGGER: have station trigger!");
				for (int i=0; i<tstation.size(); i++){
					System.out.println("Trigger stations:" + tstation.get(i));
				}
			}
			if(al.getBrokeAlarmStatus()){
				ArrayList<String> brokestation = al.getBrokeAlarmStations();
				System.out.println("ALARM: have station broke!");
				for (int i=0; i<brokestation.size(); i++){
					System.out.println("Broke stations:" + brokestation.get(i) + " ");
				}
			}
			// A three-second pause separates rows, so consecutive snapshots reach the strategy at
			// different wall-clock times.
			Thread.sleep(3000);
		}
	}

}
