/*
 * Adapts an NmxpClient to the port interfaces. readDataFrame turns each NMXP data packet into a
 * single DataFrame, and readMiniSeedFrame takes records from a MiniSeedStreamEncoder built on this
 * port. Call setNmxpClient and setChannelDiscription first. openComServPort (or connect) then
 * closes and reconnects the client and creates the encoder. setMaxCompressSamples and
 * readMiniSeedFrame work only after that. For each frame read, its start time in milliseconds and
 * its duration are also reported to the LogLostManager.
 */
package cn.org.ralrivel.liss.port.nanometrics;

import ca.nanometrics.packet.DataPacket;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 *
 * <p>Title: NmxpPort </p>
 * <p>Description: Read miniseed record from digitizer through NMXP protocol. </p>
 *
 *
 */
public class NmxpPort implements ComServPortInf, DataFrameInput {
	static Logger logger = Logger.getLogger(NmxpPort.class);

	private NmxpClient nmxpClient = null;

	/**
	 * Indexed by channel number mod 3, so channels run Z, N, E within each site.
	 */
	private static final String[] compCode = {
		"Z", "N", "E"
	};

	private SiteInfo siteInfo = null;
	private String[] chanDis;
	private int data_type = 9;
	private MiniSeedStreamEncoder msis;
	private LogLostManager logLostManager = new LogLostManager();

	public NmxpPort() {
	}

	public void open() {
	}

	public boolean prepareProcess() {
		return true;
	}


	/**
	 * access raw data from digitizer.
	 * @return always true.
	 */
	public boolean connect() throws IOException {
		openComServPort();
		return true;
	}

	/**
	 * do something for read data.
	 *
	 * @throws
	 * java.io.IOException if the process could not setup correctly
	 */
	public void openComServPort() throws IOException {
		//close -- reopen
		logger.info("close NmxpClient.");
		// Closing first releases any earlier socket before binding again. nmxpClient must already
		// be set, because the connect call below uses it.
		close();
		logger.info("Opening NmxpClient.");
		nmxpClient.connect();
		// Hands this port to the encoder as its DataFrameInput. readMiniSeedFrame uses this
		// encoder, so it must follow openComServPort.
		msis = new cn.org.ralrivel.liss.port.MiniSeedStreamEncoder(this);
		logger.info("Opened NmxpPort.");

	}

	/**
	 * @return
	 * an buffer contains a miniseed record.
	 */
	public byte[] readMiniSeedFrame() throws IOException {
		byte[] buf = msis.readMiniSeedRecord();
		return buf;
	}

	public void setDataType(int data_type) {
		this.data_type = data_type;
	}

	public void setChannelDiscription(String[] chanDis) {
		this.chanDis = chanDis;
		siteInfo = new SiteInfo(chanDis, compCode);
	}

	/**
	 * msis exists only after openComServPort, so calling this earlier throws NullPointerException.
	 */
	public void setMaxCompressSamples(int maxSamples) {
		msis.setMaxSamplesInMiniSeed(maxSamples);
	}

	public void close() {
        	if (nmxpClient != null) {
			nmxpClient.close();
		}
	}


	/**
	 * @return a DataFrame[]
	 */
        public DataFrame[] readDataFrame() throws IOException {
		DataFrame dfs[] = null;
		// Blocks until a type-1 packet arrives. A socket timeout surfaces here as an IOException.
		DataPacket gp = nmxpClient.getDataPacket();
		if (gp == null) {
			return null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(gp);
		}

		dfs = new DataFrame[1];

		//three channels per site, in the order Z, N, E
		int nchan = gp.getChannel();
		// Site is the channel number divided by 3, and the component is the remainder. For
		// example, channel 4 gives site 1 and compCode[1], which is "N"; channel 0 gives site 0,
		// "Z".
		int siteIndex = nchan;
		int comIndex = nchan % 3;

		dfs[0] = new DataFrame();

		dfs[0].time = gp.getLongSeconds();
		// One unit of time fraction is 100,000 ns. For example, a fraction of 2500 gives
		// 250,000,000 ns, or 0.25 s past time.
		dfs[0].ns = gp.getTimeFraction() * 100000l;
		dfs[0].siteID = siteIndex / 3;
		dfs[0].flag = 0;
		dfs[0].sampRate = gp.getSampleRate();
		dfs[0].data = gp.getSamples();
		// Requires the siteInfo built by setChannelDiscription. Without it this line throws
		// NullPointerException.
		dfs[0].setChannelLocator(siteInfo.getChannelLocator(dfs[0].siteID,
			compCode[comIndex]));

		if (logger.isDebugEnabled()) {
			logger.debug(dfs[0]);
		}
        if (logLostManager != null && dfs != null) {
			for (int i = 0; i < dfs.length; i++) {
				cn.org.ralrivel.liss.port.LogLostManager.TimeInfo timeInfo = new
					cn.org.ralrivel.liss.port.LogLostManager.TimeInfo();
				// Start in milliseconds. For example, time 100 and ns 250,000,000 give 100000 +
				// 250 = 100250.
				timeInfo.date = dfs[i].time * 1000l + dfs[i].ns / 1000000l;
				// Duration in milliseconds, as sample count × 1000 / rate. For example, 100
				// samples at 40 Hz give 2500.
				timeInfo.length = dfs[i].data.length * 1000 / dfs[i].sampRate;
				logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
			}
		}
		return dfs;
	}


        public int getDataTpe() {
		return data_type;
	}

	public String[] getChannelDiscription() {
		return chanDis;
	}

	public void setNmxpClient(NmxpClient nmxpClient) {
		this.nmxpClient = nmxpClient;
	}

	public String getHost() {
		return nmxpClient.getHost();
	}

	public int getPort() {
		return nmxpClient.getPort();
	}

	public void setLogLostManager(LogLostManager logLostManager) {
		this.logLostManager = logLostManager;
	}


	public static void main(String arg[]) throws
		java.io.IOException {
		Log4jConfig.loadForMain("NmxpPort.properties");
		NmxpPort csPort = null;
		String cDis[] = {
			"GD/TST/00/BHZ:BHE:BHN"};

		// With fewer than three arguments, usage is logged at debug level and the process exits
		// with -1.
		if (arg.length < 3) {
			logger.debug("Usage:\n java cn.org.ralrivel.liss.port.NmxpPort host port chanDisc");
			System.exit( -1);
		}
		else {
			NmxpClient client = new NmxpClient();
			client.setHost(arg[0]);
			client.setPort(Integer.parseInt(arg[1]));

			csPort = new NmxpPort();
			csPort.setNmxpClient(client);

			//use the arguments from the third on as chanDisc
			cDis = new String[arg.length - 2];
			for (int i = 2; i < arg.length; i++) {
				cDis[i - 2] = arg[i];
			}

			csPort.setChannelDiscription(cDis);
		}

		try {
			csPort.openComServPort();
		}
		catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}

		byte[] buf = null;
		// Never ends. A null record is logged as an error and the next read is tried.
		while (true) {
			buf = csPort.readMiniSeedFrame();
			if (buf != null) {
				GenericMiniSeedRecord gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				logger.info(gmsr);
			}
			else {
				logger.error("Could not read one miniseed packet");
			}
		}
	}

}
