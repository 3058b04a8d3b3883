/* Part of the digitizer stand-ins (devices, none here): serves one device protocol over TCP on 127.0.0.1 or a device file. */
package standin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Part of the digitizer stand-ins (no device here): serves one device protocol to each TCP client
 * on 127.0.0.1, or over a device file such as one end of a pseudo-terminal pair. Samples are a
 * fixed function of channel and sample number, so a reader can check what it decoded; the device
 * clock starts at the current second and advances one second per frame, a frame every interval ms.
 * Common options: -p port | -d deviceFile, -i intervalMs (1000).
 */
public abstract class Device {
	protected long start = System.currentTimeMillis() / 1000;
	protected int interval = 1000;
	protected volatile boolean stopped;
	private ServerSocket server;

	/** Serves one connection until it closes. */
	protected abstract void serve(InputStream in, OutputStream out) throws IOException;

	public static int sample(int ch, long n) {
		return ch * 1000 + (int) Math.round(800 * Math.sin(n * 2 * Math.PI / 25)) + (int) (n % 7);
	}

	/** Writes v into n bytes of b from off, little-endian. */
	static void put(byte[] b, int off, long v, int n) {
		for (int i = 0; i < n; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public long getStart() {
		return start;
	}

	/** Listens on 127.0.0.1:port (0 picks a free one) in a background thread. */
	public int listen(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("standin " + getClass().getSimpleName()) {
			public void run() {
				while (!stopped) {
					try {
						final Socket s = server.accept();
						new Thread() {
							public void run() {
								try {
									serve(s.getInputStream(), s.getOutputStream());
								} catch (IOException ex) {
								} finally {
									try {
										s.close();
									} catch (IOException ex) {
									}
								}
							}
						}.start();
					} catch (IOException ex) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public void device(String path) throws IOException {
		serve(new FileInputStream(path), new FileOutputStream(path));
	}

	public void stop() {
		stopped = true;
		try {
			if (server != null)
				server.close();
		} catch (IOException ex) {
		}
	}

	protected void pause() throws IOException {
		try {
			Thread.sleep(interval);
		} catch (InterruptedException ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * Applies the common options and serves until killed.
	 */
	protected static void run(Device d, String[] args) throws IOException {
		String dev = null;
		int port = -1;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-p"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("-d"))
				dev = args[++i];
			else if (args[i].equals("-i"))
				d.interval = Integer.parseInt(args[++i]);
		}
		if (dev != null) {
			System.out.println(d.getClass().getSimpleName() + " on " + dev);
			d.device(dev);
		} else {
			System.out.println(d.getClass().getSimpleName() + " listening on 127.0.0.1:" + d.listen(port));
			while (!d.stopped)
				d.pause();
		}
	}
}
