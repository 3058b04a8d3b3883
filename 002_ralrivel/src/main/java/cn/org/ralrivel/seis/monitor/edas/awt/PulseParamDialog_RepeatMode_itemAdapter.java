/*
 * Forwards item changes on the repeat mode choice to the dialog, so it can re-enable and refill
 * its date controls.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PulseParamDialog_RepeatMode_itemAdapter implements ItemListener {
	private PulseParamDialog adaptee;

	PulseParamDialog_RepeatMode_itemAdapter(PulseParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent ie) {
		adaptee.RepeatMode_itemStateChanged(ie);
	}
}
