/*
 * Computes a magnitude from the peak of a twice-integrated trace and the epicentral distance in
 * degrees. computeAmp removes the mean of the samples before the phase, tapers both ends and
 * integrates twice. It then takes the largest absolute value from the phase sample onward and
 * scales it by 1000/gain, and computeMwp applies the log formula. Both steps return NaN outside
 * the 3 to 105 degree range, so the amplitude-only overload keeps the same guard.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.signal.NumericProcess;

public class MwTsuboi {

    /// mw_tsuboi内使用到的常数
    private static final double TUBOI_MAGIC = 2.1065416724532307E+10;

    private static final double MO_CONSTANT = 9.0;
    private static final double CONST1 = 1.5;
    private static final double CONST2 = 0.13333;

    // 积分使用的滤波器系数
    private static final double[] INT_AC = {1.0, -1.99529652093414, 0.99531621372129};
    private static final double[] INT_BC = {0.00062243356986, 0.00124449022277, 0.00061948714358};

    /// 每度对应的千米数
    private static final double KM_PER_DEG = 1.1119E+2;
    public static final double DELTA_MIN = 3L;
    public static final double DELTA_MAX = 105L;

    private MwTsuboi() {
    }

    public static double computeAmp(
            double[] wave, int srate, double gain,
            int phaseIdx, double delta, double pct) {
        // Distances are in degrees, and both limits are inclusive.
        if (delta < DELTA_MIN || delta > DELTA_MAX) {
            // 超过震中距
            return Double.NaN;
        }

        /// 去均值
        double average = computeAverage(phaseIdx, wave);
        // The noise mean comes from the first phaseIdx samples only, but it is subtracted from the
        // whole trace, which is changed in place; with phaseIdx 0 the mean is 0/0, which is NaN.
        for (int i = 0; i < wave.length; i++) {
            wave[i] -= average;
        }

        /// 尾数三角化
        int iw = (int) (wave.length * pct);
        // The same cosine taper as in MwNishimae: an iw of 2 scales each end by 0, 0.707 and 1.
        doWeight(wave, iw);

        /// 计位移
        double[] dis = velocityToDistance(wave, srate);

        // phaseIdx is 1-based, so the search starts at the phase sample itself.
        double maxIntegDisAmp = Math.abs(dis[phaseIdx - 1]);
        for (int i = phaseIdx; i < dis.length; i++) {
            final double m0 = Math.abs(dis[i]);
            if (maxIntegDisAmp < m0) {
                maxIntegDisAmp = m0;
            }
        }

        return (maxIntegDisAmp / gain) * 1000;
    }

    public static double computeMwp(
            double[] wave, int srate, double gain,
            int phaseIdx, double delta, double pct) {
        double maxIntegDisAmp = MwTsuboi.computeAmp(wave, srate, gain, phaseIdx, delta, pct);
        return computeMwp(maxIntegDisAmp, delta);
    }

    public static double computeMwp(double maxIntegDisAmp, double delta) {
        if (delta < DELTA_MIN || delta > DELTA_MAX) {
            // 超过震中距
            return Double.NaN;
        }
        if (maxIntegDisAmp <= 0) {
            return Double.NaN;
        }

        // Distance enters in kilometres as delta times 111.19, and every tenfold rise in amplitude
        // adds 1/1.5, about 0.67, to the result. For amplitude 1 at 30 degrees, log10(2.1065e10 *
        // 3335.7) is about 13.847; adding 9 gives 22.847, dividing by 1.5 gives 15.231, and adding
        // 0.133 gives about 15.36.
        final double amo = Math.log10(Math.abs(maxIntegDisAmp)) +
                Math.log10(TUBOI_MAGIC * delta * KM_PER_DEG) + MO_CONSTANT;
        return (amo / CONST1) + CONST2;
    }

    /* 计算data[0]到data[n-1]的平均值 */
    private static double computeAverage(int n, double[] data) {
        double sum = 0.0;

        for (int i = 0; i < n; i++) {
            sum += (data[i]);
        }

        return sum / n;
    }

    private static void doWeight(double[] d, int iw) {
        if (iw <= 0) {
            return;
        }
        int nwgt = 2 * iw;
        double[] wgt = new double[nwgt + 1];

        for (int i = 0; i <= nwgt; i++) {
            wgt[i] = Math.cos(Math.PI * (i - iw) / nwgt);
        }

        for (int i = 0; i <= iw; i++) {
            d[i] = wgt[i] * d[i];
            d[d.length - 1 - i] = wgt[nwgt - i] * d[d.length - 1 - i];
        }
    }

    static double[] velocityToDistance(double[] vel, double srate) {
        // Two passes with step 1/srate, each integrating the output of the one before.
        double[] d = NumericProcess.trapezium(vel, 1 / srate);
        return NumericProcess.trapezium(d, 1 / srate);
    }

    static double[] velocityToDistance__orig(double[] vel, int n) {
        double[] dis = new double[n];

        for (int i = 2; i < n; i++) {
            dis[i] = INT_BC[0] * vel[i] + INT_BC[1] * vel[i - 1] + INT_BC[2] * vel[i - 2]
                    - (INT_AC[1] * dis[i - 1] + INT_AC[2] * dis[i - 2]);
        }

        return dis;
    }

}
