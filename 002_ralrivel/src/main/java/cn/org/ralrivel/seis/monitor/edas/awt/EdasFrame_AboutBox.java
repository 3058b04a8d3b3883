/*
 * Shows a fixed two-line about text with one OK button; both OK and closing the window dispose the
 * dialog. The caller chooses modality through the modal argument.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Help | About.
 */
public class EdasFrame_AboutBox extends Dialog implements ActionListener {
  Button button1 = new Button("OK");

  public EdasFrame_AboutBox(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    Panel text = new Panel(new GridLayout(2, 1));
    text.add(new Label("Edas Configuration"));
    text.add(new Label("EDAS-24 parameters, calibration and waveforms"));
    add(text, BorderLayout.CENTER);
    Panel buttons = new Panel();
    buttons.add(button1);
    add(buttons, BorderLayout.SOUTH);
    button1.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    // Only button1 has this listener, so every action here is OK.
    dispose();
  }
}
