/*
 * Forwards sensor choice changes to the dialog, which reloads all fields from the device for the
 * new sensor.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RandomParamDialog_Sensor_itemAdapter implements ItemListener {
    private RandomParamDialog adaptee;

    RandomParamDialog_Sensor_itemAdapter(RandomParamDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent ie) {
        adaptee.Sensor_itemStateChanged(ie);
    }
}
