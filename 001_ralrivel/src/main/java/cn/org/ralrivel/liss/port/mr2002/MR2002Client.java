/*
 * Opens a TCP connection to a remote data server and starts its data stream. connect applies the
 * read timeout and, if configured, the send buffer size, then opens both streams. It then calls
 * login, which writes the password string followed by the start command. Callers read the stream
 * through getInputStream after connect. Changes to host, port, password, timeout or buffer size
 * take effect only at the next connect.
 */
package cn.org.ralrivel.liss.port.mr2002;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class MR2002Client {
    static Logger logger = Logger.getLogger(MR2002Client.class);

    //保护远程ＤＳ的IP地址
    private String host = "10.44.8.145";
    //保护远程ＤＳ的PORT端口
    private int port = 2101;
    //连接流式服务的密码
    private String PWD = "(PASSWORD++)";
    //开启流式传输的指令
    private final String START = "(Sd0Y++)";
    //到远程ＤＳ的连接端口
    private Socket dataSocket = null;
    //从远程ＤＳ接收数据流输入
    private DataInputStream dis = null;
    //发送指令数据流
    private OutputStream dos = null;
    ////////////////////////////////////////////////////////////
    // Data Socket Setup
    ////////////////////////////////////////////////////////////
    // socket read timeout in milliseconds
    private int timeout= 50000;
    //sendBufferSize
    private int sendBufferSize=-1;
    public MR2002Client() {

    }


    public void connect() throws IOException, IOException {
        dataSocket = new Socket(host, port);
        // Timeout is in milliseconds. A read blocked for 50 s by default throws
        // SocketTimeoutException.
        dataSocket.setSoTimeout(timeout);
        if(sendBufferSize!=-1)
            dataSocket.setSendBufferSize(sendBufferSize);
        dis = new DataInputStream(dataSocket.getInputStream());
        dos = dataSocket.getOutputStream();

        //send password to DS
        logger.debug("login DS MR2002");
        login(PWD, dos);
    }



    /**
     * Sends password and start command to DS MR2002
     * @param password String.
     * @param os OutputStream.
     */
    public void login(String password, OutputStream os) throws
        IOException, IOException {
        //send password to DS
        try {
            // The password and start command are written back to back, with no flush and no reply
            // read in between. getBytes uses the platform default charset.
            os.write(password.getBytes());
            logger.debug("Send password to DS");
            //send START= "(Sd0Y++)"  to DS， to start stream service
            os.write(START.getBytes());
            logger.debug("Send " + START + "command to DS");
        } catch (IOException ioex) {
            logger.warn(ioex);

        }

    }

    public void close() throws IOException {
        // Each resource is closed and then set to null, so calling close twice, or before connect,
        // does nothing.
        if (dos!=null) {
            dos.close();
            dos=null;
        }
        if (dis!=null) {
            dis.close();
            dis=null;
        }
        if (dataSocket!=null) {
            dataSocket.close();
            dataSocket=null;
        }
    }

    public String getHost() {
        return this.host;
    }

    public String getPassword() {
        return this.PWD;
    }

    public int getPort() {
        return this.port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPassword(String password) {
        this.PWD = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public static void main(String[] args) {

    }


    /**
     * Returns null before connect and after close.
     */
    public DataInputStream getInputStream() {
        return this.dis;
    }


    public OutputStream getOutputStream() {
        return this.dos;
    }


	public int getSendBufferSize() {
		return sendBufferSize;
	}


	public void setSendBufferSize(int sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}


	public int getTimeout() {
		return timeout;
	}


	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
