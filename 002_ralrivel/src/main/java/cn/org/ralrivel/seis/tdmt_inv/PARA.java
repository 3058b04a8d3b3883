/*
 * Holds inversion settings as public arrays and scalars, each with a getter and setter. The
 * setters for m, depth, freqLow, freqHigh, nn and np store a copy one element longer than the
 * input, with its last value repeated. The other setters keep the array or list they are given.
 * setNn also sizes zz and sets paraNum, so it fixes how many entries the padded arrays hold.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import java.io.Serializable;
import java.util.List;

public class PARA implements Serializable {
    private static final long serialVersionUID = 1L;
    public double[] m;
    public double[] depth;
    public double[] freqLow;
    public double[] freqHigh;
    public double[] minDist;
    public double[] maxDist;
    public int[] zz;
    public int[] nn;
    public int[] np;
    public int paraNum = 0;
    public boolean rmRespFlag = false;
    public List<String> staList;
    public int[] sglselqual;
    /**
     * Defaults to a single entry of Integer.MAX_VALUE until setSelstanum replaces it.
     */
    public int[] selstanum = { Integer.MAX_VALUE };
    public int[] selqual;
    public int[] maxiter;
    public double snratio;
    public double du;
    public int idv;
    public String gfdata;

    public double[] getDepth() {
        return depth;
    }

    public void setDepth(double[] depth) {
        // Like the other padded setters, a getter afterwards returns one more element than was
        // passed in.
        this.depth = copyAndAddOne(depth);
    }

    public double[] getM() {
        return m;
    }

    public void setM(double[] m) {
        this.m = copyAndAddOne(m);
    }

    public double[] getFreqLow() {
        return freqLow;
    }

    public void setFreqLow(double[] freqLow) {
        this.freqLow = copyAndAddOne(freqLow);
    }

    public double[] getFreqHigh() {
        return freqHigh;
    }

    public void setFreqHigh(double[] freqHigh) {
        this.freqHigh = copyAndAddOne(freqHigh);
    }

    public double[] getMinDist() {
        return minDist;
    }

    public void setMinDist(double[] minDist) {
        // minDist and maxDist are stored as given, without padding, so they are one element
        // shorter than the padded arrays.
        this.minDist = minDist;
    }

    public double[] getMaxDist() {
        return maxDist;
    }

    public void setMaxDist(double[] maxDist) {
        this.maxDist = maxDist;
    }

    public int[] getNn() {
        return nn;
    }

    public void setNn(int[] nn) {
        // paraNum becomes the padded length. zz is replaced by zeros of that length, so any values
        // placed in zz before this call are lost.
        this.nn = copyAndAddOne(nn);

        this.zz = new int[this.nn.length];

        this.paraNum = this.nn.length;
    }

    public boolean isRmRespFlag() {
        return rmRespFlag;
    }

    public void setRmRespFlag(boolean rmRespFlag) {
        this.rmRespFlag = rmRespFlag;
    }

    public List<String> getStaList() {
        return staList;
    }

    public void setStaList(List<String> staList) {
        this.staList = staList;
    }

    public int[] getNp() {
        return np;
    }

    public void setNp(int[] np) {
        this.np = copyAndAddOne(np);
    }

    public int[] getSglselqual() {
        return sglselqual;
    }

    public void setSglselqual(int[] sglselqual) {
        this.sglselqual = sglselqual;
    }

    public int[] getSelstanum() {
        return selstanum;
    }

    public void setSelstanum(int[] selstanum) {
        this.selstanum = selstanum;
    }

    public int[] getSelqual() {
        return selqual;
    }

    public void setSelqual(int[] selqual) {
        this.selqual = selqual;
    }

    public int[] getMaxiter() {
        return maxiter;
    }

    public void setMaxiter(int[] maxiter) {
        this.maxiter = maxiter;
    }

    public int getIdv() {
        return idv;
    }

    public void setIdv(int idv) {
        this.idv = idv;
    }

    public double getSnratio() {
        return snratio;
    }

    public void setSnratio(double snratio) {
        this.snratio = snratio;
    }

    public double getDu() {
        return du;
    }

    public void setDu(double du) {
        this.du = du;
    }

    public String getGfdata() {
        return gfdata;
    }

    public void setGfdata(String gfdata) {
        this.gfdata = gfdata;
    }

    /**
     * Copies dat into an array one longer and repeats the last value; e.g. {1, 2, 3} becomes {1,
     * 2, 3, 3}. An empty array throws ArrayIndexOutOfBoundsException at dat[-1].
     */
    private double[] copyAndAddOne(double[] dat) {
        double[] res = new double[dat.length + 1];
        System.arraycopy(dat, 0, res, 0, dat.length);
        res[res.length - 1] = dat[dat.length - 1];
        return res;
    }

    /**
     * Same padding for int arrays; e.g. {500} becomes {500, 500}.
     */
    private int[] copyAndAddOne(int[] dat) {
        int[] res = new int[dat.length + 1];
        System.arraycopy(dat, 0, res, 0, dat.length);
        res[res.length - 1] = dat[dat.length - 1];
        return res;
    }
}
