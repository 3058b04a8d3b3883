/*
 * A travel-time table loaded from the file named by the "LocalTable" key in Main.cfg, read from
 * the current directory. Generic phase names are mapped to their Pn/Sn forms before each
 * travel-time or distance query is passed to NetCDFTable.
 */
package cn.org.ralrivel.seis.location;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public final class LocalTable extends NetCDFTable {
    static Logger   logger = Logger.getLogger(LocalTable.class);
    public LocalTable()
    { 
        String propertyKey = "LocalTable";
        String fname = null;
        try {
            Properties attrib = new Properties();
            // If the key is missing or the file cannot be read, the error is logged as fatal and
            // setup_tttables is never called, so the object is created without loaded tables.
            attrib.load(new FileInputStream("Main.cfg"));
            fname = attrib.getProperty(propertyKey);
            if (fname == null) {
                logger.fatal("\"Main.cfg\" did not include \"" + propertyKey
                        + "\" section !");
                return;
            }
            setup_tttables(fname);
        } catch (IOException e) {
            logger.fatal(e.getMessage(), e);
        }
    }

    /**
     * "P,S" maps to "Pn,Sn", "P" to "Pn" and "S" to "Sn"; any other name passes through unchanged,
     * and a null name throws NullPointerException.
     */
    private String convert(String phaseType)
    { 
        String nPhaseType = "";
        if (phaseType.equals("P,S")) {
            nPhaseType = "Pn,Sn";
        } else if (phaseType.equals("P")) {
            nPhaseType = "Pn";
        } else if (phaseType.equals("S")) {
            nPhaseType = "Sn";
        } else {
            nPhaseType = new String(phaseType);
        }
        return nPhaseType;
    }

    @Override
    public double calTravelTime(double depth, double Delta, String phaseType)
    { 
        return super.calTravelTime(depth, Delta, convert(phaseType));
    }

    @Override
    public double calDelta(double depth, double time, String phaseType)
    { 
        return super.calDelta(depth, time, convert(phaseType));
    }
}
