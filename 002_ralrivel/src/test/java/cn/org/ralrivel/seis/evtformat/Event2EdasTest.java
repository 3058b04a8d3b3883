/*
 * Checks that Event2Edas converts each readable event in an input folder into a .EVT file in the
 * output folder, named after its input, and skips any input it cannot read.
 */
package cn.org.ralrivel.seis.evtformat;

import static cn.org.ralrivel.seis.evtformat.EvtFiles.CHA;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Event2EdasTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachReadableEventBecomesAnEdasFileAndBadOnesAreSkipped() throws Exception {
		File in = tmp.newFolder("in");
		File out = tmp.newFolder("out");
		EvtFiles.sacEvent(new File(in, "evt1"));
		// A .seed file that holds no valid volume must produce no output, so the output list holds
		// evt1.EVT alone.
		Files.write(new File(in, "broken.seed").toPath(), "000001V not a volume at all".getBytes());

		Event2Edas.main(new String[] { in.getPath(), out.getPath() });

		assertEquals("evt1.EVT", String.join(",", out.list()));
		EvtData evt = EvtData.readEvtData(new File(out, "evt1.EVT").getPath());
		assertEquals(0, evt.getEvtFormat());
		EvtFiles.assertTraces(evt, "XX", "00", CHA, 2);
	}
}
