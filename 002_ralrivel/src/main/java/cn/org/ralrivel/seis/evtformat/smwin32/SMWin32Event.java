/*
 * Builds an event from one file or from a directory tree of strong-motion Win32 records.
 * readEvtFile calls processDirectory, which visits every file, and processFile parses those
 * starting with the expected two bytes into an SMWin32Data held in staData. totalChannelNumber
 * keeps the sum of the channel counts of those records. readEvtFile then turns each channel into
 * an RTOneChannelData in the inherited list and finishes with setTimeSeries, the maxTRL scan and
 * sort.
 */
package cn.org.ralrivel.seis.evtformat.smwin32;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;

import com.nr.Complex;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SMWin32Event extends EvtData
{

	private static final long serialVersionUID = 5730088485429981288L;

	static Logger logger = Logger.getLogger (SMWin32Event.class);

	/**
	 * Never set to true in this class, so each channel's arrival time is its station's
	 * startRecordTime.
	 */
	private boolean uniTime = false;

	/**
	 * Must equal the sum of chlNum over staData, because readEvtFile sizes its channel array from
	 * it.
	 */
	private int totalChannelNumber = 0;

	private HashMap<String, SMWin32Data> staData;

	public SMWin32Event ()
	{
		staData = new HashMap<String, SMWin32Data> ();
		this.evtFormat = 12;
	}
	
	public SMWin32Event (EvtData evt) {
		super(evt);
		staData = new HashMap<String, SMWin32Data> ();
		this.evtFormat = 12;
	}

	private void processDirectory (File file)
	{
		if (file.isFile ())
			processFile (file);
		else
		{
			File[] files = file.listFiles ();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory ())
				{
					processDirectory (files[i]);
				}
				else
				{
					processFile (files[i]);
				}
			}
		}
	}

	private void processFile (File file)
	{
		String fileStr = file.getAbsolutePath ();

		try
		{

			DataInputStream dis = new DataInputStream (new FileInputStream (fileStr));

			// The second byte is read only when the first matches, because && short-circuits.
			if (dis.readByte () == 0x0A && dis.readByte () == 0x02)
			{
				dis.close ();
				// Reopened because the check consumed two bytes and readSMWin32 must start at the
				// first byte.
				dis = new DataInputStream (new FileInputStream (fileStr));

				logger.info ("reading K-NET or KIK-NET Win32 data! "
						+ fileStr);

				SMWin32Data swd = new SMWin32Data ();
				
				swd.readSMWin32 (dis);
				
				dis.close ();
				
				totalChannelNumber += swd.chlNum;
				
				// The key is hex org id + hex net id + station name, so records with the same
				// three values collide.
				StringBuffer sb = new StringBuffer ();
				sb.append (Integer.toHexString(swd.orgID));
				sb.append (Integer.toHexString(swd.netID));
				sb.append (swd.staName);
				
				String akey = sb.toString(); 
				
				if (staData.containsKey (akey))
				{
					// A later file with the same key replaces the earlier one, so the earlier
					// file's channels are taken off the count first.
					totalChannelNumber -= staData.get (akey).chlNum;
					
					logger.warn (String.format ("This event %s has more then one same station: %10s !",
							fileStr, swd.staName));
				}
				
				staData.put (akey, swd);
				
				logger.info (String.format ("Record length :%10d (s)", swd.recordLength));
			}
			else
			{
				dis.close ();
			}
		}
		catch (IOException e)
		{
			logger.error (e.getMessage ());
		}
	}
	
	@Override
	public boolean readEvtFile (String fileName)
	{
		this.eventId = "file://" + new File (fileName).getAbsolutePath ();
		
		long now_ms = new Date ().getTime ();
		
		int k = 0;

		int chn = 0;

		long uniSTms = -1;

		list.clear ();

		// read all smwin32 data in this directory
		
		File f = new File (fileName);

		processDirectory (f);
		
		if (totalChannelNumber == 0)
		{
			logger.error ("No data!");
			
			return false;
		}
		
		// Array of RTOneChannelData;
		RTOneChannelData[] rtd = new RTOneChannelData[totalChannelNumber];

		for (int i = 0; i < rtd.length; i++)
		{
			rtd[i] = new RTOneChannelData ();
		}
		
		// fill array with channel data;

		Iterator<String> it = staData.keySet ().iterator ();

		while (it.hasNext ())
		{
			String akey = it.next ();
			
			SMWin32Data swd = staData.get (akey);
			
			for (int i = 0; i < swd.chlNum; i++)
			{
				rtd[k].setStationSeqNumber (chn++);
				// staName must have at least two characters, or substring throws; the first two
				// become the network code and the rest the station code.
				rtd[k].setNetworkCode (swd.staName.substring (0, 2));
				rtd[k].setStationCode (swd.staName.substring (2));
				rtd[k].setAuxId ("00");
				rtd[k].setStationType ("3C");
				rtd[k].setSampleRate (swd.srate);
				
				rtd[k].setCoordSys ("");
				
				rtd[k].setChannelCode (swd.ci[i].chlCode);
				rtd[k].setStationLocation (new Location (swd.staLat, swd.staLon, swd.staAlt));
				
				// Orientation follows the position order SMWin32Data gives its codes: positions 0
				// and 3 point north (horizontal 0), 1 and 4 east (horizontal 90), and 2 and 5
				// vertical (vertical angle 0).
				if (i % 3 == 0)
				{//i = 0, 3, 6
					rtd[k].setHAng (0);
					rtd[k].setVAng (90);
				}
				else if (i % 3 == 1)
				{//i = 1, 4, 7
					rtd[k].setHAng (90);
					rtd[k].setVAng (90);
				}
				else if (i % 3 == 2)
				{//i = 2, 5, 8
					rtd[k].setHAng (0);
					rtd[k].setVAng (0);
				}
				
				// for gain
				rtd[k].setScaleFactor (swd.ci[i].gain);
				// The scale factor is gain, which ChannelInfo resets to 1; the calibration factor
				// below is 1/(factor × 10^6), so factor 0.0005 gives 0.002.
				rtd[k].setCalper (1);
				rtd[k].setZero (new Complex[0]);
				rtd[k].setPole (new Complex[0]);
				// calibration factor
				rtd[k].setCalibFactor (1.0 / (swd.ci[i].factor * 1000000));
				
				rtd[k].setOriginalType(2);
				
				rtd[k].setInstrumentType (swd.sensorType);
				// copy the samples into a double array
				double[] countData = new double[swd.ci[i].dataList.size()];
				// Samples are copied into doubles, and the Integer list is then cleared so it can
				// be freed before the next channel.
				for (int j = 0; j < countData.length; j++)
				{
					countData[j] = swd.ci[i].dataList.get (j);
				}
				// release memory after saved the data to countData
				
				swd.ci[i].dataList.clear ();
					
				rtd[k].setSampData (countData);
				
				if (uniTime)
					rtd[k].setArrivalTime (new Date (uniSTms));
				else
					rtd[k].setArrivalTime (new Date (swd.startRecordTime));
				
				list.add (rtd[k]);
				// fill data array complete.
				k = k + 1;
			}
		}
		
		// Release the memory of staData
		staData.clear ();
		
		long n_now_ms = new Date ().getTime ();
		
		logger.info ("DECODE Strong Motion Win32 elapse time: " + (n_now_ms - now_ms)
				+ " ms.");

		now_ms = n_now_ms;
		
		// check data
		if (list.size () == 0)
		{
			logger.warn ("No channel info found!");
			
			return false;
		}

		// Set ChannelTimeSeries in this event's all channels
		
		setTimeSeries ();
			
		int i = 0;
		
		try
		{
			// maxTRL becomes the largest getTRL over all TSN series, truncated to int; any
			// NullPointerException during the scan sets it to -1.
			for (i = 0; i < TSN; i++)
			{
				double theTRL = getTRL(i);
				
				if (maxTRL < theTRL)
					maxTRL = (int)theTRL;
			}
		}
		catch (NullPointerException npe)
		{
			maxTRL = -1;
		}
		
		// Set before sort() runs.
		WaveFormSortType = 2;
		
		sort ();
		
		return true;
	}
	
	@Override
	public boolean writeEvtFile (String fileName)
	{
		return false;
	}
}
