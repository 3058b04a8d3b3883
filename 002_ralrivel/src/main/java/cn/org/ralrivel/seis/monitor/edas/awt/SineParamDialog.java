/*
 * Reads one sensor's sine calibration settings from the EDAS device into AWT controls, and writes
 * edited settings back to it. toGUI queries the device through the shared Controler.edas24Client
 * connection with request code 33. It fills the checkbox, the repeat-mode and date/time choices,
 * and a tab-separated frequency table. toModel does the reverse: it parses the table text and the
 * choices into a SINE_PARAM and sends it with config under the same code. Button and item
 * listeners are small adapter classes that forward to the dialog's handler methods, and errors go
 * to the log and to the owner EdasFrame's status bar.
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
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Modal or modeless dialog whose controls mirror one SINE_PARAM record; the selected sensor index
 * picks which record is read or written.
 */
public class SineParamDialog extends Dialog {
    static Logger logger = Logger.getLogger(SineParamDialog.class);

    Panel panel1 = new Panel();
    BorderLayout borderLayout1 = new BorderLayout();
    Panel vbox1 = new Panel();
    Panel jPanel1 = new Panel();
    /**
     * Cancel closes the dialog without sending anything to the device.
     */
    Button jButtonCancel = new Button();
    /**
     * Get re-reads the current settings from the device into the controls.
     */
    Button jButtonGet = new Button();
    /**
     * Set sends the edited settings to the device and then closes the dialog.
     */
    Button jButtonSet = new Button();
    Panel jPanel2 = new Panel();
    Panel jPanel4 = new Panel();
    Panel jPanel5 = new Panel();
    Panel jPanel7 = new Panel();
    Label jLabel1 = new Label();
    Choice jComboBoxSensor = new Choice();
    /**
     * The selected index (0 day, 1 week, 2 month, 3 year) is stored directly as calMode and
     * decides which time fields are used.
     */
    Choice jComboBoxRepeatMode = new Choice();
    Choice jComboBoxMonth = new Choice();
    /**
     * Holds 1..31 normally, but weekday names MON..SUN in weekly mode, so index 0 is day 1 or
     * Monday.
     */
    Choice jComboBoxDay = new Choice();
    Choice jComboBoxHour = new Choice();
    Choice jComboBoxMinute = new Choice();
    /**
     * Checked state maps to timeSwitch: 1 when checked, 0 otherwise.
     */
    Checkbox jCheckBox1 = new Checkbox();
    Label jLabel2 = new Label();
    Label jLabel6 = new Label();
    Label jLabel7 = new Label();
    Label jLabel8 = new Label();
    Label jLabel9 = new Label();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    Panel vbox2 = new Panel();
    GridLayout gridLayout1 = new GridLayout();
    Panel sinPanel = new Panel();
    GridLayout gridLayout2 = new GridLayout();
    /**
     * Editable table with a four-token header line and one row per point: row number, periods,
     * frequency, factor. toModel parses this text back.
     */
    TextArea text_sinParam = new TextArea(3, 8);
    BorderLayout borderLayout2 = new BorderLayout();
    Panel jpanel6 = new Panel();
    GridLayout gridLayout7 = new GridLayout();
    Label jlabel4 = new Label();
    /**
     * Number of table rows toModel reads; it must be a valid short and no more than the rows
     * present in the text area.
     */
    TextField jTextFieldPointNum = new TextField();

    public SineParamDialog(Frame owner, String title, boolean modal) {
	super(owner, title, modal);
	try {
	    // Window events must be enabled here for processWindowEvent to receive WINDOW_CLOSING when
	    // no WindowListener is registered.
	    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	    jbInit();
	    pack();
	} catch (Exception exception) {
	    exception.printStackTrace();
	}
	// Runs outside the try, so the device is queried when the dialog is built even if layout
	// failed; the choices must already be populated by jbInit for its select calls to work.
	toGUI();
    }

    /**
     * Uses a new, unshown Frame as owner; the error handlers cast the owner to EdasFrame.
     */
    public SineParamDialog() {
	this(new Frame(), "SineParamDialog", false);
    }

    /**
     * Builds the layout: a five-row column (sensor, repeat mode, month/day, hour/minute, point
     * count) above the table, with the Set/Get/Cancel buttons along the bottom. Choice indices
     * equal the hour and minute values and are one less than the month and day values, which toGUI
     * and toModel rely on.
     */
    private void jbInit() throws Exception {
	panel1.setLayout(borderLayout1);
	jButtonCancel.setLabel("Cancel");
	jButtonCancel
		.addActionListener(new SineParamDialog_jButtonCancel_actionAdapter(
			this));
	jButtonGet.setLabel("Get");
	jButtonGet
		.addActionListener(new SineParamDialog_jButtonGet_actionAdapter(
			this));
	jButtonSet.setLabel("Set");
	jButtonSet
		.addActionListener(new SineParamDialog_jButtonSet_actionAdapter(
			this));
	jLabel1.setText("Sensor: ");
	jCheckBox1.setLabel("Repeat Cali");
	jLabel2.setText("Repeat Mode: ");
	jPanel5.setLayout(new GridLayout(1, 2));
	jPanel7.setLayout(new GridLayout(1, 2));
	jPanel4.setLayout(gridLayout4);
	jPanel2.setLayout(gridLayout5);
	jLabel6.setText("Month:");
	jLabel7.setText("Day:");
	jLabel8.setText("Hour:");
	jLabel9.setText("Minute:");
	vbox1.setLayout(gridLayout1);
	gridLayout1.setRows(2);
	vbox2.setLayout(gridLayout2);
	gridLayout2.setColumns(1);
	gridLayout2.setRows(5);
	// Placeholder text; toGUI replaces it with the device table.
	text_sinParam.setText("textArea1");
	sinPanel.setLayout(borderLayout2);
	jpanel6.setLayout(gridLayout7);
	gridLayout7.setColumns(2);
	gridLayout5.setColumns(3);
	gridLayout4.setColumns(2);
	jlabel4.setText("Point Numbers");
	jTextFieldPointNum.setText("");
	add(panel1);
	panel1.add(vbox1, BorderLayout.CENTER);
	jComboBoxSensor.addItem("Sensor A");
	jComboBoxSensor.addItem("Sensor B");
	jComboBoxSensor
		.addItemListener(new SineParamDialog_Sensor_itemAdapter(this));
	jPanel2.add(jLabel1);
	jPanel2.add(jComboBoxSensor);
	vbox2.add(jPanel2);
	vbox2.add(jPanel4);
	vbox2.add(jPanel5);
	vbox2.add(jPanel7);
	vbox2.add(jpanel6);
	jpanel6.add(jlabel4);
	jpanel6.add(jTextFieldPointNum);
	vbox1.add(vbox2);
	jPanel2.add(jCheckBox1);
	jPanel4.add(jLabel2);
	jComboBoxRepeatMode.addItem("Every Day");
	jComboBoxRepeatMode.addItem("Every Week");
	jComboBoxRepeatMode.addItem("Every Month");
	jComboBoxRepeatMode.addItem("Every Year");
	jComboBoxRepeatMode
		.addItemListener(new SineParamDialog_RepeatMode_itemAdapter(
			this));
	jPanel4.add(jComboBoxRepeatMode);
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
	jPanel7.add(jLabel8);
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
	jPanel7.add(jComboBoxHour);
	jPanel7.add(jLabel9);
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
	jPanel7.add(jComboBoxMinute);
	vbox1.add(sinPanel);
	panel1.add(jPanel1, BorderLayout.SOUTH);
	jPanel1.add(jButtonSet);
	jPanel1.add(jButtonGet);
	jPanel1.add(jButtonCancel);
	sinPanel.add(text_sinParam, BorderLayout.CENTER);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
	// AWT dialogs do not close on their own, so closing the window disposes it here.
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    dispose();
	}
	super.processWindowEvent(e);
    }

    /**
     * Fetches the record for the selected sensor and copies it into every control. The meaning of
     * timeOne..timeFour depends on calMode: day mode uses hour and minute; week and month modes
     * use day (1-based), hour and minute; year mode uses month and day (both 1-based), hour and
     * minute.
     */
    private void toGUI() {
	Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
	int no = jComboBoxSensor.getSelectedIndex();
	try {

	    Edas24IPIO.Frame frm = edasIO.inquire(no, 33);
	    Edas24IPIO.SINE_PARAM info = (Edas24IPIO.SINE_PARAM) frm.body;
	    if (info.timeSwitch.get() == 0)
		jCheckBox1.setState(false);
	    else
		jCheckBox1.setState(true);

	    // Syncs the sensor choice with the number in the reply header. AWT does not fire item
	    // events for a programmatic select, so this does not re-enter toGUI.
	    jComboBoxSensor.select(frm.header.no.get());

	    jComboBoxRepeatMode.select(info.calMode.get());
	    // Must run before the day is selected, because it clears and refills the day choice, which
	    // would drop any earlier selection.
	    choiceRepeatModeToGUI();
	    switch (info.calMode.get()) {
	    case 0:
		jComboBoxHour.select(info.timeOne.get());
		jComboBoxMinute.select(info.timeTwo.get());
		break;
	    case 1:
		// Stored values are 1-based, so day 1 (or Monday in weekly mode) is index 0.
		jComboBoxDay.select(info.timeOne.get() - 1);
		jComboBoxHour.select(info.timeTwo.get());
		jComboBoxMinute.select(info.timeThree.get());
		break;
	    case 2:
		jComboBoxDay.select(info.timeOne.get() - 1);
		jComboBoxHour.select(info.timeTwo.get());
		jComboBoxMinute.select(info.timeThree.get());
		break;
	    case 3:
		jComboBoxMonth.select(info.timeOne.get() - 1);
		jComboBoxDay.select(info.timeTwo.get() - 1);
		jComboBoxHour.select(info.timeThree.get());
		jComboBoxMinute.select(info.timeFour.get());
		break;

	    }
	    // pointNum also bounds the loop below, so freqs must hold at least that many entries.
	    jTextFieldPointNum.setText(info.pointNum.get() + "");
	    text_sinParam.setText("");
	    // Header of four whitespace-separated tokens; toModel skips exactly these four when
	    // parsing.
	    text_sinParam.append("No.\tPer_num\tFre\tfactor");
	    short pnum = info.pointNum.get();
	    for (short i = 0; i < pnum; i++) {
		text_sinParam.append("\n" + (i + 1) + "\t"
			+ info.freqs[i].periods.get() + "\t"
			+ info.freqs[i].freq.get() / 10.0 + "\t"
			+ info.freqs[i].factor.get());

	    }

	} catch (IOException ioEx) {
	    logger.warn(ioEx.getMessage(), ioEx);
	    // Any read failure is reported on the owner's status bar and disables the owner's GUI; the
	    // cast requires the owner to be an EdasFrame.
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
     * Builds a new SINE_PARAM from the controls and table text and sends it to the selected
     * sensor. calTime is the next run time in epoch seconds, computed from the current time, with
     * the seconds and milliseconds of now kept in the result. For example, in day mode at 14:00
     * with 03:30 chosen, it becomes tomorrow 03:30.
     */
    private void toModel() {
	Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
	String textAreaStr = text_sinParam.getText();
	// The default delimiters split on spaces, tabs and newlines, so every table cell, including
	// the "No." header, becomes one token.
	StringTokenizer st = new StringTokenizer(textAreaStr);
	String sinpar[] = new String[st.countTokens()];
	Calendar ca1 = Calendar.getInstance();
	Calendar ca2 = Calendar.getInstance();
	short count = 0;
	while (st.hasMoreTokens()) {
	    sinpar[count] = st.nextToken();
	    count++;
	}
	int no = jComboBoxSensor.getSelectedIndex();
	try {
	    EdasFrame frame = (EdasFrame) this.getOwner();
	    Edas24IPIO.SINE_PARAM info = new Edas24IPIO.SINE_PARAM();
	    int selected = 0;
	    selected = (jCheckBox1.getState() ? 1 : 0);

	    info.timeSwitch.set((short) selected);
	    info.calMode.set((short) jComboBoxRepeatMode.getSelectedIndex());
	    switch (jComboBoxRepeatMode.getSelectedIndex()) {
	    case 0:
		info.timeOne.set((short) (jComboBoxHour.getSelectedIndex()));
		info.timeTwo.set((short) (jComboBoxMinute.getSelectedIndex()));
		// Sets the day of year to tomorrow; lenient Calendar rolls 31 December forward into next
		// year.
		ca2.set(Calendar.DAY_OF_YEAR, ca1.get(Calendar.DAY_OF_YEAR) + 1);
		ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
		ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
		break;
	    case 1:
		info.timeOne.set((short) (jComboBoxDay.getSelectedIndex() + 1));
		info.timeTwo.set((short) (jComboBoxHour.getSelectedIndex()));
		info.timeThree
			.set((short) (jComboBoxMinute.getSelectedIndex()));
		// Moves one week ahead, then picks the weekday within that week. Index + 2 maps MON (index
		// 0) to Calendar.MONDAY (2).
		ca2.add(Calendar.WEEK_OF_YEAR, 1);
		ca2.set(Calendar.DAY_OF_WEEK, jComboBoxDay.getSelectedIndex() + 2);
		ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
		ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
		break;
	    case 2:
		info.timeOne.set((short) (jComboBoxDay.getSelectedIndex() + 1));
		info.timeTwo.set((short) (jComboBoxHour.getSelectedIndex()));
		info.timeThree
			.set((short) (jComboBoxMinute.getSelectedIndex()));
		// Next month on the chosen day; for example, December (11) + 1 rolls to January of next
		// year.
		ca2.set(Calendar.MONTH, ca1.get(Calendar.MONTH) + 1);
		ca2.set(Calendar.DAY_OF_MONTH, jComboBoxDay.getSelectedIndex() + 1);
		ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
		ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
		break;
	    case 3:
		info.timeOne.set((short) (jComboBoxMonth.getSelectedIndex() + 1));
		info.timeTwo.set((short) (jComboBoxDay.getSelectedIndex() + 1));
		info.timeThree.set((short) (jComboBoxHour.getSelectedIndex()));
		info.timeFour
			.set((short) (jComboBoxMinute.getSelectedIndex()));
		// Same month and day next year; the month index is already the 0-based Calendar month.
		ca2.set(Calendar.YEAR, ca1.get(Calendar.YEAR) + 1);
		ca2.set(Calendar.MONTH, jComboBoxMonth.getSelectedIndex());
		ca2.set(Calendar.DAY_OF_MONTH, jComboBoxDay.getSelectedIndex() + 1);
		ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
		ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
		break;
	    }

	    // Epoch milliseconds divided by 1000 gives seconds, which fit in an int field; the value
	    // is echoed back on the status bar as a local date.
	    info.calTime.set((int) (ca2.getTimeInMillis() / 1000));
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    frame.warnStatusBar("Time:"
		    + sdf.format(new Date(info.calTime.get() * 1000L)));

	    // A blank or non-numeric count throws NumberFormatException, which the generic handler
	    // reports, so nothing is sent.
	    info.pointNum.set(Short.parseShort(jTextFieldPointNum.getText()));
	    info.freqs = new Edas24IPIO.SINE_FREQ[info.pointNum.get()];
	    int i;
	    // tokens 0..3 are the header; each row starts with its row number
	    short j = 4;
	    // Each row takes four tokens. With j = 4 on the row number, ++j reads periods (5),
	    // frequency (6) and factor (7), and the trailing j++ lands on the next row number (8). If
	    // the count exceeds the rows in the text, indexing past sinpar throws and nothing is sent.
	    for (i = 0; i < info.pointNum.get(); i++) {
		info.freqs[i] = new Edas24IPIO.SINE_FREQ();
		info.freqs[i].periods.set(Short.parseShort(sinpar[++j]));
		// Echoes each parsed row to standard output.
		System.out.print(Short.parseShort(sinpar[j]) + "\t");
		// The frequency is stored in tenths: "2.5" becomes round(25.0) = 25.
		info.freqs[i].freq.set((short) Math.round(Double.parseDouble(sinpar[++j]) * 10));
		System.out.print(sinpar[j] + "\t");
		info.freqs[i].factor.set(Short.parseShort(sinpar[++j]));
		System.out.println(Short.parseShort(sinpar[j]));
		j++;
	    }
	    // Sends under the same request code toGUI reads with; a null reply is only logged, and the
	    // dialog still closes afterwards.
	    Edas24IPIO.Frame ret = edasIO.config(no, 33, info);
	    if (null == ret)
		logger.warn("return null in Sine cal");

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
     * Adjusts the date controls to the chosen repeat mode. Weekly mode (1) turns the day choice
     * into weekday names. All other modes restore days 1..31, so every mode change resets the day
     * selection to its first item. Day mode enables only hour and minute, and only year mode
     * enables the month.
     */
    public void choiceRepeatModeToGUI() {
	if (jComboBoxRepeatMode.getSelectedIndex() == 1) {
	    jComboBoxMonth.setEnabled(false);
	    jComboBoxDay.setEnabled(true);
	    jComboBoxHour.setEnabled(true);
	    jComboBoxMinute.setEnabled(true);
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

    public void jButtonSet_actionPerformed(ActionEvent e) {
	// The dialog is disposed even if toModel failed and only reported the error.
	toModel();
	this.dispose();
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
	this.dispose();
    }

    /**
     * Changing the sensor re-reads that sensor's settings from the device.
     */
    public void Sensor_itemStateChanged(ItemEvent ie) {
	toGUI();
    }

    public void RepeatMode_itemStateChanged(ItemEvent ie) {

	choiceRepeatModeToGUI();
    }
}

class SineParamDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
	private SineParamDialog adaptee;

	SineParamDialog_jButtonCancel_actionAdapter(SineParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

class SineParamDialog_jButtonGet_actionAdapter implements java.awt.event.ActionListener {
	private SineParamDialog adaptee;

	SineParamDialog_jButtonGet_actionAdapter(SineParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonGet_actionPerformed(e);
	}
}

class SineParamDialog_jButtonSet_actionAdapter implements java.awt.event.ActionListener {
	private SineParamDialog adaptee;

	SineParamDialog_jButtonSet_actionAdapter(SineParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonSet_actionPerformed(e);
	}
}
