/*
 * Configures the automatic trigger parameter through ParamDialog: the constructor passes parameter
 * number 144 and a true flag to the base class, and newBody supplies the TRIGGER_AUTO layout of
 * four Signed16 values followed by one Signed32.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

import java.awt.Frame;

/**
 * Parameter 144. Automatic (STA/LTA) trigger: allow flag, STA and LTA lengths (s), trigger ratio (x10) and event length (s).
 */
public class TriggerAutoDialog extends ParamDialog {

    public static class TRIGGER_AUTO extends Edas24IPIO.Body {
        public final Signed16 allow = new Signed16();
        public final Signed16 staLen = new Signed16();
        public final Signed16 ltaLen = new Signed16();
        public final Signed16 ratio = new Signed16();
        public final Signed32 eventLen = new Signed32();
    }

    public TriggerAutoDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal, 144, true);
    }

    /**
     * Returns a new instance on every call.
     */
    protected Edas24IPIO.Body newBody() {
        return new TRIGGER_AUTO();
    }
}
