/*
 * Converts seismic event data between an in-memory EvtData and a little-endian binary event file,
 * in both directions. A file holds a header, then one fixed-size parameter record per station,
 * each followed by per-channel records with a 12288-byte response block, then one data frame per
 * second. Reading runs readEvtFile → getEvtData → getEvtHeadInfo → fillResponse (which may call
 * fillPoleAndZero), then the frame loop, then convertToTimeSeries. Writing runs writeEvtHeadInfo
 * (using getResponseBytes) and then writeOneSecondData once per second. All steps share the
 * inherited fields TSN, TCN, TRL, SI, Rspns, WDat and Flag, so each step relies on the layout the
 * step before it left behind.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.PZMgr;
import cn.org.ralrivel.seis.evtformat.TransferFun;

import com.nr.Complex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 读写前置机上的原始事件。
 *
 */
public class GeoDevEvent extends GeoDevEvtData implements Cloneable{
    static Logger logger = Logger.getLogger(GeoDevEvent.class);
    /**
     * Header record filled by getEvtHeadInfo or ts2GeoDev; writeEvtHeadInfo writes fixed strings
     * and counts of its own rather than reading most of these fields back.
     */
    EVT_HEAD evt_head = new EVT_HEAD();
    /**
     * Start time of the event: set to channel 0's arrival time in ts2GeoDev, or to data_begin
     * seconds in getEvtHeadInfo; writeEvtHeadInfo derives the written data_begin from it.
     */
    private Date EventDate = null;
    
    /**
     * 构造一个空的GeoDevEvent对象。
     */
    public GeoDevEvent() {
        evtFormat = 0;
    }
    
    /**
     * 根据内存中的EvtData构造一个GeoDevEvent对象。
     */
    public GeoDevEvent(EvtData evtData){
        evtFormat = 0;
        // The conversion runs inside the constructor; fillChanMap sorts evtData, so the caller's
        // object is reordered as a side effect.
        ts2GeoDev(evtData);
    }
    
    /**
     * 根据内存中的EvtData构造一个GeoDevEvent对象。
     */
    private void  ts2GeoDev(EvtData evtData){
    	
        /* 创建台站、通道表。*/
    	Hashtable<String, ChanMap> tbl = fillChanMap(evtData);
        
        /*填写头段信息*/
        TSN   = tbl.size();//台站数等于通道组数
        // TSN counts channel groups (one per ChanMap key), while TCN counts every channel of
        // evtData; the fill loop below needs the chanOrder lengths to add up to no more than TCN.
        TCN   = evtData.getTCN();//通道数等于总的通道数
        evt_head.rectype = 1;  //记录类型
        evt_head.process = 0;  //进度为0
        evt_head.netpar.centalt = -1.0f;
        evt_head.netpar.centlat = -1.0f;
        evt_head.netpar.centlon = -1.0f;
        evt_head.netpar.stn_sum = TSN;  
        
            // Whole seconds since the epoch, truncated; for example, an arrival at 1160447000500
            // ms gives 1160447000.
            evt_head.data_begin = (int)(evtData.getArrivalTime(0).getTime() / 1000);
            GregorianCalendar calendar = new GregorianCalendar();
            // Milliseconds are dropped so the calendar fields describe the same second as
            // data_begin; fields use the default time zone, and mon stores Calendar.MONTH, which
            // is 0-based.
            calendar.setTime(new Date(evtData.getArrivalTime(0).getTime() / 1000 * 1000));
            evt_head.data_start.year  = (short)calendar.get(Calendar.YEAR);
            evt_head.data_start.mon   = (short)calendar.get(Calendar.MONTH);
            evt_head.data_start.day   = (short)calendar.get(Calendar.DAY_OF_MONTH);
            evt_head.data_start.hour  = (short)calendar.get(Calendar.HOUR_OF_DAY);
            evt_head.data_start.min   = (short)calendar.get(Calendar.MINUTE);
            evt_head.data_start.sec   = (short)calendar.get(Calendar.SECOND);

        // The longest record length in evtData becomes the single TRL that every channel shares
        // below.
        evt_head.rec_length = evtData.getMaxTRL();
        TRL = evt_head.rec_length;
        logger.info("Total Chanels=" + TCN);
        logger.info("Total Station=" + TSN);
        int i, ch;
        
        //数组初始化
        aEventDate = new Date[TCN];
        aTRL = new int[TCN];
        // Every channel gets channel 0's arrival time and the common TRL, whatever its own values
        // in evtData are.
        for(i=0; i< TCN; i++){
            aEventDate[i] = evtData.getArrivalTime(0);
            aTRL[i] = TRL;
        }
        EventDate = evtData.getArrivalTime(0);
        SI = new StationInfo[TSN];
        Rspns = new Response[TCN]; 
        // Flag is left all zero; getEvtData zeroes samples only when a flag equals 1, so data
        // written from this object reads back unchanged.
        Flag = new int[TSN][TRL];
        WDat = new double[TCN][]; 
        
        /*遍历台站/通道表，填写台站信息和波数据。*/
        Enumeration<String> enu = tbl.keys();
        i = 0;
        ch = 0;
        while(enu.hasMoreElements()){//Procees one station every loop
            String key = enu.nextElement();
            if(logger.isDebugEnabled()){
                logger.debug("key=" + key);
            }
            ChanMap chanMap = tbl.get(key);
            SI[i] = new StationInfo();
            
            // The first channel of the group supplies the values shared by the whole station:
            // sample rate, location, instrument and channel code.
            int chn = chanMap.chanOrder[0];//从通道数组中取一个元素访问，目的是取得采样等台站公共信息

            logger.info("Process Station info of " + key);
            /* Fill CStationInfo::stn_par */

            SI[i].stn_par.no = i;
            // The name is the whole group key, such as "net/sta/loc/BH", not only the station
            // code.
            SI[i].stn_par.name = key.getBytes();
            SI[i].stn_par.DASType = "EDAS".getBytes();
            SI[i].stn_par.wlen = 24;
            SI[i].stn_par.VLtd = 5.0f;
            // The cast truncates: a rate of 100.0 gives 100, and 0.5 gives 0, which would make the
            // station's frame carry no samples.
            SI[i].stn_par.samp = (int)evtData.getSampleRate(chn);
            SI[i].stn_par.comp = chanMap.chanOrder.length;
            SI[i].stn_par.TranMode = 10;
            SI[i].stn_par.TranIns = "IP".getBytes();
            SI[i].stn_par.TimerMode = 0;
            SI[i].stn_par.ClkType = "GPS".getBytes();
            SI[i].stn_par.ClkErr = 0.0f;
            SI[i].stn_par.latitude = (float)evtData.getStationLocation(chn).getLatitude();
            SI[i].stn_par.longitude = (float)evtData.getStationLocation(chn).getLongtitude();
            SI[i].stn_par.altitude = (float)evtData.getStationLocation(chn).getAltitude();
            SI[i].stn_par.azimuth = 0f;
            SI[i].stn_par.incident = 0f;
            SI[i].stn_par.weight = 1;
            SI[i].stn_par.veloc = 2;
            SI[i].stn_par.oritype = 1;
            SI[i].stn_par.seismometer =  evtData.getInstrumentType(chn).getBytes();
            String chnCode = evtData.getChannelCode(chn);

            // SMMode is taken from the first letter of the channel code: S gives 0, B gives 1,
            // anything else gives 2. fillResponse and fillPoleAndZero later treat only 0
            // specially.
            if(chnCode.startsWith("S")){
                SI[i].stn_par.SMMode = 0;
            }else if(chnCode.startsWith("B")){
                SI[i].stn_par.SMMode = 1;
            }else{
                SI[i].stn_par.SMMode = 2;
            }

            int comp    = SI[i].stn_par.comp;
            
            SI[i].cha_par = new CHA_PAR[comp];
            for(int j=0; j<comp; j++){//Process one channel every loop

                int tmp;
                // A single component needs no reordering; j = 0 takes chanOrder[0] in both
                // branches.
                if(comp == 1){// single component
                    tmp = chanMap.chanOrder[j];
                }else{ // several components, taken in reverse order
                    // Index comp - 1 - j reverses chanOrder: for three entries j = 0, 1, 2 take
                    // entries 2, 1, 0.
                    tmp = chanMap.chanOrder[comp - 1 - j];
                }
                SI[i].cha_par[j] = new CHA_PAR();
                SI[i].cha_par[j].factor = (float) evtData.getCalibFactor(tmp);
                
                SI[i].cha_par[j].name = evtData.getChannelCode(tmp);
                SI[i].cha_par[j].no = j;
                
                //generate respstep field
                SI[i].cha_par[j].respstep = 1;
                /* 处理TRESN_PAR -> Response */
                Rspns[ch] = new Response();
                
                // Type 0 makes getResponseBytes encode this response as gain plus poles and zeros,
                // not as a frequency table.
                Rspns[ch].type          = 0;
         
                Rspns[ch].setFactor(SI[i].cha_par[j].factor);
                
                // evtData's calibration period is stored as F0; the file format has no slot for
                // it, so it is not written out.
                Rspns[ch].setF0(evtData.getCalper(tmp));
                
                Rspns[ch].setTfGain(evtData.getScaleFactor(tmp));
                
                Rspns[ch].setZeroNum(evtData.getZeroNum(tmp));
                
                Rspns[ch].setZero(evtData.getZero(tmp));
                
                
                Rspns[ch].setPoleNum(evtData.getPoleNum(tmp));
    
                Rspns[ch].setPole(evtData.getPole(tmp));
                
                // ch runs across all stations, so station i's components land right after station
                // i-1's in WDat and Rspns.
                WDat[ch]    = evtData.getSampData(tmp);

                ch++;            
            }

            i++;
        }       
    }
    
    /**
     * 读入GeoDev原始事件文件。
     */
    @Override
    public boolean readEvtFile(String fileName){
    	// eventId is set before any reading, so it keeps the path even when reading fails.
    	eventId = "file://" + (new File(fileName)).getAbsolutePath();
    	try{
            File file=new File(fileName);
            // A directory path skips reading but still goes on to convertToTimeSeries and returns
            // true.
            if(!file.isDirectory()){
                
                FileInputStream FileIn = new FileInputStream(fileName);
                
                BufferedInputStream BufferedIn = new BufferedInputStream(FileIn, 4096);
                
                LittleEndianInputStream DatIn =  new LittleEndianInputStream(BufferedIn);
                
                // getEvtData catches its own IOExceptions, so the catch below mostly covers
                // failures in opening the file.
                getEvtData(DatIn);
                
                DatIn.close();
                
                BufferedIn.close();
                
                FileIn.close();
            }
        }catch(IOException ioEx){
        	logger.warn(ioEx.getMessage(), ioEx);

            return false;
        }
    	// Runs on the fields just filled, after the streams are closed.
    	convertToTimeSeries();
    	return true;
    }
    
    /**
     * 将内存中的数据写为文件。
     */
    @Override
    public boolean writeEvtFile(String fileName){
    	// Writes every station, in index order, from second 0 for the full TRL seconds.
    	int[] stn = new int[TSN];
    	for(int i=0; i<TSN; i++){
    		stn[i] = i;
    	}
    	return writeEvtFile(fileName, stn, 0, TRL);
    }
    
    /**
     * 把内存中的数据中的指定台站、指定时间段写为原始事件文件。stn中放台站的编号。
     */
    public boolean writeEvtFile(String fileName, int[] stn, int begTime, int cutLen){
        try{
        	File file = new File(fileName);
            // Uses a 4 KB buffer; closing leOut also closes the file stream it wraps.
            LittleEndianOutputStream leOut = new LittleEndianOutputStream(new BufferedOutputStream(new FileOutputStream(file), 4096));
            writeEvtHeadInfo(leOut, stn, begTime, cutLen);
            // sec indexes Flag and the WDat rows directly, so begTime + cutLen must not exceed
            // TRL, and begTime must be 0 or more.
            for(int sec=begTime; sec<begTime+cutLen; sec++){
                writeOneSecondData(leOut, stn, sec);
            }
            leOut.flush();
            leOut.close();
            return true;
        }catch(IOException ioEx){
        	logger.warn(ioEx.getMessage(), ioEx);
            return false;
        }
    }
    
    /**
     * 从文件里读数据。
     */
	private void getEvtData(LittleEndianInputStream DatIn){
        int L, i, j, k;
        int zeroTRL = 0;

        try{
            
            // The header must come first: it fills TSN, SI, TRL, TCN and Rspns, which the frame
            // size and array sizes below depend on.
            getEvtHeadInfo(DatIn);//Read Header Information

            // 计算每秒数据帧的字节数
            long dataFrameSize = 0;
            // Each station adds one flag plus samp*comp samples per second, at 2 bytes when wlen
            // is 16 and 4 bytes otherwise. For example, samp 100, comp 3, wlen 24 gives (1+300)*4
            // = 1204 bytes.
            for(i=0; i<TSN; i++)
                dataFrameSize += (1 + (long) SI[i].stn_par.samp * SI[i].stn_par.comp) * ((SI[i].stn_par.wlen==16)?2:4);
            // Number of whole one-second frames that fit in the bytes available() reports; a zero
            // frame size avoids division by zero and gives 0.
            int frameCount = (dataFrameSize > 0) ? (int) (DatIn.available() / dataFrameSize) : 0;
            // A header length of, say, 5 becomes frameCount, and so does a header length of 600
            // when only 300 frames fit.
            if( TRL < 10 || TRL > frameCount) { // 记录长度过短或超出剩余数据时，按剩余数据长度推算
            	TRL = frameCount;
            }
            
            /*Read Data:for one second, get data from all the stations*/
            TCN = getCN(TSN);

            //getFlagAndData
            Flag = new int[TSN][TRL];
            WDat = new double[TCN][];
            
            //分配波形数据空间
            for(i=0; i< TCN; i++){
            	// Each channel row holds samp*TRL samples; for example, 100 Hz over 300 s gives
            	// 30000 entries.
            	double[] ArraryTemp = new double[SI[toStn(i)].stn_par.samp * TRL];
            	WDat[i] = ArraryTemp;
            }

            // Frame layout per second: for each station, an int flag, then comp blocks of samp
            // samples each, so a station's samples are grouped by component.
            for(L=0; L<TRL; L++){
                // zeroTRL counts seconds started; if end of file interrupts a second, that second
                // is taken back off below.
                zeroTRL++;
                for(k=0; k<TSN; k++){
                    Flag[k][L] = DatIn.readInt();
                    for(j=0; j<SI[k].stn_par.comp; j++){
                        for(i=0; i<SI[k].stn_par.samp; i++){
                        	if(SI[k].stn_par.wlen != 16){
	                        	int dat = DatIn.readInt();
	                        	// A flag equal to 1 stores the second's samples as 0.0; any other
	                        	// flag keeps the raw values.
	                        	if(Flag[k][L] != 1)
	                        		WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = (double) dat;
	                        	else
	                        		WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = 	0.0;
                        	} else {
	                        	int dat = (int) DatIn.readShort();
	                        	if(Flag[k][L] != 1)
	                        		WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = (double) dat;
	                        	else
	                        		WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = 	0.0;
                        	}
                        }
                    }
                }
            }
        }catch(EOFException eofE){	//读出EOF说明到文件尾；
            // End of file inside the 5th second leaves zeroTRL at 5, so TRL becomes 4 full
            // seconds; samples already stored for the partial second stay in WDat.
            zeroTRL--;
            TRL =  zeroTRL;
            return; //reset event data recording length
        }catch (IOException ex) {	//读出其他错误，只记录日志
            // Other read errors keep the TRL computed above, and the rows are only partly filled.
            logger.warn(ex.getMessage(), ex);
        }
    }
    
    
    
    /*************/
    /*  I/O      */
    /*************/
    
    /**
    Get the header info of a seismic DAT format file.
    @param DatIn the source input
    */
    void  getEvtHeadInfo(LittleEndianInputStream DatIn) {
        // stnRead is the index of the station being read; on an error, TSN falls back to it,
        // keeping only the stations completed before it. A failure inside station 3 keeps stations
        // 0 to 2.
        int stnRead = 0;
        
        int i, j;
        
        try{
            //1. get DataOrginToHead
            DatIn.readFully(evt_head.EvtFlag, 0, 16);
            CStringToJava.tailToZero(evt_head.EvtFlag, 16);
            DatIn.readFully(evt_head.hostype, 0, 16);
            CStringToJava.tailToZero(evt_head.hostype, 16);
            evt_head.rectype = DatIn.readInt();

            evt_head.process = DatIn.readInt();
            //2. get HEAD_NETPAR->evt_head.netpar
            DatIn.readFully(evt_head.netpar.NetName, 0, 80);
            CStringToJava.tailToZero(evt_head.netpar.NetName, 80);
            evt_head.netpar.stn_sum = DatIn.readInt();
            TSN = evt_head.netpar.stn_sum;
            // Each station record holds 120 bytes of fixed fields (the sum of the reads below), so
            // a count larger than the remaining bytes / 120 cannot fit; such a count empties SI,
            // and the catch leaves TSN at 0.
            if(TSN < 0 || TSN > DatIn.available() / 120){
                TSN = 0;
                SI = new StationInfo[0];
                throw new IOException("Invalid station count: " + evt_head.netpar.stn_sum);
            }

            evt_head.netpar.centlat    = DatIn.readFloat();
            clat = evt_head.netpar.centlat;
            evt_head.netpar.centlon    = DatIn.readFloat();
            clon = evt_head.netpar.centlon;
            evt_head.netpar.centalt    = DatIn.readFloat();
            calt = evt_head.netpar.centalt;
            DatIn.readFully(evt_head.netpar.remark, 0, 120);
            CStringToJava.tailToZero(evt_head.netpar.remark, 120);
            
            //3. get DIG_TIME->evt_head
            evt_head.data_begin = DatIn.readInt();

            evt_head.data_start.year = DatIn.readShort();
            // Years stored as an offset from 1900 are shifted back: 106 becomes 2006.
            if(evt_head.data_start.year < 1900)
            	evt_head.data_start.year += 1900;
            evt_head.data_start.mon  = DatIn.readShort();
            evt_head.data_start.day  = DatIn.readShort();
            evt_head.data_start.hour = DatIn.readShort();
            evt_head.data_start.min  = DatIn.readShort();
            evt_head.data_start.sec  = DatIn.readShort();
            GregorianCalendar calendar = new GregorianCalendar();
            
            // The calendar takes mon as-is, but EventDate is then overwritten with data_begin, so
            // data_begin alone sets the event time.
            calendar.set(evt_head.data_start.year, evt_head.data_start.mon, evt_head.data_start.day, evt_head.data_start.hour, evt_head.data_start.min, evt_head.data_start.sec);
            EventDate = calendar.getTime();
            long ms = ((long)evt_head.data_begin) * 1000L;
            EventDate.setTime(ms);
            
            // Header record length; getEvtData may replace it with the number of frames actually
            // present.
            evt_head.rec_length = DatIn.readInt();
            TRL = evt_head.rec_length; 
            
            SI = new StationInfo[TSN];
            //进入台站循环  
            for(i=0; i<TSN; i++){     

                stnRead = i;
                SI[i] = new StationInfo();
                
                //6. get STN_PAR->SI[i].stn_par
                SI[i].stn_par.no = DatIn.readInt();

                DatIn.readFully(SI[i].stn_par.name, 0, 20);
                CStringToJava.tailToZero(SI[i].stn_par.name, 20);
                DatIn.readFully(SI[i].stn_par.DASType, 0, 10);
                CStringToJava.tailToZero(SI[i].stn_par.DASType, 10);
                SI[i].stn_par.wlen = DatIn.readShort();

                SI[i].stn_par.VLtd = DatIn.readFloat();
                SI[i].stn_par.samp = DatIn.readInt();
                SI[i].stn_par.comp = DatIn.readInt();
                // Each channel record takes 12+4+4+4+12288 = 12312 bytes, so a comp too large for
                // the remaining bytes, or a negative samp or comp, stops the read at station i.
                if(SI[i].stn_par.samp < 0 || SI[i].stn_par.comp < 0
                        || SI[i].stn_par.comp > DatIn.available() / (12 + 4 + 4 + 4 + 12 * 1024)){
                    TSN = i;
                    throw new IOException("Invalid channel parameters for station " + i);
                }
                SI[i].stn_par.TranMode = DatIn.readShort();
                DatIn.readFully(SI[i].stn_par.TranIns, 0, 12);
                CStringToJava.tailToZero(SI[i].stn_par.TranIns, 12);
                SI[i].stn_par.TimerMode = DatIn.readShort();
                DatIn.readFully(SI[i].stn_par.ClkType, 0, 12);
                CStringToJava.tailToZero(SI[i].stn_par.ClkType, 12);
                SI[i].stn_par.ClkErr = DatIn.readFloat();

                SI[i].stn_par.latitude = DatIn.readFloat();
                SI[i].stn_par.longitude = DatIn.readFloat();
                SI[i].stn_par.altitude = DatIn.readFloat();
                SI[i].stn_par.azimuth = DatIn.readFloat();
                SI[i].stn_par.incident = DatIn.readFloat();
                SI[i].stn_par.weight = DatIn.readShort();
                SI[i].stn_par.veloc = DatIn.readShort();
                SI[i].stn_par.oritype = DatIn.readInt();
                DatIn.readFully(SI[i].stn_par.seismometer, 0, 8);
                CStringToJava.tailToZero(SI[i].stn_par.seismometer, 8);

                SI[i].stn_par.SMMode = DatIn.readInt();
                //7. get CHA_PAR->SI[i].cha_par
                SI[i].cha_par = new CHA_PAR[SI[i].stn_par.comp];
                for(j=0; j<SI[i].stn_par.comp; j++){//进入台站通道循环
                    SI[i].cha_par[j] = new CHA_PAR();
                    byte byName[] = new byte[12];
                    DatIn.readFully(byName, 0, 12);
                    CStringToJava.tailToZero(byName, 12);
                    SI[i].cha_par[j].name = new String(byName);
                    SI[i].cha_par[j].no = DatIn.readInt();
                    
                    SI[i].cha_par[j].factor = DatIn.readFloat();
                    
                    SI[i].cha_par[j].respstep = DatIn.readInt();
                    
                    // 8. get TRESN_PAR->resp
                    DatIn.readFully(SI[i].cha_par[j].resp, 0, 12 * 1024);
                    //获得一个通道的响应数据
                }//end of 通道循环
            }
            
            //end of i(台站)循环  
        }catch(IOException ex){
            logger.warn(ex.getMessage(), ex);
            // Covers the station-count and channel checks too: only stations read completely
            // before the failing one remain.
            TSN = stnRead;
        }
        // Runs even after an error, so every channel of the remaining stations gets the common TRL
        // and its own copy of EventDate.
        TCN = getCN(TSN);
        aEventDate = new Date[TCN];
        aTRL = new int[TCN];
        for(i=0; i< TCN; i++){
        	aTRL[i] = TRL;
        	aEventDate[i] = new Date(EventDate.getTime());
        }
    	// Decoding needs TCN and each station's comp, which are now final for this header.
    	fillResponse();
    }
    
    /**
     * For one channel, replaces gain, f0 and the pole-zero sets with entries from the
     * configuration, matched by trimmed station name and "SHZ" when SMMode is 0, otherwise "BHZ".
     * If no match is found, it logs a warning and leaves the response untouched.
     */
    private void fillPoleAndZero(PZMgr pzMgr, int chn) {
    	int stn = toStn(chn);
        String sta = new String(SI[stn].stn_par.name).trim();
        String chan = (SI[stn].stn_par.SMMode == 0) ? "SHZ" : "BHZ";
        TransferFun tf = pzMgr.getTransferFun(sta, chan);
        if(tf == null){
            logger.warn("In \"cfg/pz.cfg\", not found P&Z info for " + sta + ".");
            return;
        }
        Rspns[chn].tfGain = tf.a0;
        Rspns[chn].f0 = tf.f0;
        Rspns[chn].nz        = tf.iNumZeros;
        Rspns[chn].zero      = tf.zeros;
        Rspns[chn].np        = tf.iNumPoles;
        Rspns[chn].pole      = tf.poles;
    }
    
    /**
     * 将各通道的响应数据分解为Response[]。
     */
    private void fillResponse(){
        int pn, zn;
        int n = 0, i;
        int k, j, L;
        byte[] rsp;
        ByteArrayInputStream BIn;
        LittleEndianInputStream DatIn;
           
        // The configuration file is loaded again on every call, from a path relative to the
        // working directory.
        PZMgr pzMgr = new PZMgr();
        pzMgr.load("cfg/pz.cfg");
        
        // Rspns is rebuilt with TCN fresh entries; n walks channels station by station, in the
        // same order the frame loop fills WDat.
        Rspns = new Response[TCN];
        
        for(i=0; i<TCN; i++){
            Rspns[i] = new Response();
        }
        
        for(i=0; i<TSN; i++){  //for station               
            for(k=0; k<SI[i].stn_par.comp;k++){//for one staion
                Rspns[n].Factor = SI[i].cha_par[k].factor;
                rsp = SI[i].cha_par[k].resp;

                BIn =  new ByteArrayInputStream(rsp);
                DatIn = new LittleEndianInputStream(BIn);
                try{
                    Rspns[n].type = DatIn.readInt();
                    
                    // Type 1 is a table of ntrip (frequency, amplitude, phase) float triples of 12
                    // bytes each, so ntrip is limited to the remaining bytes / 12.
                    if(Rspns[n].type == 1){
                        //read frequency, amplitude and phase table
                        Rspns[n].ntrip = DatIn.readInt();
                        if(Rspns[n].ntrip < 0 || Rspns[n].ntrip > DatIn.available() / 12){
                            Rspns[n].ntrip = 0;
                            throw new IOException("Invalid response table length");
                        }
                        Rspns[n].Freq = new double[Rspns[n].ntrip];
                        Rspns[n].Amp = new double[Rspns[n].ntrip];
                        Rspns[n].Phase = new double[Rspns[n].ntrip];
                        for(L=0; L<Rspns[n].ntrip; L++){
                            Rspns[n].Freq[L] = DatIn.readFloat();
                            Rspns[n].Amp[L] = DatIn.readFloat();
                            Rspns[n].Phase[L] = DatIn.readFloat();
                        }
                        // Table responses also receive poles and zeros from the configuration, if
                        // an entry matches.
                        fillPoleAndZero(pzMgr, n);
                    }else if(Rspns[n].type == 0){
                        Rspns[n].tfGain = (double)DatIn.readFloat();
                        // The block carries no f0, so it is set from SMMode: 5.0 for mode 0 and
                        // 1.0 for every other mode.
                        Rspns[n].f0 = (SI[i].stn_par.SMMode == 0) ? 5.0 : 1.0;
                        // read poles
                        pn = DatIn.readInt();

                        // A pole count outside 0..50 ends the component loop for this station at
                        // once.
                        if( pn > 50 || pn < 0)
                            break;
                        Rspns[n].pole = new  Complex[pn];
                        Rspns[n].np = pn;
                        for(j=0; j<pn; j++){
                            Rspns[n].pole[j] = new  Complex(DatIn.readFloat(), DatIn.readFloat());
                        }
                        
                        // read zeros
                        zn = DatIn.readInt();
                        // Same 0..50 limit for the zero count.
                        if( zn > 50 || zn < 0)
                            break;

                        Rspns[n].zero = new Complex[zn];
                        Rspns[n].nz = zn; 
                        for(j=0; j<zn; j++){
                            Rspns[n].zero[j] = new Complex(DatIn.readFloat(), DatIn.readFloat());
                        }
                    
                    }else{//error
                        // An unknown type ends fillResponse: later channels keep default Response
                        // objects, and the raw blocks are not released.
                        logger.warn("Response data format ERROR! Not support Response.FIRTYPE ");
                        try{
                            DatIn.close();
                        }catch(IOException ex){}
                        return;
                    }
                }catch(IOException ex){
                    logger.warn(ex.getMessage(), ex);
                }
                    //close inputstream
                try{
                    DatIn.close();
                }catch(IOException ex){}
                
                // n advances once per channel, so the entry for station i, component k sits at the
                // running channel count.
                n = n + 1;
            }//for one station
        }//for all stations
        // Clears the raw blocks after decoding; from this point getResponseBytes rebuilds response
        // bytes from Rspns alone.
        for(i=0; i<TSN; i++){//清空响应数据所占的存储
            for(j=0; j<SI[i].stn_par.comp;j++){
                SI[i].cha_par[j].resp = null;
            }
        }
    }
    
    /**
     * 把头段信息部分，即不含波形数据的事件信息输出到文件。
     */   
    public void writeEvtHeadInfo(LittleEndianOutputStream leOut, int stn[], int begTime, int cutLen) throws IOException{
        int i, j, n;
        // Fixed identifiers and rectype 1, process 0 are written in place of evt_head's read
        // values.
        leOut.writeBytes("digital event", 16);
        leOut.writeBytes("PC", 16);
        leOut.writeInt(1);
        leOut.writeInt(0);
        leOut.writeBytes("NetName", 80);
        // The station count is the number of selected stations, so a subset writes a valid smaller
        // file.
        leOut.writeInt(stn.length);
        leOut.writeFloat((float)clat);
        leOut.writeFloat((float)clon);
        leOut.writeFloat((float)calt);
        leOut.writeBytes("", 120);

        // data_begin moves by the cut start: an EventDate of 1000 s with begTime 30 writes 1030.
        leOut.writeInt(((int)(EventDate.getTime() / 1000)) + begTime);
        GregorianCalendar calendar = new GregorianCalendar();
        // The calendar fields use aEventDate[0] plus begTime, and the month is written 1-based.
        calendar.setTime(new Date(aEventDate[0].getTime() + begTime * 1000L));
        leOut.writeShort(calendar.get(Calendar.YEAR));
        leOut.writeShort(calendar.get(Calendar.MONTH) + 1);
        leOut.writeShort(calendar.get(Calendar.DAY_OF_MONTH));
        leOut.writeShort(calendar.get(Calendar.HOUR_OF_DAY));
        leOut.writeShort(calendar.get(Calendar.MINUTE));
        leOut.writeShort(calendar.get(Calendar.SECOND));
        leOut.writeInt(cutLen);
        
        for(i=0; i<stn.length; i++){
            // stn holds indexes into SI; their order sets the order of stations in the file, and
            // writeOneSecondData must be given the same array.
            n=stn[i];
            logger.info("writing Station info of " + new String(SI[n].stn_par.name).trim());
            
            leOut.writeInt(SI[n].stn_par.no);
            leOut.writeBytes(SI[n].stn_par.name, 20);
            leOut.writeBytes(SI[n].stn_par.DASType, 10);
            leOut.writeShort(SI[n].stn_par.wlen);
            leOut.writeFloat(SI[n].stn_par.VLtd);
            leOut.writeInt(SI[n].stn_par.samp);
            leOut.writeInt(SI[n].stn_par.comp);
            leOut.writeShort(SI[n].stn_par.TranMode);
            leOut.writeBytes(SI[n].stn_par.TranIns, 12);
            leOut.writeShort(SI[n].stn_par.TimerMode);
            leOut.writeBytes(SI[n].stn_par.ClkType, 12);
            leOut.writeFloat(SI[n].stn_par.ClkErr);

            leOut.writeFloat(SI[n].stn_par.latitude);
            leOut.writeFloat(SI[n].stn_par.longitude);
            leOut.writeFloat(SI[n].stn_par.altitude);
            leOut.writeFloat(SI[n].stn_par.azimuth);
            leOut.writeFloat(SI[n].stn_par.incident);
            leOut.writeShort(SI[n].stn_par.weight);
            leOut.writeShort(SI[n].stn_par.veloc);
            leOut.writeInt(SI[n].stn_par.oritype);
            leOut.writeBytes(SI[n].stn_par.seismometer, 8);
            
            leOut.writeInt(SI[n].stn_par.SMMode);
            
            //逐个通道写
            for(j=0; j<SI[n].stn_par.comp; j++){
                leOut.writeBytes(SI[n].cha_par[j].name, 12);
                leOut.writeInt(SI[n].cha_par[j].no);
                leOut.writeFloat(SI[n].cha_par[j].factor);
                leOut.writeInt(SI[n].cha_par[j].respstep);
                //通道响应数据处理
                leOut.writeBytes(getResponseBytes(getCN(n) + j), 12288);//返回通道响应数据二进制流
            }
        }
    }
    
    /**
     *把头段信息部分，即不含波形数据的事件信息输出到文件。
     */
    public void writeEvtHeadInfo(LittleEndianOutputStream leOut) throws IOException{
        // Selects every station, in index order, from second 0 for TRL seconds.
        int[] stn = new int[TSN];
        for(int i=0; i<TSN; i++){
            stn[i] = i;
        }
        writeEvtHeadInfo(leOut, stn, 0, TRL);
    }
    
    /**
     把通道响应数据转换为字节数组。
     @param chn the channel index
     */  
    private byte[] getResponseBytes(int chn) throws IOException{
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream(1024);
        LittleEndianOutputStream leOut = new LittleEndianOutputStream(bOutStream);
        logger.info("chn=" + chn);
        // Type 1 writes int type, int ntrip and ntrip float triples. Type 0 writes int type, float
        // gain, pole count, pole (re, im) pairs, zero count and zero pairs, which is the order
        // fillResponse reads. Any other type yields an empty array.
        if(Rspns[chn].type == 1){
            leOut.writeInt(Rspns[chn].type);
            leOut.writeInt(Rspns[chn].ntrip);
            for(int i=0; i<Rspns[chn].ntrip; i++){
                leOut.writeFloat((float)Rspns[chn].Freq[i]);
                leOut.writeFloat((float)Rspns[chn].Amp[i]);
                leOut.writeFloat((float)Rspns[chn].Phase[i]);
            }
        }else if(Rspns[chn].type == 0){
            leOut.writeInt(Rspns[chn].type);
            leOut.writeFloat((float)Rspns[chn].getTfGain());
            
            leOut.writeInt(Rspns[chn].getPoleNum());
            for(int i=0; i<Rspns[chn].getPoleNum(); i++){
                leOut.writeFloat((float)Rspns[chn].getPole()[i].re());
                leOut.writeFloat((float)Rspns[chn].getPole()[i].im());
            }
            leOut.writeInt(Rspns[chn].getZeroNum());
            for(int i=0; i<Rspns[chn].getZeroNum(); i++){
                leOut.writeFloat((float)Rspns[chn].getZero()[i].re());
                leOut.writeFloat((float)Rspns[chn].getZero()[i].im());
            }
        }
        leOut.flush();
        // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
        // returns everything written.
        leOut.close();
        bOutStream.flush();
        return bOutStream.toByteArray();
    }
    
    /**
     * Mirrors getEvtData's frame layout for one second; sample values are cast from double to int,
     * so fractions are dropped toward zero.
     */
    private void writeOneSecondData(LittleEndianOutputStream leOut, int stn[], int sec) throws IOException{
        int i, j;
        for(int k=0; k<stn.length; k++){
            int n = stn[k];
            // The flag is always written as a 4-byte int, even for 16-bit stations, which matches
            // how getEvtData reads it back.
            leOut.writeInt(Flag[n][sec]);
            for(j=0; j<SI[n].stn_par.comp; j++){
                for(i=0; i<SI[n].stn_par.samp; i++){
                    if(SI[n].stn_par.wlen != 16)
                        leOut.writeInt((int)WDat[getCN(n) + j][SI[n].stn_par.samp * sec +i]);
                    else
                        leOut.writeShort((int)WDat[getCN(n) + j][SI[n].stn_par.samp * sec +i]);
                }
            }
        }        
    }
    
    @Override
    public Object clone(){
        // Delegates to super.clone and returns null if CloneNotSupportedException is thrown.
        try{
            return super.clone();
        }catch(CloneNotSupportedException e){
            return null;
        }
    }
    
    /**
     * 填写台站-通道表。
     */
    private Hashtable<String, ChanMap> fillChanMap(EvtData evtData){
    	// WaveFormSortType is static, so this sort setting stays in place for every EvtData after
    	// this call.
    	EvtData.WaveFormSortType = 2;
    	evtData.sort();
    	Hashtable<String, ChanMap> tbl = new Hashtable<String, ChanMap>();
    	int tcn = evtData.getTCN();
        for(int i=0; i<tcn; i++){
        	
            String network = evtData.getNetworkCode(i);
            String stationCode = evtData.getStationCode(i);
            String locId = evtData.getAuxId(i);
            // Channels are grouped by their first two letters, so BHZ, BHN and BHE share the key
            // suffix "BH"; every channel code needs at least two characters.
            String chan2 = evtData.getChannelCode(i).substring(0, 2);
            
            String key = (network + "/" + stationCode + "/" + locId + "/" + chan2);
            ChanMap chanMap = tbl.get(key);
            // Only the first channel of a group creates the entry; getChanOrder2 then gives the
            // channel indexes for the whole group, so later channels with the same key are
            // skipped.
            if(chanMap == null){
                chanMap = new ChanMap();
                chanMap.network = network;
                chanMap.stationCode = stationCode;
                chanMap.locId = locId;
                chanMap.chan2 = chan2;
                chanMap.chanOrder = evtData.getChanOrder2(network, stationCode, locId, chan2);
                tbl.put(key, chanMap);
            }
        }
        return tbl;
    }
    
    /**
     * One group of channels that share network, station, location and the first two channel
     * letters; chanOrder lists their indexes in evtData.
     */
    static class ChanMap{
        public String network;
        public String stationCode;
        public String locId;
        public String chan2;
        public int[] chanOrder;
    }
    

    public static void main(String[] args){
    	// Reads a fixed local file through EvtData.readEvtData and discards the result.
    	EvtData.readEvtData("/tmp/xj200610100242.evt");
    }
}
