/*
 * Static byte helpers for the packet readers. They resynchronise on a marker, sum the header and
 * payload bytes, and assemble unsigned fields in either byte order.
 */
package cn.org.ralrivel.liss.port;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * What the Altus, DR24 and TYT packet readers share: the hunt for the sync bytes, the 16-bit byte
 * sum and the reads of big- and little-endian fields.
 */
public class PacketBytes {

    /**
     * Reads byte by byte until the whole of sync has come.
     */
    public static void sync(DataInputStream in, byte[] sync) throws IOException {
        for (int i = 0; i < sync.length;) {
            byte b = in.readByte();
            // A mismatched byte may still begin a new marker, so matching restarts at 1 instead of
            // 0. For example, with the marker ALTS the input AALTS ends after the second A starts
            // a fresh match.
            i = b == sync[i] ? i + 1 : (b == sync[0] ? 1 : 0);
        }
    }

    /**
     * The 16-bit sum of the bytes of head and of data less its last two (the sum sent).
     */
    public static int sum(byte[] head, byte[] data) {
        int sum = 0;
        for (int i = 0; i < head.length; i++)
            sum += head[i] & 0xff;
        for (int i = 0; i < data.length - 2; i++)
            sum += data[i] & 0xff;
        // Masked to 16 bits to match a 2-byte checksum field.
        return sum & 0xffff;
    }

    public static int be(byte[] b, int off, int n) {
        int v = 0;
        for (int i = 0; i < n; i++)
            v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    public static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = 0; i < n; i++)
            v |= (b[off + i] & 0xff) << (8 * i);
        return v;
    }
}
