/*
 * Prepares seismic event data for a moment-tensor inversion and stores its results. Station
 * waveforms in an EvtData go through a fixed chain of in-place steps: a padded cut around the
 * origin time, mean removal, optional response removal, calibration scaling, rotation of the N/E
 * pair into transverse/radial, optional velocity-to-displacement conversion, a bandpass,
 * decimation and a final cut that starts at the origin time. Green's function traces come from a
 * NetCDF grid indexed by mid-path latitude, longitude, source depth and distance, and then pass
 * through the same filter and resample steps. The static saveSAC flag is shared by every stage and
 * decides whether each stage dumps SAC files. The write2* methods send an inversion result to a
 * log, a text file or the database.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Momenttensor;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.seis.evtformat.sac.SAC;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;
import cn.org.ralrivel.signal.ButterFilter;
import cn.org.ralrivel.signal.Filter;
import cn.org.ralrivel.signal.FilterDB;
import cn.org.ralrivel.util.CloneUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Stateless static helper: every public step changes the EvtData it is given, so the order of
 * calls sets the order of processing.
 */
public class PreproccessEvtData {
	
	static Logger logger = Logger.getLogger(PreproccessEvtData.class);
	/**
	 * Dedicated logger named "inversionResult"; only write2LogFile writes to it, so results can be
	 * sent to their own appender.
	 */
	static Logger resLog = Logger.getLogger("inversionResult");
	/**
	 * Global switch read by saveAsSAC; while false, every intermediate SAC dump in the pipeline is
	 * skipped.
	 */
	public static boolean saveSAC = false;
	
	
	/**
	 * Runs the station chain in a fixed order and returns the same staEvt it was given. A
	 * cutLenInSec of -1 skips both cuts. Filtering comes before resampling, so the integer-step
	 * decimation only ever sees band-limited data.
	 */
	public static EvtData preproccessStaData(EvtData staEvt, SourceParam source, 
			int degree,double loFreq,double hiFreq,int resampleRate, int cutLenInSec,
			boolean changeLocId,boolean rmRespFlag,int idv) {
		
		// The first cut keeps 100 s of extra data before and after the wanted window. The filter's
		// edge transients then land in samples that the second cut throws away.
		if(cutLenInSec != -1) {
			cutByOTime(staEvt, source, 100, 100,cutLenInSec);
		}
		saveAsSAC(staEvt, "cut");
		
		// The mean is removed here and again just before the filter, so the filter always starts
		// from zero-mean data whatever the middle steps did.
		removeMean(staEvt);
		
		//是否去除仪器响应函数
		if(rmRespFlag){
			removeResp(staEvt);
		}



		// Calibration is divided out before the rotation, so the N and E samples share the same
		// scale when they are combined.
		removeCaliFactor(staEvt);
		reverse(staEvt, source, changeLocId);
		saveAsSAC(staEvt, "reverse");
		
		//判断参数idv，速度波形转为位移波形
		if(idv==0) {
			
			velTodisp(staEvt);
		}
		removeMean(staEvt);
		// The band limits are compared by exact double equality. Only these four literal pairs
		// select the preset-coefficient filters. Any other pair gets coefficients computed from
		// the sample rate, plus a warning that lists the expected bands.
		if(loFreq==0.02d && hiFreq==0.1d){
			filter1(staEvt, degree, changeLocId);
		}
		else if(loFreq==0.02d && hiFreq==0.05d){
			filter2(staEvt, degree, changeLocId);
		}
		else if(loFreq==0.01d && hiFreq==0.05d){
			filter3(staEvt, degree, changeLocId);
		}
		else if(loFreq==0.005d && hiFreq==0.02d){
			filter4(staEvt, degree, changeLocId);
		}
		else{
			filter(staEvt, degree, loFreq, hiFreq, changeLocId);
			logger.warn("bandpass Freq range is not matched,please select bandpass freq as:\n"
			+"0.02 to 0.1 for M<4\n"
			+"0.02 to 0.05 for 4=<M<5\n"
			+"0.01 to 0.05 for 5=<M<=7.5\n"
			+"0.005 to 0.02 for M>7.5\n");
		}
		
		saveAsSAC(staEvt, "filter");
		
		resample(staEvt, resampleRate, changeLocId);
		saveAsSAC(staEvt, "resample");

		// After the first cut every trace starts at or before the origin time. With zero offsets,
		// this call therefore trims each trace to begin exactly at the origin time and last
		// cutLenInSec, or less if a trace ends sooner.
		if(cutLenInSec != -1) {
			cutByOTime(staEvt, source, 0, 0,cutLenInSec);
		}
		return staEvt;
	}

	
	
	/**
	 * Builds the Green's function traces for every station of evt from the NetCDF file, then runs
	 * the station steps on them. Calibration, rotation and response removal are not applied to
	 * these traces.
	 */
	public static EvtData preproccessGFData(EvtData evt, SourceParam source, 
			int degree,double loFreq,double hiFreq,int resampleRate, int cutLenInSec,
			boolean changeLocId,String gf_nc_filename,int idv) throws InvalidRangeException{
		
		EvtData gfEvt = findGFData(evt, source, gf_nc_filename);
		
		// findGFData returns null both on an I/O error and when a grid lookup fails, so both cases
		// end here as an InvalidRangeException.
		if(gfEvt == null) {
			logger.warn("Out of Range, terminated.");
			throw new InvalidRangeException();
		}
		
		saveAsSAC(gfEvt, "gfdata");
		// The Green's function traces are cut from their own first sample, not from an origin
		// time, to the same window length as the station data.
		cut(gfEvt, 0, cutLenInSec);
		saveAsSAC(gfEvt, "gfdata-cut");
		removeMean(gfEvt);

		if(idv==0) {
			velTodisp(gfEvt);
		}
		
		removeMean(gfEvt);
		if(loFreq==0.02d && hiFreq==0.1d){
			filter1(gfEvt, degree, changeLocId);
		}
		else if(loFreq==0.02d && hiFreq==0.05d){
			filter2(gfEvt, degree, changeLocId);
		}
		else if(loFreq==0.01d && hiFreq==0.05d){
			filter3(gfEvt, degree, changeLocId);
		}
		else if(loFreq==0.005d && hiFreq==0.02d){
			filter4(gfEvt, degree, changeLocId);
		}
		else{
			filter(gfEvt, degree, loFreq, hiFreq, changeLocId);
			logger.warn("bandpass Freq range is not matched,please select bandpass freq as:\n"
			+"0.02 to 0.1 for M<4\n"
			+"0.02 to 0.05 for 4=<M<5\n"
			+"0.01 to 0.05 for 5=<M<=7.5\n"
			+"0.005 to 0.02 for M>7.5\n");
		}
		saveAsSAC(gfEvt, "gfdata-fil");
		
		// Only the rate of channel 0 is checked. If it already equals the target rate, no channel
		// is resampled.
		if(gfEvt.getSampleRate(0)!=resampleRate) {
			resample(gfEvt, resampleRate, changeLocId);
		}
		saveAsSAC(gfEvt, "gfdata-resamp");
		return gfEvt;
	}

	/**
	 * Gives a comparison copy of the station data: cut to dataLen seconds from the origin time,
	 * scaled by calibration and demeaned, but neither rotated, filtered nor resampled.
	 */
	public static void preproccessOriginalStaData(EvtData originStaEvt,SourceParam source,int dataLen) {
		cutByOTime(originStaEvt, EvtData.source, 0, 0,dataLen);
		removeCaliFactor(originStaEvt);
		removeMean(originStaEvt);
	}
	
	/**
	 * Reads the NetCDF variables slat, slon, sdep, dist, dt and the six-dimensional gfdata. For
	 * each station it picks the nearest grid point on the four source/path axes and copies every
	 * component trace of length ntps. It returns a new EvtData holding comp traces per station, or
	 * null if the file cannot be read or any axis lookup fails.
	 */
	private static EvtData findGFData(EvtData evt, SourceParam source, String GF_nc_filename) throws InvalidRangeException {
    	
		EvtData gfEvt = null;
    	double clat = source.lat;
    	double clon = source.lon;
    	double cdepth = source.depth;
	
		NetcdfFile ncfile = null;
		try {

			ncfile = NetcdfFile.open(GF_nc_filename);

			Dimension cLatDim = ncfile.findDimension("slat");
			int clatLength = cLatDim.getLength();
			Variable slat = ncfile.findVariable("slat");
			Array slatArray = slat.read();
			
			Dimension cLonDim = ncfile.findDimension("slon");
			int clonLength = cLonDim.getLength();
			Variable slon = ncfile.findVariable("slon");
			Array slonArray = slon.read();
			
			Dimension cdepthDim = ncfile.findDimension("sdep");
			int cDepthLength = cdepthDim.getLength();
			Variable sdepth = ncfile.findVariable("sdep");
			Array sdepthArray = sdepth.read();
			
			Dimension distDim = ncfile.findDimension("dist");
			int distLength = distDim.getLength();
			Variable dist = ncfile.findVariable("dist");
			Array distArray = dist.read();
			
			Variable gfdata = ncfile.findVariable("gfdata");
			int ntps = ncfile.findDimension("ntps").getLength();
			int comp = ncfile.findDimension("comp").getLength();
			
			Variable dt = ncfile.findVariable("dt");
			// dt is the sample interval in seconds, so a dt of 0.5 gives a sample rate of 2 Hz for
			// every Green's function trace.
			double sampRate = 1 / dt.readScalarDouble();  // 计算采样率sampling rate
			
			int chns[];
			String staNames[] = evt.getAllNetStation();
			int ns = staNames.length ;  // station number
			// One TimeSeries is made for each component of each station, so the list ends up with
			// ns*comp entries in station order.
			List<TimeSeries> gfdataTS = new ArrayList<TimeSeries>(ns*comp);
			
			logger.info(String.format("Processing Epicenter lat=%.2f, lon=%.2f, depth=%.0f", clat, clon, cdepth));
			for(String s:staNames){
				String[] netsta = s.split("/");
				// The channel order of the station supplies two things: index 0 gives the station
				// location, and index 2 is the template trace cloned for every component. Each
				// station therefore needs at least three channels.
				chns = evt.getChanOrder(netsta[0],netsta[1]);
				Location sta = evt.getStationLocation(chns[0]);
				// The spherical distance is scaled by 111.19 km per degree. That product is the
				// value looked up on the dist axis and logged as the distance.
				double cdistance = SphereUtil.distOnSphere(clat,clon,sta.getLatitude(),sta.getLongtitude())*111.19;
				// The path midpoint is a plain average of the coordinates. For example, a source
				// at 30,100 and a station at 32,104 give 31,102.
				double mlat = (clat + sta.getLatitude())/2;
				double mlon = (clon + sta.getLongtitude())/2;
				logger.info(String.format("Processing sta:%s , distance=%.0f",s,cdistance));
				
				int slatIndex = 0;
				// An axis of length one always gives index 0, whatever the requested value.
				if(clatLength==1) {
					slatIndex = 0;
				}
				else {
					slatIndex = findClosestIndex(clatLength, slatArray, mlat);
				}
				if(slatIndex == -1) {
					logger.warn(String.format("Can not find mlat=%.2f from mean-lat Variable in %s.", mlat,GF_nc_filename));
					// This exception is caught by this method's own handler below, which only logs
					// it. gfEvt is therefore still null when the method returns.
					throw new InvalidRangeException();
				}
				
				int slonIndex = 0;
				if(clonLength==1) {
					slonIndex = 0;
				}
				else {
					slonIndex = findClosestIndex(clonLength, slonArray, mlon);
				}
				if(slonIndex == -1) {
					logger.warn(String.format("Can not find mlon=%.2f from mean-lon Variable in %s.", mlon,GF_nc_filename));
					throw new InvalidRangeException();
				}
				
				int sdepthIndex = 0;
				if(cDepthLength==1) {
					sdepthIndex = 0;
				}
				else {
					sdepthIndex = findClosestIndex(cDepthLength, sdepthArray, cdepth);
				}
				if(sdepthIndex == -1) {
					logger.warn(String.format("Can not find cdepth=%.0f from cdepth Variable in %s.", cdepth,GF_nc_filename));
					throw new InvalidRangeException();
				}
				
				int distIndex = 0;
				if(distLength==1) {
					distIndex = 0;
				}
				else {
					distIndex = findClosestIndex(distLength, distArray, cdistance);
				}
				if(distIndex == -1) {
					logger.warn(String.format("Can not find cdistance=%.0f from cdistance Variable in %s.", cdistance,GF_nc_filename));
					throw new InvalidRangeException();
				}
				
				logger.info(String.format("Got Parameters: mean-lat=%.2f(Index=%d), mean-lon=%.2f(Index=%d),"
						+ " depth=%.0f(Index=%d), %s distance=%.0f(Index=%d)", 
						mlat, slatIndex, mlon,slonIndex,cdepth,sdepthIndex,s,cdistance,distIndex));
				
				// The section string fixes the first four axes to single indices and keeps all
				// components and samples. The array keeps rank 6 with four leading dimensions of
				// size one, which is why ntpsPos sets those positions to 0.
				Array ntpsArray = gfdata.read(String.format("%d,%d,%d,%d,:,:",slatIndex,slonIndex,sdepthIndex,distIndex));
				Index ntpsIndex = ntpsArray.getIndex();
				for(int ntpsChn=0; ntpsChn < comp; ntpsChn++) {
					double[] staData = new double[ntps];
					for(int samp=0; samp< ntps; samp++) {
						int[] ntpsPos = new int[6];
						ntpsPos[0] = ntpsPos[1] = ntpsPos[2] = ntpsPos[3] = 0;
						ntpsPos[4] = ntpsChn;
						ntpsPos[5] = samp;
						ntpsIndex.set(ntpsPos);
						staData[samp] = ntpsArray.getDouble(ntpsIndex);
					}
					// The deep clone carries over the station's identity and timing. The auxiliary
					// id is then set to the two-digit component number, such as "00", "01" and so
					// on, so that traces of the same station differ.
					TimeSeries oneTS = (TimeSeries)CloneUtil.cloneObject(evt.getTimeSeries(chns[2]));
					oneTS.setAuxId(String.format("%02d", ntpsChn));
					oneTS.setSampleRate(sampRate);
					oneTS.setSampData(staData);
					gfdataTS.add(oneTS);
				}
			}
			// initEvtData copies the header of the station event. Its original trace list is then
			// replaced by the Green's function traces.
			gfEvt = initEvtData(evt);
			gfEvt.setTimeSeries(gfdataTS);
			
		} catch (IOException ioe) {
			logger.warn("trying to close " + GF_nc_filename, ioe);
		}
		catch(InvalidRangeException e) {
			logger.warn(e.getMessage(), e);
		}
		finally {
			if (null != ncfile)
				try {
					ncfile.close();
				} catch (IOException ioe) {
					logger.warn("trying to close " + GF_nc_filename, ioe);
				}
		}	
    	return gfEvt;
	}
	
	/**
	 * Cuts all channels to one shared window. The window starts headOffsetInSec before the origin
	 * time, or later if some trace starts later. Its length is the head offset plus dataLenInSec
	 * plus tailOffsetInSec, shortened to fit the shortest trace. Afterwards each trace's start
	 * time equals the cut start.
	 */
	public static void  cutByOTime(EvtData evt,SourceParam source,int headOffsetInSec,int tailOffsetInSec,int dataLenInSec){
		
		int tcn = evt.getTCN();
		
		long headOffsetInMS = headOffsetInSec * 1000L;
		Date startCut = new Date(source.originTime.getTime()-headOffsetInMS);
		
		for(int chn=0;chn<tcn;chn++){
			
			// A trace that starts after the origin time only raises a warning. It does not move
			// the cut start.
			if(evt.getArrivalTime(chn).after(source.originTime)){
				logger.warn(String.format("Should not happened, arrivalTime of %s is after source.originTime",evt.getStationCode(chn)));
			}
			else if(evt.getArrivalTime(chn).after(startCut)){
				logger.info(String.format("%1$s/%2$s arrivalTime:%3$tH:%3$tM:%3$tS.%3$tL is after startCutTime:%4$tH:%4$tM:%4$tS.%4$tL"
						,evt.getNetworkCode(chn),evt.getStationCode(chn),evt.getArrivalTime(chn),startCut));
				// The cut start moves to the latest trace start that is still at or before the
				// origin time, and the head offset shrinks to match. For example, with an origin
				// at 10:00:00, a head offset of 100 s and traces starting at 09:58:00 and
				// 09:58:30, the cut starts at 09:58:30 with a head offset of 90000 ms.
				startCut = evt.getArrivalTime(chn);
				headOffsetInMS = source.originTime.getTime() - evt.getArrivalTime(chn).getTime();
			}
		}
		
		// Continuing that example with dataLenInSec 120 and a tail of 100 s, the length is
		// 90000+120000+100000 = 310000 ms.
		long dataLenInMS = headOffsetInMS + dataLenInSec * 1000L +  tailOffsetInSec * 1000L;  // unit: ms
		
		
		for(int chn=0;chn<tcn;chn++) {
			// This is the time a channel has left after the cut start. Taking the minimum over all
			// channels keeps the copy below inside every trace.
			long realCutDataLen = (long)(evt.getTRL(chn)*1000.0) - (startCut.getTime()-evt.getArrivalTime(chn).getTime());
			if(dataLenInMS > realCutDataLen) {
				logger.info(String.format("%s/%s, change dataLen from %d to %d.",
						evt.getNetworkCode(chn),evt.getStationCode(chn),dataLenInMS,realCutDataLen));
				dataLenInMS = realCutDataLen;
			}
		}
		
		logger.info(String.format("Cut data from %1$tH:%1$tM:%1$tS.%1$tL, data lenght(unit:ms)=%2$d , head offset(unit:ms)=%3$d."
				,startCut,dataLenInMS,headOffsetInMS));
		
		for(int chn=0;chn<tcn;chn++){
			TimeSeries cntTS = evt.getTimeSeries(chn);
			double[] src = cntTS.getSampData();
			double sampleRate = cntTS.getSampleRate();
			// At 100 Hz, 310000 ms gives 31000 samples. For a trace that started at 09:58:00, the
			// cut begins at sample (30000 ms × 100 / 1000) = 3000.
			double[] dest = new double[(int)(dataLenInMS * sampleRate/1000)];  // total sample point count
			int startPoint = (int)((startCut.getTime()-cntTS.getArrivalTime().getTime()) * sampleRate / 1000);
			
			System.arraycopy(src, startPoint, dest, 0, dest.length);
			// Moving the start time to the cut start lets a later cutByOTime call measure offsets
			// from the new first sample.
			cntTS.setArrivalTime(startCut);
			cntTS.setSampData(dest);
		}
		saveAsSAC(evt, "ori");
	}
	
	/**
	 * Cuts every channel to dataLenInSec seconds starting startTimeInSec after its first sample,
	 * and leaves the start time unchanged. For example, at 2 Hz, a start of 0 and a length of 300
	 * s on a trace of 200 s shrinks the length to 200 s, which is 400 samples.
	 */
	public static void  cut(EvtData evt,double startTimeInSec,double dataLenInSec){
		
		int tcn = evt.getTCN();
		for(int chn=0;chn<tcn;chn++){
			TimeSeries cntTS = evt.getTimeSeries(chn);
			double[] src = cntTS.getSampData();
			double sampleRate = cntTS.getSampleRate();
			double[] dest;
			
			if(evt.getTRL(chn) < startTimeInSec+dataLenInSec) {
				dataLenInSec = evt.getTRL(chn)-startTimeInSec;
			}
			dest = new double[(int)(dataLenInSec * sampleRate)];  // total sample point count
			int startPoint = (int)(startTimeInSec * sampleRate);
			
			System.arraycopy(src, startPoint, dest, 0, dest.length);
			cntTS.setSampData(dest);
		}
	}
	
    /**
     * Subtracts each channel's arithmetic mean from its samples, so [1,2,3] becomes [-1,0,1].
     */
    private static void removeMean(EvtData staEvt){
    	
    	int tcn = staEvt.getTCN();
    	
    	for(int chn=0, count=tcn; chn<count; chn++){
    		
    		double[] dat= staEvt.getSampData(chn);
    		
    		double mean = ArrayMath.mean(dat);
    		for(int i=0;i<dat.length;i++){
    			dat[i] = dat[i] - mean ;
    		}
    		
    	}
    }
    // 移除仪器响应函数
	private static void removeResp(EvtData staEvt) {
		
		// Response removal is delegated channel by channel to tdmt_inv.rminstrresp. A failure is
		// only printed, and the loop goes on to the next channel.
		int tcn = staEvt.getTCN();
		for(int chn=0; chn < tcn; chn++){
			
			boolean respflag = tdmt_inv.rminstrresp(staEvt,chn);
			//判断响应函数是否去除
			if(respflag==false){
				System.out.println("remove response failed!\n");
			}
		}
		
	}
	/**
	 * The conversion is delegated channel by channel to tdmt_inv.chVelToDisp. A failed channel is
	 * reported and left as it was.
	 */
	private static void velTodisp(EvtData staEvt) {
		
		int tcn = staEvt.getTCN();
		for(int chn=0; chn < tcn; chn++){
			
			boolean chflag = tdmt_inv.chVelToDisp(staEvt,chn);
			//判断是否速度转为位移
			if(chflag==false){
				System.out.println("change waveform from velocity to displacement failed!\n");
			}
		}
		
	}
	
	/**
	 * Divides each sample by the channel's calibration factor and then by 10000. For example, 5000
	 * counts with a factor of 0.5 becomes 1.0. A factor of zero yields infinite or NaN samples
	 * under double arithmetic.
	 */
	private static void removeCaliFactor(EvtData staEvt){
    	
    	int tcn = staEvt.getTCN();
    	for(int chn=0, count=tcn; chn<count; chn++){
    		double califactor = staEvt.getCalibFactor(chn);
    		double[] dat= staEvt.getSampData(chn);
    		for(int i=0; i<dat.length; i++){

				dat[i] = dat[i]/califactor;
				dat[i] = dat[i]/10000.0;
    		}
    	}
    }
	
    /**
     * Applies a quarter-sine taper to the first and last perc percent of each channel. For a
     * length of 1000 and perc of 5, nz is 50. Head sample m is scaled by sin(m·π/100), rising from
     * 0, and the tail mirrors this. A perc of 0 leaves the data untouched because both loops are
     * empty.
     */
    private static void smoothHeadAndTail(EvtData staEvt, int perc){
    	
    	int tcn = staEvt.getTCN();
    	for(int chn=0; chn<tcn; chn++){
    		double[] dat = staEvt.getSampData(chn);
    		int nz = (int)(dat.length*perc/100.0);
    		double x = Math.PI/2 / nz;
    		for(int m=0; m < nz; m++) {
    			dat[m] *= (float)Math.sin(m*x);
    		}
    		
    		for(int m=dat.length-nz; m < dat.length; m++) {
    			dat[m] *= (float)Math.sin((dat.length-m)*x);
    		}
    	}
    }
    
    /**
     * For each station, finds the channels whose codes end in N and E and rotates them by the
     * source-to-station azimuth. The radial result replaces the E channel and the transverse
     * result replaces the N channel. A station lacking either component is left as it is.
     */
    private static void reverse(EvtData evt,SourceParam source,boolean changeLocId) {
    	String[] netsta = evt.getAllNetStation();
    	
    	for(String ns:netsta) {
    		
    		int idx = ns.indexOf('/');
    		String net = ns.substring(0,idx);
    		String sta = ns.substring(idx+1);
    		int[] chans = evt.getChanOrder(net, sta);
    		Location staLoc = evt.getStationLocation(chans[0]);
    		// az1 is the azimuth from the source to the station, in degrees, and is used below as
    		// the rotation angle.
    		double azimuth = SphereUtil.deltai(source.lat,source.lon,staLoc.getLatitude(),staLoc.getLongtitude()).az1;
    		
    		TimeSeries nT = null;
    		double[] nDat = null;
    		TimeSeries eT = null;
    		double[] eDat = null;

    		for(int chn:chans) {
        		String chanCode = evt.getChannelCode(chn);
        		
        		if(chanCode.endsWith("N")) {
        			nT = evt.getTimeSeries(chn);
        			nDat = evt.getSampData(chn);
        		}
        		else if(chanCode.endsWith("E")) {
        			eT = evt.getTimeSeries(chn);
        			eDat = evt.getSampData(chn);
        		}
    		}
    		
    		if(nDat != null && eDat != null) {
    			//按方位角将南北、东西分量旋转为径向(R)和切向(T)分量
    			double[] R = new double[nDat.length];
    			double[] T = new double[nDat.length];
    	    	double ang = azimuth*Math.PI/180;
    	    	for(int k=0;k<R.length;k++){
    	    		// R and T are sized from the N trace, so the E trace must be at least as long.
    	    		// At an azimuth of 90°, R equals E and T equals -N.
    	    		R[k] = nDat[k]*Math.cos(ang) + eDat[k]*Math.sin(ang);
    	    		T[k] = -nDat[k]*Math.sin(ang) + eDat[k]*Math.cos(ang);
    	    	}
    			nT.setSampData(T);
    			eT.setSampData(R);
    			
    			if(changeLocId) {
    				// Optionally tags the rotated trace's auxiliary id with "0R".
    				nT.setAuxId("0R");
    			}
    			// The first two characters of the channel code are kept and the component letter
    			// is replaced, so BHN becomes BHT and, below, BHE becomes BHR.
    			nT.setChannelCode(String.format("%s%s", nT.getChannelCode().substring(0,2),"T"));
    			if(changeLocId) {
    				eT.setAuxId("0R");
    			}
    			eT.setChannelCode(String.format("%s%s", eT.getChannelCode().substring(0,2),"R"));
    		}

    	}

    }
    

    /**
     * Computes a Butterworth bandpass of the given order for each channel's own sample rate and
     * keeps only the first returned section. It runs that section forward and backward with
     * filtfilt, so there is no phase shift. Unlike filter1 to filter4, it adds no edge padding.
     */
    private static void filter(EvtData evt,int degree,double loFreq,double hiFreq,boolean changeLocId){
    	int tcn = evt.getTCN();
    	for(int chn=0; chn < tcn; chn++){
    		double srate = evt.getSampleRate(chn);
    		Filter[] filts = ButterFilter.getButterFilter(srate, 1, "BP", degree, loFreq, hiFreq);
    		FilterDB selectFilterDB = new FilterDB();
    		selectFilterDB.setNum(filts[0].getNumCoef());
    		selectFilterDB.setDen(filts[0].getDenCoef());
    		
    		double[] filtData = Filter.filtfilt(selectFilterDB, evt.getSampData(chn));
    		evt.setSampData(chn, filtData);
    		
    		if(changeLocId)
    			evt.setAuxId(chn, "F0");
    	}
    }
    
    
    
    
    
    /******************************************
     * filter1~filter4为按采样率预设系数的带通滤波，
     * 其余采样率按上方法计算系数
     ******************************************/
    private static void filter1(EvtData evt,int degree,boolean changeLocId){							
    	int tcn = evt.getTCN();
    	
    	for(int chn=0; chn < tcn; chn++){
    		double srate = evt.getSampleRate(chn);
    		FilterDB selectFilterDB = new FilterDB();
    		int i;
    		double[] b = new double[5];
			double[] a = new double[5];
    		if(srate == 100){
    			b[0] = +6.29413562691992e-06; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.99287565374817e+00;
    			b[2] = -1.25882712538398e-05; a[2] = + 5.97866795721026e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.97870889712337e+00;
    			b[4] = + 6.29413562691992e-06; a[4] = + 9.92916593723391e-01;
       

    		}
    		else if(srate == 50){
    			b[0] = + 2.50876267240682e-05; a[0] = + 1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.98572007021102e+00;
    			b[2] = -5.01752534481363e-05; a[2] = + 5.95732394935168e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.95748724024486e+00;
    			b[4] = + 2.50876267240682e-05; a[4] = + 9.85883362094617e-01;

    	
    		}
    		else if(srate == 2){
    			b[0] = + 1.33592000278537e-02;a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+000; a[1] = -3.61132985148592e+00;
    			b[2] = -2.67184000557073e-02; a[2] = +4.92981059433736e+00;
    			b[3] = + 0.00000000000000e+000; a[3] = -3.01904898295071e+00;
    			b[4] = + 1.33592000278537e-02; a[4] = +7.00896781188400e-01;
    			
    		}
    		else if(srate == 1){
    			b[0] = + 4.61318020933104e-02; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.17477731945205e+00;
    			b[2] = -9.22636041866207e-02; a[2] = +3.88658158501051e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -2.19912328950582e+00;
    			b[4] = + 4.61318020933104e-02; a[4] = +4.91812237222575e-01;
    			
    		}
    		else{
    			logger.warn("samplerate is not matched,please select samplerate as 100.0 50.0 2.0 or 1.0\n");
    			Filter[] filts = ButterFilter.getButterFilter(srate, 1, "BP", degree, 0.02f, 0.1f);
        		b = filts[0].getNumCoef();
        		a = filts[0].getDenCoef();
    		}
    		selectFilterDB.setNum(b);
    		selectFilterDB.setDen(a);
   
    		// 首尾各延拓100秒以减小滤波边缘效应
    		double[] data1 = evt.getSampData(chn);
    		int len1 = data1.length;
    		int len2 = (int)(srate*100);
    		int len = len1+2*len2;
    		double[] data2 = new double[len];
    		for(i=0;i<len2;i++){
    			data2[i] = data1[0];
    			data2[len1+len2+i] = data1[len1-1];
    		}
    		for(i=0;i<len1;i++){
    			data2[i+len2] = data1[i];
    		}
    		double[] filtData = Filter.filtfilt(selectFilterDB, data2);
    		for(i=0;i<len1;i++){
    			data1[i] = filtData[i+len2];
    		}
    		evt.setSampData(chn, data1);
    		if(changeLocId)
    			evt.setAuxId(chn, "F0");
    	}
    } 
    
    /**
     * Same scheme as filter1 for the 0.02–0.05 Hz band: preset sets at 100, 50, 2 and 1 Hz, and a
     * computed fallback with edge padding otherwise.
     */
    private static void filter2(EvtData evt,int degree,boolean changeLocId){
    	int tcn = evt.getTCN();
    	for(int chn=0;chn<tcn;chn++){
    		double srate = evt.getSampleRate(chn);
    		FilterDB selectFilterDB = new FilterDB();
    		int i;
    		double[] b = new double[5];
			double[] a = new double[5];
    		if(srate == 100){
    			b[0] = +8.87132190620085e-07; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.99732638139121e+00;
    			b[2] = -1.77426438124017e-06; a[2] = + 5.99199059344748e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.99200203218034e+00;
    			b[4] = +8.87132190620085e-07; a[4] = +9.97337820139631e-01;
    		}
    		else if(srate == 50){
    			b[0] = + 3.54360718813343e-06; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.99463701241798e+00;
    			b[2] = -7.08721437626685e-06; a[2] = + 5.98395683653255e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.98400255134676e+00;
    			b[4] = +3.54360718813343e-06; a[4] = +9.94682727480893e-01;
    		}
    		else if(srate == 2){
    			b[0] = +2.08056713549354e-03; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.84781149686880e+00;
    			b[2] = -4.16113427098707e-03; a[2] = + 5.57216013783756e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.59947207536971e+00;
    			b[4] = +2.08056713549354e-03; a[4] = +8.75214548253681e-01;
    		}
    		else if(srate == 1){
    			b[0] = +7.82020803349050e-03; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.66102925645485e+00;
    			b[2] = -1.56404160669810e-02; a[2] = + 5.09866291711956e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.20227713766828e+00;
    			b[4] = +7.82020803349050e-03; a[4] = +7.66006600943262e-01;

    		}
    		else{
    			System.out.println("samplerate is not matched,please select samplerate as 100.0 50.0 2.0 or 1.0\n");
    			Filter[] filts = ButterFilter.getButterFilter(srate, 1, "BP", degree, 0.02f, 0.05f);
        		b = filts[0].getNumCoef();
        		a = filts[0].getDenCoef();
    		}
    		selectFilterDB.setNum(b);
    		selectFilterDB.setDen(a);
   
    		// The same 100 s constant-value padding as filter1 is used, and only the unpadded
    		// middle of the filtered array is written back into the channel.
    		double[] data1 = evt.getSampData(chn);
    		int len1 = data1.length;
    		int len2 = (int)(srate*100);
    		int len = len1+2*len2;
    		double[] data2 = new double[len];
    		for(i=0;i<len2;i++){
    			data2[i] = data1[0];
    			data2[len1+len2+i] = data1[len1-1];
    		}
    		for(i=0;i<len1;i++){
    			data2[i+len2] = data1[i];
    		}
    		double[] filtData = Filter.filtfilt(selectFilterDB, data2);
    		for(i=0;i<len1;i++){
    			data1[i] = filtData[i+len2];
    		}
    		evt.setSampData(chn, data1);
    		if(changeLocId)
    			evt.setAuxId(chn, "F0");
    	}
    }
    
    /**
     * Same scheme for the 0.01–0.05 Hz band. The 50 Hz and 1 Hz sets repeat filter1's 100 Hz and 2
     * Hz sets. Halving both the band and the rate gives the same band relative to Nyquist: 0.01/25
     * = 0.02/50.
     */
    private static void filter3(EvtData evt,int degree,boolean changeLocId){
    	int tcn = evt.getTCN();
    	for(int chn=0;chn<tcn;chn++){
    		double srate = evt.getSampleRate(chn);
    		FilterDB selectFilterDB = new FilterDB();
    		int i;
    		double[] b = new double[5];
			double[] a = new double[5];
    		if(srate == 100){
    			b[0] = +1.57630228048831e-06; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.99644175304611e+00;
    			b[2] = -3.15260456097661e-06; a[2] = + 5.98933551581887e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.98934576548816e+00;
    			b[4] = +1.57630228048831e-06; a[4] =  +9.96452002719292e-01;
    		}
    		else if(srate == 50){
    			b[0] = + 6.29413562691992e-06; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.99287565374817e+00;
    			b[2] = -1.25882712538398e-05; a[2] = + 5.97866795721026e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.97870889712337e+00;
    			b[4] = +6.29413562691992e-06; a[4] = +9.92916593723391e-01;
    		}
    		else if(srate == 2){
    			b[0] = +3.62168151488941e-03; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.81325425602585e+00;
    			b[2] = -7.24336302977882e-03; a[2] = + 5.46451668975380e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.48842176300383e+00;
    			b[4] = +3.62168151488941e-03; a[4] = +8.37181651256022e-01;

    		}
    		else if(srate == 1){
    			b[0] = +1.33592000278537e-02; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.61132985148592e+00;
    			b[2] = -2.67184000557073e-02; a[2] = + 4.92981059433736e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.01904898295071e+00;
    			b[4] = +1.33592000278537e-02; a[4] = +7.00896781188400e-01;

    		}
    		else{
    			System.out.println("samplerate is not matched,please select samplerate as 100.0 50.0 2.0 or 1.0\n");
    			Filter[] filts = ButterFilter.getButterFilter(srate, 1, "BP", degree, 0.01f, 0.05f);
        		b = filts[0].getNumCoef();
        		a = filts[0].getDenCoef();
    		}
    		selectFilterDB.setNum(b);
    		selectFilterDB.setDen(a);
   
    		// The padding and the copy back work exactly as in filter1, with len2 equal to 100 s
    		// of samples at this channel's rate.
    		double[] data1 = evt.getSampData(chn);
    		int len1 = data1.length;
    		int len2 = (int)(srate*100);
    		int len = len1+2*len2;
    		double[] data2 = new double[len];
    		for(i=0;i<len2;i++){
    			data2[i] = data1[0];
    			data2[len1+len2+i] = data1[len1-1];
    		}
    		for(i=0;i<len1;i++){
    			data2[i+len2] = data1[i];
    		}
    		double[] filtData = Filter.filtfilt(selectFilterDB, data2);
    		for(i=0;i<len1;i++){
    			data1[i] = filtData[i+len2];
    		}
    		evt.setSampData(chn, data1);
    		if(changeLocId)
    			evt.setAuxId(chn, "F0");
    	}
    }
    
    
    
    
    /**
     * Same scheme for the 0.005–0.02 Hz band, using preset sets at the four standard rates and
     * computed coefficients with padding for any other rate.
     */
    private static void filter4(EvtData evt,int degree,boolean changeLocId){
    	int tcn = evt.getTCN();
    	for(int chn=0;chn<tcn;chn++){
    		double srate = evt.getSampleRate(chn);
    		FilterDB selectFilterDB = new FilterDB();
    		int i;
    		double[] b = new double[5];
			double[] a = new double[5];
    		if(srate == 100){
    			b[0] = +2.21884960616638e-07; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.99866634601039e+00;
    			b[2] = -4.43769921233276e-07; a[2] = + 5.99600071553521e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.99600239251309e+00;
    			b[4] = +2.21884960616638e-07; a[4] = +9.98668022988432e-01;
    		}
    		else if(srate == 50){
    			b[0] = + 8.87155410198921e-07; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.99733111564338e+00;
    			b[2] = -1.77431082039784e-06; a[2] = + 5.99200005563283e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.99200676012659e+00;
    			b[4] = +8.87155410198921e-07; a[4] = +9.97337820139630e-01;
    		}
    		else if(srate == 2){
    			b[0] = +5.37169775055685e-04; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.93143898093520e+00;
    			b[2] = -1.07433955011137e-03; a[2] = + 5.79847144617436e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.80256042785724e+00;
    			b[4] = +5.37169775055685e-04; a[4] = +9.35528904979180e-01;

    		}
    		else if(srate == 1){
    			b[0] = +2.08056713552316e-03; a[0] = +1.00000000000000e+00;
    			b[1] = + 0.00000000000000e+00; a[1] = -3.85925619825728e+00;
    			b[2] = -4.16113427104632e-03; a[2] = + 5.59423437338994e+00;
    			b[3] = + 0.00000000000000e+00; a[3] = -3.61017813077089e+00;
    			b[4] = +2.08056713552316e-03; a[4] = +8.75214548253683e-01;
    		}
    		else{
    			System.out.println("samplerate is not matched,please select samplerate as 100.0 50.0 2.0 or 1.0\n");
    			Filter[] filts = ButterFilter.getButterFilter(srate, 1, "BP", degree, 0.005f, 0.02f);
        		b = filts[0].getNumCoef();
        		a = filts[0].getDenCoef();
    		}
    		selectFilterDB.setNum(b);
    		selectFilterDB.setDen(a);
   
    		// The padding is the same as in the other preset filters. At 100 Hz, len2 is 10000
    		// samples on each side.
    		double[] data1 = evt.getSampData(chn);
    		int len1 = data1.length;
    		int len2 = (int)(srate*100);
    		int len = len1+2*len2;
    		double[] data2 = new double[len];
    		for(i=0;i<len2;i++){
    			data2[i] = data1[0];
    			data2[len1+len2+i] = data1[len1-1];
    		}
    		for(i=0;i<len1;i++){
    			data2[i+len2] = data1[i];
    		}
    		double[] filtData = Filter.filtfilt(selectFilterDB, data2);
    		for(i=0;i<len1;i++){
    			data1[i] = filtData[i+len2];
    		}
    		evt.setSampData(chn, data1);
    		if(changeLocId)
    			evt.setAuxId(chn, "F0");
    	}
    }
    
    /**
     * Decimates each channel by keeping every step-th sample, with the step truncated to an
     * integer. For example, going from 100 Hz to 1 Hz with 36000 samples gives a step of 100 and
     * 360 output samples. The optional auxiliary id "S0" marks resampled traces.
     */
    private static void resample(EvtData evt,int resampleRate,boolean changeLocId){
    	
    	int tcn = evt.getTCN();
    	
    	for(int chn=0;chn<tcn;chn++){
    		
    		TimeSeries ts = evt.getTimeSeries(chn);
    		double sampleRate = ts.getSampleRate();
    		double[] src = ts.getSampData();
    		
    		// 按整数步长抽取样点
    		double[] resampleDat = new double[(int)(src.length*resampleRate/sampleRate)];
    		int step = (int)(sampleRate/resampleRate);
    		for(int i=0, index=0;i<src.length && index < resampleDat.length; i+=step, index++){
    			resampleDat[index] = src[i];
    		}
    		
    		
    		ts.setSampleRate(resampleRate);
    		ts.setSampData(resampleDat);
    		
    		if(changeLocId) {
    			ts.setAuxId("S0");
    		}
    	}
    }
	
	/**
	 * Builds a new SeedVolume that copies the header of the given event and its no-data cleaning
	 * flag. Its trace list holds the same TimeSeries objects as the source event.
	 */
	private static EvtData initEvtData(EvtData cloneEvt){
		EvtData evt = new SeedVolume();
		evt.setEvtData(cloneEvt);
		evt.setCleanNodataChannel(cloneEvt.isCleanNodataChannel());
        
		int nchn = cloneEvt.getTCN();
		List<TimeSeries> tsList = new ArrayList<TimeSeries>(nchn);
		for(int chn=0; chn < nchn; chn++){
			tsList.add(cloneEvt.getTimeSeries(chn));
		}
		evt.setTimeSeries(tsList);
		return evt;
	}
	
	/**
	 * Scans an axis assumed to be ascending for the first value at or above d, then returns
	 * whichever of it and the previous value is nearer, with ties going to the lower index. For
	 * example, with axis [0,10,20] and d=14, 20-14=6 is not less than 14-10=4, so the result is 1.
	 */
	private static int findClosestIndex(int len,Array ar,double d) {
		int index = -1;
		for(int i=0; i < len; i++) {
			double val = ar.getDouble(i);
			
			if(d <= val) {
				if(i==0) {
					// A value at or below the first grid value snaps to index 0 and logs that it
					// is out of range.
					index = 0;
					logger.warn(String.format("Index=0, value exceed the range %f-%f",ar.getDouble(0),ar.getDouble(len-1)));
					System.out.println("Index=0, "+d+" exceed the range"+" "+ar.getDouble(0)+"-"+ar.getDouble(len-1));
				}
				else{
					index = (val - d < d - ar.getDouble(i-1))?i:i-1;
					logger.info(String.format("Index=%d, Val=%f",index,ar.getDouble(index)));
				}
				break;
			}
		}
		// This check runs after the scan. A value above the last grid value snaps to the last
		// index, and -1 is returned only when neither branch assigns an index.
		if(d > ar.getDouble(len-1)) {
			index = len-1;
			logger.warn(String.format("Index=0, value exceed the range %f-%f",ar.getDouble(0),ar.getDouble(len-1)));
			System.out.println("Index=0, "+d+" exceed the range"+" "+ar.getDouble(0)+"-"+ar.getDouble(len-1));
		}
		return index;
	}
	
	/**
	 * Writes all channels as SAC files into sys/<subOutDIR> under the working directory. Each
	 * directory level is created separately because mkdir makes only one level.
	 */
	private static void saveAsSAC(EvtData evt,String subOutDIR) {
		if(!saveSAC) {
			return;
		}
		try {		
			String outDIR = "sys";
			File outDir = new File(outDIR);
			if(!outDir.exists()) {
				outDir.mkdir();
			}
			
			File subOutDir = new File(outDir, subOutDIR);
			if(!subOutDir.exists()) {
				subOutDir.mkdir();
			}
			
			SAC.evtData2SAC(evt, subOutDir, true);
		
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}
	
    
    
	}

	/**
	 * Writes the event id, the source parameters and the full result text to the inversionResult
	 * logger. SaveTime is the time of writing, not the origin time.
	 */
	public static void write2LogFile(String eventId,tdmt_inv inversionResult){
    	logger.info(String.format("Writing Inversion Result of %s to file......", eventId));
    	
    	resLog.info(String.format("\n######## Inversion Result of [%s] ########", eventId));
    	
    	SourceParam source = inversionResult.src;
    	if(source != null){
    		resLog.info(String.format("Net=%s", source.getNetCode()));
    		resLog.info(String.format("SaveTime=%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL",new Date()));
    		resLog.info(String.format("OTime=%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL",source.originTime));
    		resLog.info(String.format("%s=%.1f","M",source.getM()));
    		resLog.info(String.format("Lat=%.2f",source.lat));
    		resLog.info(String.format("Lon=%.2f",source.lon));
    		resLog.info(String.format("Depth=%.0f",source.depth));
    	}

    	resLog.info(inversionResult.toLogFullString());
    }
	
    
    /**
     * Overwrites filename with inv.toString(). I/O errors are logged, and the writer is closed in
     * finally.
     */
    public static boolean write2InvFile(String filename,tdmt_inv inv){
    	
    	BufferedWriter bufWriter = null;
    	
    	try {
			File invFile = new File(filename);
			bufWriter = new BufferedWriter(new FileWriter(invFile));
			bufWriter.write(inv.toString());
			bufWriter.flush();
			logger.info(String.format("finish writing inv String to %s .", invFile.getAbsolutePath()));
			return true;
		} catch (FileNotFoundException e) {
			logger.warn(e.getMessage(),e);
		} catch (IOException e) {
			logger.warn(e.getMessage(),e);
		}
		finally{
			try{
				if(bufWriter != null)
					bufWriter.close();
			}catch(IOException e){
				logger.warn(e.getMessage(),e);
			}
		}
		
		return true;
    }
    
    /**
     * Stores the result only when a service is present and catalogId exists in the Catalog table.
     * It then parses inv.toString() into a Momenttensor and writes it under that catalog id.
     */
    public static boolean write2DB(String catalogId,tdmt_inv inv,SeedVolumeService svs){
    	if(svs == null){
    		logger.warn("SeedVolumeService = null.");
    		return false;
    	}
    	
    	String catalogIDInDB = null;
    	if(catalogId != null) {
    		Catalog ca = svs.findCatalog(catalogId);
    		if(ca == null){
    			logger.warn(String.format("Can not find %s in Catalog Table",catalogId));
    			return false;
    		}
    		catalogIDInDB = catalogId;

    	}
    	else {
			logger.warn("Only events in DB is allowed to submit the moment tensor result.");
			return false;
		}
    	
    	Momenttensor mt = Momenttensor.parse(inv.toString(), 1 );
    	svs.writeMomenttensor(catalogIDInDB,mt);
    	
		return true;
    }

	/**
	 * Looks up the Green's function traces for evt and writes them as SAC files into sys/<toDir>.
	 * The write happens only while saveSAC is true.
	 */
	public static void exportGFDataToSAC(EvtData evt,SourceParam source, String GF_nc_filename,String toDir) throws InvalidRangeException {
		EvtData gfEvt = findGFData(evt, source, GF_nc_filename);
		
		saveAsSAC(gfEvt, toDir);
	}
}
