/*
 * Converts a station among a TimeSeries, a fixed-column text line and its own fields, keeping
 * position as degrees, minutes and seconds plus hemisphere letters. parse(TimeSeries,
 * StationMapping) can rename the station through the mapping. parse(String) slices columns with
 * the instance cursor `from`. format() writes the same columns back, ending with a description
 * that runs to the end of the line.
 */
package cn.org.ralrivel.seis.location.hyposat;

import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.seis.location.StationMapping;

import java.util.Formatter;

public class HyposatStation {
	private String stationCode;
	private String flag = " ";
	private int lat;
	private int lat_min;
	private float lat_sec;
	private String latFlag = "";
	private int lon;
	private int lon_min;
	private float lon_sec;
	private String lonFlag = " ";
	private String space = " ";
	private float elevation;
	private String desc;

	/**
	 * The mapped code is used only when smap is non-null and returns a non-null code for this
	 * network and station pair; otherwise the raw station code is kept.
	 */
	public void parse(final TimeSeries ts, final StationMapping smap) {
		if (smap != null
				&& smap.getStation(ts.getNetworkCode(), ts.getStationCode()) != null) {
			this.stationCode = smap.getStation(ts.getNetworkCode(),
					ts.getStationCode());
		} else {
			this.stationCode = ts.getStationCode();
		}
		final Location sl = ts.getStationLocation();
		sl.getLatitude();
		// The test is strictly greater than zero, so a latitude of exactly 0 is flagged S.
		// Longitude below follows the same rule, with 0 flagged W.
		if (sl.getLatitude() > 0) {
			this.latFlag = "N";
		} else {
			this.latFlag = "S";
		}
		this.lat = (int) Math.abs(sl.getLatitude());

		// Example: 30.25 gives lat 30, latFrac 15.0, lat_min 15 and lat_sec 0.0, which format()
		// writes as "301500.0N".
		final float latFrac = (float) (Math.abs(sl.getLatitude()) - this.lat) * 60;
		this.lat_min = (int) latFrac;
		this.lat_sec = (latFrac - this.lat_min) * 60;

		if (sl.getLongtitude() > 0) {
			this.lonFlag = "E";
		} else {
			this.lonFlag = "W";
		}
		this.lon = (int) Math.abs(sl.getLongtitude());

		final float lonFrac = (float) (Math.abs(sl.getLongtitude()) - this.lon) * 60;
		this.lon_min = (int) lonFrac;
		this.lon_sec = (lonFrac - this.lon_min) * 60;

		// Altitude is scaled by 1000. The network code becomes the free-text description.
		this.elevation = (float) sl.getAltitude() * 1000;
		this.desc = ts.getNetworkCode();
	}

	/**
	 * Fixed widths 5,1,2,2,4,1,3,2,4,1,1,6 cover 32 characters; whatever follows becomes desc. A
	 * line shorter than 32 characters throws StringIndexOutOfBoundsException.
	 */
	public void parse(final String buf) {
		this.from = 0;
		this.stationCode = this.getNextField(buf, 5).trim();
		this.flag = this.getNextField(buf, 1);
		this.lat = Integer.parseInt(this.getNextField(buf, 2).trim());
		this.lat_min = Integer.parseInt(this.getNextField(buf, 2).trim());
		this.lat_sec = Float.parseFloat(this.getNextField(buf, 4));
		this.latFlag = this.getNextField(buf, 1);
		this.lon = Integer.parseInt(this.getNextField(buf, 3).trim());
		this.lon_min = Integer.parseInt(this.getNextField(buf, 2).trim());
		this.lon_sec = Float.parseFloat(this.getNextField(buf, 4));
		this.lonFlag = this.getNextField(buf, 1);
		this.space = this.getNextField(buf, 1);
		this.elevation = Float.parseFloat(this.getNextField(buf, 6).trim());
		// With width -1 the rest of the line is returned untrimmed and the cursor is not moved. An
		// empty remainder gives an empty desc.
		this.desc = this.getNextField(buf, -1);
	}

	public String format() {
		final StringBuilder sb = new StringBuilder();
		final Formatter fmt = new Formatter(sb);
		fmt.format("%1$-5s%2$1s", this.stationCode, this.flag);
		// %02d and %04.1f zero-pad to the 2- and 4-character columns parse reads. For example, 5.0
		// seconds is written as "05.0".
		fmt.format("%1$02d%2$02d%3$04.1f%4$1s", this.lat, this.lat_min,
				this.lat_sec, this.latFlag);
		// The elevation column is 6 wide with one decimal, and desc follows with no separator,
		// exactly where parse(String) starts reading the remainder.
		fmt.format("%1$03d%2$02d%3$04.1f%4$1s %5$6.1f%6$s", this.lon,
				this.lon_min, this.lon_sec, this.lonFlag, this.elevation,
				this.desc);
		fmt.close();
		return sb.substring(0);
	}

	private int from = 0;

	// A width of -1 returns the rest of the line
	private String getNextField(final String buf, final int width) {
		// This branch serves the final description column only.
		if (width == -1) {
			return buf.substring(this.from);
		}
		final String field = buf.substring(this.from, this.from + width);
		this.from += width;
		return field;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(final String desc) {
		this.desc = desc;
	}

	public float getElevation() {
		return this.elevation;
	}

	public void setElevation(final float elevation) {
		this.elevation = elevation;
	}

	public String getFlag() {
		return this.flag;
	}

	public void setFlag(final String flag) {
		this.flag = flag;
	}

	public int getLat() {
		return this.lat;
	}

	public void setLat(final int lat) {
		this.lat = lat;
	}

	public int getLat_min() {
		return this.lat_min;
	}

	public void setLat_min(final int lat_min) {
		this.lat_min = lat_min;
	}

	public float getLat_sec() {
		return this.lat_sec;
	}

	public void setLat_sec(final float lat_sec) {
		this.lat_sec = lat_sec;
	}

	public String getLatFlag() {
		return this.latFlag;
	}

	public void setLatFlag(final String latFlag) {
		this.latFlag = latFlag;
	}

	public int getLon() {
		return this.lon;
	}

	public void setLon(final int lon) {
		this.lon = lon;
	}

	public int getLon_min() {
		return this.lon_min;
	}

	public void setLon_min(final int lon_min) {
		this.lon_min = lon_min;
	}

	public float getLon_sec() {
		return this.lon_sec;
	}

	public void setLon_sec(final float lon_sec) {
		this.lon_sec = lon_sec;
	}

	public String getLonFlag() {
		return this.lonFlag;
	}

	public void setLonFlag(final String lonFlag) {
		this.lonFlag = lonFlag;
	}

	public String getSpace() {
		return this.space;
	}

	public void setSpace(final String space) {
		this.space = space;
	}

	public String getStationCode() {
		return this.stationCode;
	}

	public void setStationCode(final String stationCode) {
		this.stationCode = stationCode;
	}

}
