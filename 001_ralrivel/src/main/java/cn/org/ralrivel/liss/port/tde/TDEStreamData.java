/*
 * Reads and decodes the TDE Steim2 packet stream. getSteim2header writes a control word naming a
 * packet counter and reads back a fixed-layout little-endian header (STHEAD). getSteim2Data then
 * reads the 448-byte data block as 112 little-endian ints, and decodeSteim2Data expands those
 * Steim-2 frames into integer samples. These calls must follow that order on the same stream,
 * because each one consumes the next bytes. getSteim2Data returns an internal array that its next
 * call overwrites, so its result must be used or copied first.
 */
package cn.org.ralrivel.liss.port.tde;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.liss.util.StructUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javolution.io.Struct;

import org.apache.log4j.Logger;

public class TDEStreamData {

   /**
    * The logger carries TDE324IO's name, so that class's log level also governs this one. In
    * decodeSteim2Data the level changes behaviour: a zero control nibble after frame 0 throws only
    * when debug is off.
    */
   static Logger logger = Logger.getLogger(TDE324IO.class);

   /**
    * Packet header laid out in declaration order by javolution's Struct and read little-endian;
    * each UTF8String size is a byte count, and statusParam packs the trigger, GPS and calibration
    * flags that the getters below extract.
    */
   public static class STHEAD extends Struct {
      public final UTF8String flag = new UTF8String(8);

      public final UTF8String staName = new UTF8String(3);

      public final UTF8String blank = new UTF8String(2);

      public final UTF8String mode = new UTF8String(2);

      public final UTF8String sensor = new UTF8String(2);

      public final UTF8String direct = new UTF8String(1);

      public final UTF8String netName = new UTF8String(2);

      public final Unsigned32 utcTime = new Unsigned32();

      public final Unsigned32 dataCt = new Unsigned32();

      public final Unsigned16 count = new Unsigned16();

      public final Unsigned16 total = new Unsigned16();

      public final Unsigned16 sampRate = new Unsigned16();

      public final Unsigned16[] metaData = array(new Unsigned16[6]);

      public final Unsigned16 statusParam = new Unsigned16();

      public final Unsigned8[] unknow = array(new Unsigned8[16]);

      @Override
      public ByteOrder byteOrder() {
         return ByteOrder.LITTLE_ENDIAN;
      }

      @Override
      public String toString() {
         return StructUtil.struct2String(this);
      }

      /**
       * Fills the struct with exactly size() bytes of in.
       */
      public void readFully(DataInputStream in) throws IOException {
         // Reading into a byte array first waits for the whole header, so the struct is never
         // filled from a partial one.
         byte[] b = new byte[size()];
         in.readFully(b);
         read(new ByteArrayInputStream(b));
      }

      /**
       * Prints the header and status bits to standard output; the bit positions match
       * getTrigStatus, getGpsStatus and getCaliFlag.
       */
      public void decodeSteim2Header() {
         short statusPar = (short) statusParam.get();
         Date date = new Date(utcTime.get() * 1000L);
         System.out.println("TDE Steim2 Packet Flag:" + flag.get());
         System.out.println("Station Name:" + staName.get());
         System.out.println("Direction:" + direct.get());
         System.out.println("Net Name:" + netName.get());
         System.out.println("Time:" + date.toString());
         System.out.println("Count:" + count.get());
         System.out.println("Total Samples:" + total.get());
         System.out.println("DataCt:" + dataCt.get());
         System.out.println("Sample rate:" + sampRate.get());
         System.out.println("statusPar:" + statusParam.get());
         // Bit 3 is the trigger flag, bits 4-5 the GPS state and bits 6-7 the calibration mode;
         // for example, 0x68 decodes as triggered, GPS ok and pulse calibration.
         short state = (short) (statusPar >>> 3);
         if ((state & 0x01) == 1) {
            System.out.println("Triggered");
         }
         else {
            System.out.println("Not Triggered");
         }

         state = (short) (statusPar >>> 4);
         switch (state & 0x03) {
            case 0:
               System.out.println("GPS have correct time in 7200 seconds");
               break;
            case 1:
               System.out.println("GPS is searching");
               break;
            case 2:
               System.out.println("GPS ok");
               break;
            case 3:
               System.out.println("Never correct time");
               break;
            default:
               break;
         }

         state = (short) (statusPar >>> 6);
         switch (state & 0x03) {
            case 0:
               System.out.println("NO Calibration");
               break;
            case 1:
               System.out.println("Pulse Calibration");
               break;
            case 2:
               System.out.println("Sine Calibration");
               break;
            case 3:
               System.out.println("***");
               break;
            default:
               break;
         }
      }

      public boolean getTrigStatus() {
         int statusPar = statusParam.get();
         int state = statusPar >>> 3;
         if ((state & 0x01) == 1) {
            return true;
         }
         else {
            return false;
         }
      }

      /**
       * Returns 0 to 3 from bits 4-5, in the same order as the messages in decodeSteim2Header; for
       * example, 2 means GPS ok.
       */
      public int getGpsStatus() {
         int statusPar = statusParam.get();
         int state = (statusPar >>> 4) & 0x03;
         return state;
      }

      /**
       * Returns bits 6-7: 0 is none, 1 pulse and 2 sine, as in decodeSteim2Header; TDEServPort
       * stores this value as the frame flag.
       */
      public int getCaliFlag() {
         int statusPar = statusParam.get();
         int state = (statusPar >>> 6) & 0x03;
         return state;
      }

      public long getUtcTime() {
         return utcTime.get();
      }

      /**
       * Turns the sample count within the second into nanoseconds: count 50 at 100 Hz gives
       * 500000000. Long arithmetic is needed because count times 10^9 exceeds the int range, and a
       * sampRate of 0 throws ArithmeticException.
       */
      public int getNanoSec() {
         return (int) (((long) count.get() * (long) 1000000000) / sampRate.get());
      }

      /**
       * The unsigned 32-bit counter is cast to int, so values from 2^31 up come out negative;
       * TDEServPort's int comparisons still hold because its additions wrap the same way.
       */
      public int getDataCt() {
         return (int) dataCt.get();
      }

      public String getSensor() {
         return sensor.get();
      }

      public int getSsampRate() {
         return sampRate.get();
      }

      public String getMode() {
         return mode.get();
      }

      public String getStationName() {
         return staName.get();
      }

      public String getDirection() {
         return direct.get();
      }

      public String getNetName() {
         return netName.get();
      }

      /**
       * Formats in the JVM's default time zone; the milliseconds are always .000 because utcTime
       * holds whole seconds.
       */
      public String getDate() {
         Date date = new Date(utcTime.get() * 1000L);
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
         return sdf.format(date);
      }

      /**
       * Sample count of the packet; TDEServPort checks it against the size of its sample buffer.
       */
      public int getSamplesNum() {
         return total.get();
      }

      public short getStatusParam() {
         return (short) statusParam.get();
      }

   }

   /**
    * 448 bytes are 7 Steim frames of 64 bytes, which are 112 ints of 4 bytes each.
    */
   private static final int rawDataInByteSize = 448;

   private static final int rawdataInIntSize = 112;

   /**
    * Reused by getSteim2Data, so each call overwrites the previous result.
    */
   private byte rawDataInByte[] = new byte[rawDataInByteSize];

   private int rawDataInInt[] = new int[rawdataInIntSize];

   public static class SteimException extends Exception {
      static final long serialVersionUID = 4889356424401221729L;

      public SteimException() {
      }

      public SteimException(String s) {
         super(s);
      }
   }

   /**
    * Each MASKn keeps the low n bits and is used to cut the Steim-2 difference fields out of a
    * word.
    */
   private static final int MASK2 = 0x03;

   private static final int MASK4 = 0x0f;

   private static final int MASK5 = 0x1f;

   private static final int MASK6 = 0x3f;

   private static final int MASK8 = 0xff;

   private static final int MASK10 = 0x3ff;

   private static final int MASK15 = 0x7fff;

   private static final int MASK30 = 0x3fffffff;

   public TDEStreamData() {
   }

   /**
    * Sends the request for packet counter nDataCt, flushing so it leaves before the blocking
    * header read starts.
    */
   public STHEAD getSteim2header(DataInputStream is, OutputStream os, int nDataCt) throws IOException {
      TDEControlWord tdecw = new TDEControlWord(nDataCt, (short) 1);
      tdecw.write(os);
      os.flush();
      if (logger.isDebugEnabled()) {
         System.out.println();
         logger.debug("Sent cmd: " + tdecw.toString());
      }

      STHEAD header = new STHEAD();
      header.readFully(is);
      if (logger.isDebugEnabled()) {
         logger.debug("Received one STEIM2 packet, Header is: " + header.toString());
      }
      return header;
   }

   public int[] getSteim2Data(DataInputStream is) throws IOException {
      short i;
      // readFully waits for all 448 bytes and throws EOFException if the stream ends first.
      is.readFully(rawDataInByte, 0, rawDataInByteSize);
      ByteArrayInputStream bais = new ByteArrayInputStream(rawDataInByte, 0, rawDataInByteSize);
      LittleEndianInputStream leis = new LittleEndianInputStream(bais);
      for (i = 0; i < rawdataInIntSize; i++) {
         rawDataInInt[i] = leis.readInt();
      }
      bais.close();
      return rawDataInInt;
   }

   /**
    * Decodes 7 Steim-2 frames of 16 words from rawDataInInt into samples and returns the count
    * written. Word 0 of each frame holds 16 two-bit control nibbles, one for each word. In frame
    * 0, word 1 is the first sample X0 and word 2 is the last sample Xn, which is only logged.
    * Later words hold differences, each added in turn to the running last_value.
    */
   public int decodeSteim2Data(int[] rawDataInInt, int[] samples) throws SteimException {
      int[] compression_flag = new int[16];
      int last_value = 0;
      int end_value = 0;
      int[] temp_data = new int[7];
      int frame_num = 7;
      int nsample = 0;
      int p = 0;
      int q = 0;

      for (int i = 0; i < frame_num; i++) {
         // The control word is unpacked from its low end, so nibble 15 comes from bits 0-1 and
         // nibble 0 (word 0 itself, never decoded) from bits 30-31.
         int temp_wj = rawDataInInt[p++];
         for (int j = 15; j >= 0; j--) {
            compression_flag[j] = temp_wj & MASK2;
            temp_wj >>>= 2;
         }
         for (int j = 1; j < 16; j++) {
            switch (compression_flag[j]) {
               case 0:
                  // Once samples is full, words of this kind are passed over unread; fullness is
                  // checked only at the start of each word.
                  if (q == samples.length) {
                     break;
                  }
                  // A zero nibble after frame 0 throws when debug logging is off and is only
                  // logged when it is on.
                  if (i > 0) {
                     if (logger.isDebugEnabled()) {
                        logger.debug("Steim2 compress flag W" + j + "==0 Exceptio");
                     }
                     else {
                        throw new SteimException("Steim2 compress flag W0==0");
                     }
                     break;
                  }
                  if (j == 1) {
                     // X0 is stored directly as the first sample and seeds last_value.
                     last_value = rawDataInInt[p++];
                     samples[q++] = last_value;
                     nsample++;
                     if (logger.isDebugEnabled()) {
                        logger.debug("X0:" + last_value);
                     }
                     break;
                  }
                  if (j == 2) {
                     end_value = rawDataInInt[p++];
                     if (logger.isDebugEnabled()) {
                        logger.debug("Xn:" + end_value);
                     }
                     break;
                  }
                  // other words of the first frame fall through to case 1

               case 1:
                  if (q == samples.length) {
                     break;
                  }

                  // Four signed 8-bit differences, most significant byte first; a byte of 0xFE
                  // becomes -2 through the sign-extending OR.
                  temp_wj = rawDataInInt[p++];
                  for (int k = 3; k >= 0; k--) {
                     temp_data[k] = temp_wj & MASK8;
                     if (temp_data[k] > 0x7f) {
                        temp_data[k] |= 0xffffff00;
                     }
                     temp_wj >>>= 8;
                  }
                  // In frame 0, word 3 holds the first difference, which leads up to X0; X0 is
                  // already stored, so that difference is skipped here and in each case below.
                  if (i == 0 && j == 3) {
                     for (int k = 1; k < 4; k++) {
                        last_value += temp_data[k];
                        samples[q++] = last_value;
                        nsample++;
                     }
                  }
                  else {
                     for (int k = 0; k < 4; k++) {
                        last_value += temp_data[k];
                        samples[q++] = last_value;
                        nsample++;
                     }
                  }
                  break;

               case 2:
                  temp_wj = rawDataInInt[p++];
                  // With nibble 2, the top two bits (dnib) choose the width: 1 is one 30-bit
                  // difference, 2 is two 15-bit differences and 3 is three 10-bit differences;
                  // dnib 0 consumes the word with no output.
                  int dnib = (temp_wj >>> 30) & MASK2;
                  switch (dnib) {
                     case 1:
                        if (q == samples.length) {
                           break;
                        }
                        temp_data[0] = temp_wj & MASK30;
                        // A 30-bit value above 0x1fffffff has its sign bit set, so the top two
                        // bits are filled to make it negative.
                        if (temp_data[0] > 0x1fffffff) {
                           temp_data[0] |= 0xc0000000;
                        }
                        // A lone 30-bit difference in frame 0 word 3 is that skipped first
                        // difference, so nothing is stored.
                        if (i == 0 && j == 3) {
                           break;
                        }
                        else {
                           last_value += temp_data[0];
                           samples[q++] = last_value;
                           nsample++;
                           break;
                        }

                     case 2:
                        if (q == samples.length) {
                           break;
                        }
                        // Fields are cut from the low end into descending indexes, so temp_data[0]
                        // is the earliest difference in the word.
                        for (int k = 1; k >= 0; k--) {
                           temp_data[k] = temp_wj & MASK15;
                           if (temp_data[k] > 0x3fff) {
                              temp_data[k] |= 0xffff8000;
                           }
                           temp_wj >>>= 15;
                        }
                        if (i == 0 && j == 3) {
                           last_value += temp_data[1];
                           samples[q++] = last_value;
                           nsample++;
                        }
                        else {
                           for (int k = 0; k < 2; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;
                              nsample++;
                           }
                        }
                        break;

                     case 3:
                        if (q == samples.length) {
                           break;
                        }
                        for (int k = 2; k >= 0; k--) {
                           temp_data[k] = temp_wj & MASK10;
                           if (temp_data[k] > 0x1ff) {
                              temp_data[k] |= 0xfffffc00;
                           }
                           temp_wj >>>= 10;
                        }
                        if (i == 0 && j == 3) {
                           for (int k = 1; k < 3; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;
                              nsample++;
                           }

                        }
                        else {
                           for (int k = 0; k < 3; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;
                              nsample++;
                           }
                        }
                        break;

                  }
                  break;

               case 3:
                  temp_wj = rawDataInInt[p++];
                  // With nibble 3, dnib 0 is five 6-bit differences, 1 is six 5-bit and 2 is seven
                  // 4-bit; dnib 3 consumes the word with no output.
                  dnib = (temp_wj >>> 30) & MASK2;
                  switch (dnib) {
                     case 0:
                        if (q == samples.length) {
                           break;
                        }
                        for (int k = 4; k >= 0; k--) {
                           temp_data[k] = temp_wj & MASK6;
                           if (temp_data[k] > 0x1f) {
                              // 6-bit sign extension: 0x3e is above 0x1f and becomes -2.
                              temp_data[k] |= 0xffffffc0;
                           }
                           temp_wj >>>= 6;
                        }
                        if (i == 0 && j == 3) {
                           for (int k = 1; k < 5; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;

                              nsample++;
                           }
                        }
                        else {
                           for (int k = 0; k < 5; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;
                              nsample++;
                           }
                        }
                        break;

                     case 1:
                        if (q == samples.length) {
                           break;
                        }
                        for (int k = 5; k >= 0; k--) {
                           temp_data[k] = temp_wj & MASK5;
                           if (temp_data[k] > 0x0f) {
                              temp_data[k] |= 0xffffffe0;
                           }
                           temp_wj >>>= 5;
                        }
                        if (i == 0 && j == 3) {
                           for (int k = 1; k < 6; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;

                              nsample++;
                           }
                        }
                        else {
                           for (int k = 0; k < 6; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;

                              nsample++;
                           }
                        }
                        break;

                     case 2:
                        if (q == samples.length) {
                           break;
                        }
                        for (int k = 6; k >= 0; k--) {
                           temp_data[k] = temp_wj & MASK4;
                           if (temp_data[k] > 0x07) {
                              temp_data[k] |= 0xfffffff0;
                           }
                           temp_wj >>>= 4;
                        }
                        if (i == 0 && j == 3) {
                           for (int k = 1; k < 7; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;
                              nsample++;
                           }
                        }
                        else {
                           for (int k = 0; k < 7; k++) {
                              last_value += temp_data[k];
                              samples[q++] = last_value;
                              nsample++;
                           }
                        }
                        break;

                  }
                  break;

            }
            // After a zero nibble in a later frame, the rest of that frame is skipped and decoding
            // moves to the next frame; with debug off this throws unless samples is already full.
            if (compression_flag[j] == 0 && i > 0) {
               if (logger.isDebugEnabled()) {
                  logger.debug("Steim2 compress flag W0==0");
               }
               else if (q < samples.length) {
                  throw new SteimException("Steim2 compress flag W0==0");
               }
               break;
            }
         }
      }
      if (logger.isDebugEnabled()) {
         // Logs the last decoded sample next to Xn so the two can be compared; a match indicates a
         // consistent decode.
         logger.debug(" The last value:" + samples[q - 1]);
         logger.debug("Xn:" + end_value);
      }

      // nsample goes up with each write to samples, so it equals q, the number of entries filled.
      return nsample;
   }
}
