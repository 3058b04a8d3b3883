/*
 * Forwards each item-state change from the AWT component it listens to, unchanged, to the
 * SineParamDialog's Sensor_itemStateChanged handler.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SineParamDialog_Sensor_itemAdapter implements ItemListener {
	private SineParamDialog adaptee;

	SineParamDialog_Sensor_itemAdapter(SineParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent ie) {
		adaptee.Sensor_itemStateChanged(ie);
	}
}
