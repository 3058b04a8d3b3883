/*
 * Reads seismic data packets from an MR2002Client connection and turns each packet into frames.
 * Each readDataFrame call reads one packet through MR2002IO, acknowledges it, and splits it into
 * three DataFrames for components E, N and Z. A MiniSeedStreamEncoder built on this object pulls
 * those frames back through DataFrameInput, and readMiniSeedFrame returns its records. connect
 * must succeed before frames are read or encoder settings are changed, because it creates the
 * streams, the MR2002IO and the encoder. setChannelDiscription must run before readDataFrame,
 * because it builds the SiteInfo.
 */
package cn.org.ralrivel.liss.port.mr2002;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class MR2002ServPort implements DataFrameInput, ComServPortInf {
	
	static Logger logger = Logger.getLogger(MR2002ServPort.class.getName());

    /**
     * Component codes in frame order. Frame 0 takes the X data as E, frame 1 the Y data as N, and
     * frame 2 the Z data as Z. readDataFrame and the SiteInfo lookup both index by this order.
     */
    private static final String[] compCode = new String[]{"E","N","Z"};
	
	private SiteInfo siteInfo = null;
	private String[] chanDis;
	private int data_type = 13;

	String host;
	int port;
	String password;
	MR2002Client client;
	private MR2002IO mr2002IO;

	private MiniSeedStreamEncoder msis;
	
	private LogLostManager logLostManager = new LogLostManager();

	private DataInputStream dIn = null;
	private OutputStream outs = null;


	public MR2002ServPort(String servName, int servPort, String password){
		this.host = servName;
		this.port = servPort;
		this.password = password;
	}

	public boolean prepareProcess() throws IOException{
		return true;
	}

	/**
	 * Any earlier client is closed first, so calling connect again replaces the connection. The
	 * encoder is set to null at the start and rebuilt only after the new streams exist, so a
	 * failed connect leaves msis null until a later connect succeeds.
	 */
	public boolean connect() throws IOException {
		boolean bvalue = false;
		
		logger.info("Opening MR2002ServPort...");
		try {

			if (client != null) {
				client.close();
			}
		} catch (IOException ioEx) {
			logger.error("IOException: " + ioEx.getMessage());
		}
		try {
			client = null;
			msis = null;
			client = new MR2002Client();
			client.setHost(host);
			client.setPort(port);
			client.setPassword( password);
			client.connect();

			dIn = client.getInputStream();
			outs = client.getOutputStream();

			mr2002IO = new MR2002IO();

		} catch (IOException ex) {
			logger.error("IOException: " + ex.getMessage());
			throw new IOException(ex.getMessage());
		}

		// The encoder reads frames from this object, so it is created only after dIn, outs and
		// mr2002IO are ready.
		msis = new MiniSeedStreamEncoder((DataFrameInput)this);
		logger.info("Opened MR2002ServPort...");
		bvalue = true;
		return bvalue;
	}

	public void openComServPort() throws IOException {
		connect();
	}

	public void close(){
		try {
			closeComServPort();
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	public void closeComServPort() throws IOException {
		try {
			if (client != null) {
				client.close();
			}
		} catch (IOException ioEx) {
			logger.error("IOException: " + ioEx.getMessage());
		}
	}

	/**
	 * The encoder draws its input by calling readDataFrame on this object. msis is null before a
	 * successful connect.
	 */
	public byte[] readMiniSeedFrame() throws IOException{
		byte[] buf = msis.readMiniSeedRecord();

		return buf;
	}
	
	public void setDataType(int data_type){
		this.data_type = data_type;
	}
	
	/**
	 * Rebuilds siteInfo from the given descriptions and the E/N/Z codes. readDataFrame looks up
	 * every frame's channel locator there.
	 */
	public void setChannelDiscription(String[] chanDis){
		this.chanDis = chanDis;
        siteInfo = new SiteInfo(chanDis,compCode);
	}
	
	/**
	 * msis exists only after connect, so this method and setSteimLevel must be called after it.
	 */
	public void setMaxCompressSamples(int maxSamples){
		msis.setMaxSamplesInMiniSeed(maxSamples);
	}
	
	public void setSteimLevel(int level){
		msis.setSteimInfo((short)level, (short)7);
	}

	/**
	 * If readMR2002Data returns -1, the method returns null and sends no acknowledgement.
	 * Otherwise the packet is acknowledged before it is converted. Each frame receives as many
	 * samples as the sample rate. At 100 Hz, for example, the first 100 values of X, Y and Z are
	 * copied into frames 0, 1 and 2, and all three share the packet time and site ID 0.
	 */
	public final DataFrame[] readDataFrame() throws IOException {
        int[] tempData = new int[800];

        int numData = mr2002IO.readMR2002Data(dIn);
        if(numData != -1){
            mr2002IO.sendACK(outs);

            DataFrame dfs[] = new DataFrame[3];

            for(int f=0;f<dfs.length;f++){
                dfs[f]= new DataFrame();
                dfs[f].data = new int[mr2002IO.getSampleRate()];

                switch(f){
                    case 0:
                        tempData = mr2002IO.getDataX();
                        System.arraycopy(tempData, 0, dfs[f].data, 0, dfs[f].data.length);
                        break;
                    case 1:
                        tempData = mr2002IO.getDataY();
                        System.arraycopy(tempData, 0, dfs[f].data, 0, dfs[f].data.length);
                        break;
                    case 2:
                        tempData = mr2002IO.getDataZ();
                        System.arraycopy(tempData, 0, dfs[f].data, 0, dfs[f].data.length);
                        break;
                    default:
                        break;
                }

                dfs[f].flag = (byte)0;
                dfs[f].siteID = (short)0;
                dfs[f].time = mr2002IO.getTime();
                dfs[f].sampRate = mr2002IO.getSampleRate();
                // The locator is looked up by site ID 0 and this frame's component letter, so
                // frame 1 maps to N.
                dfs[f].setChannelLocator(siteInfo.getChannelLocator(dfs[f].siteID, compCode[f]) );

                {// logging
                    if(logLostManager != null && dfs != null){
                        LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
                        // Scales the frame time by 1000, the same millisecond unit used for length
                        // below.
                        timeInfo.date = dfs[f].time * 1000L;
                        // Duration in ms: for example 100 samples at 100 Hz gives 100*1000/100 =
                        // 1000. Integer division; an empty frame gives 0.
                        timeInfo.length = dfs[f].sampRate == 0 ? 0 : dfs[f].data.length * 1000/dfs[f].sampRate;
                        logLostManager.log(dfs[f].getChannelLocator(), timeInfo);
                    }
                }
            }// end for
            return dfs;
        }
        else{
            return null;
        }
    }

	/**
	 * The arguments are host, port and password, followed by one or more channel descriptions.
	 * With fewer than three arguments it exits with -1. Otherwise it reads forever, printing the
	 * first frame of each packet, or a notice when readDataFrame returns null.
	 */
	public static void main(String[] args) throws IOException {
		
		Log4jConfig.loadForMain("MR2002ServPort.properties");

		MR2002ServPort csPort = null;
		String[] cDis = new String[]{ "GD/TST/00/BHZ:BHE:BHN" };
		if(args.length >= 3){
			csPort = new MR2002ServPort(args[0], Integer.parseInt(args[1]), args[2]);
			cDis = new String[args.length -3];
			for(int i=3;i<args.length;i++){
				cDis[i-3] = args[i];
			}
            csPort.setChannelDiscription(cDis);
		}else{
			logger.debug("Usage:\n java cn.org.ralrivel.liss.port.MR2002ServPort host port password chanDis");
			System.exit(-1);
		}

		try {
			csPort.openComServPort();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
	
		
		DataFrame dfs[] = null;
	
		while (true) {
			dfs = csPort.readDataFrame();
			
			if (dfs != null) {		
				System.err.println(dfs[0]);
			} else
				System.err.println("lost at least one second packet");
		}

	}

}
