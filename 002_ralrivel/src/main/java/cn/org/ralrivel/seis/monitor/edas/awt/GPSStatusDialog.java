/*
 * A read-only dialog for parameter 1. Its body is two signed 16-bit members followed by four
 * signed 32-bit ones. The dialog is built without Set, so the values can only be fetched.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

import java.awt.Frame;

/**
 * Parameter 1. GPS status of the sensor's clock: lock (0 unlocked, 1 locked), satellites in view, position (as in STATION_INFO) and the second of the last fix.
 */
public class GPSStatusDialog extends ParamDialog {

    /**
     * The members follow one another in declaration order, the two 16-bit ones first.
     */
    public static class GPS_STATUS extends Edas24IPIO.Body {
        public final Signed16 status = new Signed16();
        public final Signed16 satellites = new Signed16();
        public final Signed32 lat = new Signed32();
        public final Signed32 lon = new Signed32();
        public final Signed32 alt = new Signed32();
        public final Signed32 fixTime = new Signed32();
    }

    public GPSStatusDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal, 1, false);
    }

    protected Edas24IPIO.Body newBody() {
        return new GPS_STATUS();
    }
}
