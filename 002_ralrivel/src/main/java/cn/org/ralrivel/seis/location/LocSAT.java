/*
 * Locates an event by writing its stations, picks and control settings into files under a working
 * directory, running the LocSAT locator in-process on them, and reading the hypocenter, its error
 * figures and per-pick residuals back from the output file. findSourceLoc drives the sequence, and
 * the locator runs only after every export succeeds. exportPhase sets firstMs, and shell later
 * adds the locator's relative origin time to it. shell also fills result for
 * getDetailLocationResult. evtData and a control (through setWorkingPath or setLocsatControl) must
 * be set before findSourceLoc, since locsatControl starts null.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.locsat.LocsatControl;
import cn.org.ralrivel.seis.location.locsat.PhaseDataHeader;
import cn.org.ralrivel.seis.location.locsat.Station;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LocSAT extends IterateLoc {
    static Logger logger = Logger.getLogger(LocSAT.class);

    /**
     * Default directory; the file arguments in cmdArray stay bare relative names until
     * setWorkingPath rewrites them as absolute paths under the new directory.
     */
    private String workingPath = "/usr/local/jopens/msdp/work";

    /**
     * Flag at each even index and file at each odd index; setWorkingPath relies on the files
     * sitting at indices 1, 3, 5 and 7.
     */
    private String[] cmdArray = new String[] { "-s", "locsat-sta", "-d",
            "locsat-in", "-c", "locsat-ctl", "-o", "locsat-out" };

    /**
     * Earliest pick time in epoch ms, set by exportPhase; it is both the origin time in the input
     * header and the base that shell adds the locator's relative origin time to.
     */
    private long firstMs = Long.MAX_VALUE;

    /**
     * Raw locator text from the final-estimate line through the arrival table, replaced on each
     * parse that reaches the final estimate.
     */
    private StringBuffer result = new StringBuffer();

    private EvtData evtData;

    /**
     * Turns network and station codes into the station names written to the files, so output rows
     * can be matched back to picks.
     */
    private StationMapping smap = new StationMapping(6);

    private LocsatControl locsatControl = null;

    /**
     * The && chain stops at the first step returning false, so a failed export leaves the locator
     * unrun. Removing the old output first keeps a previous event's result from being parsed.
     */
    public boolean findSourceLoc() {
        smap.buildStationMap(evtData);
        // remove previous output file
        File out = new File(workingPath, "locsat-out");
        if (out.isFile() && out.canWrite())
            out.delete();
        if (exportControl() && exportStation() && exportPhase() && shell())
            return true;
        return false;
    }

    /**
     * An IOException while saving the control settings is logged and becomes false, which stops
     * findSourceLoc.
     */
    private boolean exportControl() {
        try {
            locsatControl.save();
            return true;
        } catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return false;
        }
    }

    public SourceParam getSourceParam() {
        SourceParam sp = super.getSourceParam();
        sp.setLocProgram("LocSAT");
        return sp;
    }

    private boolean exportStation() {
        File allStation = new File(workingPath, "locsat-sta");
        try {
            FileWriter fos = new FileWriter(allStation);
            String[] stns = evtData.getAllNetStation();
            for (int i = 0; i < stns.length; i++) {
                Station s = new Station();
                // Each entry is split at its first '/' into network and station code, e.g.
                // "XX/ABC" gives "XX" and "ABC"; the station's location comes from the first
                // channel getChanOrder lists for it.
                int idx = stns[i].indexOf('/');
                int chn[] = this.evtData.getChanOrder(stns[i]
                        .substring(0, idx), stns[i].substring(idx + 1));
                s.parse(this.evtData.getTimeSeries(chn[0]), smap);
                fos.write(s.format());
                fos.write("\n");
            }
            fos.close();
            return true;
        } catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return false;
        }
    }

    private boolean exportPhase() {
        Vector phsVec = new Vector(16);
        // Only picks whose phase name appears in the control's phase list, split on single spaces,
        // are counted and written.
        Scanner sc = new Scanner(locsatControl.getPhaseList());
        sc.useDelimiter(" ");
        while (sc.hasNext()) {
            phsVec.add(sc.next());
        }
        sc.close();
        int tch = this.evtData.getTCN();

        // Reset so an earlier event's time does not carry over. This scan looks at every pick
        // regardless of type or name, so the time base and trial station can come from a pick that
        // is not exported.
        firstMs = Long.MAX_VALUE;
        int firstChn = 0;
        int numData = 0;
        for (int i = 0; i < tch; i++) {
            Vector phs = this.evtData.getPhases(i);
            Iterator it = phs.iterator();
            while (it.hasNext()) {
                Phase p = (Phase) it.next();
                // numData goes into the header and must equal the lines written below, so both
                // loops use the same filter.
                if (p.getPhaType() == 0
                        && phsVec.contains(p.getPhaseName())) {
                    numData++;
                }
                if (firstMs > p.getPhaseTime().getTime()) {
                    firstMs = p.getPhaseTime().getTime();
                    firstChn = i;
                }
            }
        }
        SourceParam s = new SourceParam();
        s.setOriginTime(new Date(firstMs));
        // The trial epicenter is the station with the earliest pick; 999.0 is written for both
        // coordinates when the control says not to use a location.
        if (locsatControl.isUseLocation()) {
            s.setLat(this.evtData.getStationLocation(firstChn).getLatitude());
            s.setLon(this.evtData.getStationLocation(firstChn).getLongtitude());
            s.setDepth(locsatControl.getInitDepth());
        } else {
            s.setLat(999.0);
            s.setLon(999.0);
            s.setDepth(locsatControl.getInitDepth());
        }

        PhaseDataHeader pd = new PhaseDataHeader();
        pd.parse(s, numData);
        File phaseFile = new File(workingPath, "locsat-in");
        try {
            FileWriter fos = new FileWriter(phaseFile);
            fos.write(pd.format() + "\n");
            int n = 0;
            for (int i = 0; i < tch; i++) {
                Vector phs = this.evtData.getPhases(i);
                // Within each channel, picks are written in Phase's natural sort order.
                Collections.sort(phs);
                Iterator it = phs.iterator();
                while (it.hasNext()) {
                    Phase p = (Phase) it.next();
                    if (p.getPhaType() == 0
                            && phsVec.contains(p.getPhaseName())) {
                        cn.org.ralrivel.seis.location.locsat.Phase hp = new cn.org.ralrivel.seis.location.locsat.Phase();
                        // n gives each written arrival a running index starting at 0.
                        hp.parse(s.getOriginTime(), n++, p, smap);
                        fos.write(hp.format());
                        fos.write("\n");
                    }
                }
            }
            fos.close();
            // Fewer than three written arrivals counts as failure, though the file stays on disk.
            if (n < 3)
                return false;
            return true;
        } catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Runs LocSAT on the exported files and reads the location, its errors
     * and the per-phase residuals, azimuths and distances from its output.
     */
    private boolean shell() {
        try {
            StringBuffer buf = new StringBuffer();
            for (String cmd : cmdArray)
                buf.append(cmd + " ");
            logger.info("WorkingDir: " + workingPath + ", cmd: "
                    + buf.substring(0));
            // A non-zero status ends the attempt before any output is read.
            int status = cn.org.ralrivel.seis.location.locsat.LocSAT.main0(cmdArray);
            if (status != 0) {
                logger.warn("Location failed, you may need to change travel time table.");
                return false;
            }
            BufferedReader br = new BufferedReader(new FileReader(new File(
                    workingPath, "locsat-out")));
            String line = null;
            // -99999.0 remains the RMS when no residual line comes before the final-estimate
            // header.
            float resi = -99999.0F;
            StringTokenizer st = null;
            boolean found = false;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("- Unwt. RMS Res.:")) {
                    int idx = line.indexOf(":");
                    st = new StringTokenizer(line.substring(idx + 1));
                    resi = Float.parseFloat(st.nextToken());
                }
                // found is recomputed on each line, so after the loop it is true only if the
                // header was met; the RMS kept is the last residual line before it.
                found = line.startsWith(" Final location estimate");
                if (found) {
                    this.sourceParam.setRms(resi);
                    logger.info("Locat resi: " + resi);
                    break;
                }
            }
            if (!found) {
                br.close();
                return false;
            }
            result = new StringBuffer();
            result.append(line + "\n");
            while ((line = br.readLine()) != null) {
                result.append(line + "\n");
                st = new StringTokenizer(line);
                // The second token is the value and the fourth the hemisphere letter; e.g. 30.5
                // with S is stored as -30.5, and longitude is handled the same way with W.
                if (line.indexOf("Latitude") != -1) {
                    st.nextToken();
                    float lat = Float.parseFloat(st.nextToken());
                    st.nextToken();
                    if (st.nextToken().equals("S"))
                        lat *= -1.0;
                    this.sourceParam.setLat(lat);
                }
                if (line.indexOf("Longitude") != -1) {
                    st.nextToken();
                    float lon = Float.parseFloat(st.nextToken());
                    st.nextToken();
                    if (st.nextToken().equals("W"))
                        lon *= -1.0;
                    this.sourceParam.setLon(lon);
                }
                if (line.indexOf("Depth:") != -1) {
                    st.nextToken();
                    this.sourceParam.setDepth(Float.parseFloat(st.nextToken()));
                }
                // Splitting on spaces and colons makes the third token the offset in seconds; e.g.
                // firstMs 1000000 and offset 2.5 give an origin time of 1002500 ms.
                if (line.indexOf("Relative O.T.:") != -1) {
                    StringTokenizer st1 = new StringTokenizer(line, " :");
                    st1.nextToken();
                    st1.nextToken();
                    long otime = this.firstMs
                            + (long) (1000 * Float.parseFloat(st1.nextToken()));
                    sourceParam.setOriginTime(new Date(otime));
                }
                // Error figures sit at fixed token positions: third for semi-major axis and depth
                // error, fourth for origin-time error and azimuthal gap.
                if (line.indexOf("Semi-major axis") != -1) {
                    st.nextToken();
                    st.nextToken();
                    this.sourceParam.setErh(Float.parseFloat(st.nextToken()));
                }
                if (line.indexOf("Depth error") != -1) {
                    st.nextToken();
                    st.nextToken();
                    this.sourceParam.setErz(Float.parseFloat(st.nextToken()));
                }
                if (line.indexOf("Orig. time error:") != -1) {
                    st.nextToken();
                    st.nextToken();
                    st.nextToken();
                    this.sourceParam.setOriginTimeError(Float.parseFloat(st
                            .nextToken()));
                }
                if (line.indexOf("Maximum azimuthal GAP:") != -1) {
                    st.nextToken();
                    st.nextToken();
                    st.nextToken();
                    this.sourceParam.setGapAzi(Float.parseFloat(st.nextToken()));
                }

                // The arrival table header ends the summary section.
                if (line.indexOf("Ariv ID") != -1) {
                    break;
                }
            }
            this.sourceParam.setOperator("LocSAT");

            Hashtable<String, Float> tbl = new Hashtable<String, Float>();
            Hashtable<String, Float> tblAzi = new Hashtable<String, Float>();
            Hashtable<String, Float> tblDelta = new Hashtable<String, Float>();
            // The column heading under the arrival header is copied into result without being
            // parsed.
            result.append(br.readLine() + "\n");
            while ((line = br.readLine()) != null) {
                result.append(line + "\n");
                if (line.indexOf("====") != -1)
                    break;
                // Counting from 1, a row gives station as token 2, phase as 3, residual as 6,
                // distance in degrees as 8 and azimuth as 9, keyed as station_phase; a repeated
                // key keeps the last row.
                st = new StringTokenizer(line);
                st.nextToken();
                String sta = st.nextToken();
                String phase = st.nextToken();
                st.nextToken();
                st.nextToken();
                tbl.put(sta + "_" + phase, Float.parseFloat(st.nextToken()));
                st.nextToken();
                tblDelta.put(sta + "_" + phase, Float
                        .parseFloat(st.nextToken()));
                tblAzi.put(sta + "_" + phase, Float.parseFloat(st.nextToken()));
            }

            // Values go back onto the picks from getStnPhases; only type-0 picks of stations known
            // to smap are updated, and a key absent from a table leaves that value unchanged.
            Vector[] vec = this.getStnPhases();
            for (int i = 0; i < vec.length; i++) {
                for (Iterator iterator = vec[i].iterator(); iterator.hasNext();) {
                    Phase p = (Phase) iterator.next();
                    if (p.getPhaType() == 0) {
                        String sta = smap.getStation(p.getNetCode(), p
                                .getStationCode());
                        if (sta == null)
                            continue;
                        String key = sta + "_" + p.getPhaseName();
                        Float re = tbl.get(key);
                        if (re != null) {
                            p.setResi(re);
                        }
                        Float azi = tblAzi.get(key);
                        if (azi != null) {
                            p.setAzimuth(azi);
                        }
                        Float delta = tblDelta.get(key);
                        if (delta != null) {
                            // degrees to km
                            p.setDistance(delta * 111.19f);
                        }
                    }
                }
            }

            br.close();
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * The appended locator text is empty until a parse has reached the final estimate.
     */
    public String getDetailLocationResult() {
        String buf = super.getDetailLocationResult();
        return buf + result.substring(0);
    }

    /**
     * -99999.0, the same sentinel used for a missing RMS, means no pick with that name exists for
     * the station.
     */
    public double getDetailResidual(int stn, String phaseName) {
        Phase phase = getPhase(stn, phaseName);
        if (phase == null)
            return -99999.0;
        return phase.getResi();
    }

    public String getWorkingPath() {
        return workingPath;
    }

    /**
     * Replaces locsatControl with one built on the new control path, dropping any control given
     * earlier through setLocsatControl; call that setter afterwards to keep a custom one.
     */
    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
        cmdArray[1] = new File(workingPath, "locsat-sta").getAbsolutePath();
        cmdArray[3] = new File(workingPath, "locsat-in").getAbsolutePath();
        cmdArray[5] = new File(workingPath, "locsat-ctl").getAbsolutePath();
        cmdArray[7] = new File(workingPath, "locsat-out").getAbsolutePath();
        locsatControl = new LocsatControl(cmdArray[5]);
    }

    public EvtData getEvtData() {
        return evtData;
    }

    public void setEvtData(EvtData evtData) {
        this.evtData = evtData;
    }

    public LocsatControl getLocsatControl() {
        return locsatControl;
    }

    /**
     * cmdArray is left unchanged, so the locator still reads the control file named there.
     */
    public void setLocsatControl(LocsatControl locsatControl) {
        this.locsatControl = locsatControl;
    }
}
