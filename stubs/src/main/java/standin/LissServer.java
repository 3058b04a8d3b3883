/* Stand-in for the LISS data server (an outside server): users, stations, buffers and records kept in memory. */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the LISS data server (the outside server that LissClient, SSSPort, CLI, CmdTest
 * and the monitor programs talk to). It keeps users, stations, the records of each station,
 * the server settings and the sbox-config XML in memory, takes records uploaded with SETM or
 * replayed from miniSEED files, serves them as real-time streams and answers the buffer, result
 * and stat commands from what it holds. Protocol: see LissClient. Listens on 127.0.0.1.
 * <pre>
 * LissServer [-p port(5000)] [-u user:password]... [-l liss1Port] [-i replayIntervalMs(1000)] [file.mseed ...]
 * </pre>
 * With -l it also serves every record it receives as a plain LISS1 stream (512-byte records).
 */
public class LissServer {
	static final int KEEP = 10000;
	static final int SYSTEM_LOG = 0x20100, WAVEFORM_STREAM_STATUS = 0x20002, CONNECTION_STATUS = 0x20005;

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, LinkedList<Record>> buffers = new TreeMap<String, LinkedList<Record>>();
	final Map<String, List<String>> channels = new TreeMap<String, List<String>>();
	final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	final List<Rt> rts = new CopyOnWriteArrayList<Rt>();
	final List<Rs> results = new CopyOnWriteArrayList<Rs>();
	final LinkedList<String> log = new LinkedList<String>();
	byte[] config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sbox-config/>\n".getBytes();
	final Section server = new Section(), serial2Server = new Section(), comServ2Server = new Section(),
			server2Server = new Section();
	final Map<String, Section> profiles = new TreeMap<String, Section>();
	long activeMillis = 60000;

	private final ServerSocket serverSocket;
	private ServerSocket liss1Socket;

	public LissServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		int port = 5000, liss1 = -1;
		long interval = 1000;
		List<String> users = new ArrayList<String>();
		int i = 0;
		for (; i < args.length && args[i].startsWith("-"); i += 2) {
			if (args[i].equals("-p")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("-u")) {
				users.add(args[i + 1]);
			} else if (args[i].equals("-l")) {
				liss1 = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("-i")) {
				interval = Long.parseLong(args[i + 1]);
			}
		}
		LissServer s = new LissServer(port);
		for (String u : users) {
			s.addUser(u.substring(0, u.indexOf(':')), u.substring(u.indexOf(':') + 1));
		}
		if (liss1 >= 0) {
			s.startLiss1(liss1);
		}
		List<Record> recs = new ArrayList<Record>();
		for (; i < args.length; i++) {
			recs.addAll(Record.read(new File(args[i])));
		}
		s.start();
		System.out.println("LISS stand-in on 127.0.0.1:" + s.getPort() + ", replaying " + recs.size() + " records");
		Record.play(recs, interval, s::store);
		// serve until killed
		Thread.currentThread().join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public int getLiss1Port() {
		return liss1Socket.getLocalPort();
	}

	public synchronized void addUser(String name, String password) {
		users.put(name, new User(name, password));
	}

	/**
	 * Accepts sessions and sends the monitor status every 10 s, on daemon threads.
	 */
	public void start() {
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						Session s = new Session(serverSocket.accept());
						sessions.add(s);
						daemon(s);
					}
				} catch (IOException ioEx) {
					// closed
				}
			}
		});
		daemon(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					publishStatus(null);
					try {
						Thread.sleep(10000);
					} catch (InterruptedException iEx) {
					}
				}
			}
		});
	}

	public void startLiss1(int port) throws IOException {
		liss1Socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						rts.add(new Rt(null, liss1Socket.accept().getOutputStream(), null, -1));
					}
				} catch (IOException ioEx) {
					// closed
				}
			}
		});
	}

	public void close() throws IOException {
		serverSocket.close();
		if (liss1Socket != null) {
			liss1Socket.close();
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "LissServer");
		t.setDaemon(true);
		t.start();
	}

	// ===================== records =====================

	/**
	 * Keeps a record in its station's buffer and sends it to the real-time streams that ask for it.
	 */
	public void store(Record r) {
		synchronized (this) {
			String stn = r.station();
			addStation(stn);
			LinkedList<Record> buf = buffers.get(stn);
			buf.add(r);
			if (buf.size() > KEEP) {
				buf.removeFirst();
			}
			List<String> chans = channels.get(stn);
			if (!chans.contains(r.loc + r.chan)) {
				chans.add(r.loc + r.chan);
			}
		}
		for (Rt rt : rts) {
			rt.send(r);
		}
	}

	synchronized void addStation(String stn) {
		if (!buffers.containsKey(stn)) {
			buffers.put(stn, new LinkedList<Record>());
			channels.put(stn, new ArrayList<String>());
		}
	}

	static boolean matches(String stn, String code) {
		return code.equals("*") || stn.equals(code) || stn.endsWith("/" + code);
	}

	synchronized List<String> stations(String[] codes, int from) {
		List<String> l = new ArrayList<String>();
		for (String stn : buffers.keySet()) {
			for (int i = from; i < codes.length; i++) {
				if (matches(stn, codes[i])) {
					l.add(stn);
					break;
				}
			}
		}
		return l;
	}

	synchronized List<Record> records(String stn) {
		LinkedList<Record> buf = buffers.get(stn);
		if (buf == null) {
			throw new IllegalArgumentException("no station " + stn);
		}
		return new ArrayList<Record>(buf);
	}

	synchronized boolean active(String stn) {
		LinkedList<Record> buf = buffers.get(stn);
		return buf != null && !buf.isEmpty() && System.currentTimeMillis() - buf.getLast().arrival < activeMillis;
	}

	static String describe(String stn, Record r) {
		return stn + " " + r.seq + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(r.start));
	}

	/**
	 * Sequence numbers missing between successive records of each channel.
	 */
	List<String> lost(String stn) {
		Map<String, Integer> last = new TreeMap<String, Integer>();
		List<String> ids = new ArrayList<String>();
		for (Record r : records(stn)) {
			int seq;
			try {
				seq = Integer.parseInt(r.seq);
			} catch (NumberFormatException nfEx) {
				continue;
			}
			Integer prev = last.put(r.loc + r.chan, seq);
			if (prev != null) {
				for (int s = (prev + 1) % 1000000; s != seq && ids.size() < 1000; s = (s + 1) % 1000000) {
					ids.add(String.format("%06d", s));
				}
			}
		}
		return ids;
	}

	// ===================== results =====================

	static byte[] frame(int type, String id, String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		try {
			byte[] data = text.getBytes("UTF-8");
			dos.writeInt(0);
			dos.writeBoolean(true);
			dos.writeInt(0);
			dos.writeInt(type);
			dos.writeUTF(id);
			dos.writeUTF("127.0.0.1");
			dos.writeInt(0);
			dos.writeLong(System.currentTimeMillis());
			dos.writeInt(data.length);
			dos.write(data);
		} catch (IOException ioEx) {
			// not thrown by a byte array
		}
		byte[] f = bytes.toByteArray();
		int len = f.length - 4;
		f[0] = (byte) (len >> 24);
		f[1] = (byte) (len >> 16);
		f[2] = (byte) (len >> 8);
		f[3] = (byte) len;
		return f;
	}

	/**
	 * Sends a result frame to the readers of stream and of MONITOR.
	 */
	void publish(String stream, byte[] frame) {
		for (Rs rs : results) {
			if (rs.stream.equals(stream) || rs.stream.equals("MONITOR")) {
				rs.send(frame);
			}
		}
	}

	void log(String msg) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date()) + msg;
		synchronized (log) {
			log.add(line);
			if (log.size() > 200) {
				log.removeFirst();
			}
		}
		publish("MONITOR", frame(SYSTEM_LOG, "log", line));
	}

	/**
	 * Sends the waveform stream and connection status to the MONITOR readers, or to rs alone.
	 */
	void publishStatus(Rs rs) {
		StringBuffer wf = new StringBuffer();
		for (String stn : stations(new String[] {"*"}, 0)) {
			wf.append(stn).append(active(stn) ? " 1\n" : " 0\n");
		}
		StringBuffer conn = new StringBuffer();
		for (Session s : sessions) {
			if (s.user != null) {
				conn.append(s.user.login()).append(s.uploaded ? " 1\n" : " 2\n");
			}
		}
		byte[][] frames = {frame(WAVEFORM_STREAM_STATUS, "status", wf.toString()),
				frame(CONNECTION_STATUS, "status", conn.toString())};
		for (byte[] f : frames) {
			if (rs == null) {
				publish("MONITOR", f);
			} else {
				rs.send(f);
			}
		}
	}

	// ===================== sessions =====================

	static class User {
		final String name;
		String password;
		final Map<String, String> props = new TreeMap<String, String>();
		final Map<String, String> stations = new TreeMap<String, String>();

		User(String name, String password) {
			this.name = name;
			this.password = password;
		}

		String login() {
			return name.indexOf('@') < 0 ? name : name.substring(0, name.indexOf('@'));
		}

		/**
		 * A user given as user@ip logs in from that address only.
		 */
		boolean accepts(String login, String password, String ip) {
			return login.equals(login()) && password.equals(this.password)
					&& (name.indexOf('@') < 0 || name.substring(name.indexOf('@') + 1).equals(ip));
		}

		boolean sees(String stn) {
			if (stations.isEmpty()) {
				return true;
			}
			for (String code : stations.keySet()) {
				if (matches(stn, code)) {
					return true;
				}
			}
			return false;
		}

		public String toString() {
			return name + " props" + pairs(props) + " stations" + pairs(stations);
		}
	}

	static String pairs(Map<String, String> m) {
		StringBuffer buf = new StringBuffer();
		for (Map.Entry<String, String> e : m.entrySet()) {
			buf.append(' ').append(e.getKey()).append('=').append(e.getValue());
		}
		return buf.toString();
	}

	/** a real-time stream: the records of some stations and channels */
	class Rt {
		final Session session;
		final OutputStream os;
		final Set<String> codes;
		final long mask;

		Rt(Session session, OutputStream os, Set<String> codes, long mask) {
			this.session = session;
			this.os = os;
			this.codes = codes;
			this.mask = mask;
		}

		boolean wants(Record r) {
			String stn = r.station();
			if (session != null && !session.user.sees(stn)) {
				return false;
			}
			boolean named = codes == null;
			for (Iterator<String> it = named ? null : codes.iterator(); !named && it.hasNext();) {
				named = matches(stn, it.next());
			}
			int chan;
			synchronized (LissServer.this) {
				chan = channels.get(stn).indexOf(r.loc + r.chan);
			}
			return named && (mask == -1 || chan < 63 && (mask >> chan & 1) == 1);
		}

		void send(Record r) {
			if (wants(r)) {
				try {
					synchronized (os) {
						os.write(r.bytes);
						os.flush();
					}
				} catch (IOException ioEx) {
					rts.remove(this);
				}
			}
		}
	}

	/** a result stream */
	class Rs {
		final String stream;
		final OutputStream os;

		Rs(String stream, OutputStream os) {
			this.stream = stream;
			this.os = os;
		}

		void send(byte[] frame) {
			try {
				synchronized (os) {
					os.write(frame);
					os.flush();
				}
			} catch (IOException ioEx) {
				results.remove(this);
			}
		}
	}

	class Session implements Runnable {
		final Socket socket;
		final String ip;
		OutputStream out;
		User user;
		String login;
		boolean uploaded;
		ServerSocket pasv;
		int activePort = -1;
		final List<Socket> data = new CopyOnWriteArrayList<Socket>();

		Session(Socket socket) {
			this.socket = socket;
			ip = socket.getInetAddress().getHostAddress();
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				out = socket.getOutputStream();
				reply(220, "LissServer 1.0");
				String line;
				while ((line = in.readLine()) != null && !socket.isClosed()) {
					String[] w = line.trim().split("\\s+");
					try {
						handle(w[0].toUpperCase(), w, line);
					} catch (RuntimeException rEx) {
						reply(550, String.valueOf(rEx.getMessage()));
					}
				}
			} catch (IOException ioEx) {
				// the client went away
			} finally {
				close();
			}
		}

		void close() {
			if (sessions.remove(this) && user != null) {
				log(login + " logged out");
			}
			for (Rt rt : rts) {
				if (rt.session == this) {
					rts.remove(rt);
				}
			}
			try {
				for (Socket s : data) {
					s.close();
				}
				if (pasv != null) {
					pasv.close();
				}
				socket.close();
			} catch (IOException ioEx) {
				// closing anyway
			}
		}

		synchronized void reply(int code, String text) throws IOException {
			reply(code, new ArrayList<String>(), text);
		}

		synchronized void reply(int code, List<String> items, String text) throws IOException {
			StringBuffer buf = new StringBuffer();
			for (String item : items) {
				for (String l : item.split("\n")) {
					buf.append(code).append('-').append(l).append("\r\n");
				}
			}
			buf.append(code).append(' ').append(text).append("\r\n");
			out.write(buf.toString().getBytes("UTF-8"));
			out.flush();
		}

		/**
		 * Opens the data connection the client asked for with PASV or PORT.
		 */
		Socket openData() throws IOException {
			Socket s;
			if (pasv != null) {
				pasv.setSoTimeout(30000);
				try {
					s = pasv.accept();
				} finally {
					pasv.close();
					pasv = null;
				}
			} else if (activePort > 0) {
				s = new Socket(socket.getInetAddress(), activePort);
				activePort = -1;
			} else {
				throw new IllegalStateException("Use PASV or PORT first");
			}
			data.add(s);
			reply(150, "Opening data connection");
			return s;
		}

		void send(byte[] bytes) throws IOException {
			Socket s = openData();
			s.getOutputStream().write(bytes);
			s.close();
			data.remove(s);
			reply(226, bytes.length + " bytes sent");
		}

		byte[] receive() throws IOException {
			Socket s = openData();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream is = s.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			s.close();
			data.remove(s);
			return bytes.toByteArray();
		}

		void handle(String cmd, String[] w, String line) throws IOException {
			String rest = line.trim().length() > cmd.length() ? line.trim().substring(cmd.length() + 1) : "";
			if (cmd.equals("QUIT")) {
				reply(221, "Bye");
				close();
				return;
			} else if (cmd.equals("USER")) {
				login = w[1];
				reply(331, "Password required for " + login);
				return;
			} else if (cmd.equals("PASS")) {
				synchronized (LissServer.this) {
					for (User u : users.values()) {
						if (login != null && u.accepts(login, w.length > 1 ? w[1] : "", ip)) {
							user = u;
						}
					}
				}
				if (user == null) {
					reply(530, "Login incorrect");
				} else {
					log(login + " logged in from " + ip);
					reply(230, "User " + login + " logged in");
				}
				return;
			} else if (user == null) {
				reply(530, "Not logged in");
				return;
			}
			List<String> items = new ArrayList<String>();
			if (cmd.equals("TYPE")) {
				reply(200, "Type set to " + w[1]);
			} else if (cmd.equals("PASV")) {
				if (pasv != null) {
					pasv.close();
				}
				pasv = new ServerSocket(0, 1, socket.getLocalAddress());
				reply(227, String.valueOf(pasv.getLocalPort()));
			} else if (cmd.equals("PORT")) {
				activePort = Integer.parseInt(w[1]);
				reply(200, "PORT command successful");
			} else if (cmd.equals("SLST")) {
				for (String stn : stations(new String[] {"*"}, 0)) {
					if (user.sees(stn)) {
						items.add(stn);
					}
				}
				reply(200, items, items.size() + " stations");
			} else if (cmd.equals("GETI")) {
				for (Record r : records(stations(w, 1).isEmpty() ? w[1] : stations(w, 1).get(0))) {
					items.add(r.seq);
				}
				reply(200, items, items.size() + " records");
			} else if (cmd.equals("GETN") || cmd.equals("GETO")) {
				for (String stn : stations(w, 1)) {
					List<Record> recs = records(stn);
					if (!recs.isEmpty()) {
						items.add(describe(stn, recs.get(cmd.equals("GETN") ? recs.size() - 1 : 0)));
					}
				}
				reply(200, items, items.size() + " stations");
			} else if (cmd.equals("GETL")) {
				items = lost(stations(w, 1).isEmpty() ? w[1] : stations(w, 1).get(0));
				reply(200, items, items.size() + " lost");
			} else if (cmd.equals("GETB")) {
				for (String stn : stations(w, 1)) {
					List<Record> recs = records(stn);
					items.add(stn + " " + recs.size()
							+ (recs.isEmpty() ? "" : " " + recs.get(0).seq + " " + recs.get(recs.size() - 1).seq));
				}
				reply(200, items, items.size() + " buffers");
			} else if (cmd.equals("EXST")) {
				reply(200, find(w[1], w[2]) != null ? "yes" : "no");
			} else if (cmd.equals("GETM")) {
				Record r = find(w[1], w[2]);
				if (r == null) {
					reply(550, "No record " + w[1] + " " + w[2]);
				} else {
					send(r.bytes);
				}
			} else if (cmd.equals("SETM")) {
				// records are stored as they come; stations named after SETM are added first
				for (int i = 1; i < w.length; i++) {
					addStation(w[i]);
				}
				Socket s = openData();
				uploaded = true;
				DataInputStream in = new DataInputStream(s.getInputStream());
				int n = 0;
				try {
					for (byte[] rec = new byte[512];; rec = new byte[512], n++) {
						in.readFully(rec);
						store(new Record(rec));
					}
				} catch (EOFException eofEx) {
					// all read
				} finally {
					s.close();
					data.remove(s);
				}
				reply(226, n + " records stored");
			} else if (cmd.equals("RTST")) {
				Set<String> codes = new HashSet<String>(Arrays.asList(w).subList(2, w.length));
				Socket s = openData();
				rts.add(new Rt(this, s.getOutputStream(), codes, w[1].equals("*") ? -1 : Long.decode(w[1])));
			} else if (cmd.equals("RTBF")) {
				long from;
				try {
					from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(w[1] + " " + w[2]).getTime();
				} catch (java.text.ParseException pEx) {
					throw new IllegalArgumentException(pEx.getMessage());
				}
				long to = from + Long.parseLong(w[3]) * 1000;
				int n = 0;
				for (String stn : stations(w, 4)) {
					for (Record r : records(stn)) {
						if (r.start >= from && r.start < to) {
							for (Rt rt : rts) {
								if (rt.session == this) {
									rt.send(r);
								}
							}
							n++;
						}
					}
				}
				reply(200, n + " records resent");
			} else if (cmd.equals("SNDR")) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(receive()));
				int n = 0;
				try {
					while (true) {
						byte[] f = new byte[in.readInt()];
						in.readFully(f);
						ByteArrayOutputStream frame = new ByteArrayOutputStream();
						new DataOutputStream(frame).writeInt(f.length);
						frame.write(f);
						publish(w[1], frame.toByteArray());
						n++;
					}
				} catch (EOFException eofEx) {
					// all read
				}
				log(login + " sent " + n + " results to " + w[1]);
				reply(226, n + " results sent");
			} else if (cmd.equals("RCVR")) {
				Socket s = openData();
				Rs rs = new Rs(w[1], s.getOutputStream());
				results.add(rs);
				if (w[1].equals("MONITOR")) {
					publishStatus(rs);
				}
			} else if (cmd.equals("STAT")) {
				if (w[1].equals("active")) {
					for (Session s : sessions) {
						if (s.user != null) {
							items.add(s.login + " " + s.ip + (s.uploaded ? " upload" : " download"));
						}
					}
					reply(200, items, items.size() + " sessions");
				} else if (w[1].equals("log")) {
					synchronized (log) {
						items.addAll(log);
					}
					reply(200, items, items.size() + " lines");
				} else {
					StringBuffer buf = new StringBuffer("MONITOR");
					for (String stn : stations(new String[] {"*"}, 0)) {
						buf.append(' ').append(stn).append(active(stn) ? " 1" : " 0");
					}
					reply(200, buf.append(" END").toString());
				}
			} else if (cmd.equals("GCFG")) {
				send(config);
			} else if (cmd.equals("SCFG")) {
				byte[] xml = receive();
				try {
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
				} catch (Exception ex) {
					reply(550, "Not an XML config: " + ex.getMessage());
					return;
				}
				config = xml;
				log(login + " updated sbox-config");
				reply(226, "sbox-config updated");
			} else if (cmd.equals("SERV") || cmd.equals("S2SV") || cmd.equals("C2SV")) {
				Section sec = cmd.equals("SERV") ? server : cmd.equals("S2SV") ? serial2Server : comServ2Server;
				String text;
				synchronized (LissServer.this) {
					text = sec.apply(w, 1);
				}
				reply(200, Arrays.asList(text.split("\n")), cmd + " " + w[1] + " done");
			} else if (cmd.equals("SV2S")) {
				String text;
				synchronized (LissServer.this) {
					if (w[1].equals("socketBuffer")) {
						text = server2Server.apply(w, 1);
					} else {
						Section p = profiles.get(w[1]);
						if (p == null) {
							if (w[2].equals("list")) {
								throw new IllegalArgumentException("No profile " + w[1]);
							}
							p = new Section();
							profiles.put(w[1], p);
						}
						text = p.apply(w, 2);
					}
				}
				reply(200, Arrays.asList(text.split("\n")), cmd + " " + w[1] + " done");
			} else if (cmd.equals("ADDS") || cmd.equals("DELS")) {
				synchronized (LissServer.this) {
					for (int i = 1; i < w.length; i++) {
						if (cmd.equals("ADDS")) {
							addStation(w[i]);
						} else if (cmd.equals("DELS") && buffers.remove(w[i]) == null) {
							throw new IllegalArgumentException("No station " + w[i]);
						}
					}
				}
				log(login + (cmd.equals("ADDS") ? " added" : " deleted") + " station " + rest);
				reply(200, (w.length - 1) + " stations " + (cmd.equals("ADDS") ? "added" : "deleted"));
			} else if (cmd.equals("ADDU")) {
				synchronized (LissServer.this) {
					if (users.containsKey(w[1])) {
						throw new IllegalArgumentException("User " + w[1] + " exists");
					}
					addUser(w[1], w[2]);
				}
				log(login + " added user " + w[1]);
				reply(200, "User " + w[1] + " added");
			} else if (cmd.equals("DELU") || cmd.equals("LSTU") || cmd.equals("MODU")) {
				User u;
				synchronized (LissServer.this) {
					u = users.get(w[1]);
					if (u == null) {
						throw new IllegalArgumentException("No user " + w[1]);
					}
					if (cmd.equals("DELU")) {
						users.remove(w[1]);
					} else if (cmd.equals("MODU") && w.length > 2 && w[2].equals("dels")) {
						u.stations.keySet().removeAll(Arrays.asList(w).subList(3, w.length));
					} else if (cmd.equals("MODU")) {
						boolean adds = w.length > 2 && w[2].equals("adds");
						for (int i = adds ? 3 : 2; i < w.length; i++) {
							int eq = w[i].indexOf('=');
							(adds ? u.stations : u.props).put(eq < 0 ? w[i] : w[i].substring(0, eq),
									eq < 0 ? "" : w[i].substring(eq + 1));
						}
					}
				}
				if (!cmd.equals("LSTU")) {
					log(login + (cmd.equals("DELU") ? " deleted user " : " modified user ") + w[1]);
				}
				reply(200, u.toString());
			} else if (cmd.equals("SHEL")) {
				if (!user.login().equals("root")) {
					reply(550, "Permission denied");
					return;
				}
				Process p = new ProcessBuilder(Arrays.asList(w).subList(1, w.length)).redirectErrorStream(true).start();
				BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String l;
				while ((l = r.readLine()) != null) {
					items.add(l);
				}
				try {
					reply(200, items, "exit " + p.waitFor());
				} catch (InterruptedException iEx) {
					reply(451, "interrupted");
				}
			} else {
				reply(500, "Unknown command " + cmd);
			}
		}

		Record find(String code, String id) {
			for (String stn : stations(new String[] {code}, 0)) {
				for (Record r : records(stn)) {
					if (r.seq.equals(id)) {
						return r;
					}
				}
			}
			return null;
		}
	}

	/**
	 * The settings of one part of the server, changed by "keyword key=value ...", "addLinkmap id=..",
	 * "modifyLinkmap id=..", "deleteLinkmap id=..", "addStation stn..", "deleteStation stn.." and
	 * listed by "list".
	 */
	static class Section {
		final Map<String, Map<String, String>> groups = new TreeMap<String, Map<String, String>>();
		final Map<String, Map<String, String>> linkmaps = new TreeMap<String, Map<String, String>>();
		final Set<String> stations = new TreeSet<String>();

		String apply(String[] w, int from) {
			String kw = w[from];
			Map<String, String> pairs = new TreeMap<String, String>();
			for (int i = from + 1; i < w.length; i++) {
				int eq = w[i].indexOf('=');
				pairs.put(eq < 0 ? w[i] : w[i].substring(0, eq), eq < 0 ? "" : w[i].substring(eq + 1));
			}
			String id = pairs.get("id");
			if (kw.equals("list")) {
				StringBuffer buf = new StringBuffer();
				for (Map.Entry<String, Map<String, String>> e : groups.entrySet()) {
					buf.append(e.getKey()).append(pairs(e.getValue())).append('\n');
				}
				for (Map<String, String> l : linkmaps.values()) {
					buf.append("linkmap").append(pairs(l)).append('\n');
				}
				return buf.append("stations ").append(stations).toString();
			} else if (kw.equals("addLinkmap") || kw.equals("modifyLinkmap") || kw.equals("deleteLinkmap")) {
				if (id == null || kw.equals("addLinkmap") == linkmaps.containsKey(id)) {
					throw new IllegalArgumentException(kw + ": linkmap id=" + id
							+ (kw.equals("addLinkmap") ? " exists or is missing" : " not found"));
				}
				if (kw.equals("deleteLinkmap")) {
					linkmaps.remove(id);
				} else if (kw.equals("addLinkmap")) {
					linkmaps.put(id, pairs);
				} else {
					linkmaps.get(id).putAll(pairs);
				}
				return "linkmap id=" + id;
			} else if (kw.equals("addStation") || kw.equals("deleteStation")) {
				List<String> stns = Arrays.asList(w).subList(from + 1, w.length);
				if (kw.equals("addStation")) {
					stations.addAll(stns);
				} else {
					stations.removeAll(stns);
				}
				return "stations " + stations;
			}
			Map<String, String> g = groups.get(kw);
			if (g == null) {
				g = new TreeMap<String, String>();
				groups.put(kw, g);
			}
			g.putAll(pairs);
			return kw + pairs(g);
		}
	}
}
