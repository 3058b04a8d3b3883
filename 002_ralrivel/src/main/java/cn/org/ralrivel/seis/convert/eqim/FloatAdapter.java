/*
 * Maps XML text to Float for JAXB: an empty string reads as null and null writes as an empty
 * string, while other text goes through Float.parseFloat.
 */
package cn.org.ralrivel.seis.convert.eqim;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class FloatAdapter extends XmlAdapter<String, Float> {

	@Override
	public Float unmarshal(String v) throws Exception {
		if("".equals(v)){
			return null;
		}else{
			return Float.parseFloat(v);
		}
	}

	@Override
	public String marshal(Float v) throws Exception {
		if(v==null){
			return "";
		}
		return Float.toString(v);
	}

}
