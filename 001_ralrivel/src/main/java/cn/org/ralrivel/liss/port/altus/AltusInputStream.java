/*
 * Turns an Altus recorder's byte stream into one DataFrame array per packet. Each read hunts for
 * the sync marker through PacketBytes and reads the 8-byte header. It checks the channel count and
 * rate before sizing the payload, verifies the checksum over header and samples, and then splits
 * the channel-major samples into frames labelled Z, E and N through SiteInfo.
 */
package cn.org.ralrivel.liss.port.altus;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.PacketBytes;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Reads the one-second packets of an Altus recorder's serial stream, big-endian: sync 'A' 'L' 'T'
 * 'S', second (u32), sample rate (u16), channel count (u8), flag (u8), the channels one after
 * another as 32-bit samples, then the 16-bit sum of all bytes after the sync.
 */
public class AltusInputStream implements DataFrameInput {
    static Logger logger = Logger.getLogger(AltusInputStream.class);
    static final byte[] SYNC = { 'A', 'L', 'T', 'S' };
    private static final String[] compCode = { "Z", "E", "N" };
    private DataInputStream in;
    private String comPort;
    private SiteInfo siteInfo;

    public AltusInputStream(InputStream in, String comPort, String[] chanDiscription) {
        this.in = new DataInputStream(in);
        this.comPort = comPort;
        siteInfo = new SiteInfo(chanDiscription, compCode);
    }

    /**
     * Returns null for a packet with a bad header or checksum.
     */
    public DataFrame[] readDataFrame() throws IOException {
        byte[] b = new byte[8];
        PacketBytes.sync(in, SYNC);
        in.readFully(b);
        // Masked to unsigned, so second values above 2^31-1 stay positive.
        long second = PacketBytes.be(b, 0, 4) & 0xffffffffL;
        int sampRate = PacketBytes.be(b, 4, 2);
        int chns = b[6] & 0xff;
        int flag = b[7] & 0xff;
        // The check comes before the allocation, so the payload is at most 3 × 1000 × 4 + 2 =
        // 12002 bytes and a corrupt header cannot request a huge array.
        if (chns < 1 || chns > compCode.length || sampRate < 1 || sampRate > 1000) {
            logger.warn(comPort + ": bad Altus packet header, channels " + chns + " rate " + sampRate);
            return null;
        }
        byte[] data = new byte[chns * sampRate * 4 + 2];
        in.readFully(data);
        // The sum covers the 8 header bytes and every payload byte except the trailing 2-byte sum.
        // On a mismatch the packet is dropped and the next call resynchronises.
        if (PacketBytes.sum(b, data) != PacketBytes.be(data, data.length - 2, 2)) {
            logger.warn(comPort + ": Altus packet checksum fail");
            return null;
        }
        DataFrame[] dfs = new DataFrame[chns];
        for (int c = 0; c < chns; c++) {
            dfs[c] = new DataFrame();
            dfs[c].data = new int[sampRate];
            for (int j = 0; j < sampRate; j++)
                dfs[c].data[j] = PacketBytes.be(data, 4 * (c * sampRate + j), 4);
            dfs[c].time = second;
            dfs[c].sampRate = sampRate;
            dfs[c].flag = flag;
            // The channel index picks the component, so a two-channel packet yields Z and E.
            dfs[c].setChannelLocator(siteInfo.getChannelLocator(0, compCode[c]));
        }
        return dfs;
    }

    public void close() throws IOException {
        in.close();
    }
}
