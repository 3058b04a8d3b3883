/*
 * Lets a user view and change one sensor's random-calibration settings on the device, in an AWT
 * dialog. The constructor builds the form. It then calls toGUI, which reads the parameter block
 * for the selected sensor with command 34 and copies it into the widgets. toModel works the other
 * way: it builds a new block from the widgets, works out the next calibration time and writes the
 * block with the same command. Both directions share the index-to-value rules noted on the fields.
 * A failure on either path is logged, shown on the owner's status bar, and turns the owner's GUI
 * off.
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

public class RandomParamDialog extends Dialog {
	static Logger logger = Logger.getLogger(RandomParamDialog.class);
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
	Label jLabel1 = new Label();
	/**
	 * The selected index, 0 or 1, is the sensor number sent to the device on both read and write.
	 */
	Choice jComboBoxSensor = new Choice();
	/**
	 * Index i is written as signalFlag i+2, and toGUI selects signalFlag-2. For example, index 0
	 * is sent as 2.
	 */
	Choice jScrollBarSignalFlag = new Choice();
	/**
	 * The index equals calMode: 0 daily, 1 weekly, 2 monthly, 3 yearly.
	 */
	Choice jComboBoxRepeatMode = new Choice();
	/**
	 * The index is written as index+1 but is used directly as the zero-based Calendar month.
	 */
	Choice jComboBoxMonth = new Choice();
	/**
	 * Lists 1..31, or MON..SUN in weekly mode; either way the device gets index+1.
	 */
	Choice jComboBoxDay = new Choice();
	/**
	 * Items start at 0, so for hour and minute the index is the value itself.
	 */
	Choice jComboBoxHour = new Choice();
	Choice jComboBoxMinute = new Choice();
	/**
	 * A checked box is written as timeSwitch 1, unchecked as 0. On read, any nonzero value checks
	 * it.
	 */
	Checkbox jCheckBox1 = new Checkbox();
	Label jLabel2 = new Label();
	Label jLabel4 = new Label();
	Label jLabel5 = new Label();
	TextField jTextFieldAmp = new TextField();
	TextField jTextFieldWidth = new TextField();
	GridLayout gridLayout1 = new GridLayout();
	GridLayout gridLayout2 = new GridLayout();
	GridLayout gridLayout4 = new GridLayout();
	GridLayout gridLayout5 = new GridLayout();
	GridLayout gridLayout6 = new GridLayout();
	Panel jPanel8 = new Panel();
	Panel jPanel9 = new Panel();
	Panel jPanel10 = new Panel();
	Label jLabel6 = new Label();
	Label jLabel7 = new Label();
	Label jLabel8 = new Label();
	Label jLabel9 = new Label();
	Label jLabel10 = new Label();
	Label jLabel11 = new Label();
	GridLayout gridLayout7 = new GridLayout();
	GridLayout gridLayout8 = new GridLayout();
	TextField jTextFieldRepeatTimes = new TextField();
	Choice choice1 = new Choice();
	GridLayout gridLayout9 = new GridLayout();
    public RandomParamDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try {
			// With window events enabled, processWindowEvent receives the close request even
			// though no WindowListener is registered.
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            jbInit();
            pack();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
		// The device is queried during construction, after pack, so the first read fills a form
		// that is fully built.
		toGUI();

    }

    public RandomParamDialog() {
        this(new Frame(), "RandomParamDialog", false);
    }

    private void jbInit()
        throws Exception
    {
		panel1.setLayout(borderLayout1);
		jButtonCancel.setLabel("Cancel");
		jButtonCancel.addActionListener(new RandomParamDialog_jButtonCancel_actionAdapter(this));
		jButtonGet.setLabel("Get");
		jButtonGet.addActionListener(new RandomParamDialog_jButtonGet_actionAdapter(this));
		jButtonSet.setLabel("Set");
		jButtonSet.addActionListener(new RandomParamDialog_jButtonSet_actionAdapter(this));
		jLabel1.setText("Sensor: ");
		jCheckBox1.setLabel("Repeat Calibration");
		jLabel2.setText("Repeat Mode: ");
		jLabel8.setText("Month:");
		jLabel9.setText("Day:");
		jLabel10.setText("Hour:");
		jLabel11.setText("Minute:");
		jLabel4.setText("Amplitude: ");
		jLabel5.setText("Random Width(Sec): ");
		// Until toGUI fills it, the field holds only spaces, and Short.parseShort in toModel fails
		// on that text.
		jTextFieldAmp.setText("        ");
		jPanel7.setLayout(gridLayout1);
		jPanel6.setLayout(gridLayout2);
		// Because one row is set, GridLayout ignores the column count of 2, so all four components
		// sit side by side.
		jPanel5.setLayout(new GridLayout(1,2));
		jPanel10.setLayout(new GridLayout(1,2));
		jPanel4.setLayout(gridLayout4);
		jPanel2.setLayout(gridLayout5);
		jPanel3.setLayout(gridLayout6);
		jLabel6.setText("Signal Flag: ");
		jLabel7.setText("Repeat Times: ");
		jPanel8.setLayout(gridLayout7);
		jPanel9.setLayout(gridLayout8);
		jScrollBarSignalFlag.addItem("bin10");
		jScrollBarSignalFlag.addItem("bin10r");
		jScrollBarSignalFlag.addItem("bin11");
		jScrollBarSignalFlag.addItem("bin11r");
		// One column of nine rows: sensor, checkbox, repeat mode, month/day, hour/minute,
		// amplitude, width, signal flag, repeat times, in the order they are added below.
		vbox1.setLayout(gridLayout9);
		gridLayout9.setColumns(1);
		gridLayout9.setRows(9);
        add(panel1);
        panel1.add(vbox1, "Center");
		vbox1.add(jPanel2, null);
		jPanel2.add(jLabel1, null);
		jComboBoxSensor.addItem("Sensor A");
		jComboBoxSensor.addItem("Sensor B");
		// Changing the sensor reloads every field from the device for that sensor.
		jComboBoxSensor.addItemListener(new RandomParamDialog_Sensor_itemAdapter(this));
		jPanel2.add(jComboBoxSensor);
		vbox1.add(jPanel3, null);
		jPanel3.add(jCheckBox1, null);
		vbox1.add(jPanel4, null);
        jPanel4.add(jLabel2, null);
		jComboBoxRepeatMode.addItem("Every Day");
		jComboBoxRepeatMode.addItem("Every Week");
		jComboBoxRepeatMode.addItem("Every Month");
		jComboBoxRepeatMode.addItem("Every Year");
		jComboBoxRepeatMode.addItemListener(new RandomParamDialog_RepeatMode_itemAdapter(this));
        jPanel4.add(jComboBoxRepeatMode);
		vbox1.add(jPanel5,null);
		vbox1.add(jPanel10,null);
        jPanel5.add(jLabel8, null);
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
        jPanel5.add(jLabel9, null);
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
        jPanel5.add(jComboBoxDay, null);
        jPanel10.add(jLabel10, null);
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
        jPanel10.add(jComboBoxHour, null);
        jPanel10.add(jLabel11, null);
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
        jPanel10.add(jComboBoxMinute, null);
		vbox1.add(jPanel6, null);
		jPanel6.add(jLabel4, null);
		jPanel6.add(jTextFieldAmp);
		vbox1.add(jPanel7);
		jPanel7.add(jLabel5, null);
		jPanel7.add(jTextFieldWidth, null);
		vbox1.add(jPanel8, null);
		jPanel8.add(jLabel6, null);
		jPanel8.add(jScrollBarSignalFlag, null);
		vbox1.add(jPanel9, null);
		jPanel9.add(jLabel7, null);
		jPanel9.add(jTextFieldRepeatTimes, null);
        // The Set, Get and Cancel buttons sit in their own row below the form.
        panel1.add(jPanel1, "South");
        jPanel1.add(jButtonSet, null);
        jPanel1.add(jButtonGet, null);
        jPanel1.add(jButtonCancel, null);
    }

    protected void processWindowEvent(WindowEvent windowEvent)
    {
        // The dialog is disposed on close, and the event still passes to super so the standard
        // window handling runs.
        if(windowEvent.getID() == WindowEvent.WINDOW_CLOSING)
            dispose();
        super.processWindowEvent(windowEvent);
    }

	/**
	 * Fills every widget from the device's current random-calibration block for the selected
	 * sensor.
	 */
	private void toGUI() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		int no = jComboBoxSensor.getSelectedIndex();
		short cmdNo = 34;

		try {
			Edas24IPIO.Frame frm = edasIO.inquire(no,cmdNo);
			// If the reply body is not a RANDOM_PARAM, the cast throws ClassCastException, which
			// the generic handler below catches.
			Edas24IPIO.RANDOM_PARAM info = (Edas24IPIO.RANDOM_PARAM)frm.body;

			//			checkBox1
			if (info.timeSwitch.get() == 0) {
				jCheckBox1.setState(false);
			}else{
				jCheckBox1.setState(true);
			}

			//			Sensor
			jComboBoxSensor.select(frm.header.no.get());

			// 			RepeatMode
			jComboBoxRepeatMode.select(info.calMode.get());
			// This must run before any day is selected below, because it rebuilds the day list and
			// removeAll resets its selection.
			choiceRepeatModeToGUI();

			//			calMode
			switch(info.calMode.get()){
				case 0:
				{
					//Every day
					jComboBoxHour.select(info.timeOne.get());
					jComboBoxMinute.select(info.timeTwo.get());
					break;
				}
				case 1:
				{
					//Every week
					jComboBoxDay.select(info.timeOne.get()-1);
					jComboBoxHour.select(info.timeTwo.get());
					jComboBoxMinute.select(info.timeThree.get());
					break;
				}
				case 2:
				{
					//Every month
					jComboBoxDay.select(info.timeOne.get()-1);
					jComboBoxHour.select(info.timeTwo.get());
					jComboBoxMinute.select(info.timeThree.get());
					break;
				}
				case 3:
				{
					//Every year
					jComboBoxMonth.select(info.timeOne.get()-1);
					jComboBoxDay.select(info.timeTwo.get()-1);
					jComboBoxHour.select(info.timeThree.get());
					jComboBoxMinute.select(info.timeFour.get());
					break;
				}
			}
			//			Amplitude
			jTextFieldAmp.setText(new StringBuilder().append(info.amplitude.get()).toString());
			//			Random Width(Sec)
			jTextFieldWidth.setText(new StringBuilder().append(info.width.get()).toString());
			//			Signal Flag
			jScrollBarSignalFlag.select(info.signalFlag.get() - 2);
			//			Repeat Times
			jTextFieldRepeatTimes.setText(new StringBuilder().append(info.iteration.get()).toString());
		} catch (IOException ioEx) {
			// The owner is cast to EdasFrame so the error can go on its status bar and its GUI can
			// be turned off.
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	/**
	 * Builds a new parameter block from the widgets, computes the next calibration time, shows it,
	 * and writes the block with command 34.
	 */
	private void toModel() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		int no = jComboBoxSensor.getSelectedIndex();
		// ca1 keeps the current time as the reference; ca2 is moved to the next calibration. ca2
		// keeps the current seconds and milliseconds.
		Calendar ca1 = Calendar.getInstance();
		Calendar ca2 = Calendar.getInstance();

		try {
			Edas24IPIO.RANDOM_PARAM info = new Edas24IPIO.RANDOM_PARAM();
			EdasFrame frame = (EdasFrame) this.getOwner();

			//			checkBox1
			int selected = 0;
			if (jCheckBox1.getState()) {
				selected = 1;
			}
			// The parse and select steps below can throw. In that case the handlers run and config
			// is never reached, so nothing is written.
			info.timeSwitch.set((short) selected);

			//			RepeatMode
			info.calMode.set((short) jComboBoxRepeatMode.getSelectedIndex());

			// Calibration time fields and the next calibration date
			switch (jComboBoxRepeatMode.getSelectedIndex()) {
			// Example: on day 100, with hour index 8 and minute index 30, ca2 becomes day 101 at
			// 08:30.
			case 0: {
				//Every day
				info.timeOne.set((short) jComboBoxHour.getSelectedIndex());
				info.timeTwo.set((short) jComboBoxMinute.getSelectedIndex());
				// Calendar is lenient by default, so a day number past the end of the year rolls
				// into the next year.
				ca2.set(Calendar.DAY_OF_YEAR, ca1.get(Calendar.DAY_OF_YEAR) + 1);
				ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
				ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
				break;
			}
			case 1: {
				//Every week
				info.timeOne.set((short) (jComboBoxDay.getSelectedIndex() + 1));
				info.timeTwo.set((short) jComboBoxHour.getSelectedIndex());
				info.timeThree.set((short) jComboBoxMinute.getSelectedIndex());
				// Moves ahead one week and then sets the weekday to index+2. Index 0 (MON) gives
				// 2, which is Calendar.MONDAY.
				ca2.add(Calendar.WEEK_OF_YEAR, 1);
				ca2.set(Calendar.DAY_OF_WEEK, (jComboBoxDay.getSelectedIndex() + 2));
				ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
				ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
				break;
			}
			case 2: {
				//Every month
				info.timeOne.set((short) (jComboBoxDay.getSelectedIndex() + 1));
				info.timeTwo.set((short) jComboBoxHour.getSelectedIndex());
				info.timeThree.set((short) jComboBoxMinute.getSelectedIndex());
				// Example: in March (month 2) with day index 9, the result is April 10. December
				// plus one rolls over leniently to January.
				ca2.set(Calendar.MONTH, ca1.get(Calendar.MONTH) + 1);
				ca2.set(Calendar.DAY_OF_MONTH, (jComboBoxDay.getSelectedIndex() + 1));
				ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
				ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
				break;
			}
			case 3: {
				//Every year
				info.timeOne.set((short) (jComboBoxMonth.getSelectedIndex() + 1));
				info.timeTwo.set((short) (jComboBoxDay.getSelectedIndex() + 1));
				info.timeThree.set((short) jComboBoxHour.getSelectedIndex());
				info.timeFour.set((short) jComboBoxMinute.getSelectedIndex());
				// Next year on the chosen date. Month index 2 ("3") is Calendar March, while
				// timeOne is 3.
				ca2.set(Calendar.YEAR, ca1.get(Calendar.YEAR) + 1);
				ca2.set(Calendar.MONTH, (jComboBoxMonth.getSelectedIndex()));
				ca2.set(Calendar.DAY_OF_MONTH, (jComboBoxDay.getSelectedIndex() + 1));
				ca2.set(Calendar.HOUR_OF_DAY, jComboBoxHour.getSelectedIndex());
				ca2.set(Calendar.MINUTE, jComboBoxMinute.getSelectedIndex());
				break;
			}
			}

			// Stored as whole seconds since the epoch, narrowed to int.
			info.calTime.set((int) (ca2.getTimeInMillis() / 1000));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The 1000L factor makes the multiply run in long arithmetic, so it cannot overflow
			// int.
			frame.warnStatusBar("Calibration Time:"
					+ sdf.format(new Date(info.calTime.get() * 1000L)));

			//			Amplitude
			info.amplitude.set(Short.parseShort(jTextFieldAmp.getText()));
			//			Random Width(Sec)
			short width = Short.parseShort(jTextFieldWidth.getText());
			// Text that is not a number in -32768..32767 throws NumberFormatException, and that
			// aborts the write.
			info.width.set(width);
			//			Signal Flag
			info.signalFlag.set((short) (jScrollBarSignalFlag.getSelectedIndex() + 2));
			//			Repeat Times
			info.iteration.set(Short.parseShort(jTextFieldRepeatTimes.getText()));

			short cmdNo = 34;

			// The only write to the device; every field above must be set before this call.
			edasIO.config(no, cmdNo, info);
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

/**
 * Enables the date choices that the selected repeat mode uses and refills the day list. removeAll
 * leaves the first item selected, so callers set the day afterwards. The daily mode disables day
 * and month but still refills 1..31.
 */
public void choiceRepeatModeToGUI(){
		if (jComboBoxRepeatMode.getSelectedIndex() == 1){//Every Week
            jComboBoxMonth.setEnabled(false);
            jComboBoxDay.setEnabled(true);
            jComboBoxHour.setEnabled(true);
            jComboBoxMinute.setEnabled(true);
            jLabel9.setText("Week");

            jComboBoxDay.removeAll();
			jComboBoxDay.addItem("MON");
			jComboBoxDay.addItem("TUE");
			jComboBoxDay.addItem("WED");
			jComboBoxDay.addItem("THU");
			jComboBoxDay.addItem("FRI");
			jComboBoxDay.addItem("SAT");
			jComboBoxDay.addItem("SUN");
		}else{
			switch(jComboBoxRepeatMode.getSelectedIndex()){
				case 0:{//Every Day
					jComboBoxMonth.setEnabled(false);
					jComboBoxDay.setEnabled(false);
					jComboBoxHour.setEnabled(true);
					jComboBoxMinute.setEnabled(true);
					break;
				}
				case 2:{//Every Month
					jComboBoxMonth.setEnabled(false);
					jComboBoxDay.setEnabled(true);
					jComboBoxHour.setEnabled(true);
					jComboBoxMinute.setEnabled(true);
					break;
				}
				case 3:{//Every Year
					jComboBoxMonth.setEnabled(true);
					jComboBoxDay.setEnabled(true);
					jComboBoxHour.setEnabled(true);
					jComboBoxMinute.setEnabled(true);
					break;
				}
			}
			jLabel9.setText("Day");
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

	//GetButton
	public void jButtonGet_actionPerformed(ActionEvent e)
    {
		// Re-reads from the device and discards any unsaved edits.
		toGUI();
    }

	//SetButton
	public void jButtonSet_actionPerformed(ActionEvent e)
    {
		// The dialog closes whether or not the write succeeded; any error has already gone to the
		// owner's status bar.
		toModel();
		dispose();
    }

	//CancelButton
	public void jButtonCancel_actionPerformed(ActionEvent e)
    {
		// Closes without writing anything.
		dispose();
    }

	//Sensor Change
	public void Sensor_itemStateChanged(ItemEvent ie)
    {
		// Fired when the user picks another sensor; toGUI then reads with the new index.
		toGUI();
	}

	//RepeatMode Change
	public void RepeatMode_itemStateChanged(ItemEvent ie)
    {
		// Only updates the form; nothing is written until Set.
		choiceRepeatModeToGUI();
	}
}

/**
 * Forwards Cancel presses to the dialog's handler.
 */
class RandomParamDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
    RandomParamDialog adaptee;

    RandomParamDialog_jButtonCancel_actionAdapter(RandomParamDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonCancel_actionPerformed(e);
    }
}

/**
 * Forwards Get presses, which re-read the device.
 */
class RandomParamDialog_jButtonGet_actionAdapter implements java.awt.event.ActionListener {
    RandomParamDialog adaptee;

    RandomParamDialog_jButtonGet_actionAdapter(RandomParamDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonGet_actionPerformed(e);
    }
}

/**
 * Forwards Set presses, which write and then close.
 */
class RandomParamDialog_jButtonSet_actionAdapter implements java.awt.event.ActionListener {
    RandomParamDialog adaptee;

    RandomParamDialog_jButtonSet_actionAdapter(RandomParamDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonSet_actionPerformed(e);
    }
}
