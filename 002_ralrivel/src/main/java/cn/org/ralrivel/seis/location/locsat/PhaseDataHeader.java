/*
 * Holds the header line of one event in a LocSAT data file, set either from a trial source or
 * parsed from text; format writes the five fields in the order parse(String) reads them back.
 */
package cn.org.ralrivel.seis.location.locsat;

import cn.org.ralrivel.seis.SourceParam;

import java.util.StringTokenizer;

/**
 * Header line of an event in the LocSAT data file: trial latitude, longitude, depth (km), trial
 * origin time (epoch s) and the number of datum lines that follow.
 */
public class PhaseDataHeader {
    private float latInit;
    private float lonInit;
    private float depthInit;
    private double originTimeInit;
    private int numData;

    public void parse(SourceParam trial, int numData) {
        latInit = (float) trial.getLat();
        lonInit = (float) trial.getLon();
        depthInit = (float) trial.getDepth();
        // Epoch milliseconds become seconds with a fraction, e.g. 1500 ms gives 1.5.
        originTimeInit = trial.getOriginTime().getTime() / 1000.0;
        this.numData = numData;
    }

    /**
     * Reads whitespace-separated tokens; a missing one or a malformed number throws.
     */
    public void parse(String line) {
        StringTokenizer st = new StringTokenizer(line);
        latInit = Float.parseFloat(st.nextToken());
        lonInit = Float.parseFloat(st.nextToken());
        depthInit = Float.parseFloat(st.nextToken());
        originTimeInit = Double.parseDouble(st.nextToken());
        numData = Integer.parseInt(st.nextToken());
    }

    public String format() {
        // Three decimals keep the milliseconds of the origin time.
        return String.format("%9.4f %10.4f %7.2f %17.3f %5d", latInit, lonInit, depthInit, originTimeInit, numData);
    }

    public float getLatInit() {
        return latInit;
    }

    public float getLonInit() {
        return lonInit;
    }

    public float getDepthInit() {
        return depthInit;
    }

    public double getOriginTimeInit() {
        return originTimeInit;
    }

    public int getNumData() {
        return numData;
    }
}
