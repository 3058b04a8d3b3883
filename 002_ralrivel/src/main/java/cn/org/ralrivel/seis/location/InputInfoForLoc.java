/*
 * Serializable holder that carries station-by-station phase lists and the matching station
 * positions into a locator, with the counts of stations and phases used; it only stores and
 * returns the references it is given.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;

import java.io.Serializable;
import java.util.Vector;

/**
 * Input of a locator: one Vector of phases per station, aligned with the station locations, and
 * the counts of stations and phases used.
 */
public class InputInfoForLoc implements Serializable {
    private static final long serialVersionUID = 1L;

    private int locPhaSum;
    private int locStnSum;
    /**
     * Entry i here and entry i of stnLocations describe the same station; the setters don't check
     * that the lengths agree or that the counts match them.
     */
    private Vector<Phase>[] stnPhases;
    private StnLocation[] stnLocations;

    public int getLocPhaSum() {
        return locPhaSum;
    }

    public void setLocPhaSum(int locPhaSum) {
        this.locPhaSum = locPhaSum;
    }

    public int getLocStnSum() {
        return locStnSum;
    }

    public void setLocStnSum(int locStnSum) {
        this.locStnSum = locStnSum;
    }

    public Vector<Phase>[] getStnPhases() {
        return stnPhases;
    }

    public void setStnPhases(Vector<Phase>[] stnPhases) {
        this.stnPhases = stnPhases;
    }

    public StnLocation[] getStnLocations() {
        return stnLocations;
    }

    public void setStnLocations(StnLocation[] stnLocations) {
        this.stnLocations = stnLocations;
    }
}
