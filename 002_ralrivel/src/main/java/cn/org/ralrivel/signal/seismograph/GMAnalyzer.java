package cn.org.ralrivel.signal.seismograph;

import cn.org.ralrivel.seis.evtformat.sac.SAC;
import cn.org.ralrivel.signal.cfft99.Fft991;
import cn.org.ralrivel.signal.cfft99.PrepFFT;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 强地面运动分析
 * 计算滤波后的加速度、速度、位移时间序列,
 * 以及阻尼 SDOF 地震反应谱 (several damping factors and spectral periods)
 */
public class GMAnalyzer {
    static Logger logger = Logger.getLogger(GMAnalyzer.class);

    private GMAnalyzer() {
    }

    /**
     * @param input    实测数据
     * @param npts     数据点数
     * @param deltat   采样时间(second)
     * @param origRS   原始仪器响应零极点参数,不能为空
     *                 函数将响应转换到加速度,并抵消相近的零极点
     * @param fTaper   频率域尖灭的四个拐角频率,需递增
     * @param tTaper   时间域尖灭长度(second)
     * @param pPadLen  输入输出参数,填零点数,
     *                 如果pPadLen[0]小于0,则自动估计
     * @param pnfft    输出参数, FFT 点数
     * @param spectPer response spectra periods
     * @param nsp      number of spectral period values
     * @param spectDamp response spectra damping factors
     * @param nsd      number of spectral analysis damping factors
     * @param output   输出缓存区, 按如下顺序排放 :
     *                 * [0...outBufLen-1].  filtered acceleration
     *                 * [outBufLen...2*outBufLen-1]. velocity in time domain
     *                 * [2*outBufLen...3*outBufLen-1].  displacement in time domain
     *                 * [3*outBufLen...]. absolute response spectra, one block of outBufLen per period/damping pair
     * @param outBufLen 每段输出数据缓存大小
     * @param fAccR    工作空间传递函数的实部 (calculated in
     *                 gma() )
     * @param fAccI    同上(imaginary part)
     * @param fIntR    未使用
     * @param fIntI    积分器虚部工作空间
     * @param fPsaR    反应谱传递函数实部工作空间
     * @param fPsaI    反应谱传递函数虚部工作空间
     * @param workFFT  FFT 工作空间
     * @return 0 : 无错误; 负数 : 错误
     */
    public static int gma(double[] input, int npts, double deltat, Transfer.ResponseStruct origRS,
                          double[] fTaper, double tTaper, int[] pPadLen,
                          int[] pnfft, double[] spectPer, int nsp, double[] spectDamp, int nsd, double[] output, int outBufLen,
                          double[] fAccR, double[] fAccI, double[] fIntR, double[] fIntI, double[] fPsaR, double[] fPsaI, double[]
                                  workFFT) {
        double minDamp, maxPeriod, t;
        double delfreq, tpr, dre, dim, accr, acci;
        int phi, nfft, nfreq, ii;
        int nz, np, i, ntaper, retval, trial_nfft;
        PrepFFT.FACT[] pfact = new PrepFFT.FACT[1];
        Transfer.ResponseStruct accRS = new Transfer.ResponseStruct();
        Transfer.ResponseStruct psaRS = new Transfer.ResponseStruct();
        int isp = 0;
        int isd = 0;
        double[] acc = output;
        int psaPadLen;

        /* sanity */
        retval = 0;
        // All failures return negative codes. The output buffer must hold at least the raw samples
        // in each block.
        if (origRS == null || npts < 2 || deltat <= 0.0 || fTaper == null || outBufLen < npts) {
            return -3;
        } else if (fTaper[0] > fTaper[1] || fTaper[1] >= fTaper[2] || fTaper[2] > fTaper[3]) {
            // The corner frequencies must satisfy f0 <= f1 < f2 <= f3, because the band-pass taper
            // is built from the pairs (f1, f0) and (f2, f3).
            return -3;
        } else if (origRS.dGain == 0) {
            return -3;
        }

        /* assign gain */
        accRS.dGain = 1.0 / (1.0e7 * origRS.dGain);

/*        assign response poles and zero's, lose the extra zeros
  from velocity response, add two zeros at the origin  */
        accRS.iNumPoles = origRS.iNumZeros;
        // Swapping poles and zeros inverts the instrument response. The two extra zeros at the
        // origin are added below, after the copied poles.
        accRS.iNumZeros = origRS.iNumPoles + 2;
        accRS.Poles = new Transfer.PZNum[accRS.iNumPoles];
        for (int q = 0; q < accRS.iNumPoles; q++) {
            accRS.Poles[q] = new Transfer.PZNum();
        }
        accRS.Zeros = new Transfer.PZNum[accRS.iNumZeros];
        for (int q = 0; q < accRS.iNumZeros; q++) {
            accRS.Zeros[q] = new Transfer.PZNum();
        }

        // nz and np are fill cursors. Once the loops finish, nz equals accRS.iNumZeros and np
        // equals accRS.iNumPoles.
        nz = np = 0;
        for (i = 0; i < origRS.iNumPoles; i++) {
            accRS.Zeros[nz].dReal = origRS.Poles[i].dReal;
            accRS.Zeros[nz].dImag = origRS.Poles[i].dImag;
            nz++;
        }
        for (i = 0; i < origRS.iNumZeros; i++) {
            accRS.Poles[np].dReal = origRS.Zeros[i].dReal;
            accRS.Poles[np].dImag = origRS.Zeros[i].dImag;
            np++;
        }
        for (i = 0; i < 2; i++) {
            accRS.Zeros[nz].dReal = 0.;
            accRS.Zeros[nz].dImag = 0.;
            nz++;
        }

        Transfer.pzCancel(accRS, 1.0e-5);    /* 抵消相近的零极点 */

        /* 估计填零长度 */
        if (pPadLen[0] < 0) {
            // A negative respLen result is left in pPadLen[0] and also returned as the error code.
            if ((pPadLen[0] = Transfer.respLen(accRS, deltat, fTaper)) < 0) {
                retval = pPadLen[0];
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("\nrespLen error: %d\n", pPadLen[0]));
                }
                Transfer.cleanPZ(accRS);
                Transfer.cleanPZ(psaRS);
                return retval;
            }
            /* for psa: minimum damp, maximum period */
            minDamp = spectDamp[0];
            // Auto padding reads spectDamp[0] and spectPer[0], so nsd and nsp must be at least 1
            // here.
            for (isd = 1; isd < nsd; isd++) {
                if (minDamp > spectDamp[isd]) {
                    minDamp = spectDamp[isd];
                }
            }
            maxPeriod = spectPer[0];
            for (isp = 1; isp < nsp; isp++) {
                if (maxPeriod < spectPer[isp]) {
                    maxPeriod = spectPer[isp];
                }
            }

/* exponential decay :
       psa[t] = x[t]*exp(-2*PI*damp*t/per) ->
       0.01*max(x[t]) = max(x[t])*exp(-2*PI*damp*t/per) ->
       -2*PI*damp*t/per = ln(.01) 
       t= -1*per*ln(.01)/(2*PI*damp) seconds
       pad = t/deltat samples... */
            psaPadLen = (int) (-1.0 * maxPeriod * Math.log(0.01) / (minDamp *
                    2.0 * Math.PI * deltat));
            // The longer of the instrument and oscillator decay lengths is kept. Example: period 3
            // s, damp 0.05, deltat 0.01 gives 3*4.605/(0.05*2π*0.01) = 4397 samples.
            if (pPadLen[0] < psaPadLen) {
                pPadLen[0] = psaPadLen;
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("estimated pad length: %d\n", pPadLen[0]));
            }
        }

        /* 准备FFT */
        trial_nfft = pPadLen[0] + npts;
        // The packed spectrum needs nfft+2 slots, so nfft must be no larger than outBufLen-2. The
        // trial length is cut by 100 until it fits.
        while ((nfft = PrepFFT.prepFFT(trial_nfft, pfact)) > outBufLen - 2 || nfft < 0) {
            if (nfft < 0) {
                retval = nfft;
                Transfer.cleanPZ(accRS);
                Transfer.cleanPZ(psaRS);
                return retval;
            }
            trial_nfft -= 100;
        }
        /* shorten the data if the padded length does not fit */
        if (nfft - pPadLen[0] < npts) {
            // Data is dropped before padding, so the full pad length is always kept after the
            // samples.
            npts = nfft - pPadLen[0];
        }

        // Spectrum bin i is stored at [2i] (real) and [2i+1] (imaginary) for i = 0..nfreq.
        nfreq = nfft / 2;

        for (i = 0; i < npts; i++) {
            acc[i] = input[i];
        }
        // The zeros run through index nfft+1 so the Nyquist pair starts out clean.
        for (i = npts; i < nfft + 2; i++) {
            acc[i] = 0;
        }
        /* taper signal */
        ntaper = (int) (tTaper / deltat);
        // Only the real samples are tapered. ntaper is truncated, e.g. 0.5 s at 0.01 s gives 50.
        Transfer.taper(acc, npts, ntaper);


        /* compute DFT in place */
        Fft991.fft991(acc, 0, workFFT, 0, pfact[0].trigs, 0, pfact[0].ifax, 0, 1, nfft, nfft,
                1, -1);

        /* compute response transfer function for given system */
        Transfer.response(nfft, deltat, accRS, fAccR, fAccI);

        /* make the integrator */
        makeInt(nfft, deltat, fIntI);

        /* Calculate ground motions in frequency domain */
        /*   0 and fNFFT2 */
        acc[0] = 0;
        // The DC bin is forced to zero in every series; the integrator has no value at omega = 0.
        output[outBufLen + 0] = 0;
        output[(outBufLen << 1) + 0] = 0;

        acc[1] = 0;
        output[outBufLen + 1] = 0;
        output[(outBufLen << 1) + 1] = 0;

        /*  taper with the fTaper corner frequencies */
        delfreq = 1.0 / (nfft * deltat);
        // DC and Nyquist are handled separately, outside this loop.
        for (i = 1; i < nfreq; i++) {
            ii = i + i;
            t = i * delfreq;
            tpr = Transfer.ftaper(t, fTaper[1], fTaper[0]) *
                    Transfer.ftaper(t, fTaper[2], fTaper[3]);

            dre = acc[ii];
            dim = acc[ii + 1];

            // This is the complex product of the spectrum and the acceleration transfer function,
            // scaled by the band taper.
            accr = (dre * fAccR[i] - dim * fAccI[i]) * tpr;
            acci = (dre * fAccI[i] + dim * fAccR[i]) * tpr;

            acc[ii] = accr;
            acc[ii + 1] = acci;

            // (a+ib)·fIntI = (a+ib)/ω; rotating it to (b, -a)/ω divides by iω. Velocity has to be
            // written before displacement, which reads it back.
            output[outBufLen + ii] = fIntI[i] * acci;
            output[outBufLen + ii + 1] = -fIntI[i] * accr;
            output[(outBufLen << 1) + ii] = fIntI[i] * output[(outBufLen) + ii +
                    1];
            output[(outBufLen << 1) + ii + 1] = -fIntI[i] * output[(outBufLen) + ii];
        }

        /*   for fnyq Hz */
        acc[nfft] = 0;
        output[outBufLen + nfft] = 0;
        output[(outBufLen << 1) + nfft] = 0;

        /* Calculate PSA
           each psa output will be transformed back to the time domain */
        phi = -1;
        // Blocks are ordered period-major, so the block for (isp, isd) is 3 + isp*nsd + isd.
        // output must hold outBufLen*(3+nsp*nsd) values.
        for (isp = 0; isp < nsp; isp++) {
            for (isd = 0; isd < nsd; isd++) {
                phi++;
                if ((retval = makePsa(spectPer[isp], spectDamp[isd], psaRS)) < 0) {
                    Transfer.cleanPZ(accRS);
                    Transfer.cleanPZ(psaRS);
                    return retval;
                }
                /* compute psa response function */
                Transfer.response(nfft, deltat, psaRS, fPsaR, fPsaI);

                /* psa output starts after time domain seismogram and the 
                   velocity and displacement */

                output[outBufLen * (3 + phi) + 0] = 0;
                output[outBufLen * (3 + phi) + 1] = 0;
                for (i = 1; i < nfreq; i++) {
                    ii = i + i;

                    accr = acc[ii];
                    acci = acc[ii + 1];

                    // Adding the input acceleration turns the oscillator's relative response into
                    // an absolute acceleration spectrum.
                    output[outBufLen * (3 + phi) + ii] = accr * fPsaR[i] - acci * fPsaI[i] +
                            accr;
                    output[outBufLen * (3 + phi) + ii + 1] = accr * fPsaI[i] + acci * fPsaR[i]
                            + acci;
                }
                output[outBufLen * (3 + phi) + nfft] = 0;
                output[outBufLen * (3 + phi) + nfft + 1] = 0;
                // makePsa allocates fresh arrays on every pass, so they are released here each
                // time.
                Transfer.cleanPZ(psaRS);
            }
        }

        /*
         * 转换频率域数据到时间域
         */
        Fft991.fft991(output, 0, workFFT, 0, pfact[0].trigs, 0, pfact[0].ifax, 0, 1, outBufLen, nfft,
                3 + (phi + 1), 1);

        // This may be shorter than the padded length requested, because of the shrink loop.
        pnfft[0] = nfft;
        Transfer.cleanPZ(accRS);
        Transfer.cleanPZ(psaRS);
        return retval;
    }


    /**
     * integrator for frequency domain acceleration ->
     * velocity in the frequency domain
     * only just imaginary part given
     *
     * @param nfft
     * @param deltat
     * @param fIntI
     */
    private static void makeInt(int nfft, double deltat, double[] fIntI) {
        int i, ntr;
        double delomg;
        ntr = nfft / 2;
        // Example: nfft 1024 and deltat 0.01 give delomg = 2π/10.24 = 0.6136 rad/s.
        delomg = 2.0 * Math.PI / (nfft * deltat);

        // This avoids dividing by zero at DC. Only bins 1..nfft/2-1 are filled.
        fIntI[0] = 0.;
        for (i = 1; i < ntr; i++) {
            double omega = delomg * i;
            fIntI[i] = 1. / omega;
        }
    }


    /* return negative on error */
    /* assign psa poles and zeros
       poles       a   = -omega*damp
                   b   = omega*sqrt(1-damp*damp)=omega*mu
       two zeros at the origin, gain -1
     */
    private static int makePsa(double period, double damp, Transfer.ResponseStruct rs) {
        double omega;
        double mu;
        int i;

        omega = (2.0 * Math.PI) / period;
        // damp must be below 1, otherwise mu is NaN. Example: period 1 s and damp 0.05 give poles
        // -0.314 ± 6.275i.
        mu = Math.sqrt(1. - damp * damp);
        rs.iNumZeros = 2;
        rs.iNumPoles = 2;
        rs.Zeros = new Transfer.PZNum[2];
        rs.Poles = new Transfer.PZNum[2];
        for (i = 0; i < rs.iNumZeros; i++) {
            rs.Zeros[i] = new Transfer.PZNum();
        }

        for (i = 0; i < rs.iNumPoles; i++) {
            rs.Poles[i] = new Transfer.PZNum();
        }

        rs.Zeros[0].dReal = rs.Zeros[0].dImag = 0.;
        rs.Zeros[1].dReal = rs.Zeros[1].dImag = 0.;

        // Together with the two origin zeros, this gives H(s) = -s²/((s-p)(s-p*)).
        rs.dGain = -1.;

        rs.Poles[0].dReal = -omega * damp;
        rs.Poles[0].dImag = omega * mu;

        rs.Poles[1].dReal = -omega * damp;
        rs.Poles[1].dImag = -omega * mu;

        // The shown code never fails.
        return 0;

    }

    public static void main(String[] args) throws IOException {
        double[] spectPer = {0.3, 1.0, 3.0};
        double[] spectDamp = {0.05};

        int nsd = spectDamp.length;
        int nsp = spectPer.length;
        SAC sac = new SAC();
        sac.readBinarySAC(new File("/opt/workspace/RTS/TestCase/SimuSac/jpdata/noto/ISK003.KN.z.sac"));
        int lenRaw = sac.NPTS;
        double delta = sac.DELTA;
        double[] rawData = new double[lenRaw];
        for (int i = 0; i < lenRaw; i++) {
            rawData[i] = sac.data1[i];
        }
        Transfer.ResponseStruct origRS = new Transfer.ResponseStruct();
        Transfer.readSacPZ("/tmp/GD.SHT.00.BHZ.pz", origRS);
        double tTaper = 0.0;
        double[] taperFreqs = {1, 1, 10, 10};
        taperFreqs[0]=0.05;
        taperFreqs[1]=0.1;
        // The upper corners are 0.45 and 0.5 of the sample rate; 0.5/delta is Nyquist. Example:
        // delta 0.01 gives 45 and 50 Hz.
        taperFreqs[2] = 0.45 / delta;
        taperFreqs[3] = 0.5 / delta;
        PrepFFT.FACT[] pf = new PrepFFT.FACT[1];
        int nfft = PrepFFT.prepFFT(lenRaw, pf);
        int numProc = 3 + nsd * nsp;
        // Each block holds nfft+2 values for the packed spectrum, so nfft fits exactly if gma
        // computes the same length.
        int lenProc = nfft + 2;
        double[] procData = new double[numProc * lenProc];
        // This gives nfft/2+1 entries, covering bins 0..nfft/2.
        double[] fAccR = new double[lenProc / 2];
        double[] fAccI = new double[lenProc / 2];
        double[] fIntR = new double[lenProc / 2];
        double[] fIntI = new double[lenProc / 2];
        double[] fPsaR = new double[lenProc / 2];
        double[] fPsaI = new double[lenProc / 2];
        double[] workFFT = new double[numProc * lenProc];
        // Starting at 0, not negative, so gma uses no padding instead of estimating it.
        int[] rpadLen = new int[1];
        int[] rnfft = new int[1];
        int rc = gma(rawData, lenRaw, delta, origRS, taperFreqs, tTaper, rpadLen, rnfft, spectPer, nsp, spectDamp, nsd,
                procData, lenProc, fAccR, fAccI, fIntR, fIntI, fPsaR, fPsaI, workFFT);
        System.out.println(rc);
        return;
    }

}
