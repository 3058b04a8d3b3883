/*
 * Resolves the map data directory once, when the class loads, and derives every shapefile, NetCDF,
 * XML and image location from it as static strings. toURL turns any of these paths into a file URL
 * for the GeoTools readers.
 */
package cn.org.ralrivel.seis.regions.geotools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataResource {

    /**
     * Static fields initialise in textual order, so PATH must stay above the fields that
     * concatenate it. If it were moved below them, they would be built from null.
     */
    public static String PATH = path();
    public static String POINT_XIAN_SHP = PATH + "/chn/xian.shp";
    public static String POINT_DISHI_SHP = PATH + "/chn/dishi.shp";
    public static String POINT_SHENGHUI_SHP = PATH + "/chn/shenghui.shp";
    public static String COUNTY_SHP = PATH + "/chn/county_2016.shp";
    public static String COUNTY_DIRECTORY = PATH + "/county/";
    public static String COUNTY_NetCDF = COUNTY_DIRECTORY + "county_2016.nc";

    public static String CITY_CODE_SHP = PATH + "/chn/city_code.shp";
    public static String PROV_CODE_SHP = PATH + "/chn/prov_code.shp";
    public static String BJ_TOWN_SHP = PATH + "/chn/bj_town.shp";
    public static String QUICK_REPORT_RANGE_SHP = PATH + "/quickReport/range.shp";
    public static String LOGO_IMAGE = PATH + "/logo/GeotoolsBoxLogo.png";

    public static String User_LocationName_XML = COUNTY_DIRECTORY + "UserLocationName.xml";

    /**
     * Returns null after logging at SEVERE if the path cannot be turned into a URL, so callers
     * receive null rather than an exception.
     */
    public static URL toURL(String target) {
        URL url = null;
        try {
            File file = new File(target);
            url = file.toURI().toURL();
        } catch (MalformedURLException ex) {
            Logger.getLogger(DataResource.class.getName()).log(Level.SEVERE, null, ex);
        }
        return url;
    }

    /**
     * With JOPENS_HOME=/opt/j the result is /opt/j/lib/map. If the property is unset or empty and
     * the working directory is /a/b, the result is /a/b/../lib/map, because getAbsolutePath does
     * not collapse "..".
     */
    public static String path() {
        String mapPath = null;
        String jopensHome = System.getProperty("JOPENS_HOME");
        if (jopensHome == null || jopensHome.length() == 0) {
            mapPath = new File("../lib/map").getAbsolutePath();
        } else {
            mapPath = new File(jopensHome + "/lib/map").getAbsolutePath();
        }
        System.out.println("JOPENS_HOME=" + jopensHome);
        System.out.println("map path=" + mapPath);
        return mapPath;
    }

    /**
     * Prints the working directory and the resolved paths so the relative map location can be
     * checked by hand.
     */
    public static void main(String[] args) {
        File file = new File(".");
        String currentPath = file.getAbsolutePath().toString();
        String mapPath = new File("../lib/map").getAbsolutePath();
        System.out.println(currentPath);
        System.out.println(mapPath);

        System.out.println(QUICK_REPORT_RANGE_SHP);
    }
}
