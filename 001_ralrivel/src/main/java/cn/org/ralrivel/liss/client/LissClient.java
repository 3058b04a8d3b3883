/*
 * Drives a LISS server through a text control connection plus data connections, which are
 * short-lived for transfers and long-lived for streams. Every command goes through send, which
 * connects when there is no session (logging in if a user is set), writes the line and parses the
 * reply. Commands that return lists read the reply's item lines. Transfers go through openData,
 * which opens the data connection in passive or active mode around the command's preliminary
 * reply. download and upload then copy the bytes, close that connection and read the final reply.
 * Streams stay in dataSockets until quit closes them.
 */
package cn.org.ralrivel.liss.client;

import cn.org.ralrivel.liss.message.Result;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Client of a LISS data server.
 * <p>The control connection carries UTF-8 text lines ending in "\n": one command a line, one
 * reply to each. A reply's last line is "NNN text"; the lines before it, "NNN-text", hold the
 * items of a list. 1xx: a data connection follows, 2xx and 3xx: done, 4xx and 5xx: refused.
 * Records (512-byte miniSEED), results and the XML config travel on a data connection, which the
 * client opens to the port of the PASV reply (passive mode) or the server opens to the port the
 * client named with PORT (active mode). Streams (RTST, RCVR) stay open until the session ends.
 */
public class LissClient {
	static Logger logger = Logger.getLogger(LissClient.class);

	/**
	 * Used when neither the constructor nor the URL names a port.
	 */
	public static final int DEFAULT_PORT = 5000;

	private String host;
	private int port = DEFAULT_PORT;
	private String user;
	private String password;
	private String version;

	/**
	 * Mode of result, download and upload connections; rtServerPassiveMode chooses the mode for
	 * the real-time stream alone.
	 */
	protected boolean serverPassiveMode = true;

	/** read timeout of the control connection, ms; 0: none */
	protected int timeout = 0;
	private boolean rtServerPassiveMode = true;

	private Socket socket;
	private BufferedReader reader;
	private OutputStream writer;
	/**
	 * Data connections still open: quit closes all of them, while download and upload remove their
	 * own once done. Vector makes adding and removing synchronized.
	 */
	private List<Socket> dataSockets = new Vector<Socket>();

	/** items of the last reply, the lines before its last one */
	private List<String> items = new ArrayList<String>();

	public LissClient() {
	}

	/**
	 * Connects to the server; login follows with login(user, password).
	 */
	public LissClient(String host, int port) throws IOException, LissException {
		this.host = host;
		this.port = port;
		// Connects and reads the greeting right away; login is left to the caller.
		open();
	}

	/**
	 * @param hostOrUrl a host name, or a URL whose host and port (DEFAULT_PORT if it has none)
	 *            name the server
	 */
	public LissClient(String hostOrUrl) throws IOException, LissException {
		this(hostOf(hostOrUrl), portOf(hostOrUrl));
	}

	public static String hostOf(String hostOrUrl) {
		return hostOrUrl.indexOf("://") < 0 ? hostOrUrl : URI.create(hostOrUrl).getHost();
	}

	public static int portOf(String hostOrUrl) {
		int p = hostOrUrl.indexOf("://") < 0 ? -1 : URI.create(hostOrUrl).getPort();
		return p < 0 ? DEFAULT_PORT : p;
	}

	private void open() throws IOException, LissException {
		socket = new Socket(host, port);
		// timeout applies when a session opens; changing it later affects only the next
		// connection.
		socket.setSoTimeout(timeout);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		writer = socket.getOutputStream();
		// The greeting passes through reply, so a 4xx or 5xx greeting raises LissException here.
		version = reply();
	}

	/**
	 * Connects to host:port and logs in when a user is set.
	 */
	public void connect() throws IOException, LissException {
		open();
		// user is set by setUser or by an earlier login, so a reconnect logs in again with the
		// same credentials.
		if (user != null) {
			login(user, password);
		}
	}

	public void init() throws Exception {
		connect();
	}

	public void login(String user, String password) throws IOException, LissException {
		this.user = user;
		this.password = password;
		// Uses open rather than connect, because connect would log in itself and USER and PASS
		// would be sent twice.
		if (socket == null) {
			open();
		}
		// USER and PASS must each get a 1xx–3xx reply, or LissException stops the login.
		send("USER " + user);
		send("PASS " + password);
	}

	/**
	 * Ends the session and closes its streams. A later command connects again. The streams close
	 * first, so that the server ends an upload still open (its reply then answers QUIT).
	 */
	public void quit() throws IOException, LissException {
		if (socket == null) {
			return;
		}
		try {
			// Closes a snapshot, so the list can be cleared afterwards in one step.
			for (Socket s : dataSockets.toArray(new Socket[0])) {
				s.close();
			}
			dataSockets.clear();
			send("QUIT");
		} finally {
			socket.close();
			// null makes the next send open a fresh session.
			socket = null;
		}
	}

	public String getVersion() {
		return version;
	}

	public void setType(LissTransferType type) throws IOException, LissException {
		send("TYPE " + type.name());
	}

	// ===================== real-time miniSEED and buffers =====================

	/**
	 * @param chanMask channel mask; empty for all channels
	 * @param stns station codes NET/STA or STA, "*" for all
	 * @return the stream of 512-byte records the server receives from now on
	 */
	public InputStream retrieveRealTimeStream(String chanMask, String[] stns) throws IOException, LissException {
		// A null or empty mask becomes "*"; e.g. mask "" and stations {"ST"} send "RTST * ST".
		String mask = chanMask == null || chanMask.length() == 0 ? "*" : chanMask;
		// The data socket stays open and listed until quit; only its input side is handed out.
		return openData("RTST " + mask + join(stns), rtServerPassiveMode).getInputStream();
	}

	/**
	 * Has the server put the buffered records of stns that start within seconds after from into
	 * the real-time stream of this session.
	 *
	 * @param from "yyyy-MM-dd HH:mm:ss", in the JVM's zone, as SSSPort sends it
	 */
	public void getMiniSeedBufferRT(String[] stns, String from, int seconds) throws IOException, LissException {
		send("RTBF " + from + " " + seconds + join(stns));
	}

	public String[] getAllStationCode() throws IOException, LissException {
		return list("SLST");
	}

	public BufferInfo getBufferInfo(String stn) throws IOException, LissException {
		return new BufferInfo(stn, list("GETI " + stn));
	}

	/**
	 * @param newest the newest record of each station, else the oldest
	 * @return one line "stn seq startTime" a station
	 */
	public String[] getBufferInfo(String[] stns, boolean newest) throws IOException, LissException {
		return list((newest ? "GETN" : "GETO") + join(stns));
	}

	public String[] getLostIDInfo(String stn) throws IOException, LissException {
		return list("GETL " + stn);
	}

	/**
	 * @return a line "stn records firstSeq lastSeq" for each buffer whose station matches mask
	 */
	public String gets(String mask) throws IOException, LissException {
		return send("GETB " + mask);
	}

	public boolean isExist(String stn, String id) throws IOException, LissException {
		// True only when the whole reply text is exactly "yes".
		return "yes".equals(send("EXST " + stn + " " + id));
	}

	public byte[] getOneMiniSeedRecord(String[] stns, String[] ids) throws IOException, LissException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Makes one GETM download per station and id pair, station by station: 2 stations and 3
		// ids make 6 downloads, appended in that order.
		for (int i = 0; i < stns.length; i++) {
			for (int j = 0; j < ids.length; j++) {
				download("GETM " + stns[i] + " " + ids[j], bytes);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Uploads records (512 bytes each) into the server's buffers and real-time streams.
	 */
	public void setOneMiniSeedRecord(byte[] record) throws IOException, LissException {
		upload("SETM", new ByteArrayInputStream(record));
	}

	// ===================== results =====================

	public void sendResult(String stream, Result[] results) throws IOException, LissException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		// Results are serialized back to back into memory, then sent in one upload.
		for (int i = 0; i < results.length; i++) {
			results[i].write(dos);
		}
		upload("SNDR " + stream, new ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * @return the stream of results sent to this stream from now on, read with Result.buildResult
	 */
	public InputStream retrieveResult(String stream) throws IOException, LissException {
		return openData("RCVR " + stream, serverPassiveMode).getInputStream();
	}

	/**
	 * @return the MONITOR result stream
	 */
	public InputStream agent() throws IOException, LissException {
		return retrieveResult("MONITOR");
	}

	public String stat_active() throws IOException, LissException {
		return send("STAT active");
	}

	public String stat_log() throws IOException, LissException {
		return send("STAT log");
	}

	/**
	 * @return "MONITOR stn status stn status ... END", status 1 when the station sent data lately, else 0
	 */
	public String stat_monitor() throws IOException, LissException {
		return send("STAT monitor");
	}

	// ===================== administration =====================

	public void getXmlConfig(OutputStream os) throws IOException, LissException {
		download("GCFG", os);
		// Flushed so that everything downloaded reaches the target before returning.
		os.flush();
	}

	public void setXmlConfig(InputStream is) throws IOException, LissException {
		upload("SCFG", is);
	}

	public String setServer(String cmd) throws IOException, LissException {
		return send("SERV " + cmd);
	}

	public String setSerial2Server(String cmd) throws IOException, LissException {
		return send("S2SV " + cmd);
	}

	public String setComServ2Server(String cmd) throws IOException, LissException {
		return send("C2SV " + cmd);
	}

	public String setServer2Server(String cmd) throws IOException, LissException {
		return send("SV2S " + cmd);
	}

	public void addStation(String[] stns) throws IOException, LissException {
		send("ADDS" + join(stns));
	}

	public void deleteStation(String[] stns) throws IOException, LissException {
		send("DELS" + join(stns));
	}

	public void addUser(String user, String password) throws IOException, LissException {
		send("ADDU " + user + " " + password);
	}

	public void deleteUser(String user) throws IOException, LissException {
		send("DELU " + user);
	}

	public String getUser(String user) throws IOException, LissException {
		return send("LSTU " + user);
	}

	/**
	 * @param props " key=value ...", " adds stn=chanMask ..." or " dels stn ..."
	 */
	public void modifyUser(String user, String props) throws IOException, LissException {
		// props is appended directly, so it must begin with its own space.
		send("MODU " + user + props);
	}

	/**
	 * Runs a command on the server's host (root only) and returns its output.
	 */
	public String shellCommand(String[] cmd) throws IOException, LissException {
		return send("SHEL" + join(cmd));
	}

	// ===================== protocol =====================

	private static String join(String[] words) {
		StringBuffer buf = new StringBuffer();
		// Every word gets a leading space, so callers write the command name without one: "ADDS" +
		// join({"A","B"}) is "ADDS A B". An empty array adds nothing.
		for (int i = 0; i < words.length; i++) {
			buf.append(' ').append(words[i]);
		}
		return buf.toString();
	}

	/**
	 * Sends one command, connecting first when there is no session, and returns its reply text.
	 */
	private String send(String cmd) throws IOException, LissException {
		if (socket == null) {
			connect();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("> " + cmd);
		}
		// Commands go out as UTF-8 ending in a single LF, flushed so the server has them before
		// the reply is awaited.
		writer.write((cmd + "\n").getBytes("UTF-8"));
		writer.flush();
		return reply();
	}

	protected String reply() throws IOException, LissException {
		// items is reset for each reply, so list must read it right after its own send.
		items.clear();
		String line;
		// Lines with '-' in the fourth place are items, and the first other line ends the reply.
		// "200-A", "200-B", "200 ok" yields items A and B and the text "ok".
		while ((line = reader.readLine()) != null && line.length() > 3 && line.charAt(3) == '-') {
			items.add(line.substring(4));
		}
		// null means the server closed the connection before sending the reply's last line.
		if (line == null) {
			throw new EOFException("LISS server " + host + ":" + port + " closed the connection");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("< " + line);
		}
		// Codes starting above '3' (4xx, 5xx) and lines shorter than three characters raise
		// LissException with the line. 1xx passes, since a data connection follows it.
		if (line.length() < 3 || line.charAt(0) > '3') {
			throw new LissException(line);
		}
		String text = line.length() > 4 ? line.substring(4) : "";
		StringBuffer buf = new StringBuffer();
		for (String item : items) {
			buf.append(item).append('\n');
		}
		// Items come first, one per line, then the last line's text: the example above returns
		// "A\nB\nok".
		return buf.append(text).toString();
	}

	private String[] list(String cmd) throws IOException, LissException {
		send(cmd);
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Opens the data connection of cmd and sends cmd.
	 */
	protected Socket openData(String cmd, boolean passive) throws IOException, LissException {
		Socket data;
		if (passive) {
			String p = send("PASV");
			// The PASV reply text is the port to connect to on the same host; the connection is
			// made before the command is sent.
			data = new Socket(host, Integer.parseInt(p.trim()));
			try {
				send(cmd);
			} catch (LissException lEx) {
				// A refused command leaves no open data socket behind.
				data.close();
				throw lEx;
			}
		} else {
			if (socket == null) {
				connect();
			}
			// Port 0 takes a free port, and the backlog of 1 matches the single connection
			// expected. Binding to the control socket's local address offers the server the
			// interface it already reaches.
			ServerSocket ss = new ServerSocket(0, 1, socket.getLocalAddress());
			try {
				// accept waits at most 60 s for the server to connect.
				ss.setSoTimeout(60000);
				send("PORT " + ss.getLocalPort());
				// The command's preliminary reply is read before accept; download or upload reads
				// the final one.
				send(cmd);
				data = ss.accept();
			} finally {
				// The listener closes once the single connection is accepted or the wait fails.
				ss.close();
			}
		}
		dataSockets.add(data);
		return data;
	}

	private void download(String cmd, OutputStream os) throws IOException, LissException {
		Socket data = openData(cmd, serverPassiveMode);
		try {
			copy(data.getInputStream(), os);
		} finally {
			// The final reply comes after the transfer, so the data connection is finished and
			// closed before that reply is read.
			data.close();
			dataSockets.remove(data);
		}
		reply();
	}

	private void upload(String cmd, InputStream is) throws IOException, LissException {
		Socket data = openData(cmd, serverPassiveMode);
		try {
			copy(is, data.getOutputStream());
		} finally {
			data.close();
			dataSockets.remove(data);
		}
		// Closing the data connection first tells the server the upload has ended; only then does
		// it send the final reply read here.
		reply();
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies until end of stream, where read returns -1.
		while ((n = is.read(buf)) > 0) {
			os.write(buf, 0, n);
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		// Host and port settings take effect at the next open.
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServerPassiveMode(boolean serverPassiveMode) {
		this.serverPassiveMode = serverPassiveMode;
	}

	public void setRtServerPassiveMode(boolean rtServerPassiveMode) {
		this.rtServerPassiveMode = rtServerPassiveMode;
	}
}
