/* Stand-in for a Guralp digitizer (a device, none here): GCF blocks over UDP, TCP or a tunnel. */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Guralp digitizer: one GCF block a second for each of the streams TESTZ2, TESTN2,
 * TESTE2 (50 Hz, 32-bit differences), served as
 * <ul>
 * <li>-udp: on UDP 127.0.0.1:port; "GCFPING\0" is answered "GCFACKN\0", "GCFSEND\0" makes it
 * send 1024-byte blocks to the sender (the last one that asked);</li>
 * <li>-tunnel: the same commands and blocks over TCP, each prefixed by its 16-bit length;</li>
 * <li>-tcp: over TCP, byte 0xFE answered by the serial number of the oldest block, 0xFF serial by
 * that block, and the command lines CMD_FLAG (ok, or busy while a calibration runs), STOP-CAL and
 * "type unit amplitude minute hz CALIBRATE" (ok, or ? for a bad line);</li>
 * <li>-serial (default): blocks framed as on a serial line ('G', sequence, 16-bit size, block,
 * 16-bit sum), over TCP or a device file, answered by ACK/NACK.</li>
 * </ul>
 * <pre>
 * GuralpDevice [-udp | -tunnel | -tcp | -serial] [-p port | -d deviceFile] [-i intervalMs]
 * </pre>
 */
public class GuralpDevice extends Device {
	public static final String[] STREAMS = { "TESTZ2", "TESTN2", "TESTE2" };
	public static final int RATE = 50;
	static final long GCF_EPOCH = 627264000000L;
	String mode = "-serial";
	private DatagramSocket udp;
	/** Blocks made so far, oldest first: 3 a second. */
	final List<byte[]> blocks = new ArrayList<byte[]>();
	public final List<String> calibrations = new ArrayList<String>();
	private long calibrationEnd;

	public GuralpDevice(String mode) {
		this.mode = mode;
	}

	public static void main(String[] args) throws IOException {
		GuralpDevice d = new GuralpDevice("-serial");
		List<String> rest = new ArrayList<String>();
		for (String a : args) {
			if (a.equals("-udp") || a.equals("-tunnel") || a.equals("-tcp") || a.equals("-serial"))
				d.mode = a;
			else
				rest.add(a);
		}
		if (d.mode.equals("-udp")) {
			int port = 0;
			for (int i = 0; i < rest.size(); i++) {
				if (rest.get(i).equals("-p"))
					port = Integer.parseInt(rest.get(i + 1));
				if (rest.get(i).equals("-i"))
					d.interval = Integer.parseInt(rest.get(i + 1));
			}
			System.out.println("GuralpDevice listening on UDP 127.0.0.1:" + d.listenUdp(port));
			while (true)
				d.pause();
		}
		run(d, rest.toArray(new String[0]));
	}

	static long base36(String s) {
		return Long.parseLong(s, 36);
	}

	/** The GCF block of stream ch for second s of the device clock. */
	public synchronized byte[] block(int ch, long s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		DataOutputStream out = new DataOutputStream(bos);
		long ms = s * 1000 - GCF_EPOCH;
		try {
			out.writeInt((int) base36("TEST01"));
			out.writeInt((int) base36(STREAMS[ch]));
			out.writeInt((int) (((ms / 86400000L) << 17) | ((ms % 86400000L) / 1000)));
			out.write(0);
			out.write(RATE);
			// The compression code is always the one for 32-bit differences in this stub, while a
			// real Guralp digitizer packs each block with 8-, 16- or 32-bit differences as the
			// data allow.
			out.write(1);
			out.write(RATE);
			long n0 = (s - start) * RATE;
			out.writeInt(sample(ch, n0));
			for (int j = 0; j < RATE; j++)
				out.writeInt(sample(ch, n0 + j) - sample(ch, n0 + j - 1));
			out.writeInt(sample(ch, n0 + RATE - 1));
			while (bos.size() < 1024)
				out.write(0);
		} catch (IOException ex) {
		}
		return bos.toByteArray();
	}

	/** Makes the blocks of the next second. */
	private synchronized List<byte[]> nextSecond() {
		long s = start + blocks.size() / STREAMS.length;
		List<byte[]> l = new ArrayList<byte[]>();
		for (int ch = 0; ch < STREAMS.length; ch++) {
			l.add(block(ch, s));
			blocks.add(l.get(ch));
		}
		return l;
	}

	private volatile SocketAddress udpClient;

	public int listenUdp(int port) throws IOException {
		udp = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("standin GuralpDevice udp") {
			public void run() {
				byte[] buf = new byte[64];
				try {
					while (!stopped) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						udp.receive(p);
						String cmd = new String(buf, 0, p.getLength());
						if (cmd.equals("GCFPING\0"))
							udp.send(new DatagramPacket("GCFACKN\0".getBytes(), 8, p.getSocketAddress()));
						else if (cmd.equals("GCFSEND\0") && udpClient == null) {
							udpClient = p.getSocketAddress();
							Thread sender = new Thread() {
								public void run() {
									try {
										while (!stopped) {
											for (byte[] b : nextSecond())
												udp.send(new DatagramPacket(b, b.length, udpClient));
											pause();
										}
									} catch (IOException ex) {
									}
								}
							};
							sender.setDaemon(true);
							sender.start();
						} else if (cmd.equals("GCFSEND\0"))
							udpClient = p.getSocketAddress();
					}
				} catch (IOException ex) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return udp.getLocalPort();
	}

	public void stop() {
		super.stop();
		if (udp != null)
			udp.close();
	}

	protected void serve(InputStream in, OutputStream out) throws IOException {
		final DataInputStream din = new DataInputStream(in);
		final DataOutputStream dout = new DataOutputStream(out);
		if (mode.equals("-tcp")) {
			serveCommands(din, dout);
		} else if (mode.equals("-tunnel")) {
			while (!stopped) {
				byte[] cmd = new byte[din.readUnsignedShort()];
				din.readFully(cmd);
				String c = new String(cmd);
				if (c.equals("GCFPING\0")) {
					dout.writeShort(8);
					dout.write("GCFACKN\0".getBytes());
				} else if (c.equals("GCFSEND\0")) {
					while (!stopped) {
						for (byte[] b : nextSecond()) {
							dout.writeShort(b.length);
							dout.write(b);
						}
						dout.flush();
						pause();
					}
				}
			}
		} else {
			Thread acks = new Thread() {
				public void run() {
					try {
						// Acknowledgements are read and dropped, so a NACK never makes this stub
						// send a block again, unlike a real digitizer, which resends the block
						// that was refused.
						while (din.read() >= 0)
							;
					} catch (IOException ex) {
					}
				}
			};
			acks.setDaemon(true);
			acks.start();
			int seq = 0;
			while (!stopped) {
				for (byte[] b : nextSecond()) {
					int size = 16 + 4 * (RATE + 2);
					int sum = 'G' + (seq & 0xff) + (size & 0xff) + (size >> 8);
					for (int i = 0; i < size; i++)
						sum += b[i] & 0xff;
					dout.write('G');
					dout.write(seq++);
					dout.writeShort(size);
					dout.write(b, 0, size);
					dout.writeShort(sum);
				}
				dout.flush();
				pause();
			}
		}
	}

	private void serveCommands(DataInputStream din, DataOutputStream dout) throws IOException {
		BufferedReader text = null;
		while (!stopped) {
			int c = din.read();
			if (c < 0)
				return;
			if (c == 0xFE) {
				nextSecond();
				dout.writeShort(Math.max(0, blocks.size() - 30));
			} else if (c == 0xFF) {
				int serial = din.readUnsignedShort();
				while (blocks.size() <= serial)
					nextSecond();
				dout.write(blocks.get(serial));
			} else {
				if (text == null)
					text = new BufferedReader(new InputStreamReader(din));
				String line = ((char) c + text.readLine()).trim();
				String reply;
				if (line.equals("CMD_FLAG"))
					reply = System.currentTimeMillis() < calibrationEnd ? "busy" : "ok";
				else if (line.equals("STOP-CAL")) {
					calibrationEnd = 0;
					reply = "ok";
				} else if (line.endsWith(" CALIBRATE") && line.split(" +").length == 6) {
					calibrations.add(line);
					System.out.println("calibration: " + line);
					calibrationEnd = System.currentTimeMillis() + 60000L * Integer.parseInt(line.split(" +")[3]);
					reply = "ok";
				} else
					reply = "?";
				dout.write((reply + "\r\n").getBytes());
			}
			dout.flush();
		}
	}
}
