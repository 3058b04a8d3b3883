/*
 * Integration tests that need a local MariaDB server reachable as root with an empty password.
 * createTables builds a fresh ralrivel_vpn_test database from the IPDiscover.sql resource plus one
 * soa row, and dropTables removes it once all tests have run. The tests share that database, so
 * each one uses its own pair name. They cover VpnDM adding pairs, IPDiscoverServer answering
 * 96-byte UDP requests with 192-byte replies and updating rr, and ConnectionPool reading its
 * properties file.
 */
package cn.org.ralrivel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.db.ConnectionPool;

/** VpnDM, IPDiscoverServer and ConnectionPool on the database of src/test/resources/IPDiscover.properties. */
public class IPDiscoverServerTest {
	static final String DB = "jdbc:mariadb://127.0.0.1:3306/";

	@BeforeClass
	public static void createTables() throws Exception {
		Connection c = DriverManager.getConnection(DB, "root", "");
		Statement st = c.createStatement();
		st.execute("DROP DATABASE IF EXISTS ralrivel_vpn_test");
		st.execute("CREATE DATABASE ralrivel_vpn_test");
		st.execute("USE ralrivel_vpn_test");
		InputStream in = IPDiscoverServerTest.class.getResourceAsStream("/IPDiscover.sql");
		// The script is split on ';', and a piece is run only if something is left after removing
		// "--" comments, so trailing whitespace or comments never reach execute.
		for (String sql : new Scanner(in, "UTF-8").useDelimiter("\\A").next().split(";"))
			if (sql.replaceAll("--.*", "").trim().length() > 0)
				st.execute(sql);
		// The pair hostnames used below all end in this origin.
		st.execute("INSERT INTO soa (origin) VALUES ('example.org.')");
		c.close();
	}

	@AfterClass
	public static void dropTables() throws Exception {
		Connection c = DriverManager.getConnection(DB, "root", "");
		c.createStatement().execute("DROP DATABASE IF EXISTS ralrivel_vpn_test");
		c.close();
	}

	@Test
	public void pairIsAddedOnce() {
		VpnDM dm = VpnDM.getDataModule();
		// A second add with a name already stored returns false and adds nothing.
		assertTrue(dm.addVpnPair("pair0", "a.example.org.", "b.example.org."));
		assertFalse(dm.addVpnPair("pair0", "a.example.org.", "b.example.org."));
	}

	@Test(timeout = 10000)
	public void aPairWhoseHostDoesNotFitIsRefused() {
		// "%0200d" with 0 gives 200 zeros, so the hostname is longer than 200 characters. The
		// timeout fails the test if the call hangs instead of returning.
		String host = String.format("%0200d.example.org.", 0);
		assertFalse(VpnDM.getDataModule().addVpnPair("pair2", host, "c.example.org."));
	}

	@Test
	public void serverAnswersPeerAddressAndUnknownSerialNumber() throws Exception {
		// Pair1 is given a known peer address: h2 gets an ip in vpn and an A record in rr. h1's sn
		// is then read back so the request can carry it.
		VpnDM.getDataModule().addVpnPair("pair1", "h1.example.org.", "h2.example.org.");
		Connection c = DriverManager.getConnection(DB + "ralrivel_vpn_test", "root", "");
		Statement st = c.createStatement();
		st.executeUpdate("UPDATE vpn SET ip='10.8.0.2' WHERE hostname='h2.example.org.'");
		st.executeUpdate("INSERT INTO rr (zone, name, type, data, ttl) VALUES (1, 'h2', 'A', '10.8.0.2', 60)");
		ResultSet rs = st.executeQuery("SELECT sn FROM vpn WHERE hostname='h1.example.org.'");
		rs.next();
		String sn = rs.getString(1);

		// Binding a throwaway socket finds a free UDP port, which is closed again so the server
		// can bind it.
		DatagramSocket probe = new DatagramSocket();
		int port = probe.getLocalPort();
		probe.close();
		// The server is expected to take its port from this file in the working directory, which
		// is deleted in finally.
		File cfg = new File("IPDiscover.properties");
		FileWriter w = new FileWriter(cfg);
		w.write("IPDiscoverServer.port=" + port + "\n");
		w.close();
		final IPDiscoverServer server = new IPDiscoverServer();
		Thread t = new Thread(new Runnable() {
			public void run() {
				server.service();
			}
		});
		t.start();
		// service() runs on its own thread, so the test polls up to 100 × 100 ms for the socket
		// field to be set before sending.
		for (int i = 0; i < 100 && server.socket == null; i++)
			Thread.sleep(100);
		try {
			DatagramSocket client = new DatagramSocket();
			client.setSoTimeout(10000);
			String[] unknown = ask(client, port, "99999999999999999999999999999999", "h9.example.org");
			assertEquals("0.0.0.0", unknown[2]);
			assertEquals("", unknown[1]);
			// For a known sn, the reply holds the sender's address as the server saw it, the name
			// sent, and the peer's ip and hostname as stored, trailing dot included.
			String[] pair = ask(client, port, sn, "h1.example.org");
			assertEquals("127.0.0.1", pair[0]);
			assertEquals("h1.example.org", pair[1]);
			assertEquals("10.8.0.2", pair[2]);
			assertEquals("h2.example.org.", pair[3]);
			client.close();
			// Answering the request also stored the sender's address as the data of h1's rr row.
			rs = st.executeQuery("SELECT data FROM rr WHERE name='h1'");
			assertTrue(rs.next());
			assertEquals("127.0.0.1", rs.getString(1));
		} finally {
			// Setting bQuit ends the service loop. join waits at most 10 s so a stuck server can't
			// hang the suite.
			server.bQuit = true;
			t.join(10000);
			cfg.delete();
			c.close();
		}
	}

	/**
	 * The request is sn padded with spaces to 32 characters, then the name padded to 64: 96 bytes
	 * in all. The reply is cut at offsets 0, 32, 96 and 128 into fields of 32, 64, 32 and 64
	 * bytes, 192 in total, and each field is trimmed.
	 */
	static String[] ask(DatagramSocket s, int port, String sn, String name) throws Exception {
		byte[] req = (CStringToJava.pad(sn, 32, ' ') + CStringToJava.pad(name, 64, ' ')).getBytes();
		s.send(new DatagramPacket(req, 96, InetAddress.getByName("127.0.0.1"), port));
		byte[] b = new byte[192];
		s.receive(new DatagramPacket(b, b.length));
		return new String[] { new String(b, 0, 32).trim(), new String(b, 32, 64).trim(),
				new String(b, 96, 32).trim(), new String(b, 128, 64).trim() };
	}

	@Test
	public void connectionPoolRunsItsQuery() throws Exception {
		// ConnectionPool.main reads this fixed path. The test writes it from the resource,
		// pointing at the mysql schema under the pool name ConnectionPoolTest.
		File cfg = new File("/tmp/IPDiscover.properties");
		Properties p = new Properties();
		p.load(IPDiscoverServerTest.class.getResourceAsStream("/IPDiscover.properties"));
		p.setProperty("JDBCConnectionURL", DB + "mysql");
		p.setProperty("PoolName", "ConnectionPoolTest");
		FileWriter w = new FileWriter(cfg);
		p.store(w, null);
		w.close();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// main prints its results to stdout, so stdout is captured and restored in finally before
		// anything is asserted.
		System.setOut(new PrintStream(buf));
		try {
			ConnectionPool.main(new String[0]);
		} finally {
			System.setOut(out);
			cfg.delete();
		}
		String printed = buf.toString();
		assertTrue(printed, printed.contains("Results:"));
		assertTrue(printed, printed.contains("root"));
	}

	@Test
	public void poolWithoutPoolNameGivesConnections() throws Exception {
		File cfg = File.createTempFile("pool", ".properties");
		Properties p = new Properties();
		p.load(IPDiscoverServerTest.class.getResourceAsStream("/IPDiscover.properties"));
		// Removing PoolName checks that initialize and getConnection work without it. destroy in
		// finally releases the pool even if the assertion fails.
		p.remove("PoolName");
		FileWriter w = new FileWriter(cfg);
		p.store(w, null);
		w.close();
		ConnectionPool pool = new ConnectionPool();
		try {
			pool.initialize(cfg.getPath());
			Connection c = pool.getConnection();
			assertTrue(c.isValid(5));
			c.close();
		} finally {
			pool.destroy();
			cfg.delete();
		}
	}
}
