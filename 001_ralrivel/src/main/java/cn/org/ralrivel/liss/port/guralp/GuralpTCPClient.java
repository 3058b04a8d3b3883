/*
 * Talks to a Guralp unit over TCP. connect opens a socket with a two-minute read timeout and wraps
 * its streams. getOldestSerailNumber and getBlock each write a one-byte command, plus the serial
 * for a block, and read the reply, so connect must come first, as main0 does. Caliration handles
 * connections itself, with one connection per calibration step.
 */
package cn.org.ralrivel.liss.port.guralp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

public class GuralpTCPClient {
	
	static Logger logger = Logger.getLogger(GuralpTCPClient.class);
	
	public static final int CMD_TCP = 0xF9;
	public static final int CMD_VERSION = 0xFC;
	public static final int CMD_OLDEST = 0xFE;
	public static final int CMD_BLOCK = 0xFF;
	
	String host;
	int port;
	Socket socket;
	DataOutputStream dos;
	DataInputStream dis;
	
	public GuralpTCPClient(String host, int port) throws IOException {
		this.host = host;
		this.port = port;
	}
	
	public void connect() throws IOException {
		socket = new Socket(host, port);
		// A read waiting longer than two minutes throws SocketTimeoutException.
		socket.setSoTimeout(2 * 60 * 1000);
		dos = new DataOutputStream(socket.getOutputStream());
		dis = new DataInputStream(socket.getInputStream());
	}
	
	public int getOldestSerailNumber() throws IOException {
		dos.write(CMD_OLDEST);
		// The reply is an unsigned big-endian 16-bit value; bytes 0xFF 0xFE give 65534.
		return dis.readShort() & 0xFFFF;
	}
	
	public GuralpPacket getBlock(int serial) throws IOException {
		dos.writeByte(CMD_BLOCK);
		// Only the low 16 bits of serial are sent, big-endian.
		dos.writeShort(serial);
		byte[] buf = new byte[2048];
		// A block is 1024 bytes, however many reads they take; the end of the stream throws
		// EOFException.
		dis.readFully(buf, 0, 1024);
		// The packet is built from the first 1024 bytes only, of the 2048-byte buffer.
		GuralpPacket gp = new GuralpPacket(buf, 1024);
		return gp;
	}
	
	/**
	 * The three arrays are read in parallel and minute.length sets the step count, so amplitude
	 * and unitValue need at least that many entries.
	 */
	public void Caliration(int calType, int unitType, short[] minute, short[] amplitude, short[] unitValue) throws IOException {
		for(int i = 0; i < minute.length; i++){
			// The connection is closed again before the wait below, so none stays open across
			// steps.
			this.connect();
			GuralpCalibration cali = new GuralpCalibration(dis, dos);
			cali.setCaliType(calType);
			cali.setUnitType(unitType);
			cali.setAmplitude(amplitude[i]);
			cali.setMinute(minute[i]);
			cali.setHz(unitValue[i]);
			short status = cali.calibration();
			cali.bfr.close();
			cali.bfw.close();
			dos.close();
			socket.close();
			// Status 1 and 2 continue; -1 and -2 stop the remaining steps. Any other value just
			// waits.
			if(status == 1){
				logger.info(cali + " complete.");
			}else if(status == 2){
				logger.warn("equipment system has calibration in progress,it wil be terminated");
			}else if(status == -1){
				logger.warn("Exception:Send CMD_FLAG,but the respond unkonw");
				break;
			}else if(status == -2){
				logger.warn("Exception:Send calibration command,but the command underfind");
				break;
			}
			try {
				// Waits for the step plus 10 seconds; minute 3 gives 190000 ms.
				Thread.sleep(minute[i] * 60 * 1000 + 10 * 1000);
				if ( (status == 1 )| (status == 2)) {
					logger.warn(cali.getParString() + "completed!");
				}
			} catch (InterruptedException e) {
			}
			logger.info("sleep done");
		}
	}

	
	/**
	 * test case of calibration command!
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		GuralpTCPClient client = new GuralpTCPClient(System.getProperty("GuralpTCPClient.host", "192.168.168.155"),
				Integer.getInteger("GuralpTCPClient.port", 12345));
		// Five steps, waiting in total 13 minutes plus 50 seconds.
		short[] minute = new short[] {3, 4, 3, 2, 1};
		short[] amplitude = new short[] {20, 30, 40, 50, 60};
		short[] unitValue = new short[] {50, 40, 30, 20, 10};
		client.Caliration(0, 1, minute, amplitude, unitValue);
		logger.info("Calibration all completed!");
		System.out.println("Calibration all completed!");
	}
	
	public static void main0(String[] args) throws Exception{
		FileOutputStream fos = new FileOutputStream("/tmp/gcf.hex");
		int n = Integer.MAX_VALUE;
		
		GuralpTCPClient client = new GuralpTCPClient("192.168.168.140", 12345);
	    client.connect();	   
		while(n--!=0){
			int sn = client.getOldestSerailNumber();
			GuralpPacket gp = client.getBlock(sn);
			// Appends the raw block bytes to the file.
			fos.write(gp.getBuf(), 0, gp.getLength());
			System.out.println(gp);
			Thread.sleep(500);
		}
	    fos.close();
	}

}
