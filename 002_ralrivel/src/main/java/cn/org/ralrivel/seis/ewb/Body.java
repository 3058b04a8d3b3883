/*
 * Base for the packed wire messages: toByteArray copies out the struct's bytes for publishing, and
 * toString renders the fields through StructUtil.
 */
package cn.org.ralrivel.seis.ewb;

import cn.org.ralrivel.liss.util.StructUtil;

import java.nio.ByteBuffer;

import javolution.io.Struct;

public class Body extends Struct {

	@Override
	public boolean isPacked() {
		// With no alignment padding, size() is the plain sum of the field widths.
		return true;
	}
	
	public byte[] toByteArray(){
		byte[] buf=new byte[this.size()];
		ByteBuffer bb=this.getByteBuffer();
		bb.position(0);
		bb.get(buf);
		return buf;
	}
	
	public static Body create(){
		return null;
	}
	
	@Override
	public String toString() {
		return StructUtil.struct2String(this);
	}
}
