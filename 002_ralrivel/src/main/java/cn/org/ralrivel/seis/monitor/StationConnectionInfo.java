/*
 * Holds the connection settings and position of one station as a plain bean, with a getter and
 * setter for each field. toString gives a one-line summary. No setter checks its value; each
 * stores whatever it is given.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.seis.ChannelLocator;

/**
 * How to reach one station: its codes, the address and login of its DAS or IP box, its place and
 * its channels.
 */
public class StationConnectionInfo {
    private String networkId;
    private String station;
    private int dasType;
    private boolean multiDas;
    private int port;
    private String ipAddress;
    private String user;
    private String password;
    private double lat;
    private double lon;
    /**
     * Starts empty rather than null, so toString can read its length before setChans is called.
     */
    private ChannelLocator[] chans = new ChannelLocator[0];

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public int getDasType() {
        return dasType;
    }

    public void setDasType(int dasType) {
        this.dasType = dasType;
    }

    public boolean isMultiDas() {
        return multiDas;
    }

    public void setMultiDas(boolean multiDas) {
        this.multiDas = multiDas;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public ChannelLocator[] getChans() {
        return chans;
    }

    public void setChans(ChannelLocator[] chans) {
        this.chans = chans;
    }

    /**
     * Format: network/station ip:port (lat,lon) N chans; strings that were never set print as
     * null.
     */
    public String toString() {
        return networkId + "/" + station + " " + ipAddress + ":" + port + " (" + lat + "," + lon + ") "
                + chans.length + " chans";
    }
}
