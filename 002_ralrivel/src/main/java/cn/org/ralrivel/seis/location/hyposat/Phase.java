/*
 * Converts a phase pick among an in-program phase object, a fixed-column text line and its own
 * fields. parse(cn.org.ralrivel.seis.Phase, StationMapping) maps the station code, splits the pick
 * time into calendar fields and fills the uncertainties and control flags with fixed values.
 * parse(String) slices columns with the instance cursor `from` and stops early when the line ends
 * after the control flag. format() always writes every column, period and amplitude included.
 */
package cn.org.ralrivel.seis.location.hyposat;

import cn.org.ralrivel.seis.location.StationMapping;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;

public class Phase {

	private String stationCode;
	private String phase;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private float second;
	private float stdTime;
	private float backAzimuth;
	private float stdBackAzimuth;
	private float rayParam;
	private float stdRayParam;
	private String controllFlag = "TASDR_";
	private float period;
	private double amp;

	public void parse(final cn.org.ralrivel.seis.Phase p, final StationMapping smap) {
		// Uses the same station renaming as HyposatStation: the mapped code if one exists,
		// otherwise the raw code.
		if (smap != null
				&& smap.getStation(p.getNetCode(), p.getStationCode()) != null) {
			this.stationCode = smap
					.getStation(p.getNetCode(), p.getStationCode());
		} else {
			this.stationCode = p.getStationCode();
		}
		this.phase = p.getPhaseName();
		// A GregorianCalendar made with the default constructor uses the JVM default time zone, so
		// every date and time field below depends on it.
		final GregorianCalendar c = new GregorianCalendar();
		c.setTime(p.getPhaseTime());
		this.year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
		this.hour = c.get(Calendar.HOUR_OF_DAY);
		this.minute = c.get(Calendar.MINUTE);
		// Folds milliseconds into fractional seconds; for example, 12 s and 345 ms give 12.345.
		this.second = c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND)
				/ (float) 1000.0;
		// Fixed uncertainty values: time 0.3, back-azimuth 30, ray parameter -9.99 with
		// uncertainty 0.
		this.stdTime = (float) 0.3;
		this.backAzimuth = p.getBackAzimuth();
		// Any back-azimuth below -9999 is replaced by -999, which fits the %6.1f column; -9999
		// itself passes through unchanged.
		if (this.backAzimuth < -9999) {
			this.backAzimuth = -999;
		}
		this.stdBackAzimuth = 30;
		this.rayParam = (float) -9.99;
		this.stdRayParam = 0;
		// Only a weight of exactly 1 sets the letter flags; any other weight sets six underscores.
		if (p.getWeight() == 1) {
			this.controllFlag = "TASDR_";
		} else {
			this.controllFlag = "______";
		}
		this.period = (float) p.getPeriod();
		// The amplitude is scaled by 1000 and written with %12.2f.
		this.amp = p.getAmp() * 1000.0;
	}

	/**
	 * Fixed widths 6,9,5,3,3,3,3,7,6,7,6,6,7 cover 77 characters, followed by optional columns of
	 * 7 and 12 that end at 96. Numeric fields are trimmed, and the 7-character flag column
	 * includes the separator space after it.
	 */
	public void parse(final String buf) {
		this.from = 0;
		this.stationCode = this.getNextField(buf, 6).trim();
		this.phase = this.getNextField(buf, 9).trim();
		this.year = Integer.parseInt(this.getNextField(buf, 5).trim());
		this.month = Integer.parseInt(this.getNextField(buf, 3).trim());
		this.day = Integer.parseInt(this.getNextField(buf, 3).trim());
		this.hour = Integer.parseInt(this.getNextField(buf, 3).trim());
		this.minute = Integer.parseInt(this.getNextField(buf, 3).trim());
		this.second = Float.parseFloat(this.getNextField(buf, 7).trim());
		this.stdTime = Float.parseFloat(this.getNextField(buf, 6).trim());
		this.backAzimuth = Float.parseFloat(this.getNextField(buf, 7).trim());
		this.stdBackAzimuth = Float
				.parseFloat(this.getNextField(buf, 6).trim());
		this.rayParam = Float.parseFloat(this.getNextField(buf, 6).trim());
		this.stdRayParam = Float.parseFloat(this.getNextField(buf, 6).trim());
		this.controllFlag = this.getNextField(buf, 7).trim();
		// Period and amplitude are optional
		if (this.from == buf.length()) {
			return;
		}
		this.period = Float.parseFloat(this.getNextField(buf, 7).trim());
		this.amp = Float.parseFloat(this.getNextField(buf, 12).trim());
	}

	/**
	 * The four format calls produce 15, 17, 26 and 38 characters, 96 in all, matching
	 * parse(String) column for column. Values too wide for their fields shift every later column.
	 */
	public String format() {
		final StringBuilder sb = new StringBuilder();
		final Formatter fmt = new Formatter(sb);
		fmt.format("%1$-5s %2$-8s ", this.stationCode, this.phase);
		fmt.format("%1$4d %2$02d %3$02d %4$02d %5$02d ", this.year, this.month,
				this.day, this.hour, this.minute);
		fmt.format("%1$6.3f %2$5.3f %3$6.1f %4$5.2f ", this.second,
				this.stdTime, this.backAzimuth, this.stdBackAzimuth);
		fmt.format("%1$5.2f %2$5.2f %3$6s %4$6.3f %5$12.2f", this.rayParam,
				this.stdRayParam, this.controllFlag, this.period, this.amp);
		fmt.close();
		return sb.substring(0);
	}

	/**
	 * Cursor into the line being parsed; parse(String) resets it to 0 and getNextField advances it
	 * by each width.
	 */
	private int from = 0;

	private String getNextField(final String buf, final int width) {
		final String field = buf.substring(this.from, this.from + width);
		this.from += width;
		return field;
	}

	public double getAmp() {
		return this.amp;
	}

	public void setAmp(final double amp) {
		this.amp = amp;
	}

	public float getBackAzimuth() {
		return this.backAzimuth;
	}

	public void setBackAzimuth(final float backAzimuth) {
		this.backAzimuth = backAzimuth;
	}

	public String getControllFlag() {
		return this.controllFlag;
	}

	public void setControllFlag(final String controllFlag) {
		this.controllFlag = controllFlag;
	}

	public int getDay() {
		return this.day;
	}

	public void setDay(final int day) {
		this.day = day;
	}

	public int getHour() {
		return this.hour;
	}

	public void setHour(final int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return this.minute;
	}

	public void setMinute(final int minute) {
		this.minute = minute;
	}

	public int getMonth() {
		return this.month;
	}

	public void setMonth(final int month) {
		this.month = month;
	}

	public float getPeriod() {
		return this.period;
	}

	public void setPeriod(final float period) {
		this.period = period;
	}

	public String getPhase() {
		return this.phase;
	}

	public void setPhase(final String phase) {
		this.phase = phase;
	}

	public float getRayParam() {
		return this.rayParam;
	}

	public void setRayParam(final float rayParam) {
		this.rayParam = rayParam;
	}

	public float getSecond() {
		return this.second;
	}

	public void setSecond(final float second) {
		this.second = second;
	}

	public String getStationCode() {
		return this.stationCode;
	}

	public void setStationCode(final String stationCode) {
		this.stationCode = stationCode;
	}

	public float getStdBackAzimuth() {
		return this.stdBackAzimuth;
	}

	public void setStdBackAzimuth(final float stdBackAzimuth) {
		this.stdBackAzimuth = stdBackAzimuth;
	}

	public float getStdRayParam() {
		return this.stdRayParam;
	}

	public void setStdRayParam(final float stdRayParam) {
		this.stdRayParam = stdRayParam;
	}

	public float getStdTime() {
		return this.stdTime;
	}

	public void setStdTime(final float stdTime) {
		this.stdTime = stdTime;
	}

	public int getYear() {
		return this.year;
	}

	public void setYear(final int year) {
		this.year = year;
	}

}
