/*
 * Reads binary frames from an input stream, finds each one by a four-byte sync pattern, and turns
 * it into one DataFrame per channel. readDataFrame runs the steps in order: wait for input, scan
 * for the sync bytes, and read the six-byte common header into the shared buffer. It then picks a
 * path by the command word: Steim2, bit-packed deltas, raw 16/24-bit samples, or a command
 * response. Each path reads the rest of the frame into the same buffer, and the data paths verify
 * a 16-bit word sum. Header fields are instance state overwritten by every frame, so the header
 * readers must run before the decoders that consume them. An optional ReqThread writes poll frames
 * to a separate output stream about once a second.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.BitInputStream;
import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.liss.port.CmdResponseManager;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.SiteInfo;
import cn.org.ralrivel.liss.port.TimeInDataFrame;
import cn.org.ralrivel.util.EdasSteim2;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.log4j.Logger;

public class DataFrameInputStream implements DataFrameInput {
    static Logger logger = Logger.getLogger(DataFrameInputStream.class);
    private final static short CMD_DATA_FLAG_24_STEIM2 = 0x55dd;
    private final static short CMD_DATA_FLAG_24_COMPRESS = (short) 0x55cc;
    private final static short CMD_DATA_FLAG_24_3_SR_01 = (short) 0x55bb;
    private final static short CMD_DATA_FLAG_24_3_SR_50 = (short) 0x55aa;
    private final static short CMD_DATA_FLAG_16_3_SR_50 = (short) 0x5555;
    private final static short CMD_DATA_FLAG_24_TDE = (short) 0x8080;
    /**
     * Component code by channel index 0, 1, 2. A channel count above three would index past this
     * array, so handleSteim2Data rejects such frames.
     */
    private final static String[] compCode = {"Z", "E", "N"};
    InputStream in;
    String comPort;

    private int samps;
    private int sampRate;
    private int chns;
    /**
     * Sync bytes, matched in this order by findFrameHead; they are never stored in buffer, so
     * buffer offset 0 is the first common-header byte.
     */
    private static final int[] frameHead = {0xbf, 0x13, 0x97, 0x74};
    private int headLen = frameHead.length;
    private int totalFrameLength;
    /**
     * These lengths are absolute offsets in buffer: the common header ends at 6, the compressed
     * header at 10, the raw-format small header at 12 and the Steim2 header at 14.
     */
    private int commonHeaderLength = 6;
    private int compressHeaderLength = 10;
    private int steim2HeaderLength = 14;
    private int localCheckSumLen = 12;
    /**
     * Ring of the last four bytes read, used only by findFrameHead.
     */
    private int[] head = new int[4];

    private short siteID;
    private short cmd;
    private short length;
    private int second;
    private byte flag;
    private byte localCheckSum;
    private byte[] chn1, chn2, chn3;
    private short checkSum;

    /**
     * 4096 bytes holds the largest accepted frame, since handleCommonHeader caps length at 0x800,
     * giving 2048 + 6 bytes.
     */
    private byte[] buffer;
    private int threshHold;
    private SiteInfo siteInfo = null;
    private LogLostManager logLostManager = new LogLostManager();
    /**
     * -1 means no site id has been seen yet. While it stays -1, requestNewDataFrame() sends 1072
     * frames instead of polling.
     */
    private int original_site_id = -1;
    /**
     * Besides carrying poll requests, a non-null value makes validLocalCheckSum accept every
     * header.
     */
    private OutputStream req_os = null;
    private int chanDiscriptionNum = 1;

    public DataFrameInputStream(InputStream in, String comPort, String[] chanDiscription) {
        this.in = in;
        this.comPort = comPort;

        samps = 50;
        sampRate = 50;
        chns = 3;
        totalFrameLength = 464;

        // With the default 464-byte frame: (464 + 4) * 2 = 936 bytes, room for two frames with
        // their sync bytes.
        threshHold = (totalFrameLength + frameHead.length) * 2;

        buffer = new byte[4096];
        siteInfo = new SiteInfo(chanDiscription, compCode);
        chanDiscriptionNum = chanDiscription.length;
    }

    public int get_original_site_id() {
        return original_site_id;
    }

    public final DataFrame[] readDataFrame() throws IOException {
        // Stays null for rejected frames and for command responses, so the caller gets null in
        // both cases.
        DataFrame[] dfs = (DataFrame[]) null;

        if (!hasEnoughData())
            return null;
        if (!findFrameHead())
            return null;
        if (!handleCommonHeader())
            return null;
        // The && order matters: the header handler reads the rest of the frame into buffer before
        // validCheckSum sums it. The decoder runs only when both succeed.
        if (cmd == CMD_DATA_FLAG_24_STEIM2 && handleSteim2Data() && validCheckSum()) {
            dfs = decodeSteim2(buffer, steim2HeaderLength, totalFrameLength - steim2HeaderLength - 2);
        } else if (cmd == CMD_DATA_FLAG_24_COMPRESS && handleCompressData() && validCheckSum()) {
            dfs = decompress(buffer, compressHeaderLength, length);
            /** triggered frames are also passed on as command responses */
            if (siteID >= 50) {
                try {
                    CmdResponseManager.addCmdResponse(comPort, new GenericDataFrame(GenericFrame.buildGenericFrame(buffer, 0)));
                } catch (FrameParseException ex) {
                    logger.warn(ex.getMessage(), ex);
                }
            }
        } else if (cmd == CMD_DATA_FLAG_24_3_SR_01 ||
                cmd == CMD_DATA_FLAG_24_3_SR_50 ||
                cmd == CMD_DATA_FLAG_24_TDE ||
                cmd == CMD_DATA_FLAG_16_3_SR_50) {
            // These formats first complete a 12-byte small header and check its byte sum, then
            // read the samples and trailing checksum.
            if (readSmallHeader() &&
                validLocalCheckSum() &&
                readDataAndCheckSum() &&
                validCheckSum()) {
                dfs = decodeUncompressData(buffer, localCheckSumLen, totalFrameLength - localCheckSumLen);
            }
        } else {
            // Any other command word is treated as a command response; dfs stays null.
            handleCommandResponse();
        }

        if (logLostManager != null && dfs != null) {
            for (int i = 0; i < dfs.length; i++) {
                LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
                // Milliseconds since the epoch, e.g. time 1000 s and ns 500000000 give 1000000 +
                // 500 = 1000500.
                timeInfo.date = dfs[i].time * 1000 + dfs[i].ns / 1000000;
                // Frame span in ms, e.g. 50 samples at 50 Hz gives 1000. A zero rate yields 0, so
                // it never divides by zero.
                timeInfo.length = dfs[i].sampRate > 0 ? dfs[i].data.length * 1000 / dfs[i].sampRate : 0;
                logLostManager.log(dfs[i].getChannelLocator(), timeInfo);
            }
        }
        
        if (dfs != null && dfs[0].getChannelLocator().getStationCode().equals(""))
        	logger.warn(comPort+": got unknown ChannelLocator, may be need to config chanDisc.");
        return dfs;
    }

    public void setLogLostManager(LogLostManager logLostManager) {
        this.logLostManager = logLostManager;
    }

    /**
     * Reads one byte at a time into head at slot firstIdx, which cycles 0..3. After each byte it
     * reads the ring from the slot after the newest, oldest byte first, and compares it to
     * frameHead. Example: bf,13,97,74 arriving into slots 0..3 leaves firstIdx at 3, so the check
     * reads slots 0,1,2,3 and matches. It returns false only when the stream ends.
     */
    private boolean findFrameHead() throws IOException {
        int i = 0;
        int ret;
        int firstIdx = 0;
        boolean found = false;

        // Clearing the ring stops bytes left from the previous frame from completing a false
        // match.
        for (i = 0; i < headLen; i++)
            head[i] = 0;

        while ((ret = in.read()) != -1) {
            head[firstIdx % headLen] = ret;
            for (i = firstIdx; i < firstIdx + headLen; i++) {
                if (head[((i + 1) % headLen)] != frameHead[i - firstIdx]) {
                    found = false;
                    break;
                } else {
                    found = true;
                }
            }
            if (found) {
                break;
            }
            firstIdx++;
            firstIdx = firstIdx % headLen;
        }

        if (!found) {
            // siteID here is still the value from the previous frame.
            logger.warn(siteInfo.getChannelLocator(siteID, "Z").getStationCode()+" has enough data to read, but I can't found Frame Header \"bf,13,97,74\".");
        }
        return found;
    }

    /**
     * Polls available() about every millisecond, for up to 3000 rounds, stopping early once
     * threshHold bytes are buffered. It returns true both when the threshold is reached and when
     * the rounds run out, so reading then proceeds and may block.
     */
    private boolean hasEnoughData() throws IOException {
        int delay = 3000;
        int count = 0;
        int ac = 0;

        while (delay != 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                ;
            }
            ac = in.available();

            if (ac >= threshHold)
                break;

            // From the 1000th round on, any round that finds nothing buffered throws, ending the
            // wait with an error.
            if (count++ > 998 && in.available() == 0)
                throw new IOException("Should have data available");

            delay--;
        }

        delay = 3000 - delay;

        return true;
    }

    public int getTotalChannels() {
        return siteInfo.getChannalSize();
    }

    public void close() {
        try {
            in.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Parses three little-endian shorts from buffer[0..5]: site id, command word and length.
     * siteID keeps only site id % 2, e.g. 7 gives 1 and 6 gives 0.
     */
    private boolean handleCommonHeader() throws IOException {
        readFully(buffer, 0, commonHeaderLength);

        LittleEndianInputStream di = new LittleEndianInputStream(new ByteArrayInputStream(buffer, 0, commonHeaderLength));

        original_site_id = di.readShort();
        int site_id_tmp = original_site_id;
        siteID = (short) (site_id_tmp % 2);

        if (logger.isDebugEnabled()) {
            logger.debug("SiteID: " + siteID);
        }

        cmd = di.readShort();

        if (logger.isDebugEnabled()) {
            logger.debug("cmd: " + Integer.toHexString(cmd));
        }
        length = di.readShort();
        // 0x800 is 2048. The frame body is left unread, so the next call resyncs on the sync
        // bytes.
        if (length > 0x800) {
            logger.warn(siteInfo.getChannelLocator(siteID, "Z").getStationCode() + " Frame Length > 0x800, ignore this frame data!");
            return false;
        }
        // length counts the bytes after the common header, trailing checksum included. For
        // example, length 458 gives the default 464.
        totalFrameLength = length + commonHeaderLength;
        di.close();

        return true;
    }

    private boolean readSmallHeader() throws IOException {
        readFully(buffer, commonHeaderLength, localCheckSumLen - commonHeaderLength);

        return true;
    }

    private boolean validLocalCheckSum() throws IOException {
        // Adds the 12 header bytes as unsigned values 0..255. The header is valid when the low 8
        // bits of the sum are zero.
        ByteArrayInputStream bIn = new ByteArrayInputStream(buffer, 0, localCheckSumLen);
        int localSum = 0;

        try {
            for (int i = 0; i < localCheckSumLen; i++)
                localSum += bIn.read();

            bIn.close();
        } catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
        }

        // Runs before the decision below, so format fields such as samps and totalFrameLength are
        // set even for a rejected header.
        fillUncompressSmallHeader();

	    /** the local checksum is not enforced while frames are being requested */
        if( req_os != null )
        	return true;

        // A failed sum rejects only the 16-bit format; the other raw formats pass anyway.
        if ((localSum & 0xff) == 0) {
            return true;
        } else if (cmd == CMD_DATA_FLAG_16_3_SR_50) {
            logger.warn("Local checksum fail");
            return false;//本地校验和失败……
        } else {
            return true;
        }
    }

    /**
     * Re-reads buffer[0..11]: site id, command, length, a four-byte second, a flag byte and the
     * local checksum byte. In the flag byte, bit 0x10 marks a trigger and only the low three bits
     * are kept as flag. The trigger raises siteID by 50, which readDataFrame later checks.
     */
    private void fillUncompressSmallHeader() throws IOException {
        LittleEndianInputStream di = new LittleEndianInputStream(new ByteArrayInputStream(buffer, 0, localCheckSumLen));

        original_site_id = di.readShort();

        int site_id_tmp = original_site_id;
        siteID = (short) (site_id_tmp % 2);

        cmd = di.readShort();
        length = di.readShort();
        second = di.readInt();
        flag = di.readByte(); // byteFlags

        flag = (byte) (flag & 0x1f);
        boolean bTrigger = ((flag & 0x10) != 0 ? true : false);

        flag = (byte) (flag & 0x07);
        localCheckSum = di.readByte();

        di.close();

        switch (cmd) {
            case CMD_DATA_FLAG_24_3_SR_01:
                samps = 10;
                sampRate = 1;
                chns = 3;
                siteID = 1;
                if (bTrigger)
                    siteID += 50;

                // Fixed size: 2 + 3 * 10 * 3 + 12 = 104 bytes.
                totalFrameLength = 2 + chns * samps * 3 + localCheckSumLen;
                break;
            case CMD_DATA_FLAG_16_3_SR_50:
                chns = 3;
                // length minus 8 removes the six small-header bytes after the common header plus
                // the 2 checksum bytes. For example, length 308 gives 300 / 3 / 2 = 50 samples and
                // a total of 2 + 300 + 12 = 314, which equals 308 + 6.
                samps = (length - 8) / chns / 2;
                sampRate = samps;
                siteID = 0;
                if (bTrigger)
                    siteID += 50;
                totalFrameLength = 2 + chns * samps * 2 + localCheckSumLen;
                break;
            case CMD_DATA_FLAG_24_3_SR_50:
                samps = 50;
                sampRate = 50;
                chns = 3;
                // With more than one chanDiscription entry, the header's 0 or 1 is kept so both
                // sites can be told apart.
                if( chanDiscriptionNum == 1 )
                    siteID = 0;
                if (bTrigger)
                    siteID += 50;
                // length 458 gives 450 / 3 / 3 = 50 samples and a total of 2 + 450 + 12 = 464.
                samps = (length - 8) / chns / 3;
                sampRate = samps;
                totalFrameLength = 2 + chns * samps * 3 + localCheckSumLen;
                break;
            case CMD_DATA_FLAG_24_TDE:
                samps = (length - 8) / chns / 3;
                sampRate = samps;
                totalFrameLength = 2 + chns * samps * 3 + localCheckSumLen;
                siteID = 0;
                if (bTrigger)
                    siteID += 50;
                break;
            default:
                break;
        }
    }

    private boolean readDataAndCheckSum() throws IOException {
        readFully(buffer, localCheckSumLen,
                totalFrameLength - localCheckSumLen);

        return true;
    }

    private boolean validCheckSum() throws IOException {
        // Sums all little-endian unsigned 16-bit words over totalFrameLength bytes from offset 0,
        // sync bytes excluded. The frame is valid when the low 16 bits of the sum are zero. An odd
        // length leaves the last byte out, since size rounds down.
        LittleEndianInputStream dis = new LittleEndianInputStream(new ByteArrayInputStream(buffer, 0, totalFrameLength));
        int size = dis.available() / 2;
        int sum = 0;

        for (int i = 0; i < size; i++)
            sum += dis.readUnsignedShort();
        dis.close();
        if ((sum & 0xffff) == 0)
            return true;
        logger.warn("Check sum FAIL");
        return false;
    }

    /**
     * Bit width of each delta in decompress. The row is the channel's 4-bit idx1 (0..15) and the
     * column is the 2-bit code of a ten-sample group (0..3); e.g. idx1 0 and code 2 give 8-bit
     * deltas.
     */
    public static final int[][] ebit = {
        {5, 7, 8, 9},
        {6, 8, 9, 10},
        {7, 9, 10, 11},
        {8, 10, 11, 12},
        {8, 10, 12, 13},
        {9, 11, 13, 14},
        {9, 11, 14, 15},
        {10, 12, 15, 16},
        {10, 12, 15, 17},
        {11, 13, 16, 18},
        {11, 14, 17, 19},
        {12, 15, 18, 20},
        {13, 16, 19, 21},
        {14, 17, 20, 22},
        {15, 18, 21, 23},
        {16, 19, 21, 24}
    };

    /**
     * Samples start at offset 12 and are stored channel-major: all Z samples, then E, then N. Each
     * sample is 3 bytes via readInt24 or 2 bytes via readShort. The trailing 2 checksum bytes lie
     * inside alength but are not read.
     */
    private DataFrame[] decodeUncompressData(byte[] buf, int aindex, int alength) throws IOException {
        DataFrame[] dFrame = null;
        LittleEndianInputStream dis = new LittleEndianInputStream(new ByteArrayInputStream(buf, aindex, alength));
        dFrame = new DataFrame[chns];
        for( int i = 0; i < chns; i++){
	        dFrame[i] = new DataFrame();
            dFrame[i].data = new int[samps];
            dFrame[i].flag = flag;
            dFrame[i].siteID = siteID;
            dFrame[i].time = second;
            dFrame[i].sampRate = sampRate;
            dFrame[i].setChannelLocator(siteInfo.getChannelLocator(siteID, compCode[i]));
            switch (cmd) {
                case CMD_DATA_FLAG_24_3_SR_50:
                case CMD_DATA_FLAG_24_3_SR_01:
                case CMD_DATA_FLAG_24_TDE:
                    for (int j = 0; j < samps; j++) {
                        dFrame[i].data[j] = dis.readInt24();
                    }
                    break;
                case CMD_DATA_FLAG_16_3_SR_50:
                    for (int j = 0; j < samps; j++) {
                        dFrame[i].data[j] = dis.readShort();
                    }
                    break;
                default:
                    break;
            }
        }
        dis.close();
        // Publishes the frame time, converted from seconds to ms, to the shared TimeInDataFrame.
        TimeInDataFrame.getTimeInDataFrame().setDate(new Date(dFrame[0].time * 1000));
        return dFrame;
    }

    /**
     * Each call starts another ReqThread writing to the same stream.
     */
    public void setRequest(OutputStream req_os) {
        this.req_os = req_os;
        (new ReqThread(this)).start();
    }

    public void requestNewDataFrame(byte[] buf) throws IOException {
        req_os.write(buf);
        req_os.flush();
    }
    
    /**
     * Until a site id is known, from a 2072 response or any frame header, it sends a 1072 frame
     * and waits 980 ms more. After that it polls with a 1012_3C frame built from the full original
     * id, not the % 2 value.
     */
    public void requestNewDataFrame() throws IOException {
    	if( original_site_id == -1 ){
            requestNewDataFrame(GenericFrame.build_1072_Frame());
            try {
				Thread.sleep(980);
			} catch (InterruptedException e) {
			}
    		logger.info("Try to get site id...");
    		return;
    	}
    	
        req_os.write(GenericFrame.build_1012_3C_Frame(original_site_id, 0));
        req_os.flush();
    }

    /**
     * Sends a 1072 frame twice, then calls requestNewDataFrame() every 980 ms or so. Interrupts
     * are ignored, and the first IOException in the loop ends the thread.
     */
    static class ReqThread extends Thread {

        final DataFrameInputStream owner;

        public ReqThread(DataFrameInputStream stream) {
            owner = stream;
        }

        public void run() {
            try {
                owner.requestNewDataFrame(GenericFrame.build_1072_Frame());
            } catch (IOException ioEx) {
                logger.warn(ioEx.getMessage(), ioEx);
            }
            try {
                owner.requestNewDataFrame(GenericFrame.build_1072_Frame());
            } catch (IOException ioEx) {
                logger.warn(ioEx.getMessage(), ioEx);
            }

            try {
                while (true) {
                    try {
                        Thread.sleep(980);
                    } catch (InterruptedException ex1) {
                    }
                    owner.requestNewDataFrame();
                }
            } catch (IOException ioEx) {
                logger.warn(ioEx.getMessage(), ioEx);
            }
        }
    }

    /**
     * buffer[6..13] holds a skipped short, the four-byte second, flag1 and flag2. flag1's high
     * nibble selects the sample rate (codes 0..7) and its low nibble is the flag. flag2's low
     * nibble is the channel count.
     */
    private boolean handleSteim2Data() throws IOException {
        readFully(buffer, commonHeaderLength, steim2HeaderLength - commonHeaderLength);
        LittleEndianInputStream di = new LittleEndianInputStream(new ByteArrayInputStream(buffer, commonHeaderLength, steim2HeaderLength - commonHeaderLength));

        di.readShort();
        second = di.readInt();
        int flag1 = di.read();

        switch (flag1 >>> 4) {
            case 0:
                sampRate = 1;
                break;
            case 1:
                sampRate = 10;
                break;
            case 2:
                sampRate = 20;
                break;
            case 3:
                sampRate = 50;
                break;
            case 4:
                sampRate = 100;
                break;
            case 5:
                sampRate = 125;
                break;
            case 6:
                sampRate = 200;
                break;
            case 7:
                sampRate = 500;
                break;
            default:
                // Codes 8..15 leave sampRate as set by the previous frame.
                break;
        }
        // One second of samples per channel.
        samps = sampRate;
        flag = (byte) (flag1 & 0xf);
        int flag2 = di.read();
        chns = flag2 & 0xf;
        int compressFlag = flag2 >>> 4;

        di.close();

        // The rest of the frame is read before the channel count is checked, so a rejected frame
        // is still consumed and the stream stays aligned.
        readFully(buffer, steim2HeaderLength,
                totalFrameLength - steim2HeaderLength);

        if (chns < 1 || chns > compCode.length) {
            logger.warn(comPort + ": invalid channel count " + chns + " in Steim2 frame, ignore this frame data!");
            return false;
        }

        return true;
    }

    private DataFrame[] decodeSteim2(byte[] buf, int start, int len) throws IOException {
        // The decoder output is channel-major. Channel i occupies [i * sampRate, (i + 1) *
        // sampRate), so with 3 channels at 50 Hz, N is 100..149.
        int[] data = new int[chns * sampRate];
        EdasSteim2.decodeSteim2(buf, start, len, data);

        DataFrame[] dFrame = null;
        dFrame = new DataFrame[chns];
        for (int i = 0; i < chns; i++) {
            dFrame[i] = new DataFrame();
            dFrame[i].data = new int[samps];
            System.arraycopy(data, i * sampRate, dFrame[i].data, 0, sampRate);
            dFrame[i].flag = flag;
            dFrame[i].siteID = siteID;
            dFrame[i].time = second;
            dFrame[i].sampRate = sampRate;
            dFrame[i].setChannelLocator(siteInfo.getChannelLocator(siteID, compCode[i]));
        }
        TimeInDataFrame.getTimeInDataFrame().setDate(new Date(dFrame[0].time * 1000));

        return dFrame;
    }

    /**
     * buffer[6..9] holds the four-byte second, then the remaining bytes of the frame are read
     * after offset 10.
     */
    private boolean handleCompressData() throws IOException {
        readFully(buffer, commonHeaderLength, compressHeaderLength - commonHeaderLength);
        LittleEndianInputStream di = new LittleEndianInputStream(new ByteArrayInputStream(buffer, commonHeaderLength, compressHeaderLength - commonHeaderLength));

        second = di.readInt();
        di.close();

        readFully(buffer, compressHeaderLength,
                totalFrameLength - compressHeaderLength);

        return true;
    }

    /**
     * Bit order: 4 skipped bits, a trigger bit, a bLongSec bit, a 2-bit flag, a 12-bit rate, then
     * two 12-bit offsets. Each channel then has a 4-bit idx1, a 2-bit code for every ten samples,
     * a signed 24-bit first sample and signed deltas of width ebit[idx1][code]. Example at 50 Hz:
     * 5 codes give 1 + 9 + 4 * 10 = 50 samples.
     */
    private DataFrame[] decompress(byte[] buf, int aindex, int alen) throws IOException {
        BitInputStream bis = new BitInputStream(new ByteArrayInputStream(buf, aindex, alen));

        bis.readBits(4);
        boolean bTrigger = (bis.readBit() != 0 ? true : false);
        // Turns a header siteID of 0 or 1 into 50 or 51, which readDataFrame uses to also forward
        // the frame as a command response.
        if (bTrigger)
            siteID += 50;
        boolean bLongSec = (bis.readBit() != 0 ? true : false);

        flag = (byte) bis.readBits(2);
        sampRate = bis.readInt12();
        samps = sampRate;
        // Below 10 there would be no group codes, and idx2[0] below would not exist.
        if (sampRate < 10) {
            logger.warn(comPort + ": invalid sample rate " + sampRate + " in compressed frame, ignore this frame data!");
            return null;
        }
        chns = 3;
        int[] offset = new int[chns];

        offset[0] = 0;
        offset[1] = bis.readInt12();
        offset[2] = bis.readInt12();

        int totalBits = 36;
        DataFrame[] dFrame = new DataFrame[chns];
        for (int i = 0; i < chns; i++) {
            dFrame[i] = new DataFrame();
            dFrame[i].data = new int[samps];
            dFrame[i].flag = flag;
            dFrame[i].siteID = siteID;
            dFrame[i].time = second;
            dFrame[i].sampRate = sampRate;
            dFrame[i].setChannelLocator(siteInfo.getChannelLocator(siteID, compCode[i]));
            int idx1 = bis.readBits(4);

            int[] idx2 = new int[sampRate / 10];

            for (int j = 0; j < idx2.length; j++)
                idx2[j] = bis.readBits(2);

            dFrame[i].data[0] = bis.readSignedBits(24);
            totalBits += 4 + idx2.length * 2 + 24;

            int n = 1;

            // The first group has nine deltas because its first sample is the absolute 24-bit
            // value.
            for (int i1 = 0; i1 < 9; i1++) {
                dFrame[i].data[n] = dFrame[i].data[n - 1] + bis.readSignedBits(ebit[idx1][idx2[0]]);
                n++;
            }
            totalBits += 9 * ebit[idx1][idx2[0]];

            for (int j = 1; j < idx2.length; j++) {
                for (int i2 = 0; i2 < 10; i2++) {
                    dFrame[i].data[n] = dFrame[i].data[n - 1] + bis.readSignedBits(ebit[idx1][idx2[j]]);
                    n++;
                }
                totalBits += 10 * ebit[idx1][idx2[j]];
            }

            // skip padding up to the next byte boundary
            if (totalBits % 8 != 0)
                bis.readBits(8 - totalBits % 8);
            // Channel 0's count includes the 36 header bits; later channels count only their own
            // bits before padding.
            totalBits = 0;
        }
        TimeInDataFrame.getTimeInDataFrame().setDate(new Date(dFrame[0].time * 1000));
        return dFrame;
    }

    /**
     * Reads the rest of the frame and parses it from offset 0. A 0x2072 response carries the site
     * id, which moves requestNewDataFrame() from 1072 frames to polling. Every response is handed
     * to CmdResponseManager under comPort.
     */
    private boolean handleCommandResponse() throws IOException {
        readFully(buffer,
                commonHeaderLength,
                totalFrameLength - commonHeaderLength);

        GenericFrame gFrame = GenericFrame.buildGenericFrame(buffer, 0);
        if (gFrame.getCmd() == 0x2072) {
            try {
                Rsp_2072_Frame dFrame = new Rsp_2072_Frame(gFrame);
                logger.info(dFrame);
                original_site_id = dFrame.getSiteID();
            } catch (FrameParseException ex1) {
                logger.warn(ex1.getMessage(), ex1);
            }
        }

        CmdResponseManager.addCmdResponse(comPort, gFrame);
        return true;
    }
    
    /** 按长度读取数据 */
    public final void readFully(byte[] b, int off, int len) throws IOException {
        if (len < 0)
            throw new IOException("out of Index");
        InputStream in = this.in;
        for (int n = 0; n < len;) {
            int count = in.read(b, off + n, len - n);
            if (count < 0)
                throw new EOFException();
            n += count;
        }
    }
}
