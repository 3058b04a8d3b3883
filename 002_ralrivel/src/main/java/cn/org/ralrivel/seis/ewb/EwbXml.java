/*
 * Wraps a raw text body, which toString returns unchanged.
 */
package cn.org.ralrivel.seis.ewb;

public class EwbXml {
	public String body;
	
	@Override
	public String toString()
	{
		return body;
	}
}
