/*
 * Travel-time table whose data file is named by the "JBTable" entry of Main.cfg in the working
 * directory and loaded through the parent's setup_tttables.
 */
package cn.org.ralrivel.seis.location;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class JBTable extends NetCDFTable {
    public JBTable() {
        String propertyKey = "JBTable";
        String fname = null;
        try {
            Properties attrib = new Properties();
            attrib.load(new FileInputStream("Main.cfg"));
            fname = attrib.getProperty(propertyKey);
            // A missing key or an I/O failure is logged as fatal, and the constructor still
            // returns normally with no table loaded.
            if (fname == null) {
                logger.fatal("\"Main.cfg" +
                             "\" did not include \"" + propertyKey +
                             "\" section !");
                return;
            }
            setup_tttables(fname);
        } catch (IOException e) {
            logger.fatal(e.getMessage(),e);
        }

    }

    /**
     * Computes a Pn travel time and feeds it to calDelta, printing both so the round trip can be
     * compared.
     */
    public static void main(String[] args) {
    	JBTable jbTable = new JBTable();
        double tcalc=jbTable.calTravelTime(20, 17.3, "Pn");
    	System.out.println(tcalc);

	System.out.println(jbTable.calDelta(20, tcalc, "Pn"));
    }

}
