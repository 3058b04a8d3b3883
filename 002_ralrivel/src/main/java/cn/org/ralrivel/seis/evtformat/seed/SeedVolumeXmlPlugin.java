/*
 * Reads a SEED volume file: setSource opens the stream, getDataless reads the dataless header from
 * it, and repeated getNextMiniSeedData calls then return one miniSEED record at a time until the
 * stream ends. Both read methods share one stream and one byte buffer, so bytes left over from one
 * record carry into the next call. Channel filtering and prefetch settings are ignored, and accept
 * takes every channel.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.service.ChannelWaveform;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Date;

import org.apache.log4j.Logger;

public class SeedVolumeXmlPlugin implements SeedVolumePlugin
{

	static Logger logger = Logger.getLogger (SeedVolumeXmlPlugin.class);

	private File file;

	/**
	 * Both read methods consume this one stream, so calling getDataless first reads the volume
	 * header before record scanning starts at the position it leaves.
	 */
	private PushbackInputStream in;
	
	/**
	 * Holds bytes read but not yet consumed as a record; trIdx counts the valid bytes at its start
	 * and survives between calls.
	 */
	private byte[] buf;
	
	private int trIdx;
	
	private MiniSeedRecord msr;

	public SeedVolumeXmlPlugin () 
	{		
		buf = new byte [8192];
		
		trIdx = 0;
		
		msr = null;
		
		int []data = new int [65536];		
		
		msr = new MiniSeedRecord ();
		msr.setData (data);
	}

	public void setSource (Object source, Object extra)
	{
		file = (File) source;
		
		// If the file cannot be opened, in keeps its previous value (null on a fresh instance),
		// and then both read methods return null.
		try
		{
			in = new PushbackInputStream (new BufferedInputStream (new FileInputStream (file), 8192), 4096);
		}
		catch (FileNotFoundException ex)
		{
			logger.warn (ex.getMessage (), ex);
		}
	}

	public void setChannelFilter (String[] networkCodes, String[] stationCodes, String[] locIds,
			String[] channels, Date[] startDates, Date[] endDates)
	{
	}

	public void setPreFetchSize (int neededSize)
	{
	}

	public boolean accept (ChannelLocator cl, double sampRate)
	{
		return true;
	}

	public void setDatalessStaRegex (String staRegex)
	{
	}

	public Dataless getDataless ()
	{
		if (in == null)
			return null;
		boolean success = false;
		try
		{
			Dataless dl = new Dataless ();
			success = dl.readSeedVolumeDataless (in);
			return success ? dl : null;
		}
		catch (IOException ex)
		{
			logger.warn (ex.getMessage (), ex);
			return null;
		}
	}

	public ChannelWaveform getNextChannelWaveform ()
	{
		throw new IllegalArgumentException ("Not implemented in SeedVolumeSSSPlugin");
	}

	public MiniSeedRecord getNextMiniSeedData ()
	{
		if (in == null)
			return null;
		// At least 512 bytes are gathered first so that getRecordLength can read the record length
		// from the header in buf.
		int blkSize = 512;
		int recLen = blkSize;
		int realRecSize = 0;
		GenericMiniSeedRecord gmsr = null;
		
		while (gmsr == null)
		{
			try
			{

				while (trIdx < blkSize)
				{
					realRecSize = in.read (buf, trIdx, blkSize);
					if (realRecSize == -1)
					{
						logger.warn ("God, reach the end of Stream");
						return null;
					}
					trIdx += realRecSize;
				}
			
				recLen = GenericMiniSeedRecord.getRecordLength (buf);
				
				// Reads the rest of the record; if 512 bytes or more are already buffered, no read
				// happens.
				while (trIdx < recLen)
				{
					realRecSize = in.read (buf, trIdx, recLen - trIdx);
					if (realRecSize == -1)
					{
						logger.warn ("God, reach the end of Stream");
						return null;
					}
					trIdx += realRecSize;
				}

				// A failure to build drops the leading 512 bytes and scans again, which lets the
				// loop resynchronise after data that is not a record.
				gmsr = GenericMiniSeedRecord.buildMiniSeedRecord (buf);
				
				if (gmsr != null)
				{
					// Leftover bytes move to the front of buf. Example: 600 bytes buffered and a
					// 512-byte record leave trIdx 88, and those 88 bytes start the next record.
					trIdx -= recLen;
					System.arraycopy (buf, recLen, buf, 0, trIdx);
				}
				else {
					trIdx -= blkSize;
					System.arraycopy (buf, blkSize, buf, 0, trIdx);
				}
			}
			catch (IOException ioEx)
			{
				logger.warn (ioEx.getMessage (), ioEx);
				return null;
			}
		}

		return MiniSeedRecord.build (gmsr);
	}

	public void cleanUpSource ()
	{
		if (in == null)
			return;
		try
		{
			in.close ();
		}
		catch (IOException ex)
		{
			logger.warn (ex.getMessage (), ex);
		}
	}
}
