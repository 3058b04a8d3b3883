/*
 * Estimates in minutes, from distance and magnitude, how long to wait after an origin before the
 * magnitude can be measured.
 */
package cn.org.ralrivel.seis.location;

/**
 * Time to wait after the origin before the magnitude of an event can be measured.
 */
public class AutoMag {
    private AutoMag() {
    }

    /**
     * Minutes after the origin until the surface waves (about 3.5 km/s) have passed a station at
     * deltaDeg degrees, plus a coda that grows with the magnitude.
     */
    public static double getDelayTime(double deltaDeg, double mag) {
        // For example, 10 degrees gives 1111.9 km / 3.5 / 60 ≈ 5.29 min.
        double surface = deltaDeg * 111.19 / 3.5 / 60.0;
        // Magnitudes below 3, and NaN, add 1 minute. Magnitude 5 adds 3, making 10 degrees about
        // 8.29 min.
        double coda = Double.isNaN(mag) || mag < 3 ? 1.0 : mag - 2.0;
        return surface + coda;
    }
}
