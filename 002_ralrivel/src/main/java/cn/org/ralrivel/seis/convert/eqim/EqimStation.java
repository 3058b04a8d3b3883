/*
 * JAXB bean describing one station, with each field exposed as an XML attribute named after it.
 * Coordinates, elevation and corrections are Float values passed through FloatAdapter, so an empty
 * attribute becomes null and a null is written as an empty string. Text fields are mapped
 * directly. Nothing in the class links it to a phase or catalog.
 */
package cn.org.ralrivel.seis.convert.eqim;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class EqimStation implements Serializable{
	private static final long serialVersionUID = 1L;

	/* Net_code 台网代码 */
	private String net_code;
	/* Sta_code 台站代码 */
	private String sta_code;
	/* Sta_cname 台站中文名称 */
	private String sta_cname;
	/* Loc_id 用以区别一个台站的多个位置 */
	private String loc_id;
	/* Sta_type 台站类型 */
	private String sta_type;
	/* Sta_lat 纬度 */
	private Float sta_lat;
	/* Sta_lon 经度 */
	private Float sta_lon;
	/* Sta_elev 海拔高度 */
	private Float sta_elev;
	/* Rock_type 岩性特征 */
	private String rock_type;
	/* P_travtime_corr P波走时校正值 */
	private Float p_travtime_corr;
	/* S_travtime_corr S波走时校正值 */
	private Float s_travtime_corr;
	/* Mag_corr 台站震级校正值 */
	private Float mag_corr;

	/**
	 * Explicit no-argument constructor, which JAXB uses to create instances while unmarshalling.
	 */
	public EqimStation() {
	}
	@XmlAttribute(name = "Net_code")
	public String getNet_code() {
		return net_code;
	}
	public void setNet_code(String net_code) {
		this.net_code = net_code;
	}
	@XmlAttribute(name = "Sta_code")
	public String getSta_code() {
		return sta_code;
	}
	public void setSta_code(String sta_code) {
		this.sta_code = sta_code;
	}
	@XmlAttribute(name = "Sta_cname")
	public String getSta_cname() {
		return sta_cname;
	}
	public void setSta_cname(String sta_cname) {
		this.sta_cname = sta_cname;
	}
	@XmlAttribute(name = "Loc_id")
	public String getLoc_id() {
		return loc_id;
	}
	public void setLoc_id(String loc_id) {
		this.loc_id = loc_id;
	}
	@XmlAttribute(name = "Sta_type")
	public String getSta_type() {
		return sta_type;
	}
	public void setSta_type(String sta_type) {
		this.sta_type = sta_type;
	}
	/**
	 * Latitude and longitude use the same adapter as the other floats, so a blank coordinate is
	 * read as null rather than zero.
	 */
	@XmlAttribute(name = "Sta_lat")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getSta_lat() {
		return sta_lat;
	}
	public void setSta_lat(Float sta_lat) {
		this.sta_lat = sta_lat;
	}
	@XmlAttribute(name = "Sta_lon")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getSta_lon() {
		return sta_lon;
	}
	public void setSta_lon(Float sta_lon) {
		this.sta_lon = sta_lon;
	}
	@XmlAttribute(name = "Sta_elev")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getSta_elev() {
		return sta_elev;
	}
	public void setSta_elev(Float sta_elev) {
		this.sta_elev = sta_elev;
	}
	@XmlAttribute(name = "Rock_type")
	public String getRock_type() {
		return rock_type;
	}
	public void setRock_type(String rock_type) {
		this.rock_type = rock_type;
	}
	@XmlAttribute(name = "P_travtime_corr")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getP_travtime_corr() {
		return p_travtime_corr;
	}
	public void setP_travtime_corr(Float p_travtime_corr) {
		this.p_travtime_corr = p_travtime_corr;
	}
	@XmlAttribute(name = "S_travtime_corr")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getS_travtime_corr() {
		return s_travtime_corr;
	}
	public void setS_travtime_corr(Float s_travtime_corr) {
		this.s_travtime_corr = s_travtime_corr;
	}
	@XmlAttribute(name = "Mag_corr")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getMag_corr() {
		return mag_corr;
	}
	public void setMag_corr(Float mag_corr) {
		this.mag_corr = mag_corr;
	}
	@Override
	public String toString() {
		// Elevation prints with one decimal and the other floats with four. Null values print as
		// null, and the string ends with a trailing space.
		return String.format("Net_code=%s Sta_code=%s Sta_cname=%s Loc_id=%s Sta_type=%s Sta_lat=%.4f Sta_lon=%.4f Sta_elev=%.1f Rock_type=%s P_travtime_corr=%.4f S_travtime_corr=%.4f Mag_corr=%.4f ", net_code,sta_code,sta_cname,loc_id,sta_type,sta_lat,sta_lon,sta_elev,rock_type,p_travtime_corr,s_travtime_corr,mag_corr);
	}
}
