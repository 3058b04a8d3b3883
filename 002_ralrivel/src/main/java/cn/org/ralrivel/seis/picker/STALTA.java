/*
 * Computes a classic STA/LTA trigger over squared samples, using two ring buffers with running
 * sums. detect_stalta sizes the windows from dt and seeds both sums from the first KLTA samples
 * through init_sta_and_lta. For each later sample, update_sta_and_lta slides both windows and
 * compare_sta_lta_ratio advances a two-state detector that records the trigger index. All state is
 * rebuilt on each detect_stalta call.
 */
package cn.org.ralrivel.seis.picker;

import org.apache.log4j.Logger;

public class STALTA {

    static Logger logger = Logger.getLogger(STALTA.class);
    private static final int NO_EVENT = 0;
    private static final int EVENT_DETECTED = 2;
    private double HALARM = 8.0; // 报警阀值。
    private int Detector_State;
    private int STA_SEC = 1; // STA时间长度。s为单位
    private int LTA_SEC = 30; // LTA时间长度。s为单位
    private int r0_stalta; // STA/LTA触发点
    private double[] StaBuf;
    private double[] LtaBuf;
    private double[] InitBuf;
    private int KSTA;
    private int KLTA;

    private int ilta;
    private int ista;
    private double LTA;
    private double STA;
    private double halarm; // 报警阀值。
    private boolean firstOnly = true;
    private int sr;

    int samp_m;
    int samp_end;

    public STALTA(boolean firstOnly, int sr) {
        this.firstOnly = firstOnly;
        this.sr = sr;
    }

    /**
     * data must hold at least KLTA samples and ns must not exceed data.length. The result is the
     * sample index of the trigger, or 0 if none occurred.
     */
    public int detect_stalta(double[] data, final int ns, final double dt) {

        Detector_State = NO_EVENT;
        r0_stalta = 0;

        // Window lengths in samples, truncated; for example dt=0.01 gives KSTA=100 and KLTA=3000.
        KSTA = (int) (STA_SEC / dt);
        KLTA = (int) (LTA_SEC / dt);
        halarm = HALARM;
        int counter = 0;
        StaBuf = new double[KSTA];
        LtaBuf = new double[KLTA];
        InitBuf = new double[KLTA];

        // 用前KLTA个样本初始化STA/LTA
        for (; counter < KLTA; counter++) {
            InitBuf[counter] = data[counter];
        }
        if (counter == KLTA) {
            init_sta_and_lta();
        }

        for (int j = KLTA; j < ns; j++) {

            update_sta_and_lta(data[j]);

            // r0_stalta is cleared at the start of each call, so only a trigger in this data ends
            // the loop.
            if (firstOnly && r0_stalta != 0) {
                // Breaking before the compare step returns the first trigger; with firstOnly
                // false, later triggers overwrite r0_stalta, so the last trigger start is
                // returned.
                break;
            }
            compare_sta_lta_ratio(j);
        }
        return r0_stalta;
    }

    /**
     * After this runs, LTA is the sum of the KLTA squared initial samples, with 1.0 in place of
     * zero, and STA is the sum of the last KSTA of them. ista and ilta both end at the oldest
     * entry of their buffer, where the next overwrite must happen.
     */
    void init_sta_and_lta() {
        LTA = 0.0;
        for (ilta = 0; ilta < KLTA; ilta++) {
            LtaBuf[ilta] = InitBuf[ilta] * InitBuf[ilta];
            LTA += LtaBuf[ilta];
        }
        if (LTA == 0.0) {
            LTA = 1.0;
        }
        ilta = 0;
        STA = 0.0;
        for (ista = 0; ista < KSTA;) {
            StaBuf[ista] = LtaBuf[ilta++];
            STA += StaBuf[ista++];
        }
        ista = 0;
        for (; ilta < KLTA;) {
            double x2new, x2old = StaBuf[ista];
            StaBuf[ista] = x2new = LtaBuf[ilta++];
            ista++;
            ista %= KSTA;
            STA += (x2new - x2old);
        }
        ilta = 0;
    }

    /**
     * Overwrites the oldest squared sample in each ring, then corrects each sum by the difference,
     * so each sum stays the total of its window.
     */
    void update_sta_and_lta(double val) {
        double x2new;
        double x2old = StaBuf[ista];
        StaBuf[ista] = x2new = val * val;
        ista++;
        ista %= KSTA;
        STA += (x2new - x2old);
        x2old = LtaBuf[ilta];
        LtaBuf[ilta] = x2new = val * val;
        ilta++;
        ilta %= KLTA;
        LTA += (x2new - x2old);
    }

    void compare_sta_lta_ratio(int j) {
        // Scaling by the integer quotient KLTA/KSTA (30 with the defaults) compares mean powers
        // rather than window sums.
        double ratio = (STA / LTA) * (KLTA / KSTA);
        if (Detector_State == NO_EVENT) {
            if (ratio < halarm) {
                Detector_State = NO_EVENT;
            }
            if (ratio >= halarm) {
                Detector_State = EVENT_DETECTED;
                r0_stalta = j;// 在预告到警告的过渡过程 做上标记!
            }
        }
        // Runs in the same call right after a new trigger, so samp_m is set at once. The event
        // ends only when a sample below the threshold comes more than 180*sr samples after the
        // last sample at or above it.
        if (Detector_State == EVENT_DETECTED) {
            if (ratio >= halarm) {
                Detector_State = EVENT_DETECTED;
                samp_m = j;
            }
            if (ratio < halarm) {
                samp_end = j; // 在警告到预告的过渡过程也要做上标记
                if ((samp_end - samp_m) > (180 * sr))
                    Detector_State = NO_EVENT;
            }
        }
    }
}
