/*
 * Estimates a moment magnitude from one seismogram window. computeMwp first calls computeAmp,
 * which demeans the trace in place, tapers both ends with a cosine ramp, band-pass filters it and
 * integrates the result. computeAmp then takes a root-mean-square amplitude over a window of whole
 * minutes that starts at the phase sample. mw turns that amplitude and the epicentral distance
 * into a magnitude, using one coefficient row for each window length. Callers that already hold an
 * amplitude can go straight to the three-argument computeMwp.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.signal.Filter;
import cn.org.ralrivel.signal.NumericProcess;
import cn.org.ralrivel.signal.filter.design.IIRFilter;

public class MwNishimae {

    // mw计算中使用的系数
    private static final double[][] MW_COEF = {{0.9019104471844, 1.06326642596736, 6.64481386595526},
            {0.91253249729915, 1.04502721008826, 6.69392303663479},
            {0.91133584288839, 1.06851589019166, 6.73314100082785},
            {0.91180639920049, 1.04881661641676, 6.74980156646102},
            {0.89969670469653, 1.07758681783293, 6.75911314611376},
            {0.91111202743185, 1.02328650510313, 6.78202587290609}};

    // 积分使用的滤波器系数
    private static final double[] INT_AC = {1.0, -1.99888508937553, 0.99888570174608};
    private static final double[] INT_BC = {0.02498575531479, -6.2801198e-07, -0.02498637989862};

    // band_pass中使用的滤波器系数
    private static final double[] BAND_AC = {1.0, -3.978872532739, 5.93686275403242, -3.93710765191372,
            0.97911743077092};
    private static final double[] BAND_BC = {5.50884295e-05, 0.0, -0.00011017685899, 0.0, 5.50884295e-05};

    // 一个很小的数用来判断地震波数据是否有效
    private static final double ALMOST_ZERO = 1e-20;

    private MwNishimae() {
    }

    /**
     * Overwrites wave with the demeaned, tapered trace, and returns the windowed RMS divided by
     * gain. phaseIdx is read as a 1-based sample index, and the window must fit inside the trace.
     */
    public static double computeAmp(double[] wave, int srate, double gain, int phaseIdx, double delta, int mw_minute,
                                    double pct) {
        /* 去趋势,这里直接去均值而不是用线性拟合 */
        double average = computeAverage(wave.length, wave);
        for (int i = 0; i < wave.length; i++) {
            if (Math.abs(wave[i]) > ALMOST_ZERO) {
                wave[i] -= average;
            }
        }

        /* 道头、尾数三角化 */
        int iw = (int) (pct * wave.length);
        // With pct 0.05 and 1000 samples, iw is 50, so the first 51 and the last 51 samples are
        // scaled.
        doWeight(wave, iw);

        /* 速度, band_pass */
        double[] vel = doBandPass(wave, srate);

        /* 位移, 梯形积分 */
        double[] dis = velocityToDistance(vel, srate);

        // 计算均方根振幅
        double amp = rms(dis, mw_minute * 60 * srate, phaseIdx) / gain;

        return amp;
    }


    public static double computeMwp(double[] wave, int srate, double gain, int phaseIdx, double delta, int mw_minute,
                                    double pct) {

        double amp = computeAmp(wave, srate, gain, phaseIdx, delta, mw_minute, pct);

        // mw_minute is the window length, 1 to 6 minutes, one MW_COEF row each.
        return computeMwp(amp, delta, mw_minute);
    }

    /**
     * Returns NaN for a non-positive amplitude; a mw_minute outside 1 to 6 indexes past MW_COEF
     * and throws.
     */
    public static double computeMwp(double amp, double delta, int mw_minute) {
        double mwp = mw(amp, delta, mw_minute);
        return mwp;
    }

    /* 从data[0]到data[n-1]找绝对值不为0的点,并计算它们的平均值 */
    private static double computeAverage(int n, double[] data) {
        double sum = 0.0;
        int nn = 0;
        for (int i = 0; i < n; i++) {
            if (Math.abs(data[i]) > ALMOST_ZERO) {
                sum += (data[i]);
                nn++;
            }
        }

        // With no valid samples the mean is 0, so the trace is left unchanged.
        return nn > 0 ? sum / nn : 0;
    }

    private static void doWeight(double[] d, int iw) {
        if (iw <= 0) {
            return;
        }
        int nwgt = 2 * iw;
        double[] wgt = new double[nwgt + 1];

        for (int i = 0; i <= nwgt; i++) {
            // Half a cosine period spread over nwgt+1 points: for iw 2 the weights are 0, 0.707,
            // 1, 0.707, 0.
            wgt[i] = Math.cos(Math.PI * (i - iw) / nwgt);
        }

        // The rising half scales the head and the falling half, read backwards, scales the tail,
        // so d[0] and d[length-1] become 0 and the sample iw in from each end keeps full weight.
        for (int i = 0; i <= iw; i++) {
            d[i] = wgt[i] * d[i];
            d[d.length - 1 - i] = wgt[nwgt - i] * d[d.length - 1 - i];
        }

    }

    static double[] doBandPass(double[] wave, double srate) {
        // Butterworth band pass from 0.005 to 0.1 Hz at the given sample rate.
        Filter filter = buildButterFilter(srate, "BP", 4, 0.005, 0.1);
        return filter.filter(wave);
    }

    static double[] doBandPass_orig(double[] wave) {
        double[] vel = new double[wave.length];

        for (int i = 4; i < wave.length; i++) {
            vel[i] = BAND_BC[0] * wave[i] + BAND_BC[1] * wave[i - 1] + BAND_BC[2] * wave[i - 2]
                    + BAND_BC[3] * wave[i - 3] + BAND_BC[4] * wave[i - 4]
                    - (BAND_AC[1] * vel[i - 1] + BAND_AC[2] * vel[i - 2] + BAND_AC[3] * vel[i - 3] + BAND_AC[4]
                    * vel[i - 4]);
        }

        return vel;
    }

    static double[] velocityToDistance(double[] vel, double srate) {
        // The integration step is the sample interval 1/srate.
        return NumericProcess.trapezium(vel, 1 / srate);
    }

    static double[] velocityToDistance_orig(double[] vel) {
        double[] dis = new double[vel.length];

        for (int i = 2; i < vel.length; i++) {
            dis[i] = INT_BC[0] * vel[i] + INT_BC[1] * vel[i - 1] + INT_BC[2] * vel[i - 2]
                    - (INT_AC[1] * dis[i - 1] + INT_AC[2] * dis[i - 2]);
        }

        return dis;
    }

    // 首尾两点按半权计入
    private static double rms(double[] dis, int len, int start) {
        // The window runs from dis[start-1] to dis[start+len-2], len samples in all; for example,
        // 2 minutes at 100 Hz is 12000 samples.
        double z0 = dis[start - 1];
        double zn = dis[start + len - 2];
        // The two end samples get half weight as in the trapezoid rule, yet the sum is divided by
        // len, not len-1.
        double ss = (z0 * z0 + zn * zn) / 2;
        for (int i = 1; i < len - 1; i++) {
            double z = dis[start + i - 1];
            ss += z * z;
        }
        return Math.sqrt(ss / len);
    }

    /* 震中距单位为度 */
    private static double mw(double amp, double delta, int minuteIdx) {
        final double HALF_RADIAN = Math.PI / 360;

        // Pi/360 converts degrees to radians and halves them in one step, so dt is sin(delta/2); a
        // delta of 60 degrees gives 0.5.
        final double dt = Math.sin(delta * HALF_RADIAN);

        // log10 of a zero or negative amplitude is undefined, so NaN signals that no magnitude was
        // found.
        if (amp <= 0.0) {
            return Double.NaN;
        }

        // Each row holds the amplitude slope, the distance slope and the constant for one window
        // length.
        return MW_COEF[minuteIdx - 1][0] * Math.log10(amp) + MW_COEF[minuteIdx - 1][1] * Math.log10(dt)
                + MW_COEF[minuteIdx - 1][2];
    }

    private static Filter buildButterFilter(double srate, String filterType, int order, double fp1, double fp2) {
        IIRFilter iirFilter = new IIRFilter();
        iirFilter.setFilterType(filterType); // Band Pass "BP"
        // The design receives twice the requested order, which is 8 for the order 4 used by
        // doBandPass.
        iirFilter.setOrder(order * 2);
        iirFilter.setFreq1(fp1);
        iirFilter.setFreq2(fp2);
        iirFilter.setFreqPoints(250);
        iirFilter.setRate(srate);
        iirFilter.design();
        iirFilter.filterGain();
        double[] num = iirFilter.getNumCoeff();
        double[] den = iirFilter.getDenCoeff();

        // Copies the designed coefficients into new arrays so that the returned Filter does not
        // share them with iirFilter.
        double[] b = new double[num.length];
        System.arraycopy(num, 0, b, 0, num.length);
        double[] a = new double[den.length];
        System.arraycopy(den, 0, a, 0, den.length);

        return new Filter(b, a);
    }

}
