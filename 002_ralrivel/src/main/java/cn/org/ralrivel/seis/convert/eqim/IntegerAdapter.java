/*
 * A JAXB adapter between attribute text and Integer, in which only an empty attribute stands for
 * null.
 */
package cn.org.ralrivel.seis.convert.eqim;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps an empty attribute to a null Integer and back.
 */
public class IntegerAdapter extends XmlAdapter<String, Integer> {

	@Override
	public Integer unmarshal(String v) throws Exception {
		// Only "" maps to null. Other non-numeric text, null included, reaches parseInt and throws
		// NumberFormatException.
		if ("".equals(v)) {
			return null;
		}
		return Integer.parseInt(v);
	}

	@Override
	public String marshal(Integer v) throws Exception {
		if (v == null) {
			return "";
		}
		return Integer.toString(v);
	}

}
