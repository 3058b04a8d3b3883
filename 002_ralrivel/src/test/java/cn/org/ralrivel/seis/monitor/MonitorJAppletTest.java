/*
 * Runs the monitoring console's applet end to end. MonitorTestSetup prepares the event database
 * and a LissServer. System properties point the applet at that server and at an in-VM ActiveMQ
 * broker, and the console's files are copied into the working folder before init. The test then
 * polls the station, alarm, Global and EQIM panels until each shows what the database, the server
 * and two JMS queues fed it. Last, it opens a waveform port for GD/AAA. The finally block undoes
 * the files, the properties, the connection and the server.
 */
package cn.org.ralrivel.seis.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

import standin.LissServer;

/**
 * The console against the database, the LISS stand-in and an embedded broker; it needs a display.
 */
public class MonitorJAppletTest {

	@Test
	public void tabsFillFromDatabaseServerAndJms() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		final LissServer server = MonitorTestSetup.startDatabaseAndServer(1);
		String jms = "vm://monitor-test?broker.persistent=false&broker.useJmx=false";
		System.setProperty("monitor.liss.url", "liss://127.0.0.1:" + server.getPort());
		System.setProperty("monitor.jms.url", jms);
		for (String f : new String[] {"resource/MonitorJApplet.xml", "resource/alarmStrategy.xml", "resource/MapParam.properties",
				"resource/audio/alarm.au", "resource/audio/danger.au"}) {
			MonitorTestSetup.toWorkingFolder(f);
		}
		ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(jms);
		Connection conn = cf.createConnection();
		conn.start();
		final MonitorJApplet applet = new MonitorJApplet();
		try {
			applet.init();
			final StationJPanel.StationStatus[] sts = applet.jPanel2.stationStatus;
			// The database holds the two stations GD/AAA and GD/CCC. The check below looks at
			// stnCode because the order in the array is not fixed.
			assertEquals(2, sts.length);
			MonitorTestSetup.waitFor("GD/AAA active", 15000, new Callable<Boolean>() {
				public Boolean call() {
					return sts[0].stnCode.equals("AAA") ? sts[0].activeIdx == StationJPanel.ACTIVE_ICON
							: sts[1].activeIdx == StationJPanel.ACTIVE_ICON;
				}
			});
			// GD/CCC is listed on the server but never receives records, so it is the station
			// expected in the alarm text.
			MonitorTestSetup.waitFor("the broken-station alarm", 40000, new Callable<Boolean>() {
				public Boolean call() {
					return applet.jPanel3.label12.getText().contains("GD/CCC");
				}
			});

			// One text message goes to each queue. The EQIM message carries its id as the body and
			// its network in the Net_code property, and the alarm text below must show both.
			Session s = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			s.createProducer(s.createQueue("rts.alarm")).send(s.createTextMessage("M5.0 test event"));
			TextMessage eqim = s.createTextMessage("2026001");
			eqim.setStringProperty("Net_code", "GD");
			s.createProducer(s.createQueue("eqim")).send(eqim);
			MonitorTestSetup.waitFor("the retitled Global frame", 10000, new Callable<Boolean>() {
				public Boolean call() {
					return "M5.0 test event".equals(applet.gobalsfp.mainIFrame.getTitle());
				}
			});
			MonitorTestSetup.waitFor("the EQIM alarm", 10000, new Callable<Boolean>() {
				public Boolean call() {
					return applet.jPanel1.alarmJPanel.jlblMsg.getText().contains("GD, id=2026001");
				}
			});

			// Station popup, Waveform Scan: a port on the data server for the station's channels
			StationWaveformJPanel scan = new StationWaveformJPanel("GD", "AAA");
			final AtomicInteger records = new AtomicInteger();
			scan.miniSeedPort.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
				public void miniSeedEvent(MiniSeedPortEvent e) {
					records.incrementAndGet();
				}
			});
			MonitorTestSetup.waitFor("live records of GD/AAA", 10000, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Each poll uploads one more GD/AAA record, so fresh data keeps arriving while
					// the port connects and registers its listener.
					MonitorTestSetup.upload(server, 1);
					return records.get() > 0;
				}
			});
			// The port is closed here because the finally block does not close it.
			scan.miniSeedPort.closePort();
		} finally {
			applet.destroy();
			MonitorTestSetup.cleanWorkingFolder();
			System.clearProperty("monitor.liss.url");
			System.clearProperty("monitor.jms.url");
			conn.close();
			server.close();
		}
	}
}
