/*
 * Decodes a little-endian binary waveform file into vertical, east and north traces of one
 * station, with station metadata and instrument response fixed in code rather than read from the
 * file. readEvtFile opens the stream and hands it to readTDE. readTDE builds the per-channel
 * objects, reads the header time and record count, fills one sample array per channel and passes
 * the channels to setTimeSeries. The URL reader and both writers return false.
 */
package cn.org.ralrivel.seis.evtformat.tde;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.RTResponse;
import cn.org.ralrivel.seis.evtformat.RTStationInfo;

import com.nr.Complex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class TdeEvent extends EvtData {
	static Logger logger = Logger.getLogger(TdeEvent.class);

	/**
	 * 读Tde格式的波形文件
	 */
	public boolean readEvtFile(String fileName) {
		// The event id is set even when the name is a directory, which then returns true with no
		// channels read.
		eventId = "file://" + new File(fileName).getAbsolutePath();
		
		try {
			File file = new File(fileName);
			if (file.isDirectory())
				return true;
			
			FileInputStream FileIn = new FileInputStream(fileName);
			BufferedInputStream BufferedIn = new BufferedInputStream(FileIn, 4096);
			LittleEndianInputStream DatIn = new LittleEndianInputStream(BufferedIn);
			readTDE(DatIn);

			DatIn.close();
			BufferedIn.close();
			FileIn.close();
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			return false;
		}
		return true;
	}
	/**
	 * 写Tde格式的波形文件(未实现)
	 */
	public boolean writeEvtFile(String fileName) {
		// TODO write tde file
		return false;
	}
	/**
	 * 读Tde格式的波形文件(未实现)
	 */
	public boolean readEvtFile(URL urlFile) {
		// TODO read tde file
		return false;
	}
	/**
	 * 写Tde格式的波形文件(未实现)
	 */
	public boolean writeEvtFile(URL urlFile) {
		// TODO write tde file
		return false;
	}
	/**
	 * 
	 * 解析Tde文件
	 * @param DatIn 输入流
	 */
	private void readTDE(LittleEndianInputStream DatIn) throws IOException {
		Complex[] pole = { new Complex(-1.0, 0.5), new Complex(-1.0, -0.5) };
		Complex[] zero = { new Complex(0.0, 0.0), new Complex(0.0, 0.0) };
		int TCN = 3;
		RTOneChannelData[] oneChannel = new RTOneChannelData[TCN];
		RTStationInfo[] rtSI = new RTStationInfo[TCN];
		RTResponse[] rtRsp = new RTResponse[TCN];
		Date[] arrivalTime = new Date[TCN];

		// 台站信息与仪器响应固定写入
		for (int i = 0; i < TCN; i++) {
			oneChannel[i] = new RTOneChannelData();
			rtSI[i] = new RTStationInfo();
			rtRsp[i] = new RTResponse();
			arrivalTime[i] = new Date();

			rtSI[i].setNetworkCode("RALRIVEL");
			rtSI[i].setStationCode("MFS");
			rtSI[i].setAuxId("");
			rtSI[i].setChannelComp(3);
			rtSI[i].setCoordSys("WGS-84");
			rtSI[i].setInstrumentType("S-13");
			rtSI[i].setSampleRate(50.0);
			rtSI[i].setStationLocation(new Location(23.308, 113.445));
			rtSI[i].setStationType("3C");

			rtRsp[i].setCalibFactor(1000);
			rtRsp[i].setCalper(1.0);
			rtRsp[i].setScaleFactor(500);
			rtRsp[i].setZero(zero);
			rtRsp[i].setPole(pole);
			rtRsp[i].setOriginalType(1);

			if (i == 0) {
				rtSI[0].setChannelCode("SHZ");
				rtSI[0].setHAng(-1.0);
				rtSI[0].setVAng(90.0);
			} else if (i == 1) {
				rtSI[1].setChannelCode("SHE");
				rtSI[1].setHAng(90.0);
				rtSI[1].setVAng(90.0);
			} else {
				rtSI[2].setChannelCode("SHN");
				rtSI[2].setHAng(0.0);
				rtSI[2].setVAng(90.0);
			}

		}
		 // Header layout: 6 bytes skipped, then six shorts for year, month, day, hour, minute and
		 // second, passed unchanged to the calendar.
		 DatIn.skipBytes(6);
		int year = DatIn.readShort();
		int mon = DatIn.readShort();
		int day = DatIn.readShort();

		int hour = DatIn.readShort();
		int min = DatIn.readShort();
		int sec = DatIn.readShort();

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.clear();
		calendar.set(year, mon, day, hour, min, sec);
		Date EventDate = calendar.getTime();

		// The stored count is one more than the number of records; the upper bound keeps 50 * TRL
		// within int range for the arrays below.
		int TRL = DatIn.readInt() - 1;
		if (TRL < 0 || TRL > Integer.MAX_VALUE / 50)
			throw new IOException("Invalid record length: " + TRL);

		DatIn.skipBytes(1086);

		// Capacity counts records: 0 for an empty file, else 1, doubling up to TRL when the next
		// record does not fit. For TRL = 5 it goes 1, 2, 4, 5, so the arrays end exactly 50 * TRL
		// long.
		int capacity = Math.min(TRL, 1);
		double[][] WDat = new double[3][50 * capacity];
		
		// Base is 2^23 = 8388608, so a raw 8388608 becomes 0 and 8388609 becomes 1.
		int Base = 256 * 256 * 128;
		int i=0;
		for (i=0; i < TRL; i++) {
			if (i >= capacity) {
				capacity = (int) Math.min((long) capacity * 2, TRL);
				for (int j = 0; j < 3; j++) {
					WDat[j] = Arrays.copyOf(WDat[j], 50 * capacity);
				}
			}
			// Each record holds 50 ints for channel 0, then 50 for channel 1, then 50 for channel
			// 2, so record i fills indices 50*i to 50*i+49 of each channel.
			for (int j = 0; j < 3; j++) {
				for (int k=0; k < 50; k++) {
					WDat[j][50 * i + k] = DatIn.readInt() - Base;
				}
			}
		}
		
		for (i=0; i < TCN; i++) {
			
			// Each channel gets its own Date copy of the header time.
			arrivalTime[i] = new Date(EventDate.getTime());
			oneChannel[i].setData(rtSI[i], rtRsp[i], arrivalTime[i], WDat[i]);
		}
		setTimeSeries(oneChannel);
	}
	public static void main(String[] args) {
		
		TdeEvent tdeEvent = new TdeEvent();
		tdeEvent.readEvtFile("D:\\public\\EvtFormat\\98071421.tde");
		EvtData evtdata=(EvtData)tdeEvent;
	}

}
