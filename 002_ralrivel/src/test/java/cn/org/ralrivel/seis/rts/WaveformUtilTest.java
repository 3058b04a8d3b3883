/*
 * Fills Waveform_event on a local MySQL with two rows that carry one record for station XXXXX,
 * runs WaveformUtil.main, and checks the result. The row inside the span the program handles has
 * HBC in both the column and the record header, and the row outside keeps its name.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.jopens.JopensTestDB;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class WaveformUtilTest {

	@Test
	public void renamesTheStationInColumnAndRecord() throws Exception {
		// A MySQL server on the default local port with user root and an empty password has to be
		// running.
		String url = "jdbc:mysql://127.0.0.1:3306/";
		// A single record of 200 samples serves as the waveform of both rows.
		byte[] rec = MiniSeed2ServerTest.records("XXXXX", 1218000000000L, 200, 200).get(0); // 2008-08-06
		JopensTestDB.create("ralrivel_rts_test");
		try (Connection c = DriverManager.getConnection(url + "ralrivel_rts_test?user=root&password=&useSSL=false")) {
			PreparedStatement ps = c.prepareStatement("insert into Waveform_event (Sta_code, Start_time, Waveform) values (?, ?, ?)");
			for (String t : new String[] { "2008-08-06 05:20:00", "2009-01-01 00:00:00" }) {
				ps.setString(1, "XXXXX");
				ps.setString(2, t);
				ps.setBytes(3, rec);
				ps.execute();
			}
		}
		// main reads its database URL from this system property, so the property must be set
		// before the call.
		System.setProperty("WaveformUtil.url", url + "ralrivel_rts_test?user=root&password=&useSSL=false");
		WaveformUtil.main(new String[0]);
		try (Connection c = DriverManager.getConnection(url + "ralrivel_rts_test?user=root&password=&useSSL=false");
				ResultSet rs = c.createStatement().executeQuery("select Sta_code, Waveform from Waveform_event order by id")) {
			rs.next();
			assertEquals("HBC", rs.getString(1));
			GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(rs.getBytes(2));
			assertEquals("HBC", r.getStation().trim());
			r.decompress();
			// After the rename, the rewritten record still decodes to its 200 samples.
			assertEquals(200, r.getUData().length);
			// outside the span the program renames
			rs.next();
			assertEquals("XXXXX", rs.getString(1));
		}
	}
}
