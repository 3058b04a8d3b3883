/*
 * Runs PhaseList against a copy of the shipped phase file and then a rewritten one, and removes
 * whatever the test created.
 */
package cn.org.ralrivel.seis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;

public class PhaseListTest {

	/** The shipped cfg/phaseInUse.ph, read from the working folder and read again once it changes. */
	@Test
	public void loadAndReload() throws Exception {
		File cfg = new File("cfg"), f = new File(cfg, "phaseInUse.ph");
		// mkdir returns true only when this test created cfg, so only then is the folder removed
		// afterwards.
		boolean made = cfg.mkdir();
		try {
			Files.copy(getClass().getResourceAsStream("/cfg/phaseInUse.ph"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			PhaseList pl = new PhaseList();
			assertEquals(Arrays.asList("P", "Pg", "Pn", "Pb", "PmP"), pl.getPhaseP());
			assertEquals("Lg", pl.getPhaseS().lastElement());
			assertEquals(Arrays.asList("SMN", "SME", "SMZ"), pl.getPhaseAmpName().subList(0, 3));
			// The new file holds a '#' line, a blank line and SM; only Pg and Sg are expected in
			// the AT list.
			Files.write(f.toPath(), "# P\nPg\nSg\n\nSM\n".getBytes());
			// Moving the timestamp 2 s ahead makes the change visible even if the rewrite lands on
			// the same timestamp as the copy.
			f.setLastModified(f.lastModified() + 2000);
			assertEquals(Arrays.asList("Pg", "Sg"), pl.getATPhase());
		} finally {
			f.delete();
			if (made) {
				cfg.delete();
			}
		}
	}
}
