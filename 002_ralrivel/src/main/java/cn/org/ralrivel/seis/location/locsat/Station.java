/*
 * Holds one line of a LocSAT station file, built from a time series' station location and written
 * out by format.
 */
package cn.org.ralrivel.seis.location.locsat;

import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.seis.location.StationMapping;

/**
 * Line of the LocSAT station file: code, latitude, longitude and elevation (km).
 */
public class Station {
    private String stationCode;
    private double lat;
    private double lon;
    private double elev;

    /** The code is the mapped one when smap knows the station. */
    public void parse(TimeSeries ts, StationMapping smap) {
        // A null smap, or one that does not know the station, keeps the series' own code.
        String code = smap == null ? null : smap.getStation(ts.getNetworkCode(), ts.getStationCode());
        stationCode = code != null ? code : ts.getStationCode();
        Location loc = ts.getStationLocation();
        lat = loc.getLatitude();
        lon = loc.getLongtitude();
        // The altitude is stored as given, with no unit change.
        elev = loc.getAltitude();
    }

    public String format() {
        return String.format("%-6s %9.4f %10.4f %7.4f", stationCode, lat, lon, elev);
    }
}
