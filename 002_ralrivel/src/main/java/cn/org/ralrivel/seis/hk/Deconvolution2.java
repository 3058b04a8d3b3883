/*
 * Performs iterative time-domain deconvolution over a list of SAC files, where the first file is
 * the source and each later file of equal length is a response. The source is read, tapered,
 * zero-padded and transformed once, and its spectrum, window, length and sample interval are
 * shared by every later response. For each response, the loop cross-correlates the residual
 * spectrum with the source, picks the strongest lag and adds a spike there. It then subtracts a
 * shifted, scaled copy of the source spectrum from the residual. The spike series is optionally
 * Gauss-filtered, and each result is written to the response name plus "i". run overwrites every
 * tuning field with fixed values before reading, so settings made beforehand have no effect.
 */
package cn.org.ralrivel.seis.hk;

import JSci.util.ArrayCaster;

import cn.org.ralrivel.seis.evtformat.sac.SAC;

import java.io.File;
import java.io.IOException;

import org.netlib.util.doubleW;

/*
 * Iterative deconvolution. Call run(String[] rvName): the first file in the list
 * is the source, every following file is deconvolved by it and the result is
 * written to the file name plus postfix "i".
 */
public class Deconvolution2
{
	/**
	 * cut, tmark, t1 and t2 choose the time window read from each file; run assigns all four
	 * itself.
	 */
	boolean cut = false;
	int tmark = -5;
	double t1 = 0.;
	double t2;
	private double tau = -1.; // length in seconds to output the result
	private int filter = 0; // Type of gauss filter. 0--no filter; >0--output;
	// >1--also source; >2--also response
	private double f1, f2; // For gauss filter. f2 should be negative
	private int maxiter = 50; // maximum number of iterations allowed
	private double taper = 0.5; // width of cosine taper applied to ends of traces
	private boolean intg = true; // T--trace is data, output is step function
	private boolean diff = false; // T--traces treated as step functions
	private boolean keepTime = false; // T--keep onset times of traces used so output is IRF delayed by this time
	
	private boolean positive = false;//if only use positive spikes
	/**
	 * When true, run also writes the final residual to the response name plus "i.res"; run sets it
	 * to false.
	 */
	private boolean saveRes = false;

    /** Creates a new instance of Deconvolution2 */
    public Deconvolution2() {
    }  


    /*  Test code
     * 
     */
    public static void main(String[] args) throws IOException
    {
    	// The file order matters: run treats the first name as the source and deconvolves the rest
    	// by it.
    	Deconvolution2 decon=new Deconvolution2();
    	// First file is the source file;
    	String[] rfName={"/home/demo/try/hk/example/KUL.z","/home/demo/try/hk/example/KUL.r","/home/demo/try/hk/example/KUL.t"};
    	decon.run(rfName);
    }

    
    /**
     * Returns 0 in every case that does not throw; responses that cannot be used are skipped
     * without an output file.
     */
    @SuppressWarnings("static-access")
	public int run(String[] rvName) throws IOException
    {
        int nft = 0, nft2 = 0;
        int shift, ntau = 0;
        double[] src = null, res = null, spikes = null;
        double[] wndw = null;
        double srcAutoCor = 0;
        double dt = 0;
        // Holder that lets FFT.findMax and FFT.findMaxAbs report the peak amplitude through
        // amp.val while returning the lag as an int.
        doubleW amp = new doubleW(0);
        Complex[] src_spec = null;
        Complex[] res_spec = null;
        Complex[] temp = null;

        SAC hd = new SAC();
        
        // Resets every field to a default, and the block from 627 then overrides several of them;
        // the fields' initial values never reach the computation.
        f1=0;f2=0;//Default is No filter by outside
        maxiter=50;
        saveRes=false;

        filter=0;
        cut=false;
        
        double pre = 0;// by outside

        positive=false;
        double thr = .0001;
        double delay=0;

        tau=-1;
        taper=0.0;
        intg=false;
        diff=false;
        keepTime=false;

        delay=0;

        src=null;
        dt=0;
        int nn=0;
// end of initialization the parameters


    	filter=1;
    	f1=3;
    	f2=-5;
    	maxiter=100;
    	cut=true;
    	tmark=-2;
    	t1=-10;
    	t2=80;
    	taper=0.1;
        // pre is the time in seconds by which the output is shifted so the zero lag sits at B =
        // -pre; with f2 = -5 it is 5 s.
        pre = -f2;
            for(String fn:rvName){
            System.out.printf("%s\n", fn);
            

            // A null src marks the first file, which becomes the source for all later files.
            if (src == null) {
                if (cut) {
                    Deconvolution.read_sac(new File(fn), hd, tmark, (float) t1, (float) t2);
                    src = ArrayCaster.toDouble(hd.data1);
                } else {
                    hd.readBinarySAC(new File(fn));
                    src = ArrayCaster.toDouble(hd.data1);
                    // Without cutting, the window is the whole trace measured from B, so later
                    // files use the same reference.
                    tmark = -5;
                    t1 = 0.;
                    t2 = hd.NPTS * hd.DELTA;
                }

                nn = hd.NPTS;
                dt = hd.DELTA;

                if (diff) {
                    FFT.diffrt(src, nn, dt);
                }

                if (taper > 0.) {
                    wndw = FFT.coswndw(nn, taper);
                    for (int j = 0; j < nn; j++) {
                        src[j] *= wndw[j];
                    }
                }

                // Finds the smallest power of two not below nn; for nn = 1800 this gives nft2 =
                // 2048 and nft = 4096, doubling the length to hold zero padding.
                for (nft = 1; nft < nn; nft *= 2) {
                }
                nft2 = nft;
                nft *= 2;

                // ntau limits how far the peak search looks; with tau = 3 s and dt = 0.05 it
                // becomes 60 samples, never more than nft2.
                ntau = nft2;
                if (tau > 0.) {
                    ntau = (int) Math.ceil(tau / dt);
                    if (ntau > nft2) {
                        ntau = nft2;
                    }
                }

                spikes = new double[nft];
                src_spec = new Complex[nft2];
                res_spec = new Complex[nft2];

                temp = new Complex[nft2];

                // Every slot starts at zero, so the entries beyond the packed samples act as zero
                // padding for the transform.
                for (int j = 0; j < nft2; j++) {
                    src_spec[j] = new Complex();
                }

                /*
                 * Forward FFT
                 */
                for (int j = 0; j < nn / 2; j++) {
                    src_spec[j] = new Complex(src[2 * j], src[2 * j + 1]);
                }

                FFT.fftr(src_spec, 0, nft2, dt);

                // With the fixed filter = 1 this is skipped; the source spectrum is Gauss-filtered
                // only when filter exceeds 1.
                if (filter > 1 && f2 < 0) {
                    FFT.fltGauss(src_spec, nft2, f1 * dt);
                }

                // This source power, divided by dt, normalises each picked peak at 762 into a
                // spike amplitude.
                srcAutoCor = FFT.specPwr(src_spec, nft2) / dt;
            } else {
                // read response
                Deconvolution.read_sac(new File(fn), hd, tmark, (float) t1, (float) t2);
                res = ArrayCaster.toDouble(hd.data1);

                // Responses whose cut length differs from the source's are skipped, since the
                // window and spectra are sized for nn.
                if (hd.NPTS == nn) {

                    if (taper > 0.0) {
                        for (int j = 0; j < nn; j++) {
                            res[j] *= wndw[j];
                        }
                    }

                    if (intg) {
                        FFT.cumsum(res, nn, dt);
                    }

                    for (int j = 0; j < nft2; j++) {
                        res_spec[j] = new Complex();
                    }

                    for (int j = 0; j < nn / 2; j++) {
                        res_spec[j] = new Complex(res[2 * j], res[2 * j + 1]);
                    }


                    FFT.fftr(res_spec, 0, nft2, dt);

                    if (filter > 2 && f2 < 0) {
                        FFT.fltGauss(res_spec, nft2, f1 * dt);
                    }

                    // Power of the untouched residual, used as the reference for the relative rms
                    // printed each iteration.
                    double rms0 = FFT.specPwr(res_spec, nft2);

                    for (int j = 0; j < nft; j++) {
                        spikes[j] = 0.0;
                    }

                    int i1 = 0;
                    amp.val = 1.0;
                    double amp0 = 1.0;
                    // Stops after maxiter picks, or when a picked amplitude falls to thr times the
                    // first one; with thr = .0001, a first amplitude of 0.5 ends the loop once a
                    // pick is 0.00005 or less.
                    while (i1++ < maxiter && Math.abs(amp.val / amp0) > thr) {

                        // FFT.cor leaves its result in temp, so the residual is copied first to
                        // keep res_spec intact for the subtraction below.
                        for (int j = 0; j < nft2; j++) {
                            temp[j] = new Complex(res_spec[j].x, res_spec[j].y);
                        }

                        FFT.cor(src_spec, temp, dt, nft2);
                        // Sized nft because Complex.c2r writes two reals for each of the nft2
                        // complex values.
                        double[] tmp_r = new double[nft];
                        Complex.c2r(tmp_r, temp);


						if (positive) {
							shift = FFT.findMax(tmp_r, nft2, ntau, amp);
						} else {
							shift = FFT.findMaxAbs(tmp_r, nft2, ntau, amp);
						}

                        amp.val /= srcAutoCor;

                        // The first iteration's amplitude is the reference for the stopping ratio
                        // in the loop condition.
                        if (i1 == 1) {
                            amp0 = amp.val;
                        }

                        // A fresh copy each time, because shiftSpec and specScale change temp in
                        // place and src_spec must stay unchanged for later iterations.
                        for (int j = 0; j < nft2; j++) {
                            temp[j] = new Complex(src_spec[j].x, src_spec[j].y);
                        }

                        // Moving the source to the picked lag, scaling it by minus the amplitude
                        // and adding it to the residual removes that spike's predicted
                        // contribution.
                        FFT.shiftSpec(temp, nft2, shift);
                        FFT.specScale(temp, -amp.val, nft2);
                        FFT.specAdd(res_spec, temp, nft2);

                        double rms = Math.sqrt(FFT.specPwr(res_spec, nft2) / rms0);
                        // Picks landing on the same lag add up rather than replace each other.
                        spikes[shift] += amp.val / dt;
  
                        System.out.printf("iteration %d amp=%6.2f shift=%6.2f rms=%4.2f\n", i1, amp.val, shift * dt, rms);

                    }

                    // With the fixed f2 = -5 and filter = 1 this always runs, shifting the spikes
                    // by pre and Gauss-filtering them.
                    if (filter > 0 && !(f2 > 0)) {

                        Complex[] s_c = new Complex[nft2];
                        Complex.r2c(s_c, spikes);

                        FFT.fftr(s_c, 0, nft2, dt);
                        // pre / dt converts the shift to samples: 5 s at dt = 0.05 moves the
                        // series by 100 samples.
                        FFT.shiftSpec(s_c, nft2, pre / dt);
                        FFT.fltGauss(s_c, nft2, f1 * dt);
                        FFT.fftr(s_c, 0, nft2, -dt);

                        Complex.c2r(spikes, s_c);
                    }

                    hd.NPTS = nn;
                    // Output is trimmed to ntau samples only when tau is positive and no filter
                    // ran; with the fixed tau = -1, NPTS stays nn.
                    if (tau > 0. && !(filter > 0)) {
                        hd.NPTS = ntau;
                    }

                    // B is set to -pre before the time-mark lookup, so for tmark -5 the B read in
                    // the switch is -pre rather than the file's value.
                    hd.B = (float) (-pre);
                    if (keepTime) {
                        // tmark -1 has no header field here, so only delay is added.
                        if (tmark == -1) {
                            hd.B += delay;
                        } else {
                            float tref = 0;
                            switch (tmark) {
                                case -5:
                                    tref = hd.B;
                                    break; /*
                                                     * Use B value
                                                     */
                                case -3:
                                    tref = hd.O;
                                    break; /*
                                                     * Use O value
                                                     */
                                case -2:
                                    tref = hd.A;
                                    break; /*
                                                     * Use A value
                                                     */
                                case 0:
                                    tref = hd.USER0;
                                    break; /*
                                                     * Use USER0 value
                                                     */
                                case 1:
                                    tref = hd.USER1;
                                    break; /*
                                                     * Use USER1 value
                                                     */
                                case 2:
                                    tref = hd.USER2;
                                    break; /*
                                                     * Use USER2 value
                                                     */
                                case 3:
                                    tref = hd.USER3;
                                    break; /*
                                                     * Use USER3 value
                                                     */
                                case 4:
                                    tref = hd.USER4;
                                    break; /*
                                                     * Use USER4 value
                                                     */
                                case 5:
                                    tref = hd.USER5;
                                    break; /*
                                                     * Use USER5 value
                                                     */
                                case 6:
                                    tref = hd.USER6;
                                    break; /*
                                                     * Use USER6 value
                                                     */
                                case 7:
                                    tref = hd.USER7;
                                    break; /*
                                                     * Use USER7 value
                                                     */
                                case 8:
                                    tref = hd.USER8;
                                    break; /*
                                                     * Use USER8 value
                                                     */
                                case 9:
                                    tref = hd.USER9;
                                    break; /*
                                                     * Use USER9 value
                                                     */
                            }
                            // The reference time and delay are added to B, so the output keeps the
                            // onset time of the trace used.
                            hd.B += tref + delay;
                        }
                    }

                    hd.E = hd.B + hd.NPTS * hd.DELTA;
                    hd.USER1 = (float) f1;

                    // When the response was integrated at 718 or diff is set, the spikes are
                    // differentiated before writing.
                    if (intg || diff) {
                        FFT.diffrt(spikes, nft2, dt);
                    }

                    hd.data1 = ArrayCaster.toFloat(spikes);

                    SAC.writeBinarySAC(new File(fn + "i"), hd);

                    if (saveRes) {
                        // Inverse transform, with negative dt, of the residual left after the last
                        // subtraction, written beside the result.
                        FFT.fftr(res_spec, 0, nft2, -dt);
                        double[] res_r = new double[nft];
                        Complex.c2r(res_r, res_spec);


                        hd.data1 = ArrayCaster.toFloat(res_r);
                        
                        SAC.writeBinarySAC(new File(fn + "i.res"), hd);
                    }

                }
            }
        }

        return 0;

    }
    



}
