package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Blockette053;
import cn.org.ralrivel.jopens.entity.seed.Blockette058;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.seis.config.StationProfile;
import cn.org.ralrivel.seis.evtformat.edas.GeoDevEvtData;

import com.nr.Complex;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

/**
 * Holds a multi-channel event whose channel list is built either from waveform files or from
 * station configuration. readEvtFile loads the per-channel series that a description file names.
 * The config readers fill list with RTOneChannelData entries from a dataless SEED volume, a
 * network XML profile, a whitespace text file or a gzip binary, and set the TSN and TCN counts.
 * generateRtsCfg turns a text or XML config into that binary with
 * writeEventHeadInfoConfigurationFile, and readEventHeadInfoConfigurationFile reads it back in the
 * same order.
 */
public class RTEvtData extends EvtData
{
	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(GeoDevEvtData.class);

    public RTEvtData()
    {
        evtFormat = 5;
    }

    @Override
    public boolean readEvtFile(String fileName)
    {
        // eventId is set before any reading, so it keeps the file URL even when loading fails.
        eventId = "file://" + new File(fileName).getAbsolutePath();
        boolean ret = false;
        String parent = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(
                    fileName));
            File file = new File(fileName);
            parent = file.getAbsoluteFile().getParent();
            // A trailing separator lets each listed name be appended directly, e.g. /data/evt/
            // plus BJ.BHZ.
            if (!parent.endsWith(File.separator)) {
                parent += File.separator;
            }
            RTStreamManager rtStreamManager = new RTStreamManager();
            List aList = new LinkedList();
            String lineStr = "";
            lineStr = reader.readLine();
            if (lineStr == null) {
                reader.close();
                return ret;
            }
            // The first line must be exactly FORMAT_RTStreamData. An empty file returns false
            // before this check, while any other first line throws UnsupportedEventFormat.
            if (!lineStr.equals("FORMAT_RTStreamData")) {
                reader.close();
                throw new UnsupportedEventFormat(
                        "RTEvtData waveform discription file format error");
            }
            while (true) {
                lineStr = reader.readLine();
                if (lineStr == null) {
                    break;
                }
                StringTokenizer st = new StringTokenizer(lineStr);
                // Only the first token of each line is used. A blank line makes nextToken throw
                // NoSuchElementException, which ends the whole read with false.
                String stringName = st.nextToken();
                String fullName = parent + stringName;
                RTOneChannelData rtOneChannelData = rtStreamManager.
                                                    readTimeSeries(fullName);
                // Channels whose file cannot be read are logged and skipped, so the result may
                // hold fewer channels than the description lists.
                if (rtOneChannelData != null) {
                    aList.add(rtOneChannelData);
                } else {
                    logger.warn(fullName + "Not Found!");
                }
            }
            // Returns true only when at least one channel loaded; the collected channels go to
            // setTimeSeries in file order.
            if (aList.size() != 0) {
                setTimeSeries(aList);
                ret = true;
            }
            reader.close();
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        } catch (NoSuchElementException noEx) {
            logger.warn(noEx.getMessage(), noEx);
        } catch (ClassNotFoundException cnfEx) {
            logger.warn(cnfEx.getMessage(), cnfEx);
        }
        return ret;
    }

    @Override
    public boolean writeEvtFile(String fileName)
    {
        return false;
    }

    /*
     * 将通道信息数据写入一个二进制文件中。
     */
    public boolean writeEventHeadInfoConfigurationFile(String fname)
    {
        // Writes a gzip-compressed Java serialization stream: TSN, TCN, then a station-info object
        // and a response object for each list entry. The reader loads exactly TCN such pairs, so
        // TCN must equal the list size for a round trip.
        try {
            GZIPOutputStream gzipOut = new GZIPOutputStream(
                    new BufferedOutputStream(new FileOutputStream(fname), 4096));

            ObjectOutputStream oos = new ObjectOutputStream(gzipOut);
            oos.writeInt(getTSN());
            oos.writeInt(getTCN());
            ListIterator<TimeSeries> itr = list.listIterator();
            while (itr.hasNext()) {
                // Each list element must be an RTOneChannelData. Any other type throws
                // ClassCastException, which the IOException handler does not catch.
                RTOneChannelData chanData = (RTOneChannelData)itr.next();
                oos.writeObject(chanData.getStationInfo());
                oos.writeObject(chanData.getResponseInfo());
            }
            oos.flush();
            oos.close();
            gzipOut.close();
            return true;
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
        return false;
    }

    /**
     * 通过读取dataless来获得配置信息。
     * @param dataless
     * @return 是否读取成功。
     * @throws Exception
     */
    public boolean readCongiguration(Dataless dataless) throws Exception
    {
        // Works in two passes. The first pass creates one channel per channel of every dataless
        // station. The second pass fills each channel from the station's Blockette050, the
        // channel's Blockette052, response stage 0 (Blockette058) and response stage 1
        // (Blockette053). The list is cleared first so repeat calls do not accumulate. The first
        // missing station or blockette returns false and leaves the channels filled so far in
        // place.
        long now_ms = new java.util.Date().getTime();
        list.clear();

        Iterator<TimeSeries> itr = null;
        RTOneChannelData ocd = null;
        for(Station stn : dataless.getSeedConfig().getStation()){
        	Blockette050 b050 = stn.getBlockette050();
        	for(Channel chn : stn.getChannel()){
        		RTOneChannelData oneChannel = new RTOneChannelData();
        		oneChannel.setNetworkCode(b050.getNetworkCode());
        		oneChannel.setStationCode(b050.getStation());
        		oneChannel.setAuxId(chn.getBlockette052().getLocation());
        		oneChannel.setChannelCode(chn.getBlockette052().getChannel());
        		if (logger.isDebugEnabled()) {
                    logger.debug("PreProcess: " + oneChannel.getNetworkCode() + "/" +
                                 oneChannel.getStationCode() + "/" +
                                 oneChannel.getAuxId() + "/" +
                                 oneChannel.getChannelCode());
                }
                list.add(oneChannel);
        	}
        }
        setTimeSeries();

        // Every channel gets the same arrival time, the volume start time from Blockette010.
        long uniSTms = dataless.getVolumeIndex().getBlockette010().getStartTime().getTime();

        itr = list.iterator();
        while (itr.hasNext()) {
            ocd = (RTOneChannelData) itr.next();
            ocd.setArrivalTime(new java.util.Date(uniSTms));
        }

        itr = list.iterator();
        while (itr.hasNext()) {
            ocd = (RTOneChannelData) itr.next();
            String chanId = ocd.getNetworkCode() + "/" +
                            ocd.getStationCode() + "/" +
                            ocd.getAuxId() + "/" +
                            ocd.getChannelCode();
            if (logger.isDebugEnabled()) {
                logger.debug("Process Station Info: " + chanId);
            }

            Station stn = dataless.findStation(ocd.getNetworkCode(),ocd.getStationCode());
            if(stn == null){
            	logger.warn("station should not be null, check database for " + chanId);
            	return false;
            }

            Blockette050 b050 = stn.getBlockette050();
            // Elevation is divided by 1000, e.g. 1250 becomes 1.25.
            ocd.setStationLocation(new Location(b050.getLatitude(), b050.getLongitude(),
            		b050.getElevation() / 1000.0));

            // The station's channel count serves as both component count and type, e.g. 3 channels
            // give 3 and "3C".
            int chn_size = stn.getChannel().size();
            ocd.setChannelComp(chn_size);
            ocd.setStationType(chn_size + "C");
            ocd.setCoordSys("");

          Channel chn = stn.findChannel(ocd.getAuxId(),ocd.getChannelCode());
          Blockette052 b052 = chn.getBlockette052();
          if(b052 == null){
          	logger.warn("Channel should not be null, check database for " + chanId);
          	return false;
          }

          Response rsp = chn.findResponse(0);
          Blockette058 b058 = rsp.getBlockette058();
          if(b058 == null){
          	logger.warn("Response stage 0 Blockette058 should not be null, check database for " + chanId);
          	return false;
          }

          ocd.setCalper(b058.getFreq());
          // Sensitivity is divided by 1e6, e.g. 2.0e9 gives a calibration factor of 2000.0.
          ocd.setCalibFactor(b058.getSensitivity() / 1000000.0);

          ocd.setHAng(0.0);
          ocd.setVAng(0.0);

          ocd.setInstrumentType("");
          // The type is fixed at 1, the same code the XML reader assigns for um/s input units.
          ocd.setOriginalType(1);  // velocity
          ocd.setSampleRate(b052.getSampleRate());

          rsp = chn.findResponse(1);
          Blockette053 b053 = rsp.getBlockette053();

          if(b053 == null){
            	logger.warn("Response stage 1 Blockette053 should not be null, check database for " + chanId);
            	return false;
          }

          ocd.setScaleFactor(b053.getNormalizationFactor());
          // Zeros and poles are copied pairwise in the order Blockette053 lists them, with sizes
          // taken from its lists.
          Complex[] zero = new Complex[b053.getZeros().size()];
          Complex[] pole = new Complex[b053.getPoles().size()];
          for(int i = 0; i < zero.length; i++){
          	zero[i] = new Complex(b053.getZeros().get(i).getRealPart(),
          			b053.getZeros().get(i).getImPart());
          }
          for(int i = 0; i < pole.length; i++){
        	  	pole[i] = new Complex(b053.getPoles().get(i).getRealPart(),
        	  			b053.getPoles().get(i).getImPart());
        }

        ocd.setZero(zero);
        ocd.setPole(pole);
        }

        long n_now_ms = new java.util.Date().getTime();
        // A dataless with no channels gets past both passes and fails only here.
        if (list.size() == 0) {
            logger.warn("no channel info found");
            return false;
        }
        logger.info("Total Channel :" + list.size() + ",Load station info elapse time: " +
                    (n_now_ms - now_ms) + " ms.");
        return true;
    }

    /**
     * 读取台网XML配置文件
     * @param is 输入流
     * @throws Exception
     */
    public void readXmlConfigurationFile(InputStream is) throws
            Exception
    {
        // Appends to list without clearing it. The network centre comes from the profile with its
        // altitude multiplied by 1000, e.g. 0.05 becomes 50.0. TSN is the profile's station count,
        // and TCN counts the channels added, e.g. two stations with three channels each give 6.
        StationProfile sp = new StationProfile();
        sp.parseNetwork(is);

        clat = sp.getClat();
        clon = sp.getClon();
        calt = sp.getCalt() * 1000.0;

        RTStationInfo rtSI = new RTStationInfo();
        RTResponse rtRsp = new RTResponse();
        TSN = sp.getNStation();
        TCN = 0;

        Vector<String> stnList = sp.getStationList();
        for (int i = 0; i < stnList.size(); i++) {
            String stn = stnList.get(i);
            StationProfile.Station st = sp.getStation(stn);
            StationProfile.Channel[] chns = sp.getAllChannel(stn);
            for (int j = 0; j < chns.length; j++) {
                rtSI = new RTStationInfo();
                rtRsp = new RTResponse();

                rtSI.setNetworkCode(st.getNet());
                rtSI.setStationCode(st.getSta());
                rtSI.setAuxId(chns[j].getLocID());
                rtSI.setChannelCode(chns[j].getCha());
                rtSI.setStationType(st.getStaType());
                rtSI.setCoordSys(st.getCoordsys());
                rtSI.setInstrumentType(st.getMtype());
                rtSI.setStationLocation(new Location(st.getLat(),
                        st.getLon(), st.getElev()));
                rtSI.setSampleRate(chns[j].getSampleRate());
                rtSI.setHAng(chns[j].getHang());
                rtSI.setVAng(chns[j].getVang());
                // Every channel of a station records the same component count, the number of
                // channels that station has.
                rtSI.setChannelComp(chns.length); //单设备通道数目

                rtRsp.setCalibFactor(chns[j].getTranFun().getSensitivity());
                rtRsp.setCalper(chns[j].getTranFun().getCalper());
                rtRsp.setScaleFactor(chns[j].getTranFun().getSfactor());

                int zeroNum = chns[j].getTranFun().getNzero();
                int poleNum = chns[j].getTranFun().getNpole();
                Complex[] zero = new Complex[zeroNum];
                Complex[] pole = new Complex[poleNum];

                // The zero and pole strings hold whitespace-separated real and imaginary pairs.
                // Fewer than twice the declared count throws NoSuchElementException to the caller.
                StringTokenizer strt = new StringTokenizer(chns[j].getTranFun().getZero(), " \t\r\n");
                for (int k = 0; k < zeroNum; k++) {
                    zero[k] = new Complex(Double.parseDouble(strt.nextToken()),
                                          Double.parseDouble(strt.nextToken()));
                }
                strt = new StringTokenizer(chns[j].getTranFun().getPole(), " \t\r\n");
                for (int k = 0; k < poleNum; k++) {
                    pole[k] = new Complex(Double.parseDouble(strt.nextToken()),
                                          Double.parseDouble(strt.nextToken()));
                }
                rtRsp.setZero(zero);
                rtRsp.setPole(pole);
                // Input units "um/s" map to 1 and "um" to 0; any other unit string maps to 2.
                if (chns[j].getTranFun().getIunits().equals("um/s")) {
                    rtRsp.setOriginalType(1);
                } else if (chns[j].getTranFun().getIunits().equals("um")) {
                    rtRsp.setOriginalType(0);
                } else {
                    rtRsp.setOriginalType(2);
                }

                list.add(new RTOneChannelData(rtSI, rtRsp,
                                              null, null));
                TCN++;
            }
        }
    }

    public void readXmlConfigurationFile(String xmlFile) throws Exception
    {
        // Opens the file and delegates to the stream version, so both overloads fill list the same
        // way.
        InputStream is = new FileInputStream(xmlFile);
        readXmlConfigurationFile(is);
        is.close();
    }

    /**
     * 读取ASC 格式配置信息文件
     * @param fname 文件名。
     * @throws Exception
     */
    public void readASCConfigurationFile(String fname) throws Exception
    {
        // The first line gives TSN and TCN; each later line is one channel. Its fields are net,
        // sta, loc, chan, station type, coordinate system, instrument type, lat, lon, elev, sample
        // rate, HAng, VAng, component count, calibration, calper, scale, zero count, pole count,
        // the zero pairs, the pole pairs, then the original type. For example, 1 zero and 2 poles
        // give 26 tokens.
        BufferedReader reader = new BufferedReader(new FileReader(fname));
        RTStationInfo rtSI = new RTStationInfo();
        RTResponse rtRsp = new RTResponse();
        String lineStr = "";
        lineStr = reader.readLine();
        StringTokenizer st = new StringTokenizer(lineStr);
        TSN = Integer.parseInt(st.nextToken());
        // TCN is taken from the header and not from the lines read, so it must match the channel
        // line count for the binary file to read back.
        TCN = Integer.parseInt(st.nextToken());
        while (true) {
            rtSI = new RTStationInfo();
            rtRsp = new RTResponse();
            // A blank or short line makes nextToken throw NoSuchElementException. That exception
            // propagates and leaves the earlier lines already in list.
            lineStr = reader.readLine();
            if (lineStr == null) {
                break;
            }
            st = new StringTokenizer(lineStr);
            rtSI.setNetworkCode(st.nextToken());
            rtSI.setStationCode(st.nextToken());
            rtSI.setAuxId(st.nextToken());
            rtSI.setChannelCode(st.nextToken());
            rtSI.setStationType(st.nextToken());
            rtSI.setCoordSys(st.nextToken());
            rtSI.setInstrumentType(st.nextToken());
            double lat = Double.parseDouble(st.nextToken());
            double lon = Double.parseDouble(st.nextToken());
            double elv = Double.parseDouble(st.nextToken());
            rtSI.setStationLocation(new Location(lat, lon, elv));
            rtSI.setSampleRate(Double.parseDouble(st.nextToken()));
            rtSI.setHAng(Double.parseDouble(st.nextToken()));
            rtSI.setVAng(Double.parseDouble(st.nextToken()));
            rtSI.setChannelComp(Integer.parseInt(st.nextToken()));

            rtRsp.setCalibFactor(Double.parseDouble(st.nextToken()));
            rtRsp.setCalper(Double.parseDouble(st.nextToken()));
            rtRsp.setScaleFactor(Double.parseDouble(st.nextToken()));

            int zeroNum = Integer.parseInt(st.nextToken());
            int poleNum = Integer.parseInt(st.nextToken());
            Complex[] zero = new Complex[zeroNum];
            Complex[] pole = new Complex[poleNum];
            for (int i = 0; i < zeroNum; i++) {
                zero[i] = new Complex(Double.parseDouble(st.nextToken()),
                                      Double.parseDouble(st.nextToken()));
            }
            for (int i = 0; i < poleNum; i++) {
                pole[i] = new Complex(Double.parseDouble(st.nextToken()),
                                      Double.parseDouble(st.nextToken()));
            }
            rtRsp.setZero(zero);
            rtRsp.setPole(pole);

            rtRsp.setOriginalType(Integer.parseInt(st.nextToken()));
            list.add(new RTOneChannelData(rtSI, rtRsp, null, null));
        }
    }

    /**
     * 读取二进制格式配置信息文件
     * @param fname
     * @return
     */
    public boolean readEventHeadInfoConfigurationFile(String fname)
    {
        // Reads the layout written by writeEventHeadInfoConfigurationFile. It appends TCN
        // channels, each with no waveform data. Any failure gives false, and the channels read
        // before it stay in list.
        try {
            GZIPInputStream gzipIn = new GZIPInputStream(new
                    FileInputStream(fname));
            ObjectInputStream ois = new ObjectInputStream(gzipIn);

            TSN = ois.readInt();
            TCN = ois.readInt();
            for (int i = 0; i < TCN; i++) {
                list.add(new RTOneChannelData((RTStationInfo) ois.
                                              readObject(), (RTResponse) ois.
                                              readObject(), null, null));
            }
            ois.close();
            gzipIn.close();
            return true;
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            return false;
        }
    }
    
    public void testReadEvtFile(String fname){
        // Get TimeSeries
        readEvtFile(fname);

    }

    /**
     * Builds a fresh RTEvtData and leaves this object untouched. A case-sensitive .xml suffix
     * selects the XML reader and any other name the text reader. The boolean from the binary write
     * is ignored.
     */
    public void generateRtsCfg(String txtFile, String srFile) throws Exception{
      		RTEvtData rtEvtData = new RTEvtData();
      		// Read the configuration file and save the configuration to the binary file.
      		if (txtFile.endsWith(".xml")) {
                rtEvtData.readXmlConfigurationFile(txtFile);
            } else {
                rtEvtData.readASCConfigurationFile(txtFile);
            }
      		rtEvtData.writeEventHeadInfoConfigurationFile(srFile);
    }

    public static void main(String[] args) throws Exception{

        // The single argument is the description file that readEvtFile expects; any other argument
        // count exits with -1.
        if(args.length != 1){
            System.out.println(
                "Usage: java  cn.org.ralrivel.seis.evtformat.RTEvtData wfdisc_file");
            System.exit(-1);

        }
        RTEvtData rtEvtData = new RTEvtData();
        rtEvtData.testReadEvtFile(args[0]);
    }

}
