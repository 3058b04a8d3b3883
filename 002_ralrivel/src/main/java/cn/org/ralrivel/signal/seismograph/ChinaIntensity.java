/*
 * Estimates seismic intensity grades from ground motion in three ways: a blend of log PGA and log
 * PGV, a threshold-table lookup, and a whole-record method. The record method filters the three
 * components in place with the coefficient set chosen by rdt, takes the vector amplitude of each
 * sample, and bisects for the level exceeded by at least 50 samples. That level is then mapped
 * through a log formula. chinaFilter evaluates a separate frequency weighting curve.
 */
package cn.org.ralrivel.signal.seismograph;

import cn.org.ralrivel.signal.Filter;

import java.io.File;
import java.util.Scanner;

public class ChinaIntensity {
    private ChinaIntensity() {
    }

    /**
     * Uses the PGV estimate alone once both estimates reach 6, otherwise their mean, clamped to
     * 1..12. For example, pga = 1 and pgv = 0.1 give 6.59 and 6.77, so the result is 6.77.
     */
    public static double getIntensity(double pga, double pgv) {
        double pgaI = 3.17 * Math.log10(pga) + 6.59;
        double pgvI = 3.0 * Math.log10(pgv) + 9.77;
        double I = 0;
        if (pgaI >= 6 && pgvI >= 6)
            I = pgvI;
        else
            I = (pgaI + pgvI) / 2;
        if (I < 1)
            I = 1;
        if (I > 12)
            I = 12;
        return I;
    }
    
    /**
     * Returns -1 for fewer than 50 samples. ns and ew must be at least as long as ud. All three
     * arrays are overwritten with filtered values.
     */
    public static int getIntensity(double ud[], double ns[], double ew[], int rdt) {
        if (ud.length < 50)
            return -1;
        double a[] = new double[ud.length];
        intensityFilter(ud, rdt);
        intensityFilter(ns, rdt);
        intensityFilter(ew, rdt);
        //end intensity filter
        double maxA = -1;
        
        for (int i = 0; i < a.length; i++) {
            a[i] = Math.sqrt(ud[i] * ud[i] + ns[i] * ns[i] + ew[i] * ew[i]);
            if (maxA < a[i])
                maxA = a[i];
        }
        
        // 二分查找: 超过该幅值的点数不少于50
        double a0 = 0;
        double a1 = maxA;
        // Invariant: at least 50 samples exceed a0, and fewer than 50 exceed a1. The loop stops
        // once the bracket is 0.05 wide. a0 = 100 then maps to 2.71·2 + 2.39 = 7.81, which rounds
        // to grade 8.
        while (true) {
            int n = 0;
            double mid = (a0 + a1) / 2;
            for (int i = 0; i < a.length; i++)
                if (a[i] > mid)
                    n++;
            if (n < 50)
                a1 = mid;
            else
                a0 = mid;
            if (Math.abs(a1 - a0) <= 0.05)
                break;
        }
        
        return getIntensity(a0);
    }
    
    /**
     * Throws IllegalArgumentException for any rdt other than the two RAW_DATA constants.
     */
    private static void intensityFilter(double[] smps, int rdt) {
        double b[], a[];
        if (rdt == RAW_DATA_ACC) {
            b = B_ACC;
            a = A_ACC;
        } else if (rdt == RAW_DATA_VEL) {
            b = B_VEL;
            a = A_VEL;
        } else {
            throw new IllegalArgumentException("Invalid RDT value!");
        }
        Filter f = new Filter(b, a);
        // 用首个样本预热滤波器
        for (int i = 0; i < 1600; i++)
            f.filter(smps[0]);

        for (int i = 0; i < smps.length; i++) {
            smps[i] = f.filter(smps[i]);
        }
    }
    
    public static int getIntensity(double a05) {
        double intensity = 2.71 * Math.log10(a05) + 2.39;
        return (int) Math.round(intensity);
    }
    
    /**
     * Each denominator has the form (f² − fk²)² + 4·sk²·fk²·f², with f1 = 0.28, s1 = 0.54 and f2 =
     * 2.15, s2 = 1. The f⁴ factor makes the result 0 at f = 0.
     */
    public static double chinaFilter(double f) {
        double a = 0.8064;
        double s1 = 0.54;
        double f1 = 0.28;
        double s2 = 1.00;
        double f2 = 2.15;

        double num = a * f*f*f*f*(20.648844809999993 + 4*f*f*(-1.9988)*(-1.9988));
        double den1 = (f*f - 0.07840000000000001)*(f*f - 0.07840000000000001) + 0.09144576000000003*f*f;
        double den2 = (f*f - 4.6225)*(f*f - 4.6225) + 18.49*f*f;

        return num/(den1 * den2);
        
    }
    
    /**
     * Takes the higher of two table grades, each in 4..11. For example, acc = 100 gives 7 and vel
     * = 3 gives 5, so the result is 7.
     */
    public static int getIntensity0(double acc, double vel) {
        int iacc = getIntensityByAcc(acc);
        int ivel = getIntensityByVel(vel);
        return Math.max(iacc, ivel);
    }
    
    /**
     * Comparisons are strict, so acc = 22 exactly still gives 4.
     */
    private static int getIntensityByAcc(double acc) {
        if (acc > ACC[6]) {
            return 11;
        } else if (acc > ACC[5]) {
            return 10;
        } else if (acc > ACC[4]) {
            return 9;
        } else if (acc > ACC[3]) {
            return 8;
        } else if (acc > ACC[2]) {
            return 7;
        } else if (acc > ACC[1]) {
            return 6;
        } else if (acc > ACC[0]) {
            return 5;
        }
        return 4;
    }
    
    private static int getIntensityByVel(double vel) {
        if (vel > VEL[6]) {
            return 11;
        } else if (vel > VEL[5]) {
            return 10;
        } else if (vel > VEL[4]) {
            return 9;
        } else if (vel > VEL[3]) {
            return 8;
        } else if (vel > VEL[2]) {
            return 7;
        } else if (vel > VEL[1]) {
            return 6;
        } else if (vel > VEL[0]) {
            return 5;
        }
        return 4;
    }

    /**
     * Ascending thresholds: exceeding entry k gives grade k + 5.
     */
    private static final double ACC[] = {22, 45, 90, 178, 354, 708, 1415};
    private static final double VEL[] = {2, 5, 10, 19, 36, 72, 142};
    
    public static final int RAW_DATA_ACC=0;
    public static final int RAW_DATA_VEL=1;
    
    private static final double B_ACC[] = {
        0.00834867625727445,
        -0.01669735251454897,    
        -0.00834867625727444,
        0.0333947050290979, 
        -0.00834867625727456,
        -0.01669735251454896,   
        0.0083486762572745};

    private static final double A_ACC[] = {
        1.00000000000000,
        -5.675724687915398,
        13.426739533949046,
        -16.947817334925105,
        12.040302308933102,
        -4.565486790486275,
    0.721986973736476};
    
    private static final double B_VEL[] = {
0.960929912120873,  -2.238172765310702,  -0.972921001118379,   5.449266531823273,  -1.581564705261277,  -4.184014767714444,
2.238172765394197,   0.972921001201873,  -0.644616971135414};

    private static final double A_VEL[] = {
1.000000000000000,  -4.816334987915398,   8.446979140118840,  -4.829518184989339,  -3.895361644662867,   7.512215062435825,
-4.430872941835097,   1.0866091957914839,  -0.0737156331587254};
 
    /**
     * Reads 12000 ud/ns/ew triples from a fixed text file, divides each by 100000, and prints the
     * record grade.
     */
    public static void main(String[] args) throws Exception {
        Scanner sc = new Scanner(new File("/tmp/aa.txt"));
        int n = 12000;
        double[] ud = new double[n];
        double[] ns = new double[n];
        double[] ew = new double[n];
        for (int i = 0; i < n; i++) {
            ud[i] = sc.nextDouble() / 100000;
            ns[i] = sc.nextDouble() / 100000;
            ew[i] = sc.nextDouble() / 100000;
        }
        sc.close();
        System.out.println(getIntensity(ud, ns, ew, RAW_DATA_ACC));
    }
}
