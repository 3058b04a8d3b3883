package cn.org.ralrivel.signal.seismograph;

public class DiffFilter extends SeisFilter {
    // first-order difference (differentiator), scaled by srate / g
    public DiffFilter(double srate, double g) {
        // The taps sum to zero, so a constant input gives no output.
        double b[] = {srate / g, -srate / g};
        double a[] = {1};
        filter.set(b, a);
        filter.setName("Diff");
    }
}
