/*
 * Locates a near event by scoring candidate hypocentres with an L1 misfit of travel-time residuals
 * after removing the mean, summed over the phase codes chosen by useWhatPhase. funk first calls
 * doSum, which fills the shared totals phsCnts, arrivedSum and travelsum over every selected phase
 * code; it then scores each code with oneAvgErrorSum against those totals. The work arrays T,
 * stnLoc and arriveT are reused on every call, and setInputInfoForLoc must size them first.
 * simpleSearch and printResultMap evaluate funk on latitude/longitude grids at a fixed depth of
 * 10: the first over the whole globe, the second around a given solution.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.optimization.RealValueFunction;
import cn.org.ralrivel.seis.SourceParam;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public abstract class IterateNearlocL1Residual extends IterateLoc implements RealValueFunction {
    /**
     * 表示仅用直达P波定位
     */
    public static final int PG = 0;
    /**
     * 表示直达P和直达S波一起用于定位
     */
    public static final int PGandSG = 1;
    /**
     * 表示用Pn和Sn一起定位
     */
    public static final int PNandSN = 2;
    /**
     * 表示用Pn/PG和Sn/SG一起定位
     */
    public static final int PandS = 3;
    /**
     * 表示仅用Pl/Pn/PG波定位
     */
    public static final int PPhaseOnly = 4;
    /**
     * 表示用Pn/Pg和Sn/SG/SmS/LR/LQ和Rg一起定位
     */
    public static final int ALL = 5;
    /**
     * Grid spacing, in the units of x[0] and x[1], used by the no-argument simpleSearch.
     */
    private double simpleSearchStep = 1;

    /**
     * Chooses the phase codes that doSum and funk walk through; a value other than the six
     * constants matches no case, so funk then returns 0.
     */
    int usePhaseType = ALL;
    /**
     * phsCnts, arrivedSum and travelsum are running totals shared by doSum and oneAvgErrorSum: the
     * count and the summed observed and computed times of the non-NaN phases over all selected
     * codes for the current candidate.
     */
    int phsCnts;
    double arrivedSum = 0;
    double travelsum = 0;

    /**
     * Computed travel times for the phase code being processed, indexed like stnLoc and arriveT.
     */
    double[] T;
    StnLocation[] stnLoc = null;
    double[] arriveT;

    /**
     * 设置用于定位的震相
     * @param type 震相组合：PG、PGandSG、PNandSN、PandS、PPhaseOnly或ALL
     */
    public void useWhatPhase(int type) {
        usePhaseType = type;
    }

    /**
     * 设置定位数据
     * @param inputInfoForLoc InputInfoForLoc
     */
    @Override
    public void setInputInfoForLoc(InputInfoForLoc inputInfoForLoc) {
        // The arrays are sized only after the parent has stored the input, because getStnSum
        // bounds how many phases one code can return.
        super.setInputInfoForLoc(inputInfoForLoc);
        int stnSum = getStnSum();
        T = new double[stnSum];
        stnLoc = new StnLocation[stnSum];
        for (int i = 0; i < stnSum; i++) {
            stnLoc[i] = new StnLocation();
        }
        arriveT = new double[stnSum];
    }

    /**
     * Mean absolute residual for a single phase code with no demeaning; returns 0 when that code
     * has no phases and, unlike oneAvgErrorSum, does not skip NaN travel times.
     */
    double oneErrorSum(double[] x, int phaseType) {
        phsCnts = getLocationData(stnLoc, arriveT, phaseType);
        if (phsCnts == 0) {
            return 0;
        }
        for (int i = 0; i < phsCnts; i++) {
            // A negative depth is clamped to zero in the caller's own array, so the candidate
            // changes as a side effect.
            if (x[2] < 0) {
                x[2] = 0;
            }
            double[] sta = {
                    stnLoc[i].getLat(), stnLoc[i].getLon(), stnLoc[i].getAlt()};
            T[i] = computedTravelTime.calTravelTime(x, sta, phaseType);
        }
        double errorSum = 0,error=0;
        for (int i = 0; i < phsCnts; i++) {
            error=Math.abs(arriveT[i] - T[i]);

            errorSum += error;
        }
        return errorSum / phsCnts;
    }

    /**
     * Adds one phase code to the running totals; counts covers every phase of that code, while
     * phsCnts grows only for phases whose computed time is not NaN.
     */
    private void doSumStempOne(double[] x, int phaseType) {
        int counts=getLocationData(stnLoc, arriveT, phaseType);
        for (int i = 0; i < counts; i++) {
            if (x[2] < 0) {
                x[2] = 0;
            }
            double[] sta = {
                    stnLoc[i].getLat(), stnLoc[i].getLon(), stnLoc[i].getAlt()};
            T[i] = computedTravelTime.calTravelTime(x, sta, phaseType);
            if (!Double.isNaN(T[i])) {
                arrivedSum += arriveT[i];
                travelsum += T[i];
                phsCnts++;
            }
        }
    }

    private void doSum(double[] x) {
        // The totals are reset here because doSumStempOne only adds to them.
        phsCnts = 0;
        arrivedSum = 0;
        travelsum = 0;
        switch (usePhaseType) {
        case PG:
            doSumStempOne(x, 3);
            break;
        case PGandSG:
            doSumStempOne(x, 3);
            doSumStempOne(x, 4);
            break;
        case PNandSN:
            doSumStempOne(x, 1);
            doSumStempOne(x, 2);
            break;
        case PandS:
            doSumStempOne(x, 8);
            doSumStempOne(x, 9);
            break;
        case PPhaseOnly:
            doSumStempOne(x, 3);
            doSumStempOne(x, 1);
            doSumStempOne(x, 8);
            break;
        case ALL:
            doSumStempOne(x, 3);
            doSumStempOne(x, 4);
            doSumStempOne(x, 1);
            doSumStempOne(x, 2);
            doSumStempOne(x, 8);
            doSumStempOne(x, 9);
            doSumStempOne(x, 18);
            doSumStempOne(x, 19);
            doSumStempOne(x, 15);
            doSumStempOne(x, 16);
            doSumStempOne(x, 17);
            doSumStempOne(x, 13);
            doSumStempOne(x, 14);
        }
    }


    /**
     * 启发式计算的核函数
     * @param x double[] ；x[0]为lat；x[1]为lon；x[2]为深度
     * @return double
     */
    private double oneAvgErrorSum(double[] x, int phaseType) {
        // Each residual is taken after removing the mean observed and mean computed time, so a
        // shared origin-time offset cancels. Example: arrivals 10 and 12, computed 4 and 7,
        // phsCnts 2, so the means are 11 and 5.5, and both residuals are |(10-11)-(4-5.5)| =
        // |(12-11)-(7-5.5)| = 0.5.
        int counts=getLocationData(stnLoc, arriveT, phaseType);
        if (counts == 0) {
            return 0;
        }
        for (int i = 0; i < counts; i++) {
            if (x[2] < 0) {
                x[2] = 0;
            }
            double[] sta = {
                    stnLoc[i].getLat(), stnLoc[i].getLon(), stnLoc[i].getAlt()};
            T[i] = computedTravelTime.calTravelTime(x, sta, phaseType);
        }
        double errorSum = 0,error=0;
        for (int i = 0; i < counts; i++) {
            if (!Double.isNaN(T[i])) {

                error=Math.abs(arriveT[i] - arrivedSum/phsCnts - (T[i] - travelsum/phsCnts));
                errorSum += error;
            }
        }
        // This divides by phsCnts, the total over all selected codes, so funk's sum over codes is
        // the mean residual over all valid phases. In the example it is 1.0/2 = 0.5. If a code has
        // phases but every one is NaN, phsCnts can be 0, which gives NaN; the searches skip NaN.
        return errorSum / phsCnts;
    }

    /**
     * 目标函数：各震相去均值后的走时残差之和
     * @param x double [
     * ]，代表解
     * @return double
     */
    public double funk(double[] x) {
        double retVal = 0;
        // doSum must run before oneAvgErrorSum, which reads the totals it sets.
        doSum(x);
        switch (usePhaseType) {
        case PG:
            retVal = oneAvgErrorSum(x, 3);
            break;
        case PGandSG:
            retVal = oneAvgErrorSum(x, 3);
            retVal += oneAvgErrorSum(x, 4);
            break;
        case PNandSN:
            retVal = oneAvgErrorSum(x, 1);
            retVal += oneAvgErrorSum(x, 2);
            break;
        case PandS:
            retVal = oneAvgErrorSum(x, 8);
            retVal += oneAvgErrorSum(x, 9);
            break;
        case PPhaseOnly:
            retVal = oneAvgErrorSum(x, 3);
            retVal += oneAvgErrorSum(x, 1);
            retVal += oneAvgErrorSum(x, 8);
            break;
        case ALL:
            retVal = oneAvgErrorSum(x, 3);
            retVal += oneAvgErrorSum(x, 4);
            retVal += oneAvgErrorSum(x, 1);
            retVal += oneAvgErrorSum(x, 2);
            retVal += oneAvgErrorSum(x, 8);
            retVal += oneAvgErrorSum(x, 9);
            retVal += oneAvgErrorSum(x, 18);
            retVal += oneAvgErrorSum(x, 19);
            retVal += oneAvgErrorSum(x, 15);
            retVal += oneAvgErrorSum(x, 16);
            retVal += oneAvgErrorSum(x, 17);
            retVal += oneAvgErrorSum(x, 13);
            retVal += oneAvgErrorSum(x, 14);
        }
        return retVal;
    }

    /**
     * 简单搜索定位
     * @return SourceParam
     */
    public SourceParam simpleSearch() {
        return simpleSearch(simpleSearchStep);
    }

    public void printResultMap(SourceParam sp,double width,double step) throws IOException{
	PrintWriter bos=new PrintWriter(new FileOutputStream("/tmp/resi.tmp"));

        double stp = step;

         double[] x = new double[3];

         // The grid spans [-width, width) around sp. For example, width 2 and step 0.5 give i and
         // j from -4 to 3, which is 8 x 8 = 64 points.
         for (int i = (int) ( -width / stp); i < (int) ( width/ stp);
                i++) {
           for (int j = (int) ( -width / stp); j < (int) ( width /  stp);
                  j++) {
             x[0] = sp.lat + i*stp;
             x[1] = sp.lon + j*stp;
             x[2] = 10;
             double val = funk(x);
             if (!Double.isNaN(val)) {
               bos.println(x[0]+" "+x[1]+" "+val);
             }
           }
         }
         bos.close();

       }

    /**
     * 使用简单搜索，需要给定一个step
     * @param step double
     * @return SourceParam
     */
    public SourceParam simpleSearch(double step) {
       SourceParam sp = new SourceParam();
       double stp = step;
       double slat = 0.0,  slon = 0.0;
       double min = Double.MAX_VALUE;

       double[] x = new double[3];
       // With step 1, i runs -90..89 and j runs -180..179, so funk is evaluated 180 x 360 = 64800
       // times.
       for (int i = (int) ( -90 / stp); i < (int)(90/stp);
                                                       i++) {

         double min_p = Double.MAX_VALUE;
         double lat_p = 0.0, lon_p = 0.0;

         for (int j = (int) ( -180 / stp); j < (int)(180 /  stp);
                                                         j++) {
           x[0] = i*stp;
           x[1] = j*stp;
           // Depth stays at 10, so only the epicentre is searched.
           x[2] = 10;
           double val = funk(x);
           if (!Double.isNaN(val)) {
             if (min_p > val) {
               min_p = val;
               lat_p = x[0];
               lon_p = x[1];
             }
             if (min > val) {
               min = val;
               slat = x[0];
               slon = x[1];
             }
           }
         }

         // Prints the best point of each latitude row that had at least one non-NaN value.
         if (min_p != Double.MAX_VALUE) {
           System.out.println(lat_p + " " + lon_p + " " + min_p);
         }
       }

      // If every value was NaN, the result is lat 0, lon 0 and rms Double.MAX_VALUE.
      sp.lat = slat;
      sp.lon = slon;
      sp.rms = min;
      return sp;
    }

    @Override
    public abstract boolean findSourceLoc();

	public double getSimpleSearchStep() {
		return simpleSearchStep;
	}

	public void setSimpleSearchStep(double simpleSearchStep) {
		this.simpleSearchStep = simpleSearchStep;
	}

}
