/*
 * Reads DR24 packets from a serial stream, writes an ACK or NAK byte back for each, and turns good
 * packets into one DataFrame per channel. A packet is refused with NAK when its header gives no
 * channels, more than three, or a rate outside 1 to 1000, or when its checksum fails, and
 * readDataFrame then returns null. Channels are labelled Z, E, N in order through SiteInfo with
 * site 0.
 */
package cn.org.ralrivel.liss.port.geotech;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.PacketBytes;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Reads the one-second packets of a Geotech DR24 stream and answers each with ACK (0x06) or, on a
 * bad checksum, NAK (0x15). Big-endian: sync "DR24", packet number (u16), second (u32), sample
 * rate (u16), channel count (u8), flag (u8), the channels one after another as 24-bit samples,
 * then the 16-bit sum of all bytes after the sync.
 */
public class GeoTechInputStream implements DataFrameInput {
    static Logger logger = Logger.getLogger(GeoTechInputStream.class);
    static final byte[] SYNC = { 'D', 'R', '2', '4' };
    static final int ACK = 0x06, NAK = 0x15;
    private static final String[] compCode = { "Z", "E", "N" };
    private DataInputStream in;
    private OutputStream out;
    private String comPort;
    private SiteInfo siteInfo;

    public GeoTechInputStream(InputStream in, OutputStream out, String comPort, String[] chanDiscription) {
        this.in = new DataInputStream(in);
        this.out = out;
        this.comPort = comPort;
        siteInfo = new SiteInfo(chanDiscription, compCode);
    }

    /**
     * Returns null for a refused packet.
     */
    public DataFrame[] readDataFrame() throws IOException {
        byte[] b = new byte[10];
        PacketBytes.sync(in, SYNC);
        in.readFully(b);
        int packet = PacketBytes.be(b, 0, 2);
        long second = PacketBytes.be(b, 2, 4) & 0xffffffffL;
        int sampRate = PacketBytes.be(b, 6, 2);
        int chns = b[8] & 0xff;
        int flag = b[9] & 0xff;
        // These limits bound the body at 3 × 1000 × 3 + 2 bytes and keep every channel index
        // within compCode.
        if (chns < 1 || chns > compCode.length || sampRate < 1 || sampRate > 1000) {
            logger.warn(comPort + ": bad DR24 packet " + packet + " header");
            // The body after a refused header is not read; the next call starts again from the
            // sync search.
            answer(NAK);
            return null;
        }
        // Three bytes per sample plus the two checksum bytes at the end, e.g. 3 channels at 100 Hz
        // give 902 bytes.
        byte[] data = new byte[chns * sampRate * 3 + 2];
        in.readFully(data);
        if (PacketBytes.sum(b, data) != PacketBytes.be(data, data.length - 2, 2)) {
            logger.warn(comPort + ": DR24 packet " + packet + " checksum fail");
            answer(NAK);
            return null;
        }
        answer(ACK);
        DataFrame[] dfs = new DataFrame[chns];
        for (int c = 0; c < chns; c++) {
            dfs[c] = new DataFrame();
            dfs[c].data = new int[sampRate];
            for (int j = 0; j < sampRate; j++)
                dfs[c].data[j] = (PacketBytes.be(data, 3 * (c * sampRate + j), 3) << 8) >> 8;
            dfs[c].time = second;
            dfs[c].sampRate = sampRate;
            dfs[c].flag = flag;
            dfs[c].setChannelLocator(siteInfo.getChannelLocator(0, compCode[c]));
        }
        return dfs;
    }

    private void answer(int code) throws IOException {
        out.write(code);
        out.flush();
    }

    public void close() throws IOException {
        in.close();
    }
}
