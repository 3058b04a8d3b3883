/*
 * Connects to an acquisition server over TCP and turns its byte stream into data frames and
 * miniSEED records. openComServPort picks a frame reader by data_type and wraps it in a
 * MiniSeedStreamEncoder; readDataFrame and readMiniSeedFrame then pull from that pair. For type 3,
 * each frame read also updates original_site_id, which the no-argument requestNewDataFrame sends
 * back in its request frame. The type and channel descriptions reach the reader only when open
 * builds it, so set them first. main opens a port from command-line arguments and logs what it
 * reads.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.altus.AltusInputStream;
import cn.org.ralrivel.liss.port.edas.DataFrameInputStream;
import cn.org.ralrivel.liss.port.edas.GenericFrame;
import cn.org.ralrivel.liss.port.geotech.GeoTechInputStream;
import cn.org.ralrivel.liss.port.guralp.GuralpInputStream;
import cn.org.ralrivel.liss.port.mr2002.MR2002InputStream;
import cn.org.ralrivel.liss.port.tde.TdeInputStream;
import cn.org.ralrivel.liss.port.tyt.TytInputStream;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 采集端口
 */
public class ComServPort implements ComServPortInf {
    static Logger logger;
    String comServName;
    int comServPort;
    /**
     * Null while closed; replaced on every open.
     */
    Socket comSocket = null;
    private String[] chanDis;
    /**
     * Selects the frame reader in openComServPort: 0 EDAS, 3 EDAS with the socket output attached,
     * 1 Altus, 2 GeoTech, 4 TYT, 11 TDE, 12 Guralp, 13 MR2002.
     */
    private int data_type = 0;
    private DataFrameInput dFrameIn;
    private MiniSeedStreamEncoder msis;
    private String[] stationCode;
    /**
     * Site id put into each 1012_3C request; starts at 1 and, for type 3, follows the value the
     * reader reports after each frame.
     */
    private int original_site_id = 1;

    static {
        logger = Logger.getLogger(ComServPort.class);
    }

    /**
     * 构造函数，指定采集主机ip/port
     */
    public ComServPort(String comServName, int comServPort) {
        this.comServName = comServName;
        this.comServPort = comServPort;
    }

    /**
     * 关闭连接
     */
    @Override
    public void close() {
        try {
            if (comSocket != null) comSocket.close();
            // The reader and encoder are dropped too, so the read methods need a new open before
            // use.
            comSocket = null;
            dFrameIn = null;
            msis = null;
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
    }

    public boolean accept(GenericMiniSeedRecord gmsr) {
        return true;
    }

    @Override
    public String[] getStationCode() {
        return stationCode;
    }

    public void setStationCode(String[] stationCode) {
        this.stationCode = stationCode;
    }

    /**
     * 打开端口
     */
    @Override
    public void open() {
        try {
            // Same as openComServPort, but an IO failure is only logged, leaving the port without
            // a reader.
            openComServPort();
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
    }

    /**
     * 打开采集连接
     */
    public void openComServPort() throws IOException {
        logger.info("Opening ComServPort.");
        // Any previous connection is closed and its reader dropped first, so calling open again
        // reconnects.
        if (comSocket != null) comSocket.close();
        comSocket = null;
        dFrameIn = null;
        msis = null;
        this.comSocket = new Socket(comServName, comServPort);
        // A socket read blocked longer than 120000 ms (two minutes) fails with an IOException.
        comSocket.setSoTimeout(60*2*1000);

        // Each reader gets the socket input and a host:port label; types 2, 12 and 13 also get the
        // socket output stream.
        if (data_type == 0) {
            dFrameIn = new DataFrameInputStream(comSocket.getInputStream(),
                    comServName+":"+comServPort,chanDis);
        } else if(data_type==3) {
            // Type 3 uses the same EDAS reader but also hands it the socket output stream.
            DataFrameInputStream dFrameIn1
                    = new DataFrameInputStream(comSocket.getInputStream(),
                    comServName+":"+comServPort,chanDis);
            dFrameIn1.setRequest(comSocket.getOutputStream());
            dFrameIn = dFrameIn1;
        } else if(data_type==1) {
            dFrameIn = new AltusInputStream(comSocket.getInputStream(),
                    comServName+":"+comServPort,chanDis);
        } else if(data_type==2) {
            dFrameIn = new GeoTechInputStream(comSocket.getInputStream(),
                    comSocket.getOutputStream(),
                    comServName+":"+comServPort,chanDis);
        } else if(data_type==4) {
            dFrameIn = new TytInputStream(
                    comSocket.getInputStream(),
                    comServName+":"+comServPort, chanDis);
        } else if(data_type==11) {
            dFrameIn = new TdeInputStream(
                    comSocket.getInputStream(),
                    comServName+":"+comServPort, chanDis);
        } else if(data_type==12){
            dFrameIn = new GuralpInputStream(comSocket.getInputStream(),
                    comSocket.getOutputStream(),
                    comServName+":"+comServPort, chanDis);
        } else if(data_type==13){
            dFrameIn = new MR2002InputStream(comSocket.getInputStream(),
                    comSocket.getOutputStream(),
                    comServName+":"+comServPort, chanDis);
        }
        // Any data_type not listed above leaves dFrameIn null here.
        msis = new MiniSeedStreamEncoder(dFrameIn);

        logger.info("Opened ComServPort.");
    }

    /**
     * 发送数据请求
     *
     * @param buf 发送内容
     */
    public void requestNewDataFrame(byte[] buf) throws IOException {
        // Writes raw bytes to the server; needs an open socket.
        comSocket.getOutputStream().write(buf);
        comSocket.getOutputStream().flush();
    }

    /**
     * 发送1012_3C请求帧
     */
    public void requestNewDataFrame() throws IOException {
        // The request carries the latest original_site_id, so with type 3 it reflects the last
        // frame read.
        comSocket.getOutputStream().write(GenericFrame.build_1012_3C_Frame(original_site_id, 0));
        comSocket.getOutputStream().flush();
    }

    /**
     * 读取帧数据
     */
    public DataFrame[] readDataFrame() throws IOException {
        DataFrame[] adFrame = null;
        try {
            // Both a null result and an IOException come back as null, so callers such as main
            // treat null as a lost read rather than an error.
            adFrame = dFrameIn.readDataFrame();
            if (adFrame == null) {
                logger.warn("From " + comServName + ":" + comServPort + " Get It NULL");
                return null;
            }
            // The cast holds because open builds a DataFrameInputStream for type 3; the site id is
            // kept for the next requestNewDataFrame().
            if (data_type == 3) {
                DataFrameInputStream dFrameIn1 = (DataFrameInputStream) dFrameIn;
                original_site_id = dFrameIn1.get_original_site_id();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("From " + comServName + ":" + comServPort + " Get It!");
            }
            return adFrame;
        } catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * 读miniseed数据
     */
    public byte[] readMiniSeedFrame() throws IOException {
        // Delegates to the encoder built over the frame reader at open.
        byte[] buf = msis.readMiniSeedRecord();
        return buf;
    }

    public void setDataType(int data_type) {
        this.data_type = data_type;
    }

    public void setChannelDiscription(String[] chanDis) {
        this.chanDis = chanDis;
    }

    /**
     * msis exists only after open, so this must follow openComServPort.
     */
    public void setMaxCompressSamples(int maxSamples) {
        msis.setMaxSamplesInMiniSeed(maxSamples);
    }

    public int getDataType() {
        return data_type;
    }

    public OutputStream getOutputStream() throws IOException {
        return comSocket.getOutputStream();
    }

    public String[] getChannelDiscription() {
        return chanDis;
    }

    /**
     * Arguments are host, port, type name (EDAS, EDAS_REQ, ALTUS, DR24 or TYT, case ignored), then
     * channel descriptions; for example "host 4000 EDAS GD/TST/00/BHZ:BHE:BHN" opens type 0 with
     * one description.
     */
    public static void main(String[] args) throws IOException {
        Log4jConfig.loadForMain("ComServPort.properties");
        ComServPort csPort = null;
        String[] cDis = { "GD/TST/00/BHZ:BHE:BHN" };
        if (args.length>=3) {
            csPort = new ComServPort(args[0], Integer.parseInt(args[1]));
            if (args[2].equalsIgnoreCase("EDAS")) {
                csPort.setDataType(0);
                logger.info(args[0] + " data type is: EDAS");
            } else if (args[2].equalsIgnoreCase("EDAS_REQ")) {
                csPort.setDataType(3);
                logger.info(args[0] + " data type is: EDAS_REQ");
            } else if (args[2].equalsIgnoreCase("ALTUS")) {
                csPort.setDataType(1);
                logger.info(args[0] + " data type is: ALTUS");
            } else if (args[2].equalsIgnoreCase("DR24")) {
                csPort.setDataType(2);
                logger.info(args[0] + " data type is: DR24");
            } else if (args[2].equalsIgnoreCase("TYT")) {
                csPort.setDataType(4);
                logger.info(args[0] + " data type is: TYT");
            } else {
                logger.error("Usage:\n java cn.org.ralrivel.liss.port.ComServPort comServ comPort data_type");
                System.exit(-1);
            }
            // Every argument after the third becomes one channel description. With exactly three
            // arguments the array is empty.
            cDis = new String[args.length - 3];
            for (int i = 3; i < args.length; i++) {
                cDis[i - 3] = args[i];
            }
            csPort.setChannelDiscription(cDis);
        } else {
            logger.error("Usage:\n java cn.org.ralrivel.liss.port.ComServPort comServ comPort data_type");
            System.exit(-1);
        }

        try {
            csPort.openComServPort();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        // Sends one 1072 request frame, then reads in a loop that has no exit.
        csPort.requestNewDataFrame(GenericFrame.build_1072_Frame());
        DataFrame[] dfs = null;
        while (true) {
            dfs = csPort.readDataFrame();
            if (dfs!=null) {
                // Only the first frame of each batch is logged.
                logger.info(dfs[0]);
            } else {
                logger.info("Lost at least one second packet");
            }
        }
    }
}
