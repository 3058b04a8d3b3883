package cn.org.ralrivel.liss.port.geotech;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.SiteInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Reads the one-second packets of a Geotech DR24 stream and answers each with ACK (0x06) or, on a
 * bad checksum, NAK (0x15). Big-endian: sync 0x44 0x52 0x32 0x34 ("DR24"), packet number (u16),
 * second (u32), sample rate (u16), channel count (u8), flag (u8), the channels one after another
 * as 24-bit samples, then the 16-bit sum of all bytes after the sync.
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
    private int sum;

    public GeoTechInputStream(InputStream in, OutputStream out, String comPort, String[] chanDiscription) {
        this.in = new DataInputStream(in);
        this.out = out;
        this.comPort = comPort;
        siteInfo = new SiteInfo(chanDiscription, compCode);
    }

    private int read(int bytes) throws IOException {
        int v = 0;
        for (int i = 0; i < bytes; i++) {
            int b = in.readUnsignedByte();
            sum += b;
            v = (v << 8) | b;
        }
        return v;
    }

    /**
     * Returns null for a refused packet.
     */
    public DataFrame[] readDataFrame() throws IOException {
        for (int i = 0; i < SYNC.length;) {
            byte b = in.readByte();
            i = b == SYNC[i] ? i + 1 : (b == SYNC[0] ? 1 : 0);
        }
        sum = 0;
        int packet = read(2);
        long second = read(4) & 0xffffffffL;
        int sampRate = read(2);
        int chns = read(1);
        int flag = read(1);
        if (chns < 1 || chns > compCode.length || sampRate < 1 || sampRate > 1000) {
            logger.warn(comPort + ": bad DR24 packet " + packet + " header");
            answer(NAK);
            return null;
        }
        DataFrame[] dfs = new DataFrame[chns];
        for (int c = 0; c < chns; c++) {
            dfs[c] = new DataFrame();
            dfs[c].data = new int[sampRate];
            for (int j = 0; j < sampRate; j++)
                dfs[c].data[j] = (read(3) << 8) >> 8;
            dfs[c].time = second;
            dfs[c].sampRate = sampRate;
            dfs[c].flag = flag;
            dfs[c].setChannelLocator(siteInfo.getChannelLocator(0, compCode[c]));
        }
        if ((sum & 0xffff) != in.readUnsignedShort()) {
            logger.warn(comPort + ": DR24 packet " + packet + " checksum fail");
            answer(NAK);
            return null;
        }
        answer(ACK);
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
