/*
 * Forwards item changes from TriggerExternalDialog's sensor choice to Sensor_itemStateChanged,
 * which reloads the fields for the newly chosen sensor.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TriggerExternalDialog_Sensor_itemAdapter implements ItemListener {
    private TriggerExternalDialog adaptee;

    TriggerExternalDialog_Sensor_itemAdapter(TriggerExternalDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent ie) {
        adaptee.Sensor_itemStateChanged(ie);
    }
}
