/*
 * Maps each NET/STA code in the text of a WAVEFORM_STREAM_STATUS result to its short status code.
 * The text holds one whitespace-separated pair per line, and lookups return UNKNOWN for stations
 * that were not listed.
 */
package cn.org.ralrivel.liss.message;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The state of each station's waveform stream on the LISS server (result type
 * WAVEFORM_STREAM_STATUS, text data: a line "NET/STA status" a station).
 */
public class WaveformStreamStatus {
	public static final short UNKNOWN = -1;
	public static final short INACTIVE = 0;
	public static final short ACTIVE = 1;
	public static final short TRIGGER = 2;

	private Map<String, Short> status = new HashMap<String, Short>();

	public WaveformStreamStatus(Result res) throws MessageParseException {
		StringTokenizer lines = new StringTokenizer(res.text(Result.WAVEFORM_STREAM_STATUS), "\n");
		try {
			while (lines.hasMoreTokens()) {
				StringTokenizer st = new StringTokenizer(lines.nextToken());
				// A station listed twice keeps the status of its last line. Tokens after the
				// status are ignored, and a value outside the short range fails like a non-number.
				status.put(st.nextToken(), Short.valueOf(st.nextToken()));
			}
		} catch (RuntimeException rEx) {
			throw new MessageParseException("Bad waveform stream status: " + rEx);
		}
	}

	/**
	 * @param stn NET/STA
	 */
	public short getStatus(String stn) {
		Short s = status.get(stn);
		// An absent station returns UNKNOWN (-1), which is distinct from INACTIVE (0).
		return s == null ? UNKNOWN : s.shortValue();
	}
}
