/*
 * Loads one seismic event from a plain-text description file and turns it into a list of
 * per-channel waveforms. The first line must be a fixed header and the second names a station
 * parameter file. Each later line gives network, station, aux id, channel and a waveform file, and
 * RTStreamManager reads each one using the parsed station profile. Channels that read back as null
 * are logged and skipped, and the list goes to setTimeSeries only if at least one channel loaded.
 * All file names are resolved against the description file's own directory.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.config.StationProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

 /**
 * <p>Title: RT System</p>
 * <p>Description: 实时地震事件数据---MINISEED格式实现
 */
public class RTMiniSeedData extends EvtData
 {
   //日志记录器
   static org.apache.log4j.Logger logger =
       org.apache.log4j.Logger.getLogger(RTMiniSeedData.class);

   /**
    * 构造函数
    */
   public RTMiniSeedData()
   {
     evtFormat = 6;
   }

   /**
    * 读取单个事件波形数据文件(全路径文件名)
    * @param strFileName String　单个事件的波形数据描述文件全路径文件名
    * @return boolean: readEvtFile成功则返回true，否则false
    */
   public boolean readEvtFile(String strFileName )
   {
     // Stays false on every early return and on each caught exception; it only becomes true once
     // at least one channel has been loaded.
     boolean ret = false;
     //波形数据描述文件内容格式:
     //----------------------------------
     //FORMAT_RTMiniSeedData                           //固定字符串
     //<台站参数文件>                                  //相对于描述文件所在目录
     //<台网> <台站> <辅助代号> <通道> <波形文件>      //每行一个通道，波形文件相对于描述文件所在目录
     //各通道波形文件................
     try
     {
       String  lineStr;
       BufferedReader fi = new BufferedReader(new FileReader(strFileName ));
       File tempfile = new File(strFileName);
       String path = tempfile.getParent();
       // The trailing separator lets the relative names on later lines be appended directly by
       // string concatenation.
       if( path.endsWith( File.separator ) == false )
         path += File.separator;
       RTStreamManager rtStreamManager=new RTStreamManager();
       List aList=new LinkedList();
       //波形数据文件头
       lineStr = fi.readLine(); //读入一行波形数据文件标识（固定字符串）
       // An empty description file is not an error; the read just reports false.
       if(lineStr == null)
       {
         fi.close();
         return ret;
       }
       //文件标识
       if (!lineStr.equals("FORMAT_RTMiniSeedData"))
       {
         fi.close();
         // The header must match exactly, case and surrounding whitespace included, or the format
         // is rejected with an exception instead of a false return.
         throw new UnsupportedEventFormat("RTEvtData waveform discription file format error");
       }
       //台站参数文件（包含文件名）
       lineStr = fi.readLine();
       if(lineStr == null)
       {
         fi.close();
         return ret;
       }
       FileInputStream fis=new FileInputStream(path+lineStr);
       StationProfile sp=new StationProfile();
       // The station profile has to be fully parsed before the channel loop, because every
       // readTimeSeries call below receives it.
       sp.parseNetwork(fis);
       fis.close();
       while ( (lineStr = fi.readLine()) != null)
       {
         // Tokens are split on whitespace, so a line needs five tokens; a short line throws
         // NoSuchElementException, which abandons the whole read with false. Extra tokens are
         // ignored.
         StringTokenizer st = new StringTokenizer(lineStr);
         //channel locator
         ChannelLocator cl=new ChannelLocator();
         cl.setChannelLocator(st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken());

         // The waveform name is the fifth token, so it cannot contain spaces.
         String fullName = path + st.nextToken();
         //读取波形文件
         RTOneChannelData rtOneChannelData=rtStreamManager.readTimeSeries(sp,cl,fullName);
         if (rtOneChannelData != null)
         {
           aList.add(rtOneChannelData);
           
         }
         else
         {
           logger.warn(fullName + "Not Found!");
         }
       }
       if (aList.size() != 0)
       {
           setTimeSeries(aList);
           ret = true;
       }
       fi.close();


     }
     catch (IOException ioEx)
     {
       // I/O failures on either file are only logged, and the method returns false.
       logger.warn(ioEx.getMessage(), ioEx);
     }
     catch (NoSuchElementException noEx)
     {
       logger.warn(noEx.getMessage(), noEx);
     }
     return ret;
   }

   /**
    * 切去各台站波形头部数据，使所有台站的首次到时对齐到同一整秒上
    * @param aList List RTOneChannelData列表
    */
   private void duqi(List aList)
   {
     // Finds the latest start time among the channels, then moves it to the next whole second
     // strictly after it. For example, a latest start of 3250 ms becomes 3000 and then 4000, and
     // 3000 also becomes 4000.
     long lms=Long.MIN_VALUE;
     ListIterator itr=aList.listIterator();
     while(itr.hasNext())
     {
       RTOneChannelData rs=(RTOneChannelData)itr.next();
       long ms=rs.getArrivalTime().getTime();
       if(lms<ms)
         lms=ms;
     }
     lms=lms/1000;
     lms=lms*1000+1000;
     ListIterator itr1=aList.listIterator();
      while(itr1.hasNext())
      {
        RTOneChannelData rs=(RTOneChannelData)itr1.next();
        long ms=rs.getArrivalTime().getTime();
        // Gives the number of leading samples to drop so that the channel starts at lms. For
        // example, a start 1500 ms before lms at 100 Hz gives (1500*100)/1000 = 150 samples.
        int nmove=(int)((lms-ms)*rs.getSampleRate())/1000;
        double[] data=rs.getSampData();
        int len=data.length;
        double[] newdata=new double[len-nmove];
        System.arraycopy(data,nmove,newdata,0,len-nmove);
        // The start time is set to the common second even though the integer sample count can
        // round the cut slightly.
        rs.setArrivalTime(new Date(lms));
        rs.setSampData(newdata);
      }
   }

   /**
    * 写单个事件波形数据文件
    * @param strFileName String 单个事件的波形数据文件全路径文件名
    * @return boolean 写入成功则返回true，否则false
    */
   public boolean writeEvtFile(String strFileName )
   {
     // Nothing is written; both write variants and the URL read report false.
     return false;
   }

   /**
    * 读取单个事件波形数据文件
    * @param urlFile URL 单个事件的波形数据文件全路径URL文件名
    * @return boolean: readEvtFile成功则返回true，否则false
    */
   public boolean readEvtFile(URL urlFile)
   {
     return false;
   }

   /**
    * 写入单个事件波形数据文件
    * @param urlFile URL 单个事件的波形数据文件全路径URL文件名
    * @return boolean 写入成功则返回true，否则false
    */
   public boolean writeEvtFile(URL urlFile)
   {
     return false;
   }




   /**
    * main
    * @param args String[]
    */
   public static void main(String[] args)
   {
       // Calls the static EvtData.readEvtData entry point on a fixed path and ignores its result.
       EvtData.readEvtData("C:/jbuilder5/projects/RTS/EVT/20011130234902.wfdisc");

   }
}
