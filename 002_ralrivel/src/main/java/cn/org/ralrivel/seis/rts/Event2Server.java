/*
 * Replays recorded event waveforms to an upload server as MiniSEED records. run walks the event
 * directory in sorted order and reads each file into EvtData. processEvtData then turns every
 * channel's samples into Steim-2 records through processTimeSeries. A background thread started by
 * connectServer logs in and drains the shared bounded queue into the upload client. The caller
 * fills that queue either paced by record end time against the wall clock, or all at once in
 * channel order, and closeServer ends each file by stopping and joining that thread before the
 * client quits.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.liss.port.MiniSeedHeaderFilter;
import cn.org.ralrivel.liss.port.SSSUploadClient;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedHeader;
import edu.iris.timeutils.TimeStamp;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class Event2Server implements Runnable{
	static Logger logger = Logger.getLogger(Event2Server.class);
	private SSSUploadClient sssClient=null;
	private MiniSeedHeaderFilter miniSeedHeaderFilter = null;
	private String eventDirectory;
	private Map<String,String> stationMap=null;
	private EvtData evtData;
	private String defaultNetworkId="DZ";
	private boolean orderByTime=true;
	private boolean moveToCurrentTime=false;
	private int maxLength=Integer.MAX_VALUE;
	private NotifyAction notifyAction;
	/**
	 * Per-channel record lists, filled only in time-ordered mode and drained by the pacing loop in
	 * processEvtData; processTimeSeries replaces the list of a channel locator it sees again.
	 */
	private Hashtable<ChannelLocator,List<byte[]>> glist=new Hashtable<ChannelLocator,List<byte[]>>();
	/**
	 * Header parser reused for every record; only the thread running processEvtData touches it.
	 */
	private MiniSeedHeader msh=new MiniSeedHeader();
	private boolean packMode=true;
	
	/**
	 * Holds at most 8192 records; producers retry offer once a second until the uploader thread
	 * makes room, and clear it once that thread has ended.
	 */
	private BlockingDeque<byte[]> queue = new LinkedBlockingDeque<byte[]>(8192);
	/**
	 * Uploader thread, created anew by each connectServer call; producers check isAlive on it
	 * while offering records.
	 */
	Thread r=null;
	
	@Override
	public void run() {
		try{
			processDirectory(new File(eventDirectory));
		}catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		} 
	}
	
	private void connectServer(final String[] stnCodes) throws Exception {
		r=new Thread(){
			 
			@Override
			public void run(){
				try{
					// Logs in again each time storeRealTimeStream returns, until stopUpload has
					// been requested. Any exception ends the loop, and the queue is then cleared
					// so producers stuck in offer can proceed.
					for(;;){
						sssClient.setTimeout(60000);
						sssClient.login();
						logger.info("Log into SSS.");
						if(notifyAction!=null){
							notifyAction.action();
						}
						sssClient.storeRealTimeStream(stnCodes,queue);
						if(sssClient.isStopUpload()) break;
					}
				}catch(Exception ex){
					logger.warn(ex.getMessage(),ex);
				}
				queue.clear();
			}
		};
		r.start();
	}
	
	/**
	 * Order matters: the stop flag is set first, join waits for the uploader loop to exit, and
	 * only then does the client quit, so quit never overlaps an active storeRealTimeStream.
	 */
	private void closeServer() throws Exception {
		sssClient.stopUpload();
		r.join();
		sssClient.quit();
	}
	
	/**
	 * Recurses depth first with entries sorted by path name, so files are replayed in name order;
	 * a directory that cannot be listed yields null and is skipped.
	 */
	private void processDirectory(File dir) throws Exception {
		if (dir.isFile()) {
			processFile(dir);
			return;
		}
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				processDirectory(files[i]);
			} else {
				processFile(files[i]);
			}
		}
	}
	
	/**
	 * Builds one net/station code per channel. For example, net XX and station N.ABC, with
	 * stationMap mapping ABC to XYZ, gives defaultNetworkId/XYZ, such as DZ/XYZ. stationMap must
	 * be set, since it is read for every channel.
	 */
	public void processEvtData() throws Exception{
		int tch=evtData.getTCN();
		String[] stnCodes=new String[tch];
		for (int i = 0; i < tch; i++) {
			ChannelLocator cl=evtData.getChannelLocator(i);
			String net=cl.getNetCode();
			if(net.equals("XX")){
				net=this.defaultNetworkId;
				logger.info("rename networkID to default: "+net);
			}
			String sta=cl.getStationCode();
			if(sta.startsWith("N.")){
				sta=sta.substring(2);
			}
			String stn=stationMap.get(sta);
			if(stn!=null){
				stnCodes[i]=net+"/"+stn;
				logger.info("rename "+sta+" to "+stn);
			}else{
				stnCodes[i]=net+"/"+sta;
			}
		}
		// Shifting to current time forces time ordering and hands the first channel's arrival time
		// to the header filter, which must then be set. This has to happen before
		// processTimeSeries runs the filter on each record.
		if(this.moveToCurrentTime){
			this.orderByTime=true;
			long startTime=this.evtData.getArrivalTime(0).getTime();
			miniSeedHeaderFilter.setMoveToCurrentTime(true, startTime);
		}
		if(orderByTime){
			logger.info("Processing time series...");
			int maxSize=-1;
			for (int i = 0; i < tch; i++) {
				int size=processTimeSeries(evtData.getTimeSeries(i),stnCodes[i]);
				if(size>maxSize) maxSize=size;
			}
			logger.info("Processed all time series");
			logger.info("sort waveform by time.");
			connectServer(stnCodes);
			logger.info("connected SSS");
			// baseTime maps data time to wall time: with the first arrival at 1,000,000 ms, a
			// record ending at 1,010 s is released about 10 s after this line. When the filter
			// shifts times, the stored headers already carry current times, so the offset is 0.
			long baseTime=System.currentTimeMillis()-evtData.getArrivalTime(0).getTime();
			if(this.moveToCurrentTime) {
				baseTime=0;
			}
			boolean hasData=true;
			boolean busy=true;
			Collection<List<byte[]>> c=this.glist.values();
			// Each pass releases at most the head record of each channel, once its end time has
			// passed in replay time. The loop sleeps 1 ms only after a pass that released nothing
			// and ends when every list is empty.
			while(hasData){
				hasData=false;
				if(!busy) Thread.sleep(1);
				busy=false;
				for(List<byte[]> list:c){
					if(list.size()>0){
						hasData=true;
						byte[] mbuf = list.get(0);
						msh.setHead(mbuf);
						long now=System.currentTimeMillis();
						// The header end time is in seconds, so it is scaled to milliseconds
						// before the offset is added.
						if(msh.getEndTime()*1000.+baseTime<now){
							while(!this.queue.offer(mbuf, 1, TimeUnit.SECONDS))
								if(!r.isAlive()) this.queue.clear();
							list.remove(0);
							busy=true;
						}
					}
				}				
			}
			logger.info("sent waveform to SSS");
		}else{
			this.connectServer(stnCodes);
			logger.info("connected SSS");
			for (int i = 0; i < tch; i++) {
				processTimeSeries(evtData.getTimeSeries(i),stnCodes[i]);
			}
			logger.info("sent waveform to SSS");
		}
		closeServer();
		logger.info("closed SSS");
	}

	/**
	 * A file that fails to parse is logged and skipped; evtData is reset first so the previous
	 * file's data is not replayed again.
	 */
	private void processFile(File evtFile) throws Exception {
		logger.info("Processing " + evtFile);

		evtData = null;
		try {
			evtData = EvtData.readEvtData(evtFile.getPath());
		} catch (Exception ex) {
			logger.info(ex.getMessage(), ex);
		}
		if (evtData != null) {
			processEvtData();
		} else {
			logger.warn("could not process " + evtFile);
		}
	}
	
	//转换后的size
	private int processTimeSeries(TimeSeries ts,String netStation) throws Exception {
		// Registers a fresh list under the channel locator before encoding. In time-ordered mode
		// records collect there; otherwise they go straight to the queue and the returned size is
		// 0.
		List<byte[]> list=new LinkedList<byte[]>();
		glist.put(ts.getChannelLocator(), list);
		short steimLevel = 2;
		short dframes = 7;
		GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(
				steimLevel, dframes);
		cmsr.setStartTime(new TimeStamp(ts.getArrivalTime().getTime()));
		cmsr.setSampleRate((int) ts.getSampleRate());
		int idx=netStation.indexOf('/');
		cmsr.setStationInfo(netStation.substring(0, idx), netStation.substring(idx+1), ts.getAuxId(),
				ts.getChannelCode());
		cmsr.setActivityFlag(0);
		cmsr.setCaliFlag(0);

		double[] sdata = ts.getSampData();
		int srate = (int) ts.getSampleRate();
		int nsamps=sdata.length;
		// maxLength caps the replay at that many seconds; the long multiply keeps srate times the
		// default Integer.MAX_VALUE from overflowing. For example, 100 Hz and 60 gives 6000
		// samples, and a value of 0 or less sends all samples.
		if(maxLength>0)
			nsamps=(int)Math.min((long)srate*maxLength, sdata.length);
		int[] buf=new int[nsamps];
		// Samples are truncated toward zero to int for Steim encoding.
		for(int j=0;j<buf.length;j++)
			buf[j]=(int)sdata[j];

		// Pack mode encodes the whole series in one call and queues every frame the encoder
		// returns; a short encode count is only logged.
		if(packMode){
			
		int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);
		if (nSamps != buf.length) {
			logger.warn("Error in compressing data");
		}

		Vector<?> vec = cmsr.getComressFrame();
		Enumeration<?> frames = vec.elements();
		while (frames.hasMoreElements()) {
			byte[] msBytes = (byte[]) frames.nextElement();
			if(this.orderByTime){
				list.add(filtMiniSeedHead(msBytes));
			}else{
				byte[] bb = filtMiniSeedHead(msBytes);
				while(!this.queue.offer(bb, 1, TimeUnit.SECONDS))
					if(!r.isAlive()) this.queue.clear();
			}
		}
		}else{
			// Unpacked mode encodes one second at a time, each chunk stamped i seconds after the
			// arrival time. Leftover samples short of a full second are not sent; for example, 250
			// samples at 100 Hz give two chunks.
			int[] samps=new int[srate];
			int n=buf.length/srate;
			for(int i=0;i<n;i++){
				cmsr.setStartTime(new TimeStamp(ts.getArrivalTime().getTime()+i*1000));
				for(int j=0;j<srate;j++)
					samps[j]=buf[i*srate+j];
				int nSamps = cmsr.encodeMiniSeedRecord(samps, srate);
				if (nSamps != srate) {
					logger.warn("Error in compressing data");
				}

				Vector<?> vec = cmsr.getComressFrame();
				Enumeration<?> frames = vec.elements();
				while (frames.hasMoreElements()) {
					byte[] msBytes = (byte[]) frames.nextElement();
					if(this.orderByTime){
						list.add(filtMiniSeedHead(msBytes));
					}else{
						byte[] bb = filtMiniSeedHead(msBytes);
						// Here a full queue drops its oldest record to make room instead of
						// checking the uploader thread.
						while(!this.queue.offer(bb, 1, TimeUnit.SECONDS)){
							this.queue.poll();
						};
					}
				}
			}			
		}
		return list.size();
	}
	
	/**
	 * Without a filter, records pass through unchanged.
	 */
	private byte[] filtMiniSeedHead(byte[] buf) {
		if(miniSeedHeaderFilter==null)
			return buf;
		return miniSeedHeaderFilter.filter(buf);
	}

	public String getEventDirectory() {
		return eventDirectory;
	}

	public void setEventDirectory(String eventDirectory) {
		this.eventDirectory = eventDirectory;
	}

	public SSSUploadClient getSssClient() {
		return sssClient;
	}

	public void setSssClient(SSSUploadClient sssClient) {
		this.sssClient = sssClient;
	}

	public void setMiniSeedHeaderFilter(MiniSeedHeaderFilter miniSeedHeaderFilter) {
		this.miniSeedHeaderFilter = miniSeedHeaderFilter;
	}

	/**
	 * Loads logging and the Spring context from files in the working directory. A single argument
	 * overrides the configured event directory, and run executes on the calling thread before the
	 * context closes.
	 */
	public static void main(String[] args) throws IOException {
		Log4jConfig.loadForMain("Event2Server.properties");
		FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext(new String[]{"Event2Server.xml"});
		Event2Server event2Server=(Event2Server)ctx.getBean("event2Server");
		if(args.length==1){
			event2Server.setEventDirectory(args[0]);
		}
		event2Server.run();
		ctx.close();
	}

	public String getDefaultNetworkId() {
		return defaultNetworkId;
	}

	public void setDefaultNetworkId(String defaultNetworkId) {
		this.defaultNetworkId = defaultNetworkId;
	}

	public Map<String,String> getStationMap() {
		return stationMap;
	}

	public void setStationMap(Map<String,String> stationMap) {
		this.stationMap = stationMap;
	}

	public boolean isOrderByTime() {
		return orderByTime;
	}

	/**
	 * 是否按时间顺序重放EVT文件
	 * @param orderByTime true:先将EVT中所有台站XX通道的波形数据排序，在按时间先后顺序发送给DZ操作员站<br/>
	 *   false:依次发送每个台站XX通道的波形数据
	 */
	public void setOrderByTime(boolean orderByTime) {
		this.orderByTime = orderByTime;
	}
	
	public void setEvtData(EvtData evtData) {
		this.evtData = evtData;
	}

	public NotifyAction getNotifyAction() {
		return notifyAction;
	}

	public void setNotifyAction(NotifyAction notifyAction) {
		this.notifyAction = notifyAction;
	}

	public boolean getPackModel() {
		return packMode;
	}

	public void setPackModel(boolean packModel) {
		this.packMode = packModel;
	}

	public void setMoveToCurrentTime(boolean moveToCurrentTime) {
		this.moveToCurrentTime = moveToCurrentTime;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
