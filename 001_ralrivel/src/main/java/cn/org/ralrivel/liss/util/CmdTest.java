/*
 * Command-line harness that connects to a LISS server through LissClient, runs one chosen request
 * against it and logs what comes back. main reads the command, host, port, user and password from
 * the first five arguments and treats any further arguments as station or ID codes. It then calls
 * connectServer, which must run first because every test method uses the lissClient that
 * connectServer creates. After the chosen method returns, main calls quit to end the session; an
 * IOException or LissException anywhere skips quit and is only logged.
 */
package cn.org.ralrivel.liss.util;

import cn.org.ralrivel.liss.client.BufferInfo;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissTransferType;
import cn.org.ralrivel.liss.message.LocationSMS;
import cn.org.ralrivel.liss.message.MessageParseException;
import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.liss.message.SystemLog;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class CmdTest {
    static Logger logger = Logger.getLogger(CmdTest.class.getName());

    /**
     * Set only by connectServer and null before it, so every other instance method needs
     * connectServer to have run first.
     */
    private LissClient lissClient;

    public CmdTest() { }

    public void connectServer(String host, int port, String user, String passwd) throws IOException, LissException {
        lissClient = new LissClient(host, port);

        // The transfer type and both passive-mode flags are set only after login succeeds; a
        // failed login throws before any of them is set.
        lissClient.login(user, passwd);
        lissClient.setType(LissTransferType.BINARY);
        lissClient.setServerPassiveMode(true);
        lissClient.setRtServerPassiveMode(true);
        logger.info("Set transfer   type");
    }

    public void quit() throws IOException, LissException {
        lissClient.quit();
    }

    public void test_slst() throws IOException, LissException {
        String[] stns = lissClient.getAllStationCode();

        for (int i = 0; i < stns.length; ++i) {
            logger.info(stns[i]);
        }
    }

    public void test_geti(String stnCode) throws IOException, LissException {
        BufferInfo bufferInfo = lissClient.getBufferInfo(stnCode);
        logger.info(bufferInfo);
    }

    /**
     * Fetches the single MiniSEED record with sequence ID 000064 for the given station and writes
     * its bytes to a fixed file, replacing any earlier contents.
     */
    public void test_getm(String stnCode) throws IOException, LissException {
        BufferInfo bufferInfo = lissClient.getBufferInfo(stnCode);

        bufferInfo.getAllSeqNumber();
        FileOutputStream fos = new FileOutputStream("c:/temp/try.mseed1");
        String[] stns = new String[1];
        String[] ids = {"000064"};
        stns[0] = stnCode;
        byte[] bytes;
        bytes = lissClient.getOneMiniSeedRecord(stns, ids);
        fos.write(bytes);
        fos.flush();
        fos.close();
    }

    public void test_setm(String stnCode) throws IOException, LissException {
        FileInputStream fis = null;
        byte[] bytes = new byte[512];
        int[] index = {40, 5, 7,3,2,10,9,13,1};
        index = new int[50];
        for (int i = 41; i > 0; i--) {
            index[i] = (int)(50 * Math.random());
        }
        index[0] = 0;
        // Only one pass runs and index[0] is forced to 0, so the record uploaded is the first 512
        // bytes of the file; the random indexes filled above are not read.
        for (int i = 0; i < 1; i++) {
            fis = new FileInputStream("c:/temp/try.mseed");
            // Records are 512 bytes each, so the byte offset is index times 512; for an index of 3
            // that is 1536.
            fis.skip(index[i] * 512);
            fis.read(bytes);
            fis.close();

            lissClient.setOneMiniSeedRecord(bytes);
            GenericMiniSeedRecord.buildMiniSeedRecord(bytes);
        }

        // Logs the station's buffer info after the upload, using the same request as test_geti.
        test_geti(stnCode);
    }

    public void test_sndr(String nID) throws IOException, LissException {
        LocationSMS.Location_Frame lf = new LocationSMS.Location_Frame();
        lf.year = 2004;
        lf.ML = 2.1f;
        lf.lat = 1;
        lf.lon = 20;
        byte[] buf = LocationSMS.buildLocationSMSData(lf);

        Result res = Result.buildResult(true, 5, 0x10028, nID, "192.168.162.234", 0, new Date(), buf);
        // Both array slots hold the same Result object, so one call sends the same location result
        // twice.
        Result[] ress = new Result[2];
        for (int i = 0; i < ress.length; ++i) {
            ress[i] = res;
        }
        lissClient.sendResult("LOC", ress);
    }

    public void test_stat_active(String nID) throws IOException, LissException {
        logger.info("1----");
        logger.info(lissClient.stat_active());
        logger.info("2----");
    }

    public void test_stat_log(String nID) throws IOException, LissException {
        logger.info("1----");
        logger.info(lissClient.stat_log());
        logger.info("2----");
    }

    public void test_sndr_xml(String nID) throws IOException, LissException {
        FileInputStream is = new FileInputStream("/tmp/location.xml");
        ByteArrayOutputStream baOs = new ByteArrayOutputStream(8192);
        byte[] buf = new byte[512];
        int n = 0;
        // Copies the whole file into memory in 512-byte chunks; the loop stops when read returns
        // -1 at end of file.
        while ( (n = is.read(buf)) > 0) {
            baOs.write(buf, 0, n);
        }
        
        byte[] xmlBuf = baOs.toByteArray();
        Result res = Result.buildResult(true, 5, 0x10028, nID, "192.168.162.234", 0, new Date(), xmlBuf);
        Result[] ress = new Result[1];
        for (int i = 0; i < ress.length; ++i) {
            ress[i] = res;
        }
        lissClient.sendResult("LOC", ress);
    }

    public void test_rcvr() throws IOException, LissException {
        // Opens the MONITOR result stream, from which the loop below reads results one after
        // another.
        InputStream monitorInputStream = lissClient.retrieveResult("MONITOR");

        Result res = null;
        // Reads results until the stream fails or is interrupted
        try {
            // The loop has no exit condition, so only an IOException ends it;
            // InterruptedIOException is caught first because it is a subclass of IOException.
            do {
                res = null;
                res = Result.buildResult(monitorInputStream);

                if (res != null) {
                    // Only results of this type are parsed as SystemLog; other types and null
                    // results are skipped, and a parse failure is logged without ending the loop.
                    if (res.getType() == 0x20100) {
                        try {
                            SystemLog lsms = new SystemLog(res);
                            logger.info(new StringBuffer().append("1111").append(lsms.getLog()).append("2222").toString());
                        } catch (MessageParseException mpEx) {
                            logger.warn(mpEx.getMessage(), mpEx);
                        }
                    }
                }
            } while (true);
        } catch (InterruptedIOException iioEx) {
            logger.warn(iioEx.getMessage());
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
    }

    public void test_GMSR() throws IOException {
        FileInputStream fis = null;
        byte[] bytes = new byte[512];
        int[] index = {40, 5, 7,3,2,10,9,13,1};
        fis = new FileInputStream("c:/temp/try.mseed");
        // Offsets are index times 512: 40 * 512 = 20480 for the first record and 5 * 512 = 2560
        // for the second.
        fis.skip(index[0] * 512);
        fis.read(bytes);
        fis.close();
        GenericMiniSeedRecord gmsr1 = GenericMiniSeedRecord.buildMiniSeedRecord(bytes);
        fis = new FileInputStream("c:/temp/try.mseed");
        fis.skip(index[1] * 512);
        fis.read(bytes);
        fis.close();
        GenericMiniSeedRecord gmsr2 = GenericMiniSeedRecord.buildMiniSeedRecord(bytes);
        String s1 = gmsr1.getSequenceNumber();
        String s2 = gmsr2.getSequenceNumber();
        logger.info(new StringBuffer().append(s1).append("  ").append(s2).toString());
    }

    public String test_GETB() throws IOException, LissException {
        return lissClient.gets("*");
    }

    public void Test_GETI(String stnCode) throws IOException, LissException {
        BufferInfo binfo = lissClient.getBufferInfo(stnCode);
        logger.info(binfo);
    }

    public void test_GETL(String stnCode) throws IOException, LissException {
        String[] ids = lissClient.getLostIDInfo(stnCode);
        for (int i = 0; i < ids.length; ++i) {
            logger.info(ids[i]);
        }
    }

    public void test_GETN(String[] stnCode) throws IOException, LissException {
        // The boolean second argument is the only difference from test_GETO; the returned strings
        // are logged one per line.
        String[] ids = lissClient.getBufferInfo(stnCode, true);
        for (int i = 0; i < ids.length; ++i) {
            logger.info(ids[i]);
        }
    }

    public void test_GETO(String[] stnCode) throws IOException, LissException {
        String[] ids = lissClient.getBufferInfo(stnCode, false);
        for (int i = 0; i < ids.length; ++i) {
            logger.info(ids[i]);
        }
    }

    public static void usage() {
        System.out.println("Usage: ");
        System.out.println("cn.org.ralrivel.liss.client.CmdTest cmd remotehost port user password stnCode ");
    }

    public static void main(String[] args) {
        Log4jConfig.loadForMain("CmdTest.properties");
        // Five arguments are required; any command that reads nID[0] also needs a sixth, or it
        // fails with ArrayIndexOutOfBoundsException after connecting.
        if (args.length < 5) {
            System.out.println("Total params: " + args.length);
            usage();
            System.exit(1);
        }

        int base = 0;
        String cmd = args[base];

        String host = args[base + 1];
        int port = Integer.parseInt(args[base + 2]);
        String user = args[base + 3];
        String password = args[base + 4];
        // Everything after the password becomes nID; with exactly five arguments this is an empty
        // array.
        String[] nID = new String[args.length - 5];
        for (int i = 0; i < nID.length; ++i) {
            nID[i] = args[base + 5 + i];
        }

        CmdTest cmdTest1 = new CmdTest();
        try {
            cmdTest1.connectServer(host, port, user, password);
            // Before any command runs, the result of an existence check for a fixed station and
            // sequence ID is printed to standard output.
            System.out.println(cmdTest1.lissClient.isExist("GD/SHT", "001020"));
            // stat_active is tested on its own, outside the else-if chain below; after it runs,
            // the chain is still checked but no branch matches. An unknown command runs nothing
            // and goes straight to quit.
            if (cmd.equals("stat_active")) {
                logger.info("stat-active Result...");
                cmdTest1.test_stat_active(nID[0]);
            }
            if (cmd.equals("stat_log")) {
                logger.info("stat-log Result...");
                cmdTest1.test_stat_log(nID[0]);
            } else if (cmd.equals("SNDR")) {
                logger.info("SNDR Loc Result...");
                cmdTest1.test_sndr(nID[0]);
            } else if (cmd.equals("SNDR_XML")) {
                logger.info("SNDR xml Loc Result...");
                cmdTest1.test_sndr_xml(nID[0]);
            } else if (cmd.equals("RCVR")) {
                logger.info("Rcv Loc Result...");
                cmdTest1.test_rcvr();
            } else if (cmd.equals("GETN")) {
                logger.info("GETN Result...");
                cmdTest1.test_GETN(nID);
            } else if (cmd.equals("GETO")) {
                logger.info("GETO Result...");
                cmdTest1.test_GETO(nID);
            }

            // Reached only when no exception was thrown, so a failing command leaves without
            // calling quit.
            cmdTest1.quit();

            logger.info("cmd test OK.");
        } catch (IOException ex) {
            logger.warn("Caught exception: " + ex.getMessage());
        } catch (LissException lEx) {
            logger.warn("Caught exception: " + lEx.getMessage());
        }
    }
}
