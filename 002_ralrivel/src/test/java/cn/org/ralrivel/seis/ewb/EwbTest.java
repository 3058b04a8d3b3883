/*
 * Round-trip tests for the three binary messages. Each test builds a message from values,
 * serialises it with toByteArray, decodes the bytes with build(byte[]) and compares the two
 * toString results. For EwbAck and EwbBul, toString omits the fraction and reserved fields, so
 * those go unchecked.
 */
package cn.org.ralrivel.seis.ewb;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class EwbTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testUsr() {
		EwbUsr usr=EwbUsr.build("TestClient", (short)1, (short)1, 24.3335f, 113.4567f, (short)1234);
		System.out.println(usr);
		byte[] buf=usr.toByteArray();
		EwbUsr usr1=EwbUsr.build(buf);
		System.out.println(usr1);
		Assert.assertTrue(usr.toString().equals(usr1.toString()));
	}
	
	@Test
	public void testAck() {
		long now=System.currentTimeMillis();
		EwbAck ack=EwbAck.build("TestClient",now,"123456.1");
		System.out.println(ack);
		byte[] buf=ack.toByteArray();
		EwbAck ack1=EwbAck.build(buf);
		System.out.println(ack1);
		// Both sides print whole seconds, so the milliseconds moved into the fraction byte do not
		// affect equality.
		Assert.assertTrue(ack.toString().equals(ack1.toString()));
	}
	@Test
	public void testBul() {
		short ver=1;
		short msgType=1;
		int msgId=1234;
		short serial=5;
		long ot=System.currentTimeMillis();
		short diffOt=5;
		float lat=22.34f;
		float lon=114.56f;
		float dep=33;
		float mag=6.7f;
		float intensity=5.6f;
		short ewLevel=3;
		String net="GD";
		EwbBul usr=EwbBul.build(ver,msgType,msgId,serial,ot,diffOt,lat,lon,dep,mag,intensity,ewLevel,net);
		System.out.println(usr);
		byte[] buf=usr.toByteArray();
		EwbBul usr1=EwbBul.build(buf);
		System.out.println(usr1);
		// Compares the scaled-back values, so truncation in build affects both sides equally.
		Assert.assertTrue(usr.toString().equals(usr1.toString()));
	}
}
