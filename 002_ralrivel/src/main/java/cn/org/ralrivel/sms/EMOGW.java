/*
 * Sends SMS by calling a stored procedure over a JDBC connection, and reads failed numbers back
 * from a message detail table. The shared dbConn field is opened lazily by login when it is null,
 * and both send and getFailedPhones close it and reset it to null in their finally blocks, so
 * every call works on a fresh connection. The gateway host comes from a system property or
 * setGateway; it and the other setters take effect at the next login.
 */
package cn.org.ralrivel.sms;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class EMOGW implements SendSMS {

	private static Logger logger = Logger.getLogger(EMOGW.class);

	private String gateway;
	private String user;
	private String password;
	private String dbName;

	private Connection dbConn;

	public EMOGW() {
		gateway = System.getProperty("EMOGW.gateway", "10.15.50.200");
		user = "sms_user";
		password = "PASSWORD_PLACEHOLDER";
		dbName = "EmoAsp";
	}

	/**
	 * Builds the URL from gateway and dbName on port 1433. On any failure dbConn stays null, which
	 * callers treat as the signal to return their failure value.
	 */
	private void login() {
		String driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		String dbURL = String.format(
				"jdbc:sqlserver://%s:1433;DatabaseName=%s", gateway, dbName);
		try {
			Class.forName(driverName);
			dbConn = DriverManager.getConnection(dbURL, user, password);
			System.out.println("EMO Connection Successful!");
		} catch (Exception e) {
			dbConn = null;
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public int send(String[] phones, String msg) {
		return send(phones, msg, 1);
	}

	@Override
	public int send(String[] phones, String msg, long smID) {
		// Counts only the numbers whose executeUpdate returned without throwing.
		int sentCount = 0;
		CallableStatement call = null;
		try {
			if (dbConn == null) {
				login();
				if (dbConn == null)
					return -1;
			}
			// Every parameter except 3 is bound once before the loop, so the same statement is
			// reused and only the phone number changes per execution; parameter 9 is an output
			// registered as VARCHAR.
			call = dbConn
					.prepareCall("{call sp_MIDSMSSendforPort_szj(?,?,?,?,?,?,?,?,?,?)}");
			// f_extensionNum
			call.setString(1, "1065");
			// f_smssendport
			call.setString(2, "0001");
			// f_msgtype
			call.setInt(4, 0);
			// f_msgcontent
			call.setString(5, msg);
			// f_costnum
			call.setInt(6, 0);
			// f_trandstno
			call.setString(7, "");
			// f_expectsendDateTime
			call.setString(8, "NOW");
			call.registerOutParameter(9, java.sql.Types.VARCHAR);
			// f_ID
			call.setLong(10, smID);

			for (String p : phones) {
				// Numbers shorter than 11 characters are skipped and not counted, e.g.
				// {"13800000000", "123"} returns 1.
				if (p.length() < 11)
					continue;
				// f_mobilephone
				call.setString(3, p);
				call.executeUpdate();
				++sentCount;
			}

		} catch (SQLException e) {
			// An SQLException ends the loop, and the count reached so far is still returned, so
			// numbers after the failing one are not attempted.
			logger.error(e.getMessage(), e);
		} finally {
			try {
				if (call != null) {
					call.close();
					call = null;
				}
				// Closing and nulling the connection here makes the next call log in again.
				if (dbConn != null) {
					dbConn.close();
					dbConn = null;
				}
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
			}
		}

		return sentCount;
	}

	@Override
	public String getFailedPhones(long smsID) {

		StringBuilder sb = new StringBuilder();
		try {
			if (dbConn == null) {
				login();
				// Null means no connection could be opened; an empty string means the query
				// matched nothing.
				if (dbConn == null)
					return null;
			}
			Statement statement = dbConn.createStatement();
			String sql = String
					.format(
							"select distinct MobilePhone from TB_ASP_SMSMessageDetail where SMSID=%d and SMSSendStatus='SMS_SMSSEND_SDSB'",
							smsID);
			ResultSet phonesRS = statement.executeQuery(sql);

			// Each number is followed by ';', e.g. two rows give "13800000000;13900000000;" with a
			// trailing separator.
			while (phonesRS.next()) {
				sb.append(phonesRS.getString(1));
				sb.append(';');
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			try {
				if (dbConn != null) {
					dbConn.close();
					dbConn = null;
				}
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
			}
		}

		return sb.toString();

	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Needs a phone and a message as arguments, and passes the same id to send and getFailedPhones
	 * so the query looks up the rows just written.
	 */
	public static void main(String[] args) throws IOException {
		String phone = null;
		String sms = null;
		if (args.length > 0) {
			phone = args[0];
			sms = args[1];
		} else {
			return;
		}
		EMOGW emo = new EMOGW();
		emo.send(new String[] { phone }, sms, 20120306);
		String phones = emo.getFailedPhones(20120306);
		System.out.print(phones);

	}

	/**
	 * Always returns null.
	 */
	@Override
	public HashMap<String, StringBuilder> getPhonesFromDB() {
		return null;
	}

}
