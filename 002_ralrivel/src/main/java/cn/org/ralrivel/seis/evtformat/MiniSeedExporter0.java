/*
 * Writes an event's selected channels into one zip archive. For each channel it first adds a text
 * .par entry holding the station codes, orientation, calibration, zeros and poles, start time and
 * cut length. It then adds a MiniSEED entry of the cut samples, compressed with Steim-2.
 * writeEvtFile exports every channel from offset zero, and the int overload of export applies one
 * offset and length to all channels. block4096 sets the record size and is read only when export
 * runs, so set it before calling export. Reading and the URL variants are not supported and return
 * false.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.convert.DateToString;

import com.nr.Complex;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class MiniSeedExporter0 extends EvtData {
	static Logger logger = Logger.getLogger(MiniSeedExporter0.class);
	
	private static DecimalFormat fmt = new DecimalFormat("000000");
	private boolean block4096 = false;
	
	public MiniSeedExporter0 () {
		super ( );
	}

	@Override
	public boolean readEvtFile(String FileName) {
		return false;
	}
	
	@Override
	public boolean writeEvtFile(String FileName) {
		int[] chanOrders = new int[getTCN()];
		float[] cutLength = new float[getTCN()];
		float[] begCutTime = new float[getTCN()];
		for(int i=0; i<getTCN(); i++) {
			chanOrders[i] = i;
			// getSamples is an int and getSampleRate a double, so this divides in floating point.
			// For example, 1049 samples at 100 Hz gives 10.49 s. export rounds that to 10 s, which
			// is 1000 samples.
			cutLength[i] = (float)(getSamples(chanOrders[i]) / this.getSampleRate(chanOrders[i]));
		}
		// begCutTime is left all zeros, so every channel starts at its first stored sample.
		return this.export(FileName, chanOrders, begCutTime, cutLength);
	}

	public boolean readEvtFile(URL urlFile) {
		return false;
	}
	public boolean writeEvtFile(URL urlFile) {
		return false;
	}

	//  Export zip format file 
	public boolean export(String FileName, int[] chanOrders, float[] begCutTime, float[] cutLength) {
		boolean retVal = true;
		
		short steimLevel = 2;
		short dframes = 63;
		// Each Steim frame is 64 bytes and one frame's worth of space goes to the header. So 63
		// data frames make a 4096-byte record and 7 make a 512-byte record.
		if ( block4096 ) {
			dframes = 63;
		} else {
			dframes = 7;
		}
		GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);

		try 
		{
			FileOutputStream Out =new FileOutputStream(FileName);
			BufferedOutputStream BufferedOut = new BufferedOutputStream(Out, 4096);
			ZipOutputStream zipOut = new ZipOutputStream(BufferedOut);
			// BEST_SPEED trades archive size for faster compression of the entries.
			zipOut.setLevel ( Deflater.BEST_SPEED );
			PrintWriter p=new PrintWriter(zipOut);
			// 写ASCII文件头
			for (int i =0; i < chanOrders.length; i++) 
			{
				// 头文件
				ZipEntry head=new ZipEntry(getNetworkCode(chanOrders[i])+"_" + getStationCode(chanOrders[i])+"_"+getChannelCode(chanOrders[i])+"_"+i+".par");
				// Each entry name ends with the position in chanOrders. This keeps names unique
				// when two channels share network, station and channel codes. ZipOutputStream
				// rejects duplicate entry names with a ZipException.
				zipOut.putNextEntry(head);
				p.println("Network Code: "+getNetworkCode(chanOrders[i]));
				p.println("Station Code: "+getStationCode(chanOrders[i]));
				p.println("AuxId: "+getAuxId(chanOrders[i]));
				p.println("Station Type: "+getStationType(chanOrders[i]));
				p.println("Channel Comp: "+getChannelComp(chanOrders[i]));
				p.println("Channel Code: "+getChannelCode(chanOrders[i]));
				// 坐标
				p.println("Station Lat : "+getStationLocation(chanOrders[i]).getLatitude());
				p.println("Station Lon : "+getStationLocation(chanOrders[i]).getLongtitude());
				p.println("Coordinate Sys: "+getCoordSys(chanOrders[i]));
				p.println("Instrument Type: "+getInstrumentType(chanOrders[i]));
				p.println("H Ang: "+getHAng(chanOrders[i]));
				p.println("V Ang: "+getVAng(chanOrders[i]));

				p.println("Sample Rate: "+getSampleRate(chanOrders[i]));
				p.println("Calib Factor: "+getCalibFactor(chanOrders[i]));
				p.println("Calper: "+getCalper(chanOrders[i]));
				p.println("Scale Factor: "+getScaleFactor(chanOrders[i]));
				p.println("Zero : ");
				Complex[] zeros=getZero(chanOrders[i]);
				for(int j=0;j<getZeroNum(chanOrders[i]);j++)
					p.println(" "+zeros[j].re()+"+j"+zeros[j].im());
				p.println("Pole : ");
				Complex[] poles=getPole(chanOrders[i]);
				for(int j=0;j<getPoleNum(chanOrders[i]);j++)
					p.println(" "+poles[j].re()+"+j"+poles[j].im());
				// 起始时间
				p.println("START_TIME :");

				GregorianCalendar c = new GregorianCalendar();
				// The start time is the arrival time plus the offset in milliseconds, e.g. an
				// offset of 1.5 s adds 1500 ms.
				c.setTime(new Date(getArrivalTime(chanOrders[i]).getTime() + Math.round(begCutTime[i]*1000)));
				p.println(DateToString.getFullTime(c.getTime()));
				p.print("Length of Event: ");
				p.print(cutLength[i]);
				p.println(" <sec>");
				
				// The PrintWriter buffers its text, so it must be flushed before closeEntry.
				// Otherwise the text lands in the next entry or is lost.
				p.flush();
				zipOut.closeEntry();
			}

			for (int k = 0; k < chanOrders.length; k++) 
			{
				ZipEntry stnEntry=new 
					ZipEntry(getNetworkCode(chanOrders[k])+"_" + getStationCode(chanOrders[k])+"_"+getChannelCode(chanOrders[k])+"_"+k+".mseed");
				// All .par entries are written before any .mseed entry, because a zip stream can
				// only write entries one after another.
				zipOut.putNextEntry(stnEntry);
				int chn = chanOrders[k];
				TimeSeries TS = getTimeSeries(chn);
				cmsr.setStartTime ( 
						new TimeStamp(TS.getArrivalTime().getTime()+Math.round(begCutTime[k]*1000)));
				cmsr.setSampleRate ( (int)(TS.getSampleRate()));
				cmsr.setStationInfo ( 
						TS.getNetworkCode(), TS.getStationCode(), TS.getAuxId(), TS.getChannelCode());
				cmsr.setActivityFlag(0);
				double[] sdata = TS.getSampData();

				// Length is capped at the number of stored samples from the start point, e.g. 20 s
				// at 100 Hz over 1500 samples from offset 0 gives 1500.
				int len = Math.min(sdata.length - Math.round(begCutTime[k]) * (int)TS.getSampleRate(), 
									Math.round(cutLength[k]) * (int)TS.getSampleRate());
				int[] buf = new int[len];
				// The start sample is the offset rounded to whole seconds times the integer rate,
				// e.g. 2 s at 50 Hz gives sample 100.
				int begPnt = Math.round(begCutTime[k]) * (int)TS.getSampleRate();
				for (int j = 0; j < buf.length; j++) {
					buf[j] = (int) sdata[begPnt + j];
				}
				// The return value is the count of samples encoded. A shortfall is only logged,
				// and whatever frames were produced are still written.
				int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);
				if(nSamps != buf.length) {
					logger.warn("Error in handle gaps data");
				}

				Vector<?> vec = cmsr.getComressFrame();
				Enumeration<?> frames = vec.elements();
				int seq = 0;
				while(frames.hasMoreElements()) {
					byte[] msBytes = (byte[])frames.nextElement();
					// The first six bytes of each record are overwritten with a zero-padded ASCII
					// sequence number, e.g. 000000 then 000001. seq restarts at zero for every
					// channel.
					System.arraycopy(fmt.format(seq++).getBytes(), 0, msBytes, 0, 6);
					zipOut.write(msBytes);
				}
				zipOut.closeEntry();
			}
			// Closing the zip stream writes its central directory and closes the streams beneath
			// it, so the two closes after it act on streams that are already closed.
			zipOut.close(); 
			BufferedOut.close();
			Out.close();
		} 
		catch ( ZipException zipEx ) {
			// ZipException is a subclass of IOException, so it must be caught first. Both handlers
			// log only a fixed message and return false.
			retVal = false;
			logger.warn ( " Throw ZipException in Writing ASCII FILE !" );
		} 
		catch ( IOException e ) {
			retVal = false;
			logger.warn ( " Write ASCII FILE Error!" );
		}
		return retVal;
	}
	/**
	 * The same integer offset and length, in seconds, are copied to every channel before
	 * delegating to the float version.
	 */
	public boolean export(String FileName, int[] chanOrders, int begCutTime, int cutLength) {
		float[] fBeg = new float[chanOrders.length];
		float[] fLength = new float[chanOrders.length];
		for(int i=0; i<chanOrders.length; i++) {
			fBeg[i] = begCutTime;
			fLength[i] = cutLength;
		}
		return export(FileName, chanOrders, fBeg, fLength);
	}

	public void setBlock4096(boolean block4096) {
		this.block4096 = block4096;
	}
}
