/*
 * Locates a near event by genetic-algorithm search over five parameters: planar X and Y, depth,
 * origin time in seconds after BaseDate, and a slowness correction x[4]. findSourceLoc bounds the
 * search around trySource, wraps this object's funk in a BinaryToDoubleFunction and minimises it
 * with GeneticMin. funk scores each candidate with the phase-code-3 data returned by
 * recLocationData, using arrays that initLocData sizes to the station count. The best candidate is
 * converted back to longitude and latitude through Tran and stored in sourceParam.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.Distance;
import cn.org.ralrivel.optimization.BinaryToDoubleFunction;
import cn.org.ralrivel.optimization.GeneticMin;
import cn.org.ralrivel.optimization.RealValueFunction;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;

/**
 * <p>Title: 使用遗传算法搜索震源位置、发震时刻及速度修正量的近震定位</p>
 */

public final class KnownDUPlugGALoc extends NearLocData
        implements BaseLocationInf, RealValueFunction {
    /**
     * Per-phase work arrays: Ld is the straight distance, L the distance after the shared
     * increment, du the slowness increment and u the resulting slowness.
     */
    double[] Ld;
    double[] L;
    double[] du;
    double[] u;
    double LdSum;
    double avgU;
    double DL;
    double totalT;

    double[] T;

    double[] stnX, stnY, arriveT;
    double[] stn = new double[3];
    int phsCnts;
    SourceParam trySource;
    double residual;

    public KnownDUPlugGALoc(SourceParam newTrySource) {
        trySource = newTrySource;
    }

    public void setMagnitudeInf(MagnitudeInf magnitudeInf) {

    }

    public void setComputedTravelTime(ComputedTravelTime newTTT) {
    }

    public OutputInfoForLoc getOutputInfoForLoc() {
        return null;
    }

    public String getDetailLocationResult() {
        return null;
    }

    public void setTrySource(SourceParam trySource) {
    }

    public void setEvtData(EvtData mainEvent) {
    }

    private void initVar(){
       int stnSum = getStnSum();
       stnX = new double[stnSum];
       stnY = new double[stnSum];
       arriveT = new double[stnSum];
        T = new double[stnSum];
       Ld=new double[stnSum] ;
       L=new double[stnSum] ;
       du=new double[stnSum] ;
       u=new double[stnSum] ;

    }
    /**
     * 核函数
     * @param x double[]
     * @return double
     */
    public double funk(double[] x) {
        return onePhaesTypeErrorSum(x, 3);
    }

    private double onePhaesTypeErrorSum(double[] x, int phaseType) {
        phsCnts = recLocationData(stnX, stnY,arriveT, phaseType);
        if (phsCnts == 0) {
            return 0;
        }
        LdSum=0;
        totalT=0;
        for (int i = 0; i < phsCnts; i++) {
            stn[0] = stnX[i];
            stn[1] = stnY[i];
            stn[2] = 0;
            //计算台站到震源的距离
            Ld[i] = Distance.norm(x, stn, 3);
            LdSum+=Ld[i];
            //计算已知走时量（总时差）
            totalT +=arriveT[i]-x[3];
        }
        //平均慢度
        avgU=totalT/LdSum;
        // The total distance change is chosen from the mean slowness and the correction. Example:
        // LdSum 100 and totalT 20 give avgU 0.2; with x[4] 0.05, DL = -(100*0.05)/0.25 = -20, so
        // each of 4 phases gets dl = -5.
        DL=-(LdSum*x[4])/(avgU+x[4]) ;

        //震源距离增量的分配
        double dl=DL/phsCnts;
       double QSum=0;
       for(int i=0;i<phsCnts;i++)
       {
           L[i]=Ld[i]+dl;
           QSum+=L[i]*L[i];
       }
       double retVal=0;
       double tmpT=0;
       for(int i=0;i<phsCnts;i++)
       {
           // du[i] is proportional to L[i], so the sum of du[i]*L[i] equals (LdSum+DL)*x[4]. The
           // sum of T[i] then works out to (avgU+x[4])*(LdSum+DL) = totalT, so the misfit measures
           // only how the time is spread across stations.
           du[i]=(LdSum+DL)*L[i]*x[4]/QSum;
           u[i]=avgU+du[i];
           T[i] = u[i]*L[i];
           tmpT=(arriveT[i]-x[3]-T[i]);
           retVal+=tmpT*tmpT;
       }
      // Mean squared residual over the phases of this code.
      return retVal/phsCnts;
    }

    public double getResidual() {
        return residual;
    }

    public boolean findSourceLoc() {
        //使用遗传定位算法
        double[] trialLoc = new double[5];
        // Only the bounds of the search depend on trialLoc; trialLoc[4] is never set and is not
        // used.
        trialLoc[0] = Tran.getX(trySource.lon, trySource.lat);
        trialLoc[1] = Tran.getY(trySource.lon, trySource.lat);
        trialLoc[2] = 0;
        trialLoc[3] = (trySource.originTime.getTime() - BaseDate.getTime()) /
                      1000.0;
        //在此范围内移动300x300km

        BinaryToDoubleFunction bf = new BinaryToDoubleFunction();
        //设置十进制最小值，步长，二进制串长度，测试函数

        double[] paraMin = {
                trialLoc[0] - 150, trialLoc[1] - 150, 0, trialLoc[3] - 3.0,
                -0.08};
        //位长可以设大一些，以确保误差最小化
        int[] bitsLength = {
                8, 8, 3, 8, 6};

        // With the minima above, X and Y span 256 steps of 300/256 from trial-150, depth spans 8
        // steps of 5 (0 to 35), origin time spans 256 steps of 6/256 from trial-3 s, and the
        // correction spans 64 steps of 0.00125 from -0.08 to -0.00125.
        double[] paraStep = {
                300 / Math.pow(2, 8), 300 / Math.pow(2, 8),
                40 / Math.pow(2, 3),
                6 / Math.pow(2, 8),
                0.08 / Math.pow(2, 6)};
        bf.setParaMin(paraMin);
        bf.setParaStep(paraStep);
        bf.setBitsLength(bitsLength);
        bf.setFunk(this);

        //使用遗传算法求最小值
        GeneticMin gm = new GeneticMin();
        gm.setAddNewGeneSize(10);
        gm.setUpdateP(0.0);
        gm.setCrossP(0.8);
        gm.setSelectP(0.99);
        gm.setAvgError(0.01);
        gm.setFunk(bf);
        gm.setPopulationSize(30); //种群的大小
        gm.setIterateMax(100);
        gm.SearchMin();

        residual = gm.minError();

        double[] res = gm.getResult();
        // The slowness correction res[4] reaches only setLocRes; sourceParam gets position, depth,
        // origin time and the residual.
        setLocRes(res);
        sourceParam.lon = Tran.getLon(res[0], res[1]);
        sourceParam.lat = Tran.getLat(res[0], res[1]);
        sourceParam.depth = res[2];
        sourceParam.rms = residual;
        sourceParam.originTime.setTime(BaseDate.getTime() +
                                       Math.round(res[3] * 1000.0));

        return true;
    }


    @Override
    protected void initLocData() {
        // The working arrays are sized by getStnSum after the parent's initialisation has run.
        super.initLocData();
        initVar();
    }
}
