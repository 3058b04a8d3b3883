/*
 * Forwards item changes on the sensor choice to the dialog, which then reloads that sensor's
 * settings from the device.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PulseParamDialog_Sensor_itemAdapter implements ItemListener {
	private PulseParamDialog adaptee;

	PulseParamDialog_Sensor_itemAdapter(PulseParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent ie) {
		adaptee.Sensor_itemStateChanged(ie);
	}
}
