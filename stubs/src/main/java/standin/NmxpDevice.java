/* Stand-in for a Nanometrics digitizer and NaqsServer (a device and an outside server, none here). */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for a Nanometrics digitizer and a NaqsServer, with channels 0, 1, 2 (Z, N, E) of
 * station TST at 50 Hz:
 * <ul>
 * <li>default: sends one compressed NMX data packet a second for each channel, wrapped for UDP
 * (signature 0x7ABCDE0F, length), to UDP 127.0.0.1:port;</li>
 * <li>-naqs: a NaqsServer on TCP 127.0.0.1:port: to the connect message (100) it answers the
 * channel list (150) of TST.BHZ, TST.BHN, TST.BHE and, once time series are requested (120),
 * sends one uncompressed data message (4) a second for each requested channel.</li>
 * </ul>
 * <pre>
 * NmxpDevice [-naqs] -p port [-i intervalMs]
 * </pre>
 */
public class NmxpDevice extends Device {
	public static final String[] NAMES = { "TST.BHZ", "TST.BHN", "TST.BHE" };
	public static final int RATE = 50;
	static final int SIGNATURE = 0x7ABCDE0F;

	public static void main(String[] args) throws IOException {
		NmxpDevice d = new NmxpDevice();
		boolean naqs = false;
		int port = 32000;
		java.util.List<String> rest = new java.util.ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-naqs"))
				naqs = true;
			else {
				if (args[i].equals("-p"))
					port = Integer.parseInt(args[i + 1]);
				rest.add(args[i]);
			}
		}
		if (naqs) {
			run(d, rest.toArray(new String[0]));
		} else {
			for (int i = 0; i + 1 < args.length; i++)
				if (args[i].equals("-i"))
					d.interval = Integer.parseInt(args[i + 1]);
			System.out.println("NmxpDevice sending to UDP 127.0.0.1:" + port);
			d.sendUdp(port);
		}
	}

	static void le(ByteArrayOutputStream b, long v, int n) {
		for (int i = 0; i < n; i++)
			b.write((int) (v >> (8 * i)));
	}

	/** The compressed data packet of channel ch for second s: 32-bit differences. */
	public byte[] packet(int ch, long s, int seq) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(1);
		le(b, s, 4);
		le(b, 0, 2);
		le(b, 1234, 2);
		le(b, seq, 4);
		b.write(6 | (ch << 5));
		long n0 = (s - start) * RATE;
		le(b, sample(ch, n0), 3);
		for (int j = 1; j < RATE; j += 4) {
			int desc = 0;
			ByteArrayOutputStream groups = new ByteArrayOutputStream();
			for (int g = 0; g < 4; g++) {
				if (j + g < RATE) {
					// Every group is marked 3, for four-byte differences, whatever the size of its
					// differences, whereas a Nanometrics digitizer can also pack small differences
					// as single bytes or 16-bit words.
					desc |= 3 << (2 * g);
					le(groups, sample(ch, n0 + j + g) - sample(ch, n0 + j + g - 1), 4);
				} else
					le(groups, 0, 4);
			}
			b.write(desc);
			b.write(groups.toByteArray(), 0, 16);
		}
		return b.toByteArray();
	}

	public void sendUdp(int port) throws IOException {
		DatagramSocket socket = new DatagramSocket();
		InetAddress to = InetAddress.getByName("127.0.0.1");
		int seq = 0;
		try {
			for (long s = start; !stopped; s++) {
				for (int ch = 0; ch < NAMES.length; ch++) {
					byte[] p = packet(ch, s, seq++);
					ByteArrayOutputStream w = new ByteArrayOutputStream();
					DataOutputStream d = new DataOutputStream(w);
					d.writeInt(SIGNATURE);
					d.writeInt(p.length);
					d.write(p);
					socket.send(new DatagramPacket(w.toByteArray(), w.size(), to, port));
				}
				pause();
			}
		} finally {
			socket.close();
		}
	}

	private static void header(DataOutputStream out, int type, int length) throws IOException {
		out.writeInt(SIGNATURE);
		out.writeInt(type);
		out.writeInt(length);
	}

	protected void serve(InputStream in, OutputStream o) throws IOException {
		DataInputStream din = new DataInputStream(in);
		DataOutputStream out = new DataOutputStream(o);
		java.util.List<Integer> keys = new java.util.ArrayList<Integer>();
		while (keys.isEmpty()) {
			if (din.readInt() != SIGNATURE)
				return;
			int type = din.readInt();
			byte[] body = new byte[din.readInt()];
			din.readFully(body);
			if (type == 100) {
				header(out, 150, 4 + 16 * NAMES.length);
				out.writeInt(NAMES.length);
				for (int i = 0; i < NAMES.length; i++) {
					out.writeInt(0x0100 + i);
					byte[] name = new byte[12];
					System.arraycopy(NAMES[i].getBytes(), 0, name, 0, NAMES[i].length());
					out.write(name);
				}
				out.flush();
			} else if (type == 120) {
				DataInputStream req = new DataInputStream(new java.io.ByteArrayInputStream(body));
				int n = req.readInt();
				for (int i = 0; i < n; i++)
					keys.add(req.readInt());
			}
		}
		for (long s = start; !stopped; s++) {
			for (int key : keys) {
				int ch = key - 0x0100;
				header(out, 4, 20 + 4 * RATE);
				out.writeInt(key);
				out.writeDouble(s);
				out.writeInt(RATE);
				out.writeInt(RATE);
				for (int j = 0; j < RATE; j++)
					out.writeInt(sample(ch, (s - start) * RATE + j));
			}
			out.flush();
			pause();
		}
	}
}
