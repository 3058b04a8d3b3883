/*
 * Holds one TCP session with a TDE-324CI and a running packet counter. connect() must come first:
 * it opens the socket, sets the read timeout and logs in through TDE324IO. Each getSteim2packet
 * call asks for the packet numbered dataCt. It then sets the counter to one past the counter in
 * the returned header, so requests follow the device's own numbering.
 */
package cn.org.ralrivel.liss.port.tde;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * A logged-in connection to a TDE-324CI that fetches its Steim2 packets one by one, asking each
 * time for the packet after the last one received.
 */
public class TDEClient {
   static Logger logger = Logger.getLogger(TDEClient.class);

   private String host;

   private int port;

   private String password;

   private Socket socket;

   private DataInputStream dis;

   private OutputStream dos;

   private TDE324IO tde324io = new TDE324IO();

   private int dataCt = 0;

   public void setHost(String host) {
      this.host = host;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   /**
    * Reads wait at most 180 s.
    */
   public void connect() throws IOException, TDE324IO.TDE324IOException {
      socket = new Socket(host, port);
      socket.setSoTimeout(180000);
      dis = new DataInputStream(socket.getInputStream());
      dos = socket.getOutputStream();
      tde324io.login(password, dis, dos);
      logger.info("Connected " + host + ":" + port);
   }

   public void close() throws IOException {
      if (socket != null)
         socket.close();
      // Clearing the field lets close be called again without error.
      socket = null;
   }

   /**
    * The counter of the packet asked for next.
    */
   public void setDataCt(int dataCt) {
      this.dataCt = dataCt;
   }

   public TDEStreamData.STHEAD getSteim2packet(int[] samples) throws IOException, TDE324IO.TDE324IOException {
      TDEStreamData.STHEAD header = tde324io.getSteim2packet(dataCt, samples, dis, dos);
      // The mask keeps the counter within 32 bits, so a header counter of 0xFFFFFFFF wraps the
      // next request to 0.
      dataCt = (int) ((header.dataCt.get() + 1L) & 0xffffffffL);
      return header;
   }
}
