/*
 * Reads fixed 512-byte records from receiveFromLISS, the stream a subclass's connectServer sets
 * up, and reconnects on the next read after a failure. A failed read and closePort both go through
 * closeStream, which clears the field before closing, so connectOK turns false at once.
 */
package cn.org.ralrivel.liss.port;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A port that reads 512-byte miniSEED records from the stream its connectServer opens as
 * receiveFromLISS.
 */
public abstract class MiniSeedPort extends AbstractMiniSeedPort {
	protected String host;

	protected int port;

	protected MiniSeedPort thisPort;

	protected InputStream receiveFromLISS = null;

	public MiniSeedPort() {
	}

	public MiniSeedPort(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public boolean connectOK() {
		return receiveFromLISS != null;
	}

	/**
	 * Reads the next record. When the stream is closed, connects again first, and waits 30 s
	 * and returns null when that fails; a failed read drops the stream and is thrown.
	 */
	public byte[] readMiniSeedFrame() throws IOException {
		if (quit) {
			return null;
		}
		// A failed reconnect sleeps 30 s and then returns null, which spaces out the retries of a
		// reading loop. An interrupt only ends the wait early.
		if (!connectOK() && !connectServer()) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		byte[] buf = new byte[512];
		try {
			new DataInputStream(receiveFromLISS).readFully(buf);
		} catch (IOException ioEx) {
			// The stream is dropped before the rethrow, so the next call reconnects.
			closeStream();
			throw ioEx;
		}
		return buf;
	}

	public void closePort() {
		super.closePort();
		closeStream();
	}

	private void closeStream() {
		InputStream in = receiveFromLISS;
		// The field is cleared before close, so a close that fails still leaves the port
		// disconnected.
		receiveFromLISS = null;
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
