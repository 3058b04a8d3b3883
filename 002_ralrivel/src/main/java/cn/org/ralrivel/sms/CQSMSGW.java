/*
 * Sends an SMS through a binary TCP gateway by building fixed-layout request frames with
 * ByteBuffer and parsing the replies. Every frame starts with the 13-byte MGW_Header, whose length
 * field counts the whole frame, header included; each request's build method sets that length, and
 * toBytes allocates exactly that many bytes. send opens one socket and runs three request/response
 * exchanges in order: login, account-name lookup, then the send itself, whose request embeds the
 * name returned by the lookup. Each reply is read as a header followed by readBody and parsed into
 * MGW_RSP. Connection settings are instance fields read on each send call.
 */
package cn.org.ralrivel.sms;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.security.Bytes;
import cn.org.ralrivel.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class CQSMSGW implements SendSMSByGW {
	static Logger logger = Logger.getLogger(CQSMSGW.class);
	/**
	 * Host and port default from the CQSMSGW.gateway and CQSMSGW.port system properties, read when
	 * the instance is created; the setters override them before send.
	 */
	private String gateway = System.getProperty("CQSMSGW.gateway", "203.0.113.10");
	private int port = Integer.getInteger("CQSMSGW.port", 9998);
	/**
	 * eid and uid are concatenated into the 32-byte user field of every request.
	 */
	private String eid = "10000000001";
	private String uid = "master";
	private String password = "PASSWORD";
	
	/**
	 * Common frame header: length, type and seq as 4-byte ints plus one byte, 4+4+4+1 = 13 bytes.
	 * Each response type is its request type with 0x8000 added, e.g. 1 becomes 0x8001.
	 */
	public static class MGW_Header
	{
		public final static int HEADER_LENGTH = 13;
		public final static int TYPE_CONNECT_REQ = 1;
		public final static int TYPE_SEND_REQ = 7;
		public final static int TYPE_GET_NAME_REQ = 3;
		
		public final static int TYPE_CONNECT_RESP = 0x8001;
		public final static int TYPE_GET_NAME_RESP = 0x8003;
		public final static int TYPE_SEND_RESP = 0x8007;
		public int length;
		public int type;
		public int seq;
		public byte unused;
		
		public byte[] toBytes()
		{
			// ByteBuffer writes big-endian by default, so each int goes out most significant byte
			// first.
			ByteBuffer bb = ByteBuffer.allocate(HEADER_LENGTH);
			bb.putInt(length);
			bb.putInt(type);
			bb.putInt(seq);
			bb.put(unused);
			return bb.array();
		}
		public static MGW_Header build(int length, int type, int seq)
		{
			MGW_Header header = new MGW_Header();
			header.length = length;
			header.type = type;
			header.seq = seq;
			header.unused = 0;
			return header;
		}
		/**
		 * Parses a header from the first 13 bytes in the same order toBytes writes them; a shorter
		 * array throws BufferUnderflowException.
		 */
		public static MGW_Header build(byte[] buf)
		{
			MGW_Header header = new MGW_Header();
			ByteBuffer bb = ByteBuffer.wrap(buf);
			header.length = bb.getInt();
			header.type = bb.getInt();
			header.seq = bb.getInt();
			header.unused = bb.get();
			return header;
		}
	}
	
	/**
	 * Login frame: header, 32-byte user, 32-byte password digest field and a 4-byte version.
	 */
	public static class MGW_CONNECT_REQ
	{
		public MGW_Header header;
		public byte[] user = new byte[32];
		public byte[] pwd_md5 = new byte[32];
		public int version = 9;
		public byte[] toBytes()
		{
			// The buffer size comes from header.length, so the header must be built before toBytes
			// and its length must equal the bytes written.
			ByteBuffer bb = ByteBuffer.allocate(header.length);
			bb.put(header.toBytes());
			bb.put(user);
			bb.put(pwd_md5);
			bb.putInt(version);
			return bb.array();
		}
		
		public static MGW_CONNECT_REQ build(String eid, String uid, String pwd, int seq)
		{
			MGW_CONNECT_REQ req = new MGW_CONNECT_REQ();
			// The length is fixed at 81 = 13+32+32+4 because every field after the header has a
			// fixed width.
			req.header = MGW_Header.build(81, MGW_Header.TYPE_CONNECT_REQ, seq);
			String user = eid+uid;
			// The user field stays zero-padded on the right; the copy length is the string's char
			// count, so eid+uid longer than 32 characters makes arraycopy throw.
			System.arraycopy(user.getBytes(), 0, req.user, 0, user.length());
			MD5 md5 = new MD5();
			// The password goes out as the text Bytes.toLowString gives for its MD5 digest, copied
			// into the 32-byte field.
			String r = Bytes.toLowString(md5.digest(pwd.getBytes()));
			System.arraycopy(r.getBytes(), 0, req.pwd_md5, 0, r.length());
			return req;
		}
	}

	public static class MGW_CONNECT_RSP
	{
		public MGW_Header header;
		public byte code;
		public byte[] rsp;

		public static MGW_CONNECT_RSP build(MGW_Header header, byte[] body)
		{
			MGW_CONNECT_RSP conn_resp = new MGW_CONNECT_RSP();
			conn_resp.header = header;
			ByteBuffer bb = ByteBuffer.wrap(body);
			conn_resp.code = bb.get();
			// The body is one status byte followed by the rest of the frame: e.g. header.length 20
			// leaves 20-13-1 = 6 bytes for rsp.
			conn_resp.rsp = new byte[header.length - MGW_Header.HEADER_LENGTH - 1];
			bb.get(conn_resp.rsp);
			return conn_resp;
		}
	}
	
	/**
	 * Name lookup frame: the header plus the 32-byte user field, 13+32 = 45 bytes.
	 */
	public static class MGW_GET_NAME_REQ
	{
		public MGW_Header header;
		public byte[] user = new byte[32];
		public byte[] toBytes()
		{
			ByteBuffer bb = ByteBuffer.allocate(header.length);
			bb.put(header.toBytes());
			bb.put(user);
			return bb.array();
		}
		public static MGW_GET_NAME_REQ build(String eid, String uid, int seq)
		{
			MGW_GET_NAME_REQ req = new MGW_GET_NAME_REQ();
			req.header = MGW_Header.build(
					MGW_Header.HEADER_LENGTH+req.user.length, 
					MGW_Header.TYPE_GET_NAME_REQ, seq);
			String user = eid+uid;
			System.arraycopy(user.getBytes(), 0, req.user, 0, user.length());
			return req;
		}
	}
	
	public static class MGW_GET_NAME_RSP
	{
		public MGW_Header header;
		public byte code;
		public byte[] rsp;
		
		public static MGW_GET_NAME_RSP build(MGW_Header header, byte[] buf)
		{
			MGW_GET_NAME_RSP rsp = new MGW_GET_NAME_RSP();
			rsp.header = header;
			ByteBuffer bb = ByteBuffer.wrap(buf);
			rsp.code = bb.get();
			rsp.rsp = new byte[header.length - MGW_Header.HEADER_LENGTH-1];
			bb.get(rsp.rsp);
			return rsp;
		}
		
		/**
		 * Decodes rsp as GB2312; the result is null only if the runtime lacks that charset.
		 */
		public String getName()
		{
			String n = null;
			try {
				n = new String(rsp, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return n;
		}
	}
	
	/**
	 * Send frame: header, user, two fixed-size blocks, a phone count, one 15-byte slot per phone,
	 * then '(' name ')' and the message bytes.
	 */
	public static class MGW_SEND_REQ
	{
		public MGW_Header header;
		public byte[] user = new byte[32];
		public byte[] unknown1 = new byte[68];
		public byte[] unknown2 = new byte[18];
		public String[] phones;
		public byte[] userName;
		public byte[] msg;
		
		public byte[] toBytes()
		{
			ByteBuffer bb = ByteBuffer.allocate(header.length);
			bb.put(header.toBytes());
			bb.put(user);
			bb.put(unknown1);
			// The first three bytes of the 18-byte block are set to 1 on each serialization; the
			// remaining 15 stay zero.
			unknown2[0] = 1;
			unknown2[1] = 1;
			unknown2[2] = 1;
			bb.put(unknown2);
			
			// A 4-byte phone count comes first; each number is then zero-padded into its own
			// 15-byte slot, and a number longer than 15 characters makes arraycopy throw.
			bb.putInt(phones.length);
			for (int i = 0; i < phones.length; i++)
			{
				byte[] buf = new byte[15];
				System.arraycopy(phones[i].getBytes(), 0, buf, 0, phones[i].length());
				bb.put(buf);
			}
			
			// user name is sent in parentheses before the message text
			bb.put((byte)'(');
			bb.put(userName);
			bb.put((byte)')');
			
			bb.put(msg);
			return bb.array();
		}
		
		public static MGW_SEND_REQ build(String eid, String uid, String[] phones, String userName, String msg, int seq)
		{
			MGW_SEND_REQ req = new MGW_SEND_REQ();
			String user = eid+uid;
			System.arraycopy(user.getBytes(), 0, req.user, 0, user.length());
			req.phones = phones;
			try {
				// Name and message are encoded as GB2312 before the length is computed, so their
				// byte counts, not char counts, enter the frame length.
				req.userName = userName.getBytes("GB2312");
				req.msg = msg.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
			}
			// This must match exactly what toBytes writes: e.g. 2 phones, a 4-byte name and a
			// 4-byte message give 13+32+68+18+4+30+1+4+1+4 = 175.
			int len = MGW_Header.HEADER_LENGTH + req.user.length + req.unknown1.length + req.unknown2.length + 4+15*phones.length + 1 + req.userName.length + 1 + req.msg.length;
			req.header = MGW_Header.build(len, MGW_Header.TYPE_SEND_REQ, seq);
			return req;
		}
	}
	
	/**
	 * Generic reply parser that send uses for all three exchanges: one status byte, with the
	 * remaining bytes readable as GB2312 text.
	 */
	public static class MGW_RSP
	{
		public MGW_Header header;
		public byte code;
		public byte[] rsp;

		public static MGW_RSP build(MGW_Header header, byte[] body)
		{
			MGW_RSP rsp = new MGW_RSP();
			rsp.header = header;
			ByteBuffer bb = ByteBuffer.wrap(body);
			rsp.code = bb.get();
			rsp.rsp = new byte[header.length - MGW_Header.HEADER_LENGTH - 1];
			bb.get(rsp.rsp);
			return rsp;
		}
		
		public String getStringCode()
		{
			String n = null;
			try {
				n = new String(rsp, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return n;
		}
	}
	
	/**
	 * Reads exactly totalLength-13 bytes after a header, looping because read may return fewer
	 * bytes than asked. Lengths below 14 are rejected because every reply body starts with a
	 * status byte.
	 */
	private static byte[] readBody(InputStream in, int totalLength) throws IOException
	{
		if (totalLength < MGW_Header.HEADER_LENGTH + 1)
			throw new IOException("Invalid response length: " + totalLength);
		int length = totalLength - MGW_Header.HEADER_LENGTH;
		// The initial capacity is capped at 8192, so a large declared length does not allocate
		// memory up front; the stream grows as data arrives.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		while (out.size() < length)
		{
			int n = in.read(chunk, 0, Math.min(chunk.length, length - out.size()));
			// If the stream ends before the declared length is reached, EOFException is thrown
			// instead of returning a short body.
			if (n < 0)
				throw new EOFException("Response shorter than declared length: " + totalLength);
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}
	
	public static void main(String[] args) throws Exception
	{
		CQSMSGW t = new CQSMSGW();
		t.send(new String[]{"10000000002", "10000000002"}, "测试");
	}

	/**
	 * Returns the number of phones on success and 0 on failure. seq goes 0, 1, 2 across the three
	 * exchanges on one connection.
	 */
	public int send(String[] phones, String msg) {
		Socket socket = null;
		try {
			int seq = 0;
			socket = new Socket(gateway, port);
			// Each read blocks at most 60 seconds; a timeout surfaces as an exception, so send
			// returns 0.
			socket.setSoTimeout(60*1000);
			MGW_CONNECT_REQ req = MGW_CONNECT_REQ.build(eid, uid, password, seq);
			socket.getOutputStream().write(req.toBytes());
			
			byte[] buf_h = new byte[MGW_Header.HEADER_LENGTH];
			// readFully waits for all 13 header bytes, so a header split across TCP segments still
			// parses.
			new DataInputStream(socket.getInputStream()).readFully(buf_h);
			MGW_Header header = MGW_Header.build(buf_h);
			
			byte[] body = readBody(socket.getInputStream(), header.length);
			MGW_RSP rsp = MGW_RSP.build(header, body);
			System.out.println(rsp.code);
			System.out.println(rsp.getStringCode());
			
			seq++;
			MGW_GET_NAME_REQ get_name_req = MGW_GET_NAME_REQ.build(eid, uid, seq);
			socket.getOutputStream().write(get_name_req.toBytes());
			
			buf_h = new byte[MGW_Header.HEADER_LENGTH];
			new DataInputStream(socket.getInputStream()).readFully(buf_h);
			header = MGW_Header.build(buf_h);
			
			body = readBody(socket.getInputStream(), header.length);
			rsp = MGW_RSP.build(header, body);
			System.out.println(rsp.code);
			// The name reply is passed through CStringToJava.tailToZero before decoding. The
			// decoded text is then trimmed and placed between parentheses in the send frame.
			CStringToJava.tailToZero(rsp.rsp, rsp.rsp.length);
			System.out.println(rsp.getStringCode());
			
			String userName = rsp.getStringCode().trim();
			seq++;
			MGW_SEND_REQ send_req = MGW_SEND_REQ.build(eid, uid, phones, userName, msg, seq);
			socket.getOutputStream().write(send_req.toBytes());
			
			buf_h = new byte[MGW_Header.HEADER_LENGTH];
			new DataInputStream(socket.getInputStream()).readFully(buf_h);
			header = MGW_Header.build(buf_h);
			
			body = readBody(socket.getInputStream(), header.length);
			rsp = MGW_RSP.build(header, body);
			System.out.println(rsp.code);
			System.out.println(rsp.getStringCode());
			
			// Every number counts as sent when the gateway accepted the send (result code 0); a
			// gateway that refused the login refuses the send too. Any exception returns 0 instead.
			return rsp.code == 0 ? phones.length : 0;
		} catch (Exception ex)
		{
			logger.warn(ex.getMessage(), ex);
			return 0;
		} finally
		{
			// Close errors are ignored, so cleanup never changes the return value.
			if (socket != null)
			{
				try {
					socket.getInputStream().close();
					socket.getOutputStream().close();
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * smID is ignored; this behaves exactly like send(phones, msg).
	 */
	public int send(String[] phones, String msg, long smID) {
		return send(phones, msg);
	}

	/**
	 * Always returns null.
	 */
	public HashMap<String, StringBuilder> getPhonesFromDB() {
		return null;
	}

	/**
	 * Always returns null, whatever smsID is given.
	 */
	public String getFailedPhones(long smsID) {
		return null;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String server) {
		this.gateway = server;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
