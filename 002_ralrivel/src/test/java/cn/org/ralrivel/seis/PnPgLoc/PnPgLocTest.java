/*
 * Runs the PnPgLoc driver end to end on files written here and checks the last grid-search line it
 * prints. The driver takes no arguments, so the model, the station list and two arrival files all
 * go into the single folder it reads. Its standard output is then captured and only the text from
 * the last "minsum=" on is tested.
 */
package cn.org.ralrivel.seis.PnPgLoc;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class PnPgLocTest {

	/** The driver's example files, made at the fixed paths it reads: two events, three Pg and two Pn stations among 205. */
	@Test
	public void relativeLocation() throws Exception {
		File dir = new File("/Users/user/seissoft/PnPgLoc/example/zigui");
		dir.mkdirs();
		Files.write(new File(dir, "mod.fk2").toPath(), "0.0 6.20\n35.0 6.20\n0.0 8.00\n".getBytes());
		StringBuilder sta = new StringBuilder("1 1 31.200 111.100 100.0 PG1\n2 1 30.600 110.500 100.0 PG2\n"
				+ "3 1 30.400 111.600 100.0 PG3\n4 1 34.500 112.000 100.0 PN1\n5 1 27.500 108.000 100.0 PN2\n");
		// a station list longer than 200 lines
		for (int i = 6; i <= 205; i++)
			sta.append(i + " 1 20.000 100.000 0.0 X" + i + "\n");
		Files.write(new File(dir, "sta.PnPg").toPath(), sta.toString().getBytes());
		Files.write(new File(dir, "arriv_2014085Ms4.4_data").toPath(), ("2014 85 3 10 5.00 30.900 110.950 12.0 loc 4.4\n"
				+ "PG1 2014 85 3 10 11.16 Pg 1.0\nPG2 2014 85 3 10 13.99 Pg 1.0\nPG3 2014 85 3 10 18.59 Pg 1.0\n"
				+ "PN1 2014 85 3 11 2.43 Pn 1.0\nPN2 2014 85 3 11 10.19 Pn 1.0\n").getBytes());
		Files.write(new File(dir, "arriv_2014088Ms4.6_data").toPath(), ("2014 88 3 10 20.00 30.950 110.900 8.0 ref 4.6\n"
				+ "PG1 2014 88 3 10 25.59 Pg 1.0\nPG2 2014 88 3 10 28.89 Pg 1.0\nPG3 2014 88 3 10 34.68 Pg 1.0\n"
				+ "PN1 2014 88 3 11 17.31 Pn 1.0\nPN2 2014 88 3 11 25.78 Pn 1.0\n").getBytes());
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// System.out is swapped for a buffer so the printed result can be parsed. The finally
		// block restores it even if main throws.
		System.setOut(new PrintStream(bo));
		try {
			PnPgLoc.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = bo.toString();
		// Only the last minsum line counts. If the output has none, lastIndexOf returns -1 and
		// substring throws, which fails the test.
		String last = s.substring(s.lastIndexOf("minsum="));
		// the arrivals were made for a source at 12 km
		assertTrue(last, last.matches("minsum=0\\.0\\d+ minlat=30\\.9 minlon=110\\.95 mindep=12\\.001\\s*"));
	}
}
