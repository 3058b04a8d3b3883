/*
 * Acts as a client of a message server that uses 12-byte headers, each holding a signature, a type
 * and a body length. The order of calls is connect, then prepareProcess, then repeated
 * readDataFrame, then close. prepareProcess sends a connect header, expects a channel list,
 * matches channel names against chanRegex and requests every matching key as a time series. Each
 * readDataFrame reads one header and dispatches on its type. Uncompressed data becomes one
 * DataFrame, and other message types are consumed and give null. channelList is the shared state:
 * it is replaced whenever the server sends a new list, and lookupChannelName uses it to turn keys
 * into station.channel names.
 */
package cn.org.ralrivel.liss.port.nanometrics;

import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.NetworkDataFrameInput;
import cn.org.ralrivel.liss.util.StructUtil;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Vector;

import javolution.io.Struct;

import org.apache.log4j.Logger;
import org.apache.regexp.RE;

public class NaqsClient implements NetworkDataFrameInput {
	
	static Logger logger = Logger.getLogger(NaqsClient.class.getName());
	
	/**
	 * Every header sent carries this value. receiveHeader rejects any incoming header without it.
	 */
	public static final int NMX_SIGNATURE = 0x7abcde0f;
	public static final int CONNECT_MSG = 100;
	public static final int CHANNEL_LIST = 150;
	public static final int ERROR_MSG = 190;
	public static final int TERMINATE_MSG = 200;
	public static final int COMPRESSED_DATA = 1;
	public static final int DECOMPRESSED_DATA = 4;
	public static final int TIMSER_TYPE = 1;
	public static final int TIMSER_ADD_REQ = 120;
	public static final int SOH_TYPE = 2;
	public static final int SOH_ADD_REQ = 121;
	public static final int SERIAL_TYPE = 6;
	public static final int SERIAL_ADD_REQ = 124;
	
	private ChannelList channelList = new ChannelList();
	private String host;
	private int port = 28000;
	private Socket socket = null;
	private DataInputStream in = null;
	private DataOutputStream os = null;
	/**
	 * Socket read timeout in milliseconds. A read that waits longer than this throws, so a silent
	 * server ends a blocked readDataFrame after two minutes by default.
	 */
	private int timeout = 120000;
	/**
	 * Sent as the format field of data requests. It is also printed as samprate in the debug log
	 * line, where it is not the frame's own rate.
	 */
	private int sampRate = 0;
	private int shortTermComp = 60;
	private int sendBufferdData = 0;
	private String[] chanRegex = null;
	private String networkId = "IA";
	private String locationId = "00";

	
	public NaqsClient() {
	}

	public NaqsClient(String host, int port) {
		this.host = host;
		this.port = port;

	}

	public boolean connect() throws IOException{
        // Only opens the socket and wraps its streams. No protocol messages are exchanged until
        // prepareProcess.
        socket = new Socket(host, port);        //可能会抛IOException
        socket.setKeepAlive(true);
        socket.setSoTimeout(timeout);
        in = new DataInputStream(socket.getInputStream());
        os = new DataOutputStream(socket.getOutputStream());
        return true;
    }

    /**
     * chanRegex must be set before this call, because it is iterated without a null check. It
     * returns false when the signature is wrong, when the first message is not a channel list, or
     * when no channel name matches a pattern. Otherwise every matching key is sent in a single
     * time-series request.
     */
    public boolean prepareProcess() throws IOException {
    	int[] keyList = null;
        sendConnectMessage(); //发送连接消息
        Header header = receiveHeader(); // 读NMXp约定的信息头，里面包含数据内容的类型和长度
        if(header == null){
        	return false;
        }
        if (header.type.get() == CHANNEL_LIST) {
            logger.info("Got Channel List Message.");
            channelList = receiveChannelList(header.length.get()); //接收数据通道列表(格式参照java struct)
            Vector<Integer> keyVec = new Vector<Integer>();
            for (int i = 0; i < chanRegex.length; i++) {
                RE re = new RE(chanRegex[i]);
                for (int j = 0; j < channelList.length; j++) {
                    if (re.match(channelList.channel[j].name.get())) {
                        keyVec.add(new Integer(channelList.channel[j].key.get()));
                    }
                }
            }
            keyList = new int[keyVec.size()];
            for (int i = 0; i < keyList.length; i++) {
                keyList[i] = keyVec.get(i).intValue();
            }
            if (keyList.length == 0) {
                logger.warn("No requested data streams are available!");
                return false;
            } else {
                // Passes the requested sample-rate format and the short-term completion delay from
                // the fields.
                requestDataChannels(keyList, keyList.length, sampRate, shortTermComp);
                return true;
            }
        }
        else {
            return false;
        }
        
    }
    
    /**
     * The fields are reset to null even when closing throws, so a later connect starts fresh.
     */
    public void close() {
        try {
            if (in != null)
                {in.close();}
            if (os != null)
                {os.close();}
            if (socket != null)
                {socket.close();}
        }
        catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
        in = null;
        os = null;
        socket = null;
    }
	
	
    /**
     * Returns null for a bad signature and for every message that is not uncompressed data, so
     * callers must expect null during normal operation.
     */
    public DataFrame[] readDataFrame() throws IOException {
    	Header header = receiveHeader();
    	if(header == null){
    		return null;
    	}
    	return proccessMessage(header);
    }
    
	private DataFrame[] proccessMessage(Header header) throws IOException{
		DataFrame[] dfs = null;
		if (header.type.get() == CHANNEL_LIST) {
            logger.info("Got Channel List Message.");
			// The new list replaces the old one, so later data keys are resolved against the list
			// the server sent most recently.
			channelList = receiveChannelList(header.length.get()); //重新接收数据通道列表
		}
        else if (header.type.get() == ERROR_MSG) {
            receiveError(header.length.get()); //接收error 信息
		}
        else if (header.type.get() == TERMINATE_MSG) {
            receiveTermination(header.length.get()); //接收终止信息
            logger.info("Receive Termination Message.");
		}
        else if (header.type.get() == DECOMPRESSED_DATA) {
            dfs = receiveData(header.length.get());
		}
        else if (header.type.get() == COMPRESSED_DATA) {
        	logger.warn("Cannot process compressed data!, length = "+header.length.get());
            // The body is still read and discarded, which keeps the stream aligned on the next
            // header.
            flushBytes(header.length.get()); //接收压缩过的数据，不经过进一步处理
        }
        else { //若不是以上5种信息，就丢弃这些数据
        	logger.warn("Unrecognized message, type = " + header.type.get() + ", length = " + header.length.get());
			flushBytes(header.length.get());
		}
        return dfs;
	}

	/**
	 * Extracts bits 8 to 15 of the key. For example, key 0x0102 gives 1, which is TIMSER_TYPE.
	 */
	public int dataType(int key) {
        return ((key >> 8) & 0xff);		
	}
	
	public void sendConnectMessage() throws IOException {
        sendHeader(CONNECT_MSG, 0);		
	}
	
	/**
	 * Header is a packed big-endian struct, so exactly 12 bytes are written in network order.
	 */
	public void sendHeader(int type, int length) throws IOException {
        Header msg = new Header();
        msg.signature.set(NMX_SIGNATURE);
        msg.type.set(type);
        msg.length.set(length);
        os.write(msg.toByteArray());
	}
	
	public void requestTypeChannel(int channel, int type) throws IOException {
        AddRequest request = new AddRequest();
        // The header announces the body size, 16 bytes for the four packed ints, and is written
        // before the body.
        sendHeader(type, request.size());
        request.numChannels.set(1);
        request.channel.set(channel);
        request.stcDelay.set(shortTermComp);
        request.sendBuffers.set(sendBufferdData);
        os.write(request.toByteArray());
	}
	
    public void requestSerialChannel(int channel) throws IOException {
        logger.info("Requesting serial channel " + channel);
        requestTypeChannel(channel, SERIAL_ADD_REQ);
    }

    public void requestSohChannel(int channel) throws IOException {
        requestTypeChannel(channel, SOH_ADD_REQ);
    }

    public void requestDataChannel(int channel) throws IOException {
        DataAddRequest request = new DataAddRequest();
        // DataAddRequest has five packed ints, so the header announces 20 bytes.
        sendHeader(TIMSER_ADD_REQ, request.size());
        request.numChannels.set(1); // only one
        request.channel.set(channel);
        request.stcDelay.set(shortTermComp);
        request.format.set(sampRate);
        request.sendBuffers.set(sendBufferdData);
        os.write(request.toByteArray());
    }

    public void requestDataChannels(int[] keyList, int found, int samprate, int shortTermComp) throws IOException {
        // The body holds four fixed ints (count, completion delay, rate and send-buffers flag),
        // which take 16 bytes, plus 4 bytes per key. With 3 keys the size is 16 + 12 = 28, which
        // matches exactly what dos writes below.
        int contentsize = 16 + 4 * found;
        logger.info("Requesting time series channels\n");
        sendHeader(TIMSER_ADD_REQ, contentsize);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(128);
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(found);
        for (int count = 0; count < found; count++) {
            dos.writeInt(keyList[count]);
            logger.info("Requesting channel: " + lookupChannelName(keyList[count]));
        }
        dos.writeInt(shortTermComp);
        dos.writeInt(samprate);
        dos.writeInt(sendBufferdData);
        bos.close();
        os.write(bos.toByteArray());
    }
    
    /**
     * Routes by the type byte from dataType. Any type other than time series or state of health is
     * requested as serial.
     */
    public void requestChannel(int channel) throws IOException {
        int type = dataType(channel);
        if (type == TIMSER_TYPE) {
            requestDataChannel(channel);
        } else if (type == SOH_TYPE) {
            requestSohChannel(channel);
        } else {
            requestSerialChannel(channel);
        }
    }
    
    
    public Header receiveHeader() throws IOException {
        Header header = new Header();
        // Reads exactly 12 bytes, so a stream that ends early throws EOFException instead of
        // returning a partial header.
        header.readFully(in);
        if (header.signature.get() != NMX_SIGNATURE) {
            logger.warn("Header signature is not " + Integer.toHexString(NMX_SIGNATURE));
            return null;
        }
        return header;
    }
    
    public ChannelList receiveChannelList(int length) throws IOException {
        byte[] buf = readBytes(length);
        DataInputStream bufIn = new DataInputStream(new ByteArrayInputStream(buf));
        int nchan = bufIn.readInt();
        // Each ChannelKey takes 16 bytes (a 4-byte key and a 12-byte name). A 100-byte body leaves
        // 96 bytes after the count, which allows at most 6 channels, so a larger or negative count
        // is rejected before any array is allocated.
        if (nchan < 0 || nchan > bufIn.available() / new ChannelKey().size()) {
            throw new IOException("Invalid channel count: " + nchan);
        }
        ChannelList list = new ChannelList();
        list.length = nchan;
        list.channel = new ChannelKey[nchan]; // 声明数组
        for (int i = 0; i < nchan; i++) {
        	list.channel[i] = new ChannelKey(); //生成数组里的每个对象
        	list.channel[i].readFully(bufIn);
            logger.info("Channel " + list.channel[i].name.get() + "  has key " + list.channel[i].key.get());
        }
        return list;
    }
    
    
	public DataFrame[] receiveData(int length) throws IOException {
		// Returns null for an empty or negative length without reading anything.
		if(length <= 0){
			return null;
		}
        byte[] buffer = readBytes(length);
        return processData(buffer, length);
    }
	
    public void receiveError(int length) throws IOException {
        byte[] buffer = readBytes(length);
        logger.debug(new String(buffer));
    }
    
    public void receiveTermination(int length) throws IOException {
        // Reads only the 4-byte reason code from the body.
        int reason = in.readInt();
        logger.info("Connection closed by server, reason = " + reason);
    }
    
    public void flushBytes(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        // Discards the bytes in chunks of up to 8192. read may return fewer bytes than asked, so
        // the loop continues until the full length is consumed. A length of 0 reads nothing.
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            remaining -= n;
        }
    }

    /**
     * Collects exactly length bytes with the same chunked loop as flushBytes. It throws
     * EOFException if the stream ends first, and returns an empty array for length 0.
     */
    private byte[] readBytes(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }
    
    
	/**
	 * The body is parsed as key, a double time in seconds, the sample count, the sample rate, and
	 * then that many 4-byte samples. It returns null if the key has no known name containing a
	 * dot, if the nanoseconds fall out of range, or if the count exceeds the bytes left.
	 */
	private DataFrame[] processData(byte[] buffer, int length) {
		StringBuffer sb = null;
		DataFrame[] dfs = new DataFrame[1];
		dfs[0] = new DataFrame();
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					buffer));
			int key = dis.readInt();
			String tmp = lookupChannelName(key);
			int idx = tmp == null ? -1 : tmp.indexOf('.');
			if (idx < 0) {
				logger.warn("No station.channel name for key " + key + ": " + tmp);
				return null;
			}
			// Splits the name at the first dot, so "ABC.BHZ" gives station "ABC" and channel
			// "BHZ".
			String sta = tmp.substring(0, idx);
			String chan = tmp.substring(idx + 1);

			dfs[0].setChannelLocator(new ChannelLocator(networkId, sta, locationId, chan));
			dfs[0].flag = (byte)0;
			dfs[0].siteID = (short)0;
			double time = dis.readDouble();
			int samps = dis.readInt();
			dfs[0].sampRate = dis.readInt();
			dfs[0].time = (long) time;
			// The fractional second is kept to one more digit than the number of digits in the
			// sample rate, then scaled to nanoseconds. At 100 Hz, wei is 3 and ex is 6, so a time
			// of 1000.1234 gives round(123.4) = 123, times 10^6, or 123000000 ns.
			int wei = (int)Math.ceil(Math.log(dfs[0].sampRate)/Math.log(10)) + 1;
			int ex = 9 - wei;
			dfs[0].ns = (long)(Math.round((time - dfs[0].time) * Math.pow(10, wei)) * Math.pow(10, ex));
			// Rounding can reach a full second. For example, .9996 at 100 Hz rounds to 1000 and
			// gives 10^9 ns, so the time moves to the next whole second with 0 ns.
			if(dfs[0].ns == 1000000000){
				dfs[0].time += 1;
				dfs[0].ns = 0;
			}
			if(dfs[0].ns < 0 || dfs[0].ns > 999999999){
				logger.warn("dataframe.ns="+dfs[0].ns+" is invalid!, force return null!");
				return null;
			}
			// Each sample takes 4 bytes, so the count may not exceed the remaining bytes divided
			// by 4. This check also rejects a negative count before the array is allocated.
			if(samps < 0 || samps > dis.available() / 4){
				logger.warn("nsamp="+samps+" is invalid!, force return null!");
				return null;
			}
			dfs[0].data = new int[samps];
			for (int i = 0; i < samps; i++) {
				dfs[0].data[i] = dis.readInt();
			}
			dis.close();

			if (logger.isDebugEnabled()) {
				sb = new StringBuffer("Received uncompressed data for stream");
				sb.append(new StringBuffer(" key=").append(key).append(",sta=")
						.append(sta).append(",chan=").append(chan).toString());
				sb.append(new StringBuffer(" length=").append(length)
						.append(", nsamp=").append(samps).append(", samprate=")
						.append(sampRate).append(", time=").append(
								new Date(Math.round(time * 1000.0))).toString());
				logger.debug(sb.substring(0));
				logger.debug(dfs[0]);
			}
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}

		return dfs;
	}
    
    /**
     * Linear search by exact name over the current channelList. It returns -1 when no channel has
     * that name.
     */
    int lookupChannelKey(String name) {
        int length = channelList.length;
        for (int i = 0; i < length; i++)
            if (name.equals(channelList.channel[i].name.get()))
                return channelList.channel[i].key.get();
        return -1; // not found
    }
    
    /**
     * Linear search by key. It returns null when the key is not in the current list, and
     * processData treats that as an unusable message.
     */
    private String lookupChannelName(int key) {
        int length = channelList.length;
        for (int ich = 0; ich < length; ich++)
            if (key == channelList.channel[ich].key.get())
                return channelList.channel[ich].name.get();
        return null;
    }
    
    public void setPort(int port) {
		this.port = port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setChanRegex(String[] chanRegex) {
		this.chanRegex = chanRegex;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public void setShortTermComp(int shortTermComp) {
		this.shortTermComp = shortTermComp;
	}
	
	public void setSampRate(int sampRate) {
		this.sampRate = sampRate;
	}
	
	public void setSendBufferdData(int sendBufferdData) {
		this.sendBufferdData = sendBufferdData;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	public ChannelList getChannelList() {
		return channelList;
	}

	public String[] getChanRegex() {
		return chanRegex;
	}

	/**
	 * Base for all wire structs. Big-endian byte order and packing mean each struct's size is
	 * simply the sum of its fields, with no padding, so Header is 12 bytes.
	 */
	public static class STRUCT extends Struct {

		public java.nio.ByteOrder byteOrder() {
			return ByteOrder.BIG_ENDIAN;
		}

		public boolean isPacked() {
			return true;
		}
		
		/**
		 * Copies by absolute index, so the buffer's position is left unchanged and exactly size()
		 * bytes are returned.
		 */
		public byte[] toByteArray() throws IOException {   // 把ByteBuffer结构体里的数据复制到byte[]数组
			ByteBuffer bb = getByteBuffer();
			byte[] buf = new byte[size()];
			for(int i=0; i<buf.length; i++) {
				buf[i] = bb.get(i);
			}
			return buf;
		}
		
		public String toString(){
			return StructUtil.struct2String(this);
		}

		/**
		 * Fills the struct with exactly size() bytes of in.
		 */
		public void readFully(DataInputStream in) throws IOException {
			byte[] b = new byte[size()];
			in.readFully(b);
			read(new ByteArrayInputStream(b));
		}
	}

	public static class Header extends STRUCT {
		public final Signed32 signature = new Signed32();
		public final Signed32 type = new Signed32();
		public final Signed32 length = new Signed32();
	}

	public static class DataAddRequest extends STRUCT {
		public final Signed32 numChannels = new Signed32();
		public final Signed32 channel = new Signed32();
		public final Signed32 stcDelay = new Signed32();
		public final Signed32 format = new Signed32();
		public final Signed32 sendBuffers = new Signed32();
	}

	public static class AddRequest extends STRUCT {
		public final Signed32 numChannels = new Signed32();
		public final Signed32 channel = new Signed32();
		public final Signed32 stcDelay = new Signed32();
		public final Signed32 sendBuffers = new Signed32();
	}

	/**
	 * One channel-list entry of 16 bytes: a 4-byte key followed by a 12-byte name.
	 */
	public static class ChannelKey extends STRUCT {
		public final Signed32 key = new Signed32();
		public UTF8String name = new UTF8String(12);
	}

	/**
	 * length is set to match the size of the channel array, and the lookup methods loop up to
	 * length.
	 */
	public static class ChannelList {
		public int length;
		public ChannelKey[] channel;
	}
	
	/**
	 * The host and port come from the system properties NaqsClient.host and NaqsClient.port, with
	 * the port defaulting to 28000. It requests channels whose names match .*BH., reads 10000
	 * messages and then closes.
	 */
	public static void main(String[] args) throws Exception {
		Log4jConfig.loadForMain("NaqsClient.properties");
		NaqsClient client = new NaqsClient(System.getProperty("NaqsClient.host", "172.19.1.169"),
				Integer.getInteger("NaqsClient.port", 28000));
		String chanRegex[] = new String[] {".*BH."};
		client.setChanRegex(chanRegex);
		client.connect();
		client.prepareProcess();
		int n=10000;
		while(n-- != 0){
			client.readDataFrame();
		}		
		client.close();
	}



}
