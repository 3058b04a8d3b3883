/*
 * Shows a dialog that reads and writes one sensor's clock-trigger settings on the device reached
 * through Controler.edas24Client. On construction, on Get and whenever the sensor choice changes,
 * toGUI inquires code 145 for the chosen sensor index and fills the repeat checkbox, trigger time,
 * interval and event length fields. Set runs toModel, which builds a TRIGGER_CLOCK from the
 * fields, sends it with config under the same code and then closes the dialog. Failures are logged
 * and reported on the owning EdasFrame's status bar, and some of them also disable that frame's
 * GUI. The small adapter classes forward AWT button clicks to the dialog's handler methods.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The selected index of jComboBoxSensor is the sensor number that both toGUI and toModel send to
 * the device.
 */
public class TriggerClockDialog extends Dialog {
    static Logger logger = Logger.getLogger(TriggerClockDialog.class);
    Panel panel1 = new Panel();
    BorderLayout borderLayout1 = new BorderLayout();
    Panel vbox1 = new Panel();
    Panel jPanel1 = new Panel();
    Button jButtonCancel = new Button();
    Button jButtonGet = new Button();
    Button jButtonSet = new Button();
    Panel jPanel2 = new Panel();
    Panel jPanel3 = new Panel();
    Panel jPanel4 = new Panel();
    Panel jPanel5 = new Panel();
    Panel jPanel7 = new Panel();
    Label jLabel1 = new Label();
    Choice jComboBoxSensor = new Choice();
    Checkbox jCheckBox1 = new Checkbox();
    Label jLabel2 = new Label();
    TextField jTextFieldTime = new TextField();
    Label jLabel3 = new Label();
    Label jLabel5 = new Label();
    TextField jTextFieldInterval = new TextField();
    TextField jTextFieldLength = new TextField();
    GridLayout gridLayout1 = new GridLayout();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    GridLayout gridLayout6 = new GridLayout();
    GridLayout gridLayout2 = new GridLayout();

    /**
     * The layout is built before toGUI, so the sensor choice already holds its items and index 0
     * is queried first. An exception while building the layout is only printed and does not stop
     * the toGUI call.
     */
    public TriggerClockDialog(Frame owner, String title, boolean modal) {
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

    public TriggerClockDialog() {
        this(new Frame(), "TriggerClockDialog", false);
    }

    /**
     * Builds a five-row, one-column grid (sensor, repeat, time, interval, length) in the center of
     * a BorderLayout panel, with Set, Get and Cancel along the bottom.
     */
    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        jButtonCancel.setLabel("Cancel");
        jButtonCancel.addActionListener(new TriggerClockDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setLabel("Get");
        jButtonGet.addActionListener(new TriggerClockDialog_jButtonGet_actionAdapter(this));
        jButtonSet.setLabel("Set");
        jButtonSet.addActionListener(new TriggerClockDialog_jButtonSet_actionAdapter(this));
        jLabel1.setText("Sensor: ");
        jCheckBox1.setLabel("Repeat Trigger");
        jLabel2.setText("Trigger Time: ");
        // The placeholder shows the pattern that toModel parses, yyyy-MM-dd HH:mm:ss, and toGUI
        // overwrites it when a reply arrives.
        jTextFieldTime.setText("1970-01-01 00:00:00");
        jLabel3.setText("Trigger Interval(Sec): ");
        jLabel5.setText("Event Length(Sec): ");
        jTextFieldInterval.setText("         ");
        jPanel7.setLayout(gridLayout1);
        jPanel5.setLayout(gridLayout3);
        jPanel4.setLayout(gridLayout4);
        jPanel2.setLayout(gridLayout5);
        jPanel3.setLayout(gridLayout6);
        vbox1.setLayout(gridLayout2);
        gridLayout2.setColumns(1);
        gridLayout2.setRows(5);
        this.add(panel1);
        panel1.add(vbox1, java.awt.BorderLayout.CENTER);
        vbox1.add(jPanel2);
        jPanel2.add(jLabel1);
        // Item order fixes the index: Sensor A is 0 and Sensor B is 1, and that index is passed as
        // the sensor number to inquire and config.
        jComboBoxSensor.addItem("Sensor A");
        jComboBoxSensor.addItem("Sensor B");
        jComboBoxSensor.addItemListener(new TriggerClockDialog_Sensor_itemAdapter(this));
        jPanel2.add(jComboBoxSensor);
        vbox1.add(jPanel3);
        jPanel3.add(jCheckBox1);
        vbox1.add(jPanel4);
        jPanel4.add(jLabel2);
        jPanel4.add(jTextFieldTime);
        vbox1.add(jPanel5);
        jPanel5.add(jLabel3);
        jPanel5.add(jTextFieldInterval);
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
        // enableEvents in the constructor routes window events here without a listener, and
        // closing disposes the dialog before the default handling runs.
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
        }
        super.processWindowEvent(windowEvent);
    }

    /**
     * Reads the selected sensor's trigger settings from the device and copies them into the
     * fields. A null reply leaves the fields unchanged and only warns on the status bar.
     */
    private void toGUI()
    {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        int no = this.jComboBoxSensor.getSelectedIndex();
        try {
            Edas24IPIO.Frame frm = edasIO.inquire(no, 145);
            if (frm == null)
            {
                EdasFrame frame = (EdasFrame) this.getOwner();
                frame.warnStatusBar("Get Clock Trigger info failt!");
                return;
            }
            Edas24IPIO.TRIGGER_CLOCK info = (Edas24IPIO.TRIGGER_CLOCK)frm.body;
            // Any non-zero repeat value checks the box.
            if (info.repeat.get()==0)
                jCheckBox1.setState(false);
            else
                jCheckBox1.setState(true);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // triggerTime holds whole seconds since the epoch, so it is scaled by 1000 to
            // milliseconds and formatted in the default time zone. For example, 946684800 in a UTC
            // zone shows as 2000-01-01 00:00:00.
            jTextFieldTime.setText(sdf.format(new Date(info.triggerTime.get() * 1000L)));

            jTextFieldInterval.setText(info.timeInterval.get()+"");
            jTextFieldLength.setText(info.eventLen.get()+"");
        }
        catch (IOException ioEx)
        {
            // An I/O failure only warns, while any other exception also disables the owner's GUI.
            // One such exception is a ClassCastException when the body is not a TRIGGER_CLOCK.
            logger.warn(ioEx.getMessage(), ioEx);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("IOException: " + ioEx.getMessage());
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
     * Builds a new TRIGGER_CLOCK from the fields and sends it to the selected sensor with config
     * under code 145. A non-null reply counts as success and returns silently.
     */
    private void toModel(){
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        int no = this.jComboBoxSensor.getSelectedIndex();
        try {
            Edas24IPIO.TRIGGER_CLOCK info = new Edas24IPIO.TRIGGER_CLOCK();
            int selected = jCheckBox1.getState() ? 1 : 0;
            info.repeat.set((short)selected);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The text is parsed in the default time zone, and the milliseconds are divided by
            // 1000 to whole seconds, which reverses the conversion in toGUI. Text that does not
            // match the pattern throws ParseException, which lands in the generic catch.
            info.triggerTime.set((int)(sdf.parse( this.jTextFieldTime.getText()).getTime()/1000) );

            // The interval must fit a short (-32768 to 32767) and the length must fit an int.
            // Blank or space-padded text throws NumberFormatException, which is handled by the
            // generic catch.
            info.timeInterval.set(Short.parseShort(this.jTextFieldInterval.getText()));
            info.eventLen.set(Integer.parseInt(this.jTextFieldLength.getText()));
            Edas24IPIO.Frame retFrm = edasIO.config(no, 145, info);
            if (retFrm != null)
                return;
           EdasFrame frame = (EdasFrame) this.getOwner();
           frame.warnStatusBar("Set Clock Trigger info failt!");
           return;
        }
        catch (IOException ioEx)
        {
            // Unlike in toGUI, an I/O failure here also disables the owner's GUI.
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
     * The dialog closes after toModel whether or not the write succeeded, and any failure is left
     * on the owner's status bar.
     */
    public void jButtonSet_actionPerformed(ActionEvent e) {
        toModel();
        dispose();
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Changing the sensor reloads the fields from the device, which discards unsaved edits.
     */
    public void Sensor_itemStateChanged(ItemEvent ie) {
        toGUI();
    }
}

/**
 * Forwards Cancel clicks to the dialog, and the Get and Set adapters below follow the same
 * pattern.
 */
class TriggerClockDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
	private TriggerClockDialog adaptee;

	TriggerClockDialog_jButtonCancel_actionAdapter(TriggerClockDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

class TriggerClockDialog_jButtonGet_actionAdapter implements java.awt.event.ActionListener {
	private TriggerClockDialog adaptee;

	TriggerClockDialog_jButtonGet_actionAdapter(TriggerClockDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonGet_actionPerformed(e);
	}
}

class TriggerClockDialog_jButtonSet_actionAdapter implements java.awt.event.ActionListener {
	private TriggerClockDialog adaptee;

	TriggerClockDialog_jButtonSet_actionAdapter(TriggerClockDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonSet_actionPerformed(e);
	}
}
