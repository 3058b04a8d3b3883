/*
 * Recreates a test database on a local MariaDB server from the sms-schema.sql resource, then
 * drives three table-based gateways. Each sends to the same three numbers, one of which is not a
 * mobile number. The test reads back the rows a gateway wrote, inserts report rows by hand and
 * checks which numbers the gateway reports as failed. createDatabase must run first, because db
 * and rows connect straight to that database.
 */
package cn.org.ralrivel.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gateways that are tables of a MySQL database, on a test database made from the shipped
 * sms-schema.sql; the rows of the report tables are what the gateway would write.
 */
public class DatabaseGatewaysTest {
	static final String DB = "ralrivel_sms_test";
	static final String[] PHONES = {"13800000001", "12345", "13800000002"};

	@BeforeClass
	public static void createDatabase() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
		Statement st = c.createStatement();
		// Dropping the database first means every run starts empty, so rows left from a previous
		// run cannot change the failed-phone answers.
		st.execute("DROP DATABASE IF EXISTS " + DB);
		st.execute("CREATE DATABASE " + DB + " CHARACTER SET utf8mb4");
		st.execute("USE " + DB);
		// \A matches only at the start of input, so next returns the whole resource. The --
		// comments are then stripped so a semicolon inside one cannot split a statement.
		String schema = new Scanner(DatabaseGatewaysTest.class.getResourceAsStream("/sms-schema.sql"), "UTF-8")
			.useDelimiter("\\A").next().replaceAll("--[^\n]*", "");
		// Statements are cut at every semicolon, and the blank piece after the last one is
		// skipped.
		for (String sql : schema.split(";"))
			if (sql.trim().length() > 0)
				st.execute(sql);
		c.close();
	}

	static Statement db() throws Exception {
		// Opens a fresh connection to the test database for each call and returns a statement on
		// it.
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DB, "root", "").createStatement();
	}

	/**
	 * Turns every row into its columns joined by | and ended by a newline, so a whole result
	 * compares as one string. A null column prints as null.
	 */
	static String rows(String sql) throws Exception {
		Statement st = db();
		ResultSet rs = st.executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "|" : "\n");
		st.getConnection().close();
		return sb.toString();
	}

	@Test
	public void emaWritesTheOutboxAndReadsFailuresFromSent() throws Exception {
		EMAGW gw = new EMAGW();
		gw.setGateway("127.0.0.1");
		gw.setUser("root");
		gw.setPassword("");
		gw.setDbName(DB);
		gw.setMsgfmt(8);
		assertEquals(3, gw.send(PHONES, "地震速报", 41));
		// All three numbers go into one outbox row, each followed by ';'. The sequence 41 is the
		// row id and 8 is the format set through setMsgfmt.
		assertEquals("41|13800000001;12345;13800000002;|地震速报|8\n",
			rows("select SISMSID, DESTADDR, MESSAGECONTENT, MSGFMT from sms_outbox where SISMSID='41'"));
		// For 41 the first row has 0 with DELIVRD, the second has 1, and the third has 0 with
		// UNDELIV. The fourth belongs to 40, so only the second and third numbers count as failed.
		db().executeUpdate("insert into sms_sent values ('41','13800000001',0,'DELIVRD'),"
			+ "('41','12345',1,null),('41','13800000002',0,'UNDELIV'),('40','13800000003',1,null)");
		assertEquals("12345;13800000002;", gw.getFailedPhones(41));
	}

	@Test
	public void jassonSendsThroughItsApiAndByTable() throws Exception {
		JassonGW gw = new JassonGW();
		gw.setGateway("127.0.0.1");
		gw.setUser("root");
		gw.setPassword("");
		gw.setDbName(DB);
		assertEquals(3, gw.send(PHONES, "地震速报", 51));
		assertEquals(2, gw.sendByDB(new String[] {"13800000004", "13800000005"}, "速报", 52));
		// This gateway joins the numbers with commas. Both send and sendByDB write rows to the
		// same table, keyed by sequence number.
		assertEquals("51|13800000001,12345,13800000002|地震速报\n52|13800000004,13800000005|速报\n",
			rows("select SM_ID, MOBILES, CONTENT from api_mt_eqim order by SM_ID"));
		// For 51, 13800000001 has one report of 5 and one of 0 and is not counted, while 12345
		// with 102 is. The 102 for 52 does not affect 51.
		db().executeUpdate("insert into api_rpt_auto values (51,'12345',102),(51,'13800000001',5),"
			+ "(51,'13800000001',0),(51,'13800000002',0),(52,'13800000004',102)");
		assertEquals("12345;", gw.getFailedPhones(51));
	}

	@Test
	public void royaWritesTheOutboxReadsStatusAndPhoneBook() throws Exception {
		File cfg = new File("cfg/roya-config.properties");
		// mkdir returns true only when it created cfg. The finally block therefore removes the
		// folder only in that case, and puts back any config file that was there before.
		boolean made = cfg.getParentFile().mkdir();
		byte[] old = cfg.exists() ? Files.readAllBytes(cfg.toPath()) : null;
		Files.write(cfg.toPath(), ("driverClassName=org.mariadb.jdbc.Driver\nappID=EQ\nusername=root\npassword=\n"
			+ "url=jdbc:mariadb://127.0.0.1:3306/" + DB + "\nphoneURL=jdbc:mariadb://127.0.0.1:3306/" + DB + "\n").getBytes());
		try {
			RoyaMas2GW gw = new RoyaMas2GW();
			assertEquals(3, gw.send(PHONES, "地震速报", 61));
			// The outbox id is 61, a dash and a number, and the application id comes from appID in
			// the config file.
			assertTrue(rows("select SISMSID, DESTADDR, APPLICATIONID from sms_outbox where SISMSID like '61-%'")
				.matches("61-[0-9.]+\\|13800000001;12345;13800000002;\\|EQ\n"));
			// 12345 comes back failed although no report row was inserted for this gateway.
			assertEquals("12345;", gw.getFailedPhones(61));

			db().executeUpdate("insert into sys_user_info values (1,'a','13800000001'),(2,'b','13800000002')");
			db().executeUpdate("insert into sys_group values (1,'duty'),(2,'all')");
			db().executeUpdate("insert into sys_group_user values (1,1),(1,2),(2,2)");
			// sys_group_user is read as user then group. User 1 is in both groups and user 2 only
			// in group 2, so duty lists one number and all lists both, each followed by ';'.
			HashMap<String, StringBuilder> book = gw.getPhonesFromDB();
			assertEquals("13800000001;", book.get("duty").toString());
			assertEquals("13800000001;13800000002;", book.get("all").toString());
		} finally {
			if (old != null)
				Files.write(cfg.toPath(), old);
			else
				cfg.delete();
			if (made)
				cfg.getParentFile().delete();
		}
	}
}
