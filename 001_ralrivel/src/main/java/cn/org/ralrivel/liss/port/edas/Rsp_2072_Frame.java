/*
 * Accepts only a parsed 0x2072 frame with at least two body bytes and reads its site id from the
 * first two, sign-extended from 16 bits, so ff ff gives -1.
 */
package cn.org.ralrivel.liss.port.edas;

/**
 * The digitizer's answer to 0x1072: its site id as a little-endian short.
 */
public class Rsp_2072_Frame {
    private final int siteID;

    public Rsp_2072_Frame(GenericFrame frame) throws FrameParseException {
        if (frame.getCmd() != GenericFrame.CMD_RSP_SITE_ID || frame.getBody().length < 2)
            throw new FrameParseException("not a 0x2072 frame: " + frame);
        siteID = (short) GenericFrame.word(frame.getBody(), 0);
    }

    public int getSiteID() {
        return siteID;
    }

    public String toString() {
        return "Rsp_2072 siteID=" + siteID;
    }
}
