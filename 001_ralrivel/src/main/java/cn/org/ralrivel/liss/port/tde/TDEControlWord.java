/*
 * Serializes one fixed 8-byte request for a TDE-324CI. Both fields are final, so an instance
 * always writes the same bytes.
 */
package cn.org.ralrivel.liss.port.tde;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request sent to a TDE-324CI before each packet, little-endian: the counter of the packet wanted
 * (u32), the command (u16, 1 = send Steim2 packet) and the end word 0xAA55.
 */
public class TDEControlWord {
   private final int nDataCt;

   private final short cmd;

   public TDEControlWord(int nDataCt, short cmd) {
      this.nDataCt = nDataCt;
      this.cmd = cmd;
   }

   public void write(OutputStream os) throws IOException {
      // Least significant byte first. For example, counter 0x01020304 with command 1 gives 04 03
      // 02 01 01 00 55 AA.
      byte[] b = { (byte) nDataCt, (byte) (nDataCt >> 8), (byte) (nDataCt >> 16), (byte) (nDataCt >> 24),
            (byte) cmd, (byte) (cmd >> 8), 0x55, (byte) 0xaa };
      os.write(b);
   }

   public String toString() {
      return "TDEControlWord dataCt=" + nDataCt + " cmd=" + cmd;
   }
}
