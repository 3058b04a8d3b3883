package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.liss.port.edas.BufferedReader0;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Incorporate a Socket for EDASP protocol and handle sending/receiving commands
 * and parsing the replies to check for success or error. This class knows
 * about the syntax of an EDASP control command send/reply.
 */
public class EdspControlSocket {
    static Logger logger = Logger.getLogger(EdspControlSocket.class);

    static final String EOL = "\r\n";

    private static final int CONTROL_PORT = 5000;

    /**
     * <code>Socket</code> for control connection
     */
    private Socket controlSock = null;

    /**
     * <code>Writer</code> on the control socket.
     */
    private Writer writer = null;

    /**
     * <code>BufferedReader0</code> on the control socket.
     */
    private BufferedReader0 reader = null;
    /**
     * Information about the socket connection as InetAddress
     * and Port number of each side.
     */
    private String connectionInfo = "";

    /**
     * Timeout to use during connection and read operations.
     */
    private int timeOut = 160000;
    private String remoteHostAddress = null;
    private int remotePort = -1;

    private String localHostAddress = null;
    private int localPort = -1;

    /**
     * Creates a new <code>EdspControlSocket</code>. Value of host and
     * port are passed to the constructor and a socket connection is established
     * to the host.
     *
     * @param hostName The host to which to connect.
     * @param port The port to which to connect.
     * @exception IOException
     * @exception UnknownHostException
     */
    public EdspControlSocket(String hostName, int port) throws IOException, EdspException {
        // The timeout is set right after connecting, so reading the greeting in validateConnection
        // is bounded. The connect itself is not, since this Socket constructor connects with no
        // timeout.
        controlSock = new java.net.Socket(hostName, port); controlSock.setSoTimeout(timeOut);
        // getHostName may do reverse name lookups, which can slow construction.
        connectionInfo =
            new StringBuffer()
                .append(controlSock.getLocalAddress().getHostName())
                .append(":")
                .append(controlSock.getLocalPort())
                .append("->")
                .append(controlSock.getInetAddress().getHostName())
                .append(":")
                .append(controlSock.getPort())
                .toString();
        connectionInfo =
            new StringBuffer("Established ")
                .append(connectionInfo)
                    .append(" at ").append(new java.util.Date())
                .toString();
        // The streams must exist before validateConnection reads the greeting. Any greeting code
        // other than 100 closes the socket and makes the constructor throw EdspException.
        initStreams();
        validateConnection();

    }

    /**
     * Creates a new <code>EdspControlSocket</code>. Value of host is
     * passed to the constructor and a socket connection is established to the
     * host at default port.
     *
     * @param hostname The host to which to connect.
     * @exception IOException
     * @exception UnknownHostException
     */
    public EdspControlSocket(String hostname) throws IOException, EdspException {
        // Falls back to control port 5000.
        this(hostname, CONTROL_PORT);
    }

    /**
     * Creates a new <code>EdspControlSocket</code>. Value of host is
     * passed to the constructor and a socket connection is established to the
     * host at specify port.
     *
     * @param remoteAddr The address to which to connect.
     * @param port The port to which to connect.
     * @exception IOException
     */
    public EdspControlSocket(InetAddress remoteAddr, int port) throws IOException, EdspException {
        // Unlike the host-name constructor, this one leaves connectionInfo empty.
        controlSock = new java.net.Socket(remoteAddr, port);
        controlSock.setSoTimeout(timeOut);
        initStreams();
        validateConnection();

    }

    /**
     * Creates a new <code>EdspControlSocket</code>. Value of host is
     * passed to the constructor and a socket connection is established to the
     * host at default port.
     *
     * @param remoteAddr The address to which to connect.
     * @exception IOException
     */
    public EdspControlSocket(InetAddress remoteAddr) throws IOException, EdspException {
        this(remoteAddr, CONTROL_PORT);
    }

    /**
     * Sets the read timeout in milliseconds of the control socket.
     *
     * @param ms The number of milliseconds for timeout.
     */
    public void setTimeOut(int ms) {
        // The field is updated even if setting the socket option fails. A value of 0 means reads
        // wait without limit.
        timeOut = ms;

        try {
            controlSock.setSoTimeout(timeOut);
        } catch (IOException d) {
            ;
        }
    }

    /**
     * Returns a human readable string indicating the client socket is
     * Connected to which server, on which remote host and port using local host
     * port. Empty if the socket was created from an <code>InetAddress</code>.
     *
     * @return Connection info string.
     */
    public String getSocketConnectionInfo() {
        return connectionInfo;
    }
    /**
     * Validates control connection. This is called from the constructor to make
     * sure the reply from the server is positive and valid.
     *
     * @exception IOException
     * @exception EdspException
     */
    private void validateConnection() throws IOException, EdspException {
        boolean connected = false;
        try {
            EdspControlResponse reply = readReply();
            validateReply(reply, "100");
            connected = true;
        } finally {
            if (!connected) {
                controlSock.close();
            }
        }
    }


    /**
     * Initializes the control <code>Writer</code> and <code>BufferedReader0
     * </code> used by this class.  This method must be called after the control
     * socket connection is Connected.
     *
     * @exception IOException
     */
    private void initStreams() throws IOException
    {
        InputStream is = controlSock.getInputStream();
        // Both reader and writer use the platform default charset, so command and reply text
        // depend on the local encoding.
        reader = new BufferedReader0(new InputStreamReader(is));

        OutputStream os = controlSock.getOutputStream();
        writer = new OutputStreamWriter(os);
    }

    String getRemoteHostName() {
        InetAddress addr = controlSock.getInetAddress();
        return addr.getHostName();
    }


    /**
     * Closes streams and socket without sending QUIT; EdspClient.logout sends QUIT but does not
     * call this method.
     */
    public void logout()  throws IOException {
        writer.close();
        reader.close();
        controlSock.close();
    }

    /**
     * Sends a command line to the server and reads the reply. The connection
     * must be Connected before calling this method.
     * @param command EDASP control command.
     * @return an <code>EdspControlResponse</code> representation of the reply
     * @exception IOException
     */
    public EdspControlResponse sendCommand(String command) throws IOException {
        // Every command ends with CRLF and is flushed before the reply is read; without the flush
        // the command could stay buffered while readReply waits.
        writer.write(command + EdspControlSocket.EOL);
        writer.flush();
        if(logger.isDebugEnabled())
            logger.debug("command: " + command);
        return readReply();
    }

    /**
     * Each call consumes exactly one reply, so calls must match the replies the server sends, in
     * order.
     */
    EdspControlResponse readReply() throws IOException {
        return new EdspControlResponse(reader);
    }

    /**
     * Validates the reply from the server. Checks the reply code and compares
     * with expected reply code.
     *
     * @param reply reply from server.
     * @param expectedReplyCode the expected reply code.
     * @exception IOException
     * @exception EdspException
     */
    public void validateReply(EdspControlResponse reply, String expectedReplyCode)
        throws IOException, EdspException {
        String replyCode = reply.getReturnCode();
        // Exact string match: expecting "100" rejects "101". The server text is put in the
        // exception message.
        if (!replyCode.equals(expectedReplyCode)) {
            String emsg =
                new StringBuffer("Expeted code ").append(expectedReplyCode)
                    .append(", but got: ")
                        .append(reply.getMessage()).toString();

            throw new EdspException(emsg);
        }
    }

    public void validateReply(EdspControlResponse reply, String[] expectedReplyCodes)
        throws IOException, EdspException {

        String replyCode = reply.getReturnCode();

        // Any single match accepts the reply; an empty array always throws.
        for(int i = 0; i < expectedReplyCodes.length; i++) {
            if(replyCode.equals(expectedReplyCodes[i])) {
                return;
            }
        }

        // Each expected code is followed by "/", e.g. {"110", "111"} lists 110/111/ with a
        // trailing slash.
        StringBuffer buf = new StringBuffer("Expeted code ");
        for(int i = 0; i < expectedReplyCodes.length; i++) {
            buf.append(new StringBuffer().append(expectedReplyCodes[i]).append("/").toString());
        }

        String emsg =
            new StringBuffer()
                .append(buf.toString())
                    .append(", but got: ")
                        .append(reply.getMessage()).toString();

        throw new EdspException(emsg);
    }

    public String getLocalHostAddress() {
        // Cached on first use; the -1 and null values mean not yet read.
        if (localHostAddress == null) {
            localHostAddress = controlSock.getLocalAddress().getHostAddress();
        }
        return localHostAddress;
    }

    public int getLocalHostPort() {
        if (localPort == -1) {
            localPort = controlSock.getLocalPort();
        }
        return localPort;
    }

    String getRemoteHostAddress() {
        if (remoteHostAddress == null) {
            remoteHostAddress = controlSock.getInetAddress().getHostAddress();
        }
        return remoteHostAddress;
    }

    int getRemoteHostPort() {
        if (remotePort == -1) {
            remotePort = controlSock.getPort();
        }
        return remotePort;
    }

	/**
	 * Format is client-address:client-port/server-name:server-port. The server name is looked up
	 * on each call and is not cached, unlike the other parts.
	 */
	public String getDetailHeader() {
            String strUsr = "";
            strUsr += getLocalHostAddress();//ClientAddress
            strUsr += ":";
            strUsr += getLocalHostPort();//ClientPort
            strUsr += "/";
            strUsr += getRemoteHostName();//ServerName
            strUsr += ":";
            strUsr += getRemoteHostPort(); //ServerPort

            return strUsr;
	}
}
