/* Stand-in for an EDAS digitizer (a device, none here), on a serial line or behind a serial-to-TCP comserver. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for an EDAS digitizer on a serial line or behind a serial-to-TCP comserver: sends a
 * 3-channel, 50 Hz, 24-bit data frame (0x55AA) every interval, answers the site id request 0x1072
 * with 0x2072 and a data request 0x1012 with the next data frame.
 * <pre>
 * EdasDevice [-p port | -d deviceFile] [-i intervalMs] [-req] [-site siteId]
 * </pre>
 * With -req frames are sent only when asked for.
 */
public class EdasDevice extends Device {
	static final int[] HEAD = { 0xbf, 0x13, 0x97, 0x74 };
	public static final int SAMPS = 50;
	boolean push = true;
	int site = 0;
	private long second;

	public EdasDevice(boolean push) {
		this.push = push;
	}

	public static void main(String[] args) throws IOException {
		EdasDevice d = new EdasDevice(true);
		java.util.List<String> rest = new java.util.ArrayList<String>(java.util.Arrays.asList(args));
		if (rest.remove("-req"))
			d.push = false;
		int i = rest.indexOf("-site");
		if (i >= 0) {
			d.site = Integer.parseInt(rest.get(i + 1));
			rest.remove(i);
			rest.remove(i);
		}
		run(d, rest.toArray(new String[0]));
	}

	protected void serve(final InputStream in, final OutputStream out) throws IOException {
		second = start;
		Thread reader = new Thread() {
			public void run() {
				try {
					DataInputStream din = new DataInputStream(in);
					int[] h = new int[4];
					while (!stopped) {
						h[0] = h[1];
						h[1] = h[2];
						h[2] = h[3];
						h[3] = din.readUnsignedByte();
						if (h[0] != HEAD[0] || h[1] != HEAD[1] || h[2] != HEAD[2] || h[3] != HEAD[3])
							continue;
						byte[] hdr = new byte[6];
						din.readFully(hdr);
						int cmd = word(hdr, 2), len = word(hdr, 4);
						din.readFully(new byte[len]);
						if (cmd == 0x1072)
							send(out, frame(site, 0x2072, new byte[] { (byte) site, (byte) (site >> 8) }));
						else if (cmd == 0x1012)
							send(out, dataFrame());
					}
				} catch (IOException ex) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		while (!stopped) {
			pause();
			if (push)
				send(out, dataFrame());
			else if (!reader.isAlive())
				return;
		}
	}

	private synchronized void send(OutputStream out, byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}

	static int word(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	/** The next second's frame: channel by channel, 50 samples each. */
	synchronized byte[] dataFrame() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		long s = second++;
		long n0 = (s - start) * SAMPS;
		body.write((int) s);
		body.write((int) (s >> 8));
		body.write((int) (s >> 16));
		body.write((int) (s >> 24));
		body.write(0);
		body.write(0);
		for (int ch = 0; ch < 3; ch++)
			for (int j = 0; j < SAMPS; j++) {
				int v = sample(ch, n0 + j);
				body.write(v);
				body.write(v >> 8);
				body.write(v >> 16);
			}
		byte[] b = body.toByteArray();
		// header byte sum (site, cmd, length, second, flag) plus this byte is 0 modulo 256
		int localSum = (site & 0xff) + ((site >> 8) & 0xff) + 0xaa + 0x55 + ((b.length + 2) & 0xff)
			+ (((b.length + 2) >> 8) & 0xff);
		for (int i = 0; i < 5; i++)
			localSum += b[i] & 0xff;
		b[5] = (byte) -localSum;
		return frame(site, 0x55aa, b);
	}

	/** Head, site, command, length, body and the checksum word that makes all words sum to 0. */
	static byte[] frame(int site, int cmd, byte[] body) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < HEAD.length; i++)
			bos.write(HEAD[i]);
		int[] w = { site & 0xffff, cmd, body.length + 2 };
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			bos.write(w[i]);
			bos.write(w[i] >> 8);
			sum += w[i];
		}
		bos.write(body, 0, body.length);
		for (int i = 0; i + 1 < body.length; i += 2)
			sum += word(body, i);
		sum = -sum & 0xffff;
		bos.write(sum);
		bos.write(sum >> 8);
		return bos.toByteArray();
	}
}
