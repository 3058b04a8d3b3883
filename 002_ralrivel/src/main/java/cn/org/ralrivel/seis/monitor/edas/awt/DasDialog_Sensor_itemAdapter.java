/*
 * Forwards item changes of DasDialog's sensor choice to Sensor_itemStateChanged, so picking a
 * sensor reloads its settings.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DasDialog_Sensor_itemAdapter implements ItemListener {
	private DasDialog adaptee;

	DasDialog_Sensor_itemAdapter(DasDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent ie) {
		adaptee.Sensor_itemStateChanged(ie);
	}
}
