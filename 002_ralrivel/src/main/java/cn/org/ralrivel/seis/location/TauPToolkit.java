/*
 * Computes theoretical seismic travel times for a source depth and epicentral distance with the
 * TauP library, through an inner TauP_Time subclass that rewrites PKPab and PKPbc to PKP and PKPdf
 * to PKIKP before parsing. setTauModel loads a model, with "scm" going through
 * TauModelLoader.internalLoad, and clears the cached phase list. getArrivals and getTime re-parse
 * phases only when the requested list changes, then depth-correct and calculate in that order.
 * calTravelTime returns one phase time, or for "A,B" the absolute difference of the two times.
 */
package cn.org.ralrivel.seis.location;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauModel;
import edu.sc.seis.TauP.TauModelException;
import edu.sc.seis.TauP.TauModelLoader;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 用该类来计算地震到达震中距为delta的台站的理论走时。该类是
 * 使用塔普理论（Taup）为理论计算方法。
 *
 */
public class TauPToolkit extends AbstractCTT {

    static Logger logger = Logger.getLogger(TauPToolkit.class);
    /**
     * Set only after a model load succeeds, and replaced on every model change.
     */
    private TauP_Time timeTools = null;
    /**
     * Phase list last parsed into timeTools; comparing against it lets repeated queries skip
     * clearPhaseNames, parsePhaseList and recalcPhases.
     */
    private String phaseType = "";
    /**
     * Starts empty, so the first setTauModel call always loads a model.
     */
    private String modelName = "";

    /* 增加内部处理走时相的功能 */


    private class TauP_Time extends edu.sc.seis.TauP.TauP_Time implements
            Serializable {

        public TauP_Time(String model) throws TauModelException {
            super(model);
        }

        public TauP_Time(TauModel model) throws TauModelException {
            super(model);
        }

        @Override
        public void parsePhaseList(String phaseList) {
            String phLst = phaseList;
            // Example: "PP,PKPab,PKPbc,PKPdf" becomes "PP,PKP,PKP,PKIKP"; getTime then tells the
            // two PKP branches apart by arrival index.
            phLst = phLst.replaceAll("PKPbc", "PKP").replaceAll("PKPab",
                    "PKP").replaceAll("PKPdf", "PKIKP");
            super.parsePhaseList(phLst);
        }

        // TauP_Time keeps this protected; the outer class recalculates after a phase change.
        @Override
        public void recalcPhases() {
            super.recalcPhases();
        }

        @Override
        public List<Arrival> getArrivals() {
            List<Arrival> arrivals = super.getArrivals();
            return arrivals;
        }
    }

    public TauPToolkit() {
        setTauModel("iasp91");
    }

    public TauPToolkit(String modelName) {
        setTauModel(modelName);
        // timeTools stays null here if the load failed.
        if (timeTools != null) {
            logger.info(timeTools.getTauModelName());
        }
    }

    public void setTauModel(String newModelName) {
        try {
            if (!modelName.equals(newModelName)) {
                if (newModelName.equals("scm")) {
                    // 用内部模型来启动
                    TauModel tm = TauModelLoader.internalLoad(newModelName,
                            ".", false);
                    timeTools = new TauP_Time(tm);
                } else {
                    timeTools = new TauP_Time(newModelName);
                }
                modelName = newModelName;
                // Forces the next query to parse its phases into the newly created calculator.
                phaseType = "";		// 清空走时相
            }
        } catch (TauModelException ex) {
            // modelName keeps the previous name here, so a later call with the new name
            // tries the load again.
            logger.warn(ex.getMessage(), ex);
        }
    }

    // 算出一个或多个到时
    public List<Arrival> getArrivals(String phaseType, double depth,
            double delta) {
        List<Arrival> retVal = null;
        try {
            if (!this.phaseType.equals(phaseType)) {
                timeTools.clearPhaseNames();
                timeTools.parsePhaseList(phaseType);
                // Phases must be recalculated after a new list is parsed and before depthCorrect.
                timeTools.recalcPhases();
                this.phaseType = phaseType;
            }
            timeTools.depthCorrect(depth);
            timeTools.calculate(delta);
            // On TauModelException the method returns null, not an empty list.
            retVal = timeTools.getArrivals();
        } catch (TauModelException tauMEx) {
            logger.warn(tauMEx.getMessage(), tauMEx);
        }
        return retVal;
    }

    private double getTime(double depth, double delta, String phaseType) {
        double tt = Double.NaN;
        List<Arrival> arrs = null;
        try {
            if (!this.phaseType.equals(phaseType)) {
                timeTools.clearPhaseNames();
                timeTools.parsePhaseList(phaseType);
                timeTools.recalcPhases();
                this.phaseType = phaseType;
            }
            // Depths at or below 0.001 are treated as the surface, so 0.0005 or a negative depth
            // becomes 0.0.
            timeTools.depthCorrect(depth > 0.001 ? depth : 0.0);
            timeTools.calculate(delta);
            arrs = timeTools.getArrivals();
            int sz = arrs.size();
            if (sz == 0) {
                // No arrival for the phase gives NaN.
                return tt;
            }

            if (phaseType.equals("PKPab")) {
                // PKPab was parsed as plain PKP, so the second PKP arrival is used when there are
                // two or more, and the only one otherwise.
                tt = arrs.get(sz == 1 ? 0 : 1).getTime();
            } else if (phaseType.equals("PKPbc")) {
                // 只有两个到时时才取第一个
                if (sz == 2) {
                	tt = arrs.get(0).getTime();
                }
            } else {
                tt = arrs.get(0).getTime();
            }
        } catch (TauModelException tauMEx) {
            logger.warn(tauMEx.getMessage(), tauMEx);
        }
        return tt;
    }

    public double calTravelTime(double depth, double delta, String phaseType) {
        // Only the first comma splits: "PcP,P" gives pn "PcP" and sn "P", while "P,S,PP" gives sn
        // "S,PP", whose first arrival is used. A NaN from either side makes the result NaN.
        int idx = phaseType.indexOf(',');
        if (idx == -1) {
            return getTime(depth, delta, phaseType);
        }

        String pn = phaseType.substring(0, idx);
        String sn = phaseType.substring(idx + 1);
        double ttp = getTime(depth, delta, pn);
        double tts = getTime(depth, delta, sn);
        // The two getTime calls use different phase lists, so each call re-parses phases.
        return Math.abs(tts - ttp);
    }

    public static void main(String[] args) {
        TauPToolkit tk = new TauPToolkit();
        // Switching models clears phaseType, so the next getArrivals re-parses "P,S,PP,SP".
        tk.setTauModel("ak135");
        System.out.println(tk.modelName);
        List<Arrival> arvls = tk.getArrivals("P,S,PP,SP", 10, 80);
        for (Arrival arr : arvls) {
            System.out.println(arr);
        }

        tk.setTauModel("iasp91");
        System.out.println(tk.modelName);
        arvls = tk.getArrivals("P,S,PP,SP", 10, 80);
        for (Arrival arr : arvls) {
            System.out.println(arr);
        }

        // 验证PKPab, PKPbc, PKPdf
        double delta[] = {135.0, 145.0, 155, 162, 176.9};
        double depth = 10;
        for (int i = 0; i < delta.length; i++) {
            System.out.println();
            arvls = tk.getArrivals("PP,PKPab,PKPbc,PKPdf", depth, delta[i]);
            for (Arrival arr : arvls) {
                System.out.println(arr);
            }
            // Each calTravelTime call changes the phase list, so every call triggers a re-parse.
            System.out.printf("PKPab=%.2f, PKPbc=%.2f, PKPdf=%.2f\n",
                    tk.calTravelTime(depth, delta[i], "PKPab"),
                    tk.calTravelTime(depth, delta[i], "PKPbc"),
                    tk.calTravelTime(depth, delta[i], "PKPdf"));
        }

        // 验证calDelta
        System.out.println();
        String pn = "PcP,P";
        double tt0 = 60;
        double dep = 10;
        // The distance returned for travel time tt0 is fed back into calTravelTime to check that
        // tt matches tt0.
        double del = tk.calDelta(dep, tt0, pn);
        double tt = tk.calTravelTime(dep, del, pn);
        System.out.printf("Ph=%s: depth=%.0f, delta=%.3f, tt=%.2f, tt0=%.2f\n",
                pn, dep, del, tt, tt0);

        // 显示它们的走时相
        arvls = tk.getArrivals(pn, dep, del);
        for (Arrival arr : arvls) {
            System.out.println(arr);
        }
    }
}
