/*
 * Turns packets from a GuralpUDPClient into single-element DataFrame arrays and, through a
 * MiniSeedStreamEncoder that is given this object as its DataFrameInput, into miniSEED record
 * bytes. The setup order matters, as main shows: set the UDP client, set the channel descriptions
 * (which builds the SiteInfo), then call openComServPort, which reconnects the client and creates
 * the encoder. readMiniSeedFrame and setMaxCompressSamples both use that encoder. caliFlag and
 * caliTime carry calibration state from one readDataFrame call to the next.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;

import org.apache.log4j.Logger;

public class GuralpPort implements ComServPortInf, DataFrameInput {
	
	static Logger logger = Logger.getLogger(GuralpPort.class);
	
	GuralpUDPClient guarlpUDPClient = null;

	/**
	 * Index 4 ("C") marks calibration frames and index 3 ("X") another component; frames of either
	 * kind are logged but not returned.
	 */
	private static final String[] compCode = {"Z", "E", "N", "X", "C"};
	
	private SiteInfo siteInfo = null;
	
	private String[] chanDis;
	
	private int data_type = 6;
	
	/**
	 * Seconds of the last "C" frame, or -1 when no calibration is active; this works with
	 * caliFlag.
	 */
	private long caliTime = -1;
	
	private int caliFlag = 0;
	
	private MiniSeedStreamEncoder msis;
	
	/**
	 * setLogLostManager may replace this with null, and readDataFrame then skips gap logging.
	 */
	private LogLostManager logLostManager = new LogLostManager();
	
	public GuralpPort(){
	}
	
	public void open(){
	}
	
	public boolean prepareProcess() {
		return true;
	}
	
	public boolean connect() throws IOException {
		openComServPort();
		return true;
	}
	/**
	 * close and reconnect the UDP client, then create the miniseed encoder
	 * @throws IOException
	 */
	public void openComServPort() throws IOException{
			logger.info("close GuralpClient.");
			// Closing first makes a repeated open start from a closed client before reconnecting.
			this.close();
			logger.info("Opening GuralpClient.");
			guarlpUDPClient.connect();
			// A fresh encoder is created on every open, so setMaxCompressSamples must be called
			// after this, and again after any reopen.
			msis = new MiniSeedStreamEncoder(this);
			logger.info("Opened GuralpPort.");
	}
	
	/**
	 * get some DataFrame and encode them as a miniseed record.
	 * @return the miniseed record bytes.
	 */
	public byte[] readMiniSeedFrame() throws IOException{
		// May return null; main logs an error in that case and keeps looping.
		byte[] buf = msis.readMiniSeedRecord();
		return buf;
	}
	
	/**
	 * Set the data type of which is transferred to Central Server.
	 * @param data_type = MINISEED_TYPE_FRAMES or MINISEED_TYPE_DATA. 
	 */			   
	public void setDataType(int data_type){
		this.data_type = data_type;
	}
	
	public void setChannelDiscription(String[] chanDis) {
		this.chanDis = chanDis;
		// readDataFrame looks up channel locators in this SiteInfo, so it must be set before
		// reading.
		siteInfo = new SiteInfo(chanDis, compCode);
	}
	
	public void setMaxCompressSamples(int maxSamples){
		msis.setMaxSamplesInMiniSeed(maxSamples);
	}
	/**
	 * close "GuralpPort"
	 *
	 */
	public void close() {
			if (guarlpUDPClient != null){
				guarlpUDPClient.close();
			}
	}
	
	public DataFrame[] readDataFrame() throws IOException {
		GuralpPacket gp = guarlpUDPClient.getGuralpPacket();
		// No packet available yields null rather than blocking here.
		if( gp == null ) return null;
		if(gp.getSampleRate() < 10) return null;	//skip channels with a sample rate below 10
		
		if(logger.isDebugEnabled())logger.debug(gp);
		String streamId = gp.getStreamId();
		// The fifth character of the stream id is the component and the rest is parsed as a
		// decimal tap number. For example, "ABCDZ3" gives comp "Z" and tap 3. A non-numeric tail
		// throws NumberFormatException.
		String comp = streamId.substring(4, 5).toUpperCase();
		int tap = Integer.parseInt(streamId.substring(5));
		
		DataFrame[] dfs = new DataFrame[1];
		dfs[0] = new DataFrame();
		// Only whole seconds are kept; ns is fixed at 0, so the sub-second part of the start time
		// is dropped.
		dfs[0].time = gp.getStartTime().getTime()/1000;
		dfs[0].ns = 0;
		// Tap parity selects the site: an odd tap gives site 1 and an even tap gives site 0.
		dfs[0].siteID = tap%2;
		dfs[0].setChannelLocator(siteInfo.getChannelLocator(dfs[0].siteID,comp));
		
	
		// A "C" frame sets flag 3 and stamps caliTime. Later frames keep flag 3 until one is more
		// than 60 s away. Example: "C" at 1000, then "Z" at 1050 keeps flag 3, and "Z" at 1061
		// resets it. Because caliTime starts at -1, real times always exceed the window.
		if( comp.equals(compCode[4]) ) {
			caliFlag = 3;
			caliTime = dfs[0].time;
			logger.info("Station " + dfs[0].getChannelLocator() + " detect calibration.");
		}else if( Math.abs(caliTime - dfs[0].time) > 60 ){
			caliFlag = 0;
			caliTime = -1;
		}
		
		dfs[0].flag = caliFlag;
		
		dfs[0].sampRate = gp.getSampleRate();
		dfs[0].data = gp.getData();
		
		if(logger.isDebugEnabled())logger.debug(dfs[0]);
		
		if( logLostManager != null && dfs != null  ){
			for(int i=0; i<dfs.length; i++){
				LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
				timeInfo.date = dfs[i].time * 1000 + dfs[i].ns / 1000000;
				// Duration in ms uses integer division; 100 samples at 20 Hz gives 5000 ms. The
				// rate is at least 10 here, so there is no division by zero.
				timeInfo.length = dfs[i].data.length*1000/dfs[i].sampRate;
				logLostManager.log( dfs[i].getChannelLocator(), timeInfo );
			}
		}
		
		if(comp.equals(compCode[4])) 
			return null;
		else if(comp.equals(compCode[3])) 
			return null;
		else
			return dfs;
	}
	
	public int getDataTpe() {
		return this.data_type;
	}

	public String[] getChannelDiscription() {
		return this.chanDis;
	}

	/**
	 * @param guarlpUDPClient The guarlpUDPClient to set.
	 */
	public void setGuarlpUDPClient(GuralpUDPClient guarlpUDPClient) {
		this.guarlpUDPClient = guarlpUDPClient;
	}
	
	public String getHost(){
		return this.guarlpUDPClient.getHost();
	}
	
	public int getPort(){
		return this.guarlpUDPClient.getPort();
	}

	public void setLogLostManager(LogLostManager logLostManager) {
		this.logLostManager = logLostManager;
	}
	
	/**
	 * main used to test:
	 * "java GuralpPort gcfip gcfport cd1 cd2 ..."
	 * reads miniseed records and logs them.
	 * @param args
	 * @throws IOException
	 */
	
	public static void main( String[] args ) throws IOException {
		
		Log4jConfig.loadForMain("GuralpPort.properties");
		
		GuralpPort csPort = null;
		
		String [] cDis = {"GD/TST/00/BHZ:BHE:BHN"};
		
		
		 
		// Needs a host, a port and at least one channel description.
		if (args.length < 3) {
			logger.debug("Usage:\n java cn.org.ralrivel.liss.port.GuralpPort host port chanDisc");
			System.exit(-1);
		} else {
			
			GuralpUDPClient client = new GuralpUDPClient();
			client.setHost(args[0]);
			client.setPort(Integer.parseInt(args[1]));
			 
			csPort = new GuralpPort();
			csPort.setGuarlpUDPClient(client);
			
			
			// Every argument after the port becomes one description, replacing the default array.
			cDis = new String[args.length - 2];
			for(int i = 2; i < args.length; i++) {
				cDis[i-2] = args[i];
			}
			csPort.setChannelDiscription(cDis);
		}
		
		try {
			csPort.openComServPort();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
			
			DataFrame[] dfs = null;
			byte[] buf = null;
			// Runs until the process is killed.
			while (true) {
				buf = csPort.readMiniSeedFrame();
				if (buf != null) {
					GenericMiniSeedRecord gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
					logger.info(gmsr);		
				} else {
					logger.error("Could not read one miniseed packet");
				}
				
			}
	}
	
}
