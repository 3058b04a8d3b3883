/*
 * Models one LISS result and converts it to and from its length-prefixed, big-endian frame.
 * buildResult(InputStream) reads the 4-byte length, returns null for a zero-length keep-alive, and
 * otherwise parses the fields from a buffer of exactly that length. write builds the same body in
 * memory first, so that its size can be written before it. The typed messages SystemLog,
 * ConnectionStatus and WaveformStreamStatus read their payload through the package-private text
 * method, which checks the type before it decodes UTF-8.
 */
package cn.org.ralrivel.liss.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A result sent to or read from a result stream of the LISS server (location, alarm, system log,
 * station and connection status ...).
 * <p>Frame, big-endian: int length of the rest (0: keep-alive, read as null), byte valid,
 * int priority, int type, UTF id, UTF ip, int no, long time (ms), int data length, data.
 */
public class Result {
	public static final int SYSTEM_LOG = 0x20100;
	public static final int WAVEFORM_STREAM_STATUS = 0x20002;
	public static final int CONNECTION_STATUS = 0x20005;
	public static final int LOCATION = 0x10028;

	private boolean valid;
	private int priority;
	private int type;
	private String id;
	private String ip;
	private int no;
	private Date time;
	private byte[] data;

	/**
	 * Copies the arguments without checks; write later needs id, ip, time and data to be non-null.
	 */
	public static Result buildResult(boolean valid, int priority, int type, String id, String ip, int no,
			Date time, byte[] data) {
		Result res = new Result();
		res.valid = valid;
		res.priority = priority;
		res.type = type;
		res.id = id;
		res.ip = ip;
		res.no = no;
		res.time = time;
		res.data = data;
		return res;
	}

	/**
	 * Reads one result.
	 *
	 * @return null for a keep-alive frame
	 * @throws java.io.EOFException at the end of the stream
	 */
	public static Result buildResult(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		int len = in.readInt();
		if (len == 0) {
			return null;
		}
		// The whole body is read before parsing, so the outer stream stays on a frame boundary.
		// Bytes beyond the parsed fields are discarded with the frame, and a body too short for
		// its fields throws EOFException from the inner stream.
		byte[] frame = new byte[len];
		in.readFully(frame);
		in = new DataInputStream(new ByteArrayInputStream(frame));
		Result res = new Result();
		res.valid = in.readBoolean();
		res.priority = in.readInt();
		res.type = in.readInt();
		res.id = in.readUTF();
		res.ip = in.readUTF();
		res.no = in.readInt();
		res.time = new Date(in.readLong());
		// The payload length comes from the frame itself, and a negative value throws
		// NegativeArraySizeException here.
		res.data = new byte[in.readInt()];
		in.readFully(res.data);
		return res;
	}

	/**
	 * Writes this result as one frame.
	 */
	public void write(DataOutputStream out) throws IOException {
		// The body is buffered so its byte count is known before the length prefix is written. For
		// example, an id and an ip of two ASCII characters each plus 10 data bytes give
		// 1+4+4+4+4+4+8+4+10 = 43 bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		dos.writeBoolean(valid);
		dos.writeInt(priority);
		dos.writeInt(type);
		dos.writeUTF(id);
		dos.writeUTF(ip);
		dos.writeInt(no);
		dos.writeLong(time.getTime());
		dos.writeInt(data.length);
		dos.write(data);
		// The prefix counts only the body, not its own 4 bytes, which is what buildResult reads
		// back.
		out.writeInt(bytes.size());
		bytes.writeTo(out);
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public String toString() {
		return new StringBuffer("Result type=0x").append(Integer.toHexString(type)).append(" id=").append(id)
				.append(" ip=").append(ip).append(" time=").append(time).append(" valid=").append(valid)
				.append(" priority=").append(priority).append(" no=").append(no).append(" data=")
				.append(data.length).append(" bytes").toString();
	}

	/**
	 * The data as text, for the message types that carry text.
	 */
	String text(int expectedType) throws MessageParseException {
		// The type is checked first, so data of another result type is never decoded.
		if (type != expectedType) {
			throw new MessageParseException("Result type 0x" + Integer.toHexString(type) + " is not 0x"
					+ Integer.toHexString(expectedType));
		}
		try {
			// Every Java platform supports UTF-8, so the catch only turns the checked exception
			// into a parse error.
			return new String(data, "UTF-8");
		} catch (java.io.UnsupportedEncodingException ueEx) {
			throw new MessageParseException(ueEx.getMessage());
		}
	}
}
