/*
 * Holds the connection settings and live handles as static state shared across the monitor. A
 * dialog fills host, port, user and password; connect() then opens an Edas24Client for command
 * queries and a separate EdasServPort for the data stream, and hands the port to the single
 * wrapper, which starts reading. Other dialogs reach the device through edas24Client, so they need
 * a successful connect() first. disconnect() logs out and closes the wrapper.
 */
package cn.org.ralrivel.seis.monitor.edas;

import cn.org.ralrivel.liss.port.edas.Edas24Client;
import cn.org.ralrivel.liss.port.edas.Edas24Exception;
import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.liss.port.edas.EdasServPort;

import java.io.IOException;

import org.apache.log4j.Logger;

public class Controler {
	static Logger logger = Logger.getLogger(Controler.class);

	public static String host = null;

	public static int port = 5000;

	public static String user = "root";

	public static String password = "changeme";

	public static int chan = 3;

	public static Edas24Client edas24Client = null;

	public static EdasServPortWrapper wrapper = new EdasServPortWrapper();

	public static String[] chanDis = { "NN/STN/00/BHZ", "NN/STN/00/BHE",
			"NN/STN/00/BHN", "NN/STN/01/BHZ", "NN/STN/01/BHE", "NN/STN/01/BHN" };

	private Controler() {
	}

	/**
	 * disconnect client and close the wrapped port
	 */
	public static void disconnect() {
		try {
			if (edas24Client != null) {
				edas24Client.logout();
			}
		} catch (Exception ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
		// Separate try so that a failed logout still closes the wrapper.
		try {
			wrapper.close();
		} catch (Exception ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	/**
	 * connect client of edas24, open MiniSeedStream, start client reader
	 * 
	 * @return false on Edas24Exception or IOException
	 */
	public static boolean connect() {
		try {
			// Assigned before login, so after a failed login edas24Client still refers to this new
			// client.
			edas24Client = new Edas24Client(host, port);
			edas24Client.login(user, password);
			edas24Client.rtsOn(-2);

			// get station info
			Edas24IPIO edasIO = edas24Client.getEdas24IPIO();

			// Station info failures are only logged; chan then keeps its previous value and
			// connect() continues.
			try {
				Edas24IPIO.Frame frm = edasIO.inquire(0, 0);
				Edas24IPIO.STATION_INFO info = (Edas24IPIO.STATION_INFO) frm.body;
				chan = info.chnum.get();
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
			} catch (Exception ex) {
				logger.warn(ex.getMessage(), ex);
			}
			
			EdasServPort edasServPort = new EdasServPort(host, port, user, password);
			edasServPort.setChannelDiscription(chanDis);
			edasServPort.openComServPort();
			edasServPort.setMaxCompressSamples(100);
			edasServPort.setSteimLevel(1);
			wrapper.setEdasServPort(edasServPort);
			
			return true;
		} catch (Edas24Exception ex1) {
			logger.warn(ex1.getMessage(), ex1);
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
		return false;
	}

}
