/*
 * Forwards item changes on the repeat-mode choice to the dialog, which re-enables and refills the
 * date controls to match.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SineParamDialog_RepeatMode_itemAdapter implements ItemListener {
    private SineParamDialog adaptee;

    SineParamDialog_RepeatMode_itemAdapter(SineParamDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent ie) {
	adaptee.RepeatMode_itemStateChanged(ie);
    }
}
