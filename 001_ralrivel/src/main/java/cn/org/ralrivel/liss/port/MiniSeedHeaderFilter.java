/*
 * Rewrites the headers of miniSEED records in place. filter first optionally shifts the start time
 * by a fixed offset, then optionally rounds it to the precision the sample rate needs, then
 * assigns a sequence number from a counter chosen by the orderBy grouping. The byte overload
 * parses a record, runs the same steps and returns the record's bytes. Counters live in tbl for
 * the instance's lifetime, so numbering continues across calls for as long as the filter is
 * reused.
 */
package cn.org.ralrivel.liss.port;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 处理miniseed头标
 */
public class MiniSeedHeaderFilter {
    static Logger logger;

    /**
     * Grouping used for sequence counters; ORDER_BY_ALL has no case in orderBy, so, like any
     * unlisted value, it keeps the empty key and every record shares one counter.
     */
    public static final int ORDER_BY_NONE = 0;
    public static final int ORDER_BY_CHANNEL = 1;
    public static final int ORDER_BY_CHANNEL_BAUD = 2;
    public static final int ORDER_BY_LOC_ID = 3;
    public static final int ORDER_BY_STATION = 4;
    public static final int ORDER_BY_NETWORK = 5;
    public static final int ORDER_BY_ALL = 6;

    private boolean correctStartTime = false;
    private Hashtable tbl = new Hashtable();  // sequence num hashtable
    private int orderBy = ORDER_BY_NONE;
    private Hashtable channelMapping = null;
    private String defaultMappingNetwork = null;
    private String defaultMappingLocID = null;
    private boolean moveToCurrentTime = false;
    private long timeOffset = 0;

    public GenericMiniSeedRecord filter(GenericMiniSeedRecord gmsr) {
        if (moveToCurrentTime) {
            // Keeps the sub-millisecond part: start 10123 ms with 123456700 ns and offset 5000
            // gives 15123 ms and 123*10^6 + 456700 = 123456700 ns.
            long ms = gmsr.getStartTime().getTime() + timeOffset;
            TimeStamp ts = new TimeStamp(ms);
            ts.setNanos((int) (ms % 1000) * 1000000 + gmsr.getStartTime().getNanoSecs() % 1000000);
            gmsr.setStartTime(ts);
        }
        if (correctStartTime) {
            correctStartTime(gmsr);
        }

        orderBy(gmsr);

        return gmsr;
    }

    /**
     * Filters one 512-byte record.
     */
    public byte[] filter(byte[] buf) {
        GenericMiniSeedRecord gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
        // Bytes that do not parse as a record are passed back unchanged.
        return gmsr == null ? buf : filter(gmsr).getBytes();
    }

    /**
     * Moves the records' start times by now - startTime, so data that began at startTime (ms)
     * starts now.
     */
    public void setMoveToCurrentTime(boolean moveToCurrentTime, long startTime) {
        this.moveToCurrentTime = moveToCurrentTime;
        // The offset is taken at call time, even when the flag is false; a startTime one hour ago
        // shifts every record one hour later.
        this.timeOffset = System.currentTimeMillis() - startTime;
    }

    /**
     * 校正miniseed开始时间
     * 得到毫微秒的位数 wei = ceil(log(sps)/log(10)) + 1
     * 剩余位数 ex = 9-wei;
     * 秒刻度 sec = startTime/1000
     * 秒的小数部分 fracSec = nanoSecs / 10^9
     * 保留有效数字 ns = round(fracSec*10^wei)*10^ex
     * 注意，可能四舍五入的结果为1000000000,此时 ns = 0, sec 进位
     */
    private void correctStartTime(GenericMiniSeedRecord gmsr) {
        // Example with 20 sps: log10(20) is about 1.30, so wei=3 and ex=6. Then 123456789 ns gives
        // round(123.456789)=123 and ns=123000000, while 999600000 ns gives round(999.6)=1000,
        // ns=10^9, which carries into sec.
        int wei = (int) Math.ceil(Math.log(gmsr.getSampleRate()) / Math.log(10)) + 1;
        int ex = 9 - wei;

        long sec = gmsr.getStartTime().getTime() / 1000;
        double fracSec = (double) gmsr.getStartTime().getNanoSecs() / (double) 1000000000l;

        int ns = (int) (Math.round(fracSec * Math.pow(10, wei)) * Math.pow(10, ex));
        if (ns == 1000000000) {
            sec += 1;
            ns = 0;
        }
        if (ns < 0 || ns > 999999999) {
            logger.warn("ns=" + ns + " is invalid!, do not correct Start Time, ignore!");
        }

        // Rebuilds the time from whole seconds, dropping the old fraction, before setting the
        // rounded nanoseconds.
        TimeStamp ts = new TimeStamp(sec * 1000);
        ts.setNanos(ns);
        gmsr.setStartTime(ts);

    }

    private static class Sequence {
        public int seq = 0;

        public void incSeq() {
            // Wraps after 999999 back to 0, keeping numbers within six digits.
            seq = (seq + 1) % 1000000;
        }
    }

    /**
     * 按分组为miniseed包分配序列号
     */
    private void orderBy(GenericMiniSeedRecord gmsr) {
        String temp = new StringBuffer().append(gmsr.getNetwork())
                .append("/").append(gmsr.getStation()).append("/")
                .append(gmsr.getLocID())
                .append("/").append(gmsr.getChannel()).toString();
        int len = temp.length();
        String key = "";
        switch (orderBy) {
            // NONE leaves the record's sequence number untouched.
            case MiniSeedHeaderFilter.ORDER_BY_NONE:
                return;
            case MiniSeedHeaderFilter.ORDER_BY_CHANNEL:
                key = temp;
                break;
            case MiniSeedHeaderFilter.ORDER_BY_LOC_ID:
                key = new StringBuffer().append(gmsr.getNetwork()).append("/")
                        .append(gmsr.getStation()).append("/").append(gmsr.getLocID())
                        .toString();
                break;
            case MiniSeedHeaderFilter.ORDER_BY_CHANNEL_BAUD:
                // Cuts the last two characters of the full key, so "GD/TST/00/BHZ" becomes
                // "GD/TST/00/B" and BHZ, BHE and BHN share one counter.
                key = temp.substring(0, len - 2);
                break;
            case MiniSeedHeaderFilter.ORDER_BY_STATION:
                key = new StringBuffer().append(gmsr.getNetwork()).append("/")
                        .append(gmsr.getStation()).toString();
                break;
            case MiniSeedHeaderFilter.ORDER_BY_NETWORK:
                key = gmsr.getNetwork();
                break;
        }
        // A new group starts at 0; the current value is written, then incremented, so BHZ, BHE and
        // BHN arriving in turn under CHANNEL_BAUD get 0, 1 and 2.
        MiniSeedHeaderFilter.Sequence seq = (MiniSeedHeaderFilter.Sequence) tbl.get(key);
        if (seq == null) {
            seq = new MiniSeedHeaderFilter.Sequence();
            tbl.put(key, seq);
        }
        gmsr.setSequenceNumber(seq.seq);
        seq.incSeq();

    }

    public Hashtable getChannelMapping() {
        return channelMapping;
    }

    public boolean isCorrectStartTime() {
        return correctStartTime;
    }

    public String getDefaultMappingLocID() {
        return defaultMappingLocID;
    }

    public String getDefaultMappingNetwork() {
        return defaultMappingNetwork;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setChannelMapping(Hashtable channelMapping) {
        this.channelMapping = channelMapping;
    }

    public void setCorrectStartTime(boolean correctStartTime) {
        this.correctStartTime = correctStartTime;
    }

    public void setDefaultMappingLocID(String defaultMappingLocID) {
        this.defaultMappingLocID = defaultMappingLocID;
    }

    public void setDefaultMappingNetwork(String defaultMappingNetwork) {
        this.defaultMappingNetwork = defaultMappingNetwork;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    static {
        logger = Logger.getLogger(MiniSeedHeaderFilter.class);
    }
}
