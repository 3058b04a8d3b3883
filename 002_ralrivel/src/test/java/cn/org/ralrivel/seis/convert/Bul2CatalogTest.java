/*
 * Checks that Bul2Catalog.writeCatalogs walks a folder, including its subfolders, and turns each
 * bulletin into a HypoDD-style "#" header line followed by one pick line per phase. Output goes to
 * a StringWriter, and its line separators are normalised to "\n" so the expected text matches on
 * any platform.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Bul2CatalogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Bulletins in a folder tree become HypoDD phase records; amplitude lines are left out. */
	@Test
	public void bulletinsToHypoDD() throws Exception {
		File dir = tmp.newFolder("bul");
		// The second bulletin sits in this subfolder, so its presence in the output shows that
		// nested folders are read.
		new File(dir, "2005").mkdir();
		Files.write(new File(dir, "2004-0101.bul").toPath(), ("Origin Time : 2004-01-01 12:34:56.78\n"
				+ "Epicentre   : 23d30.0' N  104d15.0' E\n" + "Magnitude   : 3.5(ml)  3.1(ms)\n"
				+ "Focal Depth= 10.0 (Km)  RMS= 0.45\n" + "Epicentre Accuracy= 1.20 km  Depth Accuracy= 2.50\n"
				+ "Number of Used Phases: 4  No Stn Used: 2\n" + "  Dist  Stn  Phase  Time         Res\n"
				+ "   55 ST01 IPG  12-35-05.3   0.20\n" + "           ESG  12-35-12.1  -0.10\n"
				+ "           SLN  12-35-13.0  120.0\n" + "   80 ST02 EPN  12-35-09.8   0.30\n"
				+ ".........\n").getBytes());
		Files.write(new File(dir, "2005/2005-0202.bul").toPath(), ("Origin Time : 2005-02-02 01:02:03.40\n"
				+ "Epicentre   : 24d06.0' S  103d30.0' E\n" + "Magnitude   : 2.8(ml)\n"
				+ "Focal Depth= 8.0 (Km)  RMS= 0.30\n" + "Number of Used Phases: 1  No Stn Used: 1\n"
				+ "  Dist  Stn  Phase  Time         Res\n" + "   30 ST03 IPG  01-02-09.0   0.05\n"
				+ ".........\n").getBytes());
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		new Bul2Catalog().writeCatalogs(pw, dir);
		pw.close();
		String out = sw.toString().replace(System.lineSeparator(), "\n");
		// Worked values: 23d30.0' N gives 23 + 30/60 = 23.5, and a pick time is seconds after the
		// origin, so 12-35-05.3 less 12:34:56.78 is 8.52. The expected text runs from ST01 Sg
		// straight into ST02 Pn.
		assertEquals(true, out.contains("#  2004 01 01 12  34 56.78 23.5000 104.2500  10.0 0.0 1.20 2.50  0.450 2004-0101.bul\n"
				+ "ST01   8.52 1.00 Pg\nST01  15.32 1.00 Sg\nST02  13.02 1.00 Pn\n"));
		// A south latitude comes out negative: 24d06.0' S gives -24.1. With no accuracy line in
		// this bulletin, both accuracies print as 0.00.
		assertEquals(true, out.contains("#  2005 02 02 01  02 3.4 -24.1000 103.5000   8.0 0.0 0.00 0.00  0.300 2005-0202.bul\n"
				+ "ST03   5.60 1.00 Pg\n"));
	}
}
