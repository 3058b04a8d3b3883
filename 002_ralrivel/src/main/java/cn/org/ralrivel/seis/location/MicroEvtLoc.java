/*
 * Locates small local events by loading station arrivals into a Hypomh solver, running it, and
 * copying the solution into sourceParam together with an ML from a short distance table and an
 * energy-based magnitude. setInputInfoForLoc must run before findSourceLoc: it opens the structure
 * and output files under workPath, sets the projection origin, and fills the solver's station
 * records and the stations' amplitudes. The same solver structure also serves calTravelTime, which
 * can be called alone and then loads the structure table itself.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.netlib.util.intW;

public class MicroEvtLoc extends IterateLoc implements ComputedTravelTime {

  static Logger logger = Logger.getLogger(MicroEvtLoc.class);

  private double vp = 4.1;

  private double vs = vp / 1.75;

  private double initDepth = 10;

  /**
   * Chosen by magFlag in calMag, so magFlag must be 0, 1 or 2.
   */
  private static final double[] magCoef = { 0.000687, 0.0000183, 0.00203 };

  private static final double coefEo2W = 880000.0;

  /**
   * Row 0 holds distance limits compared with getDelta() divided by 1000, row 1 the correction
   * added to log10 of amplitude; both rows must keep the same length.
   */
  private static final float rFun[][] = {
      { 0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f },
      { 0.48f, 0.78f, 1.03f, 1.21f, 1.36f, 1.47f, 1.57f, 1.66f, 1.73f, 1.8f } };

  private Station[] sta = null;

  private int magFlag = 1;

  public void setMagFlag(int magFlag) {
    this.magFlag = magFlag;
  }

  private SphereUtil su;

  private Hypomh hypomh;

  private String workPath = "./work";

  public MicroEvtLoc() {
    hypomh = new Hypomh();
  }

  /**
   * The projection origin and the solver's origin are the mean longitude and latitude of the
   * stations that have a valid phase, with depth initDepth.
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
    su = new SphereUtil(lonSum / nstn, latSum / nstn);
    hypomh.alng0 = lonSum / nstn;
    hypomh.alat0 = latSum / nstn;
    hypomh.dept0 = initDepth;
  }

  private void initForHypomh() {
    try {
      // vlstr is called only after fp_struct is set and both output writers have opened.
      File fp_struct = new File(workPath, "hypomh.struct.tbl");
      hypomh.fp_struct = new BufferedReader(new FileReader(fp_struct));
    } catch (IOException ex) {
      logger.error("Cannot open FILE : hypomh.struct.tbl");
    }

    try {
      File fp_final = new File(workPath, "hypomh-final");
      hypomh.fp_final = new PrintWriter(new FileWriter(fp_final));

      File fp_report = new File(workPath, "hypomh-report");
      hypomh.fp_report = new PrintWriter(new FileWriter(fp_report));

      hypomh.vlstr();
    } catch (IOException ex) {
      logger.error(ex.getMessage());
    }
    hypomh.argv = new String[6];
    // These date fields come from baseDate and are replaced in setInputInfoForLoc by the minute of
    // the earliest arrival; "yy" gives a two-digit year.
    Calendar bt = new GregorianCalendar();
    bt.setTime(baseDate);
    SimpleDateFormat sdf = new SimpleDateFormat("yy");
    hypomh.iyr = Integer.valueOf(sdf.format(bt.getTime()));
    hypomh.mnt = bt.get(Calendar.MONTH) + 1;
    hypomh.idy = bt.get(Calendar.DAY_OF_MONTH);
    hypomh.ihr = bt.get(Calendar.HOUR_OF_DAY);
    hypomh.min = bt.get(Calendar.MINUTE);
    hypomh.iyear = -1;
    hypomh.smode = 0;
  }

  @Override
  public void setInputInfoForLoc(InputInfoForLoc inputInfoForLoc) {
    // initForHypomh and setOPoint read baseDate and stnLocations, so they follow the superclass
    // call.
    super.setInputInfoForLoc(inputInfoForLoc);
    initForHypomh();
    setOPoint();
    int stnSum = getStnSum();
    sta = new Station[stnSum];

    hypomh.na = stnSum;
    hypomh.sta = new Hypomh.STATION[stnSum];
    for (int i = 0; i < stnSum; i++) {
      sta[i] = new Station();
      hypomh.sta[i] = new Hypomh.STATION();
    }
    double[] arriveT = new double[stnSum];

    double mixTime = Double.MAX_VALUE;
    int mixId = 0;
    int phsCnts = 0;
    // Arrival times are seconds after baseDate; the earliest one sets mixId, whose station later
    // seeds the trial epicenter.
    phsCnts = getLocationData(sta, arriveT, 8);
    for (int i = 0; i < phsCnts; i++) {
      if (arriveT[i] < mixTime) {
        mixTime = arriveT[i];
        mixId = i;
      }
    }
    Calendar bt = new GregorianCalendar();
    bt.setTime(new Date((long)(baseDate.getTime() + mixTime * 1000)));
    // Hypomh's times are seconds after the minute of the earliest arrival.
    bt.set(Calendar.SECOND, 0);
    bt.set(Calendar.MILLISECOND, 0);
    SimpleDateFormat sdf = new SimpleDateFormat("yy");
    hypomh.iyr = Integer.valueOf(sdf.format(bt.getTime()));
    hypomh.mnt = bt.get(Calendar.MONTH) + 1;
    hypomh.idy = bt.get(Calendar.DAY_OF_MONTH);
    hypomh.ihr = bt.get(Calendar.HOUR_OF_DAY);
    hypomh.min = bt.get(Calendar.MINUTE);
    for (int i = 0; i < phsCnts; i++) {
      hypomh.sta[i].sa1 = sta[i].sta;
      // Seconds after that minute. For example, an arrival at 10:00:02.5 gets 2.5.
      hypomh.sta[i].pt1 = arriveT[i] + baseDate.getTime() /1000.0 - bt.getTime().getTime()/1000.0;
      // Entries from the code-8 list fill sa1 and pt1 with pe1 fixed at 0.01; flags and station
      // corrections start at zero.
      hypomh.sta[i].pe1 = 0.01;
      hypomh.sta[i].alat = sta[i].getLat();
      hypomh.sta[i].alng = sta[i].getLon();
      hypomh.sta[i].ahgt = sta[i].getAlt();
      hypomh.sta[i].flag = 0;
      hypomh.sta[i].stcp = 0.0;
      hypomh.sta[i].stcs = 0.0;
      hypomh.sta[i].fmp = 0.0;
    }
    
    // The code-9 list reuses index i, so its times go to the solver records filled in the same
    // order from the code-8 list, with se1 fixed at 0.1.
    phsCnts = getLocationData(sta, arriveT, 9);
    for (int i = 0; i < phsCnts; i++) {
      hypomh.sta[i].st1 = arriveT[i] + baseDate.getTime() /1000.0 - bt.getTime().getTime()/1000.0;
      hypomh.sta[i].se1 = 0.1;
    }

    Vector<Phase>[] stnPhases = getStnPhases();
    for (int i = 0; i < stnSum; i++) {
      Enumeration<Phase> phs = stnPhases[i].elements();
      double amp = 0.0;
      int k = 0;
      while (phs.hasMoreElements()) {
        Phase p = phs.nextElement();
        // The phaType test governs the whole E/N chain; channels ending in other letters are
        // ignored, and E 4.0 with N 2.0 averages to 3.0.
        if (p.getPhaType() == 1)
          if (p.getChanCode().endsWith("E")) {
            amp += p.getAmp();
            k++;
          } else if (p.getChanCode().endsWith("N")) {
            amp += p.getAmp();
            k++;
          }
      }
      // stations without horizontal amplitudes get 0 so magnitude calculation skips them
      sta[i].amp = k > 0 ? amp / k : 0.0;
    }
    // mkCalData must run before ex1 is copied into elng00 and elat00 below.
    hypomh.mkCalData();
    // The trial epicenter starts 0.01 degree south and west of the earliest-arriving station.
    hypomh.alat00 = sta[mixId].getLat() - 0.01;
    hypomh.alng00 = sta[mixId].getLon() - 0.01;
    hypomh.dept00 = initDepth;
    hypomh.dept0 = hypomh.dept00;
    hypomh.elng00 = hypomh.ex1[0];
    hypomh.elat00 = hypomh.ex1[1];
    hypomh.edpt00 = hypomh.dept00;
  }

  @Override
  public SourceParam getSourceParam() {
    SourceParam sp = super.getSourceParam();
    sp.setLocProgram("MicroEvtLoc");
    sp.setOperator("MicroEvtLoc");
    return sp;
  }

  @Override
  public boolean findSourceLoc() {
    try {
      // An IOException from the solver ends the location with false before sourceParam is changed.
      hypomh.locate();
    } catch (IOException e) {
      logger.error(e.getMessage());
      return false;
    }
    sourceParam.lon = hypomh.alngf;
    sourceParam.lat = hypomh.alatf;
    sourceParam.depth = hypomh.xm1[2];

    // The origin minute is rebuilt from the solver's two-digit date fields, and cot then supplies
    // seconds and milliseconds: cot = 12.5 gives second 12 and 500 ms.
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
    String ots = String.format("%02d%02d%02d%02d%02d", hypomh.iyr, hypomh.mnt,
        hypomh.idy, hypomh.ihr, hypomh.min);
    Calendar ot = new GregorianCalendar();
    try {
      ot.setTime(sdf.parse(ots));
    } catch (ParseException e) {
      logger.error(e.getMessage());
      return false;
    }
    ot.set(Calendar.SECOND, (int)hypomh.cot);
    ot.set(Calendar.MILLISECOND, (int)((hypomh.cot - (int)hypomh.cot) * 1000));
    sourceParam.originTime.setTime(ot.getTime().getTime());
    // Horizontal error is the hypotenuse of the first two ex1 components, so 3 and 4 give 5; the
    // third is the depth error.
    sourceParam.erh = Math.hypot(hypomh.ex1[0], hypomh.ex1[1]);
    sourceParam.erz = hypomh.ex1[2];
    sourceParam.rms = hypomh.rms;
    sourceParam.ml = calML(sta);
    sourceParam.mb = calMag(sta, magFlag);
    return true;
  }

  private double calMag(Station[] sta, int flag) {
    double mag = 0.0;
    double energy = 0.0;
    double Q = 0.0;
    int len = sta.length;
    int n = 0;
    for (int i = 0; i < len; i++) {
      // Only stations with positive amplitude and distance add amp × delta², averaged over those
      // stations; if none qualify, 0/0 gives NaN and the result becomes -999.99.
      if (sta[i].amp > 0 && sta[i].getDelta() > 0) {
        energy += sta[i].amp * sta[i].getDelta() * sta[i].getDelta();
        n++;
      }
    }
    energy /= ((double)n);
    Q = energy / coefEo2W / 5.0 * 1e-3;
    mag = 4.42 + 0.53 * Math.log10(magCoef[flag] * Q);
    if (Double.isNaN(mag)) {
      mag = -999.99;
    }
    return mag;
  }

  private double calML(Station[] sta) {
    float ml = 0.0f;
    int n = 0;
    for (int i = 0; i < sta.length; i++) {
      if (sta[i].amp <= 0) {
        continue;
      }
      int id = -1;
      // The first table distance not below delta/1000 picks the correction: delta 1200 gives 1.2,
      // index 2 and 1.03, so amp 10 adds 2.03; stations past 5.0 are skipped.
      for (int j = 0; j < rFun[0].length; j++) {
        if (sta[i].getDelta() / 1000.0 <= rFun[0][j]) {
          id = j;
          break;
        }
      }
      if (id < 0) {
        continue;
      } else {
        ml += (Math.log10(sta[i].amp) + rFun[1][id]);
        n++;
      }
    }
    // With no station counted, 0/0 gives NaN, which is reported as -999.99.
    ml /= n;
    if (Float.isNaN(ml)) {
      ml = -999.99f;
    }
    return ml;
  }

  public void setVp(double v) {
    vp = v;
  }

  public void setVs(double v) {
    vs = v;
  }

  /**
   * Per-station record filled by getLocationData; amp holds the mean horizontal amplitude, with 0
   * meaning none.
   */
  public static class Station extends StnLocation {
    double tp;

    double ts;

    double res;

    double tpcal;

    double tscal;

    double amp;
  }

  /**
   * src and sta are latitude, longitude, then depth or height: index 1 goes where setOPoint passes
   * longitude.
   */
  public double calTravelTime(double[] src, double[] sta, String phaseType) {
    // Without an earlier setInputInfoForLoc, the first call fixes the projection origin at this
    // source, and later calls keep that origin even for other sources.
    if (su == null) {
      // used as a travel-time model alone (EvtData's "Micro"): the plane around the source and
      // the structure from workPath
      su = new SphereUtil(src[1], src[0]);
      try {
        hypomh.fp_struct = new BufferedReader(new FileReader(new File(workPath, "hypomh.struct.tbl")));
        hypomh.vlstr();
      } catch (IOException ex) {
        logger.error(ex.getMessage());
      }
    }
    Point2D srcP = su.getXY(src[1], src[0]);
    Point2D staP = su.getXY(sta[1], sta[0]);
    // Horizontal distance in the projected plane; travel takes the depth and height apart.
    double r = Math.sqrt(((srcP.getX()-staP.getX())* (srcP.getX()-staP.getX()) + 
        (srcP.getY()-staP.getY()) * (srcP.getY()-staP.getY())));
    int npp = 0;
    intW np=new intW(npp);
    double[] ang = new double[hypomh.strc.n1+1];
        double[] trv = new double[hypomh.strc.n1+1];
        double[] bng = new double[hypomh.strc.n1+1];
    // Only phase names starting with P are computed, and every other name returns -1.0; the time
    // is trv[0], with the arrays sized by the structure's n1 + 1.
    if (phaseType.startsWith("P"))
    	Hypomh.travel(r,src[2],sta[2],np,ang,trv,bng,hypomh.strc);
    else
      return -1.0;
    return trv[0];
  }

  /**
   * Maps the integer code through getPhaseType, so a time comes back only for codes whose name
   * starts with P.
   */
  public double calTravelTime(double[] src, double[] sta, int phaseType) {
    return calTravelTime(src, sta, getPhaseType(phaseType));
  }

  public static void main(String[] args) {
  }

  @Override
  public double calTravelTime(double depth, double delta, String phaseType) {
    return Double.NaN;
  }

  /**
   * Passes to the string form, which returns NaN for every depth and distance.
   */
  @Override
  public double calTravelTime(double depth, double delta, int phaseType) {
    return calTravelTime(depth, delta, getPhaseType(phaseType));
  }

  @Override
  public double calDelta(double depth, double time, String phaseType) {
    return Double.NaN;
  }

  @Override
  public double calDelta(double depth, double time, int phaseType) {
    return Double.NaN;
  }
}
