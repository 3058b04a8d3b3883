package cn.org.ralrivel.liss.port;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.EdasDevice;

public class SerialConnectionTest {

	/** A pseudo-terminal pair made with socat: the port reads one end, the device writes the other. */
	@Test
	public void edasFramesFromASerialPortComeOutAsMiniSeed() throws Exception {
		File dir = Files.createTempDirectory("serial").toFile();
		final File port = new File(dir, "ttyA"), dev = new File(dir, "ttyB");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + dev).start();
		final EdasDevice device = new EdasDevice(true);
		device.setInterval(5);
		SerialConnection sCon = null;
		try {
			for (int i = 0; i < 100 && !(port.exists() && dev.exists()); i++)
				Thread.sleep(20);
			Thread t = new Thread() {
				public void run() {
					try {
						device.device(dev.getPath());
					} catch (Exception ex) {
					}
				}
			};
			t.setDaemon(true);
			t.start();
			SerialParameters sp = new SerialParameters();
			sp.setPortName(port.getPath());
			sp.setBaudRate(19200);
			sCon = new SerialConnection(sp);
			sCon.setDataType(SerialConnection.DATA_TYPE_EDAS);
			sCon.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
			sCon.openConnection();
			assertTrue(MiniSeedCheck.check(sCon.readMiniSeedFrame(), device.getStart(), 50, "BHZ", "BHE", "BHN") >= 1000);
		} finally {
			device.stop();
			if (sCon != null)
				sCon.close();
			socat.destroy();
		}
	}
}
