/*
 * Decodes a WIN32 waveform stream one second at a time into per-channel sample lists keyed by
 * channel id, keeping the sample rate from each channel's first block. readWin32 checks the zero
 * header, reads the start time with getBCDTime, then decodes every channel's differentially
 * encoded samples in each one-second block. Gaps are padded with zeros so a channel's list lines
 * up with the seconds counted so far. Callers read beg_time, end_time, chl_data and chl_srate
 * afterwards.
 */
package cn.org.ralrivel.seis.evtformat.win32;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class Win32Data {
	static Logger logger = Logger.getLogger(Win32Data.class);
	public Calendar beg_time = null;
	public Calendar end_time = null;
	public HashMap<Integer, ArrayList<Float>> chl_data = new HashMap<Integer, ArrayList<Float>>();
	public HashMap<Integer, Integer> chl_srate = new HashMap<Integer, Integer>();
	
	/**
	 * 读取win32格式的波形文件，并将各台波形信息存入 chl_data 中。 
	 * 开始时间和结束时间存入beg_time 和 end_time中。
	 * @param din 输入流
	 * @return 返回秒数*/
	public int readWin32(DataInputStream din) throws IOException{
		final int MAX_RATE=2000;
		int headi=din.readInt();
		if (headi!=0){
			logger.warn("The data format is not WIN32!!");
			return -1;
		}
		int sec=0;
		byte[] tmp1=new byte[8];
		din.readFully(tmp1);
		beg_time=getBCDTime(tmp1);
		
		while(din.available()>0){
			int rate=0;
			int b=0;
			int b_size=0;
			int tmp=0;
			int kk=0;
			if (sec==0)
				end_time=beg_time;
			else {
				// A zero first byte is taken as a new 4-byte header whose other 3 bytes are
				// skipped before the time; any other byte is the first time digit pair.
				b=din.read();
				if (b==0){
					din.read();din.read();din.read();
					din.readFully(tmp1);
				}else{
					tmp1[0]=(byte)b;
					din.readFully(tmp1,1,7);
				}
				end_time=getBCDTime(tmp1);
			}
			tmp=din.readInt();
			int block_size=din.readInt();
			float[] data=new float[MAX_RATE];
			while(kk<block_size){
				b=din.readByte();
				b=din.readByte();
				int chId=din.readShort() & 0xFFFF;
				tmp=din.readShort();	// 高4位为差分数据宽度编码，低12位为采样率
				b_size=(tmp>>>12) & 0x00F;
				rate = tmp & 0xFFF ;
				Integer srate=chl_srate.get(chId);
				if (srate==null){
					srate=Integer.valueOf(rate);
					chl_srate.put(chId,srate);
				}
				if (rate!=srate){
					logger.info("The sample rate of channel "+Integer.toHexString(chId)+" "+srate+" != "+rate);
				}
				if (rate>MAX_RATE){
					logger.warn(String.format("The sample rate of channel %s is %d",Integer.toHexString(chId), rate));
					return -1;
				}
				data[0]=din.readInt();
				// kk counts block bytes consumed: 2 skipped, 2 id, 2 width/rate, 4 first sample.
				kk+=10;
				switch (b_size){
				case 0:
					// Two 4-bit differences per byte, high nibble first; byte 0xF8 gives -1 then
					// -8.
					for (int i=1;i<rate;i+=2){
						b=din.readByte();
						tmp=b>>4;
						data[i]=data[i-1]+tmp;
						kk++;
						if (i+1>=rate)
							break;
						tmp=b<<28;	// 低4位作带符号数扩展
						tmp=tmp>>28;
						data[i+1]=data[i]+tmp;
					}
					break;
				case 1:
					for (int i=1;i<rate;i++){
						data[i]=data[i-1]+din.readByte();
						kk++;
					}
					break;
				case 2:
					for (int i=1;i<rate;i++){
						data[i]=data[i-1]+din.readShort();
						kk+=2;
					}
					break;
				case 3:
					for (int i=1;i<rate;i++){
						b=din.read();
						int s=din.readShort();
						s=s & 0XFFFF;
						// Placing 3 bytes in the top 24 bits and shifting right by 8 sign-extends;
						// bytes FF FF FE give -2.
						tmp=(b<<24)+(s<<8);
						tmp=(tmp>>8);
						data[i]=data[i-1]+tmp;
						kk+=3;
					}
					break;
				case 4:
					for (int i=1;i<rate;i++){
						data[i]=data[i-1]+din.readInt();
						kk+=4;
					}
					break;
				default:
					logger.warn("Wrong bit size: "+b_size);
				}
				// A block at a different rate is still decoded, keeping the stream aligned, but
				// not stored.
				if (rate!=srate.intValue())
					continue;
				ArrayList<Float> ld=chl_data.get(chId);
				if (ld==null){
					ld=new ArrayList<Float>(12000);
					int ngaps=sec*srate;
					if (ngaps>0){
						for (int i=0;i<ngaps;i++)
							ld.add(0.0f);
					}
					for (int i=0;i<rate;i++)
						ld.add(data[i]);
					chl_data.put(chId, ld);
				}else{
					// A 100 Hz channel absent for seconds 0 to 2 gets 300 zeros first; a negative
					// shortfall means this second is already stored, so it is dropped.
					int ngaps=sec*srate- ld.size();
					if (ngaps>0){
						for (int i=0;i<ngaps;i++)
							ld.add(0.0f);
					}
					if (ngaps>=0){
						for (int i=0;i<rate;i++)
							ld.add(data[i]);
					}
				}
			}
			sec++;
		}
		return sec;
	}
	/**
	 * 从bt数组读出日期信息
	 * @param bt
	 * @return 日期Calendar
	 */
	private Calendar getBCDTime(byte[] bt){
		// Two BCD digits per byte: 0x20 0x10 0x07 0x05 give year 2010, Calendar month 6 (July),
		// day 5; the eighth byte is unused.
		int[] tmp=new int[8];
		for (int i=0;i<8;i++){
			tmp[i]=((bt[i]>>4)&0xF)*10+(bt[i]&0xF);
		}

		Calendar date=new GregorianCalendar(tmp[0]*100+tmp[1],tmp[2]-1,tmp[3],tmp[4],tmp[5],tmp[6]);
		return date;
	}
	
	public static void main(String[] args) throws FileNotFoundException{
		// Prints -8, the 4-bit sign extension used in readWin32.
		int b=8;
		b=b<<28;
		b=b>>28;
		System.out.println(b);
		DataInputStream din=new DataInputStream(new BufferedInputStream(new FileInputStream("/home/user/tmp/nied/U20100705000084_20/U20100705000084_20.evt")));
		Win32Data wd=new Win32Data();
		try {
			wd.readWin32(din);
			din.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(wd.chl_data.size());
		ArrayList<Float> ld1=new ArrayList<Float>();
		ld1=wd.chl_data.get(0x3ec3);  
		for(int i=0;i<ld1.size();i++) 
			System.out.println(ld1.get(i)); 
	
	}

}
