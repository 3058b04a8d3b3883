/*
 * Declares the travel-time model the locators query: forward times by distance or by source and
 * station coordinates, the inverse distance for a given time, and optional lookups between indices
 * and phase or station names.
 */
package cn.org.ralrivel.seis.location;

/**
 * Travel-time model used by the locators. A phase name "A,B" means the differential time
 * between the phases A and B, and the int codes are those of LocData.getPhaseType. Source
 * coordinates are {lat, lon, depth(km)}, station coordinates {lat, lon, altitude(km)}; delta is
 * in degrees.
 */
public interface ComputedTravelTime {

    /**
     * Time in seconds for a source at depth (km) and distance delta (degrees); the String and int
     * forms name the same phase in two ways.
     */
    double calTravelTime(double depth, double delta, String phaseType);

    double calTravelTime(double depth, double delta, int phaseType);

    /**
     * Takes the whole source and station arrays, laid out as the type comment gives, in place of
     * depth and delta.
     */
    double calTravelTime(double[] src, double[] sta, String phaseType);

    double calTravelTime(double[] src, double[] sta, int phaseType);

    /** Distance in degrees at which the phase (or phase pair) takes time seconds; NaN if none. */
    double calDelta(double depth, double time, String phaseType);

    double calDelta(double depth, double time, int phaseType);

    /** Models with their own phase and station numbering override these; by default there is none (-1 or null). */
    default String findPhase(int idx) {
        return null;
    }

    default int findPhaseIndex(String pha) {
        return -1;
    }

    default int findStationIndex(String net, String sta) {
        return -1;
    }

    default String findStation(int idx) {
        return null;
    }
}
