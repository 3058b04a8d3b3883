/*
 * Lets the user read and change one sensor's acquisition settings on the connected device through
 * Controler.edas24Client. toGUI() asks the device for three settings of the sensor picked in the
 * sensor choice, where inquiry codes 5, 3 and 7 return SAMPLE_RATE, HI_FILTER and INPUT_CONTROL
 * bodies, and sets the widgets from them. toModel() builds the same three bodies from the widgets
 * and sends them with config. The dialog loads values when built, on Get and on a sensor change;
 * Set writes and then closes. Any failure is reported on the owning EdasFrame's status bar and
 * disables its controls.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.seis.monitor.edas.Controler;
import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * DAS Control Dialog.
 * 
 */
public class DasDialog extends Dialog {
	static Logger logger = Logger.getLogger(DasDialog.class);

	Panel panel1 = new Panel();

	BorderLayout borderLayout1 = new BorderLayout();

	Panel jPanel1 = new Panel();

	Panel jPanel2 = new Panel();

	Button jButtonCanel = new Button();

	Button jButtonGet = new Button();

	GridLayout gridLayout1 = new GridLayout();

	Panel jPanel3 = new Panel();

	Panel jPanel4 = new Panel();

	Label jLabel1 = new Label();

	/**
	 * Its index, 0 for Sensor A and 1 for Sensor B, is the sensor number sent with each inquire
	 * and config.
	 */
	Choice jComboBoxSensor = new Choice();

	Label jLabel2 = new Label();

	Choice jComboBoxSampRate = new Choice();

	Checkbox jRadioButtonLinear = new Checkbox();

	Checkbox jRadioButtonMin = new Checkbox();

	CheckboxGroup buttonGroup1 = new CheckboxGroup();

	GridLayout gridLayout2 = new GridLayout();

	Button jButtonSet = new Button();

	Panel jPanel5 = new Panel();

	Panel jPanel6 = new Panel();

	Label jLabel3 = new Label();

	/**
	 * Cut-off choice; its index is the lowcut value itself.
	 */
	Choice jList1 = new Choice();

	Checkbox jRadioButtonV10 = new Checkbox();

	Checkbox jRadioButtonV20 = new Checkbox();

	CheckboxGroup buttonGroup2 = new CheckboxGroup();

	GridLayout gridLayout3 = new GridLayout();

	GridLayout gridLayout4 = new GridLayout();

	GridLayout gridLayout5 = new GridLayout();

	//Construct the dialog
	public DasDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Loads the device's current values at once. This call is outside the try above, so
		// building the dialog requires an established edas24Client; on a null client,
		// getEdas24IPIO throws NullPointerException.
		toGUI();
	}

	//Construct the dialog
	public DasDialog() {
		// A plain Frame owner makes the casts to EdasFrame in the error paths fail, so real use
		// needs an EdasFrame owner.
		this(new Frame(), "DAS Set", false);
	}

	//Component initialization
	private void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jButtonCanel.setLabel("Cancel");
		jButtonCanel.addActionListener(new Das_jButtonCanel_actionAdapter(
				this));
		jButtonGet.setLabel("Get");
		jButtonGet.addActionListener(new Das_jButtonGet_actionAdapter(this));
		jPanel1.setLayout(gridLayout1);
		jPanel3.setLayout(gridLayout2);
		gridLayout1.setColumns(1);
		gridLayout1.setRows(4);
		jLabel1.setText("Sensor:");
		jLabel2.setText("Sample Rate:");
		jRadioButtonLinear.setState(true);
		jRadioButtonLinear.setLabel("Linear");
		jRadioButtonMin.setLabel("Minimum");
		// Item i stands for samrate value i + 1, so "5:100sps" at index 4 is samrate 5.
		String[] mode2 = { "1:1sps", "2:10sps", "3:20sps", "4:50sps",
				"5:100sps", "6:125sps", "7:200sps", "8:500sps" };
		for (int i = 0; i < mode2.length; i++) {
			jComboBoxSampRate.addItem(mode2[i]);
		}

		// Item i stands for lowcut value i; for example, index 2 is "2:30S".
		String[] mode3 = { "0:DC", "1:10S", "2:30S", "3:100S", "4:300S",
				"5:1000S", "6:3000S" };
		for (int i = 0; i < mode3.length; i++) {
			jList1.addItem(mode3[i]);
		}

		jComboBoxSensor.addItem("Sensor A");
		jComboBoxSensor.addItem("Sensor B");
		jComboBoxSensor.addItemListener(new DasDialog_Sensor_itemAdapter(this));
		gridLayout2.setColumns(2);
		gridLayout2.setRows(2);
		jButtonSet.setLabel("Set");
		jButtonSet.addActionListener(new Das_jButtonSet_actionAdapter(this));
		jLabel3.setText("Cut Freq:");
		jRadioButtonV10.setState(true);
		jRadioButtonV10.setLabel("10V");
		jRadioButtonV20.setLabel("20V");
		jPanel4.setLayout(gridLayout3);
		jPanel5.setLayout(gridLayout4);
		jPanel6.setLayout(gridLayout5);
		this.add(panel1);
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel3);
		jPanel3.add(jLabel1);
		jPanel3.add(jComboBoxSensor);
		jPanel3.add(jLabel2);
		jPanel3.add(jComboBoxSampRate);
		jPanel1.add(jPanel4);
		jPanel1.add(jPanel5);
		jPanel5.add(jRadioButtonV10);
		jPanel5.add(jRadioButtonV20);
		jPanel1.add(jPanel6);
		jPanel6.add(jLabel3);
		jPanel6.add(jList1);
		jPanel4.add(jRadioButtonLinear);
		jPanel4.add(jRadioButtonMin);
		// The groups make Linear/Minimum and 10V/20V each mutually exclusive.
		jRadioButtonLinear.setCheckboxGroup(buttonGroup1);
		jRadioButtonMin.setCheckboxGroup(buttonGroup1);
		jRadioButtonV10.setCheckboxGroup(buttonGroup2);
		jRadioButtonV20.setCheckboxGroup(buttonGroup2);

		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jButtonSet);
		jPanel2.add(jButtonGet);
		jPanel2.add(jButtonCanel);

	}

	//process window event
	protected void processWindowEvent(WindowEvent windowEvent) {
		// dispose the the window, don't showing again
		if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
		}
		// Passed on after disposing, so registered window listeners still receive the closing
		// event.
		super.processWindowEvent(windowEvent);
	}

	public void jButtonGet_actionPerformed(ActionEvent e) {
		toGUI();
	}

	public void jButtonSet_actionPerformed(ActionEvent e) {
		toModel();
		dispose();
	}

	public void jButtonCanel_actionPerformed(ActionEvent e) {
		dispose();
	}

	private void toGUI() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		int no = jComboBoxSensor.getSelectedIndex();
		Edas24IPIO.Frame frm = null;
		try {
			// sample rate
			frm = edasIO.inquire(no, 5);
			Edas24IPIO.SAMPLE_RATE info = (Edas24IPIO.SAMPLE_RATE) frm.body;
			// A phase of 1 selects Linear and any other value selects Minimum, matching the 1 and
			// 2 that toModel writes.
			if (info.phase.get() == 1) {
				jRadioButtonLinear.setState(true);
			} else {
				jRadioButtonMin.setState(true);
			}
			// Selects the sensor number the device reported; a programmatic select on a Choice
			// fires no item event, so this does not re-enter toGUI.
			jComboBoxSensor.select(frm.header.no.get());
			// samrate is 1-based, so samrate 7 selects index 6, "7:200sps". A value outside 1..8
			// makes select throw, which skips the remaining inquiries.
			jComboBoxSampRate.select(info.samrate.get() - 1);

			//hi filter
			frm = edasIO.inquire(no, 3);
			Edas24IPIO.HI_FILTER filter = (Edas24IPIO.HI_FILTER) frm.body;
			// lowcut maps directly to the list index.
			jList1.select(filter.lowcut.get());

			// input control
			frm = edasIO.inquire(no, 7);

			Edas24IPIO.INPUT_CONTROL input = (Edas24IPIO.INPUT_CONTROL) frm.body;
			// A range of 0 shows 10V; any other value shows 20V.
			if (input.range.get() == 0) {
				jRadioButtonV10.setState(true);
			} else {
				jRadioButtonV20.setState(true);
			}

		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	private void toModel() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		int no = jComboBoxSensor.getSelectedIndex();
		try {
			// sample rate
			Edas24IPIO.SAMPLE_RATE info = new Edas24IPIO.SAMPLE_RATE();
			byte selected = jRadioButtonLinear.getState() ? (byte) 1
					: (byte) 2;
			info.phase.set(selected);
			// Stored 1-based: index 4, "5:100sps", is sent as samrate 5.
			info.samrate.set((byte) (jComboBoxSampRate.getSelectedIndex() + 1));
			// Each config is sent on its own; if one fails, the later ones are skipped and the
			// earlier ones have already been sent.
			edasIO.config(no, 5, info);

			// hi-pass filter
			Edas24IPIO.HI_FILTER filter = new Edas24IPIO.HI_FILTER();
			filter.lowcut.set((short) jList1.getSelectedIndex());
			edasIO.config(no, 3, filter);

			// range
			Edas24IPIO.INPUT_CONTROL input = new Edas24IPIO.INPUT_CONTROL();

			if (jRadioButtonV10.getState()) {
				// 10V is written as range 0 and 20V as range 1, the same mapping that toGUI reads.
				input.range.set((short) 0);
			} else {
				input.range.set((short) 1);
			}
			// filter is same as selected
			filter.lowcut.set((short) jList1.getSelectedIndex());
			edasIO.config(no, 7, input);

		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	/**
	 * Switching sensors reloads that sensor's values from the device, so unsaved edits for the
	 * previous sensor are lost.
	 */
	public void Sensor_itemStateChanged(ItemEvent ie) {
		toGUI();
	}
}

/**
 * Forwards Get clicks to jButtonGet_actionPerformed.
 */
class Das_jButtonGet_actionAdapter implements java.awt.event.ActionListener {
	private DasDialog adaptee;

	Das_jButtonGet_actionAdapter(DasDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonGet_actionPerformed(e);
	}
}

/**
 * Forwards Set clicks to jButtonSet_actionPerformed, which writes and then closes.
 */
class Das_jButtonSet_actionAdapter implements java.awt.event.ActionListener {
	private DasDialog adaptee;

	Das_jButtonSet_actionAdapter(DasDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonSet_actionPerformed(e);
	}
}

/**
 * Forwards Cancel clicks, which close the dialog without writing.
 */
class Das_jButtonCanel_actionAdapter implements java.awt.event.ActionListener {
	private DasDialog adaptee;

	Das_jButtonCanel_actionAdapter(DasDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonCanel_actionPerformed(e);
	}
}
