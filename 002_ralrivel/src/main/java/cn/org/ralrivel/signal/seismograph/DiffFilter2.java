/*
 * Configures the inherited filter with three feedforward and three feedback coefficients and
 * labels it Diff2; the gain grows in proportion to srate and falls with g.
 */
package cn.org.ralrivel.signal.seismograph;

public class DiffFilter2 extends SeisFilter {
    // IIR differentiator, scaled by srate / g
    public DiffFilter2(double srate, double g) {
        double b[] = {1.1509967359 * srate / g, -0.3788779578 * srate / g, -0.7721187782 * srate / g};
        double a[] = {1, 0.8593897, -0.102101057};
        filter.set(b, a);
        filter.setName("Diff2");
    }
}
