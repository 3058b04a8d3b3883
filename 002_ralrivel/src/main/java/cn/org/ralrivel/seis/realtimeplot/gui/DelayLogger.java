/*
 * Holds a shared log4j logger for delay reports; the class cannot be instantiated.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import org.apache.log4j.Logger;

public class DelayLogger {

    static Logger logger = Logger.getLogger(DelayLogger.class);

    private DelayLogger() {
    }
}
