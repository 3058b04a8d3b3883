/*
 * Writes one line per incoming MiniSEED record, holding its header fields and a delay figure, to a
 * file and to standard error. The constructor opens the output file and logs in with LissClient
 * only to expand a "*" station list. It then quits that session, creates an SSSPort and registers
 * this object as its listener, so records reach miniSeedEvent through the port's events. main
 * parses options and station codes, builds the recorder and sleeps for the requested number of
 * seconds. It then calls quit to detach the listener and close the file before exiting.
 */
package cn.org.ralrivel.liss.util;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.liss.port.sss.SSSPort;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.util.Date;

import org.apache.log4j.Logger;

public class DelayRecord  implements MiniSeedPortEventListener

{
    static Logger logger = Logger.getLogger(DelayRecord.class.getName());

    private String host = null;
    private String user = null;
    private String password = null;
    /**
     * Opened by init, which the constructor calls first, written by miniSeedEvent and closed by
     * quit.
     */
    private PrintWriter pw = null;
    private String filename = null;
    /**
     * Run length in seconds; main uses its own copy for the sleep, and the instance does not
     * otherwise read this field.
     */
    private int second = 0;
    private String[] stnCodes = null;
    /**
     * Used only during construction, including through getAllStationList; the constructor quits it
     * before the port is created.
     */
    private LissClient lissClient = null;

    private SSSPort cPort = null;

    public DelayRecord(String host, String user, String password,
                       String filename, int second,
                       String[] stnCodes)
    {
        this.host = host;
        this.user = user;
        this.password = password;
        this.filename = filename;
        this.second = second;
        this.stnCodes = stnCodes;

        // The file is opened before connecting, so a bad path aborts construction with
        // IllegalStateException before any network call.
        init();
        connectServer();
        // A "*" is expanded only when it is the first code; getAllStationList returns null if the
        // lookup fails, leaving this.stnCodes null.
        if (stnCodes[0].equals("*")) {
            this.stnCodes = getAllStationList();
        }
        // Any failure here is logged and construction continues, including the
        // NullPointerException raised when connectServer left lissClient null.
        try {
            lissClient.quit();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }

        // Server port: setting liss.port, 5000 by default, here and in connectServer.
        cPort = new SSSPort(host, Integer.getInteger("liss.port", 5000), user, password, stnCodes);
        // The port was built from the constructor's stnCodes argument, so a "*" reaches SSSPort as
        // given while the expanded list stays in this.stnCodes. Registering this listener is what
        // routes records to miniSeedEvent.
        cPort.addMiniSeedPortEventListener(this);
    }

    public DelayRecord(String host, String user, String password,
                       String filename, int second,
                       String stnCode)
    {
        this(host, user, password, filename, second, new String[] {stnCode});
    }

    public void init() {
        try{
            // Any failure to open the file is logged and rethrown as IllegalStateException.
            pw = new PrintWriter(new FileOutputStream(filename));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException("Cannot open output file " + filename, e);
        }
    }

    /**
     * Wall-clock now, the reference time for the delay computed in miniSeedEvent.
     */
    public Date getSTDtime(){
        return (new Date());
    }

    public String[] getAllStationList() {
        // Any exception from the server call is logged and null is returned instead.
        String[] stns = (String[])null;
        try {
            stns = lissClient.getAllStationCode();
        } catch(Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }

        return stns;
    }

    /**
     * Writes the record's header fields and the seconds between its end
     * time and the current time.
     *
     * @param me MiniSeedPortEvent
     */
    public void miniSeedEvent(MiniSeedPortEvent me) {
        GenericMiniSeedRecord gmsr = me.getGenericMiniSeedRecord();
        // Each line is built from two print calls finished by println(delay): sequence,
        // net/stn/loc/chan, start time, sample count and delay, separated by tabs.
        pw.print(new StringBuffer().append(gmsr.getSequenceNumber())
                                   .append(" / ").append(gmsr.getNetwork())
                                   .append("/").append(gmsr.getStation())
                                   .append("/").append(gmsr.getLocID())
                                   .append("/").append(gmsr.getChannel())
                                   .append("\t").toString());
        pw.print(new StringBuffer().append(gmsr.getStartTime()).append("\t").
                 append(gmsr.getNumSamples()).append("\t").toString());
        // The same fields are echoed to standard error as well as to the file.
        System.err.print(new StringBuffer().append(gmsr.getSequenceNumber()).
                         append(" / ").append(gmsr.getNetwork()).append("/").
                         append(gmsr.getStation()).append("/").append(gmsr.
                getLocID()).
                         append("/").append(gmsr.getChannel()).append("\t").
                         toString());
        System.err.print(new StringBuffer().append(gmsr.getStartTime()).append(
                "\t").append(gmsr.getNumSamples()).append("\t").toString());
        // Start time minus now is turned from milliseconds into whole seconds, truncating toward
        // zero, then the record's duration is added as samples over sample rate cast to int. For a
        // record starting 10 s ago with 100 samples at 20 Hz, this gives -10 + 5 = -5. The value
        // is the record end time minus now, so past data gives a negative delay.
        long delay = (gmsr.getStartTime().getTime() - getSTDtime().getTime()) /
                     1000 + (int) (gmsr.getNumSamples() / gmsr.getSampleRate());
        pw.println(delay);
        System.err.println(delay);
    }



    public void quit(){
        // The listener is removed before pw is closed; the 2-second pause comes between the two
        // steps, and an interrupt just ends the pause early.
        cPort.removeMiniSeedPortEventListener(this);
        try{
            Thread.currentThread().sleep(2000);
        }catch(InterruptedException e){
        }
        pw.close();
    }

    /**
     * Failures are logged and not rethrown, so afterwards lissClient may be unconnected or, if its
     * constructor threw, still null; the constructor goes on regardless.
     */
    public void connectServer() {
        try {
            lissClient = new LissClient(host, Integer.getInteger("liss.port", 5000));

            logger.info(new StringBuffer().append("NetSeisIP version is: ").append(lissClient.getVersion()).toString());

            lissClient.login(user, password);

        } catch (ConnectException cEx) {
            logger.warn(new StringBuffer().append(
                    "Caught ConnectionException : ").append(stnCodes[0]).append("--").append(cEx.getMessage()).toString());
        } catch (IOException ex) {
            logger.warn(new StringBuffer().append("Caught IOException: ").
                                      append(ex.getMessage()).toString());
        } catch (LissException ex) {
            logger.warn(new StringBuffer().append("Caught LissException: ").
                                      append(ex.getMessage()).toString());
        }
    }

    public static void main(String[] args) {
        String host = null;
        String user = null;
        String password = null;
        String filename = null;
        int second = 0;
        boolean bDiv = false;
        String[] stnCodes = (String[])null;

        LongOpt[] longopts = new LongOpt[6];
        longopts[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null, 0);
        longopts[1] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 1);
        longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 2);
        longopts[3] = new LongOpt("password", LongOpt.REQUIRED_ARGUMENT, null,
                                  3);
        longopts[4] = new LongOpt("fileName", LongOpt.REQUIRED_ARGUMENT, null,
                                  4);
        longopts[5] = new LongOpt("second", LongOpt.REQUIRED_ARGUMENT, null, 5);

        // The long options' values 0 to 5 share cases with the short letters, so -h and --host
        // both set host; an unknown option yields '?' and prints usage.
        Getopt g = new Getopt("Reader", args, "?h:u:p:f:s:d", longopts);
        int c = 0;
        while ( (c = g.getopt()) != -1) {
            switch (c) {
                case 0:
                case '?':
                    usage();
                    System.exit( -1);
                    break;
                case 1:
                case 'h':
                    host = g.getOptarg();
                    break;
                case 2:
                case 'u':
                    user = g.getOptarg();
                    break;
                case 3:
                case 'p':
                    password = g.getOptarg();
                    break;
                case 4:
                case 'f':
                    filename = g.getOptarg();
                    break;
                case 5:
                case 's':
                    // A non-integer -s value is logged and exits with status 0.
                    try {
                        second = Integer.parseInt(g.getOptarg());
                    } catch (NumberFormatException nfEx) {
                        logger.error("-s option should use Integer");
                        System.exit(0);
                    }
                    break;
            }
        }

        // second must be nonzero, so a run length of 0 counts as missing and exits with usage.
        if (host == null || user == null
            || password == null || filename == null || second == 0) {
            usage();
            System.exit( -1);
        }
        // Arguments left after the options are the station codes, and at least one is required.
        int ind = g.getOptind();
        int stnCount = args.length - ind;
        if (stnCount == 0) {
            usage();
            System.exit( -1);
        }
        stnCodes = new String[stnCount];
        for (int i = ind; i < args.length; ++i) {
            stnCodes[i - ind] = args[i];
        }

        DelayRecord delayRecord = new DelayRecord(host, user, password,
                filename, second,
                stnCodes);
        try {
            // The recorder runs for the given number of seconds (for example -s 3600 waits one
            // hour) before quitting.
            Thread.currentThread().sleep(second * 1000);
        } catch (java.lang.InterruptedException e) {
        }
        delayRecord.quit();
        // The explicit exit ends the process even if non-daemon threads are still running.
        System.exit(0);
    }

    public static void usage() {
        System.out.println("Usage: java -cp DelayRecord.jar " +
                           "[options] stn1 stn2 stn3 stn4 ... stnN");
        System.out.println();

        System.out.println("  -h, --host host           Server Name");
        System.out.println("  -u, --user user           userName");
        System.out.println("  -p, --password password   password");
        System.out.println("  -f, --filename filename   logger file name");
        System.out.println("  -s, --second second       seconds");
        System.out.println("  stn can be use *");
        System.out.println("Examples: ");
        System.out.println(
                "  java -jar DelayRecord.jar -h 192.168.4.200 -u user -p dummy -f c:\\temp\\test -s 3600  BJT SSE");
    }
}
