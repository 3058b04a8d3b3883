/*
 * An editable dialog for parameter 3827, whose body is three fixed-width UTF-8 text members.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

import java.awt.Frame;

/**
 * Parameter 3827. Network address of the digitizer, in dotted form.
 */
public class IPConfigDialog extends ParamDialog {

    public static class IP_CONFIG extends Edas24IPIO.Body {
        /**
         * Each member is 16 bytes wide; ParamDialog trims the text it reads.
         */
        public final UTF8String ip = new UTF8String(16);
        public final UTF8String mask = new UTF8String(16);
        public final UTF8String gateway = new UTF8String(16);
    }

    public IPConfigDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal, 3827, true);
    }

    protected Edas24IPIO.Body newBody() {
        return new IP_CONFIG();
    }
}
