/*
 * Drives a device over two sockets: a text control connection and a binary data connection.
 * Control replies carry three-digit codes that are checked against the expected values. The data
 * connection is opened during login and wrapped in an Edas24IPIO. login must run first, because it
 * sets the data socket and the edas24IPIO that rtsOn, requestData and getRtsFrame return or use.
 * Stream commands send a line, expect one code, then expect a trailing 109 line; getRtsFrame reads
 * frames from the data socket and acknowledges some of them. The public exchange methods are
 * synchronized so that command and reply pairs on one client do not interleave.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

public class Edas24Client
{
	static Logger logger = Logger.getLogger(Edas24Client.class);

	private Edas24ControlSocket control = null;
	int dataPort = 8001;
	private Socket data = null;
	private Edas24IPIO edas24IPIO;
	/**
	 * Two minutes by default; applied to the data socket when login opens it, and to both sockets
	 * by setTimeOut.
	 */
	private int timeOut = 2 * 60 * 1000;
	/**
	 * -1 leaves the data socket's default send buffer in place, and the value only takes effect if
	 * set before login.
	 */
	private int sendBufferSize = -1;
	private String remoteHost;

	public Edas24Client(String remoteHost, int port)
		throws IOException, Edas24Exception
	{
		control = new Edas24ControlSocket(remoteHost, port);
		logger.info("Connected " + remoteHost + ":" + port);
		this.remoteHost = remoteHost;
	}

	public Edas24Client(String remoteHost)
		throws IOException, Edas24Exception
	{
		control = new Edas24ControlSocket(remoteHost);
		this.remoteHost = remoteHost;
	}

	Edas24ControlSocket getEdas24ControlSocket()
	{
		return control;
	}

	public void setSendBufferSize(int sendBufferSize)
	{
		this.sendBufferSize = sendBufferSize;
	}

	/**
	 * Also applies to the data socket when login has already opened it.
	 */
	public void setTimeOut(int ms)
	{
		timeOut = ms;
		control.setTimeOut(timeOut);
		try
		{
			if (data != null)
			{
				data.setSoTimeout(timeOut);
			}
		}
		catch (IOException e)
		{
		}
	}

	public String getSocketConnectionInfo()
	{
		return control.getSocketConnectionInfo();
	}

	/**
	 * The argument is not read; the method reads the next reply itself and requires code 109.
	 */
	private void skipLine(Edas24ControlResponse reply)
		throws IOException, Edas24Exception
	{
		reply = control.readReply();
		control.validateReply(reply, "109");
	}

	public synchronized Edas24IPIO login(String user, String password)
		throws IOException, Edas24Exception
	{
		Edas24ControlResponse reply;
		reply = control.sendCommand(user);
		control.validateReply(reply, "102");

		reply = control.sendCommand(password);
		control.validateReply(reply, "107");

		reply = control.readReply();
		control.validateReply(reply, "108");

		// Characters 4 to 7 of the 108 reply hold the data port, e.g. a reply starting "108 8001"
		// gives 8001. A shorter or non-numeric field throws.
		dataPort = Integer.parseInt(reply.getMessage().substring(4, 8));
		data = new Socket(remoteHost, dataPort);
		if (sendBufferSize != -1)
		{
			data.setSendBufferSize(sendBufferSize);
		}
		data.setSoTimeout(timeOut);

		edas24IPIO = new Edas24IPIO();
		edas24IPIO.setIO(data.getInputStream(), data.getOutputStream());

		// Login completes only after a 104 reply and the 109 line that skipLine reads, and both
		// are read after the data socket is connected.
		reply = control.readReply();
		control.validateReply(reply, "104");
		skipLine(reply);

		logger.info("User " + user + " loggin on " + remoteHost);
		return edas24IPIO;
	}

	public synchronized void logout()
		throws IOException, Edas24Exception
	{

		Edas24ControlResponse reply = control.sendCommand("BYE");
		control.validateReply(reply, "300");
		logger.info("logout " + remoteHost);
	}

	public synchronized Edas24IPIO rtsOn()
		throws IOException, Edas24Exception
	{
		return rtsOn("RTS ON");
	}

	/**
	 * Starts the stream at the given second; a negative one counts back from now, e.g. -2.
	 */
	public synchronized Edas24IPIO rtsOn(int second)
		throws IOException, Edas24Exception
	{
		return rtsOn("RTS ON " + second);
	}

	private Edas24IPIO rtsOn(String command)
		throws IOException, Edas24Exception
	{
		Edas24ControlResponse reply = control.sendCommand(command);
		String[] validCodes1 = { "110" };
		control.validateReply(reply, validCodes1);

		// Any number of further 110 lines are skipped, and the first reply with another code must
		// be 109 or validation fails.
		while (true)
		{
			reply = control.readReply();
			if (reply.getReturnCode().equals("110"))
			{
				continue;
			}
			else
			{
				break;
			}

		}
		control.validateReply(reply, "109");
		logger.info("Open Real Time Stream.");
		return edas24IPIO;
	}

	public synchronized String rtsOff()
		throws IOException, Edas24Exception
	{
		Edas24ControlResponse reply = control.sendCommand("RTS OFF");
		control.validateReply(reply, "112");
		// The 112 reply text is kept before skipLine consumes the 109 line that follows it.
		String ret = reply.getMessage();
		skipLine(reply);
		logger.info("Close Real Time Stream.");
		return ret;
	}

	public synchronized String rts()
		throws IOException, Edas24Exception
	{
		Edas24ControlResponse reply = control.sendCommand("RTS");
		control.validateReply(reply, "115");
		String ret = reply.getMessage();
		skipLine(reply);
		return ret;
	}

	/**
	 * Only writes the request frame on the data socket and reads no reply; needs login first.
	 */
	public synchronized void requestData(int no, int second, int length)
		throws IOException, Edas24IPIO.Edas24IPIOException
	{

		Edas24IPIO.Frame request = Edas24IPIO.buildDataRequestFrame(no, second, length);
		edas24IPIO.writeFrame(request);
	}

	public synchronized Edas24IPIO.Frame getRtsFrame()
		throws IOException, Edas24IPIO.Edas24IPIOException
	{
		Edas24IPIO.Frame frame = null;

		// Frames of type 0x55DD or 0x55AA are acknowledged with their frame number and second even
		// when the checksum differs, which is only logged. Frames of any other type are returned
		// without an acknowledgement.
		frame = edas24IPIO.readFrame();
		if (logger.isDebugEnabled())
		{
			logger.debug("calc checksum: " + Integer.toHexString(frame.calculateCheckSum()));
		}
		// 0x55DD: STEIM2 compressed data frame
		if (frame.header.type.get() == 21981)
		{
			Edas24IPIO.EDAS_STEIM2 data = (Edas24IPIO.EDAS_STEIM2) frame.body;
			if (frame.calculateCheckSum() != frame.tailer.checksum.get())
			{
				logger.warn("checksum error for got STEIM2 packet");
			}
			Edas24IPIO.Frame ack = Edas24IPIO.buildAckFrame(frame.header.no.get(), data.second.get());
			if (logger.isDebugEnabled())
			{
				logger.debug("ACK Frame: " + ack);
			}
			edas24IPIO.writeFrame(ack);
		}
		// 0x55AA: EDAS_55AA data frame
		else if (frame.header.type.get() == 21930)
		{
			Edas24IPIO.EDAS_55AA data = (Edas24IPIO.EDAS_55AA) frame.body;
			if (frame.calculateCheckSum() != frame.tailer.checksum.get())
			{
				logger.warn("checksum error for got EDAS_55AA packet");
			}
			Edas24IPIO.Frame ack = Edas24IPIO.buildAckFrame(frame.header.no.get(), data.second.get());
			if (logger.isDebugEnabled())
			{
				logger.debug("ACK Frame: " + ack);
			}
			edas24IPIO.writeFrame(ack);
		}

		return frame;
	}

	public String getDetailHeader()
	{
		return control.getDetailHeader();
	}

	public String getLocalHostAddress()
	{
		return control.getLocalHostAddress();
	}

	String getRemoteHostName()
	{
		return control.getRemoteHostName();
	}

	void checkResponse(String[] validCodes)
		throws IOException, Edas24Exception
	{
		Edas24ControlResponse reply;

		reply = control.readReply();
		control.validateReply(reply, validCodes);
	}

	/**
	 * Closes the data socket and clears the field, so a repeated call does nothing.
	 */
	protected void closeTransferSocket()
		throws IOException
	{
		if (data != null)
		{
			data.close();
			data = null;
		}
	}

	/**
	 * Sample session: host and port come from system properties with defaults, and the send buffer
	 * is set before login so that it reaches the data socket. It then opens the stream, inquires
	 * and reconfigures settings, reads 1000 frames and logs out.
	 */
	public static void main(String[] args)
		throws Exception
	{
		Log4jConfig.loadForMain("Edas24Client.properties");
		Edas24Client edas24client = new Edas24Client(System.getProperty("Edas24Client.host", "203.0.113.10"),
			Integer.getInteger("Edas24Client.port", 5000));
		edas24client.setSendBufferSize(128);
		edas24client.setTimeOut(5 * 1000);
		edas24client.login("root", "PASSWORD");
		edas24client.rtsOn();

		//Inquire Station Information
		Edas24IPIO.Frame frm = edas24client.getEdas24IPIO().inquire(0, 0);
		Edas24IPIO.STATION_INFO sta = (Edas24IPIO.STATION_INFO) frm.body;
		System.out.println(((Edas24IPIO.Body) sta).toString());

		frm = edas24client.getEdas24IPIO().inquire(0, 33);
		Edas24IPIO.SINE_PARAM info = (Edas24IPIO.SINE_PARAM) frm.body;
		info.pointNum.set((short) 13);
		info.freqs[0].periods.set((short) 5);
		frm = edas24client.getEdas24IPIO().config(0, 33, info);

		System.out.println(info.freqs[0].periods.get());
		int n = 1000;
		while (n-- != 0)
		{
			edas24client.getRtsFrame();
		}
		edas24client.logout();

	}

	public Edas24IPIO getEdas24IPIO()
	{
		return edas24IPIO;
	}

}
