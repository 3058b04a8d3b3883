/* Stand-in for a SeedLink server (an outside server): replays miniSEED files as SeedLink packets. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a SeedLink server (the outside server SeedlinkClient and SeedlinkPort read): it
 * replays the records of miniSEED files as a real-time stream and sends each client the records
 * of the stations and channels it selected, as SeedLink packets ("SL", six hex digits of sequence
 * number, 512-byte record). Commands: HELLO, STATION sta net, SELECT [LL]CCC (? matches any
 * character), DATA, END, BYE. Listens on 127.0.0.1.
 * <pre>
 * SeedlinkServer [-p port(18000)] [-i replayIntervalMs(1000)] file.mseed ...
 * </pre>
 */
public class SeedlinkServer {
	private final ServerSocket serverSocket;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private int seq = 0;

	public SeedlinkServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		int port = 18000;
		long interval = 1000;
		int i = 0;
		for (; i < args.length && args[i].startsWith("-"); i += 2) {
			if (args[i].equals("-p")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("-i")) {
				interval = Long.parseLong(args[i + 1]);
			}
		}
		List<Record> recs = new ArrayList<Record>();
		for (; i < args.length; i++) {
			recs.addAll(Record.read(new File(args[i])));
		}
		SeedlinkServer s = new SeedlinkServer(port);
		s.start();
		System.out.println("SeedLink stand-in on 127.0.0.1:" + s.getPort() + ", replaying " + recs.size() + " records");
		Record.play(recs, interval, s::send);
		// serve until killed
		Thread.currentThread().join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void start() {
		Thread t = new Thread("SeedlinkServer") {
			public void run() {
				try {
					while (true) {
						final Client c = new Client(serverSocket.accept());
						Thread ct = new Thread(c, "SeedlinkClient");
						ct.setDaemon(true);
						ct.start();
					}
				} catch (IOException ioEx) {
					// closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		serverSocket.close();
		for (Client c : clients) {
			c.socket.close();
		}
	}

	/**
	 * Sends a record to the clients that selected it.
	 */
	public void send(Record r) {
		byte[] header;
		synchronized (this) {
			header = String.format("SL%06X", seq).getBytes();
			seq = (seq + 1) % 0x1000000;
		}
		for (Client c : clients) {
			if (c.wants(r)) {
				try {
					synchronized (c.out) {
						c.out.write(header);
						c.out.write(r.bytes);
						c.out.flush();
					}
				} catch (IOException ioEx) {
					clients.remove(c);
				}
			}
		}
	}

	static class Station {
		final String net, sta;
		final List<String> selectors = new ArrayList<String>();

		Station(String net, String sta) {
			this.net = net;
			this.sta = sta;
		}
	}

	class Client implements Runnable {
		final Socket socket;
		OutputStream out;
		final List<Station> stations = new ArrayList<Station>();
		final List<String> selectors = new ArrayList<String>();

		Client(Socket socket) {
			this.socket = socket;
		}

		boolean wants(Record r) {
			for (Station s : stations) {
				if (s.net.equals(r.net) && s.sta.equals(r.sta)) {
					List<String> sels = s.selectors.isEmpty() ? selectors : s.selectors;
					if (sels.isEmpty()) {
						return true;
					}
					for (String sel : sels) {
						// A selector longer than three characters is compared with location plus
						// channel, and ? matches any one character; the "!" negation and ".T" type
						// suffix that a real SeedLink server accepts are not handled, so such
						// selectors just fail this comparison.
						if (like(sel.length() > 3 ? r.loc + r.chan : r.chan, sel)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		boolean like(String s, String pattern) {
			if (s.length() != pattern.length()) {
				return false;
			}
			for (int i = 0; i < s.length(); i++) {
				if (pattern.charAt(i) != '?' && pattern.charAt(i) != s.charAt(i)) {
					return false;
				}
			}
			return true;
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				out = socket.getOutputStream();
				String line;
				while ((line = in.readLine()) != null) {
					String[] w = line.trim().split("\\s+");
					String cmd = w[0].toUpperCase();
					String answer = "OK";
					if (cmd.equals("HELLO")) {
						answer = "SeedLink v3.1 (stand-in)\r\nstand-in SeedLink server";
					} else if (cmd.equals("STATION") && w.length == 3) {
						stations.add(new Station(w[2], w[1]));
					} else if (cmd.equals("SELECT") && w.length == 2) {
						(stations.isEmpty() ? selectors : stations.get(stations.size() - 1).selectors).add(w[1]);
					} else if (cmd.equals("END")) {
						clients.add(this);
						continue;
					} else if (cmd.equals("BYE")) {
						break;
					} else if (!cmd.equals("DATA")) {
						// Commands a real SeedLink server also takes, such as INFO, TIME and
						// FETCH, get ERROR here; DATA is answered OK but its arguments, such as a
						// sequence number to resume from, are ignored, so a client only gets
						// records sent after its END.
						answer = "ERROR";
					}
					synchronized (out) {
						out.write((answer + "\r\n").getBytes());
						out.flush();
					}
				}
			} catch (IOException ioEx) {
				// the client went away
			} finally {
				clients.remove(this);
				try {
					socket.close();
				} catch (IOException ioEx) {
				}
			}
		}
	}
}
