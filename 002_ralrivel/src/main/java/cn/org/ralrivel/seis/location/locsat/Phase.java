/*
 * Holds one datum line of a LocSAT data file, filled either from a picked phase relative to an
 * origin time or from a text line. format writes the seven fields in the same order that
 * parse(String) reads them back. A picked phase always becomes a time datum with a 0.1 s error,
 * and its weight decides whether it is defining.
 */
package cn.org.ralrivel.seis.location.locsat;

import cn.org.ralrivel.seis.location.StationMapping;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Datum line of the LocSAT data file: id, station, phase, data type ("t" time, "a" azimuth, "s"
 * slowness), datum, its standard error and "d" (defining) or "n". A time datum is in seconds
 * after the header's origin time.
 */
public class Phase {
    private int id;
    private String stationCode;
    private String phase;
    private String dataType = "t";
    private float datum;
    private float stdErr;
    private String arrivalType = "d";

    /** A time datum of p; only phases of weight 1 are defining. */
    public void parse(Date origin, int id, cn.org.ralrivel.seis.Phase p, StationMapping smap) {
        this.id = id;
        // With no mapping, or a mapping that returns null, the series' own station code is kept.
        String code = smap == null ? null : smap.getStation(p.getNetCode(), p.getStationCode());
        stationCode = code != null ? code : p.getStationCode();
        phase = p.getPhaseName();
        dataType = "t";
        // Milliseconds between pick and origin become seconds, e.g. a pick 12500 ms after the
        // origin gives 12.5; a pick before the origin gives a negative datum.
        datum = (float) ((p.getPhaseTime().getTime() - origin.getTime()) / 1000.0);
        stdErr = 0.1f;
        arrivalType = p.getWeight() == 1 ? "d" : "n";
    }

    /**
     * Reads seven whitespace-separated tokens in format's order; a missing token or a malformed
     * number throws, and the fields read before the failure keep their new values.
     */
    public void parse(String line) {
        StringTokenizer st = new StringTokenizer(line);
        id = Integer.parseInt(st.nextToken());
        stationCode = st.nextToken();
        phase = st.nextToken();
        dataType = st.nextToken();
        datum = Float.parseFloat(st.nextToken());
        stdErr = Float.parseFloat(st.nextToken());
        arrivalType = st.nextToken();
    }

    public String format() {
        return String.format("%5d %-6s %-8s %s %12.3f %7.3f %s", id, stationCode, phase, dataType, datum, stdErr, arrivalType);
    }

    public int getId() {
        return id;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getPhase() {
        return phase;
    }

    public String getDataType() {
        return dataType;
    }

    public float getDatum() {
        return datum;
    }

    public float getStdErr() {
        return stdErr;
    }

    public String getArrivalType() {
        return arrivalType;
    }
}
