/*
 * Tests GuralpTCPClient and GuralpCalibration against a GuralpDevice in TCP mode, or against a
 * bare loopback socket. The tests fetch a block by serial number, read a block that arrives in two
 * writes, and send two calibration commands. Each test closes its device or server socket in
 * finally.
 */
package cn.org.ralrivel.liss.port.guralp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import standin.Device;
import standin.GuralpDevice;

public class GuralpTCPClientTest {

	@Test
	public void blocksBySerialNumber() throws Exception {
		GuralpDevice device = new GuralpDevice("-tcp");
		GuralpTCPClient client = new GuralpTCPClient("127.0.0.1", device.listen(0));
		try {
			client.connect();
			int oldest = client.getOldestSerailNumber();
			// Serial numbers count up from the oldest one the device holds. The block at oldest +
			// 4 is expected to be stream TESTN2, starting one second after the device's start.
			GuralpPacket gp = client.getBlock(oldest + 4);
			assertEquals("TESTN2", gp.getStreamId());
			// getTime() is in milliseconds, so integer division by 1000 compares whole seconds.
			assertEquals(device.getStart() + 1, gp.getStartTime().getTime() / 1000);
			int[] expected = new int[50];
			// Samples 50 to 99 of Device.sample series 1 are expected as the block's 50 values.
			for (int i = 0; i < 50; i++)
				expected[i] = Device.sample(1, 50 + i);
			assertArrayEquals(expected, gp.getData());
		} finally {
			device.stop();
		}
	}

	@Test
	public void aBlockThatComesInTwoSegmentsIsReadWhole() throws Exception {
		final byte[] block = new GuralpDevice("-tcp").block(0, 0);
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					// The thread first takes the client's 3-byte request, then sends 100 bytes,
					// waits 200 ms and sends the rest. getBlock must keep reading until the block
					// is whole. The thread swallows its exceptions, so any failure shows up in the
					// client's assertion.
					new DataInputStream(s.getInputStream()).readFully(new byte[3]);
					s.getOutputStream().write(block, 0, 100);
					Thread.sleep(200);
					s.getOutputStream().write(block, 100, block.length - 100);
				} catch (Exception ex) {
				}
			}
		}.start();
		GuralpTCPClient client = new GuralpTCPClient("127.0.0.1", server.getLocalPort());
		try {
			client.connect();
			// The expected data come from parsing the same bytes directly with GuralpPacket.
			assertArrayEquals(new GuralpPacket(block, block.length).getData(), client.getBlock(0).getData());
		} finally {
			server.close();
		}
	}

	@Test
	public void calibrationStartsAndEndsARunningOne() throws Exception {
		GuralpDevice device = new GuralpDevice("-tcp");
		int port = device.listen(0);
		try {
			short[] status = new short[2];
			for (int i = 0; i < 2; i++) {
				// Each of the two calibrations uses its own connection, which is closed after the
				// reply.
				Socket s = new Socket("127.0.0.1", port);
				GuralpCalibration cali = new GuralpCalibration(new DataInputStream(s.getInputStream()),
					new DataOutputStream(s.getOutputStream()));
				cali.setCaliType(1);
				cali.setUnitType(2);
				cali.setAmplitude((short) 80);
				cali.setMinute((short) 3);
				cali.setHz((short) 1);
				status[i] = cali.calibration();
				s.close();
			}
			// The first call starts a calibration (status 1); the second, sent while that one
			// runs, ends it (status 2).
			assertArrayEquals(new short[] { 1, 2 }, status);
			// Entry 1 is the device's record of the second command: the five values in the order
			// they were set, then CALIBRATE.
			assertEquals("1 2 80 3 1 CALIBRATE", device.calibrations.get(1));
		} finally {
			device.stop();
		}
	}
}
