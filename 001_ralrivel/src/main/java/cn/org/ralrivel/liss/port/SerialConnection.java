/*
 * Opens a serial port through the javax.comm API, applies baud, framing and flow-control settings,
 * and wraps the port's input in a decoder chosen by a numeric data type, with a
 * MiniSeedStreamEncoder layered on that decoder. Callers set the data type and channel
 * descriptions first, then call openConnection, then pull decoded frames with readDataFrame or
 * MiniSEED records with readMiniSeedFrame, and finally call close. The open flag is the shared
 * state that makes close do nothing on a connection that never opened. Two command-line entry
 * points parse a port, speed, type and channel descriptions and then read frames forever.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.altus.AltusInputStream;
import cn.org.ralrivel.liss.port.edas.DataFrameInputStream;
import cn.org.ralrivel.liss.port.geotech.GeoTechInputStream;
import cn.org.ralrivel.liss.port.guralp.GuralpInputStream;
import cn.org.ralrivel.liss.port.mr2002.MR2002InputStream;
import cn.org.ralrivel.liss.port.tde.TdeInputStream;
import cn.org.ralrivel.liss.port.tyt.TytInputStream;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

/**
 * Acts as a DataFrameInput itself by delegating readDataFrame to the chosen decoder, so it can
 * stand wherever a frame source is expected.
 */
public class SerialConnection implements CommPortOwnershipListener,DataFrameInput{
    static Logger logger = Logger.getLogger(SerialConnection.class);
    /**
     * Codes stored in data_type; openConnection maps each to a decoder class, and main maps the
     * matching case-insensitive names, such as EDAS_REQ, to them.
     */
    public static final int DATA_TYPE_EDAS=0;
    public static final int DATA_TYPE_ALTUS=1;
    public static final int DATA_TYPE_DR24=2;
    public static final int DATA_TYPE_EDAS_REQ=3;
    public static final int DATA_TYPE_TYT=4;
    public static final int DATA_TYPE_TDE=5;
    public static final int DATA_TYPE_GCF=6;
    public static final int DATA_TYPE_MR2002=7;


    private SerialParameters parameters;
    private OutputStream os;
	private DataFrameInput dFrameIn;
    private MiniSeedStreamEncoder msis;
    private CommPortIdentifier portId;
    private SerialPort sPort;
    private boolean open;
    private int receiveThreshold= -1;
    /**
     * Milliseconds passed to enableReceiveTimeout; this and inputBufferSize are applied at the end
     * of openConnection.
     */
    private int receiveTimeout= 10;
    private int receiveFramingByte=0;
    private int inputBufferSize=1024;
    private int outputBufferSize=0;
    private String [] chanDis;
	/**
	 * Stays -1 until a frame is read in EDAS_REQ mode, when it is copied from the decoder.
	 */
	private int original_site_id=-1;

	/**
	 * Defaults to DATA_TYPE_EDAS; it must be set before openConnection, which reads it to pick the
	 * decoder, and it is read again on each readDataFrame.
	 */
	private int data_type=0;

    public SerialConnection(SerialParameters parameters, int stnOrder, int chanOrder[]) {
	this.parameters=parameters;
	open=false;

    }
  public OutputStream getOutputStream(){
		return this.os;
	}
    public SerialParameters getSerialParameters(){
        return this.parameters;
    }

		public int get_original_site_id(){
		return original_site_id;
	}

	public void setDataType(int data_type){
		this.data_type=data_type;
	}
	


    public SerialConnection(SerialParameters parameters){
        this.parameters=parameters;
        open=false;
    }

    public String[] getChannelDiscription(){
        return chanDis;
    }

    public void setChannelDiscription(String [] cDis){
        this.chanDis=cDis;
    }
    /**
     * msis is only created inside openConnection, so this must be called after a successful open.
     */
    public void setMaxCompressSamples(int s){
        msis.setMaxSamplesInMiniSeed(s);
    }

    /**
     * Steps run in a fixed order: look up the port by name, open it with owner name RTS and a
     * 30000 ms wait, apply settings, build the decoder and encoder, then set timeout and buffer
     * size. Each failure after the port is opened closes it before throwing, so a failed call
     * leaves the port released and open false.
     */
    public void openConnection() throws SerialConnectionException {
	logger.info("Opening Serial port");
        try {
            portId=CommPortIdentifier.getPortIdentifier( parameters.getPortName() );
        } catch (NoSuchPortException e) {
            logger.warn(e.getMessage());
            throw new SerialConnectionException(e.getMessage());
        }

        try {
            sPort=(SerialPort)portId.open("RTS",30000);
        } catch (PortInUseException e) {
            logger.warn(e.getMessage());
            throw new SerialConnectionException(e.getMessage());
        }


        try {
            setConnectionParameters();
        } catch(SerialConnectionException e) {
            logger.warn(e.getMessage());
            sPort.close();
            throw e;
        }

        try {
            os=sPort.getOutputStream();
			// DR24, GCF and MR2002 decoders also receive the port's output stream, and EDAS_REQ
			// receives it through setRequest; the other types get only the input stream.
			if(data_type==DATA_TYPE_EDAS)
				dFrameIn=new DataFrameInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis);
			else if(data_type==DATA_TYPE_EDAS_REQ){
				DataFrameInputStream dfIn=new DataFrameInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis);
				dfIn.setRequest(sPort.getOutputStream());
				dFrameIn=dfIn;
			}
			else if(data_type==DATA_TYPE_ALTUS)
				dFrameIn=new AltusInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis);
			else if(data_type==DATA_TYPE_DR24)
				dFrameIn=new GeoTechInputStream(sPort.getInputStream(),sPort.getOutputStream(),parameters.getPortName(),chanDis);
			else if(data_type==DATA_TYPE_TYT)
				dFrameIn=new TytInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis);
			else if(data_type==DATA_TYPE_TDE)
				dFrameIn=new TdeInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis);
			else if(data_type==DATA_TYPE_GCF)
				dFrameIn=new GuralpInputStream(sPort.getInputStream(),sPort.getOutputStream(),parameters.getPortName(),chanDis);
                        else if(data_type==DATA_TYPE_MR2002)
                                dFrameIn=new MR2002InputStream(sPort.getInputStream(),sPort.getOutputStream(),parameters.getPortName(),chanDis);

            msis=new MiniSeedStreamEncoder(dFrameIn);
        } catch (IOException e) {
            sPort.close();
            logger.warn(e.getMessage());
            throw new SerialConnectionException("Error opening I/O streams");
        }

        // If the driver does not support these calls, the exception is dropped and the port still
        // opens with the driver's defaults.
        try {
            sPort.enableReceiveTimeout(receiveTimeout);
            sPort.setInputBufferSize(inputBufferSize);

        } catch(UnsupportedCommOperationException e) {
        }
        // Setting open only here keeps close a no-op after any earlier failure.
        portId.addPortOwnershipListener(this);
        open=true;
	logger.info("Opened Serial port");
    }



    /**
     * Also called from openConnection; it needs sPort to be set, so standalone use works only on
     * an open connection.
     */
    public void setConnectionParameters() throws SerialConnectionException {

        // Current port values are captured before any change, so the parameters object can be
        // reset to what the port actually uses if the new settings are rejected.
        int oldBaudRate=sPort.getBaudRate();
        int oldDatabits=sPort.getDataBits();
        int oldStopbits=sPort.getStopBits();
        int oldParity=sPort.getParity();
        int oldFlowControl=sPort.getFlowControlMode();

        // Set connection parameters, if set fails return parameters object
        // to original state

        try {
            sPort.setSerialPortParams(parameters.getBaudRate(),
                                      parameters.getDatabits(),
                                      parameters.getStopbits(),
                                      parameters.getParity());
        } catch (UnsupportedCommOperationException e) {
            parameters.setBaudRate(oldBaudRate);
            parameters.setDatabits(oldDatabits);
            parameters.setStopbits(oldStopbits);
            parameters.setParity(oldParity);
            throw new SerialConnectionException("Unsupported parameter");
        }

        // Set flow control.
        try {
            // Input and output flow-control modes are bit flags ORed into one mask; a failure here
            // throws without resetting the parameters object, unlike the step above.
            sPort.setFlowControlMode(parameters.getFlowControlIn()
                                     | parameters.getFlowControlOut());
        } catch(UnsupportedCommOperationException e) {
            throw new SerialConnectionException("Unsupported flow control");
        }

    }

    public void close() {

        // Repeated calls return at once because open is cleared at the end.
        if(!open) {
            return;
        }
        if(sPort != null) {
            sPort.removeEventListener();
            sPort.close();
            try {
                // Errors while closing the output stream or encoder are logged, not thrown, so the
                // ownership listener is still removed and open is cleared.
                os.close();
                msis.close();
            } catch (IOException e) {
                logger.warn("In closeConnection: " + e);
            }
            portId.removePortOwnershipListener(this);
        }
        open = false;
    }

    public boolean isOpen(){
        return open;
    }

    /**
     * Returns null both when the decoder yields null and when it throws an IOException, logging
     * the port name each time, so callers see a single signal for a lost frame. In EDAS_REQ mode
     * the site id is refreshed after each non-null read.
     */
    public DataFrame[] readDataFrame() throws IOException {
		DataFrame [] adFrame=null;
        try {
			adFrame=dFrameIn.readDataFrame();
			if(adFrame==null){
				logger.warn("From " + sPort.getName() + " Get It NULL");
				return null;
			}
			
			if(data_type==DATA_TYPE_EDAS_REQ) {
				DataFrameInputStream dfIn=(DataFrameInputStream)dFrameIn;
				original_site_id= dfIn.get_original_site_id();
			}
			logger.debug("From " + sPort.getName() + " Get It!");
            return adFrame;
        } catch(IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return null;
        }
    }
    /**
     * Reads through the encoder built in openConnection; an IOException is logged with the port
     * name and returned as null.
     */
    public byte [] readMiniSeedFrame(){
        try {
			byte [] buf=msis.readMiniSeedRecord();
            return buf;
        } catch(IOException ex) {
            logger.warn("Read " + sPort.getName() + " Error");
            logger.warn(ex.getMessage(), ex);
            return null;
        }

    }

    public void ownershipChange(int val){

    }

    /**
     * Needs an open port. If the port refuses another listener, the port is closed and the error
     * is rethrown; data-available notification is switched on only after registration succeeds.
     */
    public void addEventListener(SerialPortEventListener serialPortEventListener)
        throws SerialConnectionException
    {
	try {
	    sPort.addEventListener(serialPortEventListener);
	} catch (TooManyListenersException e) {
	    sPort.close();
	    throw new SerialConnectionException("too many listeners added");
	}
	sPort.notifyOnDataAvailable(true);
    }

    public void removeEventListener()
    {
	sPort.removeEventListener();
    }

    /**
     * With no arguments this prints the usage and exits, and one argument keeps the two built-in
     * descriptions. Two or more take the speed from args[1] and the descriptions from args[2] on,
     * so exactly two arguments leave an empty description list.
     */
    public static void main0(String[] args)throws IOException{
		SerialParameters sp=new SerialParameters();
		SerialConnection sCon=new SerialConnection(sp);
        String [] cDis={"IC/SHT/-1/BHZ:BHE:BHN","IC/LCH/04/SHZ:SHE:SHN"};
        if(args.length<1){
            logger.error("Usage:\n java cn.gd.seismology.realtimestream comport speed");
            System.exit(-1);
        }else if(args.length!=1){
            sp.setPortName(args[0]);
            sp.setBaudRate(Integer.parseInt(args[1]));
            cDis=new String[args.length-2];
            for(int i=2;i<args.length;i++)
                cDis[i-2]=args[i];
            sCon.setChannelDiscription(cDis);
        }else{
            sp.setPortName(args[0]);
            sCon.setChannelDiscription(cDis);
        }

		try {
			sCon.openConnection();
		} catch (SerialConnectionException e){
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		logger.info("sleep done");

        DataFrame[] dfs=null;
        while(true){
			dfs=sCon.readDataFrame();
			if(dfs!=null){
                logger.debug(dfs[0]);
            }
			else{
				logger.warn("Lost at least one second packet");
			}
        }
    }

     /**
      * Arguments are port [speed type description...]. With only a port, the type is EDAS and the
      * baud rate stays 19200. An unrecognised type name or a missing type gives the usage.
      */
     public static void main(String[] args)throws IOException{
        Log4jConfig.loadForMain("SerialConnection.properties");
		SerialParameters sp=new SerialParameters();
        sp.setBaudRate(19200);
        sp.setPortName("/dev/cuaU0");
		SerialConnection sCon=new SerialConnection(sp);
        String [] cDis={"GD/LDB/00/BHZ:BHE:BHN"};
		sCon.setChannelDiscription(cDis);
        // Exactly two arguments (a port and a speed, with no type) also get the usage message and
        // exit with -1.
        if(args.length<1||args.length==2){
            logger.error("Usage:\n java cn.org.ralrivel.liss.port.SerialConnection comport speed data_type channel_discription");
            System.exit(-1);
        }else if(args.length==1){
            sp.setPortName(args[0]);
            sCon.setDataType(DATA_TYPE_EDAS);
            logger.info(args[0] + " data type is: EDAS");
			logger.info(args[0] + " com Port seed is: 9600");
        }else{
            sp.setPortName(args[0]);
            sp.setBaudRate(Integer.parseInt(args[1]));
			logger.info(args[0] + " com Port speed is: " + args[1]);
            if(args[2].equalsIgnoreCase("EDAS")){
			        sCon.setDataType(DATA_TYPE_EDAS);
                    logger.info(args[0] + " data type is: EDAS");
            }else if(args[2].equalsIgnoreCase("EDAS_REQ")){
                sCon.setDataType(DATA_TYPE_EDAS_REQ);
                logger.info(args[0] + " data type is: EDAS_REQ");
            }else if(args[2].equalsIgnoreCase("ALTUS")){
                sCon.setDataType(DATA_TYPE_ALTUS);
                logger.info(args[0] + " data type is: ALTUS");
            }else if(args[2].equalsIgnoreCase("DR24")){
                sCon.setDataType(DATA_TYPE_DR24);
                logger.info(args[0] + " data type is: DR24");
            }else if(args[2].equalsIgnoreCase("TYT")){
                sCon.setDataType(DATA_TYPE_TYT);
                logger.info(args[0] + " data type is: TYT");
            }else if(args[2].equalsIgnoreCase("TDE")){
                sCon.setDataType(DATA_TYPE_TDE);
                logger.info(args[0] + " data type is: TDE");
            }else if(args[2].equalsIgnoreCase("GCF")){
                sCon.setDataType(DATA_TYPE_GCF);
                logger.info(args[0] + " data type is: GCF");
            }else if(args[2].equalsIgnoreCase("MR2002")){
                sCon.setDataType(DATA_TYPE_MR2002);
                logger.info(args[0] + " data type is: MR2002");
            }else{
                logger.error("Usage:\n java cn.org.ralrivel.liss.port.SerialConnection comport speed data_type channel_discription");
                System.exit(-1);
            }
            // Descriptions from args[3] on replace the default only when at least one is given.
            // For COM1 9600 TDE IC/SHT/00/BHZ the array has length 4-3=1; with exactly three
            // arguments the default GD/LDB/00 description stays.
            cDis=new String[args.length-3];
			if(!(cDis.length==0)){
				for(int i=3;i<args.length;i++){
					cDis[i-3]=args[i];
				}
            sCon.setChannelDiscription(cDis);
			}
        }

		// An open failure is logged and ends the process with -1, so the loop below runs only on
		// an opened port.
		try {
			sCon.openConnection();
		}
		catch (SerialConnectionException ex){
        logger.warn(ex.getMessage(), ex);
            System.exit(-1);
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		logger.info("sleep done");

        DataFrame[] dfs=null;
        // Reads forever; each null from readDataFrame is logged as a lost packet, otherwise only
        // the first frame of the batch is logged at debug level.
        while(true){
			dfs=sCon.readDataFrame();
			if(dfs!=null){
                logger.debug(dfs[0]);
            }
			else{
				logger.warn("Lost at least one second packet");
			}
        }
    }
}
