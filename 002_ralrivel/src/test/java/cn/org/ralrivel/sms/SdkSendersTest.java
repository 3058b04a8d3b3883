/*
 * Drives four SDK-based senders with the same three numbers, one of which is not a mobile number.
 * SmsRecord, cleared before each test, shows which numbers reached the sender's library. Gateways
 * come from setters or system properties. The last test expects the sender to give up when no
 * database server answers.
 */
package cn.org.ralrivel.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.SmsRecord;

/**
 * The senders that hand messages to a vendor SDK; a phone that is no mobile number comes back
 * undelivered.
 */
public class SdkSendersTest {
	static final String[] PHONES = {"13800000001", "12345", "13800000002"};

	@Before
	public void clear() {
		SmsRecord.clear();
	}

	/**
	 * Collects the phone field, at index 1, of each recorded message in order.
	 */
	static List<String> phones() {
		List<String> list = new ArrayList<String>();
		for (String[] r : SmsRecord.sent())
			list.add(r[1]);
		return list;
	}

	@Test
	public void huaWeiSubmitsEachPhone() throws Exception {
		System.setProperty("HuaWeiGW.gateway", "127.0.0.1");
		HuaWeiGW gw = new HuaWeiGW();
		// send counts 2 of 3, yet all three numbers appear in the records. The count leaves out
		// the non-mobile number, but each phone is still submitted.
		assertEquals(2, gw.send(PHONES, "地震速报"));
		assertEquals(0, gw.send(new String[0], "地震速报"));
		assertEquals("[13800000001, 12345, 13800000002]", phones().toString());
		assertEquals("地震速报", SmsRecord.sent().get(0)[2]);
	}

	@Test
	public void jasson2ReportsUndeliveredPhonesThroughItsHandler() {
		Jasson2GW gw = new Jasson2GW();
		gw.setGateway("127.0.0.1");
		// not connected yet
		assertEquals(-1, gw.sendMessage(PHONES, "地震速报", 1));
		assertEquals(3, gw.send(PHONES, "地震速报"));
		assertEquals("12345;", gw.getFailedPhones(1));
		assertEquals(3, phones().size());
	}

	@Test
	public void univetroReportsUndeliveredPhonesOfItsSequence() {
		UnivetroGW gw = new UnivetroGW();
		assertEquals(3, gw.send(PHONES, "地震速报", 77));
		// An empty text sends nothing and returns 0.
		assertEquals(0, gw.send(PHONES, "", 78));
		assertEquals("12345;", gw.getFailedPhones(77));
		assertEquals(3, phones().size());
	}

	@Test
	public void emoWithoutSqlServerSendsNothing() {
		System.setProperty("EMOGW.gateway", "127.0.0.1");
		// DriverManager's login timeout is global, so one second keeps the failed connection short
		// and finally resets it to 0 for the other tests.
		DriverManager.setLoginTimeout(1);
		try {
			EMOGW gw = new EMOGW();
			// With no server answering, send returns -1 and getFailedPhones returns null.
			assertEquals(-1, gw.send(PHONES, "地震速报", 5));
			assertNull(gw.getFailedPhones(5));
		} finally {
			DriverManager.setLoginTimeout(0);
		}
	}
}
