/*
 * Immutable pair of a session's user name and its permission code, which ConnectionStatus builds
 * from each status line.
 */
package cn.org.ralrivel.liss.message;

/**
 * A user logged in to the LISS server.
 */
public class LoginUserInfo {
	/**
	 * Permission codes as they appear in the status text; no value is checked, so other integers
	 * pass through unchanged.
	 */
	public static final int UPLOAD = 1;
	public static final int DOWNLOAD = 2;

	private String user;
	private int permission;

	public LoginUserInfo(String user, int permission) {
		this.user = user;
		this.permission = permission;
	}

	public String getUser() {
		return user;
	}

	/**
	 * @return UPLOAD when the session sends data, else DOWNLOAD
	 */
	public int getPermission() {
		return permission;
	}
}
