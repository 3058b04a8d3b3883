/*
 * Combines a local travel-time table with a country-wide one: every query goes to LocalTable first
 * and falls back to CountryTable only when the local answer is NaN, so NaN is returned only when
 * both tables give NaN.
 */
package cn.org.ralrivel.seis.location;

public final class LocalPlusCountry extends AbstractCTT {
    LocalTable local;
    CountryTable country;

    /**
     * Both tables are built here, and LocalTable reads Main.cfg from the working directory while
     * it is built.
     */
    public LocalPlusCountry() {
        local = new LocalTable();
        country = new CountryTable();
    }

    @Override
    public double calTravelTime(double[] Src, double[] Stn, String phaseType) {
        double retVal = local.calTravelTime(Src, Stn, phaseType);
        if (Double.isNaN(retVal)) {
            retVal = country.calTravelTime(Src, Stn, phaseType);
        }
        if (Double.isNaN(retVal)) {}
		return retVal;
    }

    /**
     * This overload takes the depth and a distance value directly instead of source and station
     * coordinates, with the same fallback order.
     */
    public double calTravelTime(double depth, double Delta, String phaseType) {
        double retVal = local.calTravelTime(depth, Delta, phaseType);
        if (Double.isNaN(retVal)) {
            retVal = country.calTravelTime(depth, Delta, phaseType);
        }
        if (Double.isNaN(retVal)) {}
        return retVal;
    }

    /*
     * depth The depth of source (km). time Travel time in seconds.
     * The local table is tried first; the country table is used when it gives NaN.
     */
    @Override
    public double calDelta(double depth, double time, String phaseType) {
        double retVal = local.calDelta(depth, time, phaseType);
        if (Double.isNaN(retVal)) {
            retVal = country.calDelta(depth, time, phaseType);
        }
        if (Double.isNaN(retVal)) {}
        return retVal;
    }

    /**
     * The demo runs both query types, including a comma-joined phase pair passed to calDelta.
     */
    public static void main(String[] args) throws Exception {
        LocalPlusCountry test = new LocalPlusCountry();
        double d = test.calTravelTime(5, .82, "Pn");
        System.out.println(d);
        d = test.calDelta(25, 148.6, "P,S");
        System.out.println(d);
    }
}
