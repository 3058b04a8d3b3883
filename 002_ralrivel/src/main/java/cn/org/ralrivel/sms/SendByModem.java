/*
 * Sends SMS through a serially attached GSM modem using SMSLib's CService, configured from the
 * device path, baud rate, manufacturer, model, SIM PINs and SMSC number held in its fields. Each
 * send builds a fresh service, connects, sends the messages one after another and disconnects.
 * Because of that, values changed through the setters take effect on the next send. Delivery is
 * not tracked: the smID overload drops the identifier, and the failed-phone and database lookups
 * return null.
 */
package cn.org.ralrivel.sms;

import java.util.HashMap;

import javax.comm.PortInUseException;

import org.apache.log4j.Logger;
import org.smslib.COutgoingMessage;
import org.smslib.CService;

public class SendByModem implements SendSMS {
    static Logger logger = Logger.getLogger(SendByModem.class);
    
    private String device = "/dev/cuaU0";
    private int baudRate = 9600;
    private String manufacturer = "Waveform";
    private String model       = ""; 
    private String simPin      = "0000";
    private String simPin2     = "0000";
    private String smscNumber  = "";
    
    /**
     * Delegates to the two-argument send; the identifier is discarded, so nothing can later relate
     * results to it.
     */
    public int send(String[] phones, String msg, long smID) {
        return send(phones, msg);
    }

    public int send(String[] phoneNumber, String message) {
        CService srv = new CService(device, baudRate, manufacturer, model);
        logger.info("Send  SMS.");
        logger.info("  Using SMSLib for Java v2.1.2");
        srv.setSimPin(simPin);
        srv.setSimPin2(simPin2);
        srv.setSmscNumber(smscNumber);
        // Connect, retrying every second while the port is in use
        while(true){
            try {
                srv.connect();
                logger.info( "Mobile Device Information: ");
                logger.info( "  Manufacturer  : " + srv.getDeviceInfo().getManufacturer());
                logger.info( "  Model         : " + srv.getDeviceInfo().getModel());
                logger.info( "  Serial No     : " + srv.getDeviceInfo().getSerialNo());
                logger.info( "  IMSI          : " + srv.getDeviceInfo().getImsi());
                logger.info( "  S/W Version   : " + srv.getDeviceInfo().getSwVersion());
                logger.info( "  Battery Level : "+ srv.getDeviceInfo().getBatteryLevel()+"%");
                logger.info( "  Signal Level  : "+ srv.getDeviceInfo().getSignalLevel()+"%");
            }
            catch (PortInUseException e)
            {
                // The retry has no limit: while the port stays busy the thread keeps looping once
                // a second, and an interrupt during the sleep is swallowed so the retry goes on.
                logger.warn(e.getMessage(), e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                }
                continue;
            }
            catch (Exception e)
            {
                // Any failure other than a busy port is logged and ends the loop, so the send loop
                // below still runs on a service that may not be connected.
                logger.warn(e.getMessage(), e);
            }
            break;
        }
        // Send a message synchronously.
        for(int i=0;i<phoneNumber.length;i++)
        {
            // Each phone gets its own message object with identical encoding, status-report and
            // validity settings; a failure for one number is logged and the loop moves on to the
            // next.
            COutgoingMessage msg = new COutgoingMessage(phoneNumber[i], message);
            msg.setMessageEncoding(3); 
            msg.setStatusReport(true);
            msg.setValidityPeriod(8);
            try {
                srv.sendMessage(msg);
                logger.info("Sent to " + phoneNumber[i]);
            }
            catch (Exception e) {
                logger.warn(e.getMessage(), e);
            }
        }
        // Disconnect
        try {
            // Disconnect is attempted even after a failed connect or send; its errors are only
            // logged.
            srv.disconnect();
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
        }
        
        // Returns the number of phones given, whether or not each message went out.
        return phoneNumber.length;
    }
    public String getFailedPhones(long smsID) {
        return null;
    }

    /**
     * Arguments are the device path, the baud rate, then the phones; with exactly two arguments
     * the phone array is empty, so the modem is only connected and disconnected. System.exit ends
     * the process regardless of any threads still running.
     */
    public static void main(String[] args) {
        SendByModem sm = new SendByModem();
        sm.setDevice(args[0]);
        sm.setBaudRate(Integer.parseInt(args[1]));
        String phs[] = new String[args.length-2];
        for(int i=0; i<phs.length; i++)
            phs[i] = args[i+2];
        sm.send(phs, "Hello, 测试");
        System.exit(0);
    }

    /**
     * @return the baudRate
     */
    public int getBaudRate() {
        return baudRate;
    }

    /**
     * @param baudRate the baudRate to set
     */
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * @return the device
     */
    public String getDevice() {
        return device;
    }

    /**
     * @param device the device to set
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * @return the manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * @param manufacturer the manufacturer to set
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return the simPin
     */
    public String getSimPin() {
        return simPin;
    }

    /**
     * @param simPin the simPin to set
     */
    public void setSimPin(String simPin) {
        this.simPin = simPin;
    }

    /**
     * @return the simPin2
     */
    public String getSimPin2() {
        return simPin2;
    }

    /**
     * @param simPin2 the simPin2 to set
     */
    public void setSimPin2(String simPin2) {
        this.simPin2 = simPin2;
    }

    /**
     * @return the smscNumber
     */
    public String getSmscNumber() {
        return smscNumber;
    }

    /**
     * @param smscNumber the smscNumber to set
     */
    public void setSmscNumber(String smscNumber) {
        this.smscNumber = smscNumber;
    }

    /* (non-Javadoc)
     * @see cn.org.ralrivel.sms.SendSMS#getPhonesFromDB()
     */
    public HashMap<String, StringBuilder> getPhonesFromDB() {
        return null;
    }
}
