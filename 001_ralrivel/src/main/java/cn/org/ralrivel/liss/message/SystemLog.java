/*
 * Wraps the whole UTF-8 text of a SYSTEM_LOG result as one log string, and rejects results of any
 * other type.
 */
package cn.org.ralrivel.liss.message;

/**
 * A log line of the LISS server (result type SYSTEM_LOG, text data).
 */
public class SystemLog {
	private String log;

	public SystemLog(Result res) throws MessageParseException {
		log = res.text(Result.SYSTEM_LOG);
	}

	public String getLog() {
		return log;
	}
}
