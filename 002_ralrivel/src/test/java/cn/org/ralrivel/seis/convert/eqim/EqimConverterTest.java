/*
 * Tests EqimConverter's conversions among the EqimLocation model, the Eqim object, its XML text
 * and the database Catalog, as well as JsonUtil and the JMS helpers in MessageUtil. location
 * builds one event of network XX with two Pg picks, which is the shared input of the first two
 * tests. The JMS test starts an in-memory, non-persistent ActiveMQ broker and sends and receives
 * through its vm transport.
 */
package cn.org.ralrivel.seis.convert.eqim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.seis.convert.eqim.jms.MessageUtil;
import cn.org.ralrivel.seis.eqim.EqimLocation;
import cn.org.ralrivel.seis.eqim.Network;
import cn.org.ralrivel.seis.eqim.Phase;

import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

public class EqimConverterTest {

	private static EqimLocation location() {
		EqimLocation el = new EqimLocation();
		Network n = new Network();
		n.setCode("XX");
		el.setNetwork(n);
		cn.org.ralrivel.seis.eqim.Catalog c = new cn.org.ralrivel.seis.eqim.Catalog();
		c.setCataId("XX.201501021304.0001.I.001");
		// Times are yyyyMMddHHmmss.SSS strings, and the .250 must survive as the milliseconds of
		// the catalog's origin time.
		c.setOtime("20150102130405.250");
		c.setLat(30.5);
		c.setLon(104.25);
		c.setDepth(12);
		c.setM(3.4);
		c.setLocationCname("四川有感");
		c.setUsedStn(2);
		c.setUsedPha(2);
		el.setCatalog(c);
		Phase[] ps = new Phase[2];
		for (int i = 0; i < 2; i++) {
			ps[i] = new Phase();
			ps[i].setNet("XX");
			ps[i].setStaCode("ST" + i);
			ps[i].setLocId("00");
			ps[i].setChanCode("BHZ");
			ps[i].setPhaseName("Pg");
			// Phase i is picked at 13:04:1i.120, so ST1's pick is at 11.120 s.
			ps[i].setPhaseTime("2015010213041" + i + ".120");
			ps[i].setWeight("1");
		}
		el.setPhase(ps);
		return el;
	}

	/** EqimLocation -> Eqim -> XML -> Eqim -> Catalog, and the Catalog back to XML. */
	@Test
	public void xmlEqimCatalog() {
		String xml = EqimConverter.obj2xmlStr(EqimConverter.eqimLocation2eqim(location()));
		assertTrue(xml.contains("O_time=\"2015-01-02T"));
		Catalog c = EqimConverter.eqim2Catalog(EqimConverter.xmlStr2obj(xml));
		assertEquals("XX.201501021304.0001.I.001", c.getId());
		assertEquals(30.5f, c.getLat(), 0);
		assertEquals(250, c.getFullOriginTime().getTime() % 1000);
		assertEquals(2, c.getPhases().size());
		assertEquals("ST1", c.getPhases().get(1).getChannelLocator().getStationCode());
		// The 0.120 s fraction of ST1's pick is expected as 1200, that is, counted in units of 0.1
		// ms.
		assertEquals(1200, c.getPhases().get(1).getPhaseTimeFrac());
		Eqim back = EqimConverter.xmlStr2obj(EqimConverter.obj2xmlStr(c));
		assertEquals("I", back.getCatalog().getAuto_flag());
		assertEquals(2, back.getPhases().size());
		assertTrue(back.getCatalog().getAware());
	}

	/** Catalog JSON written and read by JsonUtil; a catalogs file read with its dates in milliseconds. */
	@Test
	public void json() {
		Catalog c = EqimConverter.eqim2Catalog(EqimConverter.eqimLocation2eqim(location()));
		JsonUtil ju = new JsonUtil();
		Catalog back = ju.jsonStr2catalog(ju.catalog2jsonStr(c));
		assertEquals(c.getFullOriginTime(), back.getFullOriginTime());
		assertEquals("Pg", back.getPhases().get(0).getPhaseName());
		// getEqims takes no input here and must return two events, the second with a 0002 id.
		List<Eqim> eqims = new MessageUtil().getEqims();
		assertEquals(2, eqims.size());
		assertEquals("XX.201501021304.0002.A.001", eqims.get(1).getCatalog().getCata_id());
	}

	/** An Eqim sent as a JMS bytes message through an embedded ActiveMQ broker and parsed back. */
	@Test
	public void jms() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setBrokerName("eqimtest");
		broker.start();
		// create=false makes the vm transport connect only to the broker started above by name,
		// without creating another embedded broker.
		Connection con = new ActiveMQConnectionFactory("vm://eqimtest?create=false").createConnection();
		try {
			con.start();
			Session s = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue q = s.createQueue("EQIM");
			MessageConsumer consumer = s.createConsumer(q);
			MessageProducer producer = s.createProducer(q);
			BytesMessage m = s.createBytesMessage();
			MessageUtil.wrapBytesMessage(m, MessageUtil.getEqim());
			producer.send(m);
			// receive waits at most 5000 ms and returns null if no message arrives.
			BytesMessage got = (BytesMessage) consumer.receive(5000);
			assertEquals("XX.201501021304.0001.A.001", got.getStringProperty("ID"));
			assertEquals((byte) 'A', got.getByteProperty("ReportType"));
			byte[] buf = new byte[(int) got.getBodyLength()];
			got.readBytes(buf);
			Eqim e = EqimConverter.xmlStr2obj(new String(buf));
			// The body must parse back into the Eqim that getEqim supplied. Its host must equal
			// the Host property that wrapBytesMessage set on the message.
			assertEquals("127.0.0.1", e.getHost());
			assertEquals(got.getStringProperty("Host"), e.getHost());
			assertEquals(3, e.getPhases().size());
		} finally {
			con.close();
			// The connection is closed before the broker stops.
			broker.stop();
		}
	}
}
