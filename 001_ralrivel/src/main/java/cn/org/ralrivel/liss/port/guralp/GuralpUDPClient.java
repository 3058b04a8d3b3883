/*
 * Reads GCF data packets from a remote host over UDP. setPort binds the local socket with a
 * 120-second receive timeout, and connect rebinds it and resets the request counter.
 * getGuralpPacket sends GCFSEND on its first call and on every 50th call after that. It then
 * blocks until a datagram of at least 1024 bytes with a nonzero byte 14 arrives, and logs shorter
 * datagrams at debug level. ping sends GCFPING and reports whether the reply is exactly GCFACKN.
 * main reads packets in a loop and appends their bytes to a file.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * Fetches GCF packets from host:port over UDP, using the same port number for the local socket
 * unless the setting GuralpUDPClient.localPort names another.
 * Only datagrams of at least 1024 bytes with a nonzero byte 14 are turned into packets.
 */
public class GuralpUDPClient {
    static Logger logger = Logger.getLogger(GuralpUDPClient.class);
    
    private String host;
    private int port = 0;
    /**
     * Counts getGuralpPacket calls so the GCFSEND request is repeated periodically; connect resets
     * it to zero.
     */
    private long count = 0;

    private DatagramSocket socket;
    private static String GCFPING = "GCFPING\0";
    private static String GCFSEND = "GCFSEND\0";        
    private static String GCFSENDB = "GCFSEND:B\0";
    private static String GCFSENDL = "GCFSEND:L\0";
    private static String GCFACKN = "GCFACKN\0";
    private static String GCFNOSV = "GCFNOSV\0";
    
    /**
     * Creates new GuralpUDPClient object
     */
    public GuralpUDPClient() {
    }

    public void setHost(String host) {
        this.host = host;
    }
    public void setPort(int port) {
        this.port = port;
        try {
            // The local port defaults to the remote port. If binding fails the error is only
            // logged, and socket keeps whatever value it had before, which is null at first.
            socket = new DatagramSocket(Integer.getInteger("GuralpUDPClient.localPort", port));
            socket.setSoTimeout(120000);
        }
        catch (SocketException ex) {
            logger.warn(ex.getMessage(), ex);
        }
    }

    public void connect() throws IOException {
        socket = new DatagramSocket(Integer.getInteger("GuralpUDPClient.localPort", port));
        socket.setSoTimeout(120000);
        count = 0;
    }

    public boolean ping() {
        boolean bret = false;
        try {
            DatagramPacket sdp = new DatagramPacket(GCFPING.getBytes(),
                                                    GCFPING.getBytes().length,
                                                    InetAddress.getByName(host),
                                                    port);
            socket.send(sdp);
            // The buffer holds 8 bytes, the length of GCFACKN, so a longer reply is truncated to 8
            // bytes before the comparison.
            byte[] buf = new byte[GCFACKN.length()];
            DatagramPacket rdp = new DatagramPacket(buf, buf.length);
            socket.receive(rdp);
            // Any IOException, including a receive timeout after 120 seconds, makes ping return
            // false instead of throwing.
            return GCFACKN.equals(new String(buf, 0, rdp.getLength()));
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return bret;
        }
    }

    public GuralpPacket getGuralpPacket() throws IOException {
        try {
            // The increment happens after the test, so calls 0, 50, 100 and so on send the
            // request. For example, count 0 gives 0 % 50 == 0, the request is sent, and count
            // becomes 1.
            if (count++ % 50 == 0) {
                DatagramPacket sdp = new DatagramPacket(GCFSEND.getBytes(),
                                                        GCFSEND.getBytes().
                                                        length,
                                                        InetAddress.getByName(
                        host),
                        port);
                socket.send(sdp);
            }

            // DatagramSocket truncates any datagram longer than 2048 bytes to this buffer.
            byte[] buf = new byte[2048];
            DatagramPacket rdp = null;
            GuralpPacket gp = null;
            do {
                rdp = new DatagramPacket(buf, buf.length);
                socket.receive(rdp);
                if (rdp.getLength() < 1024) {
                    logger.debug("Received: length=" + rdp.getLength() + ", " +
                             new String(buf, 0, rdp.getLength()));
                }
            }
            while (rdp.getLength() < 1024 || buf[14] == 0);
            gp = new GuralpPacket(buf, rdp.getLength());
            rdp = null;
            return gp;
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            // The exception is rethrown after logging, so the caller sees timeouts and I/O errors.
            throw ex;
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void close() {
        socket.disconnect();
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        Log4jConfig.loadForMain("GuarlpUDPClient.properties");
        GuralpUDPClient client = new GuralpUDPClient();
        client.setHost(System.getProperty("GuralpUDPClient.host", "10.13.24.100"));
        // setPort binds the socket here, so main never calls connect.
        client.setPort(Integer.getInteger("GuralpUDPClient.port", 5001));

        FileOutputStream fos = new FileOutputStream("/tmp/gcf.hex");
        int n = Integer.MAX_VALUE;
        GuralpPacket gp = null;
        // Counts down from Integer.MAX_VALUE. Each failed read prints its stack trace and the loop
        // continues.
        while (n--!=0) {
            try {
                gp = client.getGuralpPacket();
                if (gp != null) {
                    System.out.println(gp);
                    fos.write(gp.getBuf(), 0, gp.getLength());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        fos.close();
        client.close();
    }
}
