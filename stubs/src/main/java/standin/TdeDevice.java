/* Stand-in for a TDE-324CI digitizer (a device, none here). */
package standin;

import edu.iris.dmc.seedcodec.Steim2;
import edu.iris.dmc.seedcodec.SteimException;
import edu.iris.dmc.seedcodec.SteimFrameBlock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a TDE-324CI digitizer: answers "Connect To TDE-324CI\0" with "DATA RECEIVE" and the
 * password with "CONNECT OK!"; then each control word (packet counter, command, 0xAA55) with that
 * packet (counter 0: the newest), packets numbered from 1 and made one per interval, cycling
 * through the channels BHZ, BHN, BHE of GD TST location 00 at 50 Hz. A packet is a 64-byte STHEAD
 * and seven full Steim2 frames, all little-endian. With -serial the packets are sent unasked, over
 * TCP or a device file, as on the digitizer's serial line.
 * <pre>
 * TdeDevice [-p port(9742) | -d deviceFile] [-i intervalMs] [-w password] [-serial]
 * </pre>
 */
public class TdeDevice extends Device {
	public static final int RATE = 50;
	static final String[] DIRECTIONS = { "Z", "N", "E" };
	String password = "PASSWORD";
	boolean serial;
	final List<byte[]> packets = new ArrayList<byte[]>();
	private final long[] next = new long[3];

	public static void main(String[] args) throws IOException {
		TdeDevice d = new TdeDevice();
		List<String> rest = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-w"))
				d.password = args[++i];
			else if (args[i].equals("-serial"))
				d.serial = true;
			else
				rest.add(args[i]);
		}
		if (!rest.contains("-p") && !rest.contains("-d")) {
			rest.add("-p");
			rest.add("9742");
		}
		run(d, rest.toArray(new String[0]));
	}

	public void setSerial(boolean serial) {
		this.serial = serial;
	}

	/** Makes the next packet (counter packets.size() + 1). */
	synchronized byte[] nextPacket() throws IOException {
		int counter = packets.size() + 1;
		int ch = (counter - 1) % 3;
		int[] v = new int[1000];
		for (int i = 0; i < v.length; i++)
			v[i] = sample(ch, next[ch] + i);
		SteimFrameBlock block;
		try {
			block = Steim2.encode(v, 7);
		} catch (SteimException ex) {
			throw new IOException(ex.getMessage());
		}
		byte[] be = block.getEncodedData();
		byte[] p = new byte[64 + 448];
		System.arraycopy("STEIM2  TST  00BH".getBytes(), 0, p, 0, 17);
		p[17] = (byte) DIRECTIONS[ch].charAt(0);
		System.arraycopy("GD".getBytes(), 0, p, 18, 2);
		put(p, 20, start + next[ch] / RATE, 4);
		put(p, 24, counter, 4);
		put(p, 28, next[ch] % RATE, 2);
		put(p, 30, block.getNumSamples(), 2);
		put(p, 32, RATE, 2);
		for (int w = 0; w < 112; w++)
			for (int k = 0; k < 4; k++)
				p[64 + 4 * w + k] = be[4 * w + 3 - k];
		next[ch] += block.getNumSamples();
		packets.add(p);
		return p;
	}

	protected void serve(InputStream in, OutputStream out) throws IOException {
		if (serial) {
			while (!stopped) {
				out.write(nextPacket());
				out.flush();
				pause();
			}
			return;
		}
		DataInputStream din = new DataInputStream(in);
		byte[] buf = new byte[256];
		byte[] welcome = new byte[21];
		din.readFully(welcome);
		if (!new String(welcome).equals("Connect To TDE-324CI\0"))
			return;
		out.write("DATA RECEIVE".getBytes());
		out.flush();
		int n = din.read(buf);
		if (n <= 0 || !new String(buf, 0, n).equals(password)) {
			out.write("PASSWORD ERROR".getBytes());
			return;
		}
		out.write("CONNECT OK!".getBytes());
		out.flush();
		byte[] cw = new byte[8];
		while (!stopped) {
			din.readFully(cw);
			long counter = (cw[0] & 0xff) | ((cw[1] & 0xff) << 8) | ((cw[2] & 0xff) << 16) | ((long) (cw[3] & 0xff) << 24);
			byte[] p;
			synchronized (this) {
				if (counter == 0 || counter > packets.size()) {
					pause();
					p = nextPacket();
				} else
					p = packets.get((int) counter - 1);
			}
			out.write(p);
			out.flush();
		}
	}
}
