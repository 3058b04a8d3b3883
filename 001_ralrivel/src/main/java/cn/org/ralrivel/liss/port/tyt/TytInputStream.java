/*
 * Turns each TYT packet read from a stream into one DataFrame per channel. readDataFrame waits for
 * the sync pair and reads the 10-byte header, then checks it. It reads the sample block and
 * checksum in one piece, verifies the sum, and splits the interleaved 24-bit values by channel.
 * Channel names come from SiteInfo, keyed by the packet's site number and the component letter at
 * the channel's position.
 */
package cn.org.ralrivel.liss.port.tyt;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.PacketBytes;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Reads the one-second packets of a TYT digitizer, little-endian: sync 0xEB 0x90, site (u8),
 * flag (u8), second (u32), sample rate (u16), channel count (u16), the samples interleaved
 * (Z E N Z E N ...) as 24-bit values, then the 16-bit sum of all bytes after the sync.
 */
public class TytInputStream implements DataFrameInput {
    static Logger logger = Logger.getLogger(TytInputStream.class);
    static final byte[] SYNC = { (byte) 0xeb, (byte) 0x90 };
    private static final String[] compCode = { "Z", "E", "N" };
    private DataInputStream in;
    private String comPort;
    private SiteInfo siteInfo;

    public TytInputStream(InputStream in, String comPort, String[] chanDiscription) {
        this.in = new DataInputStream(in);
        this.comPort = comPort;
        siteInfo = new SiteInfo(chanDiscription, compCode);
    }

    /**
     * Returns null for a packet with a bad header or checksum.
     */
    public DataFrame[] readDataFrame() throws IOException {
        byte[] b = new byte[10];
        // Each call looks for the sync pair before reading the header.
        PacketBytes.sync(in, SYNC);
        in.readFully(b);
        int site = b[0] & 0xff;
        int flag = b[1] & 0xff;
        long second = PacketBytes.le(b, 2, 4) & 0xffffffffL;
        int sampRate = PacketBytes.le(b, 6, 2);
        int chns = PacketBytes.le(b, 8, 2);
        // At most three channels, because each one takes its letter from compCode. The rate cap
        // bounds the block to 3 × 1000 × 3 + 2 = 9002 bytes.
        if (chns < 1 || chns > compCode.length || sampRate < 1 || sampRate > 1000) {
            logger.warn(comPort + ": bad TYT packet header");
            return null;
        }
        // For example, 3 channels at 50 Hz give 3 × 50 × 3 + 2 = 452 bytes: 450 of samples and 2
        // of checksum.
        byte[] data = new byte[chns * sampRate * 3 + 2];
        in.readFully(data);
        if (PacketBytes.sum(b, data) != PacketBytes.le(data, data.length - 2, 2)) {
            logger.warn(comPort + ": TYT packet checksum fail");
            return null;
        }
        DataFrame[] dfs = new DataFrame[chns];
        for (int c = 0; c < chns; c++) {
            dfs[c] = new DataFrame();
            dfs[c].data = new int[sampRate];
            for (int j = 0; j < sampRate; j++)
                dfs[c].data[j] = (PacketBytes.le(data, 3 * (j * chns + c), 3) << 8) >> 8;
            // All channels share the packet's whole second and flag; no nanoseconds are set.
            dfs[c].time = second;
            dfs[c].sampRate = sampRate;
            dfs[c].flag = flag;
            dfs[c].siteID = site;
            dfs[c].setChannelLocator(siteInfo.getChannelLocator(site, compCode[c]));
        }
        return dfs;
    }

    public void close() throws IOException {
        in.close();
    }
}
