/*
 * JAXB bean for one magnitude entry, mapped to four XML attributes. The numeric getters go through
 * adapters, and EqimConverter.eqimMag2mag copies these values into a Mag.
 */
package cn.org.ralrivel.seis.convert.eqim;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/*************************************************************
   震级数据

   Mag_name 震级种类代码
   Mag_val 震级
   Mag_stn 采用的台站个数
   Mag_error 震级误差
   *************************************************************/
public class EqimMag implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Mag_name属性描述的是-震级种类代码 */
	private String mag_name;
	/** Mag_val属性描述的是-震级 */
	private Float mag_val;
	/** Mag_stn属性描述的是-采用的台站个数 */
	private Integer mag_stn;
	/** Mag_error属性描述的是-震级误差 */
	private Float mag_error;

	@XmlAttribute(name = "Mag_name")
	public String getMag_name() {
		return mag_name;
	}

	public void setMag_name(String mag_name) {
		this.mag_name = mag_name;
	}

	/**
	 * FloatAdapter reads an empty attribute as null and writes null as an empty string.
	 */
	@XmlAttribute(name = "Mag_val")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getMag_val() {
		return mag_val;
	}

	public void setMag_val(Float mag_val) {
		this.mag_val = mag_val;
	}

	@XmlAttribute(name = "Mag_stn")
	@XmlJavaTypeAdapter(value=IntegerAdapter.class)
	public Integer getMag_stn() {
		return mag_stn;
	}

	public void setMag_stn(Integer mag_stn) {
		this.mag_stn = mag_stn;
	}

	@XmlAttribute(name = "Mag_error")
	@XmlJavaTypeAdapter(value=FloatAdapter.class)
	public Float getMag_error() {
		return mag_error;
	}

	public void setMag_error(Float mag_error) {
		this.mag_error = mag_error;
	}

	@Override
	public String toString() {
		// Null fields print as the text null instead of failing the %.4f or %d conversions.
		return String.format("Mag_name=%s Mag_val=%.4f Mag_stn=%d Mag_error=%.4f", mag_name,mag_val, mag_stn,mag_error);
	}
	
}
