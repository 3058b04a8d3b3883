/*
 * Loads the national travel-time tables into the inherited NetCDFTable on construction, taking the
 * table file name from Main.cfg.
 */
package cn.org.ralrivel.seis.location;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The national travel-time table, used after LocalTable; its file name comes from the
 * "CountryTable" key in Main.cfg, read from the current directory.
 */
public class CountryTable extends NetCDFTable {
    static Logger logger = Logger.getLogger(CountryTable.class);

    public CountryTable() {
        String propertyKey = "CountryTable";
        try {
            Properties attrib = new Properties();
            // A missing Main.cfg or key is logged as fatal and the constructor still returns
            // normally, with setup_tttables never called.
            attrib.load(new FileInputStream("Main.cfg"));
            String fname = attrib.getProperty(propertyKey);
            if (fname == null) {
                logger.fatal("\"Main.cfg\" did not include \"" + propertyKey + "\" section !");
                return;
            }
            setup_tttables(fname);
        } catch (IOException e) {
            logger.fatal(e.getMessage(), e);
        }
    }
}
