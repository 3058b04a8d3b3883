/*
 * Replays MiniSEED files from a directory tree to an upload server as fixed 512-byte records. In
 * time-ordered mode, run first scans every file into per-channel lists and derives the net/station
 * codes; syncProcess then releases records paced against the wall clock from the median channel
 * start. Otherwise process streams records to the queue file by file, as fast as the queue accepts
 * them. Both feed a bounded queue drained by a daemon thread that logs in and retries after a
 * minute on failure, and both end with closeServer.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.liss.port.MiniSeedHeaderFilter;
import cn.org.ralrivel.liss.port.SSSUploadClient;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.MiniSeedHeader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class MiniSeed2Server implements Runnable{
	static Logger logger = Logger.getLogger(MiniSeed2Server.class);
	private SSSUploadClient sssClient=null;
	private String eventDirectory;
	/**
	 * Taken from configuration in streaming mode; overwritten from the scanned channels in
	 * time-ordered mode.
	 */
	private String[] stnCodes;
	private MiniSeedHeaderFilter miniSeedHeaderFilter=null;
	private Map<String,String> stationMap=null;
	private boolean orderByTime=true;
	private boolean moveToCurrentTime=false;
	/**
	 * Seconds to skip at the start of each channel within each file; see scanMiniSeedFile.
	 */
	private int ignorePreLength=0;
	private NotifyAction notifyAction;
	private Hashtable<ChannelLocator,List<byte[]>> glist=new Hashtable<ChannelLocator,List<byte[]>>();
	private MiniSeedHeader msh=new MiniSeedHeader();
	private BlockingDeque<byte[]> queue = new LinkedBlockingDeque<byte[]>(8192);
	

	public void run() {
		// Shifting to current time needs the scanned lists, so it forces time ordering.
		if(moveToCurrentTime==true) orderByTime=true;
		if(orderByTime){
			scanDirectory(new File(eventDirectory));
			Set<String> ss=new HashSet<String>();
			// Codes are collected into a set, so several channels of one station yield a single
			// net/station entry.
			for(ChannelLocator cl:this.glist.keySet()){
				ss.add(cl.getNetCode()+"/"+cl.getStationCode());
			}
			this.stnCodes=new String[ss.size()];
			ss.toArray(this.stnCodes);
		}
			
		Thread r=new Thread(){
			 
			@Override
			public void run(){
				// Loops for the life of the process: a normal return from storeRealTimeStream logs
				// in again at once, while an exception waits 60 s first. The thread is a daemon so
				// it does not keep the JVM alive after main returns.
				for(;;){
					try{
						sssClient.setTimeout(60000);
						sssClient.login();
						logger.info("Log into SSS.");
						if(notifyAction!=null){
							notifyAction.action();
						}
						sssClient.storeRealTimeStream(stnCodes,queue);
					}catch(Exception ex){
						logger.warn(ex.getMessage(),ex);
						try {
							Thread.sleep(60000);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		
		r.setDaemon(true);
		r.start();
		if(orderByTime){
			try{
				syncProcess();
			}catch(Exception ex){
				logger.warn(ex.getMessage(), ex);
			}
			
		}else
			this.process();
		
	}
	
	public void process(){
		try {
			processDirectory(new File(eventDirectory));
			closeServer();
			logger.info("closed SSS");
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}
	
	private void scanDirectory(File dir) {
		if (dir.isFile()) {
			scanMiniSeedFile(dir);
			return;
		}
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				scanDirectory(files[i]);
			} else {
				scanMiniSeedFile(files[i]);
			}
		}
	}
	
	private void scanMiniSeedFile(File msf){
		logger.info("scan "+msf.getPath());
		DataInputStream bis = null;
		byte[] buf=new byte[512];
		// Only whole 512-byte records are read; a trailing partial record is ignored.
		int nsize=(int)(msf.length()/512);
		logger.info("size = "+nsize);
		try{
			// First start time per channel, kept separately for each file.
			Hashtable<ChannelLocator,Double> firstTbl=new Hashtable<ChannelLocator, Double>(128);
			bis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(msf.getPath()), 8192));
			for(int i=0;i<nsize;i++){
				buf=new byte[512];
				bis.readFully(buf);
				// Keeps only records whose byte 6 is D, Q or R and whose byte 7 is a space;
				// anything else is skipped without parsing the header.
				if((buf[6]<'D'&&buf[6]>'R')||buf[7]!=' '||(buf[6]!='D'&&buf[6]!='Q'&&buf[6]!='R'))
					continue;
				msh.setHead(buf);
				ChannelLocator cl=new ChannelLocator(msh.getNetwork(), msh.getStation(), msh.getLocID(), msh.getChannel());
				List<byte[]> list=this.glist.get(cl);
				if(list==null){
					list=new LinkedList<byte[]>();
					this.glist.put(cl, list);
				}
				Double st=firstTbl.get(cl);
				if(st==null){
					st=msh.getStartTime();
					firstTbl.put(cl, st);
				}
				// Trims the head of each channel in this file: with a first start of 100.0 s and
				// ignorePreLength 30, only records starting after 130.0 s are kept. The comparison
				// is strict, so the first record is dropped even at 0.
				if(msh.getStartTime()-this.ignorePreLength>st)
					list.add(buf);
			}
			bis.close();
		}catch(EOFException ex){
			logger.info("EOF: "+msf.getPath());
		}catch(IOException ioEx){
			logger.warn(ioEx.getMessage());			
			logger.warn("could not process " + msf);
		}
	}
	
	public void syncProcess() throws Exception{
		int maxSize=-1;
		double[] ssec=new double[glist.size()];
		int n=0;
		for(List<byte[]> lst:this.glist.values()){
			int size=lst.size();
			if(size==0) continue;
			if(size>maxSize) maxSize=size;
			msh.setHead(lst.get(0));
			ssec[n++]=msh.getStartTime();
		}
		// median start time over the channels that hold data
		Arrays.sort(ssec, 0, n);
		logger.info("sort waveform by time.");
		// For example, starts of 30, 10 and 12 s sort to index 1, giving 12 s; with an even count
		// the upper middle value is taken.
		double sec=ssec[n/2];
		if(this.moveToCurrentTime){
			long startTime=(long) (sec*1000);
			miniSeedHeaderFilter.setMoveToCurrentTime(true, startTime);
		}
		// Aligns the median start with now, so channels that start earlier are released at once.
		// Shifted headers already hold current times, so the offset is 0.
		long baseTime=System.currentTimeMillis()-(long)(sec*1000);
		if(this.moveToCurrentTime) {
			baseTime=0;
		}
		boolean hasData=true;
		boolean busy=true;
		byte[] wbuf=new byte[512];
		Collection<List<byte[]>> c=this.glist.values();
		while(hasData){
			hasData=false;
			if(!busy) Thread.sleep(1);
			busy=false;
			for(List<byte[]> list:c){
				if(list.size()>0){
					hasData=true;
					wbuf=list.get(0);
					// The filter runs at send time here, so the end time compared below is the
					// filtered one.
					byte[] mbuf = filtMiniSeedHead(wbuf);
					msh.setHead(mbuf);
					long now=System.currentTimeMillis();
					if(msh.getEndTime()*1000.+baseTime<now){
						// Blocks until the uploader makes room; the uploader thread is not checked
						// here.
						while(!this.queue.offer(mbuf, 1, TimeUnit.SECONDS))
							;
						list.remove(0);
						busy=true;
					}
				}
			}				
		}
		closeServer();
		logger.info("closed SSS");
	}

	
	/**
	 * Pauses 5 s, then quits the client without stopping the upload loop, which keeps running as a
	 * daemon.
	 */
	private void closeServer() throws Exception {
		Thread.sleep(5000);
		sssClient.quit();
	}

	private void processDirectory(File dir) throws Exception {
		if (dir.isFile()) {
			processFile(dir);
			return;
		}
		// Entries come in listFiles order, which is not sorted.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				processDirectory(files[i]);
			} else {
				processFile(files[i]);
			}
		}
	}
	
	/**
	 * Sends records in file order with no pacing; the queue's capacity is the only throttle.
	 */
	private void processFile(File evtFile) throws Exception {
		logger.info("process "+evtFile.getPath());
		DataInputStream bis = null;
		byte[] buf=new byte[512];
		int nsize=(int)(evtFile.length()/512);
		logger.info("size="+nsize);
		try{
			bis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(evtFile.getPath()), 8192));
			for(int i=0;i<nsize;i++){
				// queued records must not share a buffer with the next read
				buf=new byte[512];
				bis.readFully(buf);
				if((buf[6]<'D'&&buf[6]>'R')||buf[7]!=' '||(buf[6]!='D'&&buf[6]!='Q'&&buf[6]!='R'))
					continue;
				if(buf[6]==68||buf[6]==81||buf[6]==82){
					byte[] bb = filtMiniSeedHead(buf);
					while(!this.queue.offer(bb, 1, TimeUnit.SECONDS))
						;
				}
				if(logger.isDebugEnabled()){
					msh.setHead(buf);
					logger.debug("Sent "+msh);
				}
			}
			bis.close();
		}catch(EOFException ex){
			logger.info("EOF: "+evtFile.getPath());
		}catch(IOException ioEx){
			logger.warn(ioEx.getMessage());			
			logger.warn("could not process " + evtFile);
		}
	}
	
	private byte[] filtMiniSeedHead(byte[] buf) {
		if(miniSeedHeaderFilter==null)
			return buf;
		return miniSeedHeaderFilter.filter(buf);
	}

	public void setMiniSeedHeaderFilter(MiniSeedHeaderFilter miniSeedHeaderFilter) {
		this.miniSeedHeaderFilter = miniSeedHeaderFilter;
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

	public String[] getStnCodes() {
		return stnCodes;
	}

	public void setStnCodes(String[] stnCodes) {
		this.stnCodes = stnCodes;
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

	public void setOrderByTime(boolean orderByTime) {
		this.orderByTime = orderByTime;
	}

	public void setMoveToCurrentTime(boolean moveToCurrentTime) {
		this.moveToCurrentTime = moveToCurrentTime;
	}



	public NotifyAction getNotifyAction() {
		return notifyAction;
	}

	public void setNotifyAction(NotifyAction notifyAction) {
		this.notifyAction = notifyAction;
	}
	

	public void setIgnorePreLength(int ignorePreLength) {
		this.ignorePreLength = ignorePreLength;
	}



	/**
	 * Runs on the calling thread; the event directory comes from configuration only.
	 */
	public static void main(String[] args)  throws IOException{
		Log4jConfig.loadForMain("MiniSeed2Server.properties");
		FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext(new String[]{"MiniSeed2Server.xml"});
		MiniSeed2Server  miniSeed2Server=(MiniSeed2Server )ctx.getBean("miniSeed2Server");
		miniSeed2Server.run();
		ctx.close();
	}	

}
