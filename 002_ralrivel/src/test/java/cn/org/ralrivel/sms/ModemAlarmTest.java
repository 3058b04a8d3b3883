/*
 * Links two pseudo-terminals with socat, runs a GsmModem on one end in a daemon thread, and points
 * SendByModem and SSSAlarm at the other. Each alarm test starts its own LissServer. It builds an
 * SSSAlarm from the SSSAlarm.xml resource with port, device, timeout and station count rewritten,
 * and runs it in a daemon thread. SmsRecord, cleared before each test, collects what the modem
 * received.
 */
package cn.org.ralrivel.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.LissTestRecords;
import cn.org.ralrivel.liss.client.LissClient;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import standin.GsmModem;
import standin.LissServer;
import standin.SmsRecord;

/**
 * SendByModem and SSSAlarm on a GSM modem stand-in at the other end of a socat pseudo-terminal
 * pair, SSSAlarm with the shipped SSSAlarm.xml on the LISS stand-in.
 */
public class ModemAlarmTest {
	static File dir, port;
	static Process socat;
	static GsmModem modem = new GsmModem();

	@BeforeClass
	public static void startModem() throws Exception {
		dir = Files.createTempDirectory("sms").toFile();
		port = new File(dir, "ttyA");
		final File device = new File(dir, "ttyB");
		// Both ends use raw mode without echo, so commands and replies pass unchanged. The link
		// names give fixed paths inside the temporary folder.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device).start();
		// socat makes the links asynchronously. The loop waits up to 100 times 20 ms for both
		// paths and then goes on either way.
		for (int i = 0; i < 100 && !(port.exists() && device.exists()); i++)
			Thread.sleep(20);
		Thread t = new Thread() {
			public void run() {
				// Any exception ends the thread silently. A device that fails to open shows only
				// as sends that never reach SmsRecord.
				try {
					modem.device(device.getPath());
				} catch (Exception ex) {
				}
			}
		};
		// A daemon thread, so a modem still reading does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void stopModem() {
		modem.stop();
		socat.destroy();
	}

	@Before
	public void clear() {
		SmsRecord.clear();
	}

	@Test
	public void sendByModemSendsToEachPhone() {
		SendByModem sm = new SendByModem();
		sm.setDevice(port.getPath());
		sm.setBaudRate(9600);
		// send returns how many phones it sent to; an empty array sends nothing and gives 0.
		assertEquals(2, sm.send(new String[] {"13800000001", "13800000002"}, "Hello, 测试"));
		assertEquals(0, sm.send(new String[0], "Hello"));
		List<String[]> sent = SmsRecord.sent();
		assertEquals(2, sent.size());
		assertEquals("13800000002", sent.get(1)[1]);
		assertEquals("Hello, 测试", sent.get(1)[2]);
	}

	static SSSAlarm alarm(LissServer server, long pollMillis, int alarmStationCount) throws Exception {
		String xml = new Scanner(ModemAlarmTest.class.getResourceAsStream("/SSSAlarm.xml"), "UTF-8").useDelimiter("\\A").next();
		File f = new File(dir, "SSSAlarm.xml");
		// The replacements need the resource to hold these exact strings. A string that is not
		// found stays as it is, and the alarm then uses the shipped value.
		Files.write(f.toPath(), xml.replace("\"5000\"", "\"" + server.getPort() + "\"").replace("/dev/ttyUSB0", port.getPath())
			.replace("name=\"timeout\" value=\"3\"", "name=\"timeout\" value=\"1\"")
			.replace("name=\"alarmStationCount\" value=\"3\"", "name=\"alarmStationCount\" value=\"" + alarmStationCount + "\"").getBytes("UTF-8"));
		SSSAlarm alarm = (SSSAlarm) new FileSystemXmlApplicationContext("file:" + f).getBean("sssAlarm");
		// pollMillis is set before the thread starts, so the first poll already uses it.
		alarm.pollMillis = pollMillis;
		Thread t = new Thread(alarm);
		t.setDaemon(true);
		t.start();
		return alarm;
	}

	@Test
	public void stationsSilentForTheTimeoutRaiseOneSms() throws Exception {
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		alarm(server, 500, 3);
		// Waits up to 500 times 20 ms for the two expected messages, then closes the server. It
		// waits another 1.5 s so that a third message would still show in the size check.
		for (int i = 0; i < 500 && SmsRecord.sent().size() < 2; i++)
			Thread.sleep(20);
		server.close();
		Thread.sleep(1500);
		List<String[]> sent = SmsRecord.sent();
		assertEquals(2, sent.size());
		assertEquals("13800000001", sent.get(0)[1]);
		assertEquals("13800000002", sent.get(1)[1]);
		String text = sent.get(0)[2];
		assertTrue(text, text.startsWith("In 1 min, broken link station: "));
		assertTrue(text, text.contains("GD/SHT ") && text.contains("GD/GZH ") && text.contains("GD/SZN "));
	}

	@Test
	public void aQuietNetworkRaisesNone() throws Exception {
		LissServer server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
		// Logs in as a client and sends one record each for SHT and SZN. GZH is only registered,
		// so it is the one station left silent.
		LissClient up = new LissClient("127.0.0.1", server.getPort());
		up.login("root", "PASSWORD");
		// GD/GZH stays silent, one station less than the alarm needs; the server's answer names it first
		up.addStation(new String[] {"GD/GZH"});
		for (String sta : new String[] {"SHT", "SZN"})
			up.setOneMiniSeedRecord(LissTestRecords.make("GD", sta, "BHZ", 1).get(0));
		up.quit();
		// The alarm needs two silent stations but only GZH is, so the 2 s run must end with no
		// message.
		alarm(server, 100, 2);
		Thread.sleep(2000);
		server.close();
		assertEquals(0, SmsRecord.sent().size());
	}
}
