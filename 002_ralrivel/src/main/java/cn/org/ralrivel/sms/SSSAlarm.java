/*
 * Watches a set of stations for broken links and sends a text to the stored phone numbers when too
 * many drop out. run polls the LissClient's stat_monitor report every pollMillis over a window of
 * timeout minutes and adds up each monitored station's status values in the status table. At the
 * end of the window, stations whose sum is still zero are listed as broken. If their count reaches
 * alarmStationCount, the list is sent through SendByModem. A failure in init or in polling is
 * logged, followed by a five-minute pause and a fresh init.
 */
package cn.org.ralrivel.sms;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.port.SerialParameters;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SSSAlarm implements Runnable {
	
	static Logger logger = Logger.getLogger(SSSAlarm.class);
	String sound_port = "/dev/cuaU0";//声音报警串口
	byte cancelAlarm = (byte) (0x08);
	byte[] sound_msg = { 0x07, 0x07, 0x07, 0x07, 0x07, 0x31 };
	int sound_type = 13;
	
	private LissClient client = null;
	/** 监视时长（分钟），最小为1*/
	private int timeout = 3;
	/** 触发报警所需的断链台站数*/
	private int alarmStationCount = 3;
	/** 两次查询的间隔（毫秒）*/
	long pollMillis = 30 * 1000;
	/**
	 * Only names in this list are counted; names in the report that are not listed are ignored.
	 */
	private List<String> monStation;    
    /**
     * Per-station sum of status values within the current window; stations not in this table are
     * never counted.
     */
    private Hashtable<String, Integer> status;
    private SendByModem sendMessage;
    
	public String[] phoneNumber;

	public void run() {
		logger.info("SSS Alarm thread start...");
		int bad_cnt = 0;
		while (true) {
			try {
				// On failure, waits 300000 ms (five minutes) before trying init again.
				client.init();
			} catch (Exception ex) {
				logger.warn(ex.getMessage(), ex);
				try {
					Thread.sleep(300000);
				} catch (Exception ey) {
				}
				continue;
			}
			try {
				while (true) {
				    bad_cnt = 0;
				    // Rebuilt at the start of each window so every monitored station begins at 0
				    // and sums never carry over between windows.
				    status = new Hashtable<String, Integer>();
				    for (String s : this.monStation) status.put(s, 0);
				    // The count assumes 30-second polls: timeout 3 gives 3*60/30 = 6 polls, which
				    // span three minutes with pollMillis at 30000; changing pollMillis alone
				    // changes the window length.
				    for (int j = 0; j < timeout * 60/30; j++) {
				    	Thread.sleep(pollMillis);
				    	String msg = client.stat_monitor();
				    	StringTokenizer st = new StringTokenizer(msg);
				    	// Number of name/stat pairs read after the header token, e.g. 6 tokens
				    	// give 6/2-1 = 2 pairs.
				    	int size = st.countTokens() / 2 - 1;
				    	String name = st.nextToken();	// skip the leading header token
							for (int i = 0; i < size; i++) {
								name = st.nextToken();
								String stat = st.nextToken();
								if (logger.isDebugEnabled())
									logger.debug("sta: " + name + "/stat=" + stat);
								if (this.monStation.contains(name) && status.get(name) != null) {
									// A non-numeric status makes parseInt throw, which ends the
									// inner loop through the outer catch.
									int value = status.get(name) + Integer.parseInt(stat);
									status.remove(name);
									status.put(name, value);
								}
							}
						}
				    String message = "In " + timeout + " min, broken link station: ";
				    Enumeration<String> enu = status.keys();
				    while (enu.hasMoreElements()) {
				    	String name = enu.nextElement();
				    	// Zero means every poll in the window reported 0 for the station, or that
				    	// the station never appeared in any report.
				    	if (status.get(name) == 0) {
				    		message += name + " "; 
				    		bad_cnt++;
				    	}
					}
					if (logger.isDebugEnabled()) {
						logger.info("bad station number: " + bad_cnt);
						logger.info(message);
					}
					// E.g. with alarmStationCount 3, two silent stations are only logged, while
					// three trigger the message.
					if (bad_cnt >= alarmStationCount) {
						logger.warn("bad station number: " + bad_cnt);
						logger.warn(message);
						try {
							// A send failure is caught here so the monitoring loop keeps running.
							doBPCall(message);
						} catch (Exception em) {
							logger.warn(em.getMessage(), em);
						}
					}
				}
			} catch (Exception ex) {
				// Also reached when a sleep is interrupted; after the pause, the outer loop calls
				// init again.
				logger.warn(ex.getMessage(), ex);
				try {
					Thread.sleep(300000);
				} catch (Exception ey) {
				}
				continue;
			}
		}
	}
	
	void doBPCall(String message) {
		sendMessage.send(phoneNumber, message);
	}

	/**
	 * Opens the sound port with 8 data bits, 1 stop bit and no parity, writes cancelAlarm and then
	 * sound_msg, and closes the port; a missing or busy port is rethrown as a plain Exception with
	 * the same message.
	 */
	void doSoundAlarm() throws Exception {
		SerialParameters sp = new SerialParameters();
		sp.setPortName(this.sound_port);
		sp.setBaudRate(4800);
		CommPortIdentifier portId;
		SerialPort sPort;
		
		try {
			portId = CommPortIdentifier.getPortIdentifier(sp.getPortName());
		} catch (NoSuchPortException e) {
			throw new Exception(e.getMessage());
		}

		try {
			sPort = (SerialPort) portId.open("IPServerAlarm", 3000);
		} catch (PortInUseException e) {
			throw new Exception(e.getMessage());
		}
		try {
			// An unsupported setting is ignored, and the write goes ahead with the port's current
			// parameters.
			sPort.setSerialPortParams(4800, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException e) {
		}

		try {
			OutputStream os = sPort.getOutputStream();
			os.write(this.cancelAlarm);
			os.flush();
			os.write(this.sound_msg);
			os.flush();
			os.close();
			sPort.close();
		} catch (IOException e) {
			// Closes the port before rethrowing so it is not left held.
			sPort.close();
			throw new Exception("Error opening I/O streams");
		}
	}

	/**
	 * @return Returns the sendMessage.
	 */
	public SendByModem getSendMessage() {
		return sendMessage;
	}

	/**
	 * @param sendMessage
	 *            The sendMessage to set.
	 */
	public void setSendMessage(SendByModem sendMessage) {
		this.sendMessage = sendMessage;
	}

	/**
	 * @return Returns the alarmStationCount.
	 */
	public int getAlarmStationCount() {
		return alarmStationCount;
	}

	/**
	 * @param alarmStationCount
	 *            The alarmStationCount to set.
	 */
	public void setAlarmStationCount(int alarmStationCount) {
		this.alarmStationCount = alarmStationCount;
	}

	public LissClient getClient() {
		return client;
	}

	public void setClient(LissClient client) {
		this.client = client;
	}

	public List<String> getMonStation() {
		return monStation;
	}

	public void setMonStation(List<String> monStation) {
		this.monStation = monStation;
		// Seeds every listed station with 0, although run rebuilds the table at the start of each
		// window.
		status = new Hashtable<String, Integer>();
        for (String name : monStation) {
        	logger.info(name);
        	status.put(name, 0);
        }
	}

	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout
	 *            The timeout to set.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
		// Values below 1 become 1, so a window always has at least two polls.
		if (timeout < 1)
			this.timeout = 1;
	}

	/**
	 * @param phoneNumber
	 *            The phoneNumber to set.
	 */
	public void setPhoneNumber(String[] phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public static void main(String[] args) {
		Log4jConfig.loadForMain("SSSAlarm.properties");
		ApplicationContext ctx = new FileSystemXmlApplicationContext(new String[] {"SSSAlarm.xml"});
		SSSAlarm sssAlarm = (SSSAlarm) ctx.getBean("sssAlarm");
		// Runs the monitor on its own thread; main returns while that thread keeps polling.
		new Thread(sssAlarm).start();
	}
}
