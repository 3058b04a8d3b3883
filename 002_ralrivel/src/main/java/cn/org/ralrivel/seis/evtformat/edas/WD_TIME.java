/*
 * Broken-down date and time as six shorts, with no time zone and no sub-second part.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import java.io.Serializable;

/**
 * 年、月、日、时、分、秒
 */
class WD_TIME implements Serializable {

	static final long serialVersionUID = 1L;

	public short year;
	public short mon;
	public short day;
	public short hour;
	public short min;
	public short sec;
}
