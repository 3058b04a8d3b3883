/* Stand-in for the Archive Wave Server II (an outside server): serves the miniSEED records of files it is given. */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the Archive Wave Server II (the outside archive that ArchiveWaveClient asks for
 * waveforms by channel and time span). It holds the miniSEED data records (512 or 4096 bytes) of the files
 * it is given and answers the client's commands from them; protocol: see ArchiveWaveClient.
 * Listens on 127.0.0.1.
 * <pre>
 * ArchiveWaveServer [-p port(16000)] file.mseed ...
 * </pre>
 */
public class ArchiveWaveServer {
	private final List<Record> records = new ArrayList<Record>();
	private final ServerSocket serverSocket;

	public ArchiveWaveServer(int port, List<Record> recs) throws IOException {
		records.addAll(recs);
		Collections.sort(records, (a, b) -> Long.compare(a.start, b.start));
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		int port = 16000;
		int i = 0;
		if (args.length > 1 && args[0].equals("-p")) {
			port = Integer.parseInt(args[1]);
			i = 2;
		}
		List<Record> recs = new ArrayList<Record>();
		for (; i < args.length; i++) {
			recs.addAll(Record.read(new File(args[i])));
		}
		ArchiveWaveServer s = new ArchiveWaveServer(port, recs);
		s.start();
		System.out.println("Archive Wave Server stand-in on 127.0.0.1:" + s.getPort() + ", " + recs.size() + " records");
		Thread.currentThread().join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Accepts sessions on daemon threads.
	 */
	public void start() {
		LissServer.daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = serverSocket.accept();
						LissServer.daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					}
				} catch (IOException ioEx) {
					// closed
				}
			}
		});
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	static long end(Record r) {
		return r.start + Math.round(r.nsamp * 1000 / r.rate);
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			for (String line; (line = readLine(in)) != null;) {
				String[] w = line.trim().split(" +");
				if (w[0].equals("QUIT")) {
					break;
				} else if (w[0].equals("MENU")) {
					// first and last time of each channel
					Map<String, long[]> menu = new TreeMap<String, long[]>();
					for (Record r : records) {
						String key = r.net + "." + r.sta + "." + r.loc + "." + r.chan;
						long[] span = menu.get(key);
						if (span == null) {
							menu.put(key, new long[] { r.start, end(r) });
						} else {
							span[1] = Math.max(span[1], end(r));
						}
					}
					StringBuilder sb = new StringBuilder("MENU " + menu.size() + "\r\n");
					for (Map.Entry<String, long[]> e : menu.entrySet()) {
						sb.append(e.getKey()).append(' ').append(e.getValue()[0]).append(' ').append(e.getValue()[1]).append("\r\n");
					}
					out.write(sb.toString().getBytes("US-ASCII"));
				} else if (w[0].equals("DATA") && w.length == 7) {
					Pattern[] p = new Pattern[4];
					for (int i = 0; i < 4; i++) {
						p[i] = Pattern.compile(w[i + 1]);
					}
					long beg = Long.parseLong(w[5]), end = Long.parseLong(w[6]);
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					// the records that overlap [beg, end], both ends included, each channel's led by its last record
					// that ends before beg: AWS2Server drops a window's first record unless it ends at the window's
					// start, and replayed that one in the window before
					Map<String, Record> lead = new HashMap<String, Record>();
					for (Record r : records) {
						if (r.start <= end && p[0].matcher(r.net).matches() && p[1].matcher(r.sta).matches()
								&& p[2].matcher(r.loc).matches() && p[3].matcher(r.chan).matches()) {
							String key = r.net + "." + r.sta + "." + r.loc + "." + r.chan;
							if (end(r) < beg) {
								lead.put(key, r);
								continue;
							}
							Record l = lead.remove(key);
							if (l != null) {
								data.write(l.bytes);
							}
							data.write(r.bytes);
						}
					}
					out.write(("DATA " + data.size() + "\r\n").getBytes("US-ASCII"));
					data.writeTo(out);
				} else {
					out.write(("ERR unknown command " + line + "\r\n").getBytes("US-ASCII"));
				}
				out.flush();
			}
		} catch (Exception ex) {
			// the client is gone
		} finally {
			try {
				s.close();
			} catch (IOException ioEx) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				return null;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("US-ASCII");
	}
}
