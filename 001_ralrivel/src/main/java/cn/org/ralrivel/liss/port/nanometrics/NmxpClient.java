/*
 * Receives Nanometrics NMXP packets as UDP datagrams on a local port and turns each one into an
 * NmxPacket. Either setPort or connect binds the DatagramSocket with a 120-second receive timeout,
 * and one of them must run before any receive. getNmxPacket reads one datagram and builds the
 * packet from the offset and length that the PacketWrapper gives. getDataPacket repeats that until
 * a type-1 packet arrives, and close releases the socket.
 */
package cn.org.ralrivel.liss.port.nanometrics;

import ca.nanometrics.packet.DataPacket;
import ca.nanometrics.packet.InternetPacketWrapper;
import ca.nanometrics.packet.NmxPacket;
import ca.nanometrics.packet.NmxPacketFactory;
import ca.nanometrics.packet.PacketWrapper;
import ca.nanometrics.util.NmxDateFormat;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * NmxpClient obtain data from digitizer through NMXP protocol.
 */
public class NmxpClient  {
	static Logger logger = Logger.getLogger(NmxpClient.class);
	private String host;
	private int port = 32000;
	private DatagramSocket socket;
	/**
	 * Tells getNmxPacket where the packet bytes start inside each datagram and how long they are.
	 */
	private PacketWrapper pw = new InternetPacketWrapper();

	public NmxpClient() {
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Binds the socket here as well as storing the port. If binding fails the exception is only
	 * logged, so socket stays as it was, which is null on a fresh client.
	 */
	public void setPort(int port) {
		this.port = port;
		try {
			socket = new DatagramSocket(port);
			//define the socket timeout 120s.
			socket.setSoTimeout(120000);
		} catch (SocketException ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	public void connect() throws IOException {
		// A receive that waits longer than the timeout raises SocketTimeoutException, which is an
		// IOException, from getNmxPacket.
		socket = new DatagramSocket(port);
		//define the socket timeout 120s.
		socket.setSoTimeout(120000);
	}

	/**
	 * @return DataPacket.
	 */
	public DataPacket getDataPacket() throws IOException {
		NmxPacket np = null;
		// Packets of any other type are read and dropped. If getNmxPacket ever yields null, the
		// loop stops and null is returned, which NmxpPort.readDataFrame treats as no frame.
		do {
			np = getNmxPacket();
		} while (np != null && np.getType() != 1);

		return (DataPacket) np;
	}

	/**
	 * @return the received NmxPacket
	 */
	public NmxPacket getNmxPacket() throws IOException {
		NmxPacket nmxp = null;
		try {
			// A datagram longer than 1024 bytes is cut to fit this buffer.
			byte[] buf = new byte[1024];
			DatagramPacket rdp = null;

			rdp = new DatagramPacket(buf, buf.length);
			socket.receive(rdp);
			// getData returns the whole buffer, so the packet length comes from pw.getDataLength
			// rather than from the received datagram length.
			byte[] wpkt = rdp.getData();
			nmxp = NmxPacketFactory.makePacket(wpkt, pw.getDataOffset(),
				pw.getDataLength(wpkt));
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			// The exception is rethrown after logging, so callers still see timeouts and socket
			// errors.
			throw ex;
		}

		return nmxp;
	}

	public void close() {
		// A client whose socket was never bound can be closed without error.
		if (socket == null) {
			return;
		}
		socket.disconnect();
		socket.close();
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Display received packets and the timing of channel 2.
	 */
	public static void main(String arg[]) throws Exception {
		NmxDateFormat ndf = new NmxDateFormat();
		Log4jConfig.loadForMain("NmxpClient.properties");
		NmxpClient client = new NmxpClient();
                client.setHost(System.getProperty("NmxpClient.host", "10.4.8.60"));
		client.setPort(Integer.getInteger("NmxpClient.port", 32000));
		FileOutputStream fos = new FileOutputStream("/tmp/nmxp.hex");

		// Counts down from Integer.MAX_VALUE. Any exception in one pass is printed and the loop
		// goes on to the next packet.
		for (int n = Integer.MAX_VALUE; n-- != 0;) {
			try {
				NmxPacket nmxp = null;
				nmxp = client.getNmxPacket();
				if (nmxp != null) {
					System.out.println(nmxp + ",type=" + nmxp.getType());
					// Appends each packet's raw bytes to the output file.
					fos.write(nmxp.toBytes());
					if (nmxp.getType() == 1) {
						DataPacket dp = (DataPacket) nmxp;
						if (dp.getChannel() == 2) {
							System.out.println(ndf.format(dp.getStartTime()) +
								", " + dp.getTimeFraction() + "," +
								dp.getInstrumentID());
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		fos.close();

		client.close();
	}

}
