/*
 * Sends SMS through a gateway SDK client and turns its integer reply code into log text. The
 * client is a static field created lazily on the first send from serialNO and sdkKey, so all
 * instances share it. Key changes made after that creation do not rebuild it. Both send variants
 * return the phone count when the reply is 0 and 0 otherwise. getFailedPhones reads the client's
 * status reports for a single sequence identifier, and getPhonesFromDB always returns null.
 */
package cn.org.ralrivel.sms;

import cn.ld.sdk.client.api.Client;
import cn.ld.sdk.client.api.StatusReport;
import cn.org.ralrivel.util.Log4jConfig;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class UnivetroGW implements SendSMS {
    static Logger logger = Logger.getLogger(UnivetroGW.class);
    /**
     * Shared by every instance and never reset; if creation fails it stays null, and the next send
     * tries again.
     */
    private static Client client = null;
    
    private String serialNO = "SERIAL_NO_PLACEHOLDER";
    private String password = "PASSWORD_PLACEHOLDER";
    private String sdkKey = "SDK_KEY_PLACEHOLDER";

    public UnivetroGW() {
    }

    private void init()
    {
        try {
            // The null check means only the first successful creation counts; serialNO and sdkKey
            // are read just at that moment.
            if(client==null)
                client = new Client(serialNO, sdkKey);
        }
        catch (Exception e) {
            // A failed creation is only logged, leaving the client null for the send call that
            // follows.
            logger.warn(e.getMessage(), e);
        }
    }
    /* (non-Javadoc)
     * @see cn.org.ralrivel.sms.SendSMS#send(java.lang.String[], java.lang.String)
     */
    public int send(String[] phones, String msg) {
        init();
        int reply = client.sendSMS(phones, msg, 5);
        // The reply is logged as text before the result is chosen, so every outcome, success
        // included, appears in the log.
        logger.info(getReplyString(reply));
        // All-or-nothing count: reply 0 with 3 phones returns 3, and any other code returns 0.
        if(reply==0)
            return phones.length;
        return 0;
    }

    public int send(String[] phones, String msg, long smID) {
        init();
        // Unlike the two-argument send, this passes the charset name GBK and the caller's smID;
        // getFailedPhones later uses that smID to pick out the status reports for this message.
        int reply = client.sendSMSEx(phones, msg, "", "GBK", 5, smID);
        logger.info(getReplyString(reply));
        if(reply==0)
            return phones.length;
        return 0;
    }
    
    /**
     * Collects the mobile of every status report whose sequence ID equals smsID and that is not
     * DELIVRD, each followed by ';', for example "a;b;". Returns "" if none match or on any
     * error, including when no client exists yet.
     */
    public String getFailedPhones(long smsID) {
        StringBuilder sb = new StringBuilder(512);
        try {
            List<StatusReport> list = client.getReport();
            for (StatusReport sr : list)
            {
                // A report with a null status also counts as failed, because the constant is the
                // receiver of equals; a phone reported twice for the same ID is listed twice.
                if(sr.getSeqID()==smsID && !"DELIVRD".equals(sr.getReportStatus()))
                {
                    sb.append(sr.getMobile());
                    sb.append(";");
                }
            }
        }
        catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return sb.toString();
    }

    public HashMap<String, StringBuilder> getPhonesFromDB() {
        return null;
    }

    /**
     * Maps a gateway reply code to log text that starts with "reply=" and the code. For example, 0
     * gives the success text, while an unlisted code such as 42 gives "reply=42, unknown reply
     * code.". Codes -1901 and -1902 share one text.
     */
    private String getReplyString(int reply)
    {
        switch(reply)
        {
            case -9025: return String.format("reply=%d,  timeout for client sdk5.", reply);
            case -9024: return String.format("reply=%d,  wrong format for recharge card password. ", reply);
            case -9023: return String.format("reply=%d,  wrong format for recharge card number. ", reply);
            case -9022: return String.format("reply=%d,  wrong sms ID. ", reply);
            case -9020: return String.format("reply=%d,  wrong format for mobile phone.", reply);
            case -9019: return String.format("reply=%d,  wrong format for sms priority.", reply);
            case -9018: return String.format("reply=%d,  wring format for extend number", reply);
            case -9017: return String.format("reply=%d,  wrong format for sms content.", reply);
            case -9016: return String.format("reply=%d,  sms package size is too big.", reply);
            case -9014: return String.format("reply=%d,  wrong format for zip code.", reply);
            case -9013: return String.format("reply=%d,  wrong format for phone number.", reply);
            case -9012: return String.format("reply=%d,  wrong format for contact name.", reply);
            case -9011: return String.format("reply=%d,  wrong fax number.", reply);
            case -9010: return String.format("reply=%d,  wrong company engish shortname.", reply);
            case -9009: return String.format("reply=%d,  wrong company engish name.", reply);
            case -9008: return String.format("reply=%d,  wrong email.", reply);
            case -9007: return String.format("reply=%d,  wrong company chinese shortname.", reply);
            case -9006: return String.format("reply=%d,  wrong company chinese name.", reply);
            case -9005: return String.format("reply=%d,  wrong company address.", reply);
            case -9003: return String.format("reply=%d,  wrong format for client key.", reply);
            case -9002: return String.format("reply=%d,  wrong password.", reply);
            case -9001: return String.format("reply=%d,  wrong serial NO format.", reply);

            case -1901: return String.format("reply=%d,  database update failed.", reply);
            case -1902: return String.format("reply=%d,  database update failed.", reply);

            case -1135: return String.format("reply=%d,  recharge amount is invalid.", reply);
            case -1134: return String.format("reply=%d,  recharge status is invalid", reply);
            case -1133: return String.format("reply=%d,  recharge card bind failed.", reply);
            case -1132: return String.format("reply=%d,  password of recharge card is invalid.", reply);
            case -1131: return String.format("reply=%d,  recharge card is invalid", reply);

            case -1108: return String.format("reply=%d,  serialNO is suspended 3.", reply);
            case -1107: return String.format("reply=%d,  serialNO is suspended 1.", reply);
            case -1105: return String.format("reply=%d,  serialNO is not active.", reply);
            case -1104: return String.format("reply=%d,  route is off, contect admin.", reply);
            case -1103: return String.format("reply=%d,  wrong serialNO key", reply);
            case -1100: return String.format("reply=%d,  wrong serialNO.", reply);

            case -190: return String.format("reply=%d,  data operate failed", reply);
            case -126: return String.format("reply=%d,  route information failed.", reply);
            case -122: return String.format("reply=%d,  number logout failed", reply);
            case -117: return String.format("reply=%d,  Univetro sent failed", reply);
            case -113: return String.format("reply=%d,  recharge failed", reply);
            case -110: return String.format("reply=%d,  serial NO. register failed", reply);
            case -104: return String.format("reply=%d,  requestment out of limit.", reply);
            case -101: return String.format("reply=%d,  command not support.", reply);
            case -2: return String.format("reply=%d,  client failed", reply);
            case -1: return String.format("reply=%d,  server failed", reply);
            case 0: return String.format("reply=%d,  Univetro sent successfully", reply);
            case 101: return String.format("reply=%d,  client network failed.", reply);
            case 303: return String.format("reply=%d,  sms sent failed own to client network, sms status is unknown.", reply);
            case 305: return String.format("reply=%d,  server reply the wrong code.", reply);
            case 307: return String.format("reply=%d,  wrong format for target mobile phone, phone must start with 1 or 0.", reply);
            case 308: return String.format("reply=%d,  new password must be numbers.", reply);
            case 999: return String.format("reply=%d,  high frequency of operation.", reply);
            default: return String.format("reply=%d, unknown reply code.", reply);
        }
    }

    /**
     * @return the serialNO
     */
    public String getSerialNO() {
        return serialNO;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param serialNO the serialNO to set
     */
    public void setSerialNO(String serialNO) {
        this.serialNO = serialNO;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the sdkKey
     */
    public String getSdkKey() {
        return sdkKey;
    }

    /**
     * @param sdkKey the sdkKey to set
     */
    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static void main(String[] args) throws Exception {
        // Logging is configured from a properties file before sending, so the reply text from send
        // is written out; with no argument nothing is sent.
        Log4jConfig.loadForMain("EQIMAlert.properties");
        UnivetroGW gw = new UnivetroGW();
        if(args.length>0){
            // Sends one fixed text to the first argument through the smID variant, using
            // identifier 3.
            gw.send(new String[] {args[0]}, "1。000,000【示例机构】", 3);
        }
    }

}
