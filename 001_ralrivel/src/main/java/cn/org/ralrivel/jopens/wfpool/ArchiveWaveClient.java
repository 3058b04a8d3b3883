/*
 * Talks to an archive wave server over one socket. The constructor connects, and menu sends a
 * listing request and returns its lines. sendCommand sends a data request and marks the reply
 * header as pending. receive is then called repeatedly: it reads the header once and streams the
 * body into a shared 64 KiB buffer that the call-back drains. quit ends the session. remain tracks
 * a single reply at a time.
 */
package cn.org.ralrivel.jopens.wfpool;

import cn.org.ralrivel.seis.ChannelLocator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Client of an Archive Wave Server II.
 * <p>Commands are text lines ending in "\r\n": "MENU", "DATA netRe staRe locRe chaRe begMs endMs"
 * (regular expressions of the channel codes, the span in epoch milliseconds) and "QUIT". MENU is
 * answered by "MENU n" and n lines "NET.STA.LOC.CHA begMs endMs"; DATA by "DATA nbytes" and the
 * miniSEED records of the matching channels that overlap the span, in time order, each channel's
 * led by its last record that ends before the span; a refused command by "ERR text".
 */
public class ArchiveWaveClient {
	static Logger logger = Logger.getLogger(ArchiveWaveClient.class);

	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private AwcCallBack awcCallBack;
	/**
	 * Shared across replies; the call-back compacts it, so leftover bytes carry over to the next
	 * read.
	 */
	private ByteBuffer bb = ByteBuffer.allocate(65536);
	/** bytes of the current DATA reply still to read; -1: its header is not read yet */
	private long remain = 0;

	public ArchiveWaveClient(String host, int port) throws IOException {
		socket = new Socket(host, port);
		// Reads block for at most 60 s. A timeout inside receive returns 0 so the caller can
		// retry; inside menu it is logged and null is returned.
		socket.setSoTimeout(60000);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = socket.getOutputStream();
	}

	public void setAwcCallBack(AwcCallBack awcCallBack) {
		this.awcCallBack = awcCallBack;
	}

	/**
	 * The channels the server holds, one a line after the reply's first line; null if the
	 * command failed.
	 */
	public String menu() {
		try {
			send("MENU");
			String head = readLine();
			if (!head.startsWith("MENU ")) {
				logger.warn("MENU refused: " + head);
				return null;
			}
			StringBuilder sb = new StringBuilder(head);
			// The count after "MENU " gives the number of lines still to read; e.g. "MENU 2" reads
			// two more lines, joined with CRLF.
			int n = Integer.parseInt(head.substring(5).trim());
			for (int i = 0; i < n; i++) {
				sb.append("\r\n").append(readLine());
			}
			return sb.toString();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return null;
		}
	}

	public void sendCommand(String netRe, String staRe, String locRe, String chaRe, Date beg, Date end)
			throws IOException {
		send("DATA " + netRe + " " + staRe + " " + locRe + " " + chaRe + " " + beg.getTime() + " " + end.getTime());
		// -1 makes the next receive read the DATA header first.
		remain = -1;
	}

	public void sendCommand(ChannelLocator cl, Date beg, Date end) throws IOException {
		sendCommand(Pattern.quote(cl.getNetCode()), Pattern.quote(cl.getStationCode()),
				Pattern.quote(cl.getLocID()), Pattern.quote(cl.getChanCode()), beg, end);
	}

	/**
	 * Reads the reply to the last DATA command and hands its bytes to the call-back.
	 *
	 * @return 1 when the reply is read whole, 0 when nothing came for a while (call again), -1
	 *         when the server closed the connection
	 */
	public int receive() throws IOException {
		try {
			if (remain < 0) {
				String head = readLine();
				if (!head.startsWith("DATA ")) {
					logger.warn("DATA refused: " + head);
					// A refused request counts as complete, so the caller does not wait for a
					// body.
					remain = 0;
					return 1;
				}
				remain = Long.parseLong(head.substring(5).trim());
			}
			while (remain > 0) {
				// Asking for at most min(free space, remain) keeps the next reply's bytes in the
				// stream; e.g. with 100 bytes left, 100 are requested even when the buffer has
				// 60000 free.
				int n = in.read(bb.array(), bb.position(), (int) Math.min(bb.remaining(), remain));
				if (n < 0) {
					return -1;
				}
				bb.position(bb.position() + n);
				remain -= n;
				// The call-back runs when the buffer is full or the reply is done, not after every
				// read.
				if (!bb.hasRemaining() || remain == 0) {
					awcCallBack.handle(bb);
				}
			}
			return 1;
		} catch (SocketTimeoutException ex) {
			// A timeout keeps remain as it is, so the next call resumes in the middle of the
			// reply.
			return 0;
		} catch (EOFException ex) {
			return -1;
		}
	}

	public void quit() throws IOException {
		try {
			send("QUIT");
		} finally {
			// The socket is closed and the call-back cleaned up even when QUIT cannot be sent.
			socket.close();
			if (awcCallBack != null) {
				awcCallBack.cleanup();
			}
		}
	}

	private void send(String cmd) throws IOException {
		out.write((cmd + "\r\n").getBytes("US-ASCII"));
		out.flush();
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Reads byte by byte up to LF and drops every CR, so "MENU 3\r\n" yields "MENU 3".
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new EOFException("Archive Wave Server closed the connection");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("US-ASCII");
	}
}
