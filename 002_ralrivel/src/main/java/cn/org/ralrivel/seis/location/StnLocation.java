/*
 * Serializable bean for one station's identity, coordinates and source distance, filled and read
 * through its accessors.
 */
package cn.org.ralrivel.seis.location;

import java.io.Serializable;

/**
 * Position of one station used in a location: latitude and longitude in degrees, altitude in km,
 * and its distance from the source.
 */
public class StnLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * net and sta are package-visible, so code in this package can set them without the setters.
     */
    String net;
    String sta;
    private double lat;
    private double lon;
    /**
     * In km, unlike the metre elevations of the ISF station file.
     */
    private double alt;
    private double delta;

    public StnLocation() {
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }
}
