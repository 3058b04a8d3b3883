package cn.org.ralrivel.liss.port.altus;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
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
     * Returns null for a packet with a bad checksum or channel count.
     */
    public DataFrame[] readDataFrame() throws IOException {
        for (int i = 0; i < SYNC.length;) {
            byte b = in.readByte();
            i = b == SYNC[i] ? i + 1 : (b == SYNC[0] ? 1 : 0);
        }
        int sum = 0;
        long second = in.readInt() & 0xffffffffL;
        int sampRate = in.readUnsignedShort();
        int chns = in.readUnsignedByte();
        int flag = in.readUnsignedByte();
        for (int i = 0; i < 4; i++)
            sum += (int) (second >> (8 * i)) & 0xff;
        sum += (sampRate & 0xff) + (sampRate >> 8) + chns + flag;
        if (chns < 1 || chns > compCode.length || sampRate < 1 || sampRate > 1000) {
            logger.warn(comPort + ": bad Altus packet header, channels " + chns + " rate " + sampRate);
            return null;
        }
        DataFrame[] dfs = new DataFrame[chns];
        for (int c = 0; c < chns; c++) {
            dfs[c] = new DataFrame();
            dfs[c].data = new int[sampRate];
            for (int j = 0; j < sampRate; j++) {
                int v = in.readInt();
                dfs[c].data[j] = v;
                sum += (v & 0xff) + ((v >> 8) & 0xff) + ((v >> 16) & 0xff) + ((v >>> 24) & 0xff);
            }
            dfs[c].time = second;
            dfs[c].sampRate = sampRate;
            dfs[c].flag = flag;
            dfs[c].setChannelLocator(siteInfo.getChannelLocator(0, compCode[c]));
        }
        if ((sum & 0xffff) != in.readUnsignedShort()) {
            logger.warn(comPort + ": Altus packet checksum fail");
            return null;
        }
        return dfs;
    }

    public void close() throws IOException {
        in.close();
    }
}
