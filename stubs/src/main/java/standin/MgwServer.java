/* Stand-in for the MGW TCP SMS gateway that CQSMSGW talks to (an outside service): records what it is asked to send. */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MgwServer [-p port(9998)] [-u user:password:name]... ; with no -u any user logs in. A user is
 * eid+uid. Packets: a 13-byte header (length of the whole packet, type, sequence number, a zero
 * byte), then the body; each request type t gets the answer 0x8000|t with a result byte (0 ok)
 * and a text. Listens on 127.0.0.1.
 */
public class MgwServer {
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	private final ServerSocket server;

	public MgwServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException {
		int port = 9998;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-p"))
				port = Integer.parseInt(args[++i]);
		}
		MgwServer s = new MgwServer(port);
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-u"))
				s.addUser(args[++i].split(":", 3));
		}
		System.out.println("MGW stand-in on 127.0.0.1:" + s.getPort());
		s.serve();
	}

	/** @param user user, password, name */
	public void addUser(String... user) {
		users.put(user[0], user);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** Serves each connection on its own thread until closed. */
	public void serve() {
		while (true) {
			final Socket s;
			try {
				s = server.accept();
			} catch (IOException ex) {
				return;
			}
			Thread t = new Thread("MgwServer") {
				public void run() {
					try {
						session(new DataInputStream(s.getInputStream()), s.getOutputStream());
					} catch (IOException ex) {
					} finally {
						try {
							s.close();
						} catch (IOException ex) {
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	private void session(DataInputStream in, OutputStream out) throws IOException {
		String user = null;
		while (true) {
			int length = in.readInt(), type = in.readInt(), seq = in.readInt();
			in.readByte();
			byte[] body = new byte[length - 13];
			in.readFully(body);
			ByteBuffer bb = ByteBuffer.wrap(body);
			String who = text(bb, 32);
			int code = 0;
			String answer = "OK";
			if (type == 1) {
				String[] u = users.get(who);
				if (users.isEmpty() || u != null && md5(u[1]).equals(text(bb, 32))) {
					user = who;
				} else {
					code = 1;
					answer = "login failed";
				}
			} else if (!who.equals(user)) {
				code = 2;
				answer = "not logged in";
			} else if (type == 3) {
				answer = users.isEmpty() ? user : users.get(user)[2];
			} else if (type == 7) {
				bb.position(bb.position() + 68 + 18);
				String[] phones = new String[bb.getInt()];
				for (int i = 0; i < phones.length; i++)
					phones[i] = text(bb, 15);
				String msg = new String(body, bb.position(), body.length - bb.position(), "GB2312");
				for (String p : phones)
					SmsRecord.add("MGW " + user, p, msg);
				answer = phones.length + " sent";
			} else {
				code = 3;
				answer = "unknown request " + type;
			}
			byte[] a = answer.getBytes("GB2312");
			ByteBuffer r = ByteBuffer.allocate(14 + a.length);
			r.putInt(14 + a.length).putInt(0x8000 | type).putInt(seq).put((byte) 0).put((byte) code).put(a);
			out.write(r.array());
			out.flush();
		}
	}

	private static String text(ByteBuffer bb, int len) throws IOException {
		byte[] b = new byte[len];
		bb.get(b);
		int n = 0;
		while (n < len && b[n] != 0)
			n++;
		return new String(b, 0, n, "GB2312");
	}

	private static String md5(String s) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes()))
				hex.append(String.format("%02x", b));
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
		return hex.toString();
	}
}
