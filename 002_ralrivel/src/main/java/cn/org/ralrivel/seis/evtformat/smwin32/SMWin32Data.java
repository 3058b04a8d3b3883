/*
 * Decodes one strong-motion Win32 record file from a DataInputStream into public fields.
 * readSMWin32 reads the fixed station header, then one 20-byte descriptor per channel
 * (ChannelInfo), then a 24-byte earthquake block (EQInfo), and then reads frames until the stream
 * has no bytes available. The per-channel blocks in each frame are difference-decoded and appended
 * to the matching ChannelInfo.dataList. Zeros are added as padding so that a sample's index equals
 * its offset from the first frame, in seconds times srate. Positions, altitudes, magnitudes and
 * times are stored as packed digits, which bcd2Str turns into strings for the get* helpers to
 * parse.
 */
package cn.org.ralrivel.seis.evtformat.smwin32;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Reader for K-NET / KiK-net strong motion Win32 records.
 */

public class SMWin32Data
{
	static Logger logger = Logger.getLogger (SMWin32Data.class);

	public int dataFormatID = 0; // 1 byte

	public int dataFormatID1 = 0; // 1 byte

	public int typeID = 0;

	public int orgID = 0;
	
	public int netID = 0;
	
	public int sensorID = 0;
	
	public int headBlockLength = 0;

	public int dataBlockLength = 0;

	public float staLat = 0.0F;
	
	public float staLon = 0.0F;
	
	public float staAlt = 0.0F;
	
	public float staAlt0 = 0.0F;
	
	public String staName = "";
	
	public long startRecordTime = 0L;

	public long nowSampleTime = 0L;

	public int recordLength = 0; // in seconds

	public long lastAdjustmentTime = 0L;

	public int timeAdjustmentMode = 0;

	public int coordinate = 1; // 1 byte

	public String sensorType = "";

	public int srate = 100; // Hz

	public int chlNum = 3; // number of channels

	public int moveFlag = 0;

	/**
	 * One entry per channel, in descriptor order; readSMWin32 gives each its channel code by that
	 * position.
	 */
	public ChannelInfo[] ci;
	
	public int eqInfo = 0xE020; // 2 byte
	
	public EQInfo ei;
	
	public int frameInterval = 0;  // in seconds
	
	class ChannelInfo
	{
		public String chlCode = "";
		
		public int cOrgID = 0;
		
		public int cNetID = 0;
		
		public int chlID = 0;
		
		public double gain = 0.0;
		
		public int unit = 0;
		
		public String unitS = "";
		
		public double factor = 0.0;
		
		public int maxCounts = 0;
		
		public long cStartRecordTime = 0L;
		
		public ArrayList<Integer> dataList;
		
		/**
		 * Layout of the 20 bytes: org id, net id (1 byte each), channel id and factor numerator (2
		 * bytes each), gain and unit (1 byte each), denominator, a skipped int and maxCounts (4
		 * bytes each). Any other length returns early with default fields and a null dataList.
		 */
		public ChannelInfo(String chlCode, byte[] bt)
		{
			this.chlCode = chlCode;
			
			if (bt.length != 20)
			{
				logger.error (String.format("the size of channel information must be 20 byte! now = %4d", bt.length));
				return;
			}
			ByteBuffer bb = ByteBuffer.wrap(bt);
			cOrgID = bb.get ();
			cNetID = bb.get ();
			chlID = bb.getShort ();
			double fNum = bb.getShort ();
			gain = bb.get ();
			
			// Must run after gain is read, because getUnits multiplies gain by the unit's power of
			// ten.
			getUnits(bb.get ());
			double fDen = bb.getInt ();
			factor = fNum/fDen;
			bb.getInt (); // skipped field
			
			maxCounts = bb.getInt ();
			
			dataList = new ArrayList<Integer> ();
			
			// The gain, including the unit exponent, is folded into factor and gain is reset to 1.
			// Example: gain 5 with unit byte 0x23 (m/s/s, exponent 2) gives gain 0.05, and with
			// fNum 1 and fDen 100 gives factor 0.01 × 0.05 = 0.0005.
			factor *= gain;
			gain = 1;
		}
		
		void getUnits(byte bt)
		{
			// The low nibble selects the unit and the high nibble a power of ten that divides
			// gain; unit codes 0 and above 3 leave gain unchanged and unitS empty.
			int u = bt & 0xF;
			int g = (bt >>> 4) & 0xF;
			
			if (u == 0)
			{
				unitS = "";
				logger.warn("Don't set unit");
			}
			else if (u == 1)
			{
				unitS = "m";
				gain *= Math.pow (10.0, -1 * g);
			}
			else if (u == 2)
			{
				unitS = "m/s";
				gain *= Math.pow (10.0, -1 * g);
			}
			else if (u == 3)
			{
				unitS = "m/s/s";
				gain *= Math.pow (10.0, -1 * g);
			}
			else
			{
				unitS = "";
				logger.warn("Don't set unit");
			}
		}
	}
	
	class EQInfo
	{
		public long eqOrigTime = 0L;

		public float eqLat = 0.0F;

		public float eqLon = 0.0F;

		public float eqDep = 0.0F;

		public float eqMag = 0.0F;

		public int coordinate = 1; // default 1

		public int eqType = 0;

		public EQInfo (byte[] bt)
		{
			// Fields are taken in order: an 8-byte time, three 4-byte digit fields (latitude,
			// longitude, depth), a 1-byte magnitude, then the coordinate and type bytes.
			ByteBuffer bb = ByteBuffer.wrap (bt);

			byte[] bt0 = new byte[8];
			bb.get (bt0);
			eqOrigTime = getBCDTime (bt0);

			bt0 = new byte[4];
			bb.get (bt0);
			eqLat = getLatLon (bcd2Str (bt0, 8, false));

			bb.get (bt0);
			eqLon = getLatLon (bcd2Str (bt0, 8, false));

			bb.get (bt0);
			eqDep = getAltitude (bcd2Str (bt0,8, false), 3);

			bt0 = new byte[1];
			bb.get (bt0);
			eqMag = getMag (bcd2Str (bt0, 2, false));

			coordinate = bb.get ();
			eqType = bb.get ();
		}
	}
	
	public void readSMWin32 (DataInputStream dis) throws IOException
	{
		// read data header
		dataFormatID = dis.readByte ();
		dataFormatID1 = dis.readByte ();
		// Unused header bytes are read and discarded to keep the stream aligned with the next
		// field.
		dis.readByte();
		dis.readByte ();
		
		typeID = dis.readByte ();
		dis.readByte ();
		dis.readByte ();
		dis.readByte ();
		
		orgID = dis.readByte ();

		netID = dis.readByte ();

		sensorID = dis.readShort ();

		headBlockLength = dis.readInt ();
		dis.readInt();

		byte[] bt = new byte[4];
		dis.read (bt);
		staLat = getLatLon (bcd2Str (bt, 8, false));
		
		dis.read (bt);
		staLon = getLatLon (bcd2Str (bt, 8, false));

		dis.read (bt);
		staAlt = getAltitude (bcd2Str (bt, 8, false), 2);
		
		if (netID == 0x11) // this network carries a second altitude field
		{ 
			dis.read (bt);
			staAlt0 = getAltitude (bcd2Str (bt, 8, false), 2);
		}
		// read station information
		bt = new byte[12];
		dis.read (bt);
		staName =getStaName (bt);

		bt = new byte[8];
		dis.read (bt);
		startRecordTime = getBCDTime (bt);

		// Example: a stored 605 becomes 60 after the cast truncates 60.5.
		recordLength = (int) (dis.readInt () * 0.1); // stored in 0.1 s units

		dis.read (bt);
		lastAdjustmentTime = getBCDTime (bt);
		
		timeAdjustmentMode = dis.readByte ();
		
		coordinate = dis.readByte ();
		
		sensorType = getSensorType ((int) dis.readShort ());
		srate = dis.readShort ();

		chlNum = dis.readByte ();
		
		// readByte is signed, so a count byte above 127 arrives negative and is rejected; zero is
		// allowed and yields an empty channel table.
		if (chlNum < 0)
			throw new IOException ("Wrong channel number: " + chlNum);
		
		moveFlag = dis.readByte ();

		bt = new byte[20];
		
		ci = new ChannelInfo[chlNum];
		
		for (int i =0;  i < ci.length; i++)
		{
			String chlCode = "";
			dis.read (bt);
			// The first three descriptors become SHN/SHE/SHZ, the next three BHN/BHE/BHZ, and any
			// further channel gets an empty code.
			switch (i)
			{
			case 0:
				chlCode = "SHN"; 
				break;
			case 1:
				chlCode = "SHE";
				break;
			case 2:
				chlCode = "SHZ";
				break;
			case 3:
				chlCode = "BHN";
				break;
			case 4:
				chlCode = "BHE";
				break;
			case 5:
				chlCode = "BHZ";
				break;
			default:
				break;
			}
			
			ci[i] = new ChannelInfo (chlCode,bt);
		}
		// read Earthquake Information
		
		eqInfo = dis.readUnsignedShort  ();
		
		int len = dis.readUnsignedShort  ();

		// When the length differs, the block is not read and ei stays null, so frame reading
		// starts right after the length field.
		if (len != 24)
			logger.error ( String.format("the size of eq information must be 24 byte! now = %4d", len));
		else
		{
			bt = new byte[len];
			dis.read (bt);
			ei = new EQInfo (bt);
		}
		// read data
		
		int sec = 0;
		
		// Frames are read until available() reports nothing left; for a file stream, that means
		// the end of the file.
		while (dis.available () > 0)
		{
			
			bt = new byte[8];
			
			dis.read (bt);
			
			nowSampleTime = getBCDTime (bt);
			
			// The first frame's time replaces the header's start time, and sec then counts seconds
			// from it.
			if (sec == 0)
				startRecordTime = nowSampleTime;
			
			frameInterval = (int) (dis.readInt () * 0.1); // stored in 0.1 s units
			
			if (frameInterval <= 0)
				throw new IOException ("Wrong frame interval: " + frameInterval);
			
			dataBlockLength += dis.readInt (); // total data block length
			
			// read the waveform of every channel in this frame
			int nByte = 0; //read waveform bytes length in this frame
			for (int i = 0; i < ci.length; i++)
			{
				int orgid = dis.readByte ();
				int netid = dis.readByte ();
				int chlid = dis.readShort ();
				
				nByte += 4;
				// match the block header against the channel table
				for (int j =0; j < ci.length; j++)
				{
					if (orgid == ci[j].cOrgID &&
							netid == ci[j].cNetID &&
							chlid == ci[j].chlID)
					{
						// read compressed data
						int packed = dis.readShort ();
						// The top 4 bits give the sample width code and the low 12 bits the count,
						// so a block holds at most 4095 samples. Example: 0x2064 means 16-bit
						// differences and 100 samples.
						int bitSize = (packed >>> 12) & 0xF; // 0: 4bit; 1: 8bit; 2: 16bit; 3: 24bit; 4
						// 32bit
						int n = packed & 0xFFF;
						if (n == 0)
							throw new IOException ("Wrong sample number: " + n);
						int[] data = new int[n];
						// The first sample is a full 32-bit value; every later one is the previous
						// sample plus a decoded difference.
						data[0] = dis.readInt ();
						
						nByte += 6;
						
							switch (bitSize)
							{
							case 0:
								for (int k = 1; k < n; k += 2)
								{
									int nibbles = dis.readByte ();
									nByte++;
									// read first nibble
									int d0 = nibbles >> 4;
									data[k] = data[k - 1] + d0;
									// With an even n, the last byte carries only one difference,
									// so its second nibble is skipped.
									if (k + 1 >= n)
									break;
									// read second nibble
									d0 = nibbles << 28;
									d0 = d0 >> 28;
									data[k + 1] = data[k] + d0;
								}
								break;
							case 1: // width 1 byte
								for (int k = 1; k < n; k++)
								{
									data[k] = data[k - 1] + dis.readByte ();
									nByte++;
								}
								break;
							case 2: // width 2 bytes
								for (int k = 1; k < n; k++)
								{
									data[k] = data[k - 1] + dis.readShort ();
									nByte += 2;
								}
								break;
							case 3: // width 3 bytes
								for (int k = 1; k < n; k++)
								{
									int b1 = dis.readByte ();
									int s2 = dis.readShort () & 0xFFFF;
									// The signed top byte and the unsigned 16 bits fill the upper
									// 24 bits, and the arithmetic shift back sign-extends them;
									// bytes FF FF FE give -2.
									int d3 = (b1 << 24) + (s2 << 8);
									d3 = d3 >> 8;
									data[k] = data[k - 1] + d3;
									nByte += 3;
								}
								break;
							case 4: // width 4 bytes
								for (int k = 1; k < n; k++)
								{
									data[k] = data[k - 1] + dis.readInt ();
									nByte += 4;
								}
								break;
							default:
								logger.warn ("Wrong bit size: " + bitSize);
							}
							
							// if this record is correct, save the data to ci[j].dataList[]
							
							if (n/frameInterval != srate)
							{
								// Reached when the count differs from srate times the interval
								// under integer division; such a block is dropped. Example: 100
								// samples over 1 s at 100 Hz is kept, 50 is dropped.
								logger.warn (String.format("n/frameInterval != srate: %4d/%4d != %4d", n,frameInterval, srate));
							}
							else
							{
								// at first time save to an empty array
								
								if (ci[j].dataList == null)
								{
									ci[j].dataList = new ArrayList<Integer> (12000);
									
									// This frame's offset in samples; the list gets that many
									// zeros before the block.
									long ngaps = (long) sec * srate;
									
									// Guards the int-sized list against a gap plus block that
									// would pass Integer.MAX_VALUE.
									if (ngaps > Integer.MAX_VALUE - n)
										throw new IOException ("Wrong data gap: " + ngaps);
									
									if (ngaps > 0)
									{
										for (int k =0; k < ngaps; k++)
											ci[j].dataList.add (0);
									}
									
									for (int k =0; k < n; k++)
										ci[j].dataList.add (data[k]);
								}
								else
								{
									// Zeros fill the gap between the samples held and where this
									// frame belongs. Example: srate 100, sec 3 and 250 samples
									// held give 50 zeros before the new block.
									long ngaps = (long) sec * srate - ci[j].dataList.size();
									if (ngaps > Integer.MAX_VALUE - n - ci[j].dataList.size())
										throw new IOException ("Wrong data gap: " + ngaps);
									if (ngaps > 0)
									{
										for (int k =0; k < ngaps; k++)
											ci[j].dataList.add (0);
									}

									// A negative gap means the frame overlaps samples already
									// stored, so its block is not appended.
									if (ngaps >=0)
									{
										for (int k =0; k < n; k++)
											ci[j].dataList.add (data[k]);
									}
								}
							}
					}
				}
			}
			
			if (logger.isDebugEnabled ())
				logger.debug ("Total read bytes: " + nByte);
			// sec advances by the frame interval, not by the frame's own time stamp.
			sec += frameInterval;
			// end read the waveform
		}
	}

	/**
	 * Emits numDigits nibbles, starting with the high nibble when nibble is false and moving to
	 * the next byte after each low nibble. Each nibble is written as a hex digit, so values 10–15
	 * appear as letters, which the parsers below treat as markers.
	 */
	private String bcd2Str (byte[] input, int numDigits, boolean nibble)
	{
		int i = 0; // byte counter
		String shex = "";
		for (int digit = 0; digit < numDigits; digit++)
		{
			
			int decimal;
			
			if (nibble)
				decimal = input[i] & 0x0F;
			else
				decimal = (input[i] & 0xF0) >>> 4;
			
			shex = shex + Integer.toHexString (decimal);
			if (nibble) i++;
			nibble = !nibble; // flip-flop nibble
		}
		return shex;
	}
	
	private float getLatLon (String s)
	{
		float latLon = 0;
		// A leading b marks an unknown value, returned as 0.
		if (s.startsWith ("b"))
		{
			logger.info ("station lat./lon. unknow!");
			return latLon;
		}
		int len = s.length ();
		int index = s.indexOf ("e");
		if (index > 0)
			s = s.substring (0, index);
		else
			index = len;
		// An e ends the digits, and each digit cut off removes one of the five decimals. Example:
		// 13512345 gives 135.12345, and 1351234e gives 135.1234.
		latLon = (float) (Integer.valueOf (s) / Math.pow (10.0, 5 - (len - index)));
		return latLon;
	}

	private float getAltitude (String s, int point)
	{
		float alt = 0;
		int sign = 1;

		if (s.startsWith ("b"))
		{
			logger.info ("station alt. unknow!");
			return alt;
		}

		// A leading d makes the value negative; the first position only holds the sign and is
		// always dropped. Example: 00012345 with point 2 gives 123.45.
		if (s.startsWith ("d"))
			sign = -1;

		s = s.substring (1);

		int len = s.length ();
		int index = s.indexOf ("e");
		if (index > 0)
			s = s.substring (0, index);
		else
			index = len;

		alt = (float) (Integer.valueOf (s) / Math.pow (10.0, point - (len - index)));
		return sign * alt;
	}

	private float getMag (String s)
	{
		float m = 0;

		if (s.startsWith ("b"))
		{
			logger.info ("EQ mag. unknow!");
			return m;
		}

		int index = s.indexOf ("e");
		if (index > 0)
			s = s.substring (0, index);
		else
			index = 0;

		// Two digits with one decimal: 65 gives 6.5; an e in the second place cuts it, so 6e gives
		// 6.0.
		m = (float) (Integer.valueOf (s) / Math.pow (10.0, 1 - index));
		return m;
	}

	private String getStaName (byte[] bt)
	{
		StringBuffer sb = new StringBuffer ();
		for (int i = 0; i < bt.length; i++)
		{
			// Each byte becomes one char, and surrounding spaces are trimmed.
			sb.append ((char) bt[i]);
		}
		return sb.toString ().trim ();
	}

	private long getBCDTime (byte[] bt)
	{
		long t = 0;
		// Sixteen digits from 8 bytes are parsed as yyyyMMddHHmmssSS in the JVM default time zone;
		// a parse failure prints the stack trace and returns 0.
		String s = bcd2Str (bt, 16, false);
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmssSS");
		try
		{
			t = sdf.parse (s).getTime ();
		}
		catch (ParseException e)
		{
			e.printStackTrace ();
		}
		return t;
	}

	private String getSensorType (int id)
	{
		// Ids not listed here give an empty type.
		String type = "";
		switch (id)
		{
		case 0:
			type = "";
			break;
		case 1:
			type = "K-NET95";
			break;
		case 2:
			type = "SMAC-MDU";
			break;
		case 4:
			type = "K-NET02";
			break;
		case 5:
			type = "K-NET02A";
			break;
		case 11:
			type = "SMAC-K/MDK";
			break;
		case 13:
			type = "KIK-net06a";
			break;
		case 14:
			type = "KIK-net06";
			break;
		default:
			break;
		}
		return type;
	}

	public static void main (String[] args) throws IOException
	{
		String file = "/home/user/records/testdata/AIC0021103120359.kwin";
		DataInputStream dis = new DataInputStream (new BufferedInputStream (new FileInputStream (file)));
		
		SMWin32Data sd = new SMWin32Data ();
		
		// Parses one record file and prints the decoded station name.
		sd.readSMWin32 (dis);
		
		dis.close ();
		
		System.out.println (sd.staName);
	}
}
