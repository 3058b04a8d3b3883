/*
 * Forwards Stop Calibrate menu clicks to the frame's handler, which asks for confirmation before
 * sending the stop command.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuItemStopCalibrate_actionAdapter implements ActionListener {

  private EdasFrame adaptee;

  EdasFrame_jMenuItemStopCalibrate_actionAdapter(EdasFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuItemStopCalibrate_actionPerformed(e);
  }
 }
