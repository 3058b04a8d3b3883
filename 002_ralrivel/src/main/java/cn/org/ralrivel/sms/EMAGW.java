/*
 * Queues outgoing SMS by inserting rows into the sms_outbox table of a MySQL database over JDBC,
 * and reads failed numbers back from sms_sent. Both send and getFailedPhones open the shared
 * dbConn through login only when it is null, then close and clear it in finally, so each call
 * works on a fresh connection. Numbers are joined with ';' and written at most 50 per row, with a
 * one-second pause after each insert.
 */
package cn.org.ralrivel.sms;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class EMAGW implements SendSMS{
	private static Logger logger = Logger.getLogger(EMAGW.class);

	private String gateway = "localhost";
	private String user = "dbplugin";
	private String password ="PASSWORD";
	private String dbName = "dbplugin";
	private Connection dbConn;
	private String extCode = null;
	/**
	 * deliveryReport, msgfmt and sendMethod fill columns 5, 6 and 7 of every outbox row.
	 */
	private int deliveryReport = 1;
	private int msgfmt  = 15;
	private int sendMethod = 0;
	/**
	 * now is taken once, when the instance is created, and reqTime is built from it, so every row
	 * this instance inserts carries that same request time.
	 */
	Date now = new Date();
    SimpleDateFormat f =new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Timestamp reqTime = new Timestamp(now.getTime());// 请求时间
	/**
	 * appID and ECID fill columns 9 and 10.
	 */
	private String appID = "APP_ID";
	private String ECID = "defaultema";
	private String driverName = "com.mysql.jdbc.Driver";

	/**
	 * Connects to port 3306 on gateway. On any failure dbConn is left null, which callers check to
	 * detect that no connection exists.
	 */
	private void login()
	{
		String dbURL = String.format(
				"jdbc:mysql://%s:3306/%s",
				gateway, dbName);
		try
		{
			Class.forName(driverName);
			dbConn = DriverManager.getConnection(dbURL, user, password);
			if (!dbConn.isClosed())
			{
				logger.info("EMA Connected");
			}
		}
		catch (Exception e)
		{
			dbConn = null;
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Uses 1 as the outbox ID.
	 */
	public int send(String[] phones,String msg) {
		return send(phones, msg, 1);
	}
	
	/**
	 * Returns the count of numbers inserted, or -1 when no connection can be made. After an
	 * SQLException it returns the count inserted before the error. An empty phones array inserts
	 * nothing and returns 0.
	 */
	public int send(String[] phones, String msg, long smID)
	{
		int sentCount = 0;
		PreparedStatement stmt = null;
		try
		{
			if (dbConn == null)
			{
				login();
				if (dbConn == null)
					return -1; //err
			}
			// One prepared statement is reused for every group; only column 3 changes between
			// executions, and the other nine parameters stay bound.
			stmt = dbConn.prepareStatement("INSERT into sms_outbox values (?,?,?,?,?,?,?,?,?,?)");
			stmt.setString(1, Long.toString(smID)); //smID
			stmt.setString(2, extCode);
			// column 3: destination numbers, each followed by ';'
			stmt.setString(4, msg); //send_ex content
			stmt.setInt(5, deliveryReport);//0x00:网关不需要状态报告， 0x01:网关需要状态报告
			stmt.setInt(6, msgfmt);
			stmt.setInt(7, sendMethod);//轮训还是一次性发送
			stmt.setTimestamp(8, reqTime);
			stmt.setString(9, appID);
			stmt.setString(10, ECID);
			
			
			final int GROUP_NUM = 50;
			int i;
			StringBuilder sb = new StringBuilder();
			int len = phones.length;
			// Full groups are written first: e.g. 120 numbers give 120/50 = 2 rows of 50, then
			// 120%50 = 20 numbers in a final row, for a return value of 120.
			for (i = 0; i < len/GROUP_NUM; i++)
			{
				for (int j = 0; j< GROUP_NUM; j++)
				{
					sb.append(phones[j+i*GROUP_NUM]);
					sb.append(';');
				}
				stmt.setString(3, sb.toString());
				stmt.executeUpdate();
				sentCount += GROUP_NUM;
				sb.setLength(0);
				try
				{
					// Pauses one second after each insert; an interruption is swallowed and the
					// loop continues.
					Thread.sleep(1000);
				}
				catch (Exception ex) {}
			}
			// After the loop i equals len/50, so j+i*50 indexes the leftover numbers. When len is
			// a multiple of 50, nothing is appended and no extra row is written.
			for (int j = 0; j < len%GROUP_NUM; j++)
			{
				sb.append(phones[j+i*GROUP_NUM]);
				sb.append(';');
			}
			if (sb.length() > 0)
			{
				stmt.setString(3, sb.toString());
				stmt.executeUpdate();
				sentCount += len%GROUP_NUM;
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception ex) {}
			}
		}
		catch(SQLException e)
		{
			logger.error(e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if (dbConn != null)
				{
					dbConn.close();
					dbConn = null;
				}
			} catch (SQLException e)
			{
				logger.error(e.getMessage(), e);
			}
		}
		return sentCount;
	}
	
	/**
	 * 
	 * @param smsID
	 * @return 无法连接返回null，没有失败号码返回空串，有失败返回号码
	 */
	public String getFailedPhones(long smsID)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			if (dbConn == null)
			{
				login();
				if (dbConn == null)
					return null;
			}
			
			Statement statement = dbConn.createStatement();
			// Selects each distinct destination for this ID whose send result is non-zero or whose
			// status is UNDELIV.
			String sql = String.format("select distinct DESTADDR from sms_sent where SISMSID=%s and (SENTRESULT != 0 or SMSSTATUS='UNDELIV')", Long.toString(smsID));
			ResultSet phonesRS = statement.executeQuery(sql);
			while (phonesRS.next())
			{
				// Each number is followed by ';', so two failed numbers give two entries, each
				// ending in ';'.
				sb.append(phonesRS.getString(1));
				sb.append(';');
			}
			return sb.toString();
		}
		catch(SQLException e)
		{
			logger.error(e.getMessage(), e);
			// On a query error, null is returned, as when no connection can be made.
			return null;
		}
		finally
		{
			try
			{
				// The connection is closed here, so the next call logs in again.
				if (dbConn != null)
				{
					dbConn.close();
					dbConn = null;
				}
			} catch (SQLException e)
			{
				logger.error(e.getMessage(), e);
			}
		}

	}
	
	public HashMap<String, StringBuilder> getPhonesFromDB()
	{
		return null;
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

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppID() {
		return appID;
	}

	public String getExtCode() {
		return extCode;
	}

	public void setExtCode(String extCode) {
		this.extCode = extCode;
	}

	public int getDeliveryReport() {
		return deliveryReport;
	}

	public void setDeliveryReport(int deliveryReport) {
		this.deliveryReport = deliveryReport;
	}

	public int getMsgfmt() {
		return msgfmt;
	}

	public void setMsgfmt(int msgfmt) {
		this.msgfmt = msgfmt;
	}

	public int getSendMethod() {
		return sendMethod;
	}

	public void setSendMethod(int sendMethod) {
		this.sendMethod = sendMethod;
	}

	public String getECID() {
		return ECID;
	}

	public void setECID(String eCID) {
		ECID = eCID;
	}
	
	/**
	 * Sends args[1] to the single number args[0] under a fixed ID, then prints the failed numbers
	 * recorded for that same ID.
	 */
	public static void main(String[] args) throws IOException
	{
		String phone = null;
		String sms = null;
		if (args.length > 0)
		{
			phone = args[0];
			sms = args[1];
		}
		else
			return;

		EMAGW ema = new EMAGW();
		ema.send(new String[]{phone},sms, 20120306);
		String phones = ema.getFailedPhones(20120306);
		System.out.print(phones);
	}
}
