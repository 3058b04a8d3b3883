package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.liss.port.edas.BufferedReader0;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * <code>EdspControlResponse</code> class representing the response line of
 * an EDASP protocol. It can be positive, error, like positive/negative
 * completion, positive/negative transfer, syntax error.Class also represents the reply code or completed response.
 */
public class EdspControlResponse {
    static Logger logger = Logger.getLogger(EdspControlResponse.class);

    /**好.复数符号*/
    public static final char REPLY_POSITIVE = '1';
    /**误码.复数符号*/
    public static final char REPLY_NEGATIVE = '2';
    /**关闭.复数符号*/
    public static final char REPLY_CLOSE      = '3';

    /**与连接有关的好.单数符号*/
    public static final char REGARDING_POSITIVE_CONNECTION = '0';
    /**与连接有关的差.单数符号*/
    public static final char REGARDING_NEGATIVE_CONNECTION = '0';

    /**与数据流有关的好.单数符号*/
    public static final char REGARDING_POSITIVE_STREAM = '1';
    /**与数据流有关的差.单数符号*/
    public static final char REGARDING_NEGATIVE_STREAM = '1';

    /**与检测数据包有关的好.单数符号*/
    public static final char REGARDING_POSITIVE_PACKET = '2';
    /**与检测数据包有关的差.单数符号*/
    public static final char REGARDING_NEGATIVE_PACKET = '2';

    /**与地震事件信息有关的好.单数符号*/
    public static final char REGARDING_POSITIVE_EVENT_INFO = '3';
    /**与地震事件信息有关的差.单数符号*/
    public static final char REGARDING_NEGATIVE_EVENT_INFO = '5';

    /**与地震事件波形有关的好.单数符号*/
    public static final char REGARDING_POSITIVE_EVENT_WAVEFORM = '4';
    /**与地震事件波形有关的差.单数符号*/
    public static final char REGARDING_NEGATIVE_EVENT_WAVEFORM = '6';

    /**与信息格式有关的差.单数符号*/
    public static final char REGARDING_NEGATIVE_SYNTAX = '8';

    /**与数据链路有关的差.单数符号*/
    public static final char REGARDING_NEGATIVE_DATA_LINK = '9';

    /**
     * The complete message associated with the reply.
     */
    private String message;

    /**
     * The reply code from the server. This is obtained from the first three
     * characters of the response.
     */
    private String returnCode;

    /**
     * Constructs an <code>EdspControlResponse</code> from the input stream
     * of the control socket.
     */
    protected EdspControlResponse(BufferedReader0 in) throws IOException {
        // Reading happens at construction, so creating a response consumes one reply from the
        // control stream and blocks until it arrives or the socket times out.
        setMessage2(in);
    }

    /**
     * @return Complete message associated with the reply.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return The reply code from the server.
     */
    public String getReturnCode() {
        return returnCode;
    }

    /**
     * @return Completed reply
     */
    public String toString() {
        return message;
    }

    /**
     * Whether the reply code is an okay reply, i.e. its first digit is 1.
     */
    public boolean isPositiveReply() {
        // returnCode always has exactly three characters after setMessage2, so charAt(0) and
        // charAt(1) cannot go out of range. The first digit gives the reply class.
        if (returnCode.charAt(0) == REPLY_POSITIVE) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code is an error reply, i.e. its first digit is 2.
     */
    public boolean isNegativeReply() {
        if (returnCode.charAt(0) == REPLY_NEGATIVE) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code is a close reply, i.e. its first digit is 3.
     */
    public boolean isCloseReply() {
        if (returnCode.charAt(0) == REPLY_CLOSE) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code regards the connection, i.e. its second digit is 0.
     */
    public boolean isRegardingPositiveConnection() {
        if (returnCode.charAt(1) == REGARDING_POSITIVE_CONNECTION) {
            return true;
        }

        return false;
    }
    /**
     * Whether the reply code regards the connection, i.e. its second digit is 0.
     */
    public boolean isRegardingNegativeConnection() {
        if (returnCode.charAt(1) == REGARDING_NEGATIVE_CONNECTION) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code regards the stream, i.e. its second digit is 1.
     */
    public boolean isRegardingPositiveStream() {
        if (returnCode.charAt(1) == REGARDING_POSITIVE_STREAM) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code regards the stream, i.e. its second digit is 1.
     */
    public boolean isRegardingNegativeStream() {
        if (returnCode.charAt(1) == REGARDING_NEGATIVE_STREAM) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code regards a packet, i.e. its second digit is 2.
     */
    public boolean isRegardingPositivePacket() {
        if (returnCode.charAt(1) == REGARDING_POSITIVE_PACKET) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code regards a packet, i.e. its second digit is 2.
     */
    public boolean isRegardingNegativePacket() {
        if (returnCode.charAt(1) == REGARDING_NEGATIVE_PACKET) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code is an okay reply regarding event info, i.e. its
     * second digit is 3.
     */
    public boolean isRegardingPositiveEventInfo() {
        if (returnCode.charAt(1) == REGARDING_POSITIVE_EVENT_INFO) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code is an error reply regarding event info, i.e. its
     * second digit is 5.
     */
    public boolean isRegardingNegativeEventInfo() {
        if (returnCode.charAt(1) == REGARDING_NEGATIVE_EVENT_INFO) {
            return true;
        }

        return false;
    }
    /**
     * Whether the reply code is an okay reply regarding event waveform, i.e.
     * its second digit is 4.
     */
    public boolean isRegardingPositiveEventWaveform() {
        if (returnCode.charAt(1) == REGARDING_POSITIVE_EVENT_WAVEFORM) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code is an error reply regarding event waveform, i.e.
     * its second digit is 6.
     */
    public boolean isRegardingNegativeEventWaveform() {
        if (returnCode.charAt(1) == REGARDING_NEGATIVE_EVENT_WAVEFORM) {
            return true;
        }

        return false;
    }
    /**
     * Whether the reply code is an error reply regarding syntax, i.e. its
     * second digit is 8.
     */
    public boolean isRegardingNegativeSyntax() {
        if (returnCode.charAt(1) == REGARDING_NEGATIVE_SYNTAX) {
            return true;
        }

        return false;
    }

    /**
     * Whether the reply code is an error reply regarding the data link, i.e.
     * its second digit is 9.
     */
    public boolean isRegardingNegativeDataLink() {
        if (returnCode.charAt(1) == REGARDING_NEGATIVE_DATA_LINK) {
            return true;
        }

        return false;
    }

    /**
     * Pieces ended by a line feed are concatenated with the next piece, with no separator, e.g.
     * "ab" then "cd" gives "abcd". A piece ended by any other terminator ends the reply. If the
     * stream ends midway, null is returned and the pieces already read are dropped.
     */
    private static String readLine(BufferedReader0 in) throws IOException {
        StringBuffer buf = new StringBuffer();
        String line = null;

      do {
        line = in.readLine();
        if(line == null) return null;

        buf.append(line);
      } while(in.getTermintor() == '\n');

      return buf.toString();
    }
    /**
     * Receives a reply from the server, joining the pieces read while the
     * terminator is a line feed. Sets the <code>message</code> and the
     * <code>returnCode</code> with the reply.
     */
    private void setMessage2(BufferedReader0 reader) throws IOException {
        // A null line means the server closed the stream; it is turned into an EOFException so
        // callers do not get a response without a code.
        String line = readLine(reader);
        if (line == null) {
            logger.warn("Read null string, server side closed");
            throw new EOFException("Read null string, server side closed");
        }
        StringBuffer reply = new StringBuffer(line);

        // Fewer than three characters cannot hold a reply code. This is treated like a closed
        // connection rather than a malformed reply.
        if(reply.length() < 3) {
            logger.warn("Read a string less than 3 char, server side closed");
            throw new EOFException("Read a string less than 3 char, server side closed");
        }
        // The code is the first three characters, which are not checked to be digits. The message
        // keeps the code, e.g. "108 8001 x" gives code "108" and message "108 8001 x", which is
        // why login skips four characters.
        returnCode = reply.toString().substring(0, 3);
        message = reply.toString();
        if(logger.isDebugEnabled()) {
            logger.debug("reply: " + message);
        }
    }

    private void setMessage1(BufferedReader in) throws IOException {
        StringBuffer buffer = new StringBuffer();
        do {
            if (in.ready()) {
                String line = in.readLine();
                if (returnCode == null) {
                    returnCode = line.substring(0, 3);
                }

                buffer.append(line);
                buffer.append('\n');

                /*
                 * must be at least 4 char folowed by code then a SPACE or a
                 * DASH
                 */

                if ((line.charAt(3) == ' ')
                    && returnCode.equals(line.substring(0, 3))
                   ) {
                    break; // last line of Edas24 code response found
                }
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {}
            }
        } while (true);

        message = buffer.toString();
    }


    private void setMessage(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            logger.warn("Read null string, server side closed");
            throw new EOFException("Read null string, server side closed");
        }
        StringBuffer reply = new StringBuffer(line);

        if(reply.length() < 3) {
            logger.warn("Read a string less than 3 char, server side closed");
            throw new EOFException("Read a string less than 3 char, server side closed");
        }
        returnCode = reply.toString().substring(0, 3);
        reply.append(EdspControlSocket.EOL);

        //current line checked is multiline
        if (reply.charAt(3) == '-') {
            boolean complete = false;

            while (!complete) {
                line = reader.readLine();

                if (line == null) {
                    logger.warn("Read null string, server side closed");
                    throw new EOFException("Read null string, server side closed");
                }
                if (line.substring(0, 3).equals(returnCode)
                    && line.charAt(3) == ' ') {
                    complete = true;
                    reply.append(line);
                } else {
                    reply.append(line + EdspControlSocket.EOL);
                }
            }
        }

        message = reply.toString();
    }
}
