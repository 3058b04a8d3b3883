/*
 * Builds and parses EDAS frames as byte arrays: buildFrame prepends the head and appends the
 * checksum, while buildGenericFrame parses from just after the head, so a caller must have found
 * and skipped the head first. The two static helpers make the site-id request and the 3-channel
 * data request, and subclasses such as GenericDataFrame reuse the parsed fields. word reads every
 * 16-bit field little-endian.
 */
package cn.org.ralrivel.liss.port.edas;

import java.io.ByteArrayOutputStream;

/**
 * An EDAS frame as it follows the frame head bf 13 97 74: site id, command and length as
 * little-endian shorts, length - 2 body bytes, then a checksum word that makes all little-endian
 * words of the frame add up to zero. Command frames to the digitizer are 0x1xxx, its answers
 * 0x2xxx, data frames 0x55xx.
 */
public class GenericFrame {
    public static final int[] frameHead = { 0xbf, 0x13, 0x97, 0x74 };
    public static final int CMD_REQ_SITE_ID = 0x1072;
    public static final int CMD_RSP_SITE_ID = 0x2072;
    public static final int CMD_REQ_DATA = 0x1012;
    /** Body of a data request: one 3-channel second of data. */
    public static final int REQ_DATA_3C = 0x3c;

    protected int siteID;
    protected int cmd;
    protected int length;
    protected byte[] body;
    protected int checkSum;

    /**
     * Reads the frame at buf[off]; a frame whose length runs past the buffer keeps the bytes
     * that are there.
     */
    public static GenericFrame buildGenericFrame(byte[] buf, int off) {
        GenericFrame frame = new GenericFrame();
        // siteID is sign-extended from 16 bits; cmd and length are not.
        frame.siteID = (short) word(buf, off);
        frame.cmd = word(buf, off + 2);
        frame.length = word(buf, off + 4);
        // Clamped to the bytes present and never negative, so length 0 or a truncated buffer gives
        // a short or empty body instead of an exception; at least six bytes must follow off.
        int bodyLen = Math.max(0, Math.min(frame.length - 2, buf.length - off - 6));
        frame.body = new byte[bodyLen];
        System.arraycopy(buf, off + 6, frame.body, 0, bodyLen);
        // The checksum sits at off + 6 + (length - 2) and is read only when both its bytes are in
        // buf, else it stays 0; with length 8 the body fills off+6 to off+11 and the checksum
        // off+12 and off+13.
        if (off + 6 + frame.length <= buf.length)
            frame.checkSum = word(buf, off + 4 + frame.length);
        return frame;
    }

    static int word(byte[] buf, int off) {
        return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8);
    }

    /**
     * A whole frame, head and checksum included.
     */
    public static byte[] buildFrame(int siteID, int cmd, byte[] body) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 0; i < frameHead.length; i++)
            bos.write(frameHead[i]);
        int length = body.length + 2;
        // The head is written but not summed; only these three words and the body enter the
        // checksum.
        int[] words = { siteID & 0xffff, cmd & 0xffff, length };
        int sum = 0;
        for (int i = 0; i < words.length; i++) {
            bos.write(words[i]);
            bos.write(words[i] >> 8);
            sum += words[i];
        }
        bos.write(body, 0, body.length);
        // Summed as little-endian words; with an odd body length the last byte is left out of the
        // sum.
        for (int i = 0; i + 1 < body.length; i += 2)
            sum += word(body, i);
        // For the site-id request (site 0, cmd 0x1072, length 2) the sum is 0x1074 and the
        // checksum 0xEF8C, written low byte first.
        sum = -sum & 0xffff;
        bos.write(sum);
        bos.write(sum >> 8);
        return bos.toByteArray();
    }

    /** Asks the digitizer for its site id (answered by 0x2072). */
    public static byte[] build_1072_Frame() {
        return buildFrame(0, CMD_REQ_SITE_ID, new byte[0]);
    }

    /** Asks site siteId for the next 3-channel data frame; second 0 means the latest one. */
    public static byte[] build_1012_3C_Frame(int siteId, int second) {
        // Six bytes: the 3-channel code, a zero, then second little-endian, so the frame's length
        // word is 8.
        byte[] body = { REQ_DATA_3C, 0, (byte) second, (byte) (second >> 8), (byte) (second >> 16),
                (byte) (second >> 24) };
        return buildFrame(siteId, CMD_REQ_DATA, body);
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getBody() {
        return body;
    }

    public String toString() {
        return "siteID=" + siteID + " cmd=0x" + Integer.toHexString(cmd) + " length=" + length;
    }
}
