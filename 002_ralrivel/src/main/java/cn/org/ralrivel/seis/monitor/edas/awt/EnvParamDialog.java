/*
 * Gives ParamDialog the body of parameter 2 as three signed 16-bit members, editable and writable
 * with Set.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

import java.awt.Frame;

/**
 * Parameter 2. Environment of the sensor: temperature (0.1 C), humidity (%) and supply voltage (0.1 V).
 */
public class EnvParamDialog extends ParamDialog {

    /**
     * Struct members are laid out in declaration order, so the order here is the byte layout of
     * the body.
     */
    public static class ENV_PARAM extends Edas24IPIO.Body {
        public final Signed16 temperature = new Signed16();
        public final Signed16 humidity = new Signed16();
        public final Signed16 voltage = new Signed16();
    }

    public EnvParamDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal, 2, true);
    }

    protected Edas24IPIO.Body newBody() {
        return new ENV_PARAM();
    }
}
