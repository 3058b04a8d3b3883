/*
 * Parses the UTF-8 text of a CONNECTION_STATUS result into one LoginUserInfo per line. Each line
 * is split on whitespace into a user name and an integer permission, and one malformed line fails
 * the whole parse.
 */
package cn.org.ralrivel.liss.message;

import java.util.StringTokenizer;

/**
 * The sessions of the LISS server (result type CONNECTION_STATUS, text data: a line "user permission"
 * a session).
 */
public class ConnectionStatus {
	private LoginUserInfo[] info;

	public ConnectionStatus(Result res) throws MessageParseException {
		StringTokenizer lines = new StringTokenizer(res.text(Result.CONNECTION_STATUS), "\n");
		// The array is sized by the line count before parsing. Consecutive newlines make no token,
		// so blank lines add no entry and empty text gives an empty array.
		info = new LoginUserInfo[lines.countTokens()];
		try {
			for (int i = 0; i < info.length; i++) {
				StringTokenizer st = new StringTokenizer(lines.nextToken());
				info[i] = new LoginUserInfo(st.nextToken(), Integer.parseInt(st.nextToken()));
			}
		} catch (RuntimeException rEx) {
			// A missing token and a non-numeric permission both end up here.
			throw new MessageParseException("Bad connection status: " + rEx);
		}
	}

	public LoginUserInfo[] getConnectionStatus() {
		return info;
	}
}
