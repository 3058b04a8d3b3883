/*
 * Checks the travel-time table converters by chaining them and reading the NetCDF results back.
 * tbtt returns one value of the tbtt variable, located by phase name, depth index and distance
 * index. The first test goes from a layered model to NetCDF, then to LocSAT, then to NetCDF again.
 * The second test normalises an old-format table and writes it as NetCDF.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.Array;
import ucar.nc2.NetcdfFile;

public class TableConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static float tbtt(File nc, String phase, int z, int d) throws Exception {
		NetcdfFile f = NetcdfFile.open(nc.getPath());
		try {
			Array names = f.findVariable("phase").read();
			int n = 0;
			// Scans the stored phase names in order until one, after trimming, equals phase. n is
			// then that phase's index in the first dimension of tbtt.
			while (!((ucar.ma2.ArrayChar) names).getString(n).trim().equals(phase)) {
				n++;
			}
			Array tt = f.findVariable("tbtt").read();
			return tt.getFloat(tt.getIndex().set(n, z, d));
		} finally {
			f.close();
		}
	}

	/** A layered model becomes NetCDF tables, those become LocSAT tables, and these NetCDF again. */
	@Test
	public void modelToNetCDFToLocsatAndBack() throws Exception {
		File dir = tmp.getRoot();
		Files.write(new File(dir, "a.par").toPath(),
				"# crust\n# top vp vs\n0.0 6.00 3.50\n20.0 6.80 3.90\n32.0 8.00 4.60\n".getBytes());
		Model2NetCDF.main(new String[] { dir.getPath() });
		NetCDF2Locsat.main(new String[] { dir.getPath() });
		// Pg at 0.5 degrees (55.6 km) from a surface source: 55.6 / 6.0 s
		List<String> pg = Files.readAllLines(new File(dir, "a/a.Pg").toPath());
		assertEquals("# Travel-time/amplitude for z =    0.00", pg.get(84));
		assertEquals(9.266, Double.parseDouble(pg.get(85 + 50).trim()), 0.01);
		File nc = new File(dir, "back.nc");
		// The LocSAT files under a/ are read back for three phases and written to back.nc, which
		// must give the same Pg value as the LocSAT table.
		Locsat2NetCDF.writeNetCDF(new File(dir, "a/a").getPath(), new String[] { "Pn", "Pg", "Sg" }, 3, 900, 8, nc.getPath());
		assertEquals(9.266, tbtt(nc, "Pg", 0, 50), 0.01);
	}

	/** An old table of 22 depths is resampled every 0.01 degree and written as NetCDF. */
	@Test
	public void oldTableToNetCDF() throws Exception {
		String[] names = "Delta Pg Sg Pn Sn Pb Sb PmP SmS PbP SbS".split(" ");
		StringBuilder sb = new StringBuilder("22\n5\n11\n");
		for (int z = 0; z < 22; z++) {
			// Each depth block repeats the counts 5 and 11, then its depth z * 5 km and the column
			// names. Each row is a distance r * 0.5 degrees followed by ten values z + 5 * r * k,
			// so every column is linear in distance.
			sb.append("5\n11\n").append(z * 5).append(".0\n").append(String.join(" ", names)).append('\n');
			for (int r = 0; r < 5; r++) {
				sb.append(r * 0.5);
				for (int k = 1; k < 11; k++) {
					sb.append(' ').append(z + r * 0.5 * 10 * k);
				}
				sb.append('\n');
			}
		}
		File old = new File(tmp.getRoot(), "old.tab"), norm = new File(tmp.getRoot(), "my.tab"), nc = new File(tmp.getRoot(), "old.nc");
		Files.write(old.toPath(), sb.toString().getBytes());
		OldTableNormalize on = new OldTableNormalize();
		on.readTable(old.getPath());
		on.writeNormalize(norm.getPath());
		Old2NetCDF o2n = new Old2NetCDF();
		o2n.readTable(norm.getPath());
		o2n.writeNetCDF(nc.getPath());
		// Sg (column 2) at depth 15 km and 0.25 degrees: 3 + 0.25 * 20
		assertEquals(8.0, tbtt(nc, "Sg", 3, 25), 1e-4);
		// Index 250 is 2.5 degrees, beyond the last input row at 2.0 degrees, and must read -1.
		assertEquals(-1.0, tbtt(nc, "Sg", 3, 250), 1e-4);
		// the 22nd depth is written in full too
		assertEquals(26.0, tbtt(nc, "Sg", 21, 25), 1e-4);
	}
}
