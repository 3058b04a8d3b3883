/*
 * Forwards repeat-mode choice changes to the dialog, which re-enables the date fields and refills
 * the day list.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RandomParamDialog_RepeatMode_itemAdapter implements ItemListener {
    private RandomParamDialog adaptee;

    RandomParamDialog_RepeatMode_itemAdapter(RandomParamDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent ie) {
        adaptee.RepeatMode_itemStateChanged(ie);
    }
}
