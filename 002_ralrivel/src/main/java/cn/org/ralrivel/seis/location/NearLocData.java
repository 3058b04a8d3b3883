/*
 * Prepares station arrivals for a local location solver that works in flat coordinates. Once
 * stations and phases are set, initLocData picks a centre at the mean position of the stations
 * with a valid phase, builds a projection around it and fixes a base time. recLocationData and
 * getRectLocation then express stations as planar x and y, and arrivals as seconds after that
 * base. Tran and BaseDate are set only by initLocData, so the conversion methods need it to have
 * run first. locRes holds a three-element result that subclasses fill through setLocRes.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;

import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class NearLocData extends LocationData {
    static Logger logger = Logger.getLogger(NearLocData.class);
    /**
     * 中心点经度，纬度，弧度
     */
    private double lon0;
    /**
     * lon0 and lat0 are kept in radians; initLocData converts them back to degrees for the
     * projection.
     */
    private double lat0;

    /**
     * 定位计算的结果
     */
    private double[] locRes = new double[3];

    /**
     * 定位时间基准
     */
    protected Date BaseDate;

    protected SphereUtil Tran;

    /**
     * 初始化数据，必须在台站位置和相位信息都设置完成后调用
     */
    @Override
    protected void initLocData() {
        if ((getStnPhases() != null) && (getStnLocations() != null)) {
            // 设置定位中心
            setOPoint();
            // 根据定位中心，设置平面直角坐标系
            Tran = new SphereUtil(Math.toDegrees(lon0), Math.toDegrees(lat0));
            setBaseDate();
        }
    }

    /**
     * 根据台站信息，设置定位中心。算法是台站位置在经纬度上的平均值。
     */
    private void setOPoint() {
        double lonSum = 0.0;
        double latSum = 0.0;
        int nstn = 0;
        for (int i = 0; i < stnLocations.length; i++) {
            if (hasValidPhase(i)) {
                lonSum += stnLocations[i].getLon();
                latSum += stnLocations[i].getLat();
                nstn++;
            }
        }
        // If no station has a valid phase, nstn is 0 and both centre values become NaN.
        lon0 = lonSum / nstn * Math.PI / 180;
        lat0 = latSum / nstn * Math.PI / 180;
    }

    /**
     * 以台站相位时间前2分钟作为定位时间基准
     */
    private void setBaseDate() {
        BaseDate = new Date();
        // Each station with at least one phase overwrites BaseDate, so the first phase of the last
        // such station sets the base; if there is none, BaseDate stays at the current clock time.
        for (int i = 0; i < stnPhases.length; i++) {
            Enumeration<Phase> Enu = stnPhases[i].elements();
            if (Enu.hasMoreElements()) {
                Phase phase = Enu.nextElement();
                BaseDate.setTime(phase.getPhaseTime().getTime() - 120 * 1000);
            }
        }
    }

    public double[] getLocRes() {
        // Returns the field itself, so any writes by the caller change the stored result.
        return locRes;
    }

    public double getLat0() {
        return lat0;
    }

    public double getLon0() {
        return lon0;
    }

    protected void setLocRes(double[] newLocRes) {
        // Replaces the reference, so later index writes go to the new array.
        locRes = newLocRes;
    }

    protected void setLocRes(int index, double newRes) {
        locRes[index] = newRes;
    }

    /**
     * 获取某个相位类型的到时，同时转换成平面直角坐标系。
     * @param x 输出参数，台站的x坐标
     * @param y 输出参数，台站的y坐标
     * @param arriveT 输出参数，台站的到时，自基准时间开始，单位：秒
     * @param phaseType 相位类型，见 {@link LocData}
     * @return 符合条件的相位数
     */
    public int recLocationData(double[] x, double[] y, double[] arriveT, int phaseType) {
        String phaseName = LocData.getPhaseType(phaseType);
        int m = 0;
        // Callers must size x, y and arriveT for every matching phase; one station can fill
        // several slots if it has more than one matching phase.
        for (int i = 0; i < stnPhases.length; i++) {
            Enumeration<Phase> Enu = stnPhases[i].elements();
            while (Enu.hasMoreElements()) {
                Phase phase = Enu.nextElement();
                // Only phases with the requested name and a weight of exactly 1 are taken.
                if (phase.getPhaseName().equals(phaseName) && (phase.getWeight() == 1)) {
                    x[m] = Tran.getX(stnLocations[i].getLon(), stnLocations[i].getLat());
                    y[m] = Tran.getY(stnLocations[i].getLon(), stnLocations[i].getLat());
                    // Dividing by 1000.0 keeps the milliseconds as fractions of a second; for
                    // example, 1500 ms gives 1.5.
                    arriveT[m] = (phase.getPhaseTime().getTime() - BaseDate.getTime()) / 1000.0;
                    m++;
                }
            }
        }
        return m;
    }

    /**
     * 获取指定经纬度在平面直角坐标系中的坐标
     * @param lat 纬度
     * @param lon 经度
     * @return 长度为3的数组，其中第三项z总是0。
     */
    public double[] getRectLocation(double lat, double lon) {
        double[] loc = new double[3];
        loc[0] = Tran.getX(lon, lat);
        loc[1] = Tran.getY(lon, lat);
        loc[2] = 0.0;
        return loc;
    }

    /**
     * 获取对应台站平面直角坐标系的坐标
     * @param stn 台站的编号
     * @return 长度为3的数组，其中第三项z总是0。
     */
    public double[] getRectLocation(int stn) {
        double[] loc = new double[3];
        loc[0] = Tran.getX(stnLocations[stn].getLon(), stnLocations[stn].getLat());
        loc[1] = Tran.getY(stnLocations[stn].getLon(), stnLocations[stn].getLat());
        loc[2] = 0.0;
        return loc;
    }
}
