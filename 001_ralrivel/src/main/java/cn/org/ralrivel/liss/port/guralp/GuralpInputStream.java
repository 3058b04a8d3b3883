package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.security.Bytes;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Reads framed blocks from a byte stream, answers each with an ACK or NACK on the output stream,
 * and turns one accepted block into at most one DataFrame.
 */
public class GuralpInputStream implements DataFrameInput {
	
	static Logger logger =  Logger.getLogger(GuralpInputStream.class);

	InputStream in;
	OutputStream out;
	
	String comPort;
	
	private static final String[] compCode = {"Z", "E", "N", "X", "C"};
	

	/**
	 * Every frame starts with this byte; its value is also added into the checksum.
	 */
	private static final int[] frameHead = {0x47};
	
	private int headLen = frameHead.length;	// the true length of the frame header
	private int[] head=new int[headLen];	// the literal array of the frame frame header	
	
	private byte blockSequByte;	 // block sequence,one byte
	private int blockSequence; // the int form of blockSequByte
	private short blockSize;	// the size of the block,less than 1024 bytes
	
	private byte[] dataBuf=new byte[1024];	//the buf which to store one block data
	
	private int checkSum;	
	
	private byte[] ack = new byte[6];
	private byte[] nack=new byte[6];
	
	private byte[] streamIdBuf=new byte[4];
	
	private SiteInfo siteInfo = null;
	
	private LogLostManager logLostManager = new LogLostManager();
	
	private long caliTime = -1;
	
	private int caliFlag = 0;
	
	GuralpComPacket gp = null;
	
	public GuralpInputStream(InputStream in, OutputStream out, String comPort, String[] chanDiscription) {
		this.in = in;
		this.out = out;
		this.comPort = comPort;
		siteInfo = new SiteInfo(chanDiscription, compCode);
	}
	
	public int getTotalChannels() {
		return siteInfo.getChannalSize();
	}
	
	public void close() throws IOException {
		// Only the input stream is closed, and close errors are dropped.
		try {
			in.close();
		} catch (IOException e) {
		}
	}
	
	public DataFrame[] readDataFrame() throws IOException{
		
		DataInputStream dIn= new DataInputStream(in);
		DataOutputStream dOut=new DataOutputStream(out);
		
		//wait up to 13 seconds and if no data is available,return null
		if(! hasEnoughData() ) return null;
		
		//find frame head
		if(! findFrameHead() ) return null;
		
		// read block sequence
		blockSequByte = dIn.readByte();
		// Masks the signed byte to 0..255, e.g. byte -1 becomes 255.
		blockSequence=blockSequByte&0xFF;
		
		if(logger.isDebugEnabled()) logger.debug("block sequence: " + blockSequence);
		
		/*********** read how many  bytes one block has*************/
		blockSize = dIn.readShort();
		if(logger.isDebugEnabled()) logger.debug("block size: " + blockSize);
		
		/******************if block size is correct then continue,or return **************/
		if (blockSize < 0 || blockSize > 1024){
			// The check keeps readFully inside the 1024-byte dataBuf. readShort is signed, so a
			// wire value above 32767 arrives negative and is refused here too.
			logger.warn("wrong block size value");
			return null;
		}
		
		/************read one block data******/
		dIn.readFully(dataBuf,0,blockSize);
				
		
		/**********copy the stream id bytes of the block*************/
		for(int i=0;i<4;i++)
			streamIdBuf[i]=dataBuf[i+4];
		
		
		
		/******** a two bytes int, read only two bytes*****/
		checkSum=dIn.readShort()&0xFFFF;
		if(logger.isDebugEnabled()) logger.debug("read check sum: " + checkSum);
		
		
		/********** calculate the checkSum and compare it to read checkSum
		 if .they are equal,send an ACK signal and continue;
		 or send an NACK signal return**********/
		if( calculateCheck(dataBuf,blockSize)!=checkSum)
		{
			// NACK echoes the block sequence byte, while ACK puts 0 in that slot.
			nack=NACK(streamIdBuf);
			dOut.write(nack,0,nack.length);
			dOut.flush();
			logger.warn("calculate checkSum not equal read checkSum,send NACK singal and retrun");
			if(logger.isDebugEnabled())logger.debug("send NACK signal:"+Bytes.toString(nack,0,nack.length));
			return null;
		}
		
		// The ACK goes out before the block is decoded, so blocks dropped below (low rate, X or C)
		// are still acknowledged.
		ack=ACK(streamIdBuf);
		dOut.write(ack,0,ack.length);
		dOut.flush();
		if(logger.isDebugEnabled())logger.debug("send ACK signal:"+ Bytes.toString(ack,0,ack.length));
		
		
		/**************** if block data is garbage,then return; or continue*******************/
	    gp = new GuralpComPacket(dataBuf, blockSize);
	    if(logger.isDebugEnabled()) logger.debug(gp.toString()); 
		if(gp == null) return null;
		// Blocks under 10 Hz are dropped. This also keeps the length division below from dividing
		// by zero.
		if(gp.getSampleRate() < 10) return null;	//skip channels with a sample rate below 10
		if(logger.isDebugEnabled())logger.debug(gp);
		
		String streamId = gp.getStreamId();
		// Index 4 of the stream id is the component letter; the rest must be digits or parseInt
		// throws. tap%2 picks site 0 or 1.
		String comp = streamId.substring(4, 5).toUpperCase();
		int tap = Integer.parseInt(streamId.substring(5));
		
		DataFrame[] dfs = new DataFrame[1];
		dfs[0] = new DataFrame();
		// Time is kept in whole seconds, and ns is always 0.
		dfs[0].time = gp.getStartTime().getTime()/1000;
		dfs[0].ns = 0;
		dfs[0].siteID = tap%2;
		dfs[0].setChannelLocator(siteInfo.getChannelLocator(dfs[0].siteID,comp));
		
	
		// A C block sets flag 3 and records its time. Later frames keep flag 3 until one is more
		// than 60 s away. With caliTime -1, any real time resets to 0.
		if( comp.equals(compCode[4]) ) {
			caliFlag = 3;
			caliTime = dfs[0].time;
			logger.info("Station " + dfs[0].getChannelLocator() + " detect calibration.");
		}else if( Math.abs(caliTime - dfs[0].time) > 60 ){
			caliFlag = 0;
			caliTime = -1;
		}
		
		dfs[0].flag = caliFlag;
		
		dfs[0].sampRate = gp.getSampleRate();
		dfs[0].data = gp.getData();
		
		if(logger.isDebugEnabled()) logger.debug(dfs[0]);
		
		if( logLostManager != null && dfs != null  ){
			for(int i=0; i<dfs.length; i++){
				LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
				// length is in ms, e.g. 100 samples at 50 Hz gives 100*1000/50 = 2000.
				timeInfo.date = dfs[i].time * 1000 + dfs[i].ns / 1000000;
				timeInfo.length = dfs[i].data.length*1000/dfs[i].sampRate;
				logLostManager.log( dfs[i].getChannelLocator(), timeInfo );
			}
		}
		
		// C and X frames are logged for loss tracking but never returned.
		if(comp.equals(compCode[4])) 
			return null;
		else if(comp.equals(compCode[3])) 
			return null;
		else
			return dfs;
	}
	
	/**
	 * calculate checkSum according check data and head
	 * @param buf    byte array of block data,not include check sum
	 * @param length length of "buf"
	 * @return       check sum
	 */
	private int calculateCheck(byte[] buf,int length){
		// Sums the unsigned block bytes plus header byte, sequence and both size bytes, mod 65536.
		// E.g. bytes summing to 1000, sequence 5, size 258 (0x0102): 1000+71+5+2+1 = 1079.
		int sum=0;
		int checkSum=0;
		DataInputStream bins=new DataInputStream(new ByteArrayInputStream(buf,0,length));
		try{
			for(int i=0;i<length;i++)
				sum+=bins.read();
			bins.close();
		}catch(IOException io){
			logger.warn(io);
		}
		sum=sum+frameHead[0]+blockSequence+(blockSize&0xFF)+(blockSize>>>8&0xFF);
		checkSum=sum%65536;
		if(logger.isDebugEnabled())logger.debug("calculate check sum:"+checkSum);
		return checkSum;
	}
	
	/**
	 * build the ACK signal
	 * @param streamId the stream id bytes of the block
	 * @return the ACK bytes
	 */
	private byte[] ACK(byte[] streamId){
		// Type 1 marks ACK. The stream id bytes go out in order 3, 2, 1, 0 around slot 2.
		ack[0]=1;
		ack[1]=streamId[3];
		ack[2]=0;
		ack[3]=streamId[2];
		ack[4]=streamId[1];
		ack[5]=streamId[0];
		return ack;
	}
	
	/**
	 * build the NACK signal
	 * @param streamId the stream id bytes of the block
	 * @return the NACK bytes
	 */
	private byte[] NACK(byte[] streamId){
		nack[0]=2;
		nack[1]=streamId[3];
		nack[2]=blockSequByte;
		nack[3]=streamId[2];
		nack[4]=streamId[1];
		nack[5]=streamId[0];
		return nack;
	}

	public void setLogLostManager(LogLostManager logLostManager) {
		this.logLostManager = logLostManager;
	}

	/**
	 * find a frame header and if found it return true and if not it return false;
	 */
	private boolean findFrameHead() throws IOException{
		
		// Scans byte by byte and discards everything before 0x47. It waits indefinitely for data
		// and returns false only at end of stream.
		int ret;                //read value:range -1 to 255,maybe waite
		
		int firstIdx=0;         //the first byte of frame data head  in head 

		// Init array
		for(int i = 0; i < headLen; i++)
			head[i]=0;
		
		boolean found = false;
		while( ( ret = forceRead(in) ) != -1 ){
			head[firstIdx % headLen] = ret;
			for(int i = firstIdx; i < firstIdx + headLen; i++){
				if(head[(i+1) % headLen] != frameHead[i - firstIdx])
				{
					found = false;
					break;
				}
				found = true;
			}
			if(found) break; 
			// not found yet, keep searching
			firstIdx++;
			firstIdx = firstIdx % headLen;
		}
		
		if(!found) logger.warn( " has enough data to read, but I can't found Frame Header \"0x47\".");
		
		return found;
	}
	
	/**
	 * sleep some time if in.available() < 1
	 * @return true if in.available() >= 1 ,false otherwise
	 * @throws IOException
	 */
	private boolean hasEnoughData() throws IOException{
		// Polls about every millisecond, up to 13000 times; real wait can exceed 13 s since sleep
		// granularity is coarser. True as soon as one byte is available.
		int delay=13000;
		int count = 0;
		while(delay!=0){     // waite 13s at most
			try{
				Thread.sleep(1);
			}catch(InterruptedException e){}
			if(in.available()>=1) break;
			delay--;
			if( count++ > 12998 && in.available() == 0 ) {
				logger.warn("waite 13 seconds had not enough Data");
				return false;
			}
		}
		delay=13000-delay;
		return true;
	}
	
	/**
	 * 从输入流中强制读一个字节，如果没有数据，则休眠
	 * 直到有数据可读。
	 * @param in 
	 * @return 返回读出的字节
	 * @throws IOException
	 */
	private int forceRead( InputStream in ) throws IOException{
		// Blocks until a byte is available; -1 at end of stream.
		return in.read();
	}
	
}
