/*
 * Bulletin message of 24 packed bytes that carries origin time, location, depth, magnitude,
 * intensity and warning level as scaled small integers. The value-taking build scales and
 * truncates its inputs for sending, build(byte[]) decodes received bytes through parse, and
 * toString divides the scaling back out for display. parse must read in exactly the declared field
 * order.
 */
package cn.org.ralrivel.seis.ewb;

import java.nio.ByteBuffer;
import java.util.Date;

public class EwbBul extends Body {
	/**
	 * Code values for the msgType and ewLevel fields.
	 */
	public final static int MSG_TYPE_PUBLISH=1;
	public final static int MSG_TYPE_PRATICE=2;
	public final static int MSG_TYPE_TEST	=3;
	public final static int EW_LEVEL_RED=1;
	public final static int EW_LEVEL_ORANGE=2;
	public final static int EW_LEVEL_YELLOW=3;
	public final static int EW_LEVEL_BLUE=4;
	
	public final Unsigned8 ver		=new Unsigned8();
	public final Unsigned8 msgType	=new Unsigned8();
	public final Unsigned16 msgId	=new Unsigned16();
	public final Unsigned8 serial	=new Unsigned8();
	public final Unsigned32 ot		=new Unsigned32();
	public final Unsigned8 diffOt	=new Unsigned8();
	public final Unsigned16 lon		=new Unsigned16();
	public final Unsigned16 lat		=new Unsigned16();
	public final Unsigned8 dep		=new Unsigned8();
	public final Unsigned8 mag		=new Unsigned8();
	public final Unsigned8 intensity=new Unsigned8();
	public final Unsigned8 ewLevel	=new Unsigned8();
	public final UTF8String net		=new UTF8String(2);
	public final Unsigned8 ot_frac	=new Unsigned8();
	public final UTF8String rev		=new UTF8String(3);
	
	public static EwbBul build(
			short ver
			,short msgType
			,int msgId
			,short serial
			,long ot
			,short diffOt
			,float lat
			,float lon
			,float dep
			,float mag
			,float intensity
			,short ewLevel
			,String net){
		EwbBul bul=new EwbBul();
		bul.ver.set(ver);
		bul.msgType.set(msgType);
		bul.msgId.set(msgId);
		bul.serial.set(serial);
		// Split as in EwbAck: whole seconds here, and hundredths of the remainder go into ot_frac.
		bul.ot.set(ot/1000);
		// hundredths of a second
		long frac=(ot%1000)/10;
		bul.ot_frac.set((short)frac);
		bul.diffOt.set(diffOt);
		// Longitude and latitude are stored as hundredths of a degree, truncated by the cast: 39.5
		// becomes 3950.
		bul.lon.set((int)(lon*100));
		bul.lat.set((int)(lat*100));
		// Depth must fit one unsigned byte, so 300 is clamped to 255; the cast also drops any
		// fraction.
		if(dep>0xFF)dep=0xFF;
		bul.dep.set((short)dep);
		// Magnitude and intensity are stored in tenths: 5.0 becomes 50.
		bul.mag.set((short)(mag*10));
		bul.intensity.set((short)(intensity*10));
		bul.ewLevel.set(ewLevel);
		bul.net.set(net);
		return bul;
	}
	
	public static EwbBul build(byte[] buf){
		// 1+1+2+1+4+1+2+2+1+1+1+1+2+1+3 = 24 bytes.
		if(buf.length<24)return null;
		ByteBuffer bb=ByteBuffer.wrap(buf);
		EwbBul bul=new EwbBul();
		bul.parse(bb);
		return bul;
	}

	public void parse(ByteBuffer bb){
		ver.set(bb.get());
		msgType.set(bb.get());
		msgId.set(bb.getShort()&0xffff);
		serial.set(bb.get());
		ot.set(bb.getInt()&0xffffffffL);
		diffOt.set(bb.get());
		lon.set(bb.getShort());
		lat.set(bb.getShort());
		dep.set(bb.get());
		mag.set(bb.get());
		intensity.set(bb.get());
		ewLevel.set(bb.get());
		// Shared 3-byte buffer: the 2-byte net uses its first part, then after ot_frac it is
		// refilled whole for the 3-byte rev.
		byte[] tb=new byte[3];
		bb.get(tb,0,2);
		net.set(new String(tb,0,2));
		ot_frac.set((short)(bb.get()&0xff));
		bb.get(tb);
		rev.set(new String(tb));
	}
	
	@Override
	public String toString() {
		return String.format( //
				"ver=%d/msgType=%d/msgId=%d/serial=%d/ot=%s/diffOt=%d/lon=%.2f/lat=%.2f/dep=%d/mag=%.1f/intensity=%.1f/ewLevel=%d/net=%s"
				,ver.get() //
				,msgType.get() //
				,msgId.get() //
				,serial.get() //
				,new Date(ot.get()*1000)
				,diffOt.get()
				,(double)lon.get()/100.0
				,(double)lat.get()/100.0
				,dep.get()
				,(double)mag.get()/10.0
				,(double)intensity.get()/10.0
				,ewLevel.get()
				,net.get()
				);
	}
}
