/*
 * Shows a form for host, port, user and password. On Connect it copies the entries into
 * Controler's static fields, runs Controler.connect() and reports the result to the owning
 * EdasFrame. The host field starts from the system property ConnectDialog.host; the other fields
 * start with the same values as Controler's defaults. Connect and Cancel both dispose the dialog,
 * and Connect does so only after the connection attempt has finished.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class ConnectDialog extends Dialog {
	static Logger logger = Logger.getLogger(ConnectDialog.class);

	Panel panel1 = new Panel();

	BorderLayout borderLayout1 = new BorderLayout();

	Panel vbox1 = new Panel();

	Panel jPanel1 = new Panel();

	Button jButtonCancel = new Button();

	Button jButtonConnect = new Button();

	Panel jPanel4 = new Panel();

	Panel jPanel5 = new Panel();

	Panel jPanel6 = new Panel();

	Panel jPanel7 = new Panel();

	Label jLabel2 = new Label();

	TextField jTextFieldHost = new TextField(15);

	Label jLabel3 = new Label();

	Label jLabel4 = new Label();

	Label jLabel5 = new Label();

	TextField jTextFieldPort = new TextField(15);

	TextField jTextFieldUser = new TextField(15);

	TextField jTextFieldPassword = new TextField(15);

	GridLayout gridl1 = new GridLayout();

	GridLayout gridl2 = new GridLayout();

	GridLayout gridl3 = new GridLayout();

	GridLayout gridl4 = new GridLayout();

	GridLayout gridl5 = new GridLayout();

	//Construct the dialog
	public ConnectDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// Errors from building the layout are only printed, so the dialog can still be returned
		// half built.
		try {
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	//Construct the dialog
	public ConnectDialog() {
		// With a plain Frame as owner, the cast to EdasFrame in toModel fails, so Connect needs a
		// dialog made with an EdasFrame owner.
		this(new Frame(), "ConnectDialog", false);
	}

	//Component initialization
	private void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jButtonCancel.setLabel("Cancel");
		jButtonCancel
				.addActionListener(new ConnectDialog_jButtonCancel_actionAdapter(
						this));
		jButtonConnect.setLabel("Connect");
		jButtonConnect
				.addActionListener(new ConnectDialog_jButtonConnect_actionAdapter(
						this));
		jLabel2.setText("Host:");
		jLabel3.setText("Port:");
		jLabel4.setText("User:");
		jLabel5.setText("Password:");
		jTextFieldPort.setText("5000");
		jTextFieldUser.setText("root");
		jPanel7.setLayout(gridl1);
		jPanel6.setLayout(gridl2);
		jPanel5.setLayout(gridl3);
		jPanel4.setLayout(gridl4);
		jTextFieldPassword.setText("changeme");
		jTextFieldPassword.setEchoChar('*');
		jTextFieldHost.setText(System.getProperty("ConnectDialog.host", "172.31.255.250"));
		this.add(panel1);
		panel1.add(vbox1, BorderLayout.CENTER);
		vbox1.setLayout(new GridLayout(5, 1));
		vbox1.add(jPanel4);
		jPanel4.add(jLabel2);
		jPanel4.add(jTextFieldHost);
		vbox1.add(jPanel5);
		jPanel5.add(jLabel3);
		jPanel5.add(jTextFieldPort);
		vbox1.add(jPanel6);
		jPanel6.add(jLabel4);
		jPanel6.add(jTextFieldUser);
		vbox1.add(jPanel7);
		jPanel7.add(jLabel5);
		jPanel7.add(jTextFieldPassword);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButtonConnect);
		jPanel1.add(jButtonCancel);

	}

	/**
	 * Runs connect() on the event thread, so the dialog stays blocked until login, the station
	 * inquiry and port opening finish or fail.
	 */
	private void toModel() {
		Controler.host = jTextFieldHost.getText();
		// A non-numeric port throws NumberFormatException out of the button handler, so neither
		// connect() nor dispose() runs.
		Controler.port = Integer.parseInt(jTextFieldPort.getText());
		Controler.user = jTextFieldUser.getText();
		Controler.password = new String(jTextFieldPassword.getText());
		EdasFrame frame = (EdasFrame) this.getOwner();

		// On success the frame's controls are enabled and the waveform view is shown. On failure
		// only a status bar warning is given, and the statics keep the entered values.
		if (Controler.connect()) {
			frame.enableGUI(true);
			frame.showWaveform();
		} else {
			frame.warnStatusBar("Falit to Connect " + Controler.host);
		}
	}

	public void jButtonConnect_actionPerformed(ActionEvent e) {
		toModel();
		// Disposed after the attempt, whether or not it succeeded.
		dispose();
	}

	public void jButtonCancel_actionPerformed(ActionEvent e) {
		dispose();
	}
}

/**
 * Forwards Cancel clicks to the dialog's handler.
 */
class ConnectDialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
	private ConnectDialog adaptee;

	ConnectDialog_jButtonCancel_actionAdapter(ConnectDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

/**
 * Forwards Connect clicks to jButtonConnect_actionPerformed.
 */
class ConnectDialog_jButtonConnect_actionAdapter implements java.awt.event.ActionListener {
	private ConnectDialog adaptee;

	ConnectDialog_jButtonConnect_actionAdapter(ConnectDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jButtonConnect_actionPerformed(e);
	}
}
