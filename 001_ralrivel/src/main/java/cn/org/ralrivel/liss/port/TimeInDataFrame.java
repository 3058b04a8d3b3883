/*
 * Eagerly created singleton whose one Date can be set by any decoding thread under the instance
 * lock.
 */
package cn.org.ralrivel.liss.port;

import java.util.Date;

/**
 * Time of the last frame decoded by any reader of this program.
 */
public class TimeInDataFrame {
    private static TimeInDataFrame timeInDataFrame = new TimeInDataFrame();
    private Date date;

    private TimeInDataFrame() {
    }

    public static TimeInDataFrame getTimeInDataFrame() {
        return timeInDataFrame;
    }

    public synchronized void setDate(Date date) {
        this.date = date;
    }
}
