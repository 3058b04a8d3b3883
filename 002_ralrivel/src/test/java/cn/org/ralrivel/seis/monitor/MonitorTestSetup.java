/*
 * Shared fixtures for the console tests. startDatabaseAndServer builds the event database and a
 * LissServer that already holds GD/AAA records, and upload adds more of them. toWorkingFolder
 * records everything it creates in made, and cleanWorkingFolder deletes those entries in reverse.
 * waitFor polls a condition until a deadline and fails with the name it is given.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.jopens.JopensTestDB;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.client.LissClient;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.LissServer;

/**
 * What the console tests share: the area's own event database with stations GD/AAA and GD/CCC
 * (their DAS at dasPort) and three data-server clients, the LISS stand-in holding records of
 * GD/AAA only, and the console's files in the working folder.
 */
public class MonitorTestSetup {
	static final String DB = "ralrivel_monitor_test";

	static LissServer startDatabaseAndServer(int dasPort) throws Exception {
		JopensTestDB.create(DB);
		// The dataless volume for GD/AAA and GD/CCC is written through the Spring JPA service, and
		// the context is closed right afterwards.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jopens.xml");
		((SeedVolumeService) ctx.getBean("seedVolumeJPAService")).writeDataless(JopensTestDB.dataless("GD", "AAA", "CCC"));
		ctx.close();
		try (Connection c = DriverManager.getConnection(JopensTestDB.URL + DB, "root", "")) {
			PreparedStatement ps = c.prepareStatement("insert into StationInfo(host,password,portNumber,userName) values('127.0.0.1','PASSWORD',?,'root')");
			ps.setInt(1, dasPort);
			ps.execute();
			// Every Station row is pointed at the newest StationInfo row, which is the one just
			// inserted with dasPort, so both stations share that DAS.
			c.createStatement().execute("update Station set stationInfo_id=(select max(id) from StationInfo)");
			// bob is listed as a client but is never added as a user on the server.
			c.createStatement().execute("insert into SSSClient(client,label) values('liss','Console'),('root','Uploader'),('bob','Absent')");
		}
		LissServer server = new LissServer(0);
		server.addUser("liss", "PASSWORD");
		server.addUser("root", "PASSWORD");
		server.start();
		LissClient admin = new LissClient("127.0.0.1", server.getPort());
		admin.login("root", "PASSWORD");
		// GD/CCC is registered with the server but gets no records. Only GD/AAA is fed by upload.
		admin.addStation(new String[] {"GD/CCC"});
		admin.quit();
		upload(server, 3);
		return server;
	}

	/** Uploads n records of GD/AAA. */
	static void upload(LissServer server, int n) throws Exception {
		LissClient uploader = new LissClient("127.0.0.1", server.getPort());
		uploader.login("root", "PASSWORD");
		List<byte[]> recs = LissTestRecords.make("GD", "AAA", "BHZ", n);
		for (byte[] r : recs) {
			uploader.setOneMiniSeedRecord(r);
		}
		uploader.quit();
	}

	/**
	 * Holds every directory and file that toWorkingFolder created, with parents ahead of their
	 * children.
	 */
	static final LinkedList<File> made = new LinkedList<File>();

	/** Copies a shipped file of the console into the working folder, unless it is there. */
	static void toWorkingFolder(String name) throws Exception {
		File f = new File(name).getAbsoluteFile();
		if (!f.exists()) {
			int at = made.size();
			// Walks up through the missing parents and inserts each one at the same index, so
			// higher folders end up first. Example: for resource/audio/alarm.au with no resource
			// folder, the list gets [resource/audio] and then [resource, resource/audio].
			for (File d = f.getParentFile(); !d.exists(); d = d.getParentFile()) {
				made.add(at, d);
			}
			f.getParentFile().mkdirs();
			// The source is the classpath resource at the same relative path.
			Files.copy(MonitorTestSetup.class.getResourceAsStream("/" + name), f.toPath());
			made.add(f);
		}
	}

	/** Removes what toWorkingFolder made. */
	static void cleanWorkingFolder() {
		while (!made.isEmpty()) {
			// Taking entries from the end deletes each file before its folder, and each folder
			// before its parent.
			made.removeLast().delete();
		}
	}

	static void waitFor(String what, long ms, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before the deadline, so a condition that is already true passes
		// at once. A false one is retried every 200 ms and fails on the first check after ms has
		// run out.
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(200);
		}
	}
}
