/*
 * Speaks the SeedLink protocol over TCP. connect opens a keep-alive socket with a read timeout and
 * wraps it in a DataInputStream reader and an auto-flushing PrintWriter. Each command method sends
 * one newline-terminated line and reads one reply line. It throws IOException when the stream ends
 * and SLException when the reply is not OK. requestData drives the handshake: HELLO, then STATION,
 * SELECT and DATA for each stream, then END. After that, getSLpacket reads fixed-size packets of
 * an 8-byte header and a 512-byte record. close clears the streams and the connected flag.
 */
package cn.org.ralrivel.liss.port.seedlink;

import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * <p>Title: SeedlinkClient </p>
 * <p>Description: SeedLink protocol client. </p>
 *
 *
 */
public class SeedlinkClient {
	static Logger logger = Logger.getLogger(SeedlinkClient.class);

        /**
         * Every command sent by sendCommand ends with this single newline.
         */
        private static final String EOL = "\n";
	private static final String SL_CMD_HELLO = "HELLO";
	private static final String SL_CMD_TIME = "TIME";
	private static final String SL_CMD_FETCH = "FETCH";
	private static final String SL_CMD_INFO = "INFO";
	private static final String SL_CMD_DATA = "DATA";
	private static final String SL_CMD_END = "END";
	private static final String SL_CMD_SELECT = "SELECT";
	private static final String SL_CMD_STATION = "STATION";

	private static final String SL_MSG_OK = "OK";
	private static final String SL_MSG_SIGNATURE = "SL";
	/**
	 * Padded to 8 characters so that it can equal a whole 8-byte packet header in
	 * getMiniSeedRecord.
	 */
	private static final String SL_MSG_INFO = "SLINFO  ";
	private static final String SL_MSG_ERROR = "ERROR";

	//is connection really established
	private boolean connectionOK = false;

	private String host;
	private int port;

	private Socket socket = null;
	private DataInputStream reader = null;
	private PrintWriter writer = null;

	//equals 2 minites
	private int timeout = 2 * 60 * 1000;
	private String selector = null;

	public SeedlinkClient() {
	}

	public SeedlinkClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * 初始化socket连接
	 *
	 * @throws IOException
	 */
	public void connect() throws IOException{
		// The Socket constructor connects at once and throws IOException if the host cannot be
		// reached.
		socket = new Socket(host, port);
		socket.setKeepAlive(true);
		//set timeout(ms)
		socket.setSoTimeout(timeout);

		reader = new DataInputStream(socket.getInputStream());
                writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);

                // Set only after both streams exist, so isConnectionOK is true only after a
                // complete connect.
                connectionOK = true;
	}

	/**
	 * 关闭Socket连接
	 *
	 * @throws IOException
	 */
	public void close() throws IOException {

		// Cleared before anything is closed, so isConnectionOK reports false even if one of the
		// closes throws.
		connectionOK = false;
		if(reader != null){
          reader.close();
		}
		if(writer != null){
          writer.close();
		}
		if(socket != null){
          socket.close();
		}

		reader = null;
		writer = null;
		socket = null;
	}

	/**
	 * 选择数据
	 *
	 * @param selector
	 * @param streams
	 * @throws IOException
	 */
	public void requestData(String selector, Stream[] streams) throws
		IOException {

		// The stored selector is the default SELECT list for streams that have no selector of
		// their own.
		setSelector(selector);

		try {
			hello();

			// Each stream sends STATION, then its SELECT commands, then DATA. A rejected STATION
			// or SELECT is only logged, so the later commands for that stream are still sent.
			for (int i = 0; i < streams.length; i++) {
				if (streams[i].selector != null) {
					try {
						addStream(streams[i].net, streams[i].station);
					}
					catch (SLException sle) {
						logger.warn(sle.getMessage() + ", ignore!");
					}

					// Selector lists are split on whitespace. For example, "SHZ SHE" sends two
					// SELECT commands.
					StringTokenizer st = new StringTokenizer(
						streams[i].selector);
					while (st.hasMoreTokens()) {
						try {
							sendSelector(st.nextToken());
						}
						catch (SLException sle) {
							logger.warn(sle.getMessage() + ", ignore!");
						}
					}
                } else {
					try {
						addStream(streams[i].net, streams[i].station);
					}
					catch (SLException sle) {
						logger.warn(sle.getMessage() + ", ignore!");
					}

					// If the default selector is null too, this stream gets no SELECT command at
					// all.
					if (selector != null) {
						StringTokenizer st = new StringTokenizer(selector);
						while (st.hasMoreTokens()) {
							try {
								sendSelector(st.nextToken());
							}
							catch (SLException sle) {
								logger.warn(sle.getMessage() + ", ignore!");
							}
						}
					}
				}
				// A DATA refusal is logged and skipped so the other streams and END are still sent.
				try {
					requestData();
				}
				catch (SLException sle) {
					logger.warn(sle.getMessage() + ", ignore!");
				}
			}

			// Sent once after all streams. An IOException from any step escapes to the caller.
			end();
		}
		catch (SLException slEx) {
			logger.warn("Seedlink command Error", slEx);
		}
	}

	/**
	 * 发送SeedLink命令
	 *
	 * @param cmd SeedLink命令字串
	 * @throws IOException
	 */
	public void sendCommand(String cmd) throws IOException {
		String fullCmd = cmd + EOL;
		if(logger.isDebugEnabled())
		   logger.debug("Send command: "+fullCmd);
		writer.write(fullCmd);
		writer.flush();
	}

	/**
	 * 读取一行数据
	 *
	 * @return 返回一行数据
	 * @throws IOException
	 */
	private String receiveResponseLine() throws IOException {
		// Blocks up to the socket timeout. It returns null when the server closes the stream, and
		// every caller turns that into an IOException.
		String line = reader.readLine();
		if(logger.isDebugEnabled())
		   logger.debug("received line: "+line);
		return line;
	}

	/**
	 * 发送Hello并读取服务器返回的两行信息
	 *
	 * @throws IOException
	 * @throws SLException
	 */
	public void hello() throws IOException, SLException {
		// Both HELLO reply lines are read and thrown away. They are checked only for end of
		// stream.
		sendCommand(SL_CMD_HELLO);
		String line = receiveResponseLine();
		if (line == null) {
			throw new IOException("Socket EOF");
		}

		line = receiveResponseLine();
		if (line == null) {
			throw new IOException("Socket EOF");
		}
	}


	/**
	 * 发送选择端口命令
	 *
	 * @param sel 选择字串
	 * @throws IOException
	 * @throws SLException 发送后没有收到正常回应OK时抛出异常
	 */
	public void sendSelector(String sel) throws IOException, SLException {
		// A null selector sends nothing and counts as success.
		if (sel == null) {
			return;
		}

		sendCommand(SL_CMD_SELECT + " " + sel);
		String line = receiveResponseLine();
		if (line == null) {
			throw new IOException("Socket EOF");
		}

		// The reply is trimmed before comparing, so trailing whitespace or a carriage return still
		// matches OK. Any other reply, such as ERROR, raises SLException.
		if (!line.trim().equals(SL_MSG_OK)) {
			throw new SLException(
				"Seedlink command error: command=SELECT, selector=" +
				sel);
		}
	}

	/**
	 * 选择台站命令
	 *
	 * @param net  台网代码
	 * @param station 台站代码
	 * @throws IOException
	 * @throws SLException 发送后没有收到正常回应OK时抛出异常
	 */
	public void addStream(String net,
	                                 String station) throws IOException, SLException {
		// Station comes before network. For example, net AK and station FIB send "STATION FIB AK".
		sendCommand(SL_CMD_STATION + " " + station + " " + net);
		String line = receiveResponseLine();
		if (line == null) {
			throw new IOException("Socket EOF");
		}

		if (!line.trim().equals(SL_MSG_OK)) {
			throw new SLException(
				"Seedlink command error: command=STATION, station=" +
				net + "/" + station);
		}
	}

	/**
	 * DATA命令
	 *
	 * @throws IOException
	 * @throws SLException 发送后没有收到正常回应OK时抛出异常
	 */
	public void requestData() throws IOException, SLException {
        sendCommand(SL_CMD_DATA);
		String line = receiveResponseLine();
		if (line == null) {
			throw new IOException("Socket EOF");
		}

		if (!line.trim().equals(SL_MSG_OK)) {
			throw new SLException("Seedlink command error: command=DATA");
		}
	}


	/**
	 * 状态请求命令
	 *
	 * @param level 级别
	 * @throws IOException
	 * @throws SLException 发送后没有收到正常回应OK时抛出异常
	 */
	public void requestInfo(String level) throws IOException, SLException {
		sendCommand(SL_CMD_INFO + " " + level);
		String line = receiveResponseLine();
		if (line == null) {
			throw new IOException("Socket EOF");
		}

		if (!line.trim().equals(SL_MSG_OK)) {
			throw new SLException(
				"Seedlink command error: command=INFO, level=" +
				level);
		}
	}

	/**
	 * TIME命令，按时间段请求数据
	 *
	 * @param beg
	 * @param end
	 * @throws IOException
	 * @throws SLException 发送后没有收到正常回应OK时抛出异常
	 */
	public void requestTime(Date beg, Date end) throws IOException, SLException {
		// Times are written in UTC as comma-separated year, month, day, hour, minute and second.
		// The end time is appended only when it is not null.
		String cmd = SL_CMD_TIME + " " + formatTime(beg);
		if (end != null) {
			cmd += (" " + formatTime(end));
		}

		sendCommand(cmd);
		String line = receiveResponseLine();
		if (line == null) {
			throw new IOException("Socket EOF");
		}

		if (!line.trim().equals(SL_MSG_OK)) {
			throw new SLException("Seedlink command error: command=TIME");
		}
	}

	/**
	 * 发起数据请求
	 *
	 * @throws IOException
	 * @throws SLException
	 */
	public void end() throws IOException, SLException {
		// No reply is read. From here on the stream carries data packets, which getSLpacket reads.
		sendCommand(SL_CMD_END);
	}

	private static String formatTime(Date d) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt.format(d);
	}

	// Getters and Setters

	public String getSelector() {
		return selector;
	}

	public int getPort(){
      return this.port;
	}

	public String getHost(){
      return this.host;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

	public void setTimeout(int timeout){
      this.timeout = timeout;
	}

	public void setHost(String host){
      this.host = host;
	}

	public void setPort(int port){
      this.port = port;
	}

	public SLPacket getSLpacket() throws IOException{
      // readFully blocks until every byte arrives. It throws EOFException if the stream ends
      // first, and a timeout error if the socket timeout passes.
      byte[] header = new byte[8];
      reader.readFully(header);
      byte[] buf = new byte[512];
      reader.readFully(buf);
      // The header bytes become a String through the platform default charset.
      return new SLPacket(new String(header), buf);
	}


	public static void main(String args[]) throws IOException {
       Log4jConfig.loadForMain("SeedlinkClient.properties");
	   SeedlinkClient client = new SeedlinkClient(System.getProperty("seedlink.host", "rtserve.iris.washington.edu"),
			   Integer.getInteger("seedlink.port", 18000));
	   client.connect();
	   SeedlinkClient.Stream[] streams = new SeedlinkClient.Stream[2];
	   streams[0] = new SeedlinkClient.Stream();
	   streams[0].net = "AK";
	   streams[0].station = "FIB";
	   streams[0].selector = "BHE";
	   streams[1] = new SeedlinkClient.Stream();
	   streams[1].net = "IA";
	   streams[1].station = "TSI";
	   streams[1].selector = "SHZ SHE";

	   String selector = "BHZ";

	   client.requestData(selector, streams);
	   // Never ends. INFO packets yield a null record, and that null is logged as it is.
	   while(true){
           SLPacket pkg = client.getSLpacket();
           GenericMiniSeedRecord gmsr = pkg.getMiniSeedRecord();
           logger.info(gmsr);
	   }

	}


	/**
	 * Thrown when the server answers a command with something other than OK.
	 */
	public static class SLException extends Exception {

		public SLException(String message) {
			super(message);
		}
	}

	/**
	 * A null selector means the default passed to requestData is used. Otherwise it holds a
	 * whitespace-separated list of selectors.
	 */
	public static class Stream {
		public String net;
		public String station;
		public String selector;
	}

	public static class SLPacket {
		private String header = null;
		private byte[] data = null;

		public SLPacket(String header, byte[] data){
          this.header = header;
          this.data = data;
		}

		public String getHeader(){
          return header;
		}

		public byte[] getData(){
          return data;
		}

		public GenericMiniSeedRecord getMiniSeedRecord(){
          // A record is built only for headers that start with "SL" and are not the INFO header.
          // Every other packet gives null.
          if(header.startsWith(SeedlinkClient.SL_MSG_SIGNATURE) && !header.equals(SeedlinkClient.SL_MSG_INFO)){
            return GenericMiniSeedRecord.buildMiniSeedRecord(data);
          }else{
			return null;
		  }
		}

	}

	/**
	 * True between a successful connect and the next close. It does not track whether the server
	 * later dropped the link.
	 */
	public boolean isConnectionOK(){
      return connectionOK;
	}

}
