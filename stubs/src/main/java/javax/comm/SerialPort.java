/* Replacement for the javax.comm serial port API (not served by any registry): a port is the device file itself, e.g. a pseudo-terminal. */
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * An open serial device file. Line settings go to the device with stty; once a receive timeout is
 * enabled, a read into an array waits at most that long and may return 0 bytes.
 */
public class SerialPort {
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private final CommPortIdentifier id;
	private final FileInputStream fin;
	private final FileOutputStream fout;
	private int baudRate = 9600, dataBits = DATABITS_8, stopBits = STOPBITS_1, parity = PARITY_NONE;
	private int flowControl = FLOWCONTROL_NONE;
	private int receiveTimeout = -1;
	private int inputBufferSize = 4096;
	private SerialPortEventListener listener;
	private volatile boolean notifyData, closed;
	private final InputStream in;

	SerialPort(CommPortIdentifier id) throws IOException {
		this.id = id;
		fin = new FileInputStream(id.getName());
		fout = new FileOutputStream(id.getName());
		in = new InputStream() {
			/** Waits for a byte; -1 once the port is closed. */
			public int read() throws IOException {
				byte[] b = new byte[1];
				int n;
				while ((n = read(b, 0, 1)) == 0)
					;
				return n == 1 ? b[0] & 0xff : -1;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0)
					return 0;
				if (receiveTimeout >= 0) {
					long end = System.currentTimeMillis() + receiveTimeout;
					while (fin.available() == 0 && !closed && System.currentTimeMillis() < end)
						pause();
					if (fin.available() == 0)
						return closed ? -1 : 0;
				}
				// Each read is cut to inputBufferSize bytes; in javax.comm that size is only
				// advisory to the driver.
				return fin.read(b, off, Math.min(len, inputBufferSize));
			}

			public int available() throws IOException {
				return closed ? 0 : fin.available();
			}

			public void close() throws IOException {
				fin.close();
			}
		};
	}

	private static void pause() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException ex) {
		}
	}

	public String getName() {
		return id.getName();
	}

	public InputStream getInputStream() throws IOException {
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		return fout;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
		throws UnsupportedCommOperationException {
		String[] cmd = { "stty", "-F", id.getName(), Integer.toString(baudRate), "cs" + dataBits,
			stopBits == STOPBITS_2 ? "cstopb" : "-cstopb", parity == PARITY_NONE ? "-parenb" : "parenb",
			parity == PARITY_ODD ? "parodd" : "-parodd", "raw", "-echo" };
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			if (p.waitFor() != 0)
				throw new UnsupportedCommOperationException("stty refused " + baudRate + " " + dataBits + " "
					+ stopBits + " " + parity + " on " + id.getName());
		} catch (IOException ex) {
			throw new UnsupportedCommOperationException(ex.getMessage());
		} catch (InterruptedException ex) {
			throw new UnsupportedCommOperationException(ex.getMessage());
		}
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public int getDataBits() {
		return dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public int getParity() {
		return parity;
	}

	public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
		// The mode is only stored; the device's flow control stays as it was, whereas javax.comm
		// applies it to the port.
		flowControl = flowcontrol;
	}

	public int getFlowControlMode() {
		return flowControl;
	}

	public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
		// This stub has no disableReceiveTimeout, so once enabled the timeout stays on; javax.comm
		// can switch it off.
		receiveTimeout = rcvTimeout;
	}

	public void setInputBufferSize(int size) {
		inputBufferSize = size;
	}

	public synchronized void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		listener = lsnr;
	}

	public synchronized void removeEventListener() {
		listener = null;
	}

	/**
	 * While on, a thread tells the listener each time data is waiting.
	 */
	public void notifyOnDataAvailable(boolean enable) {
		if (enable && !notifyData) {
			notifyData = true;
			Thread t = new Thread("SerialPortEvents " + getName()) {
				public void run() {
					while (notifyData && !closed) {
						SerialPortEventListener l = listener;
						try {
							if (l != null && fin.available() > 0)
								l.serialEvent(new SerialPortEvent(SerialPort.this));
						} catch (IOException ex) {
							return;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException ex) {
							return;
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
		notifyData = enable;
	}

	public void close() {
		if (closed)
			return;
		closed = true;
		notifyData = false;
		try {
			fin.close();
		} catch (IOException ex) {
		}
		try {
			fout.close();
		} catch (IOException ex) {
		}
		id.released();
	}
}
