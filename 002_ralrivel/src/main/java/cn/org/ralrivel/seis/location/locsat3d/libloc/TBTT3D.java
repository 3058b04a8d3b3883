/*
 * Builds a travel-time model from a grid of LocSAT tables and answers times for a source anywhere
 * on or beyond the grid. setup_tbtt3d reads the node coordinates and sizes every node's tables to
 * one common shape. It then loads them through LocSAT.rdtttab and wraps each node as a 1-D model.
 * tt asks the four nodes around the source and blends their times and derivatives with bilinear
 * weights. tt needs setup_tbtt3d to have returned 0, since node, glat and glon are only filled
 * there.
 */
package cn.org.ralrivel.seis.location.locsat3d.libloc;

import cn.org.ralrivel.seis.location.locsat.LocSAT;
import cn.org.ralrivel.seis.location.locsat.libloc.Locsat0;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * 3-D travel-time tables: ordinary LocSAT tables on a grid of source positions, so the times
 * change with the source's latitude and longitude as well as its depth and distance.
 * <p>
 * The grid file dir/prefix holds "nlat nlon" and then the grid latitudes and longitudes
 * (ascending). The table of node (i, j) for a phase is dir/prefix_i_j.phase in LocSAT form.
 * Times between the nodes are interpolated bilinearly; outside the grid the edge nodes are used.
 */
public class TBTT3D implements Locsat0.TTModel {
    static Logger logger = Logger.getLogger(TBTT3D.class);

    /**
     * Phase names in the caller's order; a phase id is an index into this array for every node.
     */
    private String[] phases;
    /**
     * Grid latitudes and longitudes, ascending; cell and frac rely on that order.
     */
    private double[] glat, glon;
    // per node (i * nlon + j) the 1-D model of its tables
    private Locsat0.TTModel[] node;

    public TBTT3D() {
    }

    public String[] getPhases() {
        return phases;
    }

    /** Reads the grid and its tables: 0 when read, 1 when a file cannot be opened, 2 on a read error. */
    public int setup_tbtt3d(String dir, String prefix, String[] phase_types, int num_phase_types) {
        // Copied, so later changes to the caller's array do not alter the order the tables were
        // read in.
        phases = new String[num_phase_types];
        System.arraycopy(phase_types, 0, phases, 0, num_phase_types);
        File grid = new File(dir, prefix);
        try {
            BufferedReader br = new BufferedReader(new FileReader(grid));
            StringBuilder sb = new StringBuilder();
            String line;
            // Text after # is dropped and the lines are joined with spaces, so the numbers may be
            // split across lines in any way.
            while ((line = br.readLine()) != null) {
                int c = line.indexOf('#');
                sb.append(c < 0 ? line : line.substring(0, c)).append(' ');
            }
            br.close();
            StringTokenizer st = new StringTokenizer(sb.toString());
            glat = new double[Integer.parseInt(st.nextToken())];
            glon = new double[Integer.parseInt(st.nextToken())];
            for (int i = 0; i < glat.length; i++)
                glat[i] = Double.parseDouble(st.nextToken());
            for (int j = 0; j < glon.length; j++)
                glon[j] = Double.parseDouble(st.nextToken());
        } catch (IOException ex) {
            logger.warn(ex.getMessage());
            return 1;
        } catch (RuntimeException ex) {
            // A malformed or missing number, such as a NumberFormatException or
            // NoSuchElementException from the tokenizer, ends up here and gives 2.
            logger.warn("Error reading " + grid + ": " + ex);
            return 2;
        }
        int nodes = glat.length * glon.length;
        node = new Locsat0.TTModel[nodes];
        // one array shape for every node and phase
        int maxtbd = 0, maxtbz = 0;
        // This first pass finds the largest depth and distance counts over all nodes and phases,
        // so every node's tables share maxtbd and maxtbz; a table sizeOf cannot read adds {0, 0}
        // and leaves the maxima unchanged.
        for (int n = 0; n < nodes; n++)
            for (String ph : phases) {
                int[] zd = sizeOf(new File(dir, nodeName(prefix, n) + "." + ph));
                maxtbz = Math.max(maxtbz, zd[0]);
                maxtbd = Math.max(maxtbd, zd[1]);
            }
        int np = phases.length;
        for (int n = 0; n < nodes; n++) {
            int[] nd = new int[np], nz = new int[np];
            float[][] d = new float[np][maxtbd], z = new float[np][maxtbz];
            float[][][] t = new float[np][maxtbz][maxtbd];
            // Any nonzero code from rdtttab is returned unchanged, and the nodes after this one
            // stay null.
            int err = LocSAT.rdtttab(new File(dir, nodeName(prefix, n)).getPath(), phases, np, maxtbd, maxtbz, nd, nz, d,
                    z, t);
            if (err != 0)
                return err;
            // Flattened per phase: phase k starts at k*maxtbd, k*maxtbz and k*maxtbz*maxtbd, and
            // within a phase time (j, i) sits at j*maxtbd + i, the layout Ttcal0 reads.
            float[] tbd = new float[np * maxtbd], tbz = new float[np * maxtbz], tbtt = new float[np * maxtbz * maxtbd];
            for (int k = 0; k < np; k++) {
                System.arraycopy(d[k], 0, tbd, k * maxtbd, maxtbd);
                System.arraycopy(z[k], 0, tbz, k * maxtbz, maxtbz);
                for (int j = 0; j < maxtbz; j++)
                    System.arraycopy(t[k][j], 0, tbtt, k * maxtbz * maxtbd + j * maxtbd, maxtbd);
            }
            node[n] = Locsat0.tableModel(maxtbd, maxtbz, nd, nz, tbd, tbz, tbtt);
        }
        return 0;
    }

    private String nodeName(String prefix, int n) {
        // Node n is row n / nlon and column n % nlon: with 3 longitudes, node 5 is prefix_1_2.
        return prefix + "_" + (n / glon.length) + "_" + (n % glon.length);
    }

    /** {depth count, distance count} of a LocSAT table, {0, 0} if it cannot be read. */
    private static int[] sizeOf(File f) {
        int[] zd = new int[2];
        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            br.readLine();
            // The second line starts with the depth count. The depths are skipped as ceil(nz / 10)
            // lines, ten to a line: with 23 depths, three lines are skipped before the line
            // holding the distance count.
            zd[0] = Integer.parseInt(new StringTokenizer(br.readLine()).nextToken());
            for (int i = 0; i < (zd[0] + 9) / 10; i++)
                br.readLine();
            zd[1] = Integer.parseInt(new StringTokenizer(br.readLine()).nextToken());
            br.close();
        } catch (IOException | RuntimeException ex) {
            // a table that is missing is reported when it is read
        }
        return zd;
    }

    /** Time of phase pid from the source to a station; the derivatives as Locsat0.TTModel gives them. */
    public double tt(int pid, double slat, double slon, double sdep, double delta, double esaz, double stalat,
            double stalon, double[] der) {
        // An unknown phase id gives -1, the same value as no time.
        if (pid < 0 || pid >= phases.length)
            return -1;
        // Example: latitudes 30, 35, 40 and slat 37 give i 1 and fi 0.4; slat 45 gives i 1 and fi
        // clamped to 1, so the edge row 40 is used alone.
        int i = cell(glat, slat), j = cell(glon, slon);
        double fi = frac(glat, i, slat), fj = frac(glon, j, slon);
        // With a single grid row or column, i1 equals i and frac is 0, so the paired corners
        // coincide.
        int i1 = Math.min(i + 1, glat.length - 1), j1 = Math.min(j + 1, glon.length - 1);
        int[] corner = { i * glon.length + j, i * glon.length + j1, i1 * glon.length + j, i1 * glon.length + j1 };
        // The four weights sum to 1 for any fi and fj in [0, 1].
        double[] w = { (1 - fi) * (1 - fj), (1 - fi) * fj, fi * (1 - fj), fi * fj };
        double t = 0, dtdd = 0, dtdz = 0;
        for (int k = 0; k < 4; k++) {
            // der is shared by the four node calls and read right after each one, before the next
            // call overwrites it.
            double tk = node[corner[k]].tt(pid, slat, slon, sdep, delta, esaz, stalat, stalon, der);
            // Any corner without a time makes the whole result -1, including a corner whose weight
            // is 0.
            if (tk <= 0)
                return -1;
            t += w[k] * tk;
            dtdd += w[k] * der[3];
            dtdz += w[k] * der[2];
        }
        // The blended der[3] and der[2] are passed to setDerivatives together with esaz.
        Locsat0.setDerivatives(der, dtdd, dtdz, esaz);
        return t;
    }

    private static int cell(double[] g, double v) {
        int i = 0;
        // The same search as Ttcal0.bracket: the interval index, clamped to 0 through length-2.
        while (i < g.length - 2 && v > g[i + 1])
            i++;
        return i;
    }

    private static double frac(double[] g, int i, double v) {
        // A one-node axis has no interval, so the fraction is 0 and g[i + 1] is never read.
        if (g.length < 2)
            return 0;
        double f = (v - g[i]) / (g[i + 1] - g[i]);
        // Clamping stops extrapolation: outside the grid the nearest edge nodes carry all the
        // weight.
        return Math.max(0, Math.min(1, f));
    }
}
