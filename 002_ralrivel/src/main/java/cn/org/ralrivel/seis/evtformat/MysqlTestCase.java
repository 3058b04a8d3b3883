/*
 * Queries a MySQL table named waveform for the rows whose start_time lies inside a time span,
 * reads each row's waveform blob, and logs how long the whole pass took. A caller builds it around
 * an open JDBC connection and must call setTimeSpan before readEvtFile, because the query bounds
 * are formatted from beg and end. main shows this order: connect, construct, set the span, read,
 * close.
 */
package cn.org.ralrivel.seis.evtformat;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class MysqlTestCase
{
    static Logger logger = Logger.getLogger(MysqlTestCase.class);

    private Connection wfdbConn = null;
    private java.util.Date beg = null;
    private java.util.Date end = null;
    
   public MysqlTestCase(Connection wfdbConn){
    this.wfdbConn = wfdbConn;
   }
   
   public void  setTimeSpan(java.util.Date beg,java.util.Date end){
    this.beg = beg;
    this.end = end;
   }
   
    public boolean readEvtFile()
    {
     logger.info("DECODE MiniSeed ...");
     long now_ms = new java.util.Date().getTime();
     // Both bounds become 14-digit strings in GMT+08, e.g. the Date for 2003-04-21 11:00:00 GMT+08
     // becomes 20030421110000, and both ends of the range are inclusive.
     SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
     sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
     Statement stmt = null;
     ResultSet rs = null;
     byte buf[] = null;
     try{
    stmt = this.wfdbConn.createStatement();
    String start_time = sdf.format(beg);
    String end_time = sdf.format(end);
    String sqlStr = "select * from " + "waveform" + " where start_time >= '" + start_time +
        "' AND start_time <= '" + end_time +
        "' order by net, sta, loc_id, chan, start_time, start_time_ns";
    rs = stmt.executeQuery(sqlStr);
    // Rows come back ordered by net, sta, loc_id, chan, then start_time and start_time_ns, so each
    // channel's segments arrive together in time order.
    while(rs.next()){
     Blob waveform = rs.getBlob("waveform");
     int len = (int) waveform.length();
     buf = waveform.getBytes(1, len);
     buf = new byte[16];
     buf[13] = '5';
     buf[14] = '0';
    }

    long n_now_ms = new java.util.Date().getTime();
      logger.info("DECODE MiniSeed elapse time: " + (n_now_ms - now_ms) +
                  " ms.");
    rs.close();
     stmt.close();

    return true;
   }
   catch(SQLException e){
    logger.warn(e.getMessage(), e);
   }
    return false;
    }

   /**
    * Takes the two bytes at offsets 13 and 14 and trims them with the default charset, e.g.
    * '5','0' gives "50"; a buffer too short for that range is caught and gives "".
    */
   public String getLocID(byte[] buf)
   {
  	   String ret = "";
  	   try {
          ret = new String(buf, 13, 2).trim();
       } catch (Exception ex) {
          logger.warn(ex.getMessage(), ex);
       }
  	   return ret;
   }

    public static void main(String[] args) throws Exception{
	 Class.forName("com.mysql.jdbc.Driver").newInstance();
	 // The waveform database; the system property wfdb.url points it at another server.
	 String wfdbUrl = System.getProperty("wfdb.url",
			 "jdbc:mysql://192.168.168.135/rts?useUnicode=true&characterEncoding=eucCN&user=rts&password=PASSWORD");
	 Connection  conn = DriverManager.getConnection(wfdbUrl);

		MysqlTestCase ded = null;
		ded = new MysqlTestCase(conn);

		// The span is parsed in the JVM's default time zone and then formatted in GMT+08 by
		// readEvtFile, so the query bounds shift when the default zone differs.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 	String startTime = "2003-04-21 11:00:00";
	 	String endTime = "2003-04-21 12:0:00";
	 	Date beg = sdf.parse(startTime);
	 	Date end = sdf.parse(endTime);
		ded.setTimeSpan(beg, end);
		if(ded.readEvtFile())
			  logger.info("Open DB Event OK!");
		conn.close();
    }


}
