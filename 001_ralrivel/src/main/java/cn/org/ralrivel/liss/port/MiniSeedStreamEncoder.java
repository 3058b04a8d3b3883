/*
 * Packs streams of per-channel sample frames into Steim-compressed miniSEED records.
 * readMiniSeedRecord pulls frame batches from the DataFrameInput and appends each frame to a
 * per-ChannelLocator buffer kept across calls. It has the shared GenericCompressMiniSeedRecord
 * emit records when a buffer grows past its threshold or a frame does not start where the buffered
 * samples end. Emitted records collect in outVec until the batch is done. They are then joined
 * into one array, and each 512-byte record is stamped with a running six-digit sequence number.
 * One cmsr and one outVec serve all channels and are reconfigured for each record.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.seis.ChannelLocator;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MiniSeedStreamEncoder {
    static Logger logger =
            Logger.getLogger(MiniSeedStreamEncoder.class);
    static private DecimalFormat fmt = new DecimalFormat("000000");
    /**
     * Current sequence
     */
    private int seq = 0;
    /**
     * Static, so setMaxSamplesInMiniSeed changes the cap for every instance; it bounds each
     * buffer's nextMaxSamplesInMiniSeed.
     */
    static int maxSamplesInMiniSeed = 1500;
    private short steimLevel = 2;
    private short dframes = 7;
    private GenericCompressMiniSeedRecord cmsr =
            new GenericCompressMiniSeedRecord(steimLevel, dframes);
    private DataFrameInput dataFrameInput;
    /**
     * Maps each ChannelLocator to its Buffer; entries are never removed, so samples not yet
     * encoded carry over to the next call.
     */
    private Hashtable bufferTable = new Hashtable();
    /**
     * Records produced during one readMiniSeedRecord call, in emission order, drained by
     * getTotalBytes.
     */
    private Vector outVec = new Vector();

    /**
     * Constructor of MiniSeedStreamEncoder class
     */
    public MiniSeedStreamEncoder() {
    }

    public void setDataFrameInput(DataFrameInput in) {
        dataFrameInput = in;
    }

    public MiniSeedStreamEncoder(DataFrameInput in) {
        dataFrameInput = in;
    }

    /**
     * Sets the max number of samples in a MiniSeed record.
     */
    public void setMaxSamplesInMiniSeed(int maxSamples) {
        maxSamplesInMiniSeed = maxSamples;
    }

    /**
     * Sets the level of Steim compression.
     */
    public void setSteimLevel(short steimLevel) {
        // Stores the level returned by getSteimLevel; the compressor in cmsr is replaced only by
        // setSteimInfo.
        this.steimLevel = steimLevel;
    }

    public void setSteimInfo(short steimLevel,
                             short dframes) {
        this.steimLevel = steimLevel;
        this.dframes = dframes;
        // The level and frame count take effect through a new compressor built with them.
        cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);
    }

    public void close() throws IOException {
        dataFrameInput.close();
    }

    public final byte[] readMiniSeedRecord() throws IOException {

        DataFrame[] dfs = (DataFrame[]) null;
        Buffer buffer = null;
        boolean bGaps = false,
                bExceed = false;

        // Drops anything left from a previous call before collecting new records.
        outVec.removeAllElements();

        while (true) {
            dfs = dataFrameInput.readDataFrame();
            // A null batch is logged and the loop reads again; the method returns only once a
            // batch causes at least one record to be emitted.
            if (dfs == null)
                logger.warn("In MiniSeedInputStream, readDataFram return NULL");
            else {
                if( dfs[0].flag != 0 )
                    logger.info(dfs[0]);
                bExceed = false;
                for (int j = 0; j < dfs.length; j++) {
                    /////////////////////////////////////
                    //  THIS IS FOR DEBUGGING PURPOSE  //
                    /////////////////////////////////////
                    if (logger.isDebugEnabled() &&
                        j == 0 &&
                        dfs[j].getChannelLocator().getChanCode().equals("BHE"))
                        logger.info(dfs[j].toString());
                    /////////////////////////////////////////////////////
                    //  FIND CORRESPONDING BUFFER FOR CHANNELLOCATOR   //
                    /////////////////////////////////////////////////////
                    buffer = getBuffer(dfs[j].getChannelLocator());

                    // The calibration value of the first nonzero flag is kept while flags stay
                    // nonzero; a zero flag clears it, and the state goes into each record's
                    // activity flags.
                    if (!buffer.calibrateFlag && dfs[j].flag != 0) {
                        buffer.calibrateFlag = true;
                        buffer.caliVal = dfs[j].flag;
                    }
                    if (dfs[j].flag == 0) {
                        buffer.calibrateFlag = false;
                        buffer.caliVal = 0;
                    }
                    // An empty buffer takes its start time from the frame (seconds to
                    // milliseconds, plus nanoseconds), so the continuity test below matches the
                    // first frame.
                    if (buffer.bufLen == 0) {
                        buffer.startTime.setTime(dfs[j].time * 1000L);
                        buffer.startTime.setNanos((int)dfs[j].ns);
                    }
                    // The time after the last buffered sample is start plus bufLen*1000/sampRate
                    // ms. E.g. start 10,000 ms with 200 samples at 20 Hz gives 20,000 ms, so a
                    // frame stamped 20 s, 0 ns is appended. A frame at 21 s is a gap and one at 19
                    // s an overlap; both go to addGapsDataOut.
                    if (buffer.startTime.getTime() +
                        (buffer.bufLen * 1000 / dfs[j].sampRate) ==
                        (dfs[j].time * 1000L + dfs[j].ns / 1000000L)) {
                        /////////////////////////////////////////////
                        //  BUFFER DATA KEEP IN CORRESPONDING       //
                        //  BUFFER TILL:                            //
                        //      1) BUFFER DATA TIME SPAN > LIMIT    //
                        //      2) TIME GAP HAPPEN                  //
                        /////////////////////////////////////////////
                        if (logger.isDebugEnabled())
                            logger.debug("buffer.bufLen= " + buffer.bufLen +
                                         "\tdata.length=" + dfs[j].data.length);
                        System.arraycopy(dfs[j].data, 0, buffer.buf,
                                         buffer.bufLen,
                                         dfs[j].data.length);
                        buffer.bufLen += dfs[j].data.length;
                        // Encodes one record at a time until the buffer is back at or under the
                        // threshold, which addExceedDataOut resets after each record.
                        while (buffer.bufLen > buffer.nextMaxSamplesInMiniSeed) {
                            bExceed = true;
                            addExceedDataOut(dfs[j], buffer);
                        }
                    } else if (buffer.startTime.getTime() +
                               (buffer.bufLen * 1000 / dfs[j].sampRate) <
                               (dfs[j].time * 1000L + dfs[j].ns / 1000000L)) {
                        bGaps = true;
                        addGapsDataOut(dfs[j], buffer);
                    } else {
                        bGaps = true;
                        addGapsDataOut(dfs[j], buffer);
                    }
                }
                // Returns only after the whole batch has been placed, so records for several
                // channels can be joined in one result.
                if (bExceed || bGaps) {
                    if (logger.isDebugEnabled())
                        logger.info("Size of Buffer " + buffer.bufLen +
                                    ", bExceed=" + bExceed + ", bGaps=" +
                                    bGaps);
                    if(dfs == null) return null;
                    dfs = (DataFrame[]) null;
                    buffer = null;
                    return fixSeq(getTotalBytes());
                }
            }
        }
    }

    private void addExceedDataOut(DataFrame df, Buffer buffer) throws IOException {
        ///////////////////////////////////
        //  SOME CONFIGURATION  BEFORE   //
        ///////////////////////////////////
        cmsr.setStartTime(new TimeStamp(buffer.startTime.getTime()));
        cmsr.setSampleRate(df.sampRate);
        ChannelLocator cl = df.getChannelLocator();
        cmsr.setStationInfo(cl.getNetCode(),
                            cl.getStationCode(),
                            cl.getLocID(),
                            cl.getChanCode());
        if (buffer.calibrateFlag) {
            cmsr.setActivityFlag(1);
            cmsr.setCaliFlag(buffer.caliVal);
        } else
            cmsr.setActivityFlag(0);
        // Encodes as many leading samples as fit in one record and returns that count; the rest
        // are shifted to the front and the start time advances by their duration.
        int nSamps = cmsr.encodeOneMiniSeedRecord(buffer.buf, buffer.bufLen);
        System.arraycopy(buffer.buf,
                         nSamps,
                         buffer.buf,
                         0,
                         buffer.bufLen - nSamps);
        buffer.bufLen -= nSamps;
        buffer.startTime.setTime(buffer.startTime.getTime() +
                                    (nSamps * 1000 / df.sampRate));
        outVec.add(cmsr.getBytes());
        // The next threshold is the record just made plus 50 samples, capped by
        // maxSamplesInMiniSeed; e.g. 1180 samples gives 1230, while 1480 gives 1530, cut to 1500.
        buffer.nextMaxSamplesInMiniSeed = nSamps + 50;
        if (buffer.nextMaxSamplesInMiniSeed > maxSamplesInMiniSeed)
            buffer.nextMaxSamplesInMiniSeed = maxSamplesInMiniSeed;
        if (logger.isDebugEnabled())
            logger.debug("buffer.nextMaxSamplesInMiniSeed: " +
                         buffer.nextMaxSamplesInMiniSeed);
    }

    private void addGapsDataOut(DataFrame df, Buffer buffer) throws IOException {
        cmsr.setStartTime(new TimeStamp(buffer.startTime.getTime()));
        cmsr.setSampleRate(df.sampRate);
        ChannelLocator cl = df.getChannelLocator();
        cmsr.setStationInfo(cl.getNetCode(),
                            cl.getStationCode(),
                            cl.getLocID(),
                            cl.getChanCode());
        if (buffer.calibrateFlag) {
            cmsr.setActivityFlag(1);
            cmsr.setCaliFlag(buffer.caliVal);
        } else
            cmsr.setActivityFlag(0);
        // Encodes the whole buffer, possibly as several records, and returns the samples written;
        // any shortfall is only logged.
        int nSamps = cmsr.encodeMiniSeedRecord(buffer.buf, buffer.bufLen);
        if (nSamps != buffer.bufLen)
            logger.error(new Date() + ":\tError in handle gaps data" +
                         " in addGapsDataOut(" + 
                         ")");
        outVec.add(cmsr.getTotalBytes());
        // The buffer is restarted with just the current frame's samples and timestamp.
        System.arraycopy(df.data, 0, buffer.buf, 0, df.data.length);
        buffer.bufLen = df.data.length;
        buffer.startTime.setTime(df.time * 1000L);
        buffer.startTime.setNanos((int)df.ns);
    }

    private byte[] getTotalBytes() {
        // Two passes: first sum the record lengths, then copy the records in order into one array.
        Enumeration enumeration = outVec.elements();
        int nTotal = 0;
        while (enumeration.hasMoreElements()) {
            byte[] msBytes = (byte[]) enumeration.nextElement();
            nTotal += msBytes.length;
        }
        // Returns null when no record bytes were collected.
        if(nTotal == 0) return null;
        byte[] totalBytes = new byte[nTotal];
        int count = 0;
        byte[] msBytes = null;
        enumeration = outVec.elements();
        while (enumeration.hasMoreElements()) {
            msBytes = (byte[]) enumeration.nextElement();
            System.arraycopy(msBytes, 0, totalBytes, count, msBytes.length);
            count += msBytes.length;
        }
        outVec.removeAllElements();
        enumeration = null;
        return totalBytes;
    }

    /**
     * Writes the sequence as six ASCII digits into the first six bytes of each 512-byte record,
     * the sequence field of a miniSEED fixed header. E.g. 1536 bytes with seq 41 get 000041,
     * 000042 and 000043 at offsets 0, 512 and 1024. Null or empty input returns null.
     */
    private byte[] fixSeq(byte[] miniSeedFrame) {
        if (miniSeedFrame == null || miniSeedFrame.length == 0) return null;
        for (int indx = 0; indx < miniSeedFrame.length; indx += 512) {
            System.arraycopy(fmt.format(seq).getBytes(),
                             0,
                             miniSeedFrame,
                             indx,
                             6);
            incSeq();
        }
        return miniSeedFrame;
    }

    private void incSeq() {
        // Wraps from 999999 back to 0, so the value always fits six digits.
        seq = (seq + 1) % 1000000;
    }

    private Buffer getBuffer(ChannelLocator chanLocator) {
        // The lookup relies on ChannelLocator's equals and hashCode; an unseen locator gets a new
        // empty Buffer.
        Buffer buffer = (Buffer) bufferTable.get(chanLocator);
        if (buffer == null) {
            buffer = new Buffer();
            bufferTable.put(chanLocator, buffer);
        }
        return buffer;
    }

    private Date getStdDate() {
        return new Date();
    }

    public short getSteimLevel() {
        return steimLevel;
    }

}
