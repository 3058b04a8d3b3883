package cn.org.ralrivel.seis.hk;

import JSci.util.ArrayCaster;

import cn.org.ralrivel.seis.evtformat.sac.SAC;

import java.io.File;
import java.io.IOException;

/**
 * Deconvolves each response trace by one source trace. It uses water-level spectral division, or a
 * least-squares filter of m samples when filterLen > 0.
 */
public class Deconvolution {
    boolean cut = false;
    int tmark = -5;
    double t1 = 0.;
    double t2;
    private double shift = 5.;
    private double filterLen;
    private double gauss = 5.;
    private boolean hpass = false;
    private double hf1, hf2;
    private double taper = .5;
    private double c = .01;

    /*
     * Wave form Deconvolution. The srcName is the source file, and rvName is
     * the list of response names. The operation is performed between srcName
     * and rvName, and results are saved to the list of names in rvName plus
     * postfix "d"
     */
    public int run(String srcName, String[] rvName) throws IOException {
        int nft, nft2;
        double[] src, src1, acr = null, wndw = null;
        double[] data;
        SAC hd = new SAC();
        int m;
        double dt = 0.;
        int nn;
        int nshift;

        if (cut) {
            if (read_sac(new File(srcName), hd, tmark, (float) t1, (float) t2) == null)
                throw new IOException("Cannot cut " + srcName + " to the requested window");
            src = ArrayCaster.toDouble(hd.data1);
        } else {
            hd.readBinarySAC(new File(srcName));
            src = ArrayCaster.toDouble(hd.data1);
            // Without a cut, B is the reference, so the output time origin is the file start.
            tmark = -5;
            t1 = 0.;
            t2 = hd.NPTS * hd.DELTA;
        }
        nn = hd.NPTS;
        dt = hd.DELTA;

        // The same window is applied to every response below, so responses must also have nn
        // points.
        if (taper > 0.) {
            wndw = FFT.coswndw(nn, taper);
            for (int j = 0; j < nn; j++)
                src[j] *= wndw[j];
        }

        // Filter length in samples. For example, filterLen 20 s at dt 0.05 gives 400; values
        // outside 1..nn fall back to nn.
        m = filterLen > 0 ? (int) Math.rint(filterLen / dt) : nn;
        if (m < 1 || m > nn)
            m = nn;

        nshift = shift > 0 ? (int) Math.rint(shift / dt) : 0;

        // nft2 is the smallest power of two >= nn; nn=1000 gives 1024. The real buffer of nft=2048
        // samples is packed as nft2 complex values.
        nft = 1;
        while (nft < nn)
            nft *= 2;
        nft2 = nft;
        nft *= 2;
        src1 = src;
        src = new double[nft];
        System.arraycopy(src1, 0, src, 0, nn);
        for (int j = nn; j < nft; j++)
            src[j] = 0.0;

        Complex[] src_c = new Complex[nft2];
        Complex.r2c(src_c, src);
        FFT.fftr(src_c, 0, nft2, dt);

        // Spectra are stored as interleaved doubles between steps, so each helper call is wrapped
        // in r2c/c2r.
        Complex.c2r(src, src_c);

        if (hpass) {
            Complex.r2c(src_c, src);
            FFT.filter(src_c, nft2, hf1, hf2, dt, 1);
            Complex.c2r(src, src_c);
        }

        if (filterLen > 0.0) {
            // auto-correlation
            acr = new double[nft];
            // The source spectrum is correlated with a copy of itself to give the autocorrelation.
            // toeplitz reads only acr[0..m), and m <= nft2.
            System.arraycopy(src, 0, acr, 0, nft);

            Complex.r2c(src_c, src);
            Complex[] acr_c = new Complex[nft2];
            Complex.r2c(acr_c, acr);
            FFT.cor(src_c, acr_c, dt, nft2);
            Complex.c2r(src, src_c);
            Complex.c2r(acr, acr_c);
            // rotate to keep negative side
            System.arraycopy(acr, nft2, acr, 0, nft2);
        } else {
            Complex.r2c(src_c, src);
            // Replaces the source spectrum in place with a regularised, Gaussian-filtered inverse,
            // so specMul below acts as division.
            water(src_c, nft2, dt, c, gauss);
            Complex.c2r(src, src_c);
        }

        data = new double[nft];

        for (String fn : rvName) {
            System.out.printf("%s\n", fn);

            // hd is reused, so NPTS, B, E and USER1 set for one output are overwritten by the next
            // read.
            if (cut) {
                if (read_sac(new File(fn), hd, tmark, (float) t1, (float) t2) == null)
                    continue;
            } else
                hd.readBinarySAC(new File(fn));
            double[] trace = ArrayCaster.toDouble(hd.data1);

            // Traces of another length are skipped, because the window and FFT size come from the
            // source.
            if (hd.NPTS != nn)
                continue;

            if (taper > 0.0) {
                for (int j = 0; j < nn; j++) {
                    data[j] = trace[j] * wndw[j];
                }
            } else {
                for (int j = 0; j < nn; j++) {
                    data[j] = trace[j];
                }
            }

            for (int j = nn; j < nft; j++)
                data[j] = 0.0;

            Complex[] data_c = new Complex[nft2];
            Complex.r2c(data_c, data);
            FFT.fftr(data_c, 0, nft2, dt);
            Complex.c2r(data, data_c);

            // Delays the data by nshift samples; shift 5 s at dt 0.1 is 50 samples. This is
            // matched by B = tref - shift below.
            if (nshift > 0) {
                Complex.r2c(data_c, data);
                FFT.shiftSpec(data_c, nft2, nshift);
                Complex.c2r(data, data_c);
            }

            if (hpass) {
                Complex.r2c(data_c, data);
                FFT.filter(data_c, nft2, hf1, hf2, dt, 1);
                Complex.c2r(data, data_c);
            }
            double[] fpt;
            if (filterLen > 0.0) {
                // src_c is rebuilt from src before each use and written back after, because the
                // helpers change it in place.
                Complex.r2c(src_c, src);
                Complex.r2c(data_c, data);
                FFT.cor(src_c, data_c, dt, nft2);
                Complex.c2r(src, src_c);
                Complex.c2r(data, data_c);
                fpt = new double[nft2];
                // rotate to keep positive side
                System.arraycopy(data, nft2, fpt, 0, nft2);
                // Solves for m filter coefficients, which replace the first m values of fpt.
                toeplitz(acr, fpt, m, c);
            } else {
                Complex.r2c(src_c, src);
                Complex.r2c(data_c, data);
                FFT.specMul(data_c, src_c, nft2);
                Complex.c2r(src, src_c);
                Complex.c2r(data, data_c);

                Complex.r2c(data_c, data);
                // A negative sampling interval selects the inverse transform.
                FFT.fftr(data_c, 0, nft2, -dt);
                Complex.c2r(data, data_c);
                fpt = data;
            }

            hd.NPTS = m;
            float tref = 0.0f;
            // Maps the time-mark code to a header time; an unlisted code leaves tref at 0.
            switch (tmark) {
                case -5:
                    tref = hd.B;
                    break;
                case -3:
                    tref = hd.O;
                    break;
                case -2:
                    tref = hd.A;
                    break;
                case 0:
                    tref = hd.USER0;
                    break;
                case 1:
                    tref = hd.USER1;
                    break;
                case 2:
                    tref = hd.USER2;
                    break;
                case 3:
                    tref = hd.USER3;
                    break;
                case 4:
                    tref = hd.USER4;
                    break;
                case 5:
                    tref = hd.USER5;
                    break;
                case 6:
                    tref = hd.USER6;
                    break;
                case 7:
                    tref = hd.USER7;
                    break;
                case 8:
                    tref = hd.USER8;
                    break;
                case 9:
                    tref = hd.USER9;
                    break;
            }
            // The output starts shift seconds before the reference, so zero lag falls at tref.
            hd.B = tref - (float) shift;
            hd.E = hd.B + hd.NPTS * hd.DELTA;
            hd.USER1 = (float) gauss;

            hd.data1 = ArrayCaster.toFloat(fpt);

            SAC.writeBinarySAC(new File(fn + "d"), hd);
        }
        return 0;

    }

    /*
     * water level deconvolution with a gauss filter applied to the spectrum
     */

    static void water(Complex[] a, // IN/OUT: spectrum of input series
                      int nft, // IN: number of points in a
                      double dt, // IN: sampling space
                      double c, // IN: water level
                      double gauss // IN: shape of gauss filter
            ) {

        int i;
        double agg, delw, u, w;
        double[] d2 = new double[nft + 1];
        double water;

        // u = 1 + c compensates the water level added to each denominator.
        u = 1.0 + c;
        // Frequency step in rad/s: nft complex bins span 0..pi/dt. With dt 0.05 and nft 1024 it is
        // about 0.0614.
        delw = Math.PI / (dt * nft);

        // Packed real-FFT layout: a[0].x is the zero-frequency term and a[0].y the Nyquist term,
        // so d2 has nft+1 bins.
        d2[0] = a[0].x * a[0].x;
        d2[nft] = a[0].y * a[0].y;
        water = d2[0] + d2[nft];
        for (i = 1; i < nft; i++) {
            d2[i] = a[i].x * a[i].x + a[i].y * a[i].y;
            water += d2[i];
        }

        // Water level is c times the mean power; c=0.01 adds 1% of it to every denominator, so
        // near-empty bins stay finite.
        water = c * water / nft;

        a[0].x *= u / (d2[0] + water);
        /*
         * apply the gauss filter
         */
        for (i = 1, w = delw; i < nft; i++, w += delw) {
            // Gaussian factor exp(-(w/(2*gauss))^2); at w = 2*gauss it is exp(-1), about 0.37.
            agg = 0.5 * w / gauss;
            a[i] = Complex.dmltp(u * Math.exp(-agg * agg) / (d2[i] + water), Complex.conjg(a[i]));
        }

        // Nyquist point is stored in the imaginary part of a[0]
        agg = 0.5 * w / gauss;
        // After the loop, i == nft and w == pi/dt, the Nyquist frequency.
        a[0].y *= u * Math.exp(-agg * agg) / (d2[i] + water);
    }

    /*
     * solve Toeplitz system with Trench algorithm where r is the coefficient
     * matrix, g is the vector
     */
    static void toeplitz(double[] r, // IN: Coefficient matrix
                         double[] g, // IN/OUT: g matrix, and result will be
                         // stored in it
                         int n, // IN: length of g
                         double u) { // IN: water level
        double[] a, x, aa, xx;
        a = new double[n];
        x = new double[n];
        aa = new double[n];
        xx = new double[n];
        // The diagonal is raised by (1+u) for stability; r needs n entries with r[0] nonzero, and
        // g needs n entries.
        double v = r[0] * (1. + u);
        aa[0] = 1.;
        xx[0] = g[0] / v;

        for (int j = 1; j < n; j++) {
            double dd = 0.0;
            double bb = 0.0;

            for (int i = 0; i < j; i++) {
                int k = j - i;
                dd += r[k] * aa[i];
                bb += r[k] * xx[i];
            }

            a[0] = 1.0;
            a[j] = -dd / v;
            for (int i = 1; i < j; i++) {
                a[i] = aa[i] + a[j] * aa[j - i];
            }
            v += dd * a[j];
            x[j] = (g[j] - bb) / v;

            for (int i = 0; i < j; i++) {
                x[i] = xx[i] + x[j] * a[j - i];
            }
            // Copied only after both updates, because computing a and x reads the previous order's
            // aa and xx.
            for (int i = 0; i <= j; i++) {
                aa[i] = a[i];
                xx[i] = x[i];
            }
        }

        // Undoes the (1+u) scaling applied to the diagonal.
        for (int i = 0; i < n; i++)
            g[i] = x[i] * (u + 1.);

        return;
    }

    /*
     * Read a SAC file into hd and cut it to the window [t1, t2] relative to
     * the time mark tmark. From tmark and hd the reference time t0 is taken,
     * then: t1 += t0; nt1 = (t1-B)/DELTA; nt2 = nt1+(t2-t1)/DELTA; if(nt1<0 ||
     * nt2 < 0 || nt1>=npts || nt2>=npts) return null
     */
    public static float[] read_sac(File f, SAC hd, // OUT: file header
                                   int tmark, // IN: time mark for measurig phase
                                   float t1, // IN: start time respect to tmark
                                   float t2) // IN: end time respect to tmark
            throws IOException {
        int nn, nt1 = 0, nt2, npts = 0;
        float tref = 0;

        // hd is read, and NPTS, B and E are changed, before any null return, so callers see a
        // modified header even on failure.
        hd.readBinarySAC(f);

        /* Compute number of points taken */
        nn = (int) Math.rint((t2 - t1) / hd.DELTA);
        // For example, t1=-10, t2=80, DELTA 0.05 gives 1800 points.
        if (nn <= 0)
            return null;

        switch (tmark) {
            case -5:
                tref = hd.B;
                break; /* Use B value */
            case -3:
                tref = hd.O;
                break; /* Use O value */
            case -2:
                tref = hd.A;
                break; /* Use A value */
            case 0:
                tref = hd.USER0;
                break; /* Use USER0 value */
            case 1:
                tref = hd.USER1;
                break; /* Use USER1 value */
            case 2:
                tref = hd.USER2;
                break; /* Use USER2 value */
            case 3:
                tref = hd.USER3;
                break; /* Use USER3 value */
            case 4:
                tref = hd.USER4;
                break; /* Use USER4 value */
            case 5:
                tref = hd.USER5;
                break; /* Use USER5 value */
            case 6:
                tref = hd.USER6;
                break; /* Use USER6 value */
            case 7:
                tref = hd.USER7;
                break; /* Use USER7 value */
            case 8:
                tref = hd.USER8;
                break; /* Use USER8 value */
            case 9:
                tref = hd.USER9;
                break; /* Use USER9 value */
            default:
                return null;
        }

        // -12345 is the SAC undefined-value marker.
        if (tref == -12345.0) {
            System.out.printf("Time mark undefined\n");
            return null;
        }

        t1 += tref;

        /* Integer array points */
        nt1 = (int) Math.rint((t1 - hd.B) / hd.DELTA);
        nt2 = nt1 + nn;
        npts = hd.NPTS;
        hd.NPTS = nn;

        hd.B = t1;
        hd.E = t1 + nn * hd.DELTA;

        // The window must end strictly before the last sample.
        if (!(nt1 < 0 || nt2 < 0 || nt1 >= npts || nt2 >= npts)) {
            nn = nt2 - nt1;
            // System.arraycopy handles the overlapping copy as if through a temporary array.
            // Samples past nn are left in place.
            System.arraycopy(hd.data1, nt1, hd.data1, 0, nn);
        } else
            return null;

        return hd.data1;
    }

}
