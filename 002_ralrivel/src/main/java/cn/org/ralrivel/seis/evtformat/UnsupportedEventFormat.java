/*
 * Unchecked exception carrying only a message, so format readers can throw it without declaring
 * it.
 */
package cn.org.ralrivel.seis.evtformat;

/**
 * 不能识别或不支持的地震事件格式
 */
public class UnsupportedEventFormat extends RuntimeException {
	static final long serialVersionUID = 1L;

	public UnsupportedEventFormat(String message) {
		super(message);
	}
}
