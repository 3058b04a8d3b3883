/*
 * JAXB bean holding a place name in three parts plus a code. Each value is written as its own XML
 * attribute, with no adapter, so all four stay plain strings.
 */
package cn.org.ralrivel.seis.convert.eqim;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

public class EqimPlaceName implements Serializable {
	private static final long serialVersionUID = 1L;
	
    private String head_name;
    private String middle_name;
    private String back_name;
    private String code;
	@XmlAttribute(name = "Head_name")
	public String getHead_name() {
		return head_name;
	}
	public void setHead_name(String head_name) {
		this.head_name = head_name;
	}
	@XmlAttribute(name = "Middle_name")
	public String getMiddle_name() {
		return middle_name;
	}
	public void setMiddle_name(String middle_name) {
		this.middle_name = middle_name;
	}
	@XmlAttribute(name = "Back_name")
	public String getBack_name() {
		return back_name;
	}
	public void setBack_name(String back_name) {
		this.back_name = back_name;
	}
	@XmlAttribute(name = "Code")
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Null parts print as the text null.
	 */
	@Override
	public String toString() {
		return String.format("Head_name=%s Middle_name=%s Back_name=%s Code=%s", 
				head_name,middle_name, back_name,code);
	}
}
