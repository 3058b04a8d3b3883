/*
 * Adds a record upload session to LissClient. login restarts the control session.
 * storeRealTimeStream opens a data connection with a SETM command naming the stations and streams
 * records from a queue. stopUpload, called from another thread, lets that loop drain the queue and
 * finish. The two volatile flags carry the stop request in and the finished state out.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Uploads real-time miniSEED records to a LISS server: host, port, user and password are set as
 * on LissClient.
 */
public class SSSUploadClient extends LissClient {
	private volatile boolean stopUpload = false;
	private volatile boolean stopped = false;

	/**
	 * Starts a new session as the set user.
	 */
	public void login() throws IOException, LissException {
		stopped = false;
		try {
			// An IOException from quitting the previous session is ignored, so login still goes on
			// to connect.
			quit();
		} catch (IOException ioEx) {
			// the old session is gone already
		}
		connect();
	}

	/**
	 * Sends the 512-byte records taken from queue, as they come, until stopUpload is called (also
	 * before this starts) and the queue is empty.
	 *
	 * @param stnCodes the stations the records are of
	 */
	public void storeRealTimeStream(String[] stnCodes, BlockingQueue<byte[]> queue)
			throws IOException, LissException, InterruptedException {
		StringBuffer cmd = new StringBuffer("SETM");
		for (int i = 0; stnCodes != null && i < stnCodes.length; i++) {
			cmd.append(' ').append(stnCodes[i]);
		}
		Socket data = openData(cmd.toString(), serverPassiveMode);
		try {
			OutputStream os = data.getOutputStream();
			// The loop continues while records remain after a stop, so nothing already queued is
			// lost. The 1 s poll timeout lets a stop be noticed even when no records arrive.
			while (!stopUpload || !queue.isEmpty()) {
				byte[] rec = queue.poll(1, TimeUnit.SECONDS);
				if (rec != null) {
					os.write(rec, 0, 512);
					os.flush();
				}
			}
			// The request flag is reset, so the next upload runs until a new stop.
			stopUpload = false;
			stopped = true;
		} finally {
			data.close();
		}
		// Called only after the data socket has been closed in the finally block.
		reply();
	}

	public void stopUpload() {
		stopUpload = true;
	}

	/**
	 * @return whether the last upload ended because stopUpload was called
	 */
	public boolean isStopUpload() {
		return stopped;
	}

	/**
	 * @param timeout read timeout of the control connection, ms
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
