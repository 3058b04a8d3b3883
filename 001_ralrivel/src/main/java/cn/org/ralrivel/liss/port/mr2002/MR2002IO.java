/*
 * Parses a serial byte stream of frames from a three-component sampling device into three sample
 * arrays plus a frame time, all kept in fields. readMR2002Data drives the parse. When reFindHead
 * is set, it waits for input with hasEnoughData and scans for the bytes 0x2C 0x0D with
 * findFrameHead. It then reads a BCD time, a start-sample short, two comma-ended fields, and X/Y/Z
 * triples until a 0x0D byte starts the next frame. A framing error sets reFindHead so the next
 * call searches again. A clean end leaves it clear, because the comma after the last triple and
 * the 0x0D already form the next head.
 */
package cn.org.ralrivel.liss.port.mr2002;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class MR2002IO {
	static Logger logger = Logger.getLogger(MR2002IO.class);
	
	/**
	 * The two bytes that come before each frame's time field: findFrameHead matches 0x2C as the
	 * previous byte and 0x0D as the newest.
	 */
	private static final int[] frameHead ={0x2C, 0x0D};
	private int headLen = frameHead.length;
	/**
	 * Two-slot ring buffer holding the latest bytes seen by findFrameHead.
	 */
	private int[] head = new int[headLen];
	private final String ACK = "(SdACK++)";
	
	/**
	 * Scratch holder for one byte, used by readHeaderTime and readMR2002Data; it carries nothing
	 * from one call to the next.
	 */
	private int tempByte;
	
	/**
	 * Set by readOneSampleXYZ when 0x0D starts a triple; readMR2002Data clears it after taking the
	 * triple count.
	 */
	private boolean newFrameFlag = false;
	/**
	 * True when the stream position is unknown, so the next call must wait and scan for the head;
	 * it starts true so that the first call scans.
	 */
	private boolean reFindHead = true;
	/**
	 * Capacity limits a frame to 800 triples; the same arrays are overwritten on each call, and
	 * only the first sampRate entries belong to the last frame.
	 */
	private int[] dataX = new int[800];
	
	private int[] dataY = new int[800];
	
	private int[] dataZ = new int[800];
	
	/**
	 * Triple count of the last complete frame; it keeps its earlier value when a call fails or
	 * reads 800 triples without a 0x0D.
	 */
	public int sampRate = 0;
	
	public short startSample;
	
	/**
	 * Frame time in whole seconds since the epoch, or -1 after a bad time field.
	 */
	public long time;
	
	/**
	 * Returns -1 when no frame could be read. An IOException is logged, the head search is
	 * re-armed, and -1 is returned.
	 */
	public int readMR2002Data(DataInputStream dIn) throws IOException {
		int[] tempData = new int[3];
		
		try{
			if(reFindHead == true) {
				logger.debug("find frame header flage!");
				// Either check failing returns -1 with reFindHead still set, so the next call
				// scans again.
				if(hasEnoughData(dIn) == false) return -1;
				if(findFrameHead(dIn) == false) return -1;
				setReFindHead(false);
				logger.debug("find new data frame!");
			}

	
			time = readHeaderTime(dIn);
			if(logger.isDebugEnabled()){
				String theTime;
				theTime = getStringDate(time);
			    logger.debug(theTime);
			}
			
			if(time == -1) {
				setReFindHead(true);
				return -1;
			}
			
			// readShort and readByte throw EOFException at end of stream; the catch below turns
			// that into -1 and a new head search.
			startSample = dIn.readShort();
			tempByte = dIn.readByte();
			logger.debug("Start Sample:" + startSample);
			
			if(tempByte != ',') { 
				logger.warn("The byte after start sample is not 0x2C but is:" + Integer.toHexString(tempByte));
				setReFindHead(true);
				return -1;
			}
			
			// Two comma-terminated fields follow the start sample; their text is discarded, so
			// these calls only move the stream past them.
			readMessage(dIn);
			
			readMessage(dIn);
			
			// A 0x0D where a triple should start ends the frame, and the loop index is the count:
			// 100 triples followed by 0x0D give sampRate 100.
			for(int i = 0; i < dataX.length; i ++) {
				tempData = readOneSampleXYZ(dIn);
				if(newFrameFlag == true) {
					sampRate = i;
					setNewFrameFlag(false);
					logger.debug("The sample rate is: " + i);
					break;
				}
				if(tempData == null) {
					logger.debug("read a bad Frame! find frame head again!");
					setReFindHead(true);
					return -1;
				}
				dataX[i] = tempData[0];
				dataY[i] = tempData[1];
				dataZ[i] = tempData[2];
				if(logger.isDebugEnabled())
					logger.debug(dataX[i] + " " +dataY[i] + " " + dataZ[i] + " i=" + i);
			} 

		} catch (IOException ioEx) {
			logger.warn(ioEx);
			setReFindHead(true);
			return -1;
		}
		 
		return sampRate;

	}
	
	/**
	 * Send the acknowledge message to the device.
	 * @param outs
	 * @throws IOException
	 */
	public void sendACK(OutputStream outs) throws IOException {
		try {
			// The text is encoded with the platform default charset; a write failure is only
			// logged, so the caller never receives it.
			outs.write(ACK.getBytes());
			logger.debug("Send ACK Message:" + ACK);

		} catch (IOException ioex) {
			logger.warn(ioex);
		}
	}

	/**
	 * Read GregorianCalendar time from mr2002 the data format:
	 * day,month,year,hour,mininute,second,
	 * note:the year is only 2 digits
	 * this method return seconds in Long.
	 */
	private long readHeaderTime(DataInputStream dIn) {
		try {
			// read() returns -1 at end of stream instead of throwing, and BCD2INT turns -1 into
			// 165, so a cut-off stream is caught only by the comma checks.
			tempByte = dIn.read();
			int day = BCD2INT(tempByte);
			tempByte = dIn.read();
			int month = BCD2INT(tempByte) - 1;//the month field in /\java/\ is from 0, instead of 1
			tempByte = dIn.read();
			int year = BCD2INT(tempByte) + 2000;
			tempByte = dIn.read();
			if(tempByte != ',') {
				logger.warn("the byte after year is not 0x2C but is:" +
						Integer.toHexString(tempByte));
				return -1;
			}
			
			tempByte = dIn.read();
			int hour = BCD2INT(tempByte);
			tempByte = dIn.read();
			int minute = BCD2INT(tempByte);
			tempByte = dIn.read();
			int second = BCD2INT(tempByte);
			
			tempByte = dIn.read();
			if(tempByte != ',') {
				logger.warn("the byte after second is not 0x2C but is:" +
						Integer.toHexString(tempByte));
				return -1;
			}
			
			GregorianCalendar gcTime = new GregorianCalendar(year, month, day, hour, minute, second);
			// The zone is set before getTime computes the instant, so the fields are read as UTC;
			// dividing by 1000 turns milliseconds into seconds.
			gcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		   return gcTime.getTime().getTime() / 1000;
		}catch (IOException ioEx) {
			logger.warn(ioEx);
			return -1;
		}
	}
	
	/**
	 * Read one sample for X, Y, Z component
	 * @param dIn
	 * @return the three samples, or null on a new frame or a bad frame
	 */
	private int[] readOneSampleXYZ(DataInputStream dIn) {
		int [] sample = new int [3];
		
		try {
			for(int i = 0; i < 3; i++) {
				int byte1 = dIn.read();
				
				// Only a 0x0D in the first slot marks a frame end; returning null with
				// newFrameFlag set tells the caller to stop without resynchronising.
				if(byte1 == 0x0D && i == 0) {
					setNewFrameFlag(true);
					logger.debug("new frame begin!");
					return null;
				}
					
				// One 'E' or '*' marker byte in front of a sample is dropped, and the following
				// byte is used.
				if((byte1 == 'E')|(byte1 == '*')) byte1 = dIn.read();
				
				// A parenthesised message inside the samples is skipped up to its ')' or end of
				// stream, and the byte after it becomes byte1.
				if(byte1 == '(') {
					while((byte1 = dIn.read()) != ')' && byte1 != -1);
					byte1 = dIn.read();
				}

				int byte2 = dIn.read();
				int byte3 = dIn.read();
				sample[i] = bytes2Sample(byte1, byte2, byte3);
			}
			
			// Each triple must end in a comma; otherwise null with newFrameFlag clear marks a bad
			// frame.
			int commaByte = dIn.read();
			if(commaByte != ',') {
				logger.warn("the byte after three samples is not 0x2C but is:"
						 + Integer.toHexString(commaByte));
				return null;
			}
				
			 return sample;
		} catch (IOException e)
			{
			// A read failure is treated as a bad frame.
			return null; 
			}

	}
	
	/**
	 * Joins the bytes big-endian and keeps the low 20 bits, so the result is always 0 to 0xFFFFF:
	 * 0xA5, 0x12, 0x34 give 0xA51234 & 0xFFFFF = 0x51234.
	 */
	private int bytes2Sample(int byte1, int byte2, int byte3) {
		int byte0 = 0;
		
		int sample = (byte0) | (byte1 << 16) | (byte2 << 8) | byte3;

		sample &= 0xfffff;
		
		return sample;
	}
	
	/**
	 * Counts the set bits in the low 20 bits and compares that count with byte1's top nibble:
	 * 0x21, 0x00, 0x01 have bits 16 and 0 set, and 0x21 >>> 4 is 2, so the result is true.
	 */
	private boolean calculateCheckSum(int byte1, int byte2, int byte3) {
		int tempBytes = byte1 << 16 |  byte2 << 8 | byte3;
		int sum = 0;
		
		for(int i = 0; i < 20; i ++) {
			if((tempBytes & 1) == 1) sum ++;
			tempBytes = (tempBytes >>> 1);
		}
		
		if(sum == byte1 >>> 4) {
			return true;
		}
		else 
			return false;

		
	}
	
	private void setNewFrameFlag(boolean flag) {
		newFrameFlag = flag;
	}
	
	private void setReFindHead(boolean flag) {
		reFindHead = flag;
	}
	
	/**
	 * High nibble times ten plus low nibble, so 0x59 gives 59; nibbles above 9 are not rejected,
	 * so 0x1A gives 20 and -1 gives 165.
	 */
	private int BCD2INT(int sourceByte) {
		int[] temp = new int[2];
		
		temp[0] = sourceByte & 0xF;
		temp[1] = (sourceByte >> 4) & 0xF;
		
		int result =  temp[1] * 10 + temp[0];
		return result;
	}

	/**
	 * Read message from IS stream, until the next ','
	 * @param dIs
	 * @return
	 * @throws IOException
	 */
	private static String readMessage(DataInputStream dIs) throws IOException {
		byte[] buf = new byte [1024];
		int i = 0;
		
		for(i = 0; i < buf.length; i ++) {
			buf[i] = dIs.readByte();
			if(buf[i] == ',')
				break;
		}
		String recStr = new String(buf, 0, i);
		
		return recStr;
	}
	
	/**
	 * Converts seconds back to milliseconds and prints them in the default time zone, so .SSS
	 * always shows 000.
	 */
	public  String getStringDate(long theTime){
		Date date = new Date(theTime * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return (sdf.format(date));
	}
	
	public int getSampleRate(){
		return sampRate;
	}
	
	/**
	 * Returns the internal array itself, so the next read overwrites what the caller holds.
	 */
	public int[] getDataX(){
		return dataX;
	}

	public int[] getDataY(){
		return dataY;
	}

	public int[] getDataZ(){
		return dataZ;
	}

	public long getTime(){
		return time;
	}

	/**
	 * find frame head
	 * @return boolean: true if find; false if not find
	 * @throws IOException
	 */
	private boolean findFrameHead(DataInputStream dIn) throws IOException {
		// Zeroed so that bytes left from an earlier search cannot complete a match.
		for(int i = 0; i<headLen; i++) {head[i] = 0;}
		int firstIdx = 0;
		boolean found = false;
		int ret ;
		// Each byte goes into the slot after the previous one, and the inner loop checks older ==
		// 0x2C and newer == 0x0D. For 0x41 0x2C 0x0D the third read matches, leaving the stream
		// just past the 0x0D. The method returns false only at end of stream.
		while((ret = forceRead(dIn)) != -1) {
			head[firstIdx%headLen] = ret;
			for(int i = firstIdx; i<firstIdx+headLen; i++) {
		    	if(head[(i+1)%headLen] != frameHead[i - firstIdx]) {
					found = false;
					break;
				}else {
					found = true;
				}
		    }
		    if(found) break;
			firstIdx++;
			firstIdx = firstIdx%headLen;
		}
		if(!found) {
			logger.warn("Has enough data to read, but I can't found Frame Header \"0x2C 0D\".");
		}
		return found;
	}
	/**
	 * Wait up to 13s for data to become available.
	 * @return true if data is available, false on timeout
	 * @throws IOException
	 */
	private boolean hasEnoughData(DataInputStream dIn) throws IOException {
		int delay = 13000;
		int count = 0;
		// Polls available() after each 1 ms sleep and returns true on the first byte. count
		// reaches 12999 on the 13000th pass, so with nothing arrived by then it returns false;
		// interrupts are ignored.
		while((delay--) != 0) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ex) {
			}

			if(dIn.available() >= 1) break;
			if(count++ > 12998 && dIn.available() == 0) {
				logger.warn("waite 13 seconds had not enough Data");
		   		return false;
			}
		}
		delay = 13000 - delay;
		return true;
	}
	/**
	 * Blocks until a byte is available; returns -1 at end of stream.
	 */
	private int forceRead(DataInputStream in) throws IOException {
		return in.read();
	}
}
