/*
 * Renames a station in stored waveform rows. It selects the rows of Waveform_event whose station
 * code equals oldSta inside a fixed start-time window. For each row it rebuilds the stored
 * miniSEED record with newSta as its station, then writes the new code and the re-encoded bytes
 * back, matched by row id. main sets both station fields before calling test, and test needs both
 * of them set.
 */
package cn.org.ralrivel.seis.rts;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class WaveformUtil {
   /**
    * oldSta is matched in the SELECT; newSta is written both to the Sta_code column and into each
    * record's header.
    */
   String oldSta;
   String newSta;
   public void test() throws Exception {
       String jdbcDriver = "com.mysql.jdbc.Driver";
       // The WaveformUtil.url system property replaces the built-in default connection URL when it
       // is set.
       String dbURL = System.getProperty("WaveformUtil.url",
           "jdbc:mysql://203.0.113.10/jopens?useUnicode=true&characterEncoding=UTF-8" +
           "&user=root&password=<DB_PASSWORD>");
       Connection conn = null;
       PreparedStatement st = null;
       PreparedStatement pstmt = null;
       ResultSet rs = null;
       byte[] buf = null;
       GenericMiniSeedRecord gmsr = null;
       Timestamp startTime = null;
       try {
           // Load the driver class
           Class.forName(jdbcDriver).newInstance();
           // establish the connection
           conn = DriverManager.getConnection(dbURL);
           // With auto-commit on, each row's update is committed by itself, so rows renamed before
           // an error stay renamed.
           conn.setAutoCommit(true);
           st = conn.prepareStatement("SELECT * from Waveform_event where Start_time > '2008-07-01'" +
                      " and Start_time <'2008-09-19 13:00:00'" +
                      " and Sta_code=?");
           st.setString(1, oldSta);
           st.execute();
           rs = st.getResultSet();
           while (rs.next()) {
               long id = rs.getLong("id");
               buf = rs.getBytes("Waveform");
               // The blob is parsed into a record so the station can be changed inside the record
               // itself and then serialized again, keeping the column and the blob on the same
               // code.
               gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
               gmsr.setStation(newSta);
               buf = gmsr.getBytes();
               startTime = rs.getTimestamp("Start_time");
               pstmt = conn.prepareStatement(
                   "UPDATE Waveform_event SET Sta_code=?, Waveform=? where id=?");
               pstmt.setString(1, newSta);
               pstmt.setBytes(2, buf);
               pstmt.setLong(3, id);
               // n is the count of rows the update changed; it is printed with the row's start
               // time as progress output.
               int n = pstmt.executeUpdate();
               System.out.println("startTime: "+startTime+", n="+n);
               pstmt.close();
           }

       } catch (SQLException sqlEx) {
           // SQL errors are printed and not rethrown, so test returns normally to its caller.
           sqlEx.printStackTrace();
       } finally {
           // A failure while closing the statement is swallowed so that the connection close below
           // still runs.
           if (st != null) try {
               st.close();
           } catch (SQLException ex) {
           }
           if (conn != null) try {conn.close();
           } catch (SQLException ex) {
           }
       }
   }
   public static void main(String[] args) throws Exception {
       WaveformUtil testPy1 = new WaveformUtil();
       testPy1.oldSta = "XXXXX";
       testPy1.newSta = "HBC";
       testPy1.test();
   }
}
