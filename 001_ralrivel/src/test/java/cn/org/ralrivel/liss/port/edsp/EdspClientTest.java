/*
 * Exercises EdspClient against Edas24Device created with true. The client logs in, requests data
 * and reads three Steim2 frames. Each frame's checksum must match and each must carry three
 * channels, after which the client logs out.
 */
package cn.org.ralrivel.liss.port.edsp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Edas24Device;

public class EdspClientTest {

	@Test
	public void loginRetrieveAndReadSteim2Frames() throws Exception {
		Edas24Device device = new Edas24Device(true);
		device.setInterval(5);
		EdspClient client = new EdspClient("127.0.0.1", device.listen(0));
		try {
			client.setTimeOut(5000);
			client.login("root", "PASSWORD");
			client.requestData("*.*.*");
			for (int i = 0; i < 3; i++) {
				EdspIO.Frame frame = client.getRtsFrame();
				assertEquals(EdspIO.TYPE_EDSP_STEIM2, frame.header.type.get());
				assertEquals(frame.tailer.checksum.get(), frame.calculateCheckSum());
				assertEquals(3, ((EdspIO.EDAS_STEIM2) frame.body).chns.get());
			}
			client.logout();
		} finally {
			device.stop();
		}
	}
}
