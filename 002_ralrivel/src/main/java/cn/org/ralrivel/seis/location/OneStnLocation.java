/*
 * Locates an earthquake from a single station's phases. For each station, findSourceByPowell fits
 * depth, epicentral distance and origin time to the arrival times with a Powell minimizer.
 * oneStnLoc then projects that distance from the station along the first phase's back azimuth to
 * get the epicentre, and calcM derives magnitudes from the station's amplitude phases.
 * findSourceLoc runs this either for one chosen station or for every station, keeping each result
 * in ress and averaging position and magnitudes into the shared sourceParam. The fields backAzi,
 * delta, depth and the magnitude fields are working state overwritten by each oneStnLoc call, so
 * getDetailLocationResult and getOutputInfoForLoc reflect the last station located.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.DoubleFormat;
import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.convert.cs_printf;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;

import com.nr.RealValueFun;
import com.nr.min.Powell;

import java.awt.geom.Point2D;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Description: One Seismic Station Locating, Powell method
 */
public final class OneStnLocation extends LocData implements BaseLocationInf {
    static Logger logger = Logger.getLogger(OneStnLocation.class);
    /**
     * Index of the only station to locate; -1 makes findSourceLoc locate every station and average
     * the results.
     */
    private int stnForLoc = -1; //-1 means compute all the stations.
    /**
     * Back azimuth taken from the first type-0 phase in findSourceByPowell; oneStnLoc projects the
     * epicentre from the station along it.
     */
    private double backAzi;//Azimuth;
    double inc;//incident;
    /**
     * Epicentral distance in km (fitted degrees times 111.19); calcM divides by 111.19 again to
     * pass degrees to the magnitude formulas.
     */
    private double delta;
    /**
     * Starting depth for the distance search in findSourceByPowell, replaced by the fitted depth
     * (clamped at 0) after a successful fit.
     */
    private double depth;
    /**
     * Latest magnitudes from calcM, NaN until computed; calcM only reassigns a value when the
     * phases it needs exist, so the others keep values from an earlier station.
     */
    private double ml = Double.NaN,
            ms = Double.NaN,
            msBB = Double.NaN,
            mb = Double.NaN,
            mB = Double.NaN,
            ms7 = Double.NaN;
    /**
     * Travel-time model used both for the initial distance guess and inside the misfit function;
     * findSourceByPowell swaps in a new LocalPlusCountry when the first phase is Pg or the last is
     * Sg, replacing any model set through setComputedTravelTime.
     */
    private ComputedTravelTime TTT = new LocalPlusCountry();
    /**
     * One cloned SourceParam per station located successfully in an all-stations run; nothing here
     * clears it, so repeated runs append to earlier entries.
     */
    private Vector<SourceParam> ress = new Vector<SourceParam>();
    private MagnitudeInf magnitudeInf = MagnitudeFactory.newMagnitude();

    public void setStnForLoc(int newStnForLoc) {
        stnForLoc = newStnForLoc;
    }

    public void setDepth(double newDepth) {
        depth = newDepth;
    }

    public void setComputedTravelTime(ComputedTravelTime newTTT) {
        TTT = newTTT;
    }

    public void setTrySource(SourceParam trySource) {
    }

    public void setEvtData(EvtData mainEvent) {
    }

    /**
     * Method: getDetailSource.
     *
     * @return SourceParam[]
     * @see cn.org.ralrivel.seis.location.BaseLocationInf#getDetailSource
     */
    public SourceParam[] getDetailSource() {
        // Copies the list into an array; the elements are the same SourceParam objects held in
        // ress.
        SourceParam[] sps = new SourceParam[ress.size()];
        for (int i = 0; i < sps.length; i++) {
            sps[i] = ress.elementAt(i);
        }
        return sps;
    }

    /**
     * Method: findSourceLoc by all stations.
     *
     * @return boolean
     * @see cn.org.ralrivel.seis.location.BaseLocationInf#findSourceLoc
     */
    public boolean findSourceLoc() {
        return findSourceLoc(false);
    }

    public boolean findSourceLoc(boolean useReference) {
        int n = 0;
        double lon = 0, lat = 0, Ms = 0, MsBB = 0, Ml = 0, _mb = 0, _mB = 0;
        int nMs = 0, nMsBB = 0, nMl = 0, nmb = 0, nmB = 0;
        // A single chosen station returns straight away, without adding to ress; oneStnLoc
        // computes that station's preferred magnitude itself.
        if (stnForLoc != -1)
            return oneStnLoc(stnForLoc, useReference);
        else {
            for (int i = 0; i < getStnSum(); i++) {
                if (oneStnLoc(i, useReference)) {
                    // Cloning is needed because oneStnLoc overwrites the one shared sourceParam
                    // for every station.
                    ress.addElement((SourceParam) (sourceParam.clone()));
                    n++;
                    lon += sourceParam.lon;
                    lat += sourceParam.lat;
                    // Each magnitude is averaged only over stations where it is defined, e.g. Ms
                    // of 4.2 and 4.6 from two of three stations averages to 4.4, ignoring the
                    // third station's NaN.
                    if (!Double.isNaN(sourceParam.ms)) {
                        Ms += sourceParam.ms;
                        nMs++;
                    }
                    if (!Double.isNaN(sourceParam.msBB)) {
                        MsBB += sourceParam.msBB;
                        nMsBB++;
                    }
                    if (!Double.isNaN(sourceParam.ml)) {
                        Ml += sourceParam.ml;
                        nMl++;
                    }
                    if (!Double.isNaN(sourceParam.mb)) {
                        _mb += sourceParam.mb;
                        nmb++;
                    }
                    if (!Double.isNaN(sourceParam.mB)) {
                        _mB += sourceParam.mB;
                        nmB++;
                    }
                }
            }
        }
        // Longitude and latitude are plain arithmetic means, while depth, origin time and azimuth
        // left in sourceParam are those of the last successful station.
        if (n != 0) {
            sourceParam.lon = lon / n;
            sourceParam.lat = lat / n;
            if (nMs != 0) sourceParam.ms = Ms / nMs;
            if (nMsBB != 0) sourceParam.msBB = MsBB / nMsBB;
            if (nMl != 0) sourceParam.ml = Ml / nMl;
            if (nmb != 0) sourceParam.mb = _mb / nmb;
            if (nmB != 0) sourceParam.mB = _mB / nmB;
        } else {
            // No station could be located, so sourceParam keeps the last attempt's values and
            // false is returned.
            return false;
        }

        //Compute the preferred M
        double nan = Double.NaN;
        MagnitudeInf mi = MagnitudeFactory.newMagnitude();
        // The preferred magnitude and its type are picked from the averaged magnitudes and the
        // depth.
        MagnitudeInf.Mag mag = mi.getPreferredMag(sourceParam.ml,
                sourceParam.ms, sourceParam.msBB, sourceParam.mb, sourceParam.mB, nan, sourceParam.depth);
        sourceParam.setM(mag.value);
        sourceParam.setMSource(mag.type);

        return true;
    }

    /**
     * far locate the source.
     *
     * @param stn Station index
     * @return boolean
     */
    public boolean oneStnLoc(int stn, boolean useReference) {
        // Reference mode skips the fit: origin time, depth and epicentre come from the static
        // EvtData.source, and only the distance to this station is computed.
        if (useReference) {
            logger.info("Use reference origin: ");
            sourceParam.originTime.setTime(EvtData.source.getOriginTime().getTime());
            sourceParam.depth = EvtData.source.getDepth();
            sourceParam.lat = EvtData.source.getLat();
            sourceParam.lon = EvtData.source.getLon();
            //calculate delta
            StnLocation stnLoc = getStnLocations()[stn];
            SphereUtil.DELTAI deltai = SphereUtil.deltai(sourceParam.lat,
                    sourceParam.lon, stnLoc.getLat(), stnLoc.getLon());
            // deltai gives the distance in degrees; 111.19 km per degree turns, e.g., 2.5° into
            // about 278 km.
            delta = deltai.delta * 111.19d;
            depth = sourceParam.depth;
        } else {
            // Sorting orders the phases by Phase's natural ordering before findSourceByPowell
            // picks its first and last phase of type 0.
            Collections.sort(stnPhases[stn]);
            boolean good = findSourceByPowell(stnPhases[stn]);
            if (!good) return false;
            //classical method
            sourceParam.cenLat = getStnLocations()[stn].getLat();
            sourceParam.cenLon = getStnLocations()[stn].getLon();
            Point2D p2d = new Point2D.Double();
            // Projects from the station along backAzi by delta into p2d, whose X holds latitude
            // and Y longitude, as the lines below read it.
            SphereUtil.filam(sourceParam.cenLat,
                    sourceParam.cenLon, delta, backAzi, p2d);
            logger.info("In OneStationLocation:");
            logger.info("  Azimuth = " + backAzi);
            logger.info("  Delta = " + delta);
            sourceParam.lon = p2d.getY();
            sourceParam.lat = p2d.getX();
            sourceParam.depth = depth;
        }
        logger.info("  Depth = " + depth);
        logger.info("  Lon = " + sourceParam.lon);
        logger.info("  Lat = " + sourceParam.lat);
        // calcM reads delta and depth set just above, so it must run after the location is fixed.
        calcM(stn);
        sourceParam.ml = ml;
        sourceParam.ms = ms;
        sourceParam.msBB = msBB;
        sourceParam.mb = mb;
        sourceParam.mB = mB;
        sourceParam.ms7 = ms7;
        logger.info("  Ml = " + ml);
        logger.info("  Ms = " + ms);
        logger.info("  Ms(BB) = " + msBB);
        logger.info("  mb = " + mb);
        logger.info("  mB(BB) = " + mB);
        logger.info("  Ms7 = " + ms7);

        //Compute the preferred M
        double nan = Double.NaN;
        MagnitudeInf mi = MagnitudeFactory.newMagnitude();
        MagnitudeInf.Mag mag = mi.getPreferredMag(sourceParam.ml,
                sourceParam.ms, sourceParam.msBB, sourceParam.mb, sourceParam.mB, nan, sourceParam.depth);
        sourceParam.setM(mag.value);
        sourceParam.setMSource(mag.type);

        sourceParam.depth = depth;
        sourceParam.setAzimuth(backAzi);
        // by default ,set azi = backAzi;
        sourceParam.delta = delta;
        sourceParam.setLocProgram("SingleStation");
        // Every phase of this station gets the distance in km as a float.
        Vector<Phase> vp = getStnPhases(stn);
        for (Phase ph : vp) {
            ph.setDistance((float) delta);
        }
        return true;
    }

    ///////////////////////////////////
    // compute magnitude

    private void calcM(int stn) {
        // getPhase returns null for a missing component; fillPhaseMag skips such nulls.
        Phase phaseZ = getPhase(stn, "SMZ");
        Phase phaseE = getPhase(stn, "SME");
        Phase phaseN = getPhase(stn, "SMN");
        ml = magnitudeInf.getML(phaseZ, phaseE, phaseN, delta);
        fillPhaseMag(phaseZ, ml, "ML");
        fillPhaseMag(phaseE, ml, "ML");
        fillPhaseMag(phaseN, ml, "ML");
        //////////////////////////////////////
        phaseZ = getPhase(stn, "LZ");
        if (phaseZ != null) {
            msBB = magnitudeInf.getMs(phaseZ, null, null, delta / 111.19d);
            fillPhaseMag(phaseZ, msBB, "Ms(BB)");
        }
        phaseE = getPhase(stn, "LE");
        phaseN = getPhase(stn, "LN");
        if (phaseE != null && phaseN != null) {
            ms = magnitudeInf.getMs(null, phaseE, phaseN, delta / 111.19d);
            fillPhaseMag(phaseE, ms, "Ms");
            fillPhaseMag(phaseN, ms, "Ms");
        }
        // phaseZ still holds LZ here; a record type of 0 additionally gives Ms7 from the same
        // phase.
        if (phaseZ != null && phaseZ.getRecType() == 0) {
            ms7 = magnitudeInf.getMs(phaseZ, null, null, delta / 111.19d);
            fillPhaseMag(phaseZ, ms7, "Ms7");
        }
        // Record type 0 makes a P amplitude an mb reading, any other type an mB reading.
        phaseZ = getPhase(stn, "PMZ");
        if (phaseZ != null) {
            if (phaseZ.getRecType() == 0) {
                mb = magnitudeInf.getMb(phaseZ, delta / 111.19d, depth);
                fillPhaseMag(phaseZ, mb, "mb");
            } else {
                mB = magnitudeInf.getMb(phaseZ, delta / 111.19d, depth);
                fillPhaseMag(phaseZ, mB, "mB");
            }
        }
        // Later phases overwrite earlier results: PMBZ replaces an mB from PMZ, and PPMZ replaces
        // mb or mB from either.
        phaseZ = getPhase(stn, "PMBZ");
        if (phaseZ != null) {
            mB = magnitudeInf.getMb(phaseZ, delta / 111.19d, depth);
            fillPhaseMag(phaseZ, mB, "mB");
        }
        phaseZ = getPhase(stn, "PPMZ");
        if (phaseZ != null) {
            if (phaseZ.getRecType() == 0) {
                mb = magnitudeInf.getMb(phaseZ, delta / 111.19d, depth);
                fillPhaseMag(phaseZ, mb, "mb");
            } else {
                mB = magnitudeInf.getMb(phaseZ, delta / 111.19d, depth);
                fillPhaseMag(phaseZ, mB, "mB");
            }
        }
    }

    /**
     * Stores the magnitude on the phase as a float with its type label; null phases are ignored.
     */
    private void fillPhaseMag(Phase p, double m, String type) {
        if (p != null) {
            p.setMagVal((float) m);
            p.setMagName(type);
        }
    }

    /**
     * Get LocationResult
     *
     * @return outputinfoforloc
     */
    public OutputInfoForLoc getOutputInfoForLoc() {
        // Arrays are sized to the station count, but only index 0 is filled, with the current
        // sourceParam magnitudes and delta; other entries stay 0.0.
        OutputInfoForLoc outputInfoForLoc = new OutputInfoForLoc();
        double[] ML = new double[getStnSum()],
                Ms = new double[getStnSum()],
                MsBB = new double[getStnSum()],
                mb = new double[getStnSum()],
                mB = new double[getStnSum()],
                deltas = new double[getStnSum()];
        ML[0] = sourceParam.ml;
        Ms[0] = sourceParam.ms;
        MsBB[0] = sourceParam.msBB;
        mb[0] = sourceParam.mb;
        mB[0] = sourceParam.mB;
        deltas[0] = delta;
        outputInfoForLoc.setDetailDelta(deltas);
        outputInfoForLoc.setDetailML(ML);
        outputInfoForLoc.setDetailMs(Ms);
        outputInfoForLoc.setDetailMsBB(MsBB);
        outputInfoForLoc.setDetailMb(mb);
        outputInfoForLoc.setDetailMBBB(mB);
        outputInfoForLoc.setLocPhaSum(getLocPhaSum());
        outputInfoForLoc.setLocStnSum(getStnSum());
        outputInfoForLoc.setSource(getSourceParam());
        // Sets every station's phases to the same delta, the last computed distance.
        for (int i = 0; i < getStnSum(); i++) {
            Vector<Phase> vp = getStnPhases(i);
            for (Phase p : vp) {
                p.setDistance((float) delta);
            }
        }
        return outputInfoForLoc;
    }

    /**
     * Get loc Result.
     *
     * @return String
     */
    public String getDetailLocationResult() {
        StringBuffer textArea = new StringBuffer();
        textArea.append("                    Locating Result of Regional Earthquake:\n");
        textArea.append(" ******************************************************************************\n");
        String strTime = getTime(sourceParam.originTime);
        String strDate = getDate(sourceParam.originTime);
        textArea.append(" Origin Time  :  " + strDate + "        " + strTime + "\n");
        // Splits absolute latitude and longitude into whole degrees and minutes, e.g. 39.75 gives
        // 39° and 45.00′; the sign is dropped, so the hemisphere is not shown.
        long latIntPart = (long) Math.floor(Math.abs(sourceParam.lat));
        double latDotPart = (Math.abs(sourceParam.lat)) - latIntPart;
        latDotPart *= 60;
        long lonIntPart = (long) Math.floor(Math.abs(sourceParam.lon));
        double lonDotPart = (Math.abs(sourceParam.lon)) - lonIntPart;
        lonDotPart *= 60;
        /////////////
        StringBuffer strBuffer = new StringBuffer();
        cs_printf P = new cs_printf(strBuffer);
        P.printf(" Epicentre    :  %02d°%04.2f′         %03d°%04.2f′   \n",
                new Integer((int) latIntPart),
                new Double(latDotPart),
                new Integer((int) lonIntPart),
                new Double(lonDotPart));
        P.printf(" Magnitude    :  %02.1f(ML)\t%02.1f(Ms)\t%02.1f(mb)\n", new Double(
                sourceParam.ml), new Double(sourceParam.ms), new Double(sourceParam.mb));
        textArea.append(strBuffer.toString());
        textArea.append(" Focal Depth  : " + DoubleFormat.toString(sourceParam.depth, 1));
        textArea.append("          Residual : " + DoubleFormat.toString(sourceParam.rms, 3) + "\n");
        textArea.append("Number of Used Phase :       Numberof stations : " + getStnSum() + "\n");
        textArea.append("Quality of Locating:   0          Quality of station distribution:  0\n");
        textArea.append("Average Quality Level of Locating Earthquake:  0\n");
        textArea.append("Epicentre Accuracy:   N/A(km)    Depth Accuracy:   N/A\n");
        textArea.append("No.\tStname\tPhase\tDate\t\tTime\t\tt-res\tdelta\tML\tMs\tMb\n");
        for (int i = 0; i < getStnSum(); i++) {
            boolean first = true;
            // Phases that getPhaseType rejects with IllegalArgumentException are left out; the
            // first accepted phase of a station prints index, code, distance and magnitudes, later
            // ones only name, date and time.
            Enumeration<Phase> Enu = stnPhases[i].elements();
            while (Enu.hasMoreElements()) {
                Phase phase = Enu.nextElement();
                try {
                    getPhaseType(phase.getPhaseName());//for checking;
                } catch (IllegalArgumentException ex) {
                    continue;
                }
                if (first) {
                    first = false;
                    textArea.append(i + "");
                    textArea.append("\t");
                    textArea.append(phase.getStationCode());
                    textArea.append("\t");
                    textArea.append(phase.getPhaseName());
                    // A trailing "-" marks a phase with weight 0.
                    if (phase.getWeight() == 0) textArea.append("-");
                    textArea.append("\t");
                    textArea.append(getDate(phase.getPhaseTime()));
                    textArea.append("\t");
                    textArea.append(getTime(phase.getPhaseTime()));
                    textArea.append("\t");
                    textArea.append("\t");
                    textArea.append(DoubleFormat.toString(delta, 2));
                    textArea.append("\t");
                    // The magnitude columns show this object's latest values, so every station row
                    // prints the same numbers; NaN prints as a blank.
                    double ml = this.ml;
                    if (Double.isNaN(ml)) {
                        textArea.append(" ");
                    } else {
                        textArea.append(DoubleFormat.toString(ml, 2));
                    }
                    textArea.append("\t");
                    double ms = this.ms;
                    if (Double.isNaN(ms)) {
                        textArea.append(" ");
                    } else {
                        textArea.append(DoubleFormat.toString(ms, 2));
                    }
                    textArea.append("\t");
                    double mb = this.mb;
                    if (Double.isNaN(mb)) {
                        textArea.append(" ");
                    } else {
                        textArea.append(DoubleFormat.toString(mb, 2));
                    }
                    textArea.append("\t");
                    textArea.append("\n");
                } else {
                    textArea.append(" ");
                    textArea.append("\t");
                    textArea.append(" ");
                    textArea.append("\t");
                    textArea.append(phase.getPhaseName());
                    if (phase.getWeight() == 0) textArea.append("-");
                    textArea.append("\t");
                    textArea.append(getDate(phase.getPhaseTime()));
                    textArea.append("\t");
                    textArea.append(getTime(phase.getPhaseTime()));
                    textArea.append("\t");
                    textArea.append("\t");
                    textArea.append("\n");
                }
            }
        }
        textArea.append(" ******************************************************************************\n");
        return new String(textArea);
    }

    private String getDate(Date d) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        // Calendar.MONTH is zero-based, hence the +1; the date is in the JVM's default time zone.
        int month = c.get(Calendar.MONTH) + 1;
        return String.format("%4d-%02d-%02d",
                c.get(Calendar.YEAR),
                month,
                c.get(Calendar.DAY_OF_MONTH));
    }

    private String getTime(Date d) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        long t = d.getTime();
        // Adds the milliseconds as a fraction, e.g. 12 s and 250 ms give 12.25.
        double sec = c.get(Calendar.SECOND) + ((float) (t % 1000)) / 1000.0;
        return String.format("%02d:%02d:%04.2f",
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                sec);
    }

    public void setMagnitudeInf(MagnitudeInf magnitudeInf) {
        this.magnitudeInf = magnitudeInf;
    }

    public MagnitudeInf getMagnitudeInf() {
        return magnitudeInf;
    }

    // Powell method
    private boolean findSourceByPowell(final Vector<Phase> vp) {
        // fp and lp become the first and last phases of type 0 in the sorted list; the first also
        // supplies back azimuth and incidence.
        Phase fp = null, lp = null;
        for (Phase ph : vp) {
            if (ph.getPhaType() != 0) continue;
            if (fp == null) {
                fp = ph;
                backAzi = fp.getBackAzimuth();
                inc = fp.getIncident();
            }
            lp = ph;
        }
        // At least two distinct type-0 phases are needed to form a time difference.
        if (fp == null || lp == null || fp == lp) {
            logger.warn("Not enough phases.");
            return false;
        }
        //1st search the depth and Delta.
        //revise the TTT: use Pg or Sg.
        if (Double.isNaN(backAzi)) {
            logger.warn("Azimuth is NaN: " + fp);
            return false;
        }
        if (fp.getPhaseName().equals("Pg") ||
                lp.getPhaseName().equals("Sg")) {
            TTT = new LocalPlusCountry();
        }
        //2nd build function to calculate average error time
        // of all given phases.
        RealValueFun fn = new RealValueFun() {
            //x[0] is depth, x[1] is delta, x[2] is originTime.
            public double funk(double[] x) {
                // Misfit to minimise: the mean absolute residual in seconds over the type-0
                // phases, observed time minus trial origin time minus predicted travel time for
                // the trial depth and distance.
                double dep = x[0], del = x[1], ot = x[2];
                double min = 0;
                int count = 0;
                for (Phase ph : vp) {
                    if (ph.getPhaType() != 0) continue;
                    String pn = ph.getPhaseName();
                    double pt = (ph.getPhaseTime().getTime()) / 1000d;
                    double tt = TTT.calTravelTime(dep, del, pn);
                    // A phase the model cannot predict at this trial point costs 36000 s, pushing
                    // the search away from such depths and distances.
                    if (Double.isNaN(tt)) tt = 36000d;
                    min += Math.abs(pt - ot - tt);
                    count++;
                }
                if (count > 0) min /= count;
                return min;
            }
        };
        //4th find depth and delta not NaN
        double diff = (lp.getPhaseTime().getTime() - fp.getPhaseTime().getTime()) / 1000d;
        String strPhaseType = fp.getPhaseName() + "," + lp.getPhaseName();
        double del = TTT.calDelta(depth, diff, strPhaseType);
        double dep = this.depth;
        // If no distance fits, the depth rises in steps of 50 while below 700; starting from 10 it
        // tries 60, 110, and so on up to 710.
        while (Double.isNaN(del) && dep < 700) {
            dep += 50;
            del = TTT.calDelta(dep, diff, strPhaseType);
        }
        if (Double.isNaN(del)) {
            logger.warn("Could not find any depth/delta can fit these phases.");
            return false;
        }
        //5th calculate original time.
        double ot = fp.getPhaseTime().getTime() / 1000d
                - TTT.calTravelTime(dep, del, fp.getPhaseName());
        double[] x = new double[]{dep, del, ot};
        Powell pow = new Powell(fn);
        x = pow.minimize(x);
        // A mean absolute residual above 25 s rejects the fit, leaving depth, delta and origin
        // time unchanged.
        if (pow.fret > 25) {//Error>25s ---> bad
            logger.warn(String.format("Error is too large: %.2f", pow.fret));
            return false;
        }
        // Negative depths from the unconstrained search are clamped to 0, and x[1] is taken as
        // degrees and converted to km.
        depth = x[0];
        if (depth < 0.0d)
            depth = 0.0d;
        delta = 111.19d * x[1];
        sourceParam.originTime.setTime((long) (x[2] * 1000d));
        logger.info(String.format("depth=%.1f, delta=%.2f, ot=%s, pow.fret=%.2f",
                x[0], x[1], getTime(new Date((long) (x[2] * 1000d))), pow.fret));
        return true;
    }
}
