/* Stand-in for the Altus, Geotech DR24 and TYT digitizers (devices, none here). */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Altus, Geotech DR24 and TYT digitizers: one packet a second with 3 channels
 * (Z, E, N) at 50 Hz, over TCP (as behind a serial-to-TCP comserver) or a device file. Formats:
 * ALTUS big-endian "ALTS", second, rate (16-bit), channels, flag, channel after channel 32-bit
 * samples, 16-bit byte sum; DR24 big-endian "DR24", packet number (16-bit), second, rate, channels,
 * flag, 24-bit samples channel after channel, byte sum, acknowledged by 0x06 / 0x15; TYT
 * little-endian 0xEB 0x90, site, flag, second, rate, channels (16-bit), 24-bit samples interleaved,
 * byte sum.
 * <pre>
 * PacketDevice -type ALTUS|DR24|TYT [-p port | -d deviceFile] [-i intervalMs]
 * </pre>
 */
public class PacketDevice extends Device {
	public static final int RATE = 50;
	final String type;
	public volatile int acks;

	public PacketDevice(String type) {
		this.type = type;
	}

	public static void main(String[] args) throws IOException {
		String type = "ALTUS";
		java.util.List<String> rest = new java.util.ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-type"))
				type = args[++i].toUpperCase();
			else
				rest.add(args[i]);
		}
		run(new PacketDevice(type), rest.toArray(new String[0]));
	}

	/** Writes v in n bytes, big- or little-endian, adding its bytes to sum[0]. */
	private static void put(ByteArrayOutputStream b, long v, int n, boolean little, int[] sum) {
		for (int i = 0; i < n; i++) {
			int x = (int) (v >> (8 * (little ? i : n - 1 - i))) & 0xff;
			sum[0] += x;
			b.write(x);
		}
	}

	public byte[] packet(long s, int no) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int[] sum = { 0 };
		long n0 = (s - start) * RATE;
		boolean tyt = type.equals("TYT");
		if (tyt) {
			b.write(0xeb);
			b.write(0x90);
			put(b, 0, 1, true, sum);
			put(b, 0, 1, true, sum);
			put(b, s, 4, true, sum);
			put(b, RATE, 2, true, sum);
			put(b, 3, 2, true, sum);
			for (int j = 0; j < RATE; j++)
				for (int ch = 0; ch < 3; ch++)
					put(b, sample(ch, n0 + j), 3, true, sum);
		} else {
			boolean dr24 = type.equals("DR24");
			b.write(dr24 ? 'D' : 'A');
			b.write(dr24 ? 'R' : 'L');
			b.write(dr24 ? '2' : 'T');
			b.write(dr24 ? '4' : 'S');
			if (dr24)
				put(b, no, 2, false, sum);
			put(b, s, 4, false, sum);
			put(b, RATE, 2, false, sum);
			put(b, 3, 1, false, sum);
			put(b, 0, 1, false, sum);
			for (int ch = 0; ch < 3; ch++)
				for (int j = 0; j < RATE; j++)
					put(b, sample(ch, n0 + j), dr24 ? 3 : 4, false, sum);
		}
		int check = sum[0] & 0xffff;
		put(b, check, 2, tyt, sum);
		return b.toByteArray();
	}

	protected void serve(final InputStream in, OutputStream out) throws IOException {
		Thread reader = new Thread() {
			public void run() {
				try {
					int c;
					// Only 0x06 is counted into acks; a 0x15 or any other byte is dropped, and
					// packets go out on schedule whatever comes back, so no packet is ever resent.
					while ((c = in.read()) >= 0)
						if (c == 0x06)
							acks++;
				} catch (IOException ex) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		int no = 0;
		for (long s = start; !stopped; s++) {
			out.write(packet(s, no++));
			out.flush();
			pause();
		}
	}
}
