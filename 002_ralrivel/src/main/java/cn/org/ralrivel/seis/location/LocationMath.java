/*
 * Holds static waveform measurements; measurePeriod finds the run of samples on the same side of
 * the mean around a given sample and turns the run's length into a period.
 */
package cn.org.ralrivel.seis.location;

/**
 * Small measurements on waveforms for location and magnitude.
 */
public class LocationMath {
    private LocationMath() {
    }

    /**
     * Period of the wave around sample idx: the time between the mean-level crossings before and
     * after it, doubled (one half cycle each side). par[0] is the period in s, NaN when no crossing
     * lies inside [start, end); par[1] and par[2] are the crossing samples.
     */
    public static double[] measurePeriod(double[] data, int idx, int start, int end, double sr, double mean) {
        double[] par = { Double.NaN, -1, -1 };
        if (start < 0)
            start = 0;
        if (end > data.length)
            end = data.length;
        if (idx < start || idx >= end)
            return par;
        // A sample exactly at the mean has sign 0, so its run only spans samples also at the mean.
        double sign = Math.signum(data[idx] - mean);
        int b = idx;
        while (b > start && Math.signum(data[b - 1] - mean) == sign)
            b--;
        int e = idx;
        while (e < end - 1 && Math.signum(data[e + 1] - mean) == sign)
            e++;
        // A run touching either bound may be cut off, so no period is given. Example: a run of 5
        // samples at 100 samples/s gives 2·5/100 = 0.1 s.
        if (b == start || e == end - 1)
            return par;
        par[0] = 2.0 * (e - b + 1) / sr;
        par[1] = b;
        par[2] = e;
        return par;
    }
}
