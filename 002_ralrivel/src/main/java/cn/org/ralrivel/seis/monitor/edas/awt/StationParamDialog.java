/*
 * Shows and edits station parameters held by the device reached through Controler.edas24Client.
 * Construction lays out two cards of labelled fields, switched by a Choice, and then fills them at
 * once by inquiring the device in toGUI. Get re-reads the device; Set turns the editable fields
 * into a new STATION_INFO, sends it with config and closes the dialog. Reading and sending share
 * one error path: the failure is logged, shown on the owner's status bar, and the owner's GUI is
 * disabled, so the owner must be an EdasFrame. The small adapter classes at the end route AWT
 * events to the dialog's handler methods.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.seis.monitor.edas.Controler;
import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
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

public class StationParamDialog extends Dialog {

	/**
	 * One logger is shared by all instances and records the failures caught in toModel and toGUI.
	 */
	static Logger logger = Logger.getLogger(StationParamDialog.class);

	Label jLabelStnName = new Label();

	TextField jTextFieldStnName = new TextField(10);

	Label jLabel1_short_name = new Label();

	TextField jTextFieldStn_sn = new TextField(10);

	Label jLabel_stn_sn = new Label();

	TextField jTextFieldShortName = new TextField(10);

	TextField jTextFieldSenNum = new TextField(10);

	Label jLabel_num_of_sen = new Label();

	Label jLabel_num_of_ch = new Label();

	TextField jTextFieldChanNum = new TextField(10);

	TextField jTextFieldLat = new TextField(10);

	Label jLabel_latitude = new Label();

	TextField jTextFieldLong = new TextField(10);

	Label jLabel_longitude = new Label();

	Label jLabel_altitude = new Label();

	Label jLabel_start_time = new Label();

	Label jLabel_net_flag = new Label();

	Label jLabel_version = new Label();

	TextField jTextFieldAlt = new TextField(10);

	TextField jTextFieldStartTime = new TextField(10);

	TextField jTextFieldNetFlag = new TextField(10);

	TextField jTextField1Version = new TextField(10);

	Button jButtonCancel = new Button();

	Button jButtonSet = new Button();

	Button jButtonGet = new Button();

	/**
	 * Card container holding panel3 and panel4; its layout is cast back to CardLayout when the
	 * choice changes.
	 */
	Panel panel1 = new Panel();

	Panel panel2 = new Panel();

	Panel panel3 = new Panel();

	Panel panel4 = new Panel();

	Panel panel5 = new Panel();

	/**
	 * Selects which card panel1 shows; its item strings are also the card names.
	 */
	Choice cardChoice = new Choice();

	/**
	 * Layout failures are only printed, and toGUI still runs, so every new dialog reads the device
	 * right after construction.
	 */
	public StationParamDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			// Enables window events so that processWindowEvent receives WINDOW_CLOSING without a
			// registered listener.
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		toGUI();
	}

	/**
	 * Builds a non-modal dialog titled with the class name and owned by a new Frame.
	 */
	public StationParamDialog() {
		this(new Frame(), "StationParamDialog", false);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		panel1.setLayout(new CardLayout());
		panel2.setLayout(new FlowLayout());
		this.add(panel5, BorderLayout.NORTH);
		panel5.add(cardChoice);
		// These item strings must match the card names passed to panel1.add at the end of jbInit,
		// because the selected item goes straight to CardLayout.show.
		cardChoice.addItem("Station_Info");
		cardChoice.addItem("GPS_Info");
		cardChoice.addItemListener(new StationParam_itemAdapter(this));

		this.add(panel1, BorderLayout.CENTER);
		this.add(panel2, BorderLayout.SOUTH);

		jLabelStnName.setText("station_Name:");
		jLabel1_short_name.setText("short_Name:");
		jLabel_stn_sn.setText("statiom_sn:");
		jLabel_num_of_sen.setText("num_Sensor:");
		jLabel_num_of_ch.setText("num_Channel:");
		jLabel_latitude.setText("Latitude:");
		jLabel_longitude.setText("Longitude:");
		jLabel_altitude.setText("Altitude");
		jLabel_start_time.setText("Start_Time:");
		jLabel_net_flag.setText("Net_Flag:");
		jLabel_version.setText("Version:");
		jButtonCancel.setLabel("Cancel");
		jButtonCancel
				.addActionListener(new StationParamDialog_jButtonCancel_actionAdapter(
						this));
		jButtonSet.setLabel("Set");
		jButtonSet
				.addActionListener(new StationParamDialog_jButtonSet_actionAdapter(
						this));
		jButtonGet.setLabel("Get");
		jButtonGet
				.addActionListener(new StationParamDialog_jButtonGet_actionAdapter(
						this));
		// These four fields are display-only: toGUI fills them and toModel never reads them.
		jTextField1Version.setEditable(false);
		jTextFieldStartTime.setEditable(false);
		jTextFieldChanNum.setEditable(false);
		jTextFieldSenNum.setEditable(false);
		// Six rows by two columns; panel3 receives five label/field pairs and panel4 receives six.
		GridLayout gridLayout1 = new GridLayout(6, 2);
		panel3.setLayout(gridLayout1);

		GridLayout gridLayout2 = new GridLayout(6, 2);
		panel4.setLayout(gridLayout2);

		panel3.add(jLabel_stn_sn);
		panel3.add(jTextFieldStn_sn);
		panel3.add(jLabelStnName);
		panel3.add(jTextFieldStnName);
		panel3.add(jLabel1_short_name);
		panel3.add(jTextFieldShortName);
		panel3.add(jLabel_num_of_sen);
		panel3.add(jTextFieldSenNum);
		panel3.add(jLabel_num_of_ch);
		panel3.add(jTextFieldChanNum);
		panel4.add(jLabel_latitude);
		panel4.add(jTextFieldLat);
		panel4.add(jLabel_longitude);
		panel4.add(jTextFieldLong);
		panel4.add(jLabel_altitude);
		panel4.add(jTextFieldAlt);
		panel4.add(jLabel_start_time);
		panel4.add(jTextFieldStartTime);
		panel4.add(jLabel_net_flag);
		panel4.add(jTextFieldNetFlag);
		panel4.add(jLabel_version);
		panel4.add(jTextField1Version);
		panel2.add(jButtonSet);
		panel2.add(jButtonGet);
		panel2.add(jButtonCancel);
		// The first card added is the one CardLayout shows first, which matches the Choice's
		// initial item "Station_Info".
		panel1.add(panel3, "Station_Info");
		panel1.add(panel4, "GPS_Info");

	}

	/**
	 * Disposing before passing the event on lets the window's close button close the dialog, as
	 * Cancel does.
	 */
	protected void processWindowEvent(WindowEvent windowEvent) {
		if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING)
			dispose();
		super.processWindowEvent(windowEvent);
	}

	public void jButtonCancel_actionPerformed(ActionEvent e) {
		dispose();
	}

	public void jButtonGet_actionPerformed(ActionEvent e) {
		toGUI();
	}

	/**
	 * dispose runs even when toModel hit an error, so the dialog closes either way.
	 */
	public void jButtonSet_actionPerformed(ActionEvent e) {
		// send command to edas24
		toModel();
		dispose();
	}

	/**
	 * Builds a new STATION_INFO from the editable fields and sends it; only station number, name,
	 * short name, latitude, longitude, altitude and net flag are set here.
	 */
	public void toModel() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			Edas24IPIO.STATION_INFO info = new Edas24IPIO.STATION_INFO();
			// Short.parseShort throws NumberFormatException on empty text or on values outside
			// -32768..32767, and the generic catch below handles it.
			info.stanum.set(Short.parseShort(jTextFieldStn_sn.getText()));

			info.name.set(jTextFieldStnName.getText());
			info.abb.set(jTextFieldShortName.getText());
			// Scales by 3.6E06 and truncates toward zero with the int cast, e.g. 1.5 becomes
			// 5400000 and 0.0000001 becomes 0; toGUI divides by the same factor.
			info.lat.set((int) (Float.parseFloat(jTextFieldLat.getText()) * 3.6E06F));
			info.lon.set((int) (Float.parseFloat(jTextFieldLong.getText())
					* 3.6E06F));

			// Scales by 100000, e.g. 1.25 becomes 125000; toGUI reverses this by dividing by 100
			// and then by 1000.
			info.alt.set((int) (Float.parseFloat(jTextFieldAlt.getText()) * 100000.0F));

			info.netmark.set(jTextFieldNetFlag.getText());

			// toGUI's inquire uses the same two leading arguments.
			edasIO.config(0, 0, info);
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) getOwner();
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
	 * Reads the device's current station info into every field of both cards, overwriting any
	 * unsaved edits.
	 */
	private void toGUI() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			Edas24IPIO.Frame frm = edasIO.inquire(0, 0);
			// Assumes the inquired frame's body is a STATION_INFO; any other body type raises
			// ClassCastException, which the generic catch handles.
			Edas24IPIO.STATION_INFO info = (Edas24IPIO.STATION_INFO) frm.body;
			jTextFieldStn_sn.setText("" + info.stanum.get());
			jTextFieldStnName.setText(info.name.get());
			jTextFieldShortName.setText(info.abb.get());
			jTextFieldSenNum.setText("" + info.seinum.get());
			jTextFieldChanNum.setText("" + info.chnum.get());
			// Dividing by a double gives a decimal string, e.g. 5400000 is shown as 1.5.
			jTextFieldLat.setText((info.lat.get() / 3.6E06) + "");
			jTextFieldLong.setText((info.lon.get() / 3.6E06) + "");
			jTextFieldAlt.setText((info.alt.get() / 100. / 1000.) + "");
			jTextFieldStartTime.setText(info.useDate.get() + "");
			jTextFieldNetFlag.setText(info.netmark.get());
			jTextField1Version.setText(info.version.get());
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) getOwner();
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
	 * Shows the card whose name equals the selected item string.
	 */
	public void stationParam_itemStateChanged(ItemEvent ie) {
		CardLayout cl = (CardLayout) (panel1.getLayout());
		cl.show(panel1, (String) ie.getItem());
	}
}

/**
 * Forwards Choice selections to stationParam_itemStateChanged.
 */
class StationParam_itemAdapter implements java.awt.event.ItemListener {
	private StationParamDialog adaptee;

	StationParam_itemAdapter(StationParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(java.awt.event.ItemEvent e) {
		adaptee.stationParam_itemStateChanged(e);
	}
}

/**
 * Routes Cancel clicks to jButtonCancel_actionPerformed.
 */
class StationParamDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
	private StationParamDialog adaptee;

	StationParamDialog_jButtonCancel_actionAdapter(StationParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

/**
 * Routes Set clicks to jButtonSet_actionPerformed, which sends and then closes.
 */
class StationParamDialog_jButtonSet_actionAdapter implements java.awt.event.ActionListener {
	private StationParamDialog adaptee;

	StationParamDialog_jButtonSet_actionAdapter(StationParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonSet_actionPerformed(e);
	}
}

/**
 * Routes Get clicks to jButtonGet_actionPerformed, which re-reads the device.
 */
class StationParamDialog_jButtonGet_actionAdapter implements java.awt.event.ActionListener {
	private StationParamDialog adaptee;

	StationParamDialog_jButtonGet_actionAdapter(StationParamDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonGet_actionPerformed(e);
	}
}
