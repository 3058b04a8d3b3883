/*
 * Turns each TDE-324 packet read from a stream into one DataFrame. readDataFrame reads the STHEAD
 * and the Steim2 block, checks the header, and decodes into the reused samples buffer. It then
 * copies the header's sample count of values into a new frame. The decoder and the buffer are
 * shared across calls without locking, so calls must not overlap.
 */
package cn.org.ralrivel.liss.port.tde;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Reads the Steim2 packets a TDE-324 digitizer sends on its serial line: a 64-byte STHEAD and the
 * 448 bytes of seven Steim2 frames, one channel per packet. The channel is looked up by the
 * header's direction letter.
 */
public class TdeInputStream implements DataFrameInput {
    static Logger logger = Logger.getLogger(TdeInputStream.class);
    private static final String[] compCode = { "Z", "E", "N" };
    private DataInputStream in;
    private String comPort;
    private SiteInfo siteInfo;
    private TDEStreamData streamData = new TDEStreamData();
    /**
     * Caps the samples per packet at 8192; a header asking for more is rejected before decoding.
     */
    private int[] samples = new int[8192];

    public TdeInputStream(InputStream in, String comPort, String[] chanDiscription) {
        this.in = new DataInputStream(in);
        this.comPort = comPort;
        siteInfo = new SiteInfo(chanDiscription, compCode);
    }

    /**
     * Returns null for a packet that does not decode.
     */
    public DataFrame[] readDataFrame() throws IOException {
        TDEStreamData.STHEAD header = new TDEStreamData.STHEAD();
        header.readFully(in);
        // The Steim2 block is read before the header is checked, so a rejected packet's data is
        // not left for the next call.
        int[] raw = streamData.getSteim2Data(in);
        int n = header.getSamplesNum();
        // A non-positive rate is rejected as well, since the frame would carry no usable timing.
        if (n > samples.length || header.getSsampRate() <= 0) {
            logger.warn(comPort + ": bad TDE packet header " + header);
            return null;
        }
        try {
            streamData.decodeSteim2Data(raw, samples);
        } catch (TDEStreamData.SteimException ex) {
            logger.warn(comPort + ": " + ex.getMessage());
            return null;
        }
        DataFrame df = new DataFrame();
        df.flag = header.getCaliFlag();
        df.time = header.getUtcTime();
        df.ns = header.getNanoSec();
        df.sampRate = header.getSsampRate();
        df.data = new int[n];
        // Copying is needed because samples is overwritten by the next call.
        System.arraycopy(samples, 0, df.data, 0, n);
        // The site index is always 0; the channel is chosen by the header's direction letter among
        // Z, E and N.
        df.setChannelLocator(siteInfo.getChannelLocator(0, header.getDirection()));
        return new DataFrame[] { df };
    }

    public void close() throws IOException {
        in.close();
    }
}
