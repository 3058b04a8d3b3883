/* Stand-in for an EDAS-24 digitizer or an EDSP server (a device, none here). */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an EDAS-24 digitizer (or, with -edsp, an EDSP server): a text control connection
 * (greeting 100; user 102; password 107, then 108 with the data port, which the client connects to,
 * then 104 and, for EDAS-24, 109; RTS ON [second] 110 + 109; RTS OFF 112 + 109; RTS 115 + 109;
 * RETR DATA 110; BYE 300; QUIT 300) and a data connection with Edas24IPIO frames: a 3-channel,
 * 50 Hz Steim2 frame (0x55DD, for EDSP 0x55CE) every interval while the stream is on, and the
 * answers to INQUIRE, CONFIG and CALIBRATE (parameters kept in memory, REFUSED for unknown ones).
 * <pre>
 * Edas24Device [-p controlPort(5000)] [-i intervalMs] [-edsp] [-u user:password]
 * </pre>
 * The data port is the first free one from 8001 on (four digits, as the 108 reply must carry).
 */
public class Edas24Device extends Device {
	static final int SYNC = 0x749713BF;
	public static final int SAMPS = 50;
	boolean edsp;
	String user = "root", password = "PASSWORD";
	/** Parameter bodies by number. */
	final Map<Integer, byte[]> params = new HashMap<Integer, byte[]>();
	public volatile int acks;

	public Edas24Device(boolean edsp) {
		this.edsp = edsp;
		byte[] sta = new byte[70];
		put(sta, 0, 1, 2);
		System.arraycopy("TEST".getBytes(), 0, sta, 2, 4);
		System.arraycopy("TST".getBytes(), 0, sta, 22, 3);
		put(sta, 30, 1, 2);
		put(sta, 32, 3, 2);
		put(sta, 34, (int) (23.1 * 3.6e6), 4);
		put(sta, 38, (int) (113.3 * 3.6e6), 4);
		put(sta, 42, 1500000, 4);
		put(sta, 46, (int) start, 4);
		System.arraycopy("GD".getBytes(), 0, sta, 50, 2);
		System.arraycopy("1.0".getBytes(), 0, sta, 54, 3);
		params.put(0, sta);
		int[][] sizes = { { 3, 2 }, { 7, 2 }, { 32, 20 }, { 34, 24 }, { 36, 4 }, { 37, 4 }, { 38, 4 }, { 40, 0 },
			{ 145, 12 }, { 146, 4 }, { 3828, 0 }, { 3829, 0 }, { 1, 20 }, { 2, 6 }, { 144, 12 }, { 3827, 48 } };
		for (int[] s : sizes)
			params.put(s[0], new byte[s[1]]);
		// linear phase, sample-rate code 4 (50 sps, as the frames); random signal flag 2 (bin10)
		params.put(5, new byte[] { 1, 4 });
		put(params.get(34), 20, 2, 2);
		byte[] sine = new byte[18 + 2 * 6];
		put(sine, 16, 2, 2);
		for (int i = 0; i < 2; i++) {
			put(sine, 18 + 6 * i, 10 * (i + 1), 2);
			put(sine, 20 + 6 * i, 10 * (i + 1), 2);
			put(sine, 22 + 6 * i, 1, 2);
		}
		params.put(33, sine);
	}

	static int get(byte[] b, int off, int n) {
		int v = 0;
		for (int i = 0; i < n; i++)
			v |= (b[off + i] & 0xff) << (8 * i);
		return n == 2 ? (short) v : v;
	}

	public static void main(String[] args) throws IOException {
		Edas24Device d = new Edas24Device(false);
		java.util.List<String> rest = new java.util.ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-edsp"))
				d.edsp = true;
			else if (args[i].equals("-u")) {
				String[] up = args[++i].split(":", 2);
				d.user = up[0];
				d.password = up[1];
			} else
				rest.add(args[i]);
		}
		if (!rest.contains("-p")) {
			rest.add("-p");
			rest.add("5000");
		}
		run(d, rest.toArray(new String[0]));
	}

	private static void reply(Writer w, String line) throws IOException {
		w.write(line + "\r\n");
		w.flush();
	}

	protected void serve(InputStream in, OutputStream out) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		Writer w = new OutputStreamWriter(out);
		reply(w, "100 " + (edsp ? "EDSP" : "EDAS-24") + " stand-in ready");
		if (!user.equals(r.readLine())) {
			reply(w, "202 unknown user");
			return;
		}
		reply(w, "102 user ok, password please");
		if (!password.equals(r.readLine())) {
			reply(w, "207 wrong password");
			return;
		}
		reply(w, "107 logged in");
		ServerSocket dataServer = null;
		for (int p = 8001; dataServer == null && p < 10000; p++) {
			try {
				dataServer = new ServerSocket(p, 1, InetAddress.getByName("127.0.0.1"));
			} catch (IOException ex) {
			}
		}
		reply(w, "108 " + dataServer.getLocalPort() + " data port");
		dataServer.setSoTimeout(30000);
		final Socket data = dataServer.accept();
		dataServer.close();
		reply(w, "104 data connection open");
		if (!edsp)
			reply(w, "109 ready");
		DataLink link = new DataLink(data);
		link.start();
		try {
			String line;
			while (!stopped && (line = r.readLine()) != null) {
				if (line.startsWith("RTS ON") || line.startsWith("RETR DATA")) {
					link.streaming = true;
					reply(w, "110 stream on");
					if (!edsp)
						reply(w, "109 ready");
				} else if (line.equals("RTS OFF")) {
					link.streaming = false;
					reply(w, "112 stream off after " + link.second);
					reply(w, "109 ready");
				} else if (line.equals("RTS")) {
					reply(w, "115 stream " + (link.streaming ? "on" : "off"));
					reply(w, "109 ready");
				} else if (line.equals("BYE") || line.equals("QUIT")) {
					reply(w, "300 bye");
					break;
				} else
					reply(w, "280 unknown command");
			}
		} finally {
			data.close();
		}
	}

	/** The data connection: sends frames while streaming, answers requests. */
	class DataLink extends Thread {
		final Socket socket;
		final OutputStream out;
		volatile boolean streaming;
		long second = start;

		DataLink(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
			setDaemon(true);
		}

		public void run() {
			Thread sender = new Thread() {
				public void run() {
					try {
						while (!stopped && !socket.isClosed()) {
							pause();
							if (streaming)
								send(0, edsp ? 0x55CE : 0x55DD, 0, steim2Frame(second++));
						}
					} catch (IOException ex) {
					}
				}
			};
			sender.setDaemon(true);
			sender.start();
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int sync = 0;
					while (sync != SYNC)
						sync = (sync >>> 8) | (in.readUnsignedByte() << 24);
					byte[] h = new byte[8];
					in.readFully(h);
					int no = get(h, 0, 2), type = get(h, 2, 2) & 0xffff, param = get(h, 4, 2) & 0xffff;
					byte[] body = new byte[(get(h, 6, 2) & 0xffff) - 2];
					in.readFully(body);
					in.readFully(new byte[2]);
					byte[] value = params.get(param);
					if (type == 0x1055)
						acks++;
					else if (value == null && type >= 0x1030 && type <= 0x1032)
						send(no, 0x20FF, param, new byte[0]);
					else if (type == 0x1030)
						send(no, 0x2030, param, value);
					else if (type == 0x1031) {
						params.put(param, body);
						send(no, 0x2031, param, body);
					} else if (type == 0x1032)
						send(no, 0x2032, param, new byte[0]);
				}
			} catch (IOException ex) {
			}
		}

		synchronized void send(int no, int type, int param, byte[] body) throws IOException {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] h = new byte[12];
			put(h, 0, SYNC, 4);
			put(h, 4, no, 2);
			put(h, 6, type, 2);
			put(h, 8, param, 2);
			put(h, 10, body.length + 2, 2);
			int sum = 0;
			for (int i = 4; i < 12; i += 2)
				sum += get(h, i, 2) & 0xffff;
			for (int i = 0; i < body.length; i += 2)
				sum += (body[i] & 0xff) | (i + 1 < body.length ? (body[i + 1] & 0xff) << 8 : 0);
			bos.write(h);
			bos.write(body);
			bos.write(-sum);
			bos.write(-sum >> 8);
			out.write(bos.toByteArray());
			out.flush();
		}
	}

	/**
	 * One second: reserved, second, rate code 3 (50 Hz), 3 channels, then the samples of the
	 * channels one after another in the EDAS form of Steim2.
	 */
	byte[] steim2Frame(long s) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] h = new byte[8];
		put(h, 2, (int) s, 4);
		h[6] = 0x30;
		h[7] = 3;
		bos.write(h);
		int[] v = new int[3 * SAMPS];
		for (int ch = 0; ch < 3; ch++)
			for (int j = 0; j < SAMPS; j++)
				v[ch * SAMPS + j] = sample(ch, (s - start) * SAMPS + j);
		bos.write(edasSteim2(v));
		return bos.toByteArray();
	}

	/**
	 * EDAS Steim2, little-endian 64-byte frames: word 0 of each frame holds the 2-bit codes of its
	 * 16 words; the first frame's word 1 is the first sample (code 0); then four 8-bit differences
	 * (code 1) or one 30-bit difference (code 2, top bits 01) a word.
	 */
	public static byte[] edasSteim2(int[] v) {
		List<int[]> words = new java.util.ArrayList<int[]>();
		words.add(new int[] { 0, v[0] });
		for (int i = 1; i < v.length;) {
			boolean small = i + 4 <= v.length;
			for (int k = 0; small && k < 4; k++)
				small = Math.abs(v[i + k] - v[i + k - 1]) < 128;
			if (small) {
				int w = 0;
				for (int k = 0; k < 4; k++)
					w = (w << 8) | ((v[i + k] - v[i + k - 1]) & 0xff);
				words.add(new int[] { 1, w });
				i += 4;
			} else {
				words.add(new int[] { 2, 0x40000000 | ((v[i] - v[i - 1]) & 0x3fffffff) });
				i++;
			}
		}
		int frames = (words.size() + 14) / 15;
		byte[] out = new byte[64 * frames];
		for (int f = 0; f < frames; f++) {
			int codes = 0;
			for (int w = 1; w < 16; w++) {
				int n = 15 * f + w - 1;
				if (n < words.size()) {
					codes |= words.get(n)[0] << (2 * (15 - w));
					put(out, 64 * f + 4 * w, words.get(n)[1], 4);
				}
			}
			put(out, 64 * f, codes, 4);
		}
		return out;
	}
}
