/*
 * Implements DataFrameInput over a device's serial streams. The first readDataFrame call writes a
 * password block and a start command. Every call then parses one frame: it waits and searches for
 * the 0x2C 0x0D head when reFindHead is set, then reads a BCD time, a start sample, two skipped
 * fields, and up to 400 sample triples ended by 0x0D. The samples are copied into three DataFrames
 * for the E, N and Z components. Each frame gets a channel locator from SiteInfo and is reported
 * to a LogLostManager, which setLogLostManager can replace.
 */
package cn.org.ralrivel.liss.port.mr2002;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class MR2002InputStream implements DataFrameInput {
	static Logger logger = Logger.getLogger(MR2002InputStream.class);
	
	/**
	 * Codes in the order of the returned frames: index 0 carries dataX, 1 dataY and 2 dataZ; they
	 * also key the channel locator lookup.
	 */
	private static final String[] compCode = { "E", "N", "Z" } ;
	
	private DataInputStream dIn = null;
	private DataOutputStream dOut = null;
	private String comPort;
	private static final int[] frameHead = {0x2C, 0x0D};
	private int headLen = frameHead.length;
	/**
	 * Two-slot ring buffer of the latest bytes seen by findFrameHead.
	 */
	private int[] head = new int[headLen];
	/**
	 * Password block written ahead of START on the first readDataFrame call.
	 */
	private final byte[] PWD = {'(', 'P', 'W', 'D', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', ')'};
	/**
	 * Command written once, right after PWD, before any frame is parsed.
	 */
	private final String START = "(Sd0Y++)";
	private final String RATE = "(Sd11++)";
	
	private int tempByte;
	private SiteInfo siteInfo = null;
	/**
	 * Set by readOneSampleXYZ at a frame end and cleared only when readDataFrame builds the
	 * frames.
	 */
	private boolean newFrameFlag = false;
	/**
	 * True until a head has been found, and set again after each framing error so the next call
	 * resynchronises.
	 */
	private boolean reFindHead = true;
	/**
	 * Cleared after the first readDataFrame call, so the command bytes are written once per
	 * instance.
	 */
	private boolean sendCommand = true;
	public int sampRate = 0;
	public short startSample;
	/**
	 * Receives each frame's span; setLogLostManager can replace it, or turn logging off with null.
	 */
	private LogLostManager logLostManager=new LogLostManager();
	
	public MR2002InputStream(InputStream in,OutputStream out ,String comPort ,String[] chanDiscription){
		this.comPort=comPort;
		// SiteInfo gets the channel descriptions with the E/N/Z codes; readDataFrame later asks it
		// for each component's locator.
		siteInfo = new SiteInfo(chanDiscription, compCode);
		dIn = new DataInputStream(in);
		dOut = new DataOutputStream(out);
	}
	
	public int getTotalChannels(){
		return siteInfo.getChannalSize();
	}
	/**
	 * Only the input stream is closed, and an IOException from that close is ignored.
	 */
	public void close() throws IOException{
		try{
			dIn.close();
		}catch(IOException e){
			
		}
	}
	
	public DataFrame[] readDataFrame() throws IOException {
		int[] tempData = new int[3];
		long time = 0;
		String theTime;
		// A frame is limited to 400 triples; the data is copied out into each DataFrame, so
		// returned frames share nothing with later calls.
		int[] dataX = new int[400];
		int[] dataY = new int[400];
		int[] dataZ = new int[400];
		
		if(sendCommand == true) {
			// The password bytes must go before the start command.
			dOut.write(PWD, 0, PWD.length);
			dOut.write(START.getBytes());
			logger.debug("Send (Sd0Y++)command to DS");
			sendCommand = false;
		}
		if(reFindHead == true) {
			logger.debug("find frame header flage!");
			// A failed wait or head search returns null with reFindHead still set.
			if(hasEnoughData() == false) return null;
			if(findFrameHead() == false) return null;
			setReFindHead(false);
			logger.debug("find new data frame!");
		}

		// The head is already consumed here, either by findFrameHead or as the comma and 0x0D that
		// ended the previous frame.
		time = readHeaderTime(dIn);
		if(logger.isDebugEnabled()){
        	theTime = getStringDate(time);
        	logger.debug(theTime);
		}
	
		
		if(time == -1) {
			setReFindHead(true);
			return null;
		}
		
		// EOFException from readShort, readByte or readMessage is not caught here and leaves the
		// method with reFindHead unchanged.
		startSample = dIn.readShort();
		tempByte = dIn.readByte();
		logger.debug("Start Sample:" + startSample);
		
		if(tempByte != ',') { 
			logger.warn("The byte after start sample is not 0x2C but is:" + Integer.toHexString(tempByte));
			setReFindHead(true);
			return null;
		}
		
		readMessage(dIn);
		
		readMessage(dIn);
		
		// A 0x0D in place of a triple ends the frame with its index as the count: 50 triples then
		// 0x0D give sampRate 50, and newFrameFlag stays set for the block below.
		for(int i = 0; i < dataX.length; i ++) {
			tempData = readOneSampleXYZ(dIn);
			if(newFrameFlag == true) {
				sampRate = i;
				logger.debug("The sample rate is: " + i);
				break;
			}
			if(tempData == null) {
				logger.debug("read a bad Frame! find frame head again!");
				setReFindHead(true);
				return null;
			}
			dataX[i] = tempData[0];
			dataY[i] = tempData[1];
			dataZ[i] = tempData[2];
			if(logger.isDebugEnabled())
				logger.debug(dataX[i] + " " +dataY[i] + " " + dataZ[i] + " i=" + i);
		} 
		
		
		
		// False only when 400 triples were read with no 0x0D; null is then returned with
		// reFindHead still clear.
		if(newFrameFlag == true) {
			DataFrame[] dfs = new DataFrame[3];
			setNewFrameFlag(false);
			// Frame f takes its samples from the matching array and its code from compCode[f], so
			// both orders must agree.
			for(int f = 0 ; f < dfs.length ; f++){
				dfs[f]=new DataFrame();
				// The length is the triple count, so a frame with zero triples gets empty data.
				dfs[f].data = new int [sampRate];
				switch ( f )
				{
					case 0 :
						System.arraycopy(dataX, 0, dfs[f].data, 0, dfs[f].data.length);
					break;
					case 1 :
						System.arraycopy(dataY, 0, dfs[f].data, 0, dfs[f].data.length);
					break;
					case 2 :
						System.arraycopy(dataZ, 0, dfs[f].data, 0, dfs[f].data.length);
					break;
					default :
					
				}
    			// siteID 0 is also the site used for the channel locator lookup below.
    			dfs[f].flag=0;
	    		dfs[f].siteID=0;
		    	dfs[f].time=time;
				dfs[f].sampRate=sampRate;
				
				dfs[f].setChannelLocator(siteInfo.getChannelLocator(dfs[f].siteID,compCode[f]));
	  			// logLostManager is null only after setLogLostManager(null), which skips logging.
	  			if( logLostManager!=null && dfs!=null ){
	  				LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
	  				// Converts the frame's seconds to milliseconds.
	  				timeInfo.date=dfs[f].time*1000L;
  					// This is the length in milliseconds. data.length equals sampRate, so the
  					// result is 1000 when the frame holds samples; for example, 100 samples at 100
  					// gives 1000. An empty frame gives 0.
  					timeInfo.length = dfs[f].sampRate == 0 ? 0 : dfs[f].data.length*1000/dfs[f].sampRate;
	  				logLostManager.log(dfs[f].getChannelLocator(), timeInfo);					
	  			} 				
			}
			return dfs;
		}

		return null;

	}

	/**
	 * Read GregorianCalendar time from mr2002 the data format:
	 * day,month,year,hour,mininute,second,
	 * note:the year is only 2 digits
	 * this method return seconds in Long.
	 */
	private long readHeaderTime(DataInputStream dIn) {
		try {
			// -1 from read() at end of stream decodes to 165 and is caught only by the comma
			// checks.
			tempByte = dIn.read();
			int day = BCD2INT(tempByte);
			tempByte = dIn.read();
			int month = BCD2INT(tempByte) - 1;//the month field in /\java/\ is from 0, instead of 1
			tempByte = dIn.read();
			// Two BCD digits are added to 2000.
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
			// Set before getTime computes the instant, so the fields are read as UTC.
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
				// Only a 0x0D in the first slot counts as a frame end; the caller takes the count
				// from its loop index.
				int byte1 = dIn.read();
				
				if(byte1 == 0x0D && i == 0) {
					setNewFrameFlag(true);
					logger.debug("new frame begin!");
					return null;
				}
					
				// A single 'E' or '*' marker before a sample is dropped.
				if((byte1 == 'E')|(byte1 == '*')) byte1 = dIn.read();
				
				if(byte1 == '(') {
					while((byte1 = dIn.read()) != ')' && byte1 != -1);
					// Bytes up to and including ')' are skipped, and the byte after it becomes
					// byte1.
					byte1 = dIn.read();
				}

				int byte2 = dIn.read();
				int byte3 = dIn.read();
				sample[i] = byte2Sample(byte1, byte2, byte3);
			}
			
			// A triple must end in a comma; otherwise null with newFrameFlag clear marks a bad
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
	/*
 SIGN 31 .. 24 23 .. 20 19 .. 16 15 .. 12 11 .. 8 7 .. 4 3 .. 0 
Bits:  1   4    4     4     4     4     4    4    4 
<--Checksum-+------1st Byte---+---2nd Byte---+---3rd Byte--->
	 */
	private int byte2Sample(int byte1, int byte2, int byte3) {
		int byte0 = 0;
		// Joins the bytes big-endian: 0x0F, 0xFF, 0xFF give 0xFFFFF, then 0xFFFFFFFF after the
		// check below, which is -1. 0x08, 0x00, 0x00 give -524288, and 0x07, 0xFF, 0xFF stay
		// 524287.
		int sample = (byte0 << 24) + (byte1 << 16) + (byte2 << 8) + byte3;
		
		// sign-extend negative 20-bit values
		if(sample > 0x7ffff){
			sample |= 0xfff00000;
		}
		
		return sample;
	}
	
	private void setNewFrameFlag(boolean flag) {
		newFrameFlag = flag;
	}
	
	private void setReFindHead(boolean flag) {
		reFindHead = flag;
	}
	
	/**
	 * 0x45 gives 4 * 10 + 5 = 45; nibbles above 9 are not rejected.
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
	
	public  String getStringDate(long theTime){
		// Seconds go back to milliseconds and print in the default time zone, so .SSS is always
		// 000.
		Date date = new Date(theTime * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return (sdf.format(date));
	}
	
    public void setLogLostManager(LogLostManager logLostManager) {
		// Passing null turns off lost-data logging in readDataFrame.
		this.logLostManager = logLostManager;
	}

	/**
	 * find frame head
	 * @return boolean: true if find; false if not find
	 * @throws IOException
	 */
	private boolean findFrameHead() throws IOException {
		// Cleared so that bytes from an earlier search cannot complete a match.
		for(int i = 0; i<headLen; i++) {head[i] = 0;}
		int firstIdx = 0;
		boolean found = false;
		int ret ;
		// A match needs the previous byte to be 0x2C and the newest to be 0x0D, which leaves the
		// stream just past the 0x0D. For 0x2C 0x2C 0x0D the third read matches. The method returns
		// false only at end of stream.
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
	private boolean hasEnoughData() throws IOException {
		int delay = 13000;
		int count = 0;
		// Polls available() after each 1 ms sleep and returns true on the first byte; with none by
		// the 13000th pass, when count is 12999, it returns false. Interrupts are ignored.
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
	 * Blocks until a byte is available, and returns -1 when the stream ends.
	 */
	private int forceRead(InputStream in) throws IOException {
		return in.read();
	}

}
