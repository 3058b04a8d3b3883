/* Stand-in for the Jasson IM gateway API client (not to be had): like that client it writes each message as a row of the gateway's table api_mt_<apiCode> in the MySQL database dbName on host:3306, where the gateway takes it up. */
package com.jasson.im.api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Return codes: 0 done, -1 no database connection, -3 insert failed, -6 parameter error, -7 no
 * table for the apiCode, -9 not initialised.
 */
public class APIClient {
	private Connection conn;
	private String table;

	public int init(String host, String user, String password, String apiCode, String dbName) {
		release();
		try {
			conn = DriverManager.getConnection("jdbc:mariadb://" + host + ":3306/" + dbName, user, password);
			ResultSet rs = conn.getMetaData().getTables(dbName, null, "api_mt_" + apiCode, null);
			if (!rs.next()) {
				release();
				return -7;
			}
			table = "api_mt_" + apiCode;
			return 0;
		} catch (SQLException ex) {
			release();
			return -1;
		}
	}

	public int sendSM(String[] mobiles, String content, long smID, long srcID) {
		return sendSM(mobiles, content, smID, srcID, null);
	}

	/**
	 * Writes one row: the mobiles joined with ',', and the WAP URL when one is given.
	 */
	public int sendSM(String[] mobiles, String content, long smID, long srcID, String url) {
		if (conn == null)
			return -9;
		if (mobiles == null || mobiles.length == 0 || content == null)
			return -6;
		StringBuilder sb = new StringBuilder();
		for (String m : mobiles) {
			if (m == null || m.length() == 0)
				return -6;
			sb.append(sb.length() > 0 ? "," : "").append(m);
		}
		try {
			PreparedStatement ps = conn.prepareStatement("insert into " + table
				+ " (SM_ID,SRC_ID,MOBILES,CONTENT,IS_WAP,URL) values (?,?,?,?,?,?)");
			ps.setLong(1, smID);
			ps.setLong(2, srcID);
			ps.setString(3, sb.toString());
			ps.setString(4, content);
			ps.setInt(5, url == null ? 0 : 1);
			ps.setString(6, url == null ? "" : url);
			ps.executeUpdate();
			ps.close();
			return 0;
		} catch (SQLException ex) {
			return -3;
		}
	}

	public void release() {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException ex) {
		}
		conn = null;
	}
}
