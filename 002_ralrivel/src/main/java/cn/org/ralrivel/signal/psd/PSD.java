/*
 * Computes a one-sided power spectrum. After FFT.fft with sign -1, wdata[i] and fi[i] are read as
 * a complex bin; its squared magnitude times 2·delta·1.1428571/n goes to pow[i], and its period
 * n·delta/i goes to per[i].
 */
package cn.org.ralrivel.signal.psd;

import cn.org.ralrivel.signal.FFT;

public class PSD {
    private PSD() {}
    
    /**
     * 功率谱分析 
     * @param delta 采样间隔
     * @param n 波形数据点数
     * @param wdata 横坐标时域波形数组
     * @param pow 纵坐标功率谱数组
     * @param per 横坐标周期谱数组
     */
    public static void analyze(double delta, int n, 
            double wdata[], double[]pow, double[]per) {
        double fi[] = new double[n];
        int i;
        FFT.fft(wdata, fi, n, -1);
        double ff = 2 * delta * 1.1428571 / n;
        for (i=0; i < n / 2; i++) {
            // Bin 0 has no finite period, so it gets power 0 and period 10000. For example, n =
            // 1000 and delta = 0.01 give per[10] = 1.
            if (i==0) {
                pow[i] = 0;
                per[i] = 10000;
            }
            else {
                pow[i] = wdata[i] * wdata[i] + fi[i] * fi[i];
                pow[i] *= ff;
                per[i] = n * delta / i;
            }
        }
    }
    
    public static void main(String[] args) {
    }

}
