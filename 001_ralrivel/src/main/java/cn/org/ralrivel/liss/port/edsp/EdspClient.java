package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * A client program that implements a subset of the EDSP protocol.
 * <p>A sample usage of the client follows:
 * <pre>
 * EdspClient edas24 = new EdspClient(host, port);
 * edas24.login(user, password);
 * edas24.requestData("*.*.*");
 * EdspIO.Frame wave = edas24.getRtsFrame();
 * edas24.logout();
 * </pre>
 */
public class EdspClient {
    static Logger logger = Logger.getLogger(EdspClient.class);

    /**
     * a socket for Edas24 control protocol
     */
    private EdspControlSocket control = null;

    /**
     * data port of EDSP transfer
     */
    int dataPort = 8001;

    /**
     * a socket for Edas24 transfer protocol
     */
    private Socket data = null;
    private EdspIO edspIO;

    private int timeOut = 120000;
    private int sendBufferSize = -1;

    private String remoteHost;
    /**
     * Connects the control socket to the given host and port.
     */
    public EdspClient(String host, int port) throws IOException,
                                                    EdspException {
        control = new EdspControlSocket(host, port);
        logger.info("Connected " + host + ":" + port);

        this.remoteHost = host;
    }
    public EdspClient(String host) throws IOException,
                                                    EdspException {
        control = new EdspControlSocket(host);
        this.remoteHost = host;
    }
    /**
     * @return the control socket associated to this client.
     */
    EdspControlSocket getEdas24ControlSocket() {
        return control;
    }

    /**
     * Sets the send buffer size used for the data socket opened at login.
     */
    public void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    /**
     * Sets the socket timeout in milliseconds for the control socket and, if
     * already connected, the data socket.
     *
     * @param ms The number of milliseconds for timeout.
     */
    public void setTimeOut(int ms) {
        // The value is kept so a later login applies it to the data socket. An IOException from
        // the data socket is ignored, while the control socket always gets the new value.
        timeOut = ms;
        control.setTimeOut(timeOut);
        try {
            if (data != null)
                data.setSoTimeout(timeOut);
        } catch (IOException d) {
        }
    }

    /**
     * Returns a human readable string indicating the client socket is
     * connected to which remote host and port using local host port.
     *
     * @return Connection info string.
     */
    public String getSocketConnectionInfo() {
        return control.getSocketConnectionInfo();
    }

    private void skipLine(EdspControlResponse reply) throws IOException, EdspException {
        reply = control.readReply();
        control.validateReply(reply, "109");
    }

    /**
     * Login runs four exchanges in order: the user name must get 102, the password 107, then an
     * unsolicited 108 carries the data port, and a final 104 is read only after the data socket is
     * connected. Any other code throws EdspException and leaves the data socket unchanged.
     */
    public synchronized EdspIO login(String user, String password) throws IOException,EdspException {
        EdspControlResponse reply = control.sendCommand(user);
        control.validateReply(reply, "102");

        reply = control.sendCommand(password);
        control.validateReply(reply, "107");

        // get reply and parse port number
        reply = control.readReply();
        control.validateReply(reply, "108");
        // Drops the three-digit code and its separator; the port is the token up to the next
        // space, e.g. "108 8001 ready" gives msg "8001 ready", idx 4 and dataPort 8001. The port
        // must be followed by a space, since indexOf returning -1 makes substring throw.
        String msg = reply.getMessage().substring(4);
        int idx = msg.indexOf(' ');
        dataPort = Integer.parseInt(msg.substring(0, idx));

        // build data socket connection
        this.data = new Socket(remoteHost, dataPort);

        // -1 means setSendBufferSize was never called, so the platform default buffer is kept.
        if (sendBufferSize != -1)
            data.setSendBufferSize(sendBufferSize);

        // Applies the timeout stored by setTimeOut, so a timeout set before login also covers the
        // data socket.
        data.setSoTimeout(timeOut);
        // A new EdspIO is built on each login; requestData and getEdas24IPIO return null until
        // login has succeeded.
        edspIO = new EdspIO();
        edspIO.setIO(data.getInputStream(), data.getOutputStream());

        reply = control.readReply();
        control.validateReply(reply, "104");

        logger.info("User " + user + " loggin on " + remoteHost);

        return edspIO;
    }

    /**
     * Logout from the remote server by sending the QUIT command.
     * @throws IOException
     * @throws EdspException
     */
    public synchronized void logout() throws IOException, EdspException {
        // The reply to QUIT is read but not validated, and neither socket is closed here.
        control.sendCommand("QUIT");

        logger.info("logout " + remoteHost);
    }

    /**
     * Request data from a server. This sends the RETR DATA command to the
     * server and returns the <code>EdspIO</code> object of the data socket
     * opened at login.
     *
     * @param station Station list to be retrieved.
     * @exception EdspException if error occur.
     * @exception IOException
     * @return associated <code>EdspIO</code> object
     */
    public synchronized EdspIO requestData(String station) throws IOException,
                                                    EdspException {
        // Only reply code 110 is accepted. No new socket is opened; frames arrive on the data
        // socket connected at login.
        EdspControlResponse reply = control.sendCommand("RETR DATA " + station);
        String[] validCodes = new String[] {"110"};
        control.validateReply(reply, validCodes);

        logger.info("Open DATA Stream.");
        return edspIO;
    }

    public synchronized EdspIO.Frame getRtsFrame() throws
                                        IOException,
                                        EdspIO.Edas24IPIOException {
        // Blocks until a full frame is read or the data socket timeout expires.
        EdspIO.Frame frame = edspIO.readFrame();
        if (logger.isDebugEnabled()) {
            logger.debug("calc checksum: " +Integer.toHexString(frame.calculateCheckSum()));
        }
        // Only frames of the STEIM2 type are checksum-checked. A mismatch is only logged, and the
        // frame is still returned to the caller.
        if (frame.header.type.get() == 21966) {//STEIM2
            EdspIO.EDAS_STEIM2 data = (EdspIO.EDAS_STEIM2) frame.body;
            if (frame.calculateCheckSum() != frame.tailer.checksum.get()) {
                 logger.warn("checksum error for got STEIM2 packet");
            }
        }
        return frame;
    }

	public String getDetailHeader() {
            return  control.getDetailHeader();
        }

    public String getLocalHostAddress() {
        return control.getLocalHostAddress();
    }

    String getRemoteHostName() {
        return control.getRemoteHostName();
    }

    /**
     * Reads one reply without sending a command, for codes the server sends unprompted.
     */
    void checkResponse(String[] validCodes) throws IOException, EdspException {
        EdspControlResponse reply = control.readReply();
        control.validateReply(reply, validCodes);
    }

    /**
     * Clearing the field makes setTimeOut skip the closed socket.
     */
    protected void closeTransferSocket() throws IOException
    {
        if (data != null) {
            data.close();
            data = null;
        }
    }

    public static void main(String[] args) throws Exception {
        Log4jConfig.loadForMain("Edas24Client.properties");
        EdspClient edspclient = new EdspClient(System.getProperty("EdspClient.host", "203.0.113.10"),
                Integer.getInteger("EdspClient.port", 9000));
        edspclient.setTimeOut(5000);
        edspclient.login("USER_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

        edspclient.requestData("*.*.*");
        int n = 1000;
        while(n--!=0) {
            edspclient.getRtsFrame();
        }
        edspclient.logout();
    }

	public EdspIO getEdas24IPIO(){
        return edspIO;
    }
}
