/*
 * Shows and edits the pulse calibration settings of one of two sensors, using the device
 * connection held in Controler.edas24Client. When the dialog opens, when Get is pressed or when
 * another sensor is picked, toGUI reads the settings with inquire(no, 32) and copies them into the
 * controls. Set runs toModel, which builds a new PULSE_PARAM from the controls, sends it with
 * config(no, 32, info) and then closes the dialog. The repeat mode decides which date controls are
 * enabled, how Day is filled and which timeOne to timeFour fields hold each date part. Errors are
 * logged, shown on the owner's status bar and disable the owner's GUI.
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
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The owner passed to the constructor must be an EdasFrame, because every error path casts
 * getOwner() to that type.
 */
public class PulseParamDialog extends Dialog {

	static Logger logger = Logger.getLogger(PulseParamDialog.class);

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

	Panel jPanel6 = new Panel();

	Panel jPanel7 = new Panel();

	Panel jPanel8 = new Panel();

	Label jLabel1 = new Label();

	/**
	 * The selected index, 0 or 1, is sent as the sensor number to both inquire and config.
	 */
	Choice jComboBoxSensor = new Choice();

	Choice jComboBoxRepeatMode = new Choice();

	Choice jComboBoxMonth = new Choice();

	/**
	 * Holds 1 to 31, except in weekly mode, where choiceRepeatModeToGUI refills it with MON to
	 * SUN; in either case the device value is index + 1.
	 */
	Choice jComboBoxDay = new Choice();

	Choice jComboBoxHour = new Choice();

	Choice jComboBoxMinute = new Choice();

	/**
	 * Its state maps to timeSwitch: checked is sent as 1 and unchecked as 0.
	 */
	Checkbox jCheckBox1 = new Checkbox();

	Label jLabel2 = new Label();

	Label jLabel4 = new Label();

	Label jLabel5 = new Label();

	Label jLabel6 = new Label();

	Label jLabel7 = new Label();

	Label jLabel8 = new Label();

	Label jLabel9 = new Label();

	/**
	 * Parsed with Short.parseShort, so it must hold a whole number in the short range with no
	 * surrounding spaces; the run of spaces jbInit puts here does not parse.
	 */
	TextField jTextFieldAmp = new TextField();

	/**
	 * Pulse width in seconds; the device holds it in tenths of a second, so 1.5 here is sent as
	 * 15.
	 */
	TextField jTextFieldWidth = new TextField();

	GridLayout gridLayout1 = new GridLayout();

	GridLayout gridLayout2 = new GridLayout();

	GridLayout gridLayout4 = new GridLayout();

	GridLayout gridLayout5 = new GridLayout();

	GridLayout gridLayout6 = new GridLayout();

	/**
	 * Builds the controls, then at once queries the device for the first sensor through toGUI;
	 * that call sits outside the try, so it runs even if layout set-up threw.
	 */
	public PulseParamDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			// Lets processWindowEvent receive window events, including the close request, even
			// though no WindowListener is registered.
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			jbInit();
			// pack resizes the dialog to its preferred size, replacing the 400 by 500 size set in
			// jbInit.
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.toGUI();
	}

	public PulseParamDialog() {
		this(new Frame(), "PulseParamDialog", false);
	}

	/**
	 * Lays out seven rows in vbox1: sensor, repeat checkbox, repeat mode, month and day, hour and
	 * minute, amplitude and width, with Set, Get and Cancel along the bottom. Item order in every
	 * Choice matters, because each selection index is used directly as a device value or offset by
	 * one.
	 */
	private void jbInit() throws Exception {
		this.setSize(400, 500);
		panel1.setLayout(borderLayout1);
		jButtonCancel.setLabel("Cancel");
		jButtonCancel
				.addActionListener(new PulseParamDialog_jButtonCancel_actionAdapter(
						this));

		jButtonGet.setLabel("Get");
		jButtonGet
				.addActionListener(new PulseParamDialog_jButtonGet_actionAdapter(
						this));

		jButtonSet.setLabel("Set");
		jButtonSet
				.addActionListener(new PulseParamDialog_jButtonSet_actionAdapter(
						this));

		jLabel1.setText("Sensor: ");
		jCheckBox1.setLabel("Repeat Calibration");
		jLabel2.setText("Repeat Mode: ");
		jLabel6.setText("Month:");
		jLabel7.setText("Day:");
		jLabel8.setText("Hour:");
		jLabel9.setText("Minute:");
		jLabel4.setText("Amplitude: ");
		jLabel5.setText("Pulse Width(Sec): ");
		jTextFieldAmp.setText("        ");
		jPanel7.setLayout(gridLayout1);
		jPanel6.setLayout(gridLayout2);
		jPanel5.setLayout(new GridLayout(1, 2));
		jPanel8.setLayout(new GridLayout(1, 2));
		jPanel4.setLayout(gridLayout4);
		jPanel2.setLayout(gridLayout5);
		jPanel3.setLayout(gridLayout6);
		this.add(panel1);
		panel1.add(vbox1, BorderLayout.CENTER);

		vbox1.setLayout(new GridLayout(7, 1));
		vbox1.add(jPanel2);
		jPanel2.add(jLabel1);
		jComboBoxSensor.addItem("Sensor A");
		jComboBoxSensor.addItem("Sensor B");
		// Changing the sensor reloads every field from the device.
		jComboBoxSensor.addItemListener(new PulseParamDialog_Sensor_itemAdapter(this));
		jPanel2.add(jComboBoxSensor);
		vbox1.add(jPanel3);
		jPanel3.add(jCheckBox1);
		vbox1.add(jPanel4);
		jPanel4.add(jLabel2);
		jComboBoxRepeatMode.addItem("Every Day");
		jComboBoxRepeatMode.addItem("Every Week");
		jComboBoxRepeatMode.addItem("Every Month");
		jComboBoxRepeatMode.addItem("Every Year");
		// The item order gives calMode values 0 to 3, so these items must not be reordered.
		jComboBoxRepeatMode.addItemListener(new PulseParamDialog_RepeatMode_itemAdapter(this));
		jPanel4.add(jComboBoxRepeatMode);
		vbox1.add(jPanel5);
		jPanel5.add(jLabel6);
		jComboBoxMonth.addItem("1");
		jComboBoxMonth.addItem("2");
		jComboBoxMonth.addItem("3");
		jComboBoxMonth.addItem("4");
		jComboBoxMonth.addItem("5");
		jComboBoxMonth.addItem("6");
		jComboBoxMonth.addItem("7");
		jComboBoxMonth.addItem("8");
		jComboBoxMonth.addItem("9");
		jComboBoxMonth.addItem("10");
		jComboBoxMonth.addItem("11");
		jComboBoxMonth.addItem("12");
		jPanel5.add(jComboBoxMonth);
		jPanel5.add(jLabel7);
		jComboBoxDay.addItem("1");
		jComboBoxDay.addItem("2");
		jComboBoxDay.addItem("3");
		jComboBoxDay.addItem("4");
		jComboBoxDay.addItem("5");
		jComboBoxDay.addItem("6");
		jComboBoxDay.addItem("7");
		jComboBoxDay.addItem("8");
		jComboBoxDay.addItem("9");
		jComboBoxDay.addItem("10");
		jComboBoxDay.addItem("11");
		jComboBoxDay.addItem("12");
		jComboBoxDay.addItem("13");
		jComboBoxDay.addItem("14");
		jComboBoxDay.addItem("15");
		jComboBoxDay.addItem("16");
		jComboBoxDay.addItem("17");
		jComboBoxDay.addItem("18");
		jComboBoxDay.addItem("19");
		jComboBoxDay.addItem("20");
		jComboBoxDay.addItem("21");
		jComboBoxDay.addItem("22");
		jComboBoxDay.addItem("23");
		jComboBoxDay.addItem("24");
		jComboBoxDay.addItem("25");
		jComboBoxDay.addItem("26");
		jComboBoxDay.addItem("27");
		jComboBoxDay.addItem("28");
		jComboBoxDay.addItem("29");
		jComboBoxDay.addItem("30");
		jComboBoxDay.addItem("31");
		jPanel5.add(jComboBoxDay);
		vbox1.add(jPanel8);
		jPanel8.add(jLabel8);
		// Each item index equals its hour, so getSelectedIndex is sent unchanged; the minute
		// choice below works the same way.
		jComboBoxHour.addItem("0");
		jComboBoxHour.addItem("1");
		jComboBoxHour.addItem("2");
		jComboBoxHour.addItem("3");
		jComboBoxHour.addItem("4");
		jComboBoxHour.addItem("5");
		jComboBoxHour.addItem("6");
		jComboBoxHour.addItem("7");
		jComboBoxHour.addItem("8");
		jComboBoxHour.addItem("9");
		jComboBoxHour.addItem("10");
		jComboBoxHour.addItem("11");
		jComboBoxHour.addItem("12");
		jComboBoxHour.addItem("13");
		jComboBoxHour.addItem("14");
		jComboBoxHour.addItem("15");
		jComboBoxHour.addItem("16");
		jComboBoxHour.addItem("17");
		jComboBoxHour.addItem("18");
		jComboBoxHour.addItem("19");
		jComboBoxHour.addItem("20");
		jComboBoxHour.addItem("21");
		jComboBoxHour.addItem("22");
		jComboBoxHour.addItem("23");
		jPanel8.add(jComboBoxHour);
		jPanel8.add(jLabel9);
		jComboBoxMinute.addItem("0");
		jComboBoxMinute.addItem("1");
		jComboBoxMinute.addItem("2");
		jComboBoxMinute.addItem("3");
		jComboBoxMinute.addItem("4");
		jComboBoxMinute.addItem("5");
		jComboBoxMinute.addItem("6");
		jComboBoxMinute.addItem("7");
		jComboBoxMinute.addItem("8");
		jComboBoxMinute.addItem("9");
		jComboBoxMinute.addItem("10");
		jComboBoxMinute.addItem("11");
		jComboBoxMinute.addItem("12");
		jComboBoxMinute.addItem("13");
		jComboBoxMinute.addItem("14");
		jComboBoxMinute.addItem("15");
		jComboBoxMinute.addItem("16");
		jComboBoxMinute.addItem("17");
		jComboBoxMinute.addItem("18");
		jComboBoxMinute.addItem("19");
		jComboBoxMinute.addItem("20");
		jComboBoxMinute.addItem("21");
		jComboBoxMinute.addItem("22");
		jComboBoxMinute.addItem("23");
		jComboBoxMinute.addItem("24");
		jComboBoxMinute.addItem("25");
		jComboBoxMinute.addItem("26");
		jComboBoxMinute.addItem("27");
		jComboBoxMinute.addItem("28");
		jComboBoxMinute.addItem("29");
		jComboBoxMinute.addItem("30");
		jComboBoxMinute.addItem("31");
		jComboBoxMinute.addItem("32");
		jComboBoxMinute.addItem("33");
		jComboBoxMinute.addItem("34");
		jComboBoxMinute.addItem("35");
		jComboBoxMinute.addItem("36");
		jComboBoxMinute.addItem("37");
		jComboBoxMinute.addItem("38");
		jComboBoxMinute.addItem("39");
		jComboBoxMinute.addItem("40");
		jComboBoxMinute.addItem("41");
		jComboBoxMinute.addItem("42");
		jComboBoxMinute.addItem("43");
		jComboBoxMinute.addItem("44");
		jComboBoxMinute.addItem("45");
		jComboBoxMinute.addItem("46");
		jComboBoxMinute.addItem("47");
		jComboBoxMinute.addItem("48");
		jComboBoxMinute.addItem("49");
		jComboBoxMinute.addItem("50");
		jComboBoxMinute.addItem("51");
		jComboBoxMinute.addItem("52");
		jComboBoxMinute.addItem("53");
		jComboBoxMinute.addItem("54");
		jComboBoxMinute.addItem("55");
		jComboBoxMinute.addItem("56");
		jComboBoxMinute.addItem("57");
		jComboBoxMinute.addItem("58");
		jComboBoxMinute.addItem("59");
		jPanel8.add(jComboBoxMinute);
		vbox1.add(jPanel6);
		jPanel6.add(jLabel4);
		jPanel6.add(jTextFieldAmp);
		vbox1.add(jPanel7);
		jPanel7.add(jLabel5);
		jPanel7.add(jTextFieldWidth);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButtonSet);
		jPanel1.add(jButtonGet);
		jPanel1.add(jButtonCancel);

	}

	/**
	 * Disposes on the close request, then passes the event on to the default handling.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			this.dispose();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Reads the selected sensor's PULSE_PARAM and fills the controls. Order matters: the repeat
	 * mode is selected and choiceRepeatModeToGUI run before any day is set, because that call
	 * clears and refills the Day choice and would otherwise drop the selection.
	 */
	private void toGUI() {

		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();

		int no = this.jComboBoxSensor.getSelectedIndex();
		try {
			// The sensor index and the code 32 match those that toModel passes to config.
			Edas24IPIO.Frame frm = edasIO.inquire(no, 32);
			Edas24IPIO.PULSE_PARAM info = (Edas24IPIO.PULSE_PARAM) frm.body;

			if (info.timeSwitch.get() == 0) {
				this.jCheckBox1.setState(false);
			} else {
				this.jCheckBox1.setState(true);
			}
			// Reselects the sensor that the reply reports, using header.no directly as the choice
			// index.
			this.jComboBoxSensor.select(frm.header.no.get());
			this.jComboBoxRepeatMode.select(info.calMode.get());
			choiceRepeatModeToGUI();

			// repeat mode: 0 = day, 1 = week, 2 = month, 3 = year
			switch (info.calMode.get()) {
			case 0:
				this.jComboBoxHour.select(info.timeOne.get());
				this.jComboBoxMinute.select(info.timeTwo.get());
				break;
			case 1:
				// Weekdays are stored as index + 1 by toModel, so a stored 3 selects index 2, WED.
				this.jComboBoxDay.select(info.timeOne.get() - 1);
				this.jComboBoxHour.select(info.timeTwo.get());
				this.jComboBoxMinute.select(info.timeThree.get());
				break;
			case 2:
				this.jComboBoxDay.select(info.timeOne.get() - 1);
				this.jComboBoxHour.select(info.timeTwo.get());
				this.jComboBoxMinute.select(info.timeThree.get());
				break;
			case 3:
				// Month and day are 1-based on the device and 0-based in the choices, hence the
				// minus one; month 12 selects index 11.
				this.jComboBoxMonth.select(info.timeOne.get() - 1);
				this.jComboBoxDay.select(info.timeTwo.get() - 1);
				this.jComboBoxHour.select(info.timeThree.get());
				this.jComboBoxMinute.select(info.timeFour.get());
				break;
			}
			this.jTextFieldAmp.setText(info.amplitude.get() + "");
			// Dividing by 10.0 keeps the fraction, so a stored 15 is shown as 1.5.
			this.jTextFieldWidth.setText((info.width.get()) / 10.0 + "");

		} catch (IOException ioEx) {

			// On either failure the controls keep their current values, the message goes to the
			// owner's status bar and the owner's GUI is disabled.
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
	 * Builds a fresh PULSE_PARAM from the controls and sends it to the selected sensor. Besides
	 * the time fields, it sets calTime to the next matching moment in Unix seconds and shows that
	 * time on the status bar before sending.
	 */
	private void toModel() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		int no = this.jComboBoxSensor.getSelectedIndex();
		// ca1 keeps the current time; ca2 starts at the current time and is moved to the next run,
		// so its seconds and milliseconds stay those of now.
		Calendar ca1 = Calendar.getInstance();
		Calendar ca2 = Calendar.getInstance();
		try {
			EdasFrame frame = (EdasFrame) this.getOwner();

			Edas24IPIO.PULSE_PARAM info = new Edas24IPIO.PULSE_PARAM();
			short selected = (short) (this.jCheckBox1.getState() ? 1 : 0);
			info.timeSwitch.set(selected);
			info.calMode.set((short) (this.jComboBoxRepeatMode
					.getSelectedIndex()));

			switch (this.jComboBoxRepeatMode.getSelectedIndex()) {
			case 0:
				info.timeOne.set((short) jComboBoxHour.getSelectedIndex());
				info.timeTwo.set((short) jComboBoxMinute.getSelectedIndex());

				// Tomorrow at the chosen time; Calendar's lenient default rolls a day past the end
				// of the year into the next year.
				ca2.set(Calendar.DAY_OF_YEAR, ca1.get(Calendar.DAY_OF_YEAR) + 1);
				ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
				ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());

				break;
			case 1:
				info.timeOne
						.set((short) (this.jComboBoxDay.getSelectedIndex() + 1));
				info.timeTwo.set((short) jComboBoxHour.getSelectedIndex());
				info.timeThree.set((short) jComboBoxMinute.getSelectedIndex());

				// Moves into next week before the weekday is picked.
				ca2.add(Calendar.WEEK_OF_YEAR, 1);
				// item 0 is MON, and Calendar.MONDAY is 2
				ca2.set(Calendar.DAY_OF_WEEK, jComboBoxDay.getSelectedIndex() + 2);
				ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
				ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
				break;
			case 2:
				info.timeOne
						.set((short) (this.jComboBoxDay.getSelectedIndex() + 1));
				info.timeTwo.set((short) jComboBoxHour.getSelectedIndex());
				info.timeThree.set((short) jComboBoxMinute.getSelectedIndex());

				// From November, month 11 plus one is 12, which the lenient Calendar turns into
				// January of the next year.
				ca2.set(Calendar.MONTH, ca1.get(Calendar.MONTH)+1);
				ca2.set(Calendar.DAY_OF_MONTH, jComboBoxDay.getSelectedIndex() + 1);
				ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
				ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
				break;
			case 3:
				info.timeOne
						.set((short) (this.jComboBoxMonth.getSelectedIndex() + 1));
				info.timeTwo
						.set((short) (this.jComboBoxDay.getSelectedIndex() + 1));
				info.timeThree.set((short) jComboBoxHour.getSelectedIndex());
				info.timeFour.set((short) jComboBoxMinute.getSelectedIndex());

				// Next year on the chosen date; MONTH is 0-based, so the choice index goes in
				// unchanged.
				ca2.set(Calendar.YEAR, ca1.get(Calendar.YEAR)+ 1);
				ca2.set(Calendar.MONTH, jComboBoxMonth.getSelectedIndex());
				ca2.set(Calendar.DAY_OF_MONTH, jComboBoxDay.getSelectedIndex() + 1);
				ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
				ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
				break;
			}
			// Dividing by 1000 drops the milliseconds and gives Unix seconds, narrowed to int for
			// the field.
			info.calTime.set((int) (ca2.getTimeInMillis() / 1000));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Widening to long before multiplying keeps seconds times 1000 from overflowing an
			// int; this message is replaced if a later step fails.
			frame.warnStatusBar("Time:"+sdf.format(new Date((long)info.calTime.get()*(long)1000)));
			// A blank or non-numeric amplitude throws NumberFormatException, which the generic
			// handler below reports, and nothing is sent.
			info.amplitude.set(Short.parseShort(jTextFieldAmp.getText()));
			// Seconds times 10, rounded to whole tenths: 1.24 becomes 12 and 1.25 becomes 13.
			short width = (short) Math.round(Double.parseDouble(jTextFieldWidth.getText()) * 10);
			info.width.set(width);
			edasIO.config(no, 32, info);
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
	 * Enables the date choices the selected repeat mode uses and refills the Day choice. Only
	 * yearly mode enables Month, and only daily mode disables Day. Because removeAll runs on every
	 * call, the Day selection resets to the first item each time.
	 */
	public void choiceRepeatModeToGUI() {
		if (jComboBoxRepeatMode.getSelectedIndex() == 1) {

			jComboBoxMonth.setEnabled(false);
			jComboBoxDay.setEnabled(true);
			jComboBoxHour.setEnabled(true);
			jComboBoxMinute.setEnabled(true);
			// In weekly mode Day holds weekday names, MON at index 0 through SUN at index 6.
			jLabel7.setText("Week");
			jComboBoxDay.removeAll();
			jComboBoxDay.addItem("MON");
			jComboBoxDay.addItem("TUE");
			jComboBoxDay.addItem("WED");
			jComboBoxDay.addItem("THU");
			jComboBoxDay.addItem("FRI");
			jComboBoxDay.addItem("SAT");
			jComboBoxDay.addItem("SUN");
		} else {
			switch (jComboBoxRepeatMode.getSelectedIndex()) {
			case 0:
				jComboBoxMonth.setEnabled(false);
				jComboBoxDay.setEnabled(false);
				jComboBoxHour.setEnabled(true);
				jComboBoxMinute.setEnabled(true);
				break;

			case 2:
				jComboBoxMonth.setEnabled(false);
				jComboBoxDay.setEnabled(true);
				jComboBoxHour.setEnabled(true);
				jComboBoxMinute.setEnabled(true);
				break;

			case 3:
				jComboBoxMonth.setEnabled(true);
				jComboBoxDay.setEnabled(true);
				jComboBoxHour.setEnabled(true);
				jComboBoxMinute.setEnabled(true);
				break;
			}

			jLabel7.setText("Day");
			jComboBoxDay.removeAll();
			jComboBoxDay.addItem("1");
			jComboBoxDay.addItem("2");
			jComboBoxDay.addItem("3");
			jComboBoxDay.addItem("4");
			jComboBoxDay.addItem("5");
			jComboBoxDay.addItem("6");
			jComboBoxDay.addItem("7");
			jComboBoxDay.addItem("8");
			jComboBoxDay.addItem("9");
			jComboBoxDay.addItem("10");
			jComboBoxDay.addItem("11");
			jComboBoxDay.addItem("12");
			jComboBoxDay.addItem("13");
			jComboBoxDay.addItem("14");
			jComboBoxDay.addItem("15");
			jComboBoxDay.addItem("16");
			jComboBoxDay.addItem("17");
			jComboBoxDay.addItem("18");
			jComboBoxDay.addItem("19");
			jComboBoxDay.addItem("20");
			jComboBoxDay.addItem("21");
			jComboBoxDay.addItem("22");
			jComboBoxDay.addItem("23");
			jComboBoxDay.addItem("24");
			jComboBoxDay.addItem("25");
			jComboBoxDay.addItem("26");
			jComboBoxDay.addItem("27");
			jComboBoxDay.addItem("28");
			jComboBoxDay.addItem("29");
			jComboBoxDay.addItem("30");
			jComboBoxDay.addItem("31");

		}

	}

	public void jButtonGet_actionPerformed(ActionEvent e) {
		toGUI();
	}

	/**
	 * toModel handles its own exceptions, so the dialog closes whether or not the send succeeded.
	 */
	public void jButtonSet_actionPerformed(ActionEvent e) {
		toModel();
		dispose();
	}

	public void jButtonCancel_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Any sensor change reloads that sensor's settings and replaces edits that were not sent.
	 */
	public void Sensor_itemStateChanged(ItemEvent ie) {
		toGUI();
	}

	/**
	 * Only updates the controls; nothing reaches the device until Set.
	 */
	public void RepeatMode_itemStateChanged(ItemEvent ie) {
		choiceRepeatModeToGUI();
	}
}

/**
 * Forwards Cancel clicks to the dialog; the Get and Set adapters below follow the same pattern.
 */
class PulseParamDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
	private PulseParamDialog adaptee;

	PulseParamDialog_jButtonCancel_actionAdapter(PulseParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

/**
 * Forwards Get clicks, which re-read the device.
 */
class PulseParamDialog_jButtonGet_actionAdapter implements java.awt.event.ActionListener {
	private PulseParamDialog adaptee;

	PulseParamDialog_jButtonGet_actionAdapter(PulseParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonGet_actionPerformed(e);
	}
}

/**
 * Forwards Set clicks, which send the settings and close.
 */
class PulseParamDialog_jButtonSet_actionAdapter implements java.awt.event.ActionListener {
	private PulseParamDialog adaptee;

	PulseParamDialog_jButtonSet_actionAdapter(PulseParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonSet_actionPerformed(e);
	}
}
