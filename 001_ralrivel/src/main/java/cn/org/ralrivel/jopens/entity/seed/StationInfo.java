/*
 * Holds the connection settings for a station: host, port number, user name and password, each
 * null or 0 until set.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * How the station box is reached: host, port and login.
 */
@Entity
public class StationInfo extends LongIdEntity {

	private String host;

	/**
	 * An int, so an unset port reads as 0.
	 */
	private int portNumber;

	private String userName;

	private String password;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
