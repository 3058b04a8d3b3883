/*
 * Shows a modal OK/Cancel question with the message as a label. Both buttons close the dialog. The
 * caller shows it, and reads isokay once setVisible returns.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Asks a yes/no question; isokay is true once OK was pressed.
 */
public class ConfirmDialog extends Dialog implements ActionListener {
  /**
   * Stays false after Cancel or when the window is closed.
   */
  public boolean isokay = false;
  Button jButtonOK = new Button("OK");
  Button jButtonCancel = new Button("Cancel");

  public ConfirmDialog(Frame owner, String title, String message) {
    // true makes the dialog modal, so setVisible(true) blocks the caller until dispose.
    super(owner, title, true);
    add(new Label(message), BorderLayout.CENTER);
    Panel buttons = new Panel();
    buttons.add(jButtonOK);
    buttons.add(jButtonCancel);
    add(buttons, BorderLayout.SOUTH);
    jButtonOK.addActionListener(this);
    jButtonCancel.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    isokay = e.getSource() == jButtonOK;
    dispose();
  }
}
