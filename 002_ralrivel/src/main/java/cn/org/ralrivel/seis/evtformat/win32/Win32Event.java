/*
 * Builds an event's channel list from a WIN32 waveform file and a ".ch" channel table found in the
 * same directory. readEvtFile loads the pole-zero configuration, fills the static sta_tab through
 * readStationInfo and decodes samples with Win32Data. Each decoded channel id is then matched to
 * its table line to set codes, component, location, rate, response and calibration before the
 * channel joins the inherited list. Finally the list goes to setTimeSeries, the longest trace
 * length goes to maxTRL and the traces are sorted.
 */
package cn.org.ralrivel.seis.evtformat.win32;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.PZMgr;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.TransferFun;

import com.nr.Complex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class Win32Event extends EvtData {
  static Logger logger = Logger.getLogger(Win32Event.class);
  
  private static final long serialVersionUID = 1L;

  private boolean uniTime = false;
  /**
   * Static, so all instances share it and each readEvtFile call replaces its contents.
   */
  static HashMap<Integer, String> sta_tab=new HashMap<Integer, String>();

  public Win32Event() {
    evtFormat = 11;
  }

  public Win32Event(EvtData evt) {
    super(evt);
    evtFormat = 11;
  }
/**
 * 读取Win32格式的波形文件，通道信息取自同一目录下的“.ch”文件
 */
  public boolean readEvtFile(String fileName) {
	eventId = "file://" + (new File(fileName)).getAbsolutePath();
	long now_ms=(new Date()).getTime();
    PZMgr pzMgr;
    pzMgr = new PZMgr();
    pzMgr.load("cfg/pz.cfg");
    list.clear();
    long uniSTms = -1;
    int chn = 0;
    int k=0;
    int chId=0;
    double sense=0;
 
    Win32Data wd=new Win32Data();
    File pf = (new File(fileName)).getAbsoluteFile().getParentFile();
    File chFile=null;
    // Only the first ".ch" file that listFiles returns is used.
    for(File f:pf.listFiles()){
    	if(f.getName().endsWith(".ch")){
    		chFile=f;
    		break;
    	}
    }
    if(chFile==null){
    	logger.warn("Could not found *.ch file for this win32 file.");
    	return false;
    }
    readStationInfo(chFile.getAbsolutePath());
    // A read failure is only logged; channels decoded before it are still processed.
    try {
		logger.info("readding Win32 data:"+fileName);
		DataInputStream din=new DataInputStream(new BufferedInputStream(new FileInputStream(fileName),8192));
		int nsec=wd.readWin32(din);
		din.close();
		logger.info(String.format("Total second %d", nsec));
	} catch (IOException e) {
		logger.warn(e.getMessage(), e);
	}
	if(wd.chl_data.size()>sta_tab.size()){
		logger.warn("The using station information data miss some stations, please check the input!");
		return false;
	}
	RTOneChannelData[] rtd = new RTOneChannelData[wd.chl_data.size()];
	for (int i = 0; i < wd.chl_data.size(); i++) {
		rtd[i] = new RTOneChannelData();
	}
    // k counts channels added, so a skipped channel's rtd slot is reused by the next one; only
    // added entries are removed from chl_data here.
    for(Iterator<Map.Entry<Integer, ArrayList<Float>>> it = wd.chl_data.entrySet().iterator(); it.hasNext();){
    	Map.Entry<Integer, ArrayList<Float>> entry=it.next();
    	ArrayList<Float> cdata=new ArrayList<Float>();
    	String[] st=new String[19];
    	String sta_inf=null;
    	chId = entry.getKey();
    	cdata=entry.getValue();
		Integer srate=wd.chl_srate.get(chId);
		if (srate==null) continue;
		sta_inf=sta_tab.get(chId);
		if (sta_inf==null){
			continue;
		}
		st=sta_inf.split("\\s+");
		// Whitespace-separated fields: 0 hex id, 3 station, 4 component, 7, 11 and 12 sensitivity
		// terms, 8 unit, 9 picks BH over SH, 13 to 15 location. Channels whose field 6 exceeds 32
		// are skipped.
		if(Double.valueOf(st[6])>32)
			continue;
		if(Integer.parseInt(st[0].trim(),16)!=chId){
			logger.warn("This channel ID : "+ Integer.toHexString(chId)+ " is error!");
			return false;
		}
	    // Numbered before the component and unit checks, so skipped channels leave gaps.
	    rtd[k].setStationSeqNumber(chn++);
		// "N.ABCH" becomes network "N0" and station "ABCH"; names of 2 characters or fewer get
		// network "JP".
		String stn=st[3].replace(".", "0");
        rtd[k].setStationCode(stn);
        if (stn.length()>2){
			rtd[k].setNetworkCode(stn.substring(0,2));
			rtd[k].setStationCode(stn.substring(2));
        }
        else{
        	rtd[k].setNetworkCode("JP");
            rtd[k].setStationCode(stn);
        }
		rtd[k].setAuxId("00");
    	String comp="SH";
		if(Float.parseFloat(st[9])>10)
			comp="BH";		
		if(st[4].contains("U")||st[4].contains("Z"))
			rtd[k].setChannelCode(comp+"Z");
		else if(st[4].contains("E")||st[4].contains("X"))
			rtd[k].setChannelCode(comp+"E");
		else if(st[4].contains("N")||st[4].contains("Y"))
			rtd[k].setChannelCode(comp+"N");
		else{
			logger.error("ChannelCode unkonw!!");
			rtd[k].setChannelCode("XXX");
			continue;
		}
	    rtd[k].setStationType("3C");
	    rtd[k].setStationLocation(new Location(Double.valueOf(st[13]), Double.valueOf(st[14]), Double.valueOf(st[15])/1000.0));
	    rtd[k].setSampleRate(srate);
	    rtd[k].setCoordSys("");
	    float[] hvang=new float[2];
	    hvang=HVang(st[4].trim());
	    rtd[k].setHAng(hvang[0]);
	    rtd[k].setVAng(hvang[1]);
	    rtd[k].setInstrumentType("");
		rtd[k].setOriginalType(1);
		TransferFun tf = pzMgr.getTransferFun(rtd[k].getStationCode(), rtd[k].getChannelCode());
		if (tf != null) {
			rtd[k].setScaleFactor(tf.a0);
			rtd[k].setCalper(tf.f0);
			rtd[k].setZero(tf.zeros);
			rtd[k].setPole(tf.poles);
		} else {
			rtd[k].setScaleFactor(1.0);
			rtd[k].setCalper(1.0);
			rtd[k].setZero(new Complex[0]);
			rtd[k].setPole(new Complex[0]);
		}
		double[] countData=new double[cdata.size()];
		for(int i = 0; i < countData.length; i++) {
			countData[i]=cdata.get(i);
		}
		cdata.clear();
		rtd[k].setSampData(countData);
		// Fields 12, 11 and 7 of 200, 0 and 1 give sense 200 and calibration factor 1/(200*10^6) =
		// 5e-9.
		sense= Double.valueOf(st[12])/Math.pow(10,Double.valueOf(st[11])/20.0)/Double.valueOf(st[7]);
		if(st[8].equals("m/s")){
			rtd[k].setCalibFactor(1.0/(sense*1000000));
			rtd[k].setOriginalType(1);
		}
		else if(st[8].equals("m/s/s")){
			rtd[k].setCalibFactor(1.0/(sense*1000000));
			rtd[k].setOriginalType(2);
		}
		else // 其它单位（如rad）不处理
			continue;
		// uniTime starts false and is not changed in this class, so each channel starts at the
		// file's first time stamp.
		if (uniTime) {
			rtd[k].setArrivalTime(new Date(uniSTms));
		} else
			rtd[k].setArrivalTime(wd.beg_time.getTime());
		list.add(rtd[k]);
		k+=1;
		it.remove();
    }
    wd.chl_srate.clear();
    wd.chl_data.clear();
    long n_now_ms = (new Date()).getTime();
    logger.info("DECODE Win32 elapse time: " + (n_now_ms - now_ms) + " ms.");
    now_ms = n_now_ms;
    if (list.size() == 0) {
      logger.warn("No channel info found!");
      return false;
    }
    setTimeSeries();
    int TRL, i=0;
    try {
        // A NullPointerException from getTRL sets maxTRL to -1.
        for(i=0;i<TSN;i++) {
        	TRL=(int)getTRL(i);
            if (maxTRL < TRL)
                maxTRL = TRL;
        }
      }
      catch (NullPointerException npe) {
        maxTRL = -1;
      }
    this.WaveFormSortType=2;
    sort();
    return true;
  }
 /**
  * 读取Win32格式的“.ch”文件，其中包含所有通道信息
  * @param sfile 文件名
  */
  private void readStationInfo(String sfile) {
	// Lines starting with '#' or shorter than 4 characters are skipped; a repeated id keeps its
	// last line, and a missing file leaves the table empty.
	sta_tab.clear();  
	String ss=null;
	int chId;
	Scanner sc;
	try {
		sc = new Scanner(new File(sfile));
		while(sc.hasNextLine()) {
		    ss=sc.nextLine();
		    if (ss==null) break;
		    if(!ss.startsWith("#") && ss.length()>=4){
		    	chId=Integer.parseInt(ss.substring(0,4).trim(),16);
		    	sta_tab.put(chId, ss);
		    }
		}
		sc.close();
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		logger.warn(e.getMessage(),e);
	}   
  }
  /**
   * 根据参数决定方位角和倾角
   * @param st 字符串
   * @return 方位角和倾角,float数组形式
   */
  private float[] HVang(String st){
	  float[] hvAng=new float[2];
	  // Horizontal angle 0 north, 90 east, 180 south, -90 west; vertical 0 up, 90 horizontal, 180
	  // down. An unknown letter leaves both at 0.
	  switch (st.charAt(0)) {
		case 'N':
		case 'Y':
			hvAng[0]=0;
			hvAng[1]=90;
			break;
		case 'E':
		case 'X':
			hvAng[0]=90;
			hvAng[1]=90;
			break;
		case 'U':
		case 'Z':
		case 'V':
			hvAng[0]=0;
			hvAng[1]=0;
			break;
		case 'S':
			hvAng[0]=180;
			hvAng[1]=90;
			break;
		case 'W':
			hvAng[0]=-90;
			hvAng[1]=90;
			break;
		case 'D':
			hvAng[0]=0;
			hvAng[1]=180;
			break;
		default:
			logger.warn("Component name error:"+st);
			break;				
		}
	  return hvAng;
  }
  public boolean writeEvtFile(String fileName) {
    return false;
  }
  
  public static void main(String[] args) {
	EvtData we=new Win32Event();
	we.readEvtFile("/home/tester/test/data/jp/data/2010031321450101VM.cnt");
  }

}
