/*
 * Sends SMS text in two ways: send0 and sendMessage submit slices of at most 10 phones through the
 * SMSAgent library, while send writes the same slices as rows into an sms_outbox table over JDBC.
 * The constructor loads application and connection settings from a properties file once.
 * getFailedPhones asks the agent for delivery statuses, and getPhonesFromDB reads a second
 * database to build phone lists keyed by group name. Each database method opens its own connection
 * and closes it before returning, so no connection is kept between calls.
 */
package cn.org.ralrivel.sms;

import com.royasoft.mas.api.SMSAgent;
import com.royasoft.mas.api.model.SMSStatus;
import com.royasoft.mas.api.model.SMSSubmitMessage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RoyaMas2GW implements SendSMS {
	static Logger logger = Logger.getLogger(RoyaMas2GW.class);

	private Properties properties;
	/**
	 * Relative to the working directory. The constructor reads it once; a later setConfigFile
	 * changes only what send0 and getFailedPhones pass to SMSAgent.initialize, not the loaded
	 * fields.
	 */
	private String configFile = "cfg/roya-config.properties";

	private String appID;

	private String phoneURL;
	private String driverName;

	private String conURL;
	private String user;
	private String pass;

	public RoyaMas2GW() {
		init();
	}

	/**
	 * A missing or unreadable file is only logged, leaving appID and the connection fields null
	 * for later calls.
	 */
	private void init() {
		FileInputStream fi = null;
		try {
			properties = new Properties();
			fi = new FileInputStream(configFile);
			properties.load(fi);

			appID = properties.getProperty("appID");
			driverName = properties.getProperty("driverClassName");
			phoneURL = properties.getProperty("phoneURL");
			conURL = properties.getProperty("url");
			user = properties.getProperty("username");
			pass = properties.getProperty("password");
		} catch (FileNotFoundException e) {
			logger.warn(e.getMessage(), e);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e1) {
					logger.warn(e1.getMessage(), e1);
				}
			}
		}
	}

	/**
	 * Uses -1 as the SMS ID.
	 */
	@Override
	public int send(String[] phones, String msg) {

		return send(phones, msg, -1);
	}

	/**
	 * Joins the phones with a trailing semicolon, so a and b become a;b;, submits one message
	 * asking for a delivery report and returns the count without reading the agent's outcome.
	 */
	public int sendMessage(String[] phones, String msg, long smID) {

		StringBuilder pb = new StringBuilder(1024);
		for (String p : phones) {
			pb.append(p + ";");
		}
		logger.info(String.format("%s:  Sending to %s", Long.toString(smID), pb.toString()));

		SMSSubmitMessage message = new SMSSubmitMessage(Long.toString(smID), pb.toString(), msg, appID);
		message.setReqDeliveryReport(1);
		SMSAgent.sendSMS(message);
		return phones.length;
	}

	/**
	 * Initializes the agent from configFile on every call, then sends slices of at most 10 with a
	 * 10 ms pause; 25 phones go out as 10, 10 and 5. The return is always phones.length.
	 */
	public int send0(String[] phones, String msg, long smID) {
		SMSAgent.initialize(this.configFile);

		int max = 10;/* max bindings per msg */
		int begin = 0;
		while (begin < phones.length) {
			int len = Math.min(max, phones.length - begin);
			String[] phonesSub = new String[len];
			System.arraycopy(phones, begin, phonesSub, 0, len);

			sendMessage(phonesSub, msg, smID);

			begin += len;
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
		return phones.length;
	}

	/**
	 * Writes rows into sms_outbox instead of calling the agent. Autocommit is on, so each batch
	 * row is committed by itself, and a failure part-way leaves earlier batches in the table.
	 * Returns phones.length, or -1 on failure.
	 */
	@Override
	public int send(String[] phones, String msg, long smID) {
		Connection dbConn = null;
		PreparedStatement statement = null;
		try {
			Class.forName(driverName);

			dbConn = DriverManager.getConnection(conURL, user, pass);
			dbConn.setAutoCommit(true);
			logger.info("RoyaMas2GW Connected!");
			statement = dbConn.prepareStatement(
					"INSERT INTO `sms_outbox` (`SISMSID`, `EXTCODE`, `DESTADDR`, `MESSAGECONTENT`, `REQDELIVERYREPORT`, `MSGFMT`, `SENDMETHOD`, `REQUESTTIME`, `APPLICATIONID`) VALUES (?,?,?,?,?,?,?,?,?)");

			SMSSubmitMessage message = new SMSSubmitMessage(Long.toString(smID), "", msg, appID);
			message.setReqDeliveryReport(1);
			message.setSendMethod(2);

			// All fields but the ID and the destinations are bound once here and stay bound for
			// every executeUpdate in the loop.
			statement.setString(2, message.getExtCode());
			statement.setString(4, message.getContent());
			statement.setInt(5, message.getReqDeliveryReport());
			statement.setInt(6, message.getMsgFmt());
			statement.setInt(7, message.getSendMethod());
			statement.setTimestamp(8, message.getSendTime());
			statement.setString(9, message.getApplicationID());

			int max = 10;
			int begin = 0;
			while (begin < phones.length) {
				int len = Math.min(max, phones.length - begin);
				String[] phonesSub = new String[len];
				System.arraycopy(phones, begin, phonesSub, 0, len);

				StringBuilder pb = new StringBuilder(1024);
				for (String p : phonesSub) {
					pb.append(p + ";");
				}
				// The message ID plus a dash and Math.random() printed with eight decimals, so 0.5
				// gives the suffix -0.50000000; this is the form getFailedPhones matches with
				// startsWith.
				String smsIDstr = String.format("%s-%.8f", message.getSiSmsID(), Math.random());
				statement.setString(1, smsIDstr);
				statement.setString(3, pb.toString());
				statement.executeUpdate();

				begin += len;

				logger.info(String.format("%s:  Sending to %s", smsIDstr, Arrays.toString(phonesSub)));

				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
			logger.info("INSERT INTO `sms_outbox` successfully at " + message.getSendTime().toString());

		} catch (ClassNotFoundException e) {

			logger.error(e.getMessage(), e);
			return -1;
		} catch (SQLException e) {

			logger.error(e.getMessage(), e);
			return -1;
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					logger.warn(e.getMessage(), e);
				}
				statement = null;
			}
			if (dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException e) {
					logger.warn(e.getMessage(), e);
				}
				dbConn = null;
			}
		}
		return phones.length;
	}

	/**
	 * Matches the agent's status IDs against smsID, as sendMessage writes it or as send writes it
	 * with its random suffix, and collects destinations with result 3002. Returns an empty string,
	 * not null, when none match.
	 */
	@Override
	public String getFailedPhones(long smsID) {
		// The agent is initialized again on each call before statuses are read.
		SMSAgent.initialize(this.configFile);
		List<SMSStatus> list = SMSAgent.getAllSMSStatus();
		StringBuilder sb = new StringBuilder(1024);
		for (SMSStatus s : list) {
			// For smsID 42 this accepts 42 and 42-0.12345678 but not 420, since the prefix test
			// includes the dash.
			if (s.getSiSmsID().equals(Long.toString(smsID)) || s.getSiSmsID().startsWith(smsID + "-")) {
				if (s.getSendResult() == 3002) {
					sb.append(s.getDestaddr());
					sb.append(";");
				}
			}
		}
		return sb.toString();
	}

	@Override
	public HashMap<String, StringBuilder> getPhonesFromDB() {
		HashMap<String, StringBuilder> phonebuilder = new HashMap<String, StringBuilder>(32);
		String sperator = ";";
		Connection connection = null;
		Statement stmt = null;
		try {

			// 加载JDBC驱动
			Class.forName(driverName);

			// Connects to phoneURL, not conURL, with the same user and password.
			connection = DriverManager.getConnection(phoneURL, user, pass);
			logger.info("-- RoyaMas2GW Connected!");

			// 创建Statement对象
			stmt = connection.createStatement();

			String sql = "select u.EMP_NAME,u.MOBILE_PHONE,g.GROUP_NAME " + "from sys_user_info as u,"
					+ "sys_group_user as gu," + "sys_group as g "
					+ "where u.EMP_ID=gu.EMP_ID and gu.GROUP_ID=g.GROUP_ID";

			// 根据查询语句返回结果集
			ResultSet res = stmt.executeQuery(sql);
			logger.info("-- RoyaMas2GW Querying!");
			while (res.next()) {
				String group = res.getString("GROUP_NAME");
				StringBuilder builder = phonebuilder.get(group);
				if (builder == null) {
					builder = new StringBuilder(512);
					phonebuilder.put(group, builder);
					logger.info("Got group:" + group);
				}
				String phone = res.getString("MOBILE_PHONE");
				builder.append(phone + sperator);
			}
		} catch (Exception e) {
			phonebuilder = null;
			logger.warn(e.getMessage(), e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.warn(e.getMessage(), e);
				}
				stmt = null;
			}
			if (connection != null) {
				try {
					connection.close();
					logger.info("-- RoyaMas2GW closed!");
				} catch (SQLException e) {
					logger.warn(e.getMessage(), e);
				}
				connection = null;
			}
		}
		return phonebuilder;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	/**
	 * Reads no arguments; inserts one outbox row for a single destination with a negative SMS ID.
	 */
	public static void main(String[] args) {
		RoyaMas2GW ro = new RoyaMas2GW();
		ro.send(new String[] { "13000000000;" },
				"中国地震台网正式测定：07月29日16时20分在四川省绵阳市梓潼县（北纬31.5度，东经105.2度）发生4.9级地震，震源深度15公里。",
				-664447);
	}

}
