package cn.org.ralrivel.liss.port.seedlink;

import cn.org.ralrivel.liss.port.AbstractMiniSeedPort;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Seedlink Port for reading miniSEED data
 */
public class SeedlinkPort extends AbstractMiniSeedPort {
	static Logger logger = Logger.getLogger(SeedlinkPort.class);
	
	private SeedlinkClient seedlinkClient=null;
	private SeedlinkClient.Stream[] streams = null;
	private String selector = null;


	/**
	 *  connect to seedlink server and set data streams and build connection
	 */
	public boolean connectServer() {
		String host = seedlinkClient.getHost();
		int port = seedlinkClient.getPort();
		logger.info("Connecting "+host+":"+port+" Seedlink Server");
		//connect to seedlink server and request data
		try {
			// The connection must exist before the stream request is sent. On any failure below,
			// the client is closed so the next attempt starts from a closed client.
			seedlinkClient.connect();
			seedlinkClient.requestData(selector, streams);
		} catch (UnknownHostException uhEx) {
			closeSeedLinkClient();
			logger.warn("Unknown host "+host+" : "+uhEx);
			return false;
		} catch (InterruptedIOException iEx) {
			closeSeedLinkClient();
			logger.warn(host+":"+port+": Socket Timeout");
			return false;
		} catch (IOException ioEx) {
			closeSeedLinkClient();
			logger.warn("Failed I/O to "+host+":"+port+" : "+ ioEx);
			return false;
		}
		logger.info("Connected "+host+":"+port);
		return true;
	}

	/**
	 * if the connection is ok or not
	 * @return ok or not
	 */
	public boolean connectOK(){
		return seedlinkClient.isConnectionOK();
	}
	
	/**
	 * read a miniseed frame data from opened streams
	 */
	public byte[] readMiniSeedFrame() throws IOException {
		GenericMiniSeedRecord gmsRec = null;
		SeedlinkClient.SLPacket packet = getCurrentPacket();
		if (packet == null) {
			return null;
		}
		try {
			// Decode failures are logged and turned into a null return rather than thrown to the
			// caller.
			gmsRec = packet.getMiniSeedRecord();			
		} catch (Exception ex) {
			logger.warn(ex.getMessage(),ex);
		}
		if (gmsRec == null) {
			return null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(gmsRec);
		}
		return gmsRec.getBytes();
	}

	/**
	 * loop to wait for connect to SeedLink server
	 *
	 */ 
	private void loopConnect() {
		// Each pass sleeps 30 s before trying, so even the first reconnect is delayed. An
		// interrupt only cuts the current sleep short and the loop goes on.
		while (!connectOK()) {
			logger.info("connecting ...");
			try {
				Thread.sleep(30000);
			} catch (InterruptedException ex) {
			}
			if (connectServer()) {
				logger.info("connected..");
				break;
			}
		}
	}

	/**
	 * get one packet from seedlink server after established connection successfully
	 * @return an packet of Seedlink protocol.
	 */
	private SeedlinkClient.SLPacket getCurrentPacket() {
		// Blocks here until the client reports a working connection, so a packet is only requested
		// from a connected client.
		loopConnect();
		SeedlinkClient.SLPacket packet = null;
		try {
			packet = seedlinkClient.getSLpacket();
		} catch (Exception ex) {
			// A failed read closes the client and returns null instead of throwing.
			closeSeedLinkClient();
			logger.warn(ex.getMessage(), ex);
			packet = null;
		}
		return packet;

	}

	/**
	 * close seedlink server socket connect
	 */
	private void closeSeedLinkClient() {
		try {
			if (seedlinkClient != null) {
				seedlinkClient.close();
			}
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	/**
	 * set seedlink server streams
	 * @param streamStr String of the streams, such as:
	 * IA_WSI:BHZ BHE BHN,IA_YOGI:BHZ BHE BHN
	 * IA is a network code and WSI is a station code.
	 */
	public void setStreams(String streamStr){
		// Each comma-separated entry is "NET_STA" optionally followed by ":selector". For example,
		// "IA_WSI:BHZ BHE BHN,IA_YOGI" gives two streams, and the second one keeps a null
		// selector. Every entry needs a '_', since indexOf returning -1 makes substring(0, -1)
		// throw.
		StringTokenizer st = new StringTokenizer(streamStr,",");
		streams = new SeedlinkClient.Stream[st.countTokens()];
		StringTokenizer st0=null;
		for(int i =0;i<streams.length;i++){
			st0 = new StringTokenizer(st.nextToken(),":");
			streams[i] = new SeedlinkClient.Stream();
			String net_sta = st0.nextToken();
			int idx = net_sta.indexOf('_');
			streams[i].net = net_sta.substring(0,idx);
			streams[i].station = net_sta.substring(idx+1);
			if(st0.hasMoreTokens()){
				streams[i].selector = st0.nextToken();
			}
		}
	}
	
	/**
	 * set seedlink server streams
	 * @param streams array of Stream
	 */
	public void setStreams(SeedlinkClient.Stream[] streams){
		this.streams = streams;
	}

	/**
	 * set channel code selector of data, such as:
	 * BH? LHZ 
	 * @param selector channel code.
	 */
	public void setSelector(String selector){
		this.selector = selector;
	}
	
	/**
	 * set seedlink client socket connection
	 * @param seedlinkClient socket connection to seedlink server.
	 */
	public void setSeedlinkClient(SeedlinkClient seedlinkClient) {
		this.seedlinkClient = seedlinkClient;
	}
	
	public String getSelector() {
		return selector;
	}
	
	public static void main(String args[]) {

		Log4jConfig.loadForMain("SeedlinkPort.properties");
		
		SeedlinkClient client=new SeedlinkClient(System.getProperty("seedlink.host", "172.19.1.81"),
				Integer.getInteger("seedlink.port", 18000));

		SeedlinkPort liss1Port1 = new SeedlinkPort();
		liss1Port1.setSeedlinkClient(client);

		SeedlinkClient.Stream[] streams = new SeedlinkClient.Stream[2];
		streams[0]=new SeedlinkClient.Stream();
		streams[0].net="IA";
		streams[0].station="WSI";
		streams[0].selector=null;
		streams[1]=new SeedlinkClient.Stream();
		streams[1].net="IA";
		streams[1].station="YOGI";
		streams[1].selector=null;
		liss1Port1.setSelector("BHZ BHE BHN");
		liss1Port1.setStreams(streams);

		liss1Port1.sendMiniSeedData();

	}

	public SeedlinkClient getSeedlinkClient() {
		return seedlinkClient;
	}
}
