package cn.org.ralrivel.liss.port.edas;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * One control-channel reply. The first three characters are the return code. The first digit gives
 * the outcome (1 positive, 2 negative, 3 close) and the second the subject.
 */
public class Edas24ControlResponse
{
	static Logger logger = Logger.getLogger(Edas24ControlResponse.class);

	/**
	 * Positive reply code char.
	 */
	public static final char REPLY_POSITIVE = '1';
	/**
	 * Negative reply code char.
	 */
	public static final char REPLY_NEGATIVE = '2';
	/**
	 * Close reply code char.
	 */
	public static final char REPLY_CLOSE = '3';
	/**
	 * Positive connect reply code char.
	 */
	public static final char REGARDING_POSITIVE_CONNECTION = '0';
	/**
	 * Negative connect reply code char.
	 */
	public static final char REGARDING_NEGATIVE_CONNECTION = '0';
	/**
	 * Positive stream reply code char.
	 */
	public static final char REGARDING_POSITIVE_STREAM = '1';
	/**
	 * Negative stream reply code char.
	 */
	public static final char REGARDING_NEGATIVE_STREAM = '1';
	/**
	 * Positive packet reply code char.
	 */
	public static final char REGARDING_POSITIVE_PACKET = '2';
	/**
	 * Negative packet reply code char.
	 */
	public static final char REGARDING_NEGATIVE_PACKET = '2';
	/**
	 * Positive event repory code char.
	 */
	public static final char REGARDING_POSITIVE_EVENT_INFO = '3';
	/**
	 * Negative event repory code char.
	 */
	public static final char REGARDING_NEGATIVE_EVENT_INFO = '5';
	/**
	 * Positive event waveform send code char.
	 */
	public static final char REGARDING_POSITIVE_EVENT_WAVEFORM = '4';
	/**
	 * Negative event waveform send code char.
	 */
	public static final char REGARDING_NEGATIVE_EVENT_WAVEFORM = '6';
	/**
	 * Negative syntax error reply code char.
	 */
	public static final char REGARDING_NEGATIVE_SYNTAX = '8';
	/**
	 * Negative data link reply code char.
	 */
	public static final char REGARDING_NEGATIVE_DATA_LINK = '9';

	/**
	 * The whole reply as read, code included. No line terminators are kept.
	 */
	private String message; // Complete server reply message
	private String returnCode; // Server reply code

	/**
	 * Reads exactly one reply. It throws EOFException if the stream ends or the reply is under
	 * three characters, so a built object always has a three-character returnCode.
	 */
	protected Edas24ControlResponse(BufferedReader0 in)
		throws IOException
	{
		setMessage2(in);

	}

	/**
	 * @return the message.
	 */
	public String getMessage()
	{
		return message;

	}

	/**
	 * @return the returnCode.
	 */
	public String getReturnCode()
	{
		return returnCode;

	}

	/**
	 * Return a string representation of the message
	 * 
	 * @return string representation.
	 */
	public String toString()
	{
		return message;

	}

	/**
	 * @return <code>true</code> if the reply is positive or <code>false</code> otherwise.
	 */
	public boolean isPositiveReply()
	{
		// returnCode always has three characters after construction, so the charAt(0) and
		// charAt(1) checks in these methods cannot throw.
		if (returnCode.charAt(0) == REPLY_POSITIVE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is negative or <code>false</code> otherwise.
	 */
	public boolean isNegativeReply()
	{
		if (returnCode.charAt(0) == REPLY_NEGATIVE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the server is attempting to close or <code>false</code> otherwise.
	 */
	public boolean isCloseReply()
	{
		if (returnCode.charAt(0) == REPLY_CLOSE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a connection positive completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingPositiveConnection()
	{
		if (returnCode.charAt(1) == REGARDING_POSITIVE_CONNECTION)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a connection negative completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingNegativeConnection()
	{
		if (returnCode.charAt(1) == REGARDING_NEGATIVE_CONNECTION)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a stream positive completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingPositiveStream()
	{
		if (returnCode.charAt(1) == REGARDING_POSITIVE_STREAM)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a stream negative completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingNegativeStream()
	{
		if (returnCode.charAt(1) == REGARDING_NEGATIVE_STREAM)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a packet positive completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingPositivePacket()
	{
		if (returnCode.charAt(1) == REGARDING_POSITIVE_PACKET)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a packet negative completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingNegativePacket()
	{
		if (returnCode.charAt(1) == REGARDING_NEGATIVE_PACKET)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a report positive completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingPositiveEventInfo()
	{
		// Event info uses different second digits for the two outcomes: '3' positive, '5'
		// negative.
		if (returnCode.charAt(1) == REGARDING_POSITIVE_EVENT_INFO)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a report negative completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingNegativeEventInfo()
	{
		if (returnCode.charAt(1) == REGARDING_NEGATIVE_EVENT_INFO)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is an event waveform positive completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingPositiveEventWaveform()
	{
		if (returnCode.charAt(1) == REGARDING_POSITIVE_EVENT_WAVEFORM)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is an event waveform negative completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingNegativeEventWaveform()
	{
		if (returnCode.charAt(1) == REGARDING_NEGATIVE_EVENT_WAVEFORM)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a syntax negative completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingNegativeSyntax()
	{
		if (returnCode.charAt(1) == REGARDING_NEGATIVE_SYNTAX)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return <code>true</code> if the reply is a data link negative completion or <code>false</code> otherwise.
	 */
	public boolean isRegardingNegativeDataLink()
	{
		if (returnCode.charAt(1) == REGARDING_NEGATIVE_DATA_LINK)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Segments are joined with no separator, so a bare '\n' inside a reply is dropped. If the
	 * stream ends partway, the text read so far is discarded and null is returned.
	 */
	private static String readLine(BufferedReader0 in)
		throws IOException
	{
		StringBuffer buf = new StringBuffer();
		String line = null;
		for (;;)
		{
			if ((line = in.readLine()) == null)
			{
				return null;
			}
			buf.append(line);

			// keep reading while the segment ended with a bare '\n'
			if (in.getTermintor() != '\n')
			{
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Used by the constructor. message is the joined text and returnCode its first three
	 * characters, so "109 ..." gives "109".
	 */
	private void setMessage2(BufferedReader0 reader)
		throws IOException
	{
		String line = readLine(reader);
		if (line == null)
		{
			logger.warn("Read null string, server side closed");
			throw new EOFException("Read null string, server side closed");
		}

		StringBuffer reply = new StringBuffer(line);
		// A reply too short to hold a code ends the connection with EOFException rather than
		// leaving returnCode unset.
		if (reply.length() < 3)
		{
			logger.warn("Read a string less than 3 char, server side closed");
			throw new EOFException("Read a string less than 3 char, server side closed");
		}

		returnCode = reply.toString().substring(0, 3);

		message = reply.toString();

		if (logger.isDebugEnabled())
		{
			logger.debug("reply: " + message);
		}

	}

	private void setMessage1(BufferedReader in)
		throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		while (true)
		{
			if (in.ready())
			{
				String line = in.readLine();
				if (returnCode == null)
				{
					returnCode = line.substring(0, 3);
				}

				buffer.append(line);
				buffer.append('\n');

				if (line.charAt(3) == ' ')
				{
					if (returnCode.equals(line.substring(0, 3)))
					{
						break;
					}
				}
			}
			else
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		message = buffer.toString();
	}

	private void setMessage(BufferedReader reader)
		throws IOException
	{
		String line = reader.readLine();
		if (line == null)
		{
			logger.warn("Read null string, server side closed");
			throw new EOFException("Read null string, server side closed");
		}

		StringBuffer reply = new StringBuffer(line);
		if (reply.length() < 3)
		{
			logger.warn("Read a string less than 3 char, server side closed");
			throw new EOFException("Read a string less than 3 char, server side closed");
		}
		returnCode = reply.toString().substring(0, 3);
		reply.append("\r\n");
		if (reply.charAt(3) == '-')
		{
			boolean complete = false;
			while (!complete)
			{
				line = reader.readLine();
				if (line == null)
				{
					logger.warn("Read null string, server side closed");
					throw new EOFException("Read null string, server side closed");
				}

				if (line.substring(0, 3).equals(returnCode) && line.charAt(3) == ' ')
				{
					reply.append(line);
					complete = true;
				}
				else
				{
					reply.append(line + "\r\n");
				}
			}
		}
		message = reply.toString();
	}

}
