/*
 * Detects P-wave onsets in a sampled trace and prints one summary line for each accepted pick.
 * Each sample becomes an energy value built from the amplitude and its scaled first difference.
 * That value is compared with an exponentially decaying background mean and standard deviation.
 * preset seeds the background from an initial window, so it should run before ppick. All detection
 * state lives in fields and is kept across ppick calls, so times are sample indices counted within
 * the arrays of the current call.
 */
package cn.org.ralrivel.seis.picker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * P波初至自动拾取
 * 
 * <pre>
 *  关键参数的初始值应根据台站噪声情况进行调试
 *
 *	台站调试的时候尽量选取该站有记录的最大一次地震来调试。
 *	这样的数据对大部分震相都有较大的能量。避免调出来的参数值在小震中检测不出来。
 * </pre>
 */
public class PPicker {
    // 拾取域信息
    // ======================
    public int tdownmax = 50; // 拾取事件时连续down超过该采样点数即结束本次触发
    public int tupevent = 100; // 进入拾取事件后至少需要的up次数，否则认为干扰
    public float thrshl1 = 5; // 超过为大信号
    public float thrshl2 = 10; // 低于为小信号
    /**
     * Together with sampleRate this sets the background decay factor
     * 1/(sampleRate*longTermWindow), which is 1/2000 at the defaults.
     */
    public float longTermWindow = 50; // seconds STA/LTA
    public int ipkflg = 0; // 同时满足拾取条件，包括连续拾取判断次数满足、至少有一个点超过40、up和down No.1：超过thrshl1, up
                           // NO.2: 超过thrsshl1, up and down
                           // for tol sec; and a pick NO.3: up_to
                           // max_tol;
    public int uptime = 0; // for counting number points over thrshl1
    public int uptime0 = 0;
    public long ptime = 0;
    public int pamp = 0;
    public long pamptime = 0;// 拾取事件的PPeak及其时间
    public long preptime = 0;
    public int prepamp = 0;
    public long prepamptime = 0;// PRE-P(P-PP)的PPeak及其时间
    public int ifrst = 0; // pick's first motion
    public String pfm = " ";
    public int noise = 0;
    public long noisetime = 0;
    public int signal = 0;
    public long signaltime = 0; // max noise and signal value
    private long itar = 0; // when STA/LTA first exceeds thrshl1.
    private int amp = 0; // max amplitude
    private long amptime = 0;
    private int dtime = 0; // 连续未超越thrshl1的采样点个数.

    // 拾取实现域信息，主要用于统计、稳定工作状态
    // ======================
    public int sampleRate = 40;
    /**
     * Evaluated once, when the object is built, from the initial sampleRate, giving 240 samples (6
     * s at 40 Hz); setting sampleRate later leaves it unchanged.
     */
    private int p_dur = 6 * sampleRate;
    private long end_dur = 0;
    private float rawold = 0;
    private double ssx = 0;
    private double ssx2 = 0;
    private double sdev = 0;
    /**
     * Starts huge, but sdev starts at 0, so edev stays 0 until preset or the first background
     * update sets a deviation.
     */
    private double mean = Float.MAX_VALUE;
    private double y2 = 1, yt = 1;

    /**
     * Plain snapshot of the pick fields, filled just before they are reset, so the printed line
     * keeps the values of the accepted pick.
     */
    public static class PICKER {
        public int ipkflg = 0; // 同时满足拾取条件，包括连续拾取判断次数满足、至少有一个点超过40、up和down No.1：超过thrshl1, up
        // NO.2: 超过thrsshl1, up and down
        // for tol sec; and a
        // pick NO.3: up_to max_tol;
        public int uptime = 0; // for counting number points over thrshl1
        public int uptime0 = 0;
        public long ptime = 0;
        public int pamp = 0;
        public long pamptime = 0; // 拾取事件的PPeak及其时间
        public long preptime = 0;
        public int prepamp = 0;
        public long prepamptime = 0; // PRE-P(P-PP)的PPeak及其时间
        public int ifrst = 0; // pick's first motion
        public String pfm = " ";
        public int noise = 0;
        public long noisetime = 0;
        public int signal = 0;
        public long signaltime = 0; // max noise and signal value


        @Override
        public String toString() {
            return String
                    .format(
                            "Picker: ipkflg=%d,uptime=%d,uptime0=%d,ptime=%d,pamp=%d,pamptime=%d,preptime=%d,prepamp=%d,prepamptime=%d,ifrst=%d,pfm=%s,noise=%d,noisetime=%d,signal=%d,signaltime=%d",
                            ipkflg, uptime, uptime0, ptime, pamp, pamptime, preptime, prepamp, prepamptime,
                            ifrst, pfm, noise, noisetime, signal, signaltime);
        }
    }

    /**
     * 根据STA/LTA进行拾取
     */
    public void ppick(float[] reltrc, int reltrcOffset, int[] trace, int traceOffset, int npts, long start) {
        long i = 0;
        // The background weights the newest sample by longDecayFactor and the old average by
        // longDecayConst, so the two always sum to 1.
        float longDecayFactor = 1.f / sampleRate / longTermWindow;
        float longDecayConst = 1.f - longDecayFactor;

        for (i = 0; i < npts; i++) {

            float rdat = reltrc[(int) i + reltrcOffset];
            double rdif = rdat - rawold;
            rawold = rdat;
            double rda2 = (rdat * rdat);
            double rdi2 = rdif * rdif;
            // The squared difference is scaled by sampleRate squared, as for a derivative, before
            // it is added to the squared amplitude; the sum is then squared again.
            double edat = rda2 + (rdi2 * sampleRate * sampleRate);
            edat *= edat;
            // Caps the energy at sqrt(Double.MAX_VALUE) so the later squaring of the deviation in
            // the background update stays finite.
            if (Double.isInfinite(edat) || edat > Math.sqrt(Double.MAX_VALUE)) {
                edat = Math.sqrt(Double.MAX_VALUE);
            }
            double edev;
            // With no usable deviation yet, the sample counts as background rather than risking a
            // division by zero.
            if (sdev <= Float.MIN_VALUE) {
                edev = 0.0D;
            } else {
                edev = (edat - mean) / sdev;
            }
            // The amplitude peak comes from the integer trace, not from the float trace used for
            // energy, and amp is only ever raised.
            int iamp = (int) (Math.abs(trace[(int) i + traceOffset]) + 0.5f);
            if (iamp > amp) {
                amp = iamp;
                amptime = i;
            }
            // Keeps the P peak amplitude tracking the running maximum until p_dur samples after
            // the onset.
            if (i <= end_dur) {
                pamp = amp;
                pamptime = amptime;
            }
            // 根据超越self-adaptive thr1 定拾取起始点
            if (edev > thrshl1) {
                // Marks the trigger start. Onset-only fields are set only while no pick is held
                // (ptime == 0). The sign of the first difference gives the polarity: a falling
                // sample sets ifrst=1, which later becomes "D".
                if (ipkflg == 0) { // 初次超越thrshl1界限
                    itar = i;
                    ipkflg = 1;
                    if (ptime == 0) {
                        end_dur = itar + p_dur;
                        if (noisetime == 0L) {
                            noise = amp;
                            noisetime = amptime;
                        }
                        if (rdif < 0.0f) {
                            ifrst = 1;
                        }
                        if (rdif > 0.0f) {
                            ifrst = -1;
                        }
                    }

                    if (preptime == 0) {
                        preptime = itar;
                        prepamp = amp;
                        prepamptime = amptime;
                    }
                    // Both up counters restart at 1 for the new trigger.
                    uptime = 1;
                    uptime0 = 1;
                } else {

                    if (ptime == 0) { // 已触发但尚未拾取.
                        // 连续超越且有点超过40时加权.
                        if (edev > 40 && dtime == 0) {
                            // Adds weight only when the previous sample was also above thrshl1
                            // (dtime == 0) and the deviation exceeds 40; the weight then adds to
                            // the event length tested below.
                            ipkflg += 2;
                        }
                        uptime = uptime + 1;
                        uptime0 = uptime0 + 1;
                    }
                }
                // Any exceedance clears the run of quiet samples.
                dtime = 0;
            } else if (ipkflg != 0) {

                // uptime also grows on quiet samples, so it measures the time since the trigger
                // and caps the trigger at sampleRate*6 samples.
                dtime++;
                if (ptime == 0)
                    uptime++;
                if ((dtime > tdownmax) || (uptime > sampleRate * 6)) {
                    // Event length is the active span without the trailing quiet run, plus the
                    // ipkflg weight. Example: itar=1000, i=1130, dtime=51, ipkflg=21 gives
                    // 1130-1000-51+21=100, which meets tupevent=100 and is accepted.
                    int itrm = (int) (i - itar - dtime + ipkflg);
                    if (itrm >= tupevent) {
                        if (ptime == 0) {
                            ptime = itar; // set pick time
                            if (ifrst < 0.0f)
                                pfm = "U";
                            if (ifrst > 0.0f)
                                pfm = "D";
                            // 重新设置拾取信息
                            itar = 0;
                            // Reports the pick with the loop index, then clears ptime, preptime,
                            // noisetime and signaltime so the next trigger can set a new onset,
                            // pre-P and noise level.
                            PICKER p = new PICKER();
                            p.ipkflg = ipkflg;
                            p.uptime = uptime;
                            p.uptime0 = uptime0;
                            p.ptime = ptime;
                            p.pamp = pamp;
                            p.pamptime = pamptime;
                            p.preptime = preptime;
                            p.prepamp = prepamp;
                            p.prepamptime = prepamptime;
                            p.ifrst = ifrst;
                            p.pfm = pfm;
                            p.noise = noise;
                            p.noisetime = noisetime;
                            p.signal = signal;
                            p.signaltime = signaltime;
                            System.out.println("" + i + ": " + p);
                            ptime = 0L;
                            preptime = 0L;
                            noisetime = 0L;
                            signaltime = 0L;
                        }
                    } else {
                        // 这段保证噪声估计和拾取点的噪声是在一起的
                        prepamp = amp;
                        // For a rejected short trigger, the pre-P peak moves to the current
                        // running maximum and the trigger start is dropped.
                        prepamptime = amptime;
                        itar = 0;
                    }
                    // Accepted or not, the trigger closes here, so the next exceedance starts a
                    // fresh one.
                    ipkflg = 0;
                    uptime = 0;
                    uptime0 = 0;
                }
            }

            // Uses the stricter thrshl2 so that strongly deviating samples do not raise the
            // background they are measured against.
            if (edev < thrshl2) { // STA/LTA below threshold 2, update LTA
                y2 = y2 * longDecayConst + rda2 * longDecayFactor;
                yt = yt * longDecayConst + rdi2 * longDecayFactor;
                ssx = ssx * longDecayConst + edat * longDecayFactor;
                // The mean is the decayed energy average, and the deviation is taken about this
                // already updated mean.
                mean = ssx;
                double stdDev = edat - mean;
                ssx2 = ssx2 * longDecayConst + (stdDev * stdDev) * longDecayFactor;
                sdev = Math.sqrt(ssx2);
                // Guards the division in edev against a zero deviation.
                if (sdev <= 0) {
                    sdev = 1.0;
                }
            }

        }
    }

    /**
     * Seeds the background from rbuf[off..off+n-1], which must exist. ssx sums squared samples and
     * ssx2 sums their squares, so mean and sdev describe the squared amplitude, not the energy
     * used in ppick.
     */
    public void preset(float[] rbuf, int off, int n, long start) {
        int i = 0;
        float yy = 0;
        float yy2 = 0;
        float yyt = 0;
        float ysv = 0;
        ysv = rbuf[off];
        rawold = ysv;
        ssx = ysv * ysv;
        ssx2 = ssx * ssx;
        y2 = 0;
        yt = 0;
        for (i = 1; i < n; i++) {
            yy = rbuf[off + i];
            yyt = (yy - ysv) * sampleRate;
            ysv = yy;
            yy2 = ysv * ysv;
            ssx += yy2;
            ssx2 += yy2 * yy2;
            y2 += yy2;
            yt += yyt * yyt;
        }
        // Population standard deviation from the sums: sqrt(n*sum(x^2) - sum(x)^2)/n, applied to
        // the squared samples.
        sdev = (float) Math.sqrt(n * ssx2 - ssx * ssx) / n;
        if (sdev <= 0)
            sdev = 1;

        mean = ssx / n;
    }

    /**
     * Reads the file twice: the first pass counts lines to size the array, and the second parses
     * each line as one float sample.
     */
    public static void main(String[] args) throws IOException {
        String fname = "TestData/AICPicker/XX_HSH_BHZ_2.txt";
        BufferedReader br = new BufferedReader(new FileReader(fname));
        int count = 0;
        String line = null;
        while ((line = br.readLine()) != null) {
            count++;
        }
        br.close();

        float[] v = new float[count];
        br = new BufferedReader(new FileReader(fname));

        for (int i = 0; i < count; i++) {
            line = br.readLine();
            v[i] = Float.parseFloat(line.trim());
        }
        br.close();

        float[] reltrc = v;
        int reltrcOffset = 0;
        // The integer trace for amplitudes is the float trace truncated toward zero.
        int[] trace = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            trace[i] = (int) v[i];
        }
        int traceOffset = 0;
        int npts = v.length;

        PPicker ppicker2 = new PPicker();
        // Seeds the background from the first longTermWindow*sampleRate samples (2000 at the
        // defaults), then scans the whole trace from index 0.
        ppicker2.preset(reltrc, reltrcOffset, (int) (ppicker2.longTermWindow * ppicker2.sampleRate), 0L);
        ppicker2.ppick(reltrc, reltrcOffset, trace, traceOffset, npts, 0L);

    }

}
