/*
 * Shows a dialog that reads and writes one sensor's external-trigger settings through
 * Controler.edas24Client: an allow flag and an event length. toGUI inquires code 146 for the
 * sensor index chosen in the list and fills the checkbox and length field, and it runs on
 * construction, on Get and when the sensor changes. Set runs toModel, which sends a new
 * TRIGGER_EXTERNAL under the same code via config and then closes the dialog. Caught exceptions
 * are logged and shown on the owning EdasFrame's status bar, and they disable that frame's GUI.
 * Adapter classes route button clicks to the handlers.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.seis.monitor.edas.Controler;
import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

public class TriggerExternalDialog extends Dialog {
    static Logger logger = Logger.getLogger(TriggerExternalDialog.class);
    Panel panel1 = new Panel();
    BorderLayout borderLayout1 = new BorderLayout();
    Panel vbox1 = new Panel();
    Panel jPanel1 = new Panel();
    Button jButtonCancel = new Button();
    Button jButtonGet = new Button();
    Button jButtonSet = new Button();
    Panel jPanel2 = new Panel();
    Panel jPanel3 = new Panel();
    Panel jPanel7 = new Panel();
    Label jLabel1 = new Label();
    Choice jComboBoxSensor = new Choice();
    Checkbox jCheckBox1 = new Checkbox();
    Label jLabel5 = new Label();
    TextField jTextFieldLength = new TextField();
    GridLayout gridLayout1 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    GridLayout gridLayout6 = new GridLayout();
    GridLayout gridLayout2 = new GridLayout();

    /**
     * toGUI runs after the layout is built, so the sensor choice already holds its items and index
     * 0 is queried first. A layout exception is only printed and does not stop that call.
     */
    public TriggerExternalDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try {
            this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            jbInit();
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        toGUI();
    }

    public TriggerExternalDialog() {
        this(new Frame(), "TriggerExternalDialog", false);
    }

    /**
     * Builds a three-row, one-column grid (sensor, allow flag, event length) above a row of Set,
     * Get and Cancel buttons.
     */
    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        jButtonCancel.setLabel("Cancel");
        jButtonCancel.addActionListener(new TriggerExternalDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setLabel("Get");
        jButtonGet.addActionListener(new TriggerExternalDialog_jButtonGet_actionAdapter(this));
        jButtonSet.setLabel("Set");
        jButtonSet.addActionListener(new TriggerExternalDialog_jButtonSet_actionAdapter(this));
        jLabel1.setText("Sensor: ");

        jCheckBox1.setLabel("Allow Trig");
        jLabel5.setText("Event Length(Sec): ");
        jPanel7.setLayout(gridLayout1);
        jPanel2.setLayout(gridLayout5);
        jPanel3.setLayout(gridLayout6);
        vbox1.setLayout(gridLayout2);
        gridLayout2.setColumns(1);
        gridLayout2.setRows(3);
        this.add(panel1);
        panel1.add(vbox1, java.awt.BorderLayout.CENTER);
        vbox1.add(jPanel2);
        jPanel2.add(jLabel1);
        // Sensor A is index 0 and Sensor B is index 1, and that index is the sensor number sent to
        // the device.
        jComboBoxSensor.addItem("Sensor A");
        jComboBoxSensor.addItem("Sensor B");
        jComboBoxSensor.addItemListener(new TriggerExternalDialog_Sensor_itemAdapter(this));
        jPanel2.add(jComboBoxSensor);
        vbox1.add(jPanel3);
        jPanel3.add(jCheckBox1);
        vbox1.add(jPanel7);
        jPanel7.add(jLabel5);
        jPanel7.add(jTextFieldLength);
        panel1.add(jPanel1, java.awt.BorderLayout.SOUTH);
        jPanel1.add(jButtonSet);
        jPanel1.add(jButtonGet);
        jPanel1.add(jButtonCancel);
    }

    @Override
    protected void processWindowEvent(WindowEvent windowEvent) {
        // enableEvents in the constructor routes window events here, and closing disposes the
        // dialog before the default handling runs.
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
        }
        super.processWindowEvent(windowEvent);
    }

    /**
     * Queries code 146 for the selected sensor and copies the allow flag and event length into the
     * fields. A null reply or a body of another type raises an exception that reaches the generic
     * catch.
     */
    private void toGUI()
    {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        int no = this.jComboBoxSensor.getSelectedIndex();
        try {
            Edas24IPIO.Frame frm = edasIO.inquire(no, 146);
            Edas24IPIO.TRIGGER_EXTERNAL info = (Edas24IPIO.TRIGGER_EXTERNAL)frm.body;
            // Any non-zero allow value checks the box.
            if (info.allow.get()==0)
                jCheckBox1.setState(false);
            else
                jCheckBox1.setState(true);
            jTextFieldLength.setText(info.eventLen.get()+"");
        }
        catch (IOException ioEx)
        {
            // Both catch branches here disable the owner's GUI after warning on its status bar.
            logger.warn(ioEx.getMessage(), ioEx);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("IOException: " + ioEx.getMessage());
            frame.enableGUI(false);
        }
        catch (Exception ex)
        {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
    }

    /**
     * Builds a TRIGGER_EXTERNAL from the checkbox and length field and writes it with config under
     * code 146. The reply is not examined, so only an exception reports failure.
     */
    private void toModel(){
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        int no = this.jComboBoxSensor.getSelectedIndex();
        try {
            Edas24IPIO.TRIGGER_EXTERNAL info = new Edas24IPIO.TRIGGER_EXTERNAL();
            int selected = jCheckBox1.getState() ? 1 : 0;
            info.allow.set((short)selected);
            // The length is parsed as a short, so it must be a plain integer from -32768 to 32767
            // with no padding. For example, "30" is sent as 30, while "" or "40000" throws
            // NumberFormatException into the generic catch.
            info.eventLen.set(Short.parseShort(this.jTextFieldLength.getText()));

            edasIO.config(no, 146, info);
        }
        catch (IOException ioEx)
        {
            logger.warn(ioEx.getMessage(), ioEx);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("IOException: " + ioEx.getMessage());
            frame.enableGUI(false);
        }
        catch (Exception ex)
        {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
    }

    public void jButtonGet_actionPerformed(ActionEvent e) {
        toGUI();
    }

    /**
     * The dialog closes after toModel regardless of the outcome, and any error stays on the
     * owner's status bar.
     */
    public void jButtonSet_actionPerformed(ActionEvent e) {
        toModel();
        dispose();
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Selecting another sensor reloads both fields from the device, which discards unsaved edits.
     */
    public void Sensor_itemStateChanged(ItemEvent ie) {
        toGUI();
    }
}

/**
 * Forwards Cancel clicks to the dialog, and the Get and Set adapters below follow the same
 * pattern.
 */
class TriggerExternalDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
	private TriggerExternalDialog adaptee;

	TriggerExternalDialog_jButtonCancel_actionAdapter(TriggerExternalDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

class TriggerExternalDialog_jButtonGet_actionAdapter implements java.awt.event.ActionListener {
	private TriggerExternalDialog adaptee;

	TriggerExternalDialog_jButtonGet_actionAdapter(TriggerExternalDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonGet_actionPerformed(e);
	}
}

class TriggerExternalDialog_jButtonSet_actionAdapter implements java.awt.event.ActionListener {
	private TriggerExternalDialog adaptee;

	TriggerExternalDialog_jButtonSet_actionAdapter(TriggerExternalDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonSet_actionPerformed(e);
	}
}
