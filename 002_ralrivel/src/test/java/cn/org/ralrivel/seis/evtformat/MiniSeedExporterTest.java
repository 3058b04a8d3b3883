/*
 * Checks the miniSEED export end to end. A SAC event is written as a GeoDevEvent .evt file into an
 * input folder beside a text file that is not an event. MiniSeedExporter.main then converts the
 * folder, and every output file is decoded record by record and compared with the generated trace.
 * A second run, export in loop mode on the same folder, then checks which inputs are removed.
 */
package cn.org.ralrivel.seis.evtformat;

import static cn.org.ralrivel.seis.evtformat.EvtFiles.CHA;
import static cn.org.ralrivel.seis.evtformat.EvtFiles.STA;
import static cn.org.ralrivel.seis.evtformat.EvtFiles.START;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.seis.evtformat.edas.GeoDevEvent;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MiniSeedExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneSteim2FilePerChannelAndSkipsUnknownFiles() throws Exception {
		File from = tmp.newFolder("from");
		File to = tmp.newFolder("to");
		// Reads the SAC folder back as EvtData so that it can be rewritten in the GeoDevEvent
		// format.
		EvtData sac = EvtData.readEvtData(EvtFiles.sacEvent(tmp.newFolder("sac")).getPath());
		new GeoDevEvent(sac).writeEvtFile(new File(from, "a.evt").getPath());
		Files.write(new File(from, "notes.txt").toPath(), "not an event file\n".getBytes());

		// The loop below expects this run to produce 4096-byte records.
		MiniSeedExporter.main(new String[] { "-4", from.getPath(), to.getPath() });

		// Six outputs are expected, 2 stations times 3 components; notes.txt must produce none.
		assertEquals(6, to.list().length);
		for (int s = 0; s < 2; s++) {
			for (int c = 0; c < 3; c++) {
				// Output names follow net.sta.loc.cha.D. followed by the start time in
				// milliseconds.
				byte[] b = Files.readAllBytes(new File(to, "XX." + STA[s] + ".00." + CHA[c] + ".D." + START).toPath());
				int[] got = new int[0];
				// Stepping in fixed 4096-byte strides depends on every record having that full
				// length, which the next assertion checks.
				for (int off = 0; off < b.length; off += 4096) {
					GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(Arrays.copyOfRange(b, off, off + 4096));
					assertEquals(4096, GenericMiniSeedRecord.getRecordLength(g.getBytes()));
					// In miniSEED, blockette 1000 follows the 48-byte fixed header, and its
					// encoding byte sits 4 bytes into the blockette.
					assertEquals((byte) 11, b[off + 52]); // blockette 1000: Steim-2
					MiniSeedRecord m = MiniSeedRecord.build(g);
					// Grows got and appends this record's samples after the earlier ones, so the
					// array ends up in record order.
					got = Arrays.copyOf(got, got.length + m.getNumSamples());
					System.arraycopy(m.getData(), 0, got, got.length - m.getNumSamples(), m.getNumSamples());
				}
				assertArrayEquals(EvtFiles.trace(s, c), got);
			}
		}

		// loop mode deletes the converted event, and keeps the file it could not convert
		for (File f : from.listFiles()) {
			// Every input is dated three minutes into the past before the loop-mode run. The
			// assertion after it expects a.evt to be gone and notes.txt to remain.
			f.setLastModified(System.currentTimeMillis() - 3 * 60 * 1000);
		}
		MiniSeedExporter.export(from, to, true, false, true);
		assertArrayEquals(new String[] { "notes.txt" }, from.list());
	}
}
