/*
 * Runs ComPortAlarm.main against one end of a socat pseudo-terminal pair and reads what it writes
 * from the other end. The shipped ComPortAlarm.xml resource is copied into the working directory,
 * with its serial device and one quoted value rewritten, before main is called. socat has to be on
 * the PATH.
 */
package cn.org.ralrivel.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;

public class ComPortAlarmTest {

	/** ComPortAlarm.main with the shipped ComPortAlarm.xml pointed at one end of a socat pseudo-terminal pair. */
	@Test
	public void writesCancelByteAndSoundMessage() throws Exception {
		File dir = Files.createTempDirectory("alarm").toFile();
		File port = new File(dir, "ttyA"), box = new File(dir, "ttyB");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + box).start();
		File xml = new File("ComPortAlarm.xml");
		try {
			// socat creates the two links asynchronously, so the test polls up to 100 × 20 ms = 2
			// s for both to appear.
			for (int i = 0; i < 100 && !(port.exists() && box.exists()); i++)
				Thread.sleep(20);
			String shipped = new Scanner(getClass().getResourceAsStream("/ComPortAlarm.xml"), "UTF-8").useDelimiter("\\A").next();
			// The quoted "13" becomes "5", which is why the last expected byte is '5'.
			Files.write(xml.toPath(), shipped.replace("/dev/ttyS0", port.getPath()).replace("\"13\"", "\"5\"").getBytes("UTF-8"));
			InputStream in = new FileInputStream(box);
			ComPortAlarm.main(new String[0]);
			byte[] got = new byte[7];
			int n = 0;
			// The test polls available() for up to 250 × 20 ms = 5 s. A plain read would block
			// forever if fewer than seven bytes ever arrived.
			for (int i = 0; i < 250 && n < got.length; i++) {
				if (in.available() > 0)
					n += in.read(got, n, got.length - n);
				else
					Thread.sleep(20);
			}
			in.close();
			assertArrayEquals(new byte[] { 0x08, 0x07, 0x07, 0x07, 0x07, 0x07, '5' }, got);
		} finally {
			// The rewritten XML sits in the working directory, so it is removed whatever the
			// outcome.
			xml.delete();
			socat.destroy();
		}
	}
}
