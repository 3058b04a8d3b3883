/*
 * Encodes a 40-byte user status body: a 24-byte client id, one-byte terminal and message types,
 * longitude and latitude as 32-bit integers scaled by 1e5, a 16-bit altitude and 4 reserved bytes;
 * build fills it from values or bytes, and toString scales the coordinates back.
 */
package cn.org.ralrivel.seis.ewb;

import java.nio.ByteBuffer;

import javolution.io.Struct;

public class EwbUsr extends Body{
	public static final short TERM_TYPE_OTHER = 0;
	public static final short TERM_TYPE_MOBILE = 1;
	public static final short TERM_TYPE_FIXED = 2;
	public static final short TERM_TYPE_RELAY = 3;
	public static final short MSG_TYPE_NO_LOC = 0;
	public static final short MSG_TYPE_HAS_LOC = 1;

	public final UTF8String clientId=new UTF8String(24);
	public final Unsigned8 termType=new Unsigned8();
	public final Unsigned8 msgType=new Unsigned8();
	public final Signed32 termLon=new Signed32();
	public final Signed32 termLat=new Signed32();
	public final Signed16 termAlt=new Signed16();
	public final UTF8String rev=new UTF8String(4);
	
	/**
	 * 建立扩展用户状态包的消息体部分
	 * @param clientId 情报机标识
	 * @param termType 用户类型
	 * @param msgType 是否带有经纬度等信息
	 * @param termLat 纬度
	 * @param termLon 经度
	 * @param termAlt 海拔高度
	 * @return 用户状态包的消息体部分
	 */
	public static EwbUsr build(String clientId,short termType,short msgType,float termLat,float termLon,short termAlt)
	{
		EwbUsr usr=new EwbUsr();
		usr.clientId.set(clientId);
		usr.termType.set(termType);
		usr.msgType.set(msgType);
		// Multiplying by 1e5 and truncating keeps five decimals, so 116.39752 becomes about
		// 11639752.
		usr.termLon.set((int)(termLon*1e5f));
		usr.termLat.set((int)(termLat*1e5f));
		usr.termAlt.set(termAlt);
		return usr;
	}
	
	public static EwbUsr build(byte[] buf)
	{
		// 40 is the sum of the field widths 24+1+1+4+4+2+4; shorter input returns null.
		if(buf.length<40){
			return null;
		}
		ByteBuffer bb=ByteBuffer.wrap(buf);
		final EwbUsr usr=new EwbUsr();
		usr.parse(bb);
		return usr;
	}
	
	/**
	 * Reads fields in declaration order, big-endian by ByteBuffer default, and decodes strings
	 * with the platform charset.
	 */
	public void parse(ByteBuffer bb)
	{
		byte[] tb=new byte[24];
		bb.get(tb);
		clientId.set(new String(tb));
		termType.set(bb.get());
		msgType.set(bb.get());
		termLon.set(bb.getInt());
		termLat.set(bb.getInt());
		termAlt.set(bb.getShort());
		// Reuses the first four bytes of the scratch array for the reserved field.
		bb.get(tb,0, 4);
		rev.set(new String(tb,0,4));
	}
	
	@Override
	public String toString()
	{
		return String.format("clientId=%s/termType=%d/msgType=%d/termLon=%.4f/termLat=%.4f/termAlt=%d", clientId.get(),termType.get(),msgType.get(),termLon.get()/1e5,termLat.get()/1e5,termAlt.get());
	}

}
