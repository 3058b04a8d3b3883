package cn.org.ralrivel.seis.convert;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * Convert MiniSEED to ASCII text, one sample value per line. Samples of the
 * records are written in the order they are read; no timestamps are written.
 * 
 */
public class MiniSeed2Ascii {

	/**
	 * Convert MiniSEED to ASCII text. For each channel a file 'nslc.txt' is
	 * created in the working directory.
	 */
	public static void toText(String fname) {
		// One writer per channel key. Writers stay open until every record is read, so later
		// records of a channel append to the same file.
		Hashtable<String, PrintWriter> outTbl = new Hashtable<String, PrintWriter>(
				16);
		Hashtable<String, Long> startTbl = new Hashtable<String, Long>(16);
		// Fixed-size reads assume every record in the file is exactly 512 bytes.
		int recLen = 512; // MiniSEED record length
		byte[] buf = new byte[recLen];
		GenericMiniSeedRecord record;
		try {
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(fname));
			while (bis.read(buf) != -1) {
				record = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				if (record == null)
					continue; // skip blocks that are not MiniSEED records
				int[] samples = new int[record.getNumSamples()];
				record.decompress(samples);
				// The key "net.sta.loc.chan" also names the output file.
				String nslc = new StringBuilder(String.valueOf(record.getNetwork())).append(".")
						.append(record.getStation()).append(".")
						.append(record.getLocID()).append(".")
						.append(record.getChannel()).toString();
				long startTime = record.getStartTime().getTime();
				PrintWriter pw = outTbl.get(nslc);
				if (pw == null) {
					// create the first 'text' file
					pw = new PrintWriter(new StringBuilder(nslc).append(
							".txt").toString());

					outTbl.put(nslc, pw);
					startTbl.put(nslc, startTime);
				}
				for (int i = 0; i < samples.length; i++) {
					pw.println(samples[i]);
				}
			}
			// close streams
			bis.close();
			for (PrintWriter pw : outTbl.values()) {
				pw.close();
			}
		} catch (Exception ex) {
			// Errors are printed rather than thrown, and conversion stops at the first failure.
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		String fname = args[0];
		toText(fname);

	}
}
