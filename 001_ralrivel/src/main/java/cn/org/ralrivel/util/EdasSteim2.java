/*
 * Decodes Steim2-compressed seismic words into absolute 32-bit samples. Data comes in 64-byte
 * frames of 16 ints, whose first word holds sixteen 2-bit flags telling how each word of the frame
 * is packed. Each decoded difference is added to a running value, and that value is the stored
 * sample. The byte overload unpacks raw bytes into ints and passes them to the int overload.
 */
package cn.org.ralrivel.util;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class EdasSteim2 {

  static Logger logger = Logger.getLogger(EdasSteim2.class);
 private EdasSteim2() {
  }

  // define mask for decode data from Steim 2 format to 4 bytes format

  public static final int MASK2 = 3;
  /**
   * MASKn keeps the low n bits, that is 2^n - 1, e.g. MASK4 = 15.
   */
  public static final int MASK4 = 15;
  public static final int MASK5 = 31;
  public static final int MASK6 = 63;
  public static final int MASK8 = 255;
  public static final int MASK10 = 1023;
  public static final int MASK15 = 32767;
  public static final int MASK30 = 1073741823;

  /**
   * Fills seismic_data from the start and stops once it is full, when every frame is consumed or
   * when the input ends; slots it never reaches keep their old contents.
   */
  public static void decodeSteim2(int[] steim2_data_ptr,
                                  int bytes_block,
                                  int[] seismic_data) {

    int[] compression_flag = new int[16];
    int last_value = 0;
    int temp_wj, nsample; // nsample counts the decoded samples
    int[] temp_data = new int[7];
    int frame_num;
    int dnib, i, j, k, p, q;

    nsample = 0;
    // Rounds up to whole frames, e.g. 4032 bytes give 63 frames and 100 bytes give 2.
    frame_num = bytes_block / 64;
    if (bytes_block % 64 != 0)
      frame_num++;

    p = q = 0;

    for (i = 0; i < frame_num && nsample != seismic_data.length
         && i * 16 < steim2_data_ptr.length; i++) {
      p = i * 16;
      temp_wj = steim2_data_ptr[p++];
      // Reading from the low bits with j falling puts word 15's flag at index 15 and the flags
      // word's own flag at index 0, which is why the next loop starts at 1.
      for (j = 15; j >= 0; j--) {
        compression_flag[j] = temp_wj & MASK2;
        temp_wj >>>= 2;
      }
      for (j = 1; j < 16 && p < steim2_data_ptr.length; j++) {
        switch (compression_flag[j]) {
          case 0: // 00
            // Only in the first frame is a 00 word read as an absolute value; it is stored as a
            // sample and becomes the base for the following differences.
            if (i == 0 && q != seismic_data.length) {
              last_value = steim2_data_ptr[p++];
              seismic_data[q++] = last_value;
              nsample++;
            }
            break;
          case 1: // 01
            temp_wj = steim2_data_ptr[p++];
            for (k = 3; k >= 0; k--) {
              temp_data[k] = temp_wj & MASK8;
              // Sign-extends the byte, e.g. 0xFF = 255 becomes -1.
              if (temp_data[k] > 127)
                temp_data[k] |= 0xffffff00;
              temp_wj >>>= 8;
            }
            for (k = 0; k < 4 && q != seismic_data.length; k++) {
              last_value += temp_data[k];
              seismic_data[q++] = last_value;
              nsample++;
            }
            break;
          case 2: // 10
            temp_wj = steim2_data_ptr[p++];
            // The top two bits select how the other 30 bits split; any other value consumes the
            // word and yields no samples.
            dnib = ( (temp_wj >>> 30) & MASK2);
            switch (dnib) {
              case 1: // dnib = 01
                temp_data[0] = temp_wj & MASK30;
                if (temp_data[0] > 536870911)
                  temp_data[0] |= 0xc0000000;
                // With the output full this skips to the next word without storing anything.
                if (q == seismic_data.length) continue;
                last_value += temp_data[0];
                seismic_data[q++] = last_value;
                nsample++;
                break;
              case 2: // dnib = 10
                // The low bits are taken first into the highest index, so temp_data[0] holds the
                // leftmost field, which is the earliest difference.
                for (k = 1; k >= 0; k--) {
                  temp_data[k] = temp_wj & MASK15;
                  if (temp_data[k] > 16383)
                    temp_data[k] |= 0xffff8000;
                  temp_wj >>>= 15;
                }
                for (k = 0; k < 2 && q != seismic_data.length; k++) {
                  last_value += temp_data[k];
                  seismic_data[q++] = last_value;
                  nsample++;
                }
                break;
              case 3: // dnib = 11
                for (k = 2; k >= 0; k--) {
                  temp_data[k] = temp_wj & MASK10;
                  if (temp_data[k] > 511)
                    temp_data[k] |= 0xfffffc00;
                  temp_wj >>>= 10;
                }
                for (k = 0; k < 3 && q != seismic_data.length; k++) {
                  last_value += temp_data[k];
                  seismic_data[q++] = last_value;
                  nsample++;
                }
                break;
            }
            break;

          case 3: // 11
            temp_wj = steim2_data_ptr[p++];
            dnib = ( (temp_wj >>> 30) & MASK2);
            switch (dnib) {
              // Top bits 00, 01 and 10 give five 6-bit, six 5-bit and seven 4-bit differences.
              case 0: // dnib = 00
                for (k = 4; k >= 0; k--) {
                  temp_data[k] = temp_wj & MASK6;
                  if (temp_data[k] > 31)
                    temp_data[k] |= 0xffffffc0;
                  temp_wj >>>= 6;
                }
                for (k = 0; k < 5 && q != seismic_data.length; k++) {
                  last_value += temp_data[k];
                  seismic_data[q++] = last_value;
                  nsample++;
                }
                break;
              case 1: // dnib = 01
                for (k = 5; k >= 0; k--) {
                  temp_data[k] = temp_wj & MASK5;
                  if (temp_data[k] > 15)
                    temp_data[k] |= 0xffffffe0;
                  temp_wj >>>= 5;
                }
                for (k = 0; k < 6 && q != seismic_data.length; k++) {
                  last_value += temp_data[k];
                  seismic_data[q++] = last_value;
                  nsample++;
                }
                break;
              case 2: // dnib=10
                for (k = 6; k >= 0; k--) {
                  temp_data[k] = temp_wj & MASK4;
                  if (temp_data[k] > 7)
                    temp_data[k] |= 0xfffffff0;
                  temp_wj >>>= 4;
                }
                for (k = 0; k < 7 && q != seismic_data.length; k++) {
                  last_value += temp_data[k];
                  seismic_data[q++] = last_value;
                  nsample++;
                }
                break;
            } // switch (dnib)
            break;
        } // switch (compression_flag[j])
        // After the first frame a 00 flag ends the frame, and decoding moves on to the next one.
        if (compression_flag[j] == 0 && i > 0)
          break;
      }
    } // for (frame[i])
  }

  public static void decodeSteim2(byte[] bdata, int offset, int length,
                                  int[] seismic_data) {
    // Trailing bytes beyond a multiple of 4 are dropped; if reading fails, the rest of idata stays
    // 0 and decoding still runs.
    int[] idata = new int[length / 4];
    try {
      LittleEndianInputStream dis = new LittleEndianInputStream(new
          ByteArrayInputStream(bdata, offset, length));
      for (int i = 0; i < idata.length; i++) {
        idata[i] = dis.readInt();
      }
    }
    catch (IOException ex) {
      logger.warn(ex.getMessage(),ex);
    }
    decodeSteim2(idata, length,seismic_data);
  }

  public static void main(String[] args) {
    new EdasSteim2();
  }

}
