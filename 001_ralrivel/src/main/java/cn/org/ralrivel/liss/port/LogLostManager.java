/*
 * Tracks, per channel, the start time and length in milliseconds of the last packet. It logs a
 * warning when the next packet starts after or before the point where the previous one ends.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.seis.ChannelLocator;

import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 记录数据丢包情况
 */
public class LogLostManager {
    static Logger logger;
    private Hashtable tbl = new Hashtable();

    public LogLostManager() {
    }

    public LogLostManager(ChannelLocator[] cls) {
        for (int i=0; i<cls.length; i++) {
            tbl.put(cls[i], new TimeInfo());
        }
    }

    /**
     * 记录丢包信息
     * @param cl 通道id
     * @param curTimeInfo 当前包时间信息
     */
    public void log(ChannelLocator cl, TimeInfo curTimeInfo) {
        TimeInfo lastTimeInfo = getTimeInfo(cl);
        // The expected start is last date + length. For example, after a packet at 1000 lasting
        // 1000 ms, a next packet at 2500 logs 500 msec lost from 2000, and one at 1500 logs a time
        // order warning. The first packet, with date -1, is only stored.
        if (lastTimeInfo.date != -1 && curTimeInfo.date > lastTimeInfo.date + lastTimeInfo.length) {
            Date lostDate = new Date(lastTimeInfo.date + lastTimeInfo.length);
            int msec = (int)(curTimeInfo.date - lastTimeInfo.date - lastTimeInfo.length);
            logger.warn(lostDate + ":\t" + cl + " lost " + msec + " msec data.");
        } else if (lastTimeInfo.date != -1 && curTimeInfo.date < lastTimeInfo.date + lastTimeInfo.length) {
            logger.warn((new Date(lastTimeInfo.date + lastTimeInfo.length)) + ":\t" + cl + ": Time Order WARNING, Current Time:\t"
                    + (new Date(curTimeInfo.date)));
        }
        lastTimeInfo.date = curTimeInfo.date;
        lastTimeInfo.length = curTimeInfo.length;
    }

    /**
     * Creates an entry with -1 fields on first use, so log never gets null.
     */
    public TimeInfo getTimeInfo(ChannelLocator cl) {
        TimeInfo timeInfo = (TimeInfo)tbl.get(cl);
        if (timeInfo == null) {
            logger.info("Create TimeInfo for "+cl);
            tbl.put(cl, new TimeInfo());
        }
        return (TimeInfo)tbl.get(cl);
    }


    public static class TimeInfo {
        public long date = -1, length = -1;
    }

    static  {
        logger  = Logger.getLogger(LogLostManager.class);
    }
}
