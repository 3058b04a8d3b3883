/*
 * Acknowledgement message of 64 packed bytes: a client id, the receive time as whole seconds plus
 * hundredths, an ack id and an 11-byte reserved tail. One build encodes values for sending; the
 * other decodes received bytes through parse, which must read the fields in their declared order.
 */
package cn.org.ralrivel.seis.ewb;

import java.nio.ByteBuffer;
import java.util.Date;

public class EwbAck extends Body {
	public final UTF8String clientId	=new UTF8String(24);
	public final Unsigned32 receiveTime=new Unsigned32();
	public final UTF8String ackId		=new UTF8String(24);	
	public final Unsigned8 rcvTimeFrac	=new Unsigned8();
	public final UTF8String rev			=new UTF8String(11);
	
	public static EwbAck build(String clientId,long receiveTime,String ackId){
		EwbAck ack=new EwbAck();
		ack.clientId.set(clientId);
		// Milliseconds are split: 1234567 becomes 1234 seconds here and (567)/10 = 56 hundredths
		// below.
		ack.receiveTime.set(receiveTime/1000);
		ack.ackId.set(ackId);
		// hundredths of a second
		long frac=(receiveTime%1000)/10;
		ack.rcvTimeFrac.set((short)frac);
		return ack;
	}
	
	public static EwbAck build(byte[] buf){
		// 24+4+24+1+11 = 64 bytes, so any shorter payload gives null.
		if(buf.length<64)return null;
		ByteBuffer bb=ByteBuffer.wrap(buf);
		EwbAck ack=new EwbAck();
		ack.parse(bb);
		return ack;
	}

	public void parse(ByteBuffer bb){
		byte[] tb=new byte[24];
		bb.get(tb);
		clientId.set(new String(tb));
		receiveTime.set(bb.getInt()&0xffffffffL);
		bb.get(tb);
		ackId.set(new String(tb));
		rcvTimeFrac.set((short)(bb.get()&0xff));
		bb.get(tb,0,11);
		rev.set(new String(tb,0,11));
	}
	@Override
	public String toString() {
		return String.format( //
				"clientId=%s/receiveTime=%s/ackId=%s"
				,clientId.get() //
				,new Date((receiveTime.get()*1000))
				,ackId.get()
				);
	}
}
