package cn.org.ralrivel.liss.port.sss;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissTransferType;
import cn.org.ralrivel.liss.port.MiniSeedPort;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * A port that reads miniSEED data from a LISS server.
 * <p>LISS data server client as the real-time server of miniSeed data.
 */
public class SSSPort extends MiniSeedPort {
	static Logger logger = Logger.getLogger(SSSPort.class);

	private LissClient lissClient = null;

	private String user;
	
	private String passwd;

	private String chanMask;
	
	private String[] stationCode;
	
	
	private boolean reload = false;
	private Date startTime = null;
	private int second = 3600;//1 hour


	/**
	 * Constructor for create an Instance of class to read miniSeed data from a
	 * LISS server <p/>
	 * If connect to the LISS Server fail, this class will retry connect to the
	 * LISS server after 60 seconds.
	 * 
	 * @param newServerName
	 *            LISS Server
	 * @param newSeedPort
	 *            LISS server port
	 * @param userName
	 *            login user
	 * @param password
	 *            login password
	 * @param chanMask
	 *            channel mask
	 * @param stationCode
	 *            station codes to retrieve
	 */
	public SSSPort(String newServerName, int newSeedPort, String userName,
			String password, String chanMask, String[] stationCode) {
		super(newServerName, newSeedPort);		
		user = userName;
		passwd = password;
		this.chanMask = chanMask;
		this.stationCode = stationCode;
		thisPort = this;

		lissClient = new LissClient();
		lissClient.setHost(newServerName);
		lissClient.setPort(newSeedPort);
		lissClient.setUser(user);
		lissClient.setPassword(passwd);
		
		
		
		// Sending starts inside the constructor, so the LISS client fields must be set before this
		// call. The no-argument constructor does not start anything.
		super.sendMiniSeedData();
	}
	

	public SSSPort(String newServerName, int newSeedPort, String userName,
			String password, String[] stationCode) {
		// An empty channel mask is passed when none is given.
		this( newServerName, newSeedPort, userName,
				 password, "", stationCode) ;
	}


	/**
	 * @param hostOrUrl LISS server host, or a URL naming its host and port
	 */
	public SSSPort(String hostOrUrl, String userName, String password, String chanMask, String[] stationCode) {
		this(LissClient.hostOf(hostOrUrl), LissClient.portOf(hostOrUrl), userName, password, chanMask, stationCode);
	}

	public SSSPort() {
	}


	public void setChanMask(String chanMask) {
		this.chanMask = chanMask;
	}
	
	public String getChanMask() {
		return chanMask;
	}

	public String[] getStationCode() {
		return stationCode;
	}

	public LissClient getLissClient() {
		return lissClient;
	}

	public void setStationCode(String[] stationCode) {
		this.stationCode = stationCode;
	}

	public void setLissClient(LissClient lissClient) {
		// host and port are copied from the client so the log messages in connectServer name the
		// right server.
		this.lissClient = lissClient;
		this.host = lissClient.getHost();
		this.port = lissClient.getPort();
		
	}

	public void closePort() {
		super.closePort();
		try {
			if (lissClient != null) {
				lissClient.quit();
			}			
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(),ioEx);
		} catch (LissException clEx) {
			logger.warn(clEx.getMessage(),clEx);
		}
	}

	/**
	 * Establish a new LISS connection.
	 */
	public boolean connectServer() {
		logger.info("Connecting Server...");
		try {
			// Any previous session is ended first. Errors from quit are only logged, so the
			// reconnect still goes ahead.
			try {
				if (lissClient != null) {
					lissClient.quit();
				}				
			} catch (IOException ioEx) {				
				logger.warn(ioEx.getMessage(),ioEx);
			} catch (LissException clEx) {				
				logger.warn(clEx.getMessage(),clEx);
			}

			thisPort = this;
			lissClient.connect();
			lissClient.setType(LissTransferType.BINARY);
			lissClient.setRtServerPassiveMode(true);
			this.receiveFromLISS = lissClient.retrieveRealTimeStream(chanMask, stationCode);
			if(reload){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// With the default 3600 s, from = now − 3,600,000 ms. The 1000L keeps the product
				// in long, because as int it would overflow once second passes 2,147,483.
				Date from  = new Date(System.currentTimeMillis()-second*1000L);
				lissClient.getMiniSeedBufferRT(stationCode, sdf.format(from), second);
				
			}
		} catch (LissException lissEx) {			
			logger.warn(lissEx.getMessage(),lissEx);
			return false;
		} catch (UnknownHostException uhEx) {			
			logger.warn("Unknown host " + host + " : " + uhEx);
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
			return false;
		} catch (InterruptedIOException iioEx) {
			logger.warn("InterruptedIOException: "+ iioEx,iioEx);
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
			return false;
		} catch (IOException ioEx) {			
			logger.warn("Failed I/O to " + host + " : " + ioEx,ioEx);
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
			return false;
		}

		
		logger.info("Connected Server");
		return true;
	}

	public static void main(String args[]) {

		Log4jConfig.loadForMain("CLissRTPort.properties");
		
		String[] stnCode = {"*"};
		SSSPort port = new SSSPort("localhost", Integer.getInteger("liss.port", 5000), "root",
				"PASSWORD", stnCode);
		port.hashCode();
	}

	/**
	 * @return reload data before start time
	 */
	public boolean isReload() {
		return reload;
	}

	/**
	 * @param reload data before start time
	 */
	public void setReload(boolean reload) {
		this.reload = reload;
	}

	/**
	 * @return reload seconds
	 */
	public int getSecond() {
		return second;
	}

	/**
	 * set reload seconds
	 * @param second seconds to reload
	 */
	public void setSecond(int second) {
		this.second = second;
	}

	/**
	 *
	 * @return start time
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * 
	 * @param startTime reload data start time
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

}
