/*
 * Serializable container for a location result: the SourceParam, counts of phases and stations,
 * and per-station arrays of distance and of each magnitude type. Setters store the passed arrays
 * and object without copying them, so later changes by the caller show through the getters.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.SourceParam;

import java.io.Serializable;

public class OutputInfoForLoc implements Serializable {
    static final long serialVersionUID = -7849579579786978363L;
    /**
     * Starts as an empty SourceParam, so getSource is non-null unless setSource is given null.
     */
    private SourceParam source = new SourceParam();
    private int locPhaSum;
    private int locStnSum;
    /**
     * Per-station arrays indexed by station, null until set; OneStnLocation fills only index 0.
     */
    private double[] detailML;
    private double[] detailMs;
    private double[] detailMsBB;
    private double[] detailMb;
    private double[] detailMBBB;
    private double[] detailDelta;

    public double[] getDetailDelta() {
        return detailDelta;
    }

    public void setDetailDelta(double[] newDetailDelta) {
        detailDelta = newDetailDelta;
    }

    public void setDetailML(double[] newDetailML) {
        detailML = newDetailML;
    }

    public double[] getDetailML() {
        return detailML;
    }

    public void setDetailMs(double[] newDetailMs) {
        detailMs = newDetailMs;
    }

    public double[] getDetailMs() {
        return detailMs;
    }

    public void setLocStnSum(int newLocStnSum) {
        locStnSum = newLocStnSum;
    }

    public int getLocStnSum() {
        return locStnSum;
    }

    public void setLocPhaSum(int newLocPhaSum) {
        locPhaSum = newLocPhaSum;
    }

    public int getLocPhaSum() {
        return locPhaSum;
    }

    public void setSource(SourceParam newSource) {
        source = newSource;
    }

    public SourceParam getSource() {
        return source;
    }

    public double[] getDetailMb() {
        return detailMb;
    }

    public void setDetailMb(double[] detailMb) {
        this.detailMb = detailMb;
    }

    public double[] getDetailMsBB() {
        return detailMsBB;
    }

    public void setDetailMsBB(double[] detailMsBB) {
        this.detailMsBB = detailMsBB;
    }

    public double[] getDetailMBBB() {
        return detailMBBB;
    }

    public void setDetailMBBB(double[] detailMBBB) {
        this.detailMBBB = detailMBBB;
    }
}
