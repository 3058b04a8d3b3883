package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.evtformat.edas.Edas24GNData;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Exports event data as MiniSEED files, one file per channel.
 */
public class MiniSeedExporter extends EvtData {
	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(MiniSeedExporter.class);
	
	/**
	 * Six-digit zero-padded record sequence number, e.g. 7 becomes "000007". It is written over
	 * the first six bytes of each record.
	 */
	private static DecimalFormat fmt = new DecimalFormat("000000");
	
	private boolean block4096 = false;
	
	private boolean forceGN2IP = false;
	
	/**
	 * Keys are source channels as "NET.STA.LOC.CHA". A matching value replaces all four codes on
	 * export.
	 */
	private Hashtable<String, ChannelLocator> maps = new Hashtable<String, ChannelLocator>();
	
	public MiniSeedExporter() {
		readExportStationAlias();
	}
	
	/**
	 * Read ExportStationAlias.properties
	 */
	private void readExportStationAlias() {
		Properties props = new Properties();
		try {
			FileReader fr = new FileReader("cfg/ExportStationAlias.properties");
			props.load(fr);
			fr.close();
			Iterator<Object> ite = props.keySet().iterator();
			while(ite.hasNext()) {
				String sta = (String)ite.next();
				// The value is split on literal dots. The backslash is needed because the
				// separator is read as a regular expression.
				ChannelLocator cl = ChannelLocator.parse(props.getProperty(sta), "\\.");
				maps.put(sta, cl);
			}
		} catch(FileNotFoundException fnfEx) {
			// the alias file is optional
		} catch(Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	@Override
	public boolean readEvtFile(String FileName) {
		return false;
	}
	
	@Override
	public boolean writeEvtFile(String FileName) {
		// Every channel is exported in full from offset zero, and FileName is used as the output
		// directory. begCutTime stays all zeros. cutLength is samples divided by rate, rounded up
		// to whole seconds, e.g. 1049 samples at 100 Hz gives 11 s; export caps it at the samples held.
		int[] chanOrders = new int[getTCN()];
		float[] cutLength = new float[getTCN()];
		float[] begCutTime = new float[getTCN()];
		for(int i=0; i<getTCN(); i++) {
			chanOrders[i] = i;
			cutLength[i] = (float)Math.ceil((double)getSamples(chanOrders[i]) / this.getSampleRate(chanOrders[i]));
		}
		return this.export(FileName, chanOrders, begCutTime, cutLength);
	}
	
	public boolean readEvtFile(URL urlFile) {
		return false;
	}
	
	public boolean writeEvtFile(URL urlFile) {
		return false;
	}
	
	/**
	 * 导出MiniSEED
	 * @param dir 导出目录
	 * @param chanOrders 通道号
	 * @param begCutTime 裁切开始时间（偏移秒数）
	 * @param cutLength 裁切长度（秒）
	 * @return true=success, false=failed
	 */
	public boolean export(String dir, int[] chanOrders, float[] begCutTime, float[] cutLength) {
		boolean retVal = true;
		
		
		// Steim level 2 is fixed. Per setBlock4096, 63 data frames give 4096-byte records and 7
		// give 512-byte records.
		short steimLevel = 2;
		short dframes = 63;
		if ( block4096 ) {
			dframes = 63;
		} else {
			dframes = 7;
		}
		// One encoder is reused for every channel, so start time, rate and station codes are set
		// again before each channel is encoded.
		GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);

		try 
		{
			for (int k = 0; k < chanOrders.length; k++) 
			{
				int chn = chanOrders[k];
				TimeSeries ts = getTimeSeries(chn);
				String net = ts.getNetworkCode().trim();
				String sta = ts.getStationCode().toUpperCase().trim();
				String loc = ts.getAuxId().trim();
				String cha = ts.getChannelCode().trim();
				// The alias lookup uses the trimmed, upper-cased station code, so alias keys must
				// be written that way.
				ChannelLocator cl = maps.get(net+"."+sta+"."+loc+"."+cha);
				if(cl != null) {
					net = cl.getNetCode();
					sta = cl.getStationCode();
					loc = cl.getLocID();
					cha = cl.getChanCode();
				}
				// The file name ends with the start time in epoch milliseconds, shifted by
				// begCutTime, e.g. 1.5 s adds 1500 ms.
				long ms = ts.getArrivalTime().getTime() + Math.round(begCutTime[k]*1000);
				String chanName = String.format("%s.%s.%s.%s.D.%d", net, sta, loc, cha, ms);
				FileOutputStream out = new FileOutputStream(new File(dir, chanName));
				FileChannel fc = out.getChannel();
				cmsr.setStartTime(new TimeStamp(ts.getArrivalTime().getTime() + Math.round(begCutTime[k]*1000)));
				// The sample rate is truncated to an integer, e.g. 99.9 Hz becomes 99.
				cmsr.setSampleRate((int)ts.getSampleRate());
				cmsr.setStationInfo(net, sta, loc, cha);
				cmsr.setActivityFlag(0);
				double[] sdata = ts.getSampData();

				// Cut length and start offset are rounded to whole seconds before being multiplied
				// by the integer rate. For example, 10.4 s at 100 Hz gives 1000 samples, and a 2.6
				// s start gives sample 300. The length is capped at the samples the channel holds.
				int begPnt = Math.round(begCutTime[k]) * (int)ts.getSampleRate();
				int[] buf = new int[Math.min(Math.round(cutLength[k])*(int)ts.getSampleRate(), sdata.length - begPnt)];
				for (int j = 0; j < buf.length; j++) {
					buf[j] = (int) sdata[begPnt + j];
					if(forceGN2IP) {
						// Arithmetic shift keeps the sign and divides by 16 rounding down, e.g.
						// 160 becomes 10 and -17 becomes -2.
						buf[j] >>= 4;
					}
				}
				// A short encode is only logged; the file is still written with whatever frames
				// were produced.
				int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);
				if(nSamps != buf.length) {
					logger.warn("Error in encoding mini seed data");
				}

				Vector<?> vec = cmsr.getComressFrame();
				@SuppressWarnings("unchecked")
				Enumeration<byte[]> frames = (Enumeration<byte[]>)vec.elements();
				int seq = 0;
				while(frames.hasMoreElements()) {
					byte[] msBytes = frames.nextElement();
					// The sequence number restarts at 000000 for each channel file.
					System.arraycopy(fmt.format(seq++).getBytes(), 0, msBytes, 0, 6);
					fc.write(ByteBuffer.wrap(msBytes));
				}
				fc.close();
				out.close();
			}
		} catch ( IOException e ) {
			retVal = false;
			logger.warn(e.getMessage(), e);
		}
		return retVal;
	}
	
	/**
	 * 导出MiniSEED
	 * @param fileName 导出目录
	 * @param chanOrders 通道号
	 * @param begCutTime 裁切开始时间（偏移秒数）
	 * @param cutLength 裁切长度（秒）
	 * @return true=success, false=failed
	 */
	public boolean export(String fileName, int[] chanOrders, int begCutTime, int cutLength) {
		// Every channel gets the same start offset and length.
		float[] fBeg = new float[chanOrders.length];
		float[] fLength = new float[chanOrders.length];
		for(int i=0; i<chanOrders.length; i++) {
			fBeg[i] = begCutTime;
			fLength[i] = cutLength;
		}
		return export(fileName, chanOrders, fBeg, fLength);
	}

	/**
	 * Selects 4096-byte records instead of 512-byte records.
	 * @param block4096
	 */
	public void setBlock4096(boolean block4096) {
		this.block4096 = block4096;
	}
	
	/**
	 * 强制将GN的数据直接转换为IP（即右移4位）
	 * @param forceGN2IP
	 */
	public void setForceGN2IP(boolean forceGN2IP) {
		this.forceGN2IP = forceGN2IP;
	}
	
	/**
	 * 转换fromDir目录内所有事件到目录toDir
	 * @param fromDir
	 * @param toDir
	 * @param block4096
	 * @param forceGN2IP
	 */
	public static void export(File fromDir, File toDir, boolean block4096, boolean forceGN2IP, boolean delete) {
		MiniSeedExporter msExp = new MiniSeedExporter();
		msExp.setBlock4096(block4096);
		File[] files = fromDir.listFiles();
		if(files == null || files.length == 0) {
			return;
		}
		for(File f : files) {
			boolean converted = f.isDirectory();
			if(f.isDirectory()) {
				export(f, toDir, block4096, forceGN2IP, delete);
			}
			else {
				try {
					logger.info("Processing " + f);
					EvtData evt = EvtData.readEvtData(f.getAbsolutePath());
					msExp.setEvtData(evt);
					// Reset before each file so a previous GN event's setting does not carry over.
					// The shift applies only to Edas24GNData events.
					msExp.setForceGN2IP(false);
					if(evt instanceof Edas24GNData) {
						msExp.setForceGN2IP(forceGN2IP);
					}
					converted = msExp.writeEvtFile(toDir.getAbsolutePath());
				} catch(Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
			// Deletion runs only after a successful conversion. Files modified within the last
			// two minutes are left for a later pass. A directory is removed only if it is already
			// empty.
			long ms = f.lastModified();
			if(delete && converted && System.currentTimeMillis() - ms > 2*60*1000) {//delete files older than 2 minutes
				f.delete();
			}
		}
	}
	
	/**
	 * Usage
	 */
	public static void usage() {
		System.out.println("Usage:");
		System.out.println("  MiniSeedExporter [option...] fromDir toDir");
        System.out.println("Options:");
        System.out.println("  -?\tShow help options");
        System.out.println("  -f\tForce to convert from EDAS_GN to EDAS_IP");
        System.out.println("  -4\tUse 4096 blockette");
        System.out.println("  -l\tloop running");
        System.exit(-1);
	}

	/**
	 * Convert EDAS format event data file to MiniSEED
	 * @param args [option...] fromDir toDir
	 */
	public static void main(String[] args) {
		Log4jConfig.loadForMain("MiniSeedExporter.properties");
		// deal with options
		Getopt g = new Getopt("MiniSeedExporter", args, "?4fl" );
		int c;
		boolean block4096= false;
		boolean forceGN2IP= false;
		boolean loop = false;
		while((c=g.getopt()) != -1) {
			switch(c) {
			case '4':
				block4096 = true;
				break;
			case 'f':
				forceGN2IP = true;
				break;
			case 'l':
				loop = true;
				break;
			}
		}
		if(args.length < 2){
			usage();
			System.exit(-1);
		}
		int n = args.length-1;
		
		do {
			File fromDir = new File(args[n-1]);
			// Loop mode also turns on deletion of processed input files.
			export(fromDir, new File(args[n]), block4096, forceGN2IP, loop);
			if(loop) {
				try {
					// Rescans every 60 seconds. An interrupt only cuts the wait short.
					Thread.sleep(60000);
				} catch(InterruptedException intEx) {
					
				}
			}
		} while(loop);
	}

}
