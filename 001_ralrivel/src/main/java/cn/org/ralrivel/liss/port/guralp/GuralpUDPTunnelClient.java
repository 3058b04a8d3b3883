/*
 * Speaks the same GCF request and reply protocol as the UDP client, but over a TCP stream. Each
 * message in both directions is framed by a two-byte big-endian length followed by that many
 * bytes. connect must run before ping, getGuralpPacket or close, because it opens the socket,
 * wraps its data streams and resets the request counter. getGuralpPacket resends GCFSEND on its
 * first call and on every 50th call after that. It then returns the first frame of at least 1024
 * bytes whose byte 14 is nonzero.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class GuralpUDPTunnelClient {
    static Logger logger = Logger.getLogger(GuralpUDPTunnelClient.class);
    
    private String host;
    private int port = 0;
    /**
     * Counts getGuralpPacket calls so GCFSEND is resent every 50 calls; connect resets it.
     */
    private long count = 0;

    private Socket socket;
    private DataOutputStream os;
    private DataInputStream is;

    private static String GCFPING = "GCFPING\0";
    private static String GCFSEND = "GCFSEND\0";
    private static String GCFSENDB = "GCFSEND:B\0";
    private static String GCFSENDL = "GCFSEND:L\0";
    private static String GCFACKN = "GCFACKN\0";

    private static String GCFNOSV = "GCFNOSV\0";

    public GuralpUDPTunnelClient() throws IOException {
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void connect() throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(120000);
        os = new DataOutputStream(socket.getOutputStream());
        is = new DataInputStream(socket.getInputStream());
        count = 0;
    }
    
    /**
     * Frames a command as an unsigned 16-bit big-endian length followed by its bytes. For example,
     * GCFPING with its trailing NUL is 8 bytes, so the result is 00 08 plus those 8 bytes, 10
     * bytes in total.
     */
    public byte[] toByteArray(String command) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] buf = command.getBytes();
        dos.writeShort(buf.length);
        dos.write(buf);
        dos.close();
        return baos.toByteArray();
    }
    
    public boolean ping() {
        boolean bret = false;
        try {
            os.write(toByteArray(GCFPING));
            os.flush();
            // The length prefix ranges from 0 to 65535, and readFully blocks until the whole frame
            // has arrived or throws EOFException if the stream ends first.
            int length = is.readUnsignedShort();
            byte[] buf = new byte[length];
            is.readFully(buf);
            // Returns true only when the whole frame equals GCFACKN. Any IOException, including
            // the 120-second read timeout, gives false.
            return GCFACKN.equals(new String(buf, 0, buf.length));
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return bret;
        }
    }

    public GuralpPacket getGuralpPacket() throws IOException {
        try {
            if (count++ % 50 == 0) {
                os.write(toByteArray(GCFSEND));
                os.flush();
            }
            GuralpPacket gp = null;
            int length;
            byte[] buf;
            do {
            	// Each frame is read whole, so the stream stays aligned on frame boundaries even
            	// when a frame is skipped.
            	length = is.readUnsignedShort();
                buf = new byte[length];
                is.readFully(buf);
                if (length < 1024) {
                    logger.debug("Receive " + new String(buf, 0, buf.length));
                }
            }
            while (length < 1024 || buf[14] == 0);
            // The buffer is allocated to the exact frame length, so its length equals the packet
            // length.
            gp = new GuralpPacket(buf, buf.length);
            return gp;
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            throw ex;
        }
    }

    public void close() throws IOException {
    	os.close();
    	is.close();
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        Log4jConfig.loadForMain("GuarlpUDPClient.properties");
        GuralpUDPTunnelClient client = new GuralpUDPTunnelClient();
        client.setHost(System.getProperty("GuralpUDPTunnelClient.host", "192.168.168.131"));
        client.setPort(Integer.getInteger("GuralpUDPTunnelClient.port", 1234));
        client.connect();

        FileOutputStream fos = new FileOutputStream("/tmp/gcf.hex");
        int n = Integer.MAX_VALUE;
        GuralpPacket gp = null;
        // Only SocketTimeoutException is caught, so any other I/O error ends main before the file
        // and socket are closed.
        while (n--!=0) {
            try {
                gp = client.getGuralpPacket();
                if (gp != null) {
                    System.out.println(gp);
                    fos.write(gp.getBuf(), 0, gp.getLength());
                }
            }
            catch (SocketTimeoutException ex) {
                ex.printStackTrace();
            }
        }
        fos.close();
        client.close();
    }
}
