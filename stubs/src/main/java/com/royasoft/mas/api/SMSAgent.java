/* Stand-in for the Roya MAS SMS API (its gateway is not to be had): works on the gateway's table sms_outbox in the database that the settings file names, and reports for each phone of each row there the result the gateway would give. */
package com.royasoft.mas.api;

import com.royasoft.mas.api.model.SMSStatus;
import com.royasoft.mas.api.model.SMSSubmitMessage;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.SmsRecord;

/**
 * Settings file keys: driverClassName, url, username, password. A phone that is no mobile number
 * gets result 3002 (undeliverable), the others 0.
 */
public class SMSAgent {
	private static Properties settings;

	public static synchronized void initialize(String configFile) {
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(configFile);
			p.load(in);
			in.close();
			Class.forName(p.getProperty("driverClassName"));
			settings = p;
		} catch (IOException ex) {
			System.out.println("SMSAgent: " + ex);
		} catch (ClassNotFoundException ex) {
			System.out.println("SMSAgent: no driver " + ex.getMessage());
		}
	}

	private static Connection connect() throws SQLException {
		if (settings == null)
			throw new SQLException("SMSAgent is not initialized");
		return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("username"),
			settings.getProperty("password"));
	}

	/**
	 * @return 0, or -1 when the row could not be written
	 */
	public static synchronized int sendSMS(SMSSubmitMessage m) {
		try {
			Connection c = connect();
			PreparedStatement ps = c.prepareStatement("INSERT INTO sms_outbox (SISMSID, EXTCODE, DESTADDR, "
				+ "MESSAGECONTENT, REQDELIVERYREPORT, MSGFMT, SENDMETHOD, REQUESTTIME, APPLICATIONID) VALUES (?,?,?,?,?,?,?,?,?)");
			ps.setString(1, m.getSiSmsID());
			ps.setString(2, m.getExtCode());
			ps.setString(3, m.getDestAddr());
			ps.setString(4, m.getContent());
			ps.setInt(5, m.getReqDeliveryReport());
			ps.setInt(6, m.getMsgFmt());
			ps.setInt(7, m.getSendMethod());
			ps.setTimestamp(8, m.getSendTime());
			ps.setString(9, m.getApplicationID());
			ps.executeUpdate();
			c.close();
			return 0;
		} catch (SQLException ex) {
			System.out.println("SMSAgent: " + ex);
			return -1;
		}
	}

	public static synchronized List<SMSStatus> getAllSMSStatus() {
		List<SMSStatus> list = new ArrayList<SMSStatus>();
		try {
			Connection c = connect();
			ResultSet rs = c.createStatement().executeQuery("select SISMSID, DESTADDR from sms_outbox");
			while (rs.next()) {
				for (String phone : rs.getString(2).split(";")) {
					if (phone.length() > 0)
						list.add(new SMSStatus(rs.getString(1), phone, SmsRecord.deliverable(phone) ? 0 : 3002));
				}
			}
			c.close();
		} catch (SQLException ex) {
			System.out.println("SMSAgent: " + ex);
		}
		return list;
	}
}
