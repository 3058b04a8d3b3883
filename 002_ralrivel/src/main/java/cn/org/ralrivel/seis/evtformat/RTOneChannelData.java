/*
 * Holds one channel's waveform: a station-info object, an instrument-response object, a start
 * time, a sample array and three phase lists. Most getters and setters pass straight through to
 * the station-info or response object, so changes made through them land in those objects. Clones
 * from clone share those objects and the sample array. Channel ordering is chosen either by one of
 * the nested comparators or by compareTo, which switches on the static EvtData.WaveFormSortType;
 * several modes read the static EvtData.source and EvtData.thisEvtData. add treats sampData as a
 * fixed-length rolling buffer: it shifts the window to a new start time and copies miniSEED
 * records in at the offset given by their start time.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.Phase;

import com.nr.Complex;

import edu.iris.miniseedutils.steim.MiniSeedRecordDouble;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class RTOneChannelData implements TimeSeries,Cloneable,Serializable
{
  static org.apache.log4j.Logger logger =
      org.apache.log4j.Logger.getLogger(RTOneChannelData.class);
  //标识版本号
  static final long serialVersionUID = 5188272734733252642L;
  /**
   * Both holders are created up front so that the delegating accessors work before setData is
   * called; setData replaces them with the caller's objects.
   */
  private RTStationInfo rtSI = new RTStationInfo();//台站信息
  private RTResponse rtRsp = new RTResponse();//台站仪器响应传递函数信息
  private Date arrivalTime=null;                     //首次波形起始时间
  /**
   * Null means no data: getSamples then reports -1 and add refuses every packet.
   */
  private double[] sampData = null;                 //采样数据
  private Vector< Phase > phases = new Vector< Phase >();                //实测到时集合
  private Vector< Phase > autoPhases = new Vector< Phase >();        //自动拾取的实测到时集合
  private Vector< Phase > theoreticPhases = new Vector< Phase >();	 //理论到时集合
  /**
   * Defaults to 0; only SortByStationNum and sort type 3 use it, and both break ties with the
   * channel locator.
   */
  private int stationSeqNumber;
  public int getStationSeqNumber()
  {
    return stationSeqNumber;
  }

  public void setStationSeqNumber(int stationSeqNumber)
  {
    this.stationSeqNumber = stationSeqNumber;
  }

  /**
    * 无参数的构造函数
    */
   public RTOneChannelData()
   {
   }

   /**
    * 带参数的构造函数
    * @param rtSI RTStationInfo 台站参数信息
    * @param rtRsp RTResponse  台站仪器响应传递函数信息
    * @param ArrivalTime Date 首次波形起始时间
    * @param SampData double[] 波形数据
    */
  public RTOneChannelData(RTStationInfo rtSI, RTResponse rtRsp,
                          Date ArrivalTime, double[] SampData) {
    // Stores the references as given, so the caller's station info, response and array stay shared
    // with this object.
    setData(rtSI, rtRsp, ArrivalTime, SampData);
  }
  public Vector< Phase > getPhases() {
    return phases;
  }
  public void setPhases(Vector< Phase > phases) {
    // Replaces the list reference itself, so later edits to the caller's vector show up here.
    this.phases = phases;
  }
  //排序
  static public final class SortByStationName implements Comparator<RTOneChannelData>
  {
      public int compare(RTOneChannelData o1, RTOneChannelData o2)
      {
       return o1.getChannelLocator().compareTo( o2.getChannelLocator() );
      }
  }
  //排序
  static public final class SortByStationNum implements Comparator<RTOneChannelData>
  {
      public int compare(RTOneChannelData o1, RTOneChannelData o2)
      {
          // Orders by ascending sequence number; channels with the same number fall back to
          // channel-locator order.
          int r=o1.getStationSeqNumber()-o2.getStationSeqNumber();
          if(r==0)
         return o1.getChannelLocator().compareTo( o2.getChannelLocator() );
          else
              return r;
      }
  }

  
  static public final class SortByDelta implements Comparator<RTOneChannelData>
  {
      public int compare(RTOneChannelData o1, RTOneChannelData o2)
      {
          // Distance ordering only applies once an event source is set; without one this degrades
          // to channel-locator order, as in SortByAzimuth and SortByRes.
          if (EvtData.source != null)
          {
              double the_dist = o1.getStationLocation().getDelta();
              double wp_dist = o2.getStationLocation().getDelta();
              return the_dist < wp_dist ? -1 : (the_dist == wp_dist ? 0 : 1);
          }
          else{
         return o1.getChannelLocator().compareTo( o2.getChannelLocator());
          }
      }
  }

  static public final class SortByAzimuth implements Comparator<RTOneChannelData>
  {
      public int compare(RTOneChannelData o1, RTOneChannelData o2)
      {
          if (EvtData.source != null)
          {
              double the_azi = o1.getStationLocation().getAzimuth();
              double wp_azi = o2.getStationLocation().getAzimuth();
              return the_azi < wp_azi ? -1 : (the_azi == wp_azi ? 0 : 1);
          }
          else
        return o1.getChannelLocator().compareTo( o2.getChannelLocator() );
      }
  }

  static public final class SortByRes implements Comparator<RTOneChannelData>
  {
      public int compare(RTOneChannelData o1, RTOneChannelData o2)
      {
          if (EvtData.source != null)
          {
              double the_res = o1.getStationLocation().getMaxResi();
              double wp_res = o2.getStationLocation().getMaxResi();
              // The operators are reversed compared with the distance and azimuth sorts, so larger
              // maximum residuals come first.
              return the_res > wp_res ? -1 : (the_res == wp_res ? 0 : 1);
          }
          else
          {
        return o1.getChannelLocator().compareTo( o2.getChannelLocator() );
          }
      }
  }
  static public final class SortByLatLon implements Comparator<RTOneChannelData>
  {
      public int compare(RTOneChannelData o1, RTOneChannelData o2)
      {
          double lat = o1.getStationLocation().getLatitude();
          double wp_lat = o2.getStationLocation().getLatitude();
          if(lat==wp_lat)
          {
           double  lon=o1.getStationLocation().getLongtitude();
           double wp_lon=o2.getStationLocation().getLongtitude();
           // Subtracting o1 from o2 gives descending order. With latitudes 40 and 30,
           // signum(30-40) = -1 puts the 40 station first. Equal latitudes fall back to larger
           // longitude first.
           return (int)Math.signum(wp_lon-lon);
          }
          else
          return (int)Math.signum(wp_lat-lat);
      }
  }

  static public final class SortByLonLat implements Comparator<RTOneChannelData>
  {
      public int compare(RTOneChannelData o1, RTOneChannelData o2)
      {
           double  lon=o1.getStationLocation().getLongtitude();
           double wp_lon=o2.getStationLocation().getLongtitude();
           // Descending by longitude, with ties broken by descending latitude, mirroring
           // SortByLatLon.
           if(lon==wp_lon)
           {
            double lat = o1.getStationLocation().getLatitude();
            double wp_lat = o2.getStationLocation().getLatitude();
           return (int)Math.signum(wp_lat-lat);
           }
           else
              return (int)Math.signum(wp_lon-lon);
      }
  }
  
  static public final class SortByPArrival implements Comparator<RTOneChannelData>
  {
      public int compare(RTOneChannelData o1, RTOneChannelData o2)
      {
        // Channels of the same station code are ordered by channel locator alone. Otherwise the
        // phases of every channel of each station are gathered from EvtData.thisEvtData and
        // compared.
        int rr=o1.getStationCode().compareTo(o2.getStationCode());
          if(rr==0)
              return o1.getChannelLocator().compareTo( o2.getChannelLocator() );
          Vector< Phase > the_vec_phase = new Vector< Phase >();
          int chns[] = EvtData.thisEvtData.getChanOrder(o1.getNetworkCode(),o1.getStationCode());
          for (int i = 0; i < chns.length; i++)
          {
              the_vec_phase.addAll(EvtData.thisEvtData.getPhases(chns[i]));
          }
          // After sorting by Phase's natural order, firstElement is that station's smallest phase,
          // which drives the comparison below.
          Collections.sort(the_vec_phase);
          Vector< Phase > o2_vec_phase = new Vector< Phase >();
          int chns1[] = EvtData.thisEvtData.getChanOrder(o2.getNetworkCode(),o2.getStationCode());
          for (int i = 0; i < chns1.length; i++)
          {
              o2_vec_phase.addAll(EvtData.thisEvtData.getPhases(chns1[i]));
          }
          Collections.sort(o2_vec_phase);
          // Stations with no phases at all sort after stations with any, and two phase-less
          // stations fall back to channel-locator order.
          if( (the_vec_phase.size()==0) && (o2_vec_phase.size()==0)){
              return o1.getChannelLocator().compareTo(o2.getChannelLocator());
          }else if (( the_vec_phase.size()!=0 )&&( o2_vec_phase.size()==0)){
              return -1;
          }else if (( the_vec_phase.size()==0 )&&( o2_vec_phase.size() !=0 )){
              return 1;
          }
          Phase the_phase = the_vec_phase.firstElement();
          Phase o2_phase = o2_vec_phase.firstElement();
          int r = the_phase.compareTo(o2_phase);
          if (r != 0) return r;
          else return o1.getChannelLocator().compareTo(o2.getChannelLocator());
      }
  }

   /**
    * 比较两通道数据，决定排序
    * @param o TimeSeries 要比较的通道数据
    * @return int 排序标识，按EvtData.WaveFormSortType指定的方式
    */
  public int compareTo(TimeSeries o) {
    // Only RTOneChannelData can be compared; any other TimeSeries throws ClassCastException here.
    RTOneChannelData wp = (RTOneChannelData) o;
    // Sort types: 0 distance, 1 earliest station phase, 2 channel locator, 3 sequence number, 4
    // azimuth, 5 residual descending, 6 latitude then longitude, 7 longitude then latitude. Any
    // other value makes all channels compare equal.
    if (EvtData.WaveFormSortType == 2) {
      return this.getChannelLocator().compareTo(wp.getChannelLocator());
    }
    else if (EvtData.WaveFormSortType == 3) 
    {//
      int r = this.getStationSeqNumber()-wp.getStationSeqNumber();
      if (r != 0) return r;
      else return this.getChannelLocator().compareTo(wp.getChannelLocator());
    }
    else if (EvtData.WaveFormSortType == 1) 
    {//
      // Same logic as SortByPArrival: channels of the same station stay together in
      // channel-locator order.
      int rr=this.getStationCode().compareTo(wp.getStationCode());
      if(rr==0)
              return this.getChannelLocator().compareTo( wp.getChannelLocator() );
      
      Vector< Phase > the_vec_phase = new Vector< Phase >();
      int chns[] = EvtData.thisEvtData.getChanOrder(this.getNetworkCode(),this.getStationCode());
      for (int i = 0; i < chns.length; i++)
      {
          the_vec_phase.addAll(EvtData.thisEvtData.getPhases(chns[i]));
      }
      Collections.sort(the_vec_phase);
      Vector< Phase > wp_vec_phase = new Vector< Phase >();
      int chns1[] = EvtData.thisEvtData.getChanOrder(wp.getNetworkCode(),wp.getStationCode());
      for (int i = 0; i < chns1.length; i++)
      {
          wp_vec_phase.addAll(EvtData.thisEvtData.getPhases(chns1[i]));
      }
      Collections.sort(wp_vec_phase);
      if( (the_vec_phase.size()==0) && (wp_vec_phase.size()==0)){
          return this.getChannelLocator().compareTo(wp.getChannelLocator());
      }else if (( the_vec_phase.size()!=0 )&&( wp_vec_phase.size()==0)){
          return -1;
      }else if (( the_vec_phase.size()==0 )&&( wp_vec_phase.size() !=0 )){
          return 1;
      }
      Phase the_phase = the_vec_phase.firstElement();
      Phase wp_phase = wp_vec_phase.firstElement();
      int r = the_phase.compareTo(wp_phase);
      if (r != 0) return r;
      else return this.getChannelLocator().compareTo(wp.getChannelLocator());
    }
    else if (EvtData.WaveFormSortType == 0) {
    	// Without an event source, distances are not used and the order falls back to the channel
    	// locator; types 4 and 5 do the same.
    	if (EvtData.source != null)
         {
             double the_dist = this.getStationLocation().getDelta();
             double wp_dist = wp.getStationLocation().getDelta();
             return the_dist < wp_dist ? -1 : (the_dist == wp_dist ? 0 : 1);
         }
         else{
        	 return this.getChannelLocator().compareTo( wp.getChannelLocator() );
         }
     }
   else if (EvtData.WaveFormSortType == 4) {
    	if (EvtData.source != null)
        {
            double the_azi = this.getStationLocation().getAzimuth();
            double wp_azi = wp.getStationLocation().getAzimuth();
            return the_azi < wp_azi ? -1 : (the_azi == wp_azi ? 0 : 1);
        }
        else {
        	return this.getChannelLocator().compareTo( wp.getChannelLocator() );
        }
    }
   else if (EvtData.WaveFormSortType == 5) {
    	if (EvtData.source != null)
    	{
    		double the_res = this.getStationLocation().getMaxResi();
    		double wp_res = wp.getStationLocation().getMaxResi();
    		return the_res > wp_res ? -1 : (the_res == wp_res ? 0 : 1);
        }
    	else{
        	return this.getChannelLocator().compareTo( wp.getChannelLocator() );
    	}
                
    }
   else if (EvtData.WaveFormSortType == 6) {
    	// Descending latitude, then descending longitude, matching SortByLatLon.
    	double lat = this.getStationLocation().getLatitude();
        double wp_lat = wp.getStationLocation().getLatitude();
        if(lat==wp_lat)
        {
         double  lon=this.getStationLocation().getLongtitude();
         double wp_lon=wp.getStationLocation().getLongtitude();
         return (int)Math.signum(wp_lon-lon);
        }
        else
        return (int)Math.signum(wp_lat-lat);
    }
    else if (EvtData.WaveFormSortType == 7) {
        // Descending longitude, then descending latitude, matching SortByLonLat.
        double  lon=this.getStationLocation().getLongtitude();
        double wp_lon=wp.getStationLocation().getLongtitude();
        if(lon==wp_lon)
        {
         double lat = this.getStationLocation().getLatitude();
         double wp_lat = wp.getStationLocation().getLatitude();
        return (int)Math.signum(wp_lat-lat);
        }
        else
           return (int)Math.signum(wp_lon-lon);
        }
    else return 0;
 }
  /**
   * 浅拷贝一份复制品
   * @return Object  返回本身的一个复制品
   */
  public Object clone() {
    try {
      // The copy is shallow: the sample array, station info, response and phase vectors are shared
      // with the original. Because the class implements Cloneable, Object.clone does not throw
      // here.
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * 取台站信息
   * @return RTStationInfo RTStationInfo 台站信息
   */
   public RTStationInfo getStationInfo()
  {
    return rtSI;
  }
  /**
   * 取台站仪器响应传递函数信息
   * @return RTResponse RTResponse 台站仪器响应传递函数信息
   */
   public RTResponse getResponseInfo()
  {
    return rtRsp;
  }
  /**
   * 设置有关数据
   * @param rtSI RTStationInfo 台站信息
   * @param rtRsp RTResponse 台站仪器响应传递函数信息
   * @param ArrivalTime Date 首次波形起始时间
   * @param SampData double[] 波形数据
   */
   public void setData(RTStationInfo rtSI, RTResponse rtRsp,
                      Date ArrivalTime, double[] SampData)
  {
    this.rtSI = rtSI;
    this.rtRsp = rtRsp;
    this.arrivalTime = ArrivalTime;
    this.sampData = SampData;
  }
  /**
   * 取首次波形起始时间
   * @return Date 首次波形起始时间
   */
   public Date getArrivalTime() {
    return arrivalTime;
  }

  public void setArrivalTime(Date newArrivalTime) {
    arrivalTime = newArrivalTime;
  }

  /**
   * 取波形数据点数
   * @return int 波形数据点数，无数据时为-1
   */
   public int getSamples() { return sampData == null ? -1 : sampData.length; }


  /**
   * 取波形数据
   * @return double[] 波形数据
   */
   public double[] getSampData() {
    return sampData;
  }

  /**
   * 设置波形数据
   * @param SampData double[] 波形数据
   */
   public void setSampData(double[] SampData)
  {
    sampData = SampData;
  }

  /**
   * 返回台网号
   * @return String 台网名
   */
   public String getNetworkCode()
  {
    return rtSI.getNetworkCode();
  }
  /**
   * 返回台站名称
   * @return String 台站名称
   */
   public String getStationCode()
  {
    return rtSI.getStationCode();
  }
  /**
   * 地震仪辅助代号
   * @return String 地震仪辅助代号
   */
   public String getAuxId()
  {
    return rtSI.getAuxId();
  }

   public String getStationType()
  {
    return rtSI.getStationType();
  }
  /**
   * 返回通道名称
   * @return String 通道名称
   */
   public String getChannelCode()
  {
    return rtSI.getChannelCode();
  }

   public ChannelLocator getChannelLocator() {
    // A new locator is built on every call, so the comparators create two per comparison and
    // changes to the returned object do not touch this channel.
    return new ChannelLocator(rtSI.getNetworkCode(), rtSI.getStationCode(),
			      rtSI.getAuxId(), rtSI.getChannelCode());
  }


   public Location getStationLocation() {
    return rtSI.getStationLocation();
  }

  /**
   * 返回坐标系
   * @return String 坐标系
   */
   public String getCoordSys()
  {
    return rtSI.getCoordSys();
  }
  /**
   * 返回仪器型号
   * @return String 仪器型号
   */
   public String getInstrumentType()
  {
    return rtSI.getInstrumentType();
  }

   /**
    * 设置通道元件
    *
    * @param newChannelComp int
    */
   public void setChannelComp(int newChannelComp) {
       // Like the other station setters, this writes into rtSI, which clones and callers of
       // setData also hold.
       rtSI.setChannelComp(newChannelComp);
   }

   /**
    * 取通道元件，用于多分量地震计
    *
    * @return int 通道元件
    */
   public int getChannelComp() {
       return rtSI.getChannelComp();
   }


  /**
   * 返回仪器安装水平角
   * @return double 仪器安装水平角
   */
   public double getHAng()
  {
    return rtSI.getHAng();
  }
  /**
   * 返回仪器安装垂直角
   * @return double 仪器安装垂直角
   */
   public double getVAng()
  {
    return rtSI.getVAng();
  }

  /**
   * 设置辅助道
   * @param newAuxId String 辅助道
   */
   public void setAuxId(String newAuxId) {
    rtSI.setAuxId(newAuxId);
  }

  /**
   * 设置通道号
   * @param newChannelCode String 通道号
   */
   public void setChannelCode(String newChannelCode) {
    rtSI.setChannelCode(newChannelCode);
  }

  /**
   * 设置坐标系
   * @param newCoordSys String 坐标系
   */
   public void setCoordSys(String newCoordSys) {
    rtSI.setCoordSys(newCoordSys);
  }

  /**
   * 设置仪器安装水平角
   * @param newHAng double 仪器安装水平角
   */
   public void setHAng(double newHAng) {
    rtSI.setHAng(newHAng);
  }

  /**
   * 设仪器型号
   * @param newInstrumentType String 仪器型号
   */
   public void setInstrumentType(String newInstrumentType) {
    rtSI.setInstrumentType(newInstrumentType);
  }

  /**
   * 设置台网号
   *
   * @param newNetworkCode String 台网号
   */
   public void setNetworkCode(String newNetworkCode) {
    rtSI.setNetworkCode(newNetworkCode);
  }

  /**
   * 设置台站位置坐标
   * @param newStationlocation Location 台站位置坐标
   */
   public void setStationLocation(Location newStationlocation) {
    rtSI.setStationLocation(newStationlocation);
  }

  /**
   * 设置台站名称
   * @param newStationCode String 台站名称
   */
   public void setStationCode(String newStationCode) {
    rtSI.setStationCode(newStationCode);
  }

  public void setStationType(String newStationType) {
    rtSI.setStationType(newStationType);
  }

  /**
   * 设置仪器安装垂直角
   * @param newVAng double 仪器安装垂直角
   */
   public void setVAng(double newVAng) {
    rtSI.setVAng(newVAng);
  }

  /**
   * 设置采样率
   * @param newSampleRate double 采样率
   */
   public void setSampleRate(double newSampleRate) {
    // add uses this rate to turn time differences into sample indices, so it must be set before
    // packets arrive.
    rtSI.setSampleRate(newSampleRate);
  }
  /**
   * 返回采样率
   * @return double 采样率
   */
   public double getSampleRate()
  {
    return rtSI.getSampleRate();
  }
  /**
   * 返回标定因子
   * @return double 标定因子
   */
   public double getCalibFactor()
  {
    return rtRsp.getCalibFactor();
  }
  /**
   * 设置标定因子
   * @param newCalibFactor double 标定因子
   */
   public void setCalibFactor(double newCalibFactor) {
    rtRsp.setCalibFactor(newCalibFactor);
  }
  /**
   * 设置标定信号持续时间
   * @param newCalper double 标定信号持续时间
   */
   public void setCalper(double newCalper) {
    rtRsp.setCalper(newCalper);
  }
  /**
   * 返回标定信号持续时间
   * @return double 标定信号持续时间
   */
   public double getCalper()
  {
    return rtRsp.getCalper();
  }
  /**
   * 设置仪器比例因子
   * @param newScaleFactor double 仪器比例因子
   */
   public void setScaleFactor(double newScaleFactor) {
    rtRsp.setScaleFactor(newScaleFactor);
  }
  /**
   * 返回仪器比例因子
   * @return double 仪器比例因子
   */
   public double getScaleFactor()
  {
    return rtRsp.getScaleFactor();
  }

  /**
   * 设置零点
   * @param newZero Complex[] 零点
   */
   public void setZero(Complex[] newZero) {
    rtRsp.setZero(newZero);
  }
  /**
   * 返回零点
   * @return Complex[] 零点
   */
   public Complex[] getZero()
  {
    return rtRsp.getZero();
  }
  /**
   * 设置极点
   * @param newPole Complex[] 极点
   */
   public void setPole(Complex[] newPole) {
    rtRsp.setPole(newPole);
  }
  /**
   * 返回极点
   * @return Complex[] 极点
   */
   public Complex[] getPole()
  {
    return rtRsp.getPole();
  }
  /**
   * 返回零点的个数
   * @return int 零点的个数
   */
   public int getZeroNum()
  {
    return rtRsp.getZeroNum();
  }
  /**
   * 返回极点的个数
   * @return int 极点的个数
   */

   public int getPoleNum()
  {
    return rtRsp.getPoleNum();
  }
  /**
   * 设置原始数据类型
   * @param newOriginalType int 原始数据类型
   */
   public void setOriginalType(int newOriginalType) {
    rtRsp.setOriginalType(newOriginalType);
  }

  /**
   * 返回原始数据类型
   * @return int   原始数据类型
   */
    public int getOriginalType()
  {
    return rtRsp.getOriginalType();
  }

  /**
   * 得到理论震相到时信息
   * @return Vector<Phase>
   */
  public Vector< Phase > getTheoreticPhases() {
    return theoreticPhases;
  }

  /**
   * 设置理论震相到时信息
   * @param theoreticPhase Vector<Phase>
   */
  public void setTheoreticPhases(Vector< Phase > theoreticPhase) {
    theoreticPhases = theoreticPhase;
  }

  /**
   * 返回自动拾取的实测震相信息
   * @return Vector<Phase>
   */
  public Vector< Phase > getAutoPhases() {
    return autoPhases;
  }

  /**
   * 设置自动拾取的实测震相到时信息
   * @param autoPhases Vector<Phase>
   */
  public void setAutoPhases(Vector< Phase > autoPhases) {
    this.autoPhases = autoPhases;
  }

  public double[] getTimeWindow(Date begin, int duration) {
      return null;
  }

  public double[][] getTreeCompTimeWindow(Date begin, int duration) {
      return null;
  }
  /**
   * 加入波形数据
   * @param newArrival Date 本批波串首次波形起始时间
   * @param mrd MiniSeedRecordDouble 一个miniseed包
   * @return boolean 是否成功加入
   */
  public boolean add(Date newArrival, MiniSeedRecordDouble mrd ) {
      // The buffer is never allocated or grown here; its length is fixed by whoever set sampData.
      if( sampData == null )
        return false;
      // Date.equals compares millisecond values, so any change in the start time, even one
      // millisecond, triggers a shift.
      if( newArrival.equals( arrivalTime ) == false )   //有新波串发生
      {
          // The start offset is rounded to whole samples. For example, an old start of 10.00 s, a
          // new start of 10.50 s and 100 Hz give 50: samples 50 onward move to index 0, and the
          // last 50 slots are zeroed.
          int    start = (int)Math.round( ( newArrival.getTime() / 1000.0 - arrivalTime.getTime() / 1000.0 ) *
                   getSampleRate() ) ;
          if( start >= 0 && start < sampData.length )
          {
            System.arraycopy(sampData, start, sampData, 0, sampData.length-start );
            for( int i = sampData.length-start; i < sampData.length; ++i )
            sampData[i] = 0.0;
            arrivalTime = newArrival;
          }
          else
          {
            // In this branch, start is either negative or at least the buffer length. A negative
            // start (new time earlier than the current one) returns false and leaves everything
            // unchanged. A start past the end clears the whole buffer and adopts the new time.
            if( start < 0 || start < sampData.length )
            return false;
            for( int i = 0; i < sampData.length; ++i )
            sampData[i] = 0.0;
           arrivalTime = newArrival;
          }
      }
      // A null record only shifts the window; it still counts as success.
      if( mrd == null )
      return true;
      // Packets whose rate differs by more than 1e-4 samples per second are rejected rather than
      // resampled.
      if( Math.abs( mrd.getSampleRate() - getSampleRate() ) > 1.0E-4 )
      {
        logger.warn( "samprate is not same(" + getSampleRate() + "), Ignore packet: " + mrd );
        return false;
      }
      // The record's start time is in seconds, so the arrival time is converted from milliseconds.
      // For example, an arrival at 100.00 s, a record at 100.25 s and 100 Hz give offset 25.
      int   start = (int)Math.round( ( mrd.getStartTime() - arrivalTime.getTime() / 1000.0 ) *
                          getSampleRate() );
      // The record must end strictly before the buffer's last slot. A packet that would exactly
      // reach the end, or start before the window, is rejected.
      if( start >= 0 && start + mrd.getNumSamples() < sampData.length )
      {
        System.arraycopy(mrd.getData(), 0, sampData, start, mrd.getNumSamples() );
        // After the copy, the first slot past the record repeats its last sample, and every later
        // slot is zeroed, erasing anything stored there. With start 25, 50 samples and length 200,
        // slots 25–74 get data, slot 75 copies slot 74 and slots 76–199 become 0.
        for( int i = start + mrd.getNumSamples(); i < sampData.length; ++i )
        {
          if( i == start + mrd.getNumSamples() )
          sampData[i] = sampData[i - 1];
          else
          sampData[i] = 0.0;
        }
      }
      else
      return false;
      return true;
    }



}
