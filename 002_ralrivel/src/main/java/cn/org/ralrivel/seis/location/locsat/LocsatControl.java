/*
 * Holds the LocSAT control settings as fields with defaults, loads them from a
 * java.util.Properties file and writes them back there. A control built with a path reads that
 * file at once when it is a regular file. parse overlays only the keys present, and save writes
 * every field to the path given at construction.
 */
package cn.org.ralrivel.seis.location.locsat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The LocSAT control file: "key = value" lines naming the tables, the phases used and the
 * inversion settings. Keys left out keep their defaults.
 */
public class LocsatControl {
    static Logger logger = Logger.getLogger(LocsatControl.class);

    /**
     * Null after the no-argument constructor, so save then has no file to write.
     */
    private String path;
    /**
     * The defaults below are what a control reports when there is no file, or when its file lacks
     * the key. The phase names are separated by spaces.
     */
    private String phaseList = "P Pn Pg Pb S Sn Sg Sb";
    private boolean useLocation = true;
    private double initDepth = 10.0;
    private String prefixTT = "iasp91";
    private String dirTT = "../lib/locsat/tables";
    private boolean fixDepth = false;
    /** The out file is written only when this is on. */
    private boolean verbose = true;
    private double confidenceLevel = 0.9;
    private double damp = -1.0;
    private double est_std_err = 1.0;
    private int num_dof = 9999;
    private int maxIterations = 20;

    public LocsatControl() {
    }

    /** The control file at path: read now when it exists, written there by save. */
    public LocsatControl(String path) {
        this.path = path;
        File f = new File(path);
        // A missing path or a directory keeps the defaults without any message.
        if (f.isFile())
            parse(f);
    }

    /**
     * A key absent from the file keeps the current value, so a partial file overrides only what it
     * names. A read failure is logged and leaves every field unchanged.
     */
    public void parse(File file) {
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            p.load(in);
            in.close();
        } catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            return;
        }
        // Values are trimmed. A number that does not parse throws NumberFormatException out of
        // parse, after the fields before it have already been set. A boolean other than "true" in
        // any letter case reads as false.
        phaseList = p.getProperty("phaseList", phaseList).trim();
        useLocation = Boolean.parseBoolean(p.getProperty("useLocation", "" + useLocation).trim());
        initDepth = Double.parseDouble(p.getProperty("initDepth", "" + initDepth).trim());
        prefixTT = p.getProperty("prefixTT", prefixTT).trim();
        dirTT = p.getProperty("dirTT", dirTT).trim();
        fixDepth = Boolean.parseBoolean(p.getProperty("fixDepth", "" + fixDepth).trim());
        verbose = Boolean.parseBoolean(p.getProperty("verbose", "" + verbose).trim());
        confidenceLevel = Double.parseDouble(p.getProperty("confidenceLevel", "" + confidenceLevel).trim());
        damp = Double.parseDouble(p.getProperty("damp", "" + damp).trim());
        est_std_err = Double.parseDouble(p.getProperty("est_std_err", "" + est_std_err).trim());
        num_dof = Integer.parseInt(p.getProperty("num_dof", "" + num_dof).trim());
        maxIterations = Integer.parseInt(p.getProperty("maxIterations", "" + maxIterations).trim());
    }

    /**
     * Writes all twelve keys with their current values, so a file that is loaded and saved gains
     * any keys it lacked. Properties.store adds a comment line and a timestamp and escapes special
     * characters.
     */
    public void save() throws IOException {
        Properties p = new Properties();
        p.setProperty("phaseList", phaseList);
        p.setProperty("useLocation", "" + useLocation);
        p.setProperty("initDepth", "" + initDepth);
        p.setProperty("prefixTT", prefixTT);
        p.setProperty("dirTT", dirTT);
        p.setProperty("fixDepth", "" + fixDepth);
        p.setProperty("verbose", "" + verbose);
        p.setProperty("confidenceLevel", "" + confidenceLevel);
        p.setProperty("damp", "" + damp);
        p.setProperty("est_std_err", "" + est_std_err);
        p.setProperty("num_dof", "" + num_dof);
        p.setProperty("maxIterations", "" + maxIterations);
        // Overwrites any existing file at path.
        OutputStream out = new FileOutputStream(path);
        p.store(out, "LocSAT control");
        out.close();
    }

    /** Phases to locate with, separated by spaces. */
    public String getPhaseList() {
        return phaseList;
    }

    public boolean isUseLocation() {
        return useLocation;
    }

    public double getInitDepth() {
        return initDepth;
    }

    public String getPrefixTT() {
        return prefixTT;
    }

    public String getDirTT() {
        return dirTT;
    }

    public boolean isFixDepth() {
        return fixDepth;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public double getConfidenceLevel() {
        return confidenceLevel;
    }

    public double getDamp() {
        return damp;
    }

    public double getEst_std_err() {
        return est_std_err;
    }

    public int getNum_dof() {
        return num_dof;
    }

    public int getMaxIterations() {
        return maxIterations;
    }
}
