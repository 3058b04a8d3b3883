/*
 * Converts a station record between three forms: values taken from a TimeSeries, an 85-character
 * fixed-column text line, and the fields of this object. parse(TimeSeries) fills the codes and
 * position from the series. parse(String) reads every field by slicing consecutive columns with
 * the instance cursor `from`. format() writes the fields back in the same column layout, so a line
 * produced by format() reads back through parse(String) as long as each value fits its width.
 */
package cn.org.ralrivel.seis.location.hypoinverse;

import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

import java.util.Formatter;

public class Station {

	private String stationCode;
	private String netCode;
	private String compCode;
	private String chanCode;
	/**
	 * Defaults to one blank so format() still fills this one-character column, because
	 * parse(TimeSeries) never sets it.
	 */
	private String stationWeightCode = " ";
	/**
	 * Whole degrees without sign; the hemisphere is kept in latFlag and the minutes in latFrac.
	 */
	private int lat;
	private float latFrac;
	private String latFlag = " ";
	private int lon;
	private float lonFrac;
	private String lonFlag = " ";
	/**
	 * Integer only: parse(TimeSeries) truncates the altitude, and format() writes it in a
	 * 4-character column.
	 */
	private int elevation;
	// Component period for displacement -> velocity instrument correction
	private float defaultPeriod;
	// Alternate model flag
	private String alternateModelFlag = " ";
	// Copy flag
	private String copyFlag = "B";
	// First P delay
	private float delayP1;
	// Second P delay
	private float delayP2;
	// Static correction to amplitude magnitude
	private float ampMagCorr;
	// Weight code to use for amplitudes from this station
	private String ampMagWeight = " ";
	// Static correction to (CODA) magnitude
	private float durationMagCorr;
	// Weight code to use for coda duration magnitudes at this station
	private String durationMagWeight = " ";
	// Type of instrument code
	private int instrumentTypeCode;
	// Instrument calibration factor
	private float caliFactor;
	// Location code used in place of NET CODE for associating stations from
	// several different networks that overlap geographically.
	private String locationCode = "  ";
	// Alternate channel/component code
	private String alternateCompcode = "---";

	/**
	 * Sets only the codes, position, period, location code and alternate code. Delays, magnitude
	 * corrections, weights, instrument type and calibration factor are left as they are: zero or
	 * blank on a new object, or whatever an earlier parse stored.
	 */
	public void parse(final TimeSeries ts) {
		this.stationCode = ts.getStationCode();
		this.netCode = ts.getNetworkCode();
		this.compCode = " ";
		this.chanCode = ts.getChannelCode();
		final Location sl = ts.getStationLocation();
		// Zero latitude counts as north here. Example: -33.5 gives flag S, tmp 33.5, lat 33 and
		// latFrac 30.0 minutes, which format() writes as "33 30.0000S".
		if (sl.getLatitude() >= 0.0) {
			this.latFlag = "N";
		} else {
			this.latFlag = "S";
		}
		double tmp = Math.abs(sl.getLatitude());
		this.lat = (int) tmp;
		this.latFrac = (float) (tmp - this.lat) * 60.0f;

		if (sl.getLongtitude() >= 0.0) {
			this.lonFlag = "E";
		} else {
			this.lonFlag = "W";
		}
		tmp = Math.abs(sl.getLongtitude());
		this.lon = (int) tmp;
		this.lonFrac = (float) (tmp - this.lon) * 60.0f;
		// The cast truncates toward zero, so 12.9 becomes 12 and -0.7 becomes 0.
		this.elevation = (int) sl.getAltitude();

		// Every station built from a series gets the same fixed period of 0.1.
		this.defaultPeriod = 0.1f;
		this.locationCode = ts.getAuxId();
		// The channel code is stored twice, here and in chanCode, so both columns carry it.
		this.alternateCompcode = ts.getChannelCode();
	}

	/**
	 * Reads columns in a fixed order with widths that sum to 85, so a shorter line throws
	 * StringIndexOutOfBoundsException. Integer fields are trimmed because Integer.parseInt rejects
	 * spaces, while Float.parseFloat ignores surrounding whitespace. The one-character instrument
	 * type is parsed untrimmed, so a blank there throws NumberFormatException.
	 */
	public void parse(final String buf) {
		this.from = 0;
		// The width of 6 takes in the separator space that format() writes after the 5-character
		// code; trimming drops it.
		this.stationCode = this.getNextField(buf, 6).trim();
		this.netCode = this.getNextField(buf, 3).trim();
		this.compCode = this.getNextField(buf, 1);
		this.chanCode = this.getNextField(buf, 4).trim();
		this.stationWeightCode = this.getNextField(buf, 1);
		this.lat = Integer.parseInt(this.getNextField(buf, 3).trim());
		this.latFrac = Float.parseFloat(this.getNextField(buf, 7));
		this.latFlag = this.getNextField(buf, 1);
		this.lon = Integer.parseInt(this.getNextField(buf, 4).trim());
		this.lonFrac = Float.parseFloat(this.getNextField(buf, 7));
		this.lonFlag = this.getNextField(buf, 1);
		this.elevation = Integer.parseInt(this.getNextField(buf, 4).trim());
		this.defaultPeriod = Float.parseFloat(this.getNextField(buf, 5).trim());
		this.alternateModelFlag = this.getNextField(buf, 1);
		this.copyFlag = this.getNextField(buf, 1);
		this.delayP1 = Float.parseFloat(this.getNextField(buf, 6));
		this.delayP2 = Float.parseFloat(this.getNextField(buf, 6));
		this.ampMagCorr = Float.parseFloat(this.getNextField(buf, 5));
		this.ampMagWeight = this.getNextField(buf, 1);
		this.durationMagCorr = Float.parseFloat(this.getNextField(buf, 5));
		this.durationMagWeight = this.getNextField(buf, 1);
		this.instrumentTypeCode = Integer.parseInt(this.getNextField(buf, 1));
		this.caliFactor = Float.parseFloat(this.getNextField(buf, 6));
		this.locationCode = this.getNextField(buf, 2);
		this.alternateCompcode = this.getNextField(buf, 3);
	}

	/**
	 * The five format calls produce 15, 27, 19, 12 and 12 characters, matching the widths
	 * parse(String) reads. A value wider than its column lengthens the line and shifts every later
	 * column. The Formatter is closed only after all writes, and substring(0) turns the builder
	 * into a String.
	 */
	public String format() {
		final StringBuilder sb = new StringBuilder();
		final Formatter fmt = new Formatter(sb);
		fmt.format("%1$-5s %2$2s %3$1s%4$3s %5$1s", this.stationCode,
				this.netCode, this.compCode, this.chanCode,
				this.stationWeightCode);
		// Example: lat 33, latFrac 30.0, flag S, lon 120, lonFrac 15.5, flag E, elevation 50
		// become "33 30.0000S120 15.5000E  50".
		fmt.format("%1$02d %2$7.4f%3$1s%4$3d %5$7.4f%6$1s%7$4d", this.lat,
				this.latFrac, this.latFlag, this.lon, this.lonFrac,
				this.lonFlag, this.elevation);
		fmt.format("%1$3.1f  %2$1s%3$1s%4$5.2f %5$5.2f ", this.defaultPeriod,
				this.alternateModelFlag, this.copyFlag, this.delayP1,
				this.delayP2);
		fmt.format("%1$5.2f%2$1s%3$5.2f%4$1s", this.ampMagCorr,
				this.ampMagWeight, this.durationMagCorr, this.durationMagWeight);
		fmt.format("%1$1d%2$6.2f%3$2s%4$3s", this.instrumentTypeCode,
				this.caliFactor, this.locationCode, this.alternateCompcode);
		fmt.close();
		return sb.substring(0);
	}

	/**
	 * Text-parse cursor shared by the getNextField calls of one parse(String) run. Because it
	 * lives in the instance, two text parses on the same object must not run at the same time.
	 */
	private int from = 0;

	/**
	 * Returns exactly width characters starting at the cursor and moves the cursor past them. It
	 * does no trimming; each caller decides that.
	 */
	private String getNextField(final String buf, final int width) {
		final String field = buf.substring(this.from, this.from + width);
		this.from += width;
		return field;
	}

	public String getAlternateCompcode() {
		return this.alternateCompcode;
	}

	public void setAlternateCompcode(final String alternateCompcode) {
		this.alternateCompcode = alternateCompcode;
	}

	public String getAlternateModelFlag() {
		return this.alternateModelFlag;
	}

	public void setAlternateModelFlag(final String alternateModelFlag) {
		this.alternateModelFlag = alternateModelFlag;
	}

	public float getAmpMagCorr() {
		return this.ampMagCorr;
	}

	public void setAmpMagCorr(final float ampMagCorr) {
		this.ampMagCorr = ampMagCorr;
	}

	public String getAmpMagWeight() {
		return this.ampMagWeight;
	}

	public void setAmpMagWeight(final String ampMagWeight) {
		this.ampMagWeight = ampMagWeight;
	}

	public float getCaliFactor() {
		return this.caliFactor;
	}

	public void setCaliFactor(final float caliFactor) {
		this.caliFactor = caliFactor;
	}

	public String getChanCode() {
		return this.chanCode;
	}

	public void setChanCode(final String chanCode) {
		this.chanCode = chanCode;
	}

	public String getCompCode() {
		return this.compCode;
	}

	public void setCompCode(final String compCode) {
		this.compCode = compCode;
	}

	public String getCopyFlag() {
		return this.copyFlag;
	}

	public void setCopyFlag(final String copyFlag) {
		this.copyFlag = copyFlag;
	}

	public float getDefaultPeriod() {
		return this.defaultPeriod;
	}

	public void setDefaultPeriod(final float defaultPeriod) {
		this.defaultPeriod = defaultPeriod;
	}

	public float getDelayP1() {
		return this.delayP1;
	}

	public void setDelayP1(final float delayP1) {
		this.delayP1 = delayP1;
	}

	public float getDelayP2() {
		return this.delayP2;
	}

	public void setDelayP2(final float delayP2) {
		this.delayP2 = delayP2;
	}

	public float getDurationMagCorr() {
		return this.durationMagCorr;
	}

	public void setDurationMagCorr(final float durationMagCorr) {
		this.durationMagCorr = durationMagCorr;
	}

	public String getDurationMagWeight() {
		return this.durationMagWeight;
	}

	public void setDurationMagWeight(final String durationMagWeight) {
		this.durationMagWeight = durationMagWeight;
	}

	public int getElevation() {
		return this.elevation;
	}

	public void setElevation(final int elevation) {
		this.elevation = elevation;
	}

	public int getInstrumentTypeCode() {
		return this.instrumentTypeCode;
	}

	public void setInstrumentTypeCode(final int instrumentTypeCode) {
		this.instrumentTypeCode = instrumentTypeCode;
	}

	public int getLat() {
		return this.lat;
	}

	public void setLat(final int lat) {
		this.lat = lat;
	}

	public String getLatFlag() {
		return this.latFlag;
	}

	public void setLatFlag(final String latFlag) {
		this.latFlag = latFlag;
	}

	public float getLatFrac() {
		return this.latFrac;
	}

	public void setLatFrac(final float latFrac) {
		this.latFrac = latFrac;
	}

	public String getLocationCode() {
		return this.locationCode;
	}

	public void setLocationCode(final String locationCode) {
		this.locationCode = locationCode;
	}

	public int getLon() {
		return this.lon;
	}

	public void setLon(final int lon) {
		this.lon = lon;
	}

	public String getLonFlag() {
		return this.lonFlag;
	}

	public void setLonFlag(final String lonFlag) {
		this.lonFlag = lonFlag;
	}

	public float getLonFrac() {
		return this.lonFrac;
	}

	public void setLonFrac(final float lonFrac) {
		this.lonFrac = lonFrac;
	}

	public String getNetCode() {
		return this.netCode;
	}

	public void setNetCode(final String netCode) {
		this.netCode = netCode;
	}

	public String getStationCode() {
		return this.stationCode;
	}

	public void setStationCode(final String stationCode) {
		this.stationCode = stationCode;
	}

	public String getStationWeightCode() {
		return this.stationWeightCode;
	}

	public void setStationWeightCode(final String stationWeightCode) {
		this.stationWeightCode = stationWeightCode;
	}

}
