/*
 * Builds, once at construction, a list of connection details for every station the shared station
 * service returns, and looks entries up by network and station code. It reads MonitorJApplet.sms,
 * so that field must be set before an instance is made. Each entry carries the codes, default DAS
 * settings, host and login data when present, coordinates and one channel locator per channel.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.seis.ChannelLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class NetworkInfo {
    static Logger logger = Logger.getLogger(NetworkInfo.class);
    
    private ArrayList<StationConnectionInfo> stationInfo = new ArrayList<StationConnectionInfo>();
    
    public NetworkInfo() {
        Collection<Station> stns = MonitorJApplet.sms.findAllStation();
        for (Station s : stns) {
            StationConnectionInfo sci = new StationConnectionInfo();
            // Stations missing either code are logged and left out, which keeps findStation's
            // equals calls free of null codes for entries built here.
            if (s.getBlockette050().getNetworkCode() == null || 
                    s.getBlockette050().getStation() == null) {
                logger.warn("Got invalid NN/SSSS, please station info in db");
                continue;
            }
            sci.setNetworkId(s.getBlockette050().getNetworkCode());
            sci.setStation(s.getBlockette050().getStation());
            // !!! Set default value here !!!
            sci.setDasType(0);
            sci.setMultiDas(false);
            // Without station info, the port, host, user and password are not set on the entry.
            if (s.getStationInfo() != null) {
                sci.setPort(s.getStationInfo().getPortNumber());
                sci.setIpAddress(s.getStationInfo().getHost());
                sci.setUser(s.getStationInfo().getUserName());
                sci.setPassword(s.getStationInfo().getPassword());
            }
            //store station's lat,lon
            sci.setLat(s.getBlockette050().getLatitude());
            sci.setLon(s.getBlockette050().getLongitude());
            //get chans for sn
            List<Channel> chs = MonitorJApplet.sms.findStationById(s.getId()).getChannel();
            ChannelLocator[] chans = new ChannelLocator[chs.size()];
            for (int i = 0 ; i < chans.length ; i++) {
                Channel ch = chs.get(i);
                chans[i] = new ChannelLocator(s.getBlockette050().getNetworkCode(), s.getBlockette050().getStation(),
                        ch.getBlockette052().getLocation(), ch.getBlockette052().getChannel());
            }
            sci.setChans(chans);
            
            stationInfo.add(sci);
        }
    }

    @Override
    public String toString() {
        // Each entry is followed by " , ", so two entries give "A , B , " and an empty list gives
        // an empty string.
        int size = stationInfo.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            sb.append(stationInfo.get(i) + " , ");
        }
        return sb.substring(0);
    }
    
    /**
     * Linear search that returns the first entry matching both codes, or null when none does.
     */
    public StationConnectionInfo findStation(String networkId, String station) {
        for (StationConnectionInfo e:stationInfo) {
            if (e.getNetworkId().equals(networkId) && e.getStation().equals(station)) {
                return e;
            }
        }
        return null;
    }

    /**
     * @return the stationInfo
     */
    public ArrayList<StationConnectionInfo> getStationInfo() {
        return stationInfo;
    }

    /**
     * @param stationInfo the stationInfo to set
     */
    public void setStationInfo(ArrayList<StationConnectionInfo> stationInfo) {
        this.stationInfo = stationInfo;
    }
}
