/*
 * Opens the TCP control connection to an EDAS-24 digitizer, checks its greeting and then carries
 * one command at a time. sendCommand writes a CRLF-ended line and blocks until readReply has
 * parsed the answer through BufferedReader0, so each command consumes its own reply before
 * returning. Callers check the answer's code with validateReply, which throws Edas24Exception on
 * any other code. Reads give up after the socket timeout, 160 seconds unless setTimeOut changes
 * it.
 */
package cn.org.ralrivel.liss.port.edas;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Control connection of an EDAS-24 digitizer: CRLF-ended text commands, each answered by a reply
 * that starts with a three-digit code. The same dialogue as edsp.EdspControlSocket.
 */
public class Edas24ControlSocket {
    static Logger logger = Logger.getLogger(Edas24ControlSocket.class);
    static final String EOL = "\r\n";
    private static final int CONTROL_PORT = 5000;
    private Socket controlSock;
    private Writer writer;
    private BufferedReader0 reader;
    private String connectionInfo;
    /**
     * Read timeout in milliseconds, applied to the socket in the constructor and by setTimeOut.
     */
    private int timeOut = 160000;

    /**
     * Connects and requires the greeting 100.
     */
    public Edas24ControlSocket(String hostName, int port) throws IOException, Edas24Exception {
        controlSock = new Socket(hostName, port);
        // Tracks success so that the finally block closes the socket if the timeout, the streams
        // or the greeting fail, instead of leaving it open when the constructor throws.
        boolean connected = false;
        try {
            // Set before the greeting is read, so a silent server makes the constructor fail after
            // the timeout instead of blocking forever.
            controlSock.setSoTimeout(timeOut);
            connectionInfo = "Established " + controlSock.getLocalAddress().getHostName() + ":"
                    + controlSock.getLocalPort() + "->" + controlSock.getInetAddress().getHostName() + ":"
                    + controlSock.getPort() + " at " + new java.util.Date();
            reader = new BufferedReader0(new InputStreamReader(controlSock.getInputStream()));
            writer = new OutputStreamWriter(controlSock.getOutputStream());
            // A greeting with any code other than 100 throws Edas24Exception, and the socket is
            // then closed.
            validateReply(readReply(), "100");
            connected = true;
        } finally {
            if (!connected) {
                try {
                    controlSock.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public Edas24ControlSocket(String hostName) throws IOException, Edas24Exception {
        this(hostName, CONTROL_PORT);
    }

    public void setTimeOut(int ms) {
        timeOut = ms;
        // A failure to apply the value to the socket is ignored, while the field still holds the
        // new value.
        try {
            controlSock.setSoTimeout(timeOut);
        } catch (IOException ex) {
        }
    }

    public String getSocketConnectionInfo() {
        return connectionInfo;
    }

    public Edas24ControlResponse sendCommand(String command) throws IOException {
        writer.write(command + EOL);
        // Flushing before reading makes sure the digitizer has the whole line before this thread
        // blocks on its reply.
        writer.flush();
        if (logger.isDebugEnabled())
            logger.debug("command: " + command);
        return readReply();
    }

    Edas24ControlResponse readReply() throws IOException {
        return new Edas24ControlResponse(reader);
    }

    public void validateReply(Edas24ControlResponse reply, String expectedReplyCode) throws Edas24Exception {
        validateReply(reply, new String[] { expectedReplyCode });
    }

    public void validateReply(Edas24ControlResponse reply, String[] expectedReplyCodes) throws Edas24Exception {
        // The message lists every expected code, each followed by '/': expecting {"230", "331"}
        // and getting another code gives "Expeted code 230/331/, but got: " and the reply's
        // message.
        StringBuffer buf = new StringBuffer("Expeted code ");
        for (int i = 0; i < expectedReplyCodes.length; i++) {
            // Returns at the first match; the order of expectedReplyCodes only shapes the message.
            if (reply.getReturnCode().equals(expectedReplyCodes[i]))
                return;
            buf.append(expectedReplyCodes[i]).append("/");
        }
        throw new Edas24Exception(buf.append(", but got: ").append(reply.getMessage()).toString());
    }

    public String getLocalHostAddress() {
        return controlSock.getLocalAddress().getHostAddress();
    }

    String getRemoteHostName() {
        // getHostName may need a reverse lookup, so getDetailHeader can be slow.
        InetAddress addr = controlSock.getInetAddress();
        return addr.getHostName();
    }

    /**
     * client-address:client-port/server-name:server-port
     */
    public String getDetailHeader() {
        return getLocalHostAddress() + ":" + controlSock.getLocalPort() + "/" + getRemoteHostName() + ":"
                + controlSock.getPort();
    }
}
