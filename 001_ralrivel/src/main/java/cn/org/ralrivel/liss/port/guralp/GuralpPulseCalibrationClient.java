/*
 * Runs a scheduler loop that, on the configured day of the month and hour, during minute moh,
 * connects to every configured host and starts a single-step pulse calibration through
 * GuralpTCPClient. main loads the bean's properties from a Spring XML file and runs it on its own
 * thread.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 *
 *  在指定的日和时对配置的各主机进行校准
 *
 */
public class GuralpPulseCalibrationClient implements Runnable{
	static Logger logger = Logger.getLogger(GuralpPulseCalibrationClient.class);
	public static ApplicationContext ctx;
	private String [] hostPort;
	private int dayOfMonth = 1;
	private int hourOfDay = 8;
	private int moh = 0;
	private short minute = 3;
	private short amplitude = 80;
	private int unitType;
	public GuralpPulseCalibrationClient(){
	}
	/**
	 * Blocks for the whole step, because Caliration waits minute minutes plus 10 seconds after
	 * sending.
	 */
	public void calibration(GuralpTCPClient client) throws IOException{
		// One step: type 1, the configured unit type, unit value 1, with configured minute and amplitude.
		client.Caliration(1,unitType,new short[] {minute}, new short[] {amplitude}, new short[] {1});
	}
	public void run(){
		// Checks once a second; calibrates in minute moh of the matching hour, once.
		while(true){
			Date now = new Date();
			// Uses the default time zone, so the trigger hour is local time.
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(now);
			int dom = c.get(GregorianCalendar.DAY_OF_MONTH);
			int hod = c.get(GregorianCalendar.HOUR_OF_DAY);
			if(dom == dayOfMonth && hod == hourOfDay && c.get(GregorianCalendar.MINUTE) == moh){
				doCali();
				// The extra minute carries the loop past minute moh even if doCali returned
				// quickly.
				pause(60 * 1000);
			}
			pause(1000);
		}
	}
	
	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private void doCali() {
		for(int i = 0; i < hostPort.length; i++){
			// Each entry is "host:port", split on the colon.
			StringTokenizer st = new StringTokenizer(hostPort[i], ":");
			String host = st.nextToken();
			int port = Integer.parseInt(st.nextToken());
		    try{
		    	// A new client for each host; Caliration opens and closes its own connection.
		    	GuralpTCPClient client = new GuralpTCPClient(host, port);
			    calibration(client);
			    logger.info("success calibration for " + hostPort[i]);
	            try {
					// Adds a one-minute gap only after a success; a failed host moves straight on
					// to the next.
					Thread.sleep(1 * 60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }catch(IOException ex){
		        logger.warn("Could not calibration for " + hostPort[i]);
		        logger.warn(ex.getMessage(), ex);
		    }
		}
	}

	public static void main(String[] args) throws Exception {
		Log4jConfig.loadForMain("GuralpCalibrationClient.properties");//建立日志记录器
		
		//初始加载xml中的配置项
		ctx = new FileSystemXmlApplicationContext(new String[]{"GuralpCalibrationClient.xml"});
		// The bean id must match the one defined in the XML file.
		GuralpPulseCalibrationClient cali = (GuralpPulseCalibrationClient)ctx.getBean("guralpPulseCalibrationClient");
		Thread thr = new Thread(cali);
		// run never returns, so this thread keeps the JVM alive.
		thr.start();
	}
	public short getAmplitude() {
		return amplitude;
	}
	public void setAmplitude(short amplitude) {
		this.amplitude = amplitude;
	}
	public short getMinute() {
		return minute;
	}
	public void setMinute(short minute) {
		this.minute = minute;
	}
	public int getUnitType() {
		return unitType;
	}
	public void setUnitType(int unitType) {
		this.unitType = unitType;
	}
	public String[] getHostPort() {
		return hostPort;
	}
	public void setHostPort(String[] hostPort) {
		this.hostPort = hostPort;
	}
	public int getDayOfMonth() {
		return dayOfMonth;
	}
	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public int getHourOfDay() {
		return hourOfDay;
	}
	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}
}
