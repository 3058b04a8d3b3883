/*
 * Copies waveform data from an Archive Wave Server over a configured time range and streams it,
 * paced in roughly real time, to an upload client. run() starts three threads that hand data along
 * in order. The collector asks for one window of eachReceiveDataLen seconds at a time, and
 * handle() files the incoming 512-byte records per channel into the current window E. The finished
 * window goes through the one-slot wfsq to the pacing thread, which feeds records second by second
 * into queue. The upload thread drains queue. Setting sssClient to null when the upload thread
 * ends tells the other threads to stop waiting.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.jopens.wfpool.ArchiveWaveClient;
import cn.org.ralrivel.jopens.wfpool.AwcCallBack;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.liss.port.SSSUploadClient;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.MiniSeedHeader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 本实时转储服务从Archive Wave Server II拷取数据并转储到波形池
 */
public class AWS2Server implements AwcCallBack{	
	static Logger logger = Logger.getLogger(AWS2Server.class);
	static FileSystemXmlApplicationContext ctx;	
	private SSSUploadClient sssClient;
	/**
	 * Capacity of queue in 512-byte records, so at most 64 MiB of records are buffered.
	 */
	private static final int MAX_LEN_QUEUE = 131072;//队列大小
	/**
	 * Bounded to MAX_LEN_QUEUE records of 512 bytes each; when it is full, the pacing thread
	 * blocks until the upload thread takes records, and drops them once that thread has ended.
	 */
	private BlockingDeque<byte[]> queue= new LinkedBlockingDeque<byte[]>(MAX_LEN_QUEUE);
	/**
	 * Sorted "net/sta" codes from the server menu, passed to the upload client.
	 */
	private String[] stnCodes;
	private NotifyAction notifyAction;
	
	private ArchiveWaveClient archiveWaveClient=null;
	
	private String startTime;
	private String endTime;
	private int eachReceiveDataLen;
	/**
	 * With one slot, the collector cannot fetch the next window until the pacing thread has taken
	 * the previous one.
	 */
	private BlockingQueue<E> wfsq=new ArrayBlockingQueue<E>(1);
	/**
	 * Window being filled; handle() writes into it, so the collector must set it before calling
	 * receive().
	 */
	private E ge;
	private MiniSeedHeader msh=new MiniSeedHeader();
	/**
	 * Milliseconds the pacing thread sleeps per simulated second, set by the collector from its
	 * measured fetch speed.
	 */
	private AtomicInteger sleepMs=new AtomicInteger(10);
	/**
	 * Smoothed fetch time, about ten times the average milliseconds per window; below zero until
	 * the first window succeeds.
	 */
	private double avgMs=-1.0;
	
	/**
	 * One requested time window, with start and end in epoch milliseconds, and its records grouped
	 * per channel in arrival order.
	 */
	class E{
		long start;
		long end;
		Hashtable<ChannelLocator, List<byte[]>> glist = new Hashtable<ChannelLocator, List<byte[]>>();
		
	}
	
	private String netRegex=".*";
	private String staRegex=".*";
	private String locRegex=".*";
	private String chaRegex=".*";

	/**
	 * 创建数据中心StationList记录的台站编码
	 */
	private boolean createStationList(){
	    // Lines after the first are read as dot-separated codes, and only the first two fields are
	    // kept. Duplicate pairs from several channels collapse in the set.
	    Set<String> staSet=new HashSet<String>();
	    String rsp=archiveWaveClient.menu();
	    if (rsp==null)
	        return false;
	    String[] cls=rsp.split("\r\n");
        for (int i=1;i<cls.length;i++){
            String[] s=cls[i].split("\\.");
            staSet.add(s[0]+"/"+s[1]);
        }
        stnCodes=new String[staSet.size()];
        staSet.toArray(stnCodes);
        Arrays.sort(stnCodes);
        return true;
	}
	public void run(){
		// If the menu call fails, no thread is started; otherwise run() returns as soon as the
		// three threads are started.
		if (!createStationList()){
			logger.warn("AWS menu command failed!");	
			return;
		}
		archiveWaveClient.setAwcCallBack(this);	
		
		final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		final Thread collectThread=new Thread(){
			public void run(){
				if (startTime==null || startTime.trim().isEmpty()){
					logger.warn("startTime is null!");
					return;
				}
				if (endTime==null || endTime.trim().isEmpty()){
					logger.warn("endTime is null!");
					return;
				}
				if (eachReceiveDataLen<=0){
				    logger.info("eachReceiveDataLen <= 0! Now, set eachReceiveDataLen = 180 sec.");
				    eachReceiveDataLen=180;
				}

				int avgLen=10;
				long start = 0;
				long end = 0;
				long tt=0;
				try {
					// If parsing fails, start and end stay 0, so the loop below never runs and the
					// collector ends at once.
					start = sdf.parse(startTime).getTime();
					end = sdf.parse(endTime).getTime();
				} catch (ParseException e1) {
					logger.warn(e1.getMessage(), e1);
				}
				try {
					int r = -1;					
					while (start<end){
						long now=System.currentTimeMillis();
						logger.info("process data: "+ sdf.format(new Date(start)));
						// Window end is start plus the window length, clipped to end; e.g. 180 s
						// from 10:00:00 gives 10:03:00.
						long end1 = start + eachReceiveDataLen * 1000;
						if (end1 > end)
							end1 = end;
						archiveWaveClient.sendCommand(netRegex,
								staRegex, locRegex, chaRegex, new Date(start),
								new Date(end1));
						ge=new E();
						ge.start=start;
						ge.end=end1;
						// receive() is repeated while it returns 0 or 2. A 1 ends the window, and
						// a -1 retries it.
						do {
							r=archiveWaveClient.receive();
						} while (r==0 || r==2);
						if (r == 1) {
							while (!wfsq.offer(ge,1,TimeUnit.SECONDS));
							start += eachReceiveDataLen * 1000;
							tt=System.currentTimeMillis()-now;
							if (avgMs>0)
								avgMs=avgMs*9/10+tt;
							else
								avgMs=tt*avgLen;
							// Milliseconds of sleep per data second. For example, 36 s per 180 s
							// window gives avgMs 360000, so ss = 360000/10/180 = 200 ms, logged as
							// 5.0x.
							int ss=(int)(avgMs/avgLen/eachReceiveDataLen);
							if (ss>500)
								ss=500;
							if (!wfsq.isEmpty()){
								// If the previous window is still waiting, the pacing sleep is cut
								// by 20% so the pacing thread catches up.
								ss*=0.8;
							}
							sleepMs.set(ss);
							logger.info(String.format("Process avg speed: %.1fx.", 1000.0/sleepMs.get()));
						} else if (r == -1) {
							// the same time window is requested again on the next pass
							logger.warn("Unexpected close Archive Wave Server connection, try again...");
							ge.glist.clear();
						}
					}
					if (archiveWaveClient != null) {
						archiveWaveClient.quit();
					}
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
				} catch (InterruptedException e) {
					logger.warn(e.getMessage());
				}
			}
		};
		collectThread.setName("collectDataThr");
		collectThread.start();
		
		Thread queueThread=new Thread(){
			public void run(){
				boolean running=true;
				E me=null;
				// Local header parser, so the callback's msh field is not shared across threads.
				MiniSeedHeader msh=new MiniSeedHeader();
				while (running){
					// Checked before polling, so one more pass runs after the collector has ended
					// and wfsq is empty.
					running=collectThread.isAlive() || !wfsq.isEmpty();
					try {
						me=wfsq.poll(1,TimeUnit.SECONDS);
					} catch (InterruptedException e) {}
					if (me==null)
						continue;
					Collection<List<byte[]>> c=me.glist.values();
					for (List<byte[]> list:c){
						if (list.size()==0)
							continue;
						byte[] mbuf=list.get(0);
						msh.setHead(mbuf);
						// Drops the first record of a channel when its end time is not exactly the
						// window start, in seconds.
						if (msh.getEndTime()!=me.start/1000.0)//removed miss data when collect data
							list.remove(0);
					}					
					// One step per second plus one; a 180000 ms window gives 181 steps.
					int n=(int)(me.end-me.start+1000)/1000;
					for (int i=0;i<n;i++){
						for (List<byte[]> list:c){
							if (list.size()==0)
								continue;
							byte[] mbuf=list.get(0);
							msh.setHead(mbuf);
							// At step i, at most one record per channel is released, the head, and
							// only if it ends before window start plus i seconds. Later records
							// wait for later steps.
							if (msh.getEndTime()<me.start/1000+i){
								try {
									while (!queue.offer(mbuf,1,TimeUnit.SECONDS) && sssClient!=null);
								} catch (InterruptedException e) {}
								list.remove(0);
							}
						}
						try {
							Thread.sleep(sleepMs.get());
						} catch (InterruptedException e) {}
					}
					me.glist.clear();
				}
				// Waits until the upload thread has drained queue, or has ended, before stopping the upload.
				while(!queue.isEmpty() && sssClient!=null){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				SSSUploadClient client=sssClient;
				if (client!=null)
					client.stopUpload();
			}
		};
		queueThread.setName("queueDataThr");
		queueThread.start();
		
		Thread uploadThread = new Thread() {
			public void run() {
				// Runs the notify hook before logging in, if one is set.
				if (notifyAction != null)
					notifyAction.action();
				try {
					sssClient.setTimeout(60000);
					sssClient.login();
					// Consumes queue until the upload ends, which the pacing thread triggers with
					// stopUpload().
					sssClient.storeRealTimeStream(stnCodes,queue);				
				} catch (Exception ex) {
					logger.warn(ex);
				}
				if (sssClient != null) {
					try {
						sssClient.quit();
					} catch (Exception ex) {
						logger.warn(ex.getMessage());
					}
					// Null marks the upload as finished for the pacing thread's waits and stop
					// call.
					sssClient = null;
				}			
			}
		};
		uploadThread.setName("uploadDataThr");
		uploadThread.start();
	}

	@Override
	public void handle(ByteBuffer bb) {
		// Only whole 512-byte records are taken. compact() keeps any partial tail bytes for the
		// next call.
		int n=bb.position()/512;
		bb.flip();
		for (int i=0;i<n;i++){
			byte[] buf=new byte[512];
			bb.get(buf);
			msh.setHead(buf);
			ChannelLocator cl=new ChannelLocator(msh.getNetwork(),msh.getStation(),msh.getLocID(),msh.getChannel());
			// Records are grouped per network, station, location and channel in ge, the window set
			// by the collector.
			List<byte[]> wfs=ge.glist.get(cl);
			if (wfs==null){
				wfs=new LinkedList<byte[]>();
				ge.glist.put(cl, wfs);
			}
			wfs.add(buf);
		}
		bb.compact();
	}
	@Override
	public void cleanup() {
	}
	public SSSUploadClient getSssClient() {
		return sssClient;
	}
	public void setSssClient(SSSUploadClient sssClient) {
		this.sssClient = sssClient;
	}
	public ArchiveWaveClient getArchiveWaveClient() {
		return archiveWaveClient;
	}
	public void setArchiveWaveClient(ArchiveWaveClient archiveWaveClient) {
		this.archiveWaveClient = archiveWaveClient;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getEachReceiveDataLen() {
		return eachReceiveDataLen;
	}
	public void setEachReceiveDataLen(int eachReceiveDataLen) {
		this.eachReceiveDataLen = eachReceiveDataLen;
	}
	public String getNetRegex() {
		return netRegex;
	}
	public void setNetRegex(String netRegex) {
		this.netRegex = netRegex;
	}
	public String getStaRegex() {
		return staRegex;
	}
	public void setStaRegex(String staRegex) {
		this.staRegex = staRegex;
	}
	public String getLocRegex() {
		return locRegex;
	}
	public void setLocRegex(String locRegex) {
		this.locRegex = locRegex;
	}
	public String getChaRegex() {
		return chaRegex;
	}
	public void setChaRegex(String chaRegex) {
		this.chaRegex = chaRegex;
	}
	
	public static void main(String[] args) throws IOException {
	    Log4jConfig.loadForMain("AWS2Server.properties");
        ctx = new FileSystemXmlApplicationContext(new String[] {"AWS2Server.xml" });
        AWS2Server aws2Server = (AWS2Server) ctx.getBean("aws2Server");
        // Configuration comes from the Spring context, which must define an aws2Server bean with
        // its clients and time range.
        aws2Server.run();
        ctx.close();		
	}
}
