/*
 * Turns a network data-frame client into a source of miniSEED bytes, connecting on demand and
 * reconnecting after failures. connectServer opens the client and checks that a subscription was
 * prepared. Only then does it build a fresh MiniSeedStreamEncoder, so per-channel buffers and the
 * record sequence start over on every reconnect. readMiniSeedFrame reconnects when connectOK is
 * false. On a read error it closes the client and clears the flag, so the next call reconnects.
 */
package cn.org.ralrivel.liss.port;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

public class MiniSeedPortFromDataFrame extends AbstractMiniSeedPort {

    private MiniSeedStreamEncoder miniSeedStreamEncoder;

    private NetworkDataFrameInput client;

    /**
     * Set only after a prepared subscription and a new encoder; cleared on any connect failure and
     * on read errors.
     */
    private boolean connectOK = false;

    /**
     * Close the MiniSeedPort.
     */
    public void closePort() {
        super.closePort();

        // Close failures are only logged, so the port still ends with a null client.
        try {
            client.close();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        client = null;
    }

    /**
     * Connects the client to its server and creates a new encoder on it.
     * Returns false if the connection could not be established.
     */
    public boolean connectServer() {
        logger.info(new StringBuffer("Connecting ")
                .append(client.getHost())
                .append(':')
                .append(client.getPort())
                .append(" Server")
                .toString());
        try {
            client.connect();
            // A connected client with nothing subscribed is closed at once and counts as a failed
            // connect.
            if (!client.prepareProcess()) {
                logger.warn("No data subscribed from " + client.getHost() + ':' + client.getPort());
                client.close();
                connectOK = false;
                return false;
            }
            miniSeedStreamEncoder = new MiniSeedStreamEncoder(client);
            connectOK = true;
        } catch (UnknownHostException uhEx) {
            logger.warn(new StringBuffer("Unknown host ")
                    .append(client.getHost()).append(" : ")
                    .append(uhEx)
                    .toString());
            connectOK = false;
            return false;
        } catch (InterruptedIOException iEx) {
            logger.warn(new StringBuffer(String.valueOf(client.getHost()))
                    .append(':')
                    .append(client.getPort())
                    .append(" Timeout")
                    .toString());
            connectOK = false;
            return false;
        } catch (IOException ioEx) {
            logger.warn(new StringBuffer("Failed I/O to ")
                    .append(client.getHost())
                    .append(':')
                    .append(client.getPort())
                    .append(" : ")
                    .append(ioEx)
                    .toString());
            connectOK = false;
            return false;
        }
        logger.info(new StringBuffer("Connected ")
                .append(client.getHost())
                .append(':')
                .append(client.getPort())
                .toString());
        return true;
    }

    public boolean connectOK() {
        return connectOK;
    }

    /**
     * Reads the next MiniSeed frame. If not connected and the reconnect
     * fails, sleeps 30000ms and returns null.
     */
    public byte[] readMiniSeedFrame() throws IOException {
        if (!connectOK()) {
            if (!connectServer()) {
                try {
                    // Waits 30 s before returning null, so a caller looping on this method does
                    // not hammer the server; an interrupt ends the wait early and is otherwise
                    // ignored.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                }
                return null;
            }
        }
        byte[] buf = (byte[]) null;
        try {
            buf = miniSeedStreamEncoder.readMiniSeedRecord();
            return buf;
        } catch (IOException ioEx) {
            // Closing the client and clearing the flag before rethrowing makes the next call take
            // the reconnect path and build a new encoder.
            try {
                client.close();
            } catch (Exception ex) {
                logger.warn(ex.getMessage(), ex);
            }
            connectOK = false;
            throw ioEx;
        }
    }

    /**
     * Change the maximum number of samples in a miniSeed record.
     */
    public void setMaxCompressSamples(int maxSamples) {
        // maxSamplesInMiniSeed is static in the encoder, so the new limit applies to every encoder
        // instance, including those created on later reconnects.
        miniSeedStreamEncoder.setMaxSamplesInMiniSeed(maxSamples);
    }

    public NetworkDataFrameInput getClient() {
        return client;
    }

    public void setClient(NetworkDataFrameInput client) {       
        this.client = client;
    }

}
