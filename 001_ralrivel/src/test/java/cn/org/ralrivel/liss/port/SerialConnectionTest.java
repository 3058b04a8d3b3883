/*
 * Feeds frames from EdasDevice and Mr2002Device through a pseudo-terminal pair into
 * SerialConnection and checks the miniSEED it returns against the device samples. read links the
 * two pty ends inside a temp directory. It runs the device writer on a daemon thread at one end
 * and opens the connection on the other.
 */
package cn.org.ralrivel.liss.port;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.Device;
import standin.EdasDevice;
import standin.Mr2002Device;

public class SerialConnectionTest {

	@Test
	public void edasFramesFromASerialPortComeOutAsMiniSeed() throws Exception {
		EdasDevice device = new EdasDevice(true);
		// The order of chans sets the channel index Device.sample uses, so BHZ is channel 0 here
		// while the MR2002 test maps BHE to 0.
		assertTrue(MiniSeedCheck.check(read(device, SerialConnection.DATA_TYPE_EDAS), device.getStart(), 50, "BHZ", "BHE", "BHN") >= 1000);
	}

	@Test
	public void mr2002FramesFromASerialPortComeOutAsMiniSeed() throws Exception {
		Mr2002Device device = new Mr2002Device();
		device.setPassword("(PWD_PLACEHOLDER)");
		assertTrue(MiniSeedCheck.check(read(device, SerialConnection.DATA_TYPE_MR2002), device.getStart(), 50, "BHE", "BHN", "BHZ") >= 1000);
	}

	/** A pseudo-terminal pair made with socat: the port reads one end, the device writes the other. */
	private static byte[] read(final Device device, int dataType) throws Exception {
		File dir = Files.createTempDirectory("serial").toFile();
		final File port = new File(dir, "ttyA"), dev = new File(dir, "ttyB");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + dev).start();
		device.setInterval(5);
		SerialConnection sCon = null;
		try {
			// socat creates the link files after it starts, so the test waits up to about 2 s (100
			// × 20 ms) for both to exist.
			for (int i = 0; i < 100 && !(port.exists() && dev.exists()); i++)
				Thread.sleep(20);
			Thread t = new Thread() {
				public void run() {
					// Exceptions from the writer are dropped; a failure there shows up as too few
					// samples in the check.
					try {
						device.device(dev.getPath());
					} catch (Exception ex) {
					}
				}
			};
			// A daemon thread, so a writer still blocked on the pty does not keep the JVM alive.
			t.setDaemon(true);
			t.start();
			SerialParameters sp = new SerialParameters();
			sp.setPortName(port.getPath());
			sp.setBaudRate(19200);
			sCon = new SerialConnection(sp);
			sCon.setDataType(dataType);
			sCon.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
			sCon.openConnection();
			// One read returns all the bytes the caller checks for at least 1000 samples.
			return sCon.readMiniSeedFrame();
		} finally {
			// Cleanup runs in this order: the device, then the connection, then socat, so the pty
			// ends disappear last.
			device.stop();
			if (sCon != null)
				sCon.close();
			socat.destroy();
		}
	}
}
