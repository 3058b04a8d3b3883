/*
 * Adapts an EDAS-24 digitizer to the port interfaces: openComServPort connects and logs in through
 * Edas24Client and turns the real-time stream on, readDataFrame turns each streamed frame into one
 * DataFrame per channel, and readMiniSeedFrame hands out records from a MiniSeedStreamEncoder
 * built on this port. setChannelDiscription must run before frames are read, and the encoder
 * setters only after openComServPort, since each needs an object those calls create.
 * closeComServPort logs out and drops the client, so the port can be opened again.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.util.EdasSteim2;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Port of an EDAS-24 digitizer: logs in with Edas24Client, turns the real-time stream on and
 * turns its data frames (Steim2 or 24-bit) into DataFrames and miniSEED records.
 */
public class EdasServPort implements ComServPortInf, DataFrameInput {
	static Logger logger = Logger.getLogger(EdasServPort.class);
	private static final String[] compCode = { "Z", "E", "N" };
	/** Sample rates by the code in the high nibble of a Steim2 frame's rate byte. */
	private static final int[] sampRates = { 1, 10, 20, 50, 100, 125, 200, 500 };

	private String host;
	private int port;
	private String user;
	private String password;
	private int data_type;
	private Edas24Client client;
	private MiniSeedStreamEncoder msis;
	private SiteInfo siteInfo;

	public EdasServPort(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * Any earlier connection is closed first.
	 */
	public void openComServPort() throws IOException {
		// Closing first means a reopen never leaves the previous client's connection behind.
		close();
		try {
			client = new Edas24Client(host, port);
			client.login(user, password);
			client.rtsOn();
		} catch (Edas24Exception ex) {
			// Only the message is carried over, so callers see every login or stream failure as an
			// IOException.
			throw new IOException(ex.getMessage());
		}
		// Made only after a successful login, so a failed open leaves msis unchanged.
		msis = new MiniSeedStreamEncoder(this);
		logger.info("Opened EdasServPort " + host + ":" + port);
	}

	public void close() {
		try {
			closeComServPort();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	public void closeComServPort() throws IOException {
		if (client == null)
			return;
		try {
			client.logout();
		} catch (Edas24Exception ex) {
			logger.warn(ex.getMessage());
		} finally {
			// Runs even when logout fails, and clearing client makes a second close return at
			// once.
			client.closeTransferSocket();
			client = null;
		}
	}

	public byte[] readMiniSeedFrame() throws IOException {
		return msis.readMiniSeedRecord();
	}

	/**
	 * Returns null for a frame that carries no data.
	 */
	public DataFrame[] readDataFrame() throws IOException {
		Edas24IPIO.Frame frame;
		try {
			frame = client.getRtsFrame();
		} catch (Edas24IPIO.Edas24IPIOException ex) {
			throw new IOException(ex.getMessage());
		}
		int siteID = frame.header.no.get();
		DataFrame[] dfs = null;
		if (frame.body instanceof Edas24IPIO.EDAS_STEIM2) {
			Edas24IPIO.EDAS_STEIM2 body = (Edas24IPIO.EDAS_STEIM2) frame.body;
			// A rate byte 0x41 gives code 4, 100 samples per second per channel, and flag 1; a
			// chns byte 0x03 gives three channels, so 300 samples are decoded.
			int sampRate = sampRates[(body.rate.get() >> 4) & 7];
			int chns = body.chns.get() & 0xf;
			int[] data = new int[chns * sampRate];
			// The decoded samples run channel after channel, one second each, which the copy below
			// splits at multiples of sampRate.
			EdasSteim2.decodeSteim2(body.data, 0, body.data.length, data);
			dfs = frames(chns, sampRate, body.second.get(), body.rate.get() & 0xf, siteID);
			for (int i = 0; i < chns; i++)
				System.arraycopy(data, i * sampRate, dfs[i].data, 0, sampRate);
		} else if (frame.body instanceof Edas24IPIO.EDAS_55AA) {
			Edas24IPIO.EDAS_55AA body = (Edas24IPIO.EDAS_55AA) frame.body;
			// Three bytes per sample and always three channels, so 900 data bytes give 100 samples
			// per channel.
			int samps = body.data.length / 9;
			dfs = frames(3, samps, body.second.get(), body.flag.get() & 7, siteID);
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < samps; j++) {
					int p = 3 * (i * samps + j);
					// Little-endian 24-bit: the top byte is not masked, so its sign extends and
					// bytes ff ff ff give -1.
					dfs[i].data[j] = (((body.data[p] & 0xff) | ((body.data[p + 1] & 0xff) << 8) | (body.data[p + 2] << 16)));
				}
		}
		// Still null when the body is neither kind of data frame.
		return dfs;
	}

	private DataFrame[] frames(int chns, int sampRate, long second, int flag, int siteID) {
		DataFrame[] dfs = new DataFrame[chns];
		for (int i = 0; i < chns; i++) {
			dfs[i] = new DataFrame();
			dfs[i].data = new int[sampRate];
			dfs[i].time = second;
			dfs[i].sampRate = sampRate;
			dfs[i].flag = flag;
			dfs[i].siteID = siteID;
			// Component codes Z, E, N go to channels 0, 1 and 2 in that order.
			dfs[i].setChannelLocator(siteInfo.getChannelLocator(siteID, compCode[i]));
		}
		return dfs;
	}

	public void setDataType(int data_type) {
		this.data_type = data_type;
	}

	/**
	 * Must come before the first read.
	 */
	public void setChannelDiscription(String[] chanDis) {
		siteInfo = new SiteInfo(chanDis, compCode);
	}

	/**
	 * Works only after openComServPort.
	 */
	public void setMaxCompressSamples(int maxSamples) {
		msis.setMaxSamplesInMiniSeed(maxSamples);
	}

	/**
	 * Works only after openComServPort.
	 */
	public void setSteimLevel(int level) {
		msis.setSteimInfo((short) level, (short) 7);
	}
}
