/*
 * Turns a TDE data server connection into the port interfaces. connect builds a TDEClient from the
 * stored host, port and password, then a MiniSeedStreamEncoder around this port. readDataFrame
 * pulls one Steim2 packet from the client, checks its sequence counter and wraps it in a
 * DataFrame, while readMiniSeedFrame returns records from the encoder. lastDataCt is the state
 * shared across calls: it catches duplicates and gaps, and when retransmit is set it tells the
 * server where to resume after a reconnect. connect must run before readMiniSeedFrame,
 * setMaxCompressSamples or setSteimLevel, because msis stays null until then.
 */
package cn.org.ralrivel.liss.port.tde;

import cn.org.ralrivel.liss.port.ComServPortInf;
import cn.org.ralrivel.liss.port.DataFrame;
import cn.org.ralrivel.liss.port.DataFrameInput;
import cn.org.ralrivel.liss.port.LogLostManager;
import cn.org.ralrivel.liss.port.MiniSeedStreamEncoder;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;

import org.apache.log4j.Logger;

public class TDEServPort implements DataFrameInput, ComServPortInf {
   static Logger logger = Logger.getLogger(TDEServPort.class);
   private int data_type = 8;

   String host;

   int port;

   String user;

   String password;

   private TDEClient client;

   /**
    * Receives the decoded samples of each packet; readDataFrame rejects a packet that claims more
    * samples than the 8192 entries here.
    */
   private int steim_data[] = new int[8192];

   private MiniSeedStreamEncoder msis;

   private LogLostManager logLostManager = new LogLostManager();

   /**
    * Counter of the last accepted packet; 0 means none yet, so the first packet is accepted
    * whatever its counter.
    */
   private int lastDataCt;

   /**
    * When true, connect asks the server to resume at lastDataCt instead of starting from its own
    * position.
    */
   private boolean retransmit = false;

   public TDEServPort(String edasServName, int edasServPort, String password) {
      host = edasServName;
      port = edasServPort;
      this.password = password;
   }

   @Override
   public boolean prepareProcess() throws IOException {
      return true;
   }

   @Override
   public boolean connect() throws IOException {
      boolean bvalue = false;
      logger.info("Opening TDEServPort.");
      // Any previous client is closed first; a failure there is only logged, so a new connection
      // is still attempted.
      try {
         if (client != null) {
            client.close();
         }
      }
      catch (IOException ioEx) {
         logger.error("IOException: " + ioEx.getMessage());
      }

      try {
         // Both fields are cleared before the new client is built, so a failed connect leaves msis
         // null rather than tied to the closed client.
         client = null;
         msis = null;
         client = new TDEClient();
         client.setHost(host);
         client.setPort(port);
         client.setPassword(password);
         // Connect to Server
         client.connect();

         if (retransmit) {
            logger.info("Retransmit data, lastDataCt=" + lastDataCt);
            client.setDataCt(lastDataCt);
         }

      }
      catch (TDE324IO.TDE324IOException ex) {
         logger.error("TDE324IOException: " + ex.getMessage());
         throw new IOException(ex.getMessage());
      }
      // The encoder is created only after a successful connect and is built around this port.
      msis = new MiniSeedStreamEncoder(this);
      logger.info("Opened TDEServPort.");
      bvalue = true;
      return bvalue;
   }

   @Override
   public void openComServPort() throws IOException {
      connect();
   }

   @Override
   public void close() {
      try {
         closeComServPort();
      }
      catch (IOException ioEx) {
         logger.warn(ioEx.getMessage(), ioEx);
      }
   }

   @Override
   public void closeComServPort() throws IOException {
      try {
         if (client != null) {
            client.close();
         }
      }
      catch (IOException ioEx) {
         logger.error("IOException: " + ioEx.getMessage());
      }
   }

   @Override
   public byte[] readMiniSeedFrame() throws IOException {
      byte[] buf = msis.readMiniSeedRecord();
      return buf;
   }

   @Override
   public void setDataType(int data_type) {
      this.data_type = data_type;
   }

   @Override
   public void setChannelDiscription(String[] chanDis) {
   }

   @Override
   public void setMaxCompressSamples(int maxSamples) {
      // Throws NullPointerException if called before connect, as does setSteimLevel, since msis is
      // only created there.
      msis.setMaxSamplesInMiniSeed(maxSamples);
   }

   @Override
   public void setSteimLevel(int level) {
      msis.setSteimInfo((short) level, (short) 7);
   }

   /**
    * Returns null for a packet that does not decode, a duplicate packet or after requesting one
    * missing packet. Callers must treat null as "no frame this time".
    */
   @Override
   public final DataFrame[] readDataFrame() throws IOException {
      TDEStreamData.STHEAD header = null;
      try {
         // The client fills steim_data and returns the packet header; a protocol error drops just
         // this packet (null) instead of ending the stream.
         header = client.getSteim2packet(steim_data);
      }
      catch (TDE324IO.TDE324IOException ex) {
         logger.warn(ex.getMessage(), ex);
         return null;
      }
      if (header.getSamplesNum() > steim_data.length) {
         throw new IOException("Invalid samples number in packet: " + header.getSamplesNum());
      }
      if (header.getSsampRate() <= 0) {
         throw new IOException("Invalid sample rate in packet: " + header.getSsampRate());
      }
      // An equal counter means the server sent the last packet again.
      if (lastDataCt == header.getDataCt()) {
         logger.warn("Got dup packet, ingore it: " + header);
         return null;
      }
      // Example with lastDataCt=10: counter 12 means exactly one packet is missing, so the server
      // is asked for 11 and lastDataCt stays 10. Counter 15 is accepted, the gap is logged and
      // lastDataCt becomes 15. Int addition wraps, so counters near the int limit still compare as
      // consecutive.
      if ((((lastDataCt + 1) & 0xffffffff) != header.getDataCt()) && (lastDataCt != 0)) {
         if ((((lastDataCt + 2) & 0xffffffff) == header.getDataCt())) {
            logger.warn("Lost one packets, try to retransmit.");
            client.setDataCt(((lastDataCt + 1) & 0xffffffff));
            return null;
         }
         else if (lastDataCt != 0) {
            logger.warn("Lost " + (header.getDataCt() - lastDataCt + 1) + " packets");
            lastDataCt = header.getDataCt();
         }
      }
      else {
         lastDataCt = header.getDataCt();
      }
      DataFrame dFrame = new DataFrame();
      dFrame.flag = header.getCaliFlag();
      dFrame.siteID = 0;
      // Time is whole UTC seconds plus a nanosecond offset derived from the header's sample count
      // and rate.
      dFrame.time = header.getUtcTime();
      dFrame.ns = header.getNanoSec();
      dFrame.sampRate = header.getSsampRate();
      // The channel code joins the sensor and direction fields.
      dFrame.setChannelLocator(new ChannelLocator(header.getNetName(), header.getStationName(),
            header.getMode(), header.getSensor() + header.getDirection()));
      dFrame.data = new int[header.getSamplesNum()];
      // Only this packet's samples are copied, because steim_data is overwritten by the next
      // packet.
      System.arraycopy(steim_data, 0, dFrame.data, 0, dFrame.data.length);
      if (logLostManager != null && dFrame != null) {
         LogLostManager.TimeInfo timeInfo = new LogLostManager.TimeInfo();
         // Start in ms: time 1000 s and ns 500000000 give 1000500. Length in ms: 100 samples at
         // 100 Hz give 1000, using integer division; the earlier rate check keeps the divisor
         // above zero.
         timeInfo.date = dFrame.time * 1000L + dFrame.ns / 1000000L;
         timeInfo.length = dFrame.data.length * 1000 / dFrame.sampRate;
         logLostManager.log(dFrame.getChannelLocator(), timeInfo);
      }
      return new DataFrame[] { dFrame };

   }

   /**
    * Command-line check: the arguments are host, port, password, then channel descriptions; it
    * connects and logs miniSEED records in an endless loop.
    */
   public static void main(String[] args) throws IOException {
      Log4jConfig.loadForMain("TDEServPort.properties");
      TDEServPort csPort = null;
      String[] cDis = new String[] { "GD/TST/00/BHZ:BHE:BHN" };

      byte[] buf = null;
      if (args.length >= 3) {
         csPort = new TDEServPort(args[0], Integer.parseInt(args[1]), args[2]);
         cDis = new String[args.length - 3];
         for (int i = 3; i < args.length; i++) {
            cDis[i - 3] = args[i];
         }
         csPort.setChannelDiscription(cDis);
      }
      else {
         logger.debug("Usage:\n java cn.org.ralrivel.liss.port.TDEServPort host port password chanDis");
         System.exit(-1);
      }

      try {
         csPort.openComServPort();
      }
      catch (IOException ex) {
         logger.warn(ex.getMessage(), ex);
      }
      while (true) {
         buf = csPort.readMiniSeedFrame();
         if (buf != null) {
            byte[] b = new byte[512];
            // Each buffer is split into 512-byte pieces, and each piece is parsed as one miniSEED
            // record for logging.
            for (int i = 0; i < buf.length; i += 512) {
               System.arraycopy(buf, i, b, 0, 512);
               GenericMiniSeedRecord gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(b);
               logger.info(gmsr);
            }
         }
         else {
            logger.error("Could not read one miniseed packet");
         }
      }
   }

   public int getLastDataCt() {
      return lastDataCt;
   }

   /**
    * Use together with setRetransmit(true) before connect to resume a stream at a chosen counter.
    */
   public void setLastDataCt(int lastDataCt) {
      this.lastDataCt = lastDataCt;
   }

   public boolean isRetransmit() {
      return retransmit;
   }

   public void setRetransmit(boolean retransmit) {
      this.retransmit = retransmit;
   }
}
