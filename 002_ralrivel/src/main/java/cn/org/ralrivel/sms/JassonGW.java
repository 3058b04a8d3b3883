/*
 * Sends SMS text through a gateway in two ways: send opens the APIClient with init, pushes the
 * phone list in slices of 50 through sendMessage and releases the client, while sendByDB writes
 * the slices straight into a MySQL table. sendByDB and getFailedPhones share dbConn, open it
 * through login when it is null and close and null it in their finally blocks, so each call starts
 * a fresh connection. Settings come from field defaults, changed through the setters before
 * sending.
 */
package cn.org.ralrivel.sms;

import com.jasson.im.api.APIClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class JassonGW implements SendSMS {
	static Logger logger = Logger.getLogger(JassonGW.class);

	private APIClient handler = null;

	/**
	 * Host used by both the APIClient and the JDBC URL; the JassonGW.gateway system property
	 * overrides the default at startup.
	 */
	private String gateway = System.getProperty("JassonGW.gateway", "10.44.8.40");
	private String apiCode = "eqim";
	private String user = "mas";
	private String password = "changeme";
	private String dbName = "mas";
	private String wapURL = null;

	private Connection dbConn;

	/**
	 * Creates a new client on every call; a nonzero code is only logged, and send goes on sending
	 * either way.
	 */
	public void init() {
		handler = new APIClient();
		int c = handler.init(gateway, user, password, apiCode, dbName);

		if (c == 0)
			logger.info("Init Success.");
		else if (c == -1)
			logger.warn("Init Fail.");
		else if (c == -7)
			logger.warn("apiCode not exist.");

		if (c != 0) {
			logger.warn("Fail to connection, code:" + c);
		}
	}

	/**
	 * Builds the URL from gateway and dbName on port 3306; any failure leaves dbConn null, which
	 * both callers test to return their error value.
	 */
	private void login() {
		// 加载JDBC驱动
		String driverName = "com.mysql.jdbc.Driver";
		// 连接服务器数据库
		String dbURL = String.format("jdbc:mysql://%s:3306/%s", gateway, dbName);
		try {
			Class.forName(driverName);
			dbConn = DriverManager.getConnection(dbURL, user, password);
			logger.info(dbURL);
			logger.info("JassonGW Connected!");
		} catch (Exception e) {
			dbConn = null;
			logger.error(e.getMessage(), e);
		}
	}

	public void release() {
		logger.info("APIClient.release");
		handler.release();
	}

	public int send(String[] phones, String msg) {
		long smID = 1;
		return send(phones, msg, smID);
	}

	/**
	 * Uses the WAP overload only when wapURL is non-empty. Returns the slice size on code 0,
	 * otherwise the nonzero code itself.
	 */
	public int sendMessage(String[] phones, String msg, long smsID) {
		long sourceID = 1;
		int result = 0;

		if (wapURL == null || wapURL.length() == 0) {
			result = handler.sendSM(phones, msg, smsID, sourceID);
		} else {
			result = handler.sendSM(phones, msg, smsID, sourceID, wapURL);
		}
		if (result == 0) {
			logger.info("Success to send.\n");
			return phones.length;
		} else if (result == -9) {
			logger.warn("Init Fail.");
		} else if (result == -1) {
			logger.warn("DB connection failed");
		} else if (result == -6) {
			logger.warn("Parameter error.");
		} else if (result == -8) {
			logger.warn("Message too long");
		} else if (result == -3) {
			logger.warn("Insert error in DB");
		} else {
			logger.warn("Other error:" + result);
		}
		return result;
	}

	/**
	 * Slices of at most 50 with a 10 ms pause, so 120 phones go out as 50, 50 and 20. sendMessage
	 * results are ignored and phones.length is returned.
	 */
	@Override
	public int send(String[] phones, String msg, long smID) {
		init();
		int max = 50;/* max bindings per msg */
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
		release();
		return phones.length;
	}

	/**
	 * Inserts one row per slice into api_mt_ followed by apiCode, phones joined by commas: the
	 * builder holds ,a,b,c and substring(1) leaves a,b,c. Returns -1 when no connection opens or a
	 * joined slice is two characters or fewer; an SQLException is only logged and phones.length
	 * still comes back.
	 */
	public int sendByDB(String[] phones, String msg, long smID) {
		PreparedStatement statement = null;
		try {
			if (dbConn == null) {
				login();
				if (dbConn == null) {
					return -1;
				}
			}
			String sql = String.format(
					"insert into api_mt_%s (SM_ID,SRC_ID,MOBILES,CONTENT,IS_WAP,URL,SEND_TIME,MSG_FMT,TP_PID,TP_UDHI,FEE_TERMINAL_ID,FEE_TYPE,FEE_CODE,FEE_USER_TYPE,SM_TYPE) "
							+ "values (?,1,?,?,0,'',null,0,0,0,'','','',0,0)", apiCode);
			// One statement is reused; only the three placeholders are rebound per slice.
			statement = dbConn.prepareStatement(sql);

			int max = 50;/* max bindings per msg */
			int begin = 0;
			while (begin < phones.length) {
				int len = Math.min(max, phones.length - begin);
				String[] phonesSub = new String[len];
				System.arraycopy(phones, begin, phonesSub, 0, len);

				StringBuffer sb = new StringBuffer();
				for (String p : phonesSub) {
					sb.append(",").append(p);
				}
				String strPhone = null;
				if (sb.length() > 2) {
					strPhone = sb.substring(1);
				} else {
					return -1;
				}
				statement.setLong(1, smID);
				statement.setString(2, strPhone);
				statement.setString(3, msg);

				logger.info("executeQuery:" + sql + " [" + smID + ", " + strPhone + ", " + msg + "]");
				statement.executeUpdate();

				begin += len;
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
		} finally {
			// Runs on every exit, including the early -1 return, so the next call logs in again.
			try {
				if (statement != null)
					statement.close();
				if (dbConn != null) {
					dbConn.close();
					logger.info("done, JassonGW connection closed.");
					dbConn = null;
				}
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
			}
		}
		return phones.length;
	}

	@Override
	public String getFailedPhones(long smsID) {
		List<String> failedPhones = new ArrayList<String>();
		try {
			if (dbConn == null) {
				login();
				if (dbConn == null) {
					return null;
				}
			}
			Statement statement = dbConn.createStatement();

			String sql = String.format("select distinct MOBILE,RPT_CODE from api_rpt_auto where SM_ID=%d", smsID);

			ResultSet phonesRS = statement.executeQuery(sql);
			while (phonesRS.next()) {
				short rpt = phonesRS.getShort(2);
				String phone = phonesRS.getString(1);

				if (rpt == 102 || rpt == 5) {
					failedPhones.add(phonesRS.getString(1));
				} else {
					failedPhones.remove(phone);
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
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
		// Null, not an empty string, when no failing phone was collected.
		if (failedPhones.isEmpty())
			return null;

		// Arrays.toString gives [a, b]; the replacements turn it into a;b; with a trailing
		// separator.
		return Arrays.toString(failedPhones.toArray(new String[] {})).replace("[", "").replace("]", ";")
				.replace(", ", ";");
	}

	public String getApiCode() {
		return apiCode;
	}

	public void setApiCode(String apiCode) {
		this.apiCode = apiCode;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String uid) {
		this.user = uid;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public void setWapURL(String wapURL) {
		this.wapURL = wapURL;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Needs five arguments: gateway, user, password, apiCode and a comma-separated phone list;
	 * with fewer it does nothing.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length > 4) {
			JassonGW t = new JassonGW();
			t.setGateway(args[0]);
			t.setUser(args[1]);
			t.setPassword(args[2]);
			t.setApiCode(args[3]);
			t.setDbName("mas");

			String[] split = args[4].split(",");

			t.send(split, "中国地震台网正式测定：02月20日12时25分在日本本州东海岸附近海域（北纬39.9度，东经143.6度）发生6.4级地震，震源深度10公里。");
		}
	}

	@Override
	public HashMap<String, StringBuilder> getPhonesFromDB() {
		return null;
	}
}
