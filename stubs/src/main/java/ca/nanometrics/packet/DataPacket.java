/* Replacement for the Nanometrics NMXP packet library (not served by any registry). */
package ca.nanometrics.packet;

/**
 * A compressed data packet, little-endian: type (byte 0), seconds (1-4), time fraction in 0.1 ms
 * (5-6), instrument id (7-8), sequence number (9-12), sample rate code in the low 5 bits and
 * channel in the high 3 bits of byte 13, the first sample (24-bit, 14-16), then 17-byte bundles:
 * a descriptor byte whose 2-bit codes (lowest bits first) tell what each of the 4 following
 * 4-byte groups holds (0 nothing, 1 four 8-bit, 2 two 16-bit, 3 one 32-bit differences). Each
 * difference adds one sample.
 */
public class DataPacket extends NmxPacket {
	public static final int[] SAMPLE_RATES = { 1, 2, 5, 10, 20, 40, 50, 80, 100, 125, 200, 250, 500, 1000, 25, 120 };

	public DataPacket(byte[] bytes) {
		super(bytes);
	}

	private int le(int off, int n) {
		int v = 0;
		for (int i = 0; i < n; i++)
			v |= (bytes[off + i] & 0xff) << (8 * i);
		return v;
	}

	public long getLongSeconds() {
		return le(1, 4) & 0xffffffffL;
	}

	public int getTimeFraction() {
		return le(5, 2);
	}

	/** Seconds since 1970, with the fraction. */
	public double getStartTime() {
		return getLongSeconds() + getTimeFraction() / 10000.0;
	}

	public int getInstrumentID() {
		return le(7, 2);
	}

	public int getSequenceNumber() {
		return le(9, 4);
	}

	public int getChannel() {
		return (bytes[13] & 0xff) >> 5;
	}

	public int getSampleRate() {
		int code = bytes[13] & 0x1f;
		return code < SAMPLE_RATES.length ? SAMPLE_RATES[code] : 0;
	}

	public int[] getSamples() {
		int[] out = new int[1 + 16 * ((bytes.length - 17) / 17)];
		int n = 0;
		int value = (le(14, 3) << 8) >> 8;
		out[n++] = value;
		for (int b = 17; b + 17 <= bytes.length; b += 17) {
			int desc = bytes[b] & 0xff;
			for (int g = 0; g < 4; g++) {
				int p = b + 1 + 4 * g;
				switch ((desc >> (2 * g)) & 3) {
				case 1:
					for (int k = 0; k < 4; k++)
						out[n++] = value += bytes[p + k];
					break;
				case 2:
					for (int k = 0; k < 2; k++)
						out[n++] = value += (short) le(p + 2 * k, 2);
					break;
				case 3:
					out[n++] = value += le(p, 4);
					break;
				default:
					break;
				}
			}
		}
		return java.util.Arrays.copyOf(out, n);
	}

	public String toString() {
		return "DataPacket instrument=" + getInstrumentID() + " channel=" + getChannel() + " seq="
			+ getSequenceNumber() + " time=" + getStartTime() + " rate=" + getSampleRate();
	}
}
