/*
 * Mutable carrier of one channel's decoded samples from a digitizer packet, filled field by field
 * by readers such as AltusInputStream.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.seis.ChannelLocator;

/**
 * One channel's samples of one digitizer frame: start time in seconds plus nanoseconds, sample
 * rate in Hz, the calibration/trigger flag and the site the frame came from.
 */
public class DataFrame {
    public int[] data;
    public int flag;
    public int siteID;
    public long time;
    public long ns;
    public int sampRate;
    /**
     * Starts as a new ChannelLocator, so it is non-null unless null is set explicitly.
     */
    private ChannelLocator channelLocator = new ChannelLocator();

    public ChannelLocator getChannelLocator() {
        return channelLocator;
    }

    public void setChannelLocator(ChannelLocator channelLocator) {
        this.channelLocator = channelLocator;
    }

    public String toString() {
        // A null sample array is reported as zero samples instead of failing.
        return channelLocator + " time=" + time + " ns=" + ns + " sampRate=" + sampRate
                + " samples=" + (data == null ? 0 : data.length) + " flag=" + flag + " siteID=" + siteID;
    }
}
