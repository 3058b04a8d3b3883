package cn.org.ralrivel.liss.port.tyt;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.SiteInfo;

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
    static final int[] SYNC = { 0xeb, 0x90 };
    private static final String[] compCode = { "Z", "E", "N" };
    private InputStream in;
    private String comPort;
    private SiteInfo siteInfo;
    private int sum;

    public TytInputStream(InputStream in, String comPort, String[] chanDiscription) {
        this.in = in;
        this.comPort = comPort;
        siteInfo = new SiteInfo(chanDiscription, compCode);
    }

    private int read(int bytes) throws IOException {
        int v = 0;
        for (int i = 0; i < bytes; i++) {
            int b = in.read();
            if (b < 0)
                throw new java.io.EOFException();
            sum += b;
            v |= b << (8 * i);
        }
        return v;
    }

    /**
     * Returns null for a packet with a bad checksum or header.
     */
    public DataFrame[] readDataFrame() throws IOException {
        for (int i = 0; i < SYNC.length;) {
            int b = in.read();
            if (b < 0)
                throw new java.io.EOFException();
            i = b == SYNC[i] ? i + 1 : (b == SYNC[0] ? 1 : 0);
        }
        sum = 0;
        int site = read(1);
        int flag = read(1);
        long second = read(4) & 0xffffffffL;
        int sampRate = read(2);
        int chns = read(2);
        if (chns < 1 || chns > compCode.length || sampRate < 1 || sampRate > 1000) {
            logger.warn(comPort + ": bad TYT packet header");
            return null;
        }
        DataFrame[] dfs = new DataFrame[chns];
        for (int c = 0; c < chns; c++) {
            dfs[c] = new DataFrame();
            dfs[c].data = new int[sampRate];
            dfs[c].time = second;
            dfs[c].sampRate = sampRate;
            dfs[c].flag = flag;
            dfs[c].siteID = site;
            dfs[c].setChannelLocator(siteInfo.getChannelLocator(site, compCode[c]));
        }
        for (int j = 0; j < sampRate; j++)
            for (int c = 0; c < chns; c++)
                dfs[c].data[j] = (read(3) << 8) >> 8;
        int check = sum & 0xffff;
        if (check != read(2)) {
            logger.warn(comPort + ": TYT packet checksum fail");
            return null;
        }
        return dfs;
    }

    public void close() throws IOException {
        in.close();
    }
}
