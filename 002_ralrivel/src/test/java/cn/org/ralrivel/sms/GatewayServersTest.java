/*
 * Runs an MgwServer on its own thread and a FlagInfoServer for the whole class. The shared
 * SmsRecord is cleared before each test, so each test counts only its own messages. The tests send
 * through SMSClient with a temporary cfg/sms.xml, through CQSMSGW's main, through a CQSMSGW login
 * with a wrong password, and through FlagInfoGW. Each test checks the phone and text of the
 * resulting records.
 */
package cn.org.ralrivel.sms;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.FlagInfoServer;
import standin.MgwServer;
import standin.SmsRecord;

/**
 * SMSClient and the senders that talk to a gateway server, on the MGW and FlagInfo stand-ins.
 */
public class GatewayServersTest {
	static MgwServer mgw;
	static FlagInfoServer flagInfo;

	@BeforeClass
	public static void start() throws Exception {
		mgw = new MgwServer(0);
		// The user name is the eid and uid of sms.xml joined together. The third value reappears
		// in parentheses before each text sent through this gateway.
		mgw.addUser("10000000001master", "PASSWORD", "值班室");
		new Thread() {
			public void run() {
				// serve blocks, so it runs on its own thread until close.
				mgw.serve();
			}
		}.start();
		flagInfo = new FlagInfoServer(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		mgw.close();
		flagInfo.close();
	}

	@Before
	public void clear() {
		SmsRecord.clear();
	}

	@Test
	public void smsClientSendsToTheGroupsOfSmsXmlThroughTheGatewayItNames() throws Exception {
		File xml = new File("cfg/sms.xml");
		// mkdir returns true only when it created cfg, and only then is cfg removed afterwards. An
		// existing sms.xml is kept in old and written back.
		boolean made = xml.getParentFile().mkdir();
		byte[] old = xml.exists() ? Files.readAllBytes(xml.toPath()) : null;
		Files.write(xml.toPath(), ("<tns:sms xmlns:tns=\"http://ralrivel.org.cn/sms\"><tns:connection gateway=\"127.0.0.1\" port=\""
			+ mgw.getPort() + "\" eid=\"10000000001\" uid=\"master\" pwd=\"PASSWORD\"/><tns:group name=\"duty\">"
			+ "<tns:person phone=\"13800000001\" name=\"a\"/><tns:person phone=\"13800000002\" name=\"b\"/></tns:group>"
			+ "<tns:group name=\"all\"><tns:person phone=\"13800000001\" name=\"a\"/></tns:group></tns:sms>").getBytes("UTF-8"));
		try {
			SMSClient client = new SMSClient();
			client.setGWSender(new CQSMSGW());
			client.setMessageSMS("地震速报");
			// Two records in all, although 13800000001 is listed in both groups.
			assertEquals(2, client.send());
			Set<String> phones = new TreeSet<String>();
			for (String[] r : SmsRecord.sent()) {
				phones.add(r[1]);
				// r[1] is the phone and r[2] the text, prefixed by the gateway user's name.
				assertEquals("(值班室)地震速报", r[2]);
			}
			assertEquals("[13800000001, 13800000002]", phones.toString());
			assertEquals(2, SmsRecord.sent().size());
		} finally {
			if (old != null)
				Files.write(xml.toPath(), old);
			else
				xml.delete();
			if (made)
				xml.getParentFile().delete();
		}
	}

	@Test
	public void cqsmsgwMainLogsInAndSends() throws Exception {
		System.setProperty("CQSMSGW.gateway", "127.0.0.1");
		System.setProperty("CQSMSGW.port", String.valueOf(mgw.getPort()));
		// With the system properties pointing at the mgw port, main is expected to produce two
		// records.
		CQSMSGW.main(new String[0]);
		assertEquals(2, SmsRecord.sent().size());
		assertEquals("(值班室)测试", SmsRecord.sent().get(1)[2]);
		// a refused login: nothing is sent, and the send says so
		CQSMSGW gw = new CQSMSGW();
		gw.setPassword("WRONG");
		// With the wrong password the send returns 0 and adds no record, so the count stays at 2.
		assertEquals(0, gw.send(new String[] {"13800000001"}, "测试"));
		assertEquals(2, SmsRecord.sent().size());
	}

	@Test
	public void flagInfoPostsTheFormAndReadsFailedPhonesFromTheReports() {
		FlagInfoGW gw = new FlagInfoGW();
		gw.setGateway("127.0.0.1");
		gw.setPort(String.valueOf(flagInfo.getPort()));
		// Three phones, including the invalid 12345, give a return of 3. Record 1 holds the
		// account, the phone and the text.
		assertEquals(3, gw.send(new String[] {"13800000001", "12345", "13800000002"}, "地震速报"));
		assertEquals("[FlagInfo admin, 12345, 地震速报]", Arrays.toString(SmsRecord.sent().get(1)));
		// getFailedPhones(1) lists the rejected phone followed by a semicolon.
		assertEquals("12345;", gw.getFailedPhones(1));
	}
}
