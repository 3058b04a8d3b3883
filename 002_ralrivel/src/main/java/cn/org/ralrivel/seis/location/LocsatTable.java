/*
 * Loads LocSAT travel-time tables for a list of phases, flattens them into one-dimensional arrays,
 * and answers travel-time queries by phase name, source depth and distance in degrees through
 * Ttcal0. setup_tttables must run first; before it num_phase_types is 0, so every phase lookup
 * fails and the query returns NaN. A comma-joined name such as "Pn,Sg" returns the absolute time
 * difference between the two phases.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.location.locsat.libloc.Ttcal0;

import org.apache.log4j.Logger;
import org.netlib.util.floatW;
import org.netlib.util.intW;

/**
 * LOCSAT 包装为一个calTravelTime()方法.
 * 这个实现必须知道深度, 震中距和传输类型:因为普通的定位过程已经被这些信息得到.
 */
public class LocsatTable extends AbstractCTT {
    static Logger   logger = Logger.getLogger(LocsatTable.class);
  /**
   * Fixed slot counts for the distance and depth axes. Every phase gets this many slots, while
   * ntbd and ntbz hold the counts actually used.
   */
  public static final int MAXTBD=271, MAXTBZ=44;

  public static String[] default_phases =
    { "LQ", "LR", "Lg", "P", "PKP", "PP", "PcP", "Pg", "Pn", "Rg", "S",
      "SKS", "SS", "ScS", "Sn", "Sg", "pP", "sP", "Pb", "Sb" };
  
  private String prefix;
  private String[] phases;
  private int num_phase_types;
  private int maxtbd = MAXTBD;
  private int maxtbz = MAXTBZ;
  private int ntbd[], ntbz[];
  private float tbd[], tbz[], tbtt[];
  /**
   * When false, any nonzero error index from Ttcal0 turns the result into NaN; when true, the
   * computed value is kept.
   */
  private boolean interpolate = true;

  public void setInterpolate(boolean interpolate){ this.interpolate=interpolate;}

  /**
   * Returns 0 on success and 13, 14 or 15 when rdtttab reports 1, 2 or any other error code. The
   * flat arrays are filled even when reading fails.
   */
  public int setup_tttables(String prefix, String[] phases, int num_phase_types)
  {
    this.prefix = prefix;
    this.phases = phases;
    this.num_phase_types = num_phase_types;
    this.ntbd = new int[this.num_phase_types];
    this.ntbz = new int[this.num_phase_types];
    float[][]    tbd1 = new float[this.num_phase_types][this.maxtbd];
    float[][]    tbz1 = new float[this.num_phase_types][this.maxtbz];
    float[][][]  tbtt1 = new float[this.num_phase_types][this.maxtbz][this.maxtbd];
    int ierr=cn.org.ralrivel.seis.location.locsat.LocSAT.rdtttab(this.prefix, this.phases, this.num_phase_types,
        this.maxtbd, this.maxtbz, this.ntbd, this.ntbz, tbd1, tbz1, tbtt1);
    // The flat layout is phase-major and matches the offsets passed to Ttcal0: tbtt index =
    // k*maxtbz*maxtbd + j*maxtbd + i. For phase 2, depth row 3 and distance column 5, that is
    // 23848 + 813 + 5 = 24666.
    tbd = new float[this.num_phase_types*this.maxtbd];
    tbz = new float[this.num_phase_types*this.maxtbz];
    tbtt = new float[this.num_phase_types*this.maxtbz*this.maxtbd];
    for (int _k=0; _k<this.num_phase_types; _k++) {
          for (int _j=0; _j<this.maxtbz; _j++) {
                tbz[_k*this.maxtbz + _j]=tbz1[_k][_j];}
    } tbz1=null;
    for (int _k=0; _k<this.num_phase_types; _k++) {
          for (int _i=0; _i<this.maxtbd; _i++) {
                tbd[_k*this.maxtbd + _i]=tbd1[_k][_i];}
    } tbd1=null;
    for (int _k=0; _k<this.num_phase_types; _k++) {
        for (int _j=0; _j<this.maxtbz; _j++) {
              for (int _i=0; _i<this.maxtbd; _i++) {
                    tbtt[_k*this.maxtbz*this.maxtbd + _j*this.maxtbd + _i]=tbtt1[_k][_j][_i];}
    }} tbtt1=null;
    if (ierr==0) return 0;
    else if (ierr==1) {
        logger.warn("setup_tttables: Error opening travel-time tables");
        return 13;
    }
    else if (ierr==2) {
        logger.warn("setup_tttables: Error reading travel-time tables: Unexpected E-O-F");
        return 14;
    }
    else {
        logger.warn("setup_tttables: Unknown error reading travel-time tables");
        return 15;
    }
  }
  
  /**
   * Exact, case-sensitive match that returns the first index found, or -1 when the name is not in
   * the loaded list.
   */
  private int find_phase(String phase) {
	  int n=-1;
	  for (int i=0; i<this.num_phase_types; i++) {
		  if (phase.equals(this.phases[i])) {n=i; break;}
	  }
	  return n;
  }
  
  /**
   * A pid outside the loaded phase range gives NaN. The offsets select this phase's block in each
   * flat array, and 6371 is passed as the Earth radius.
   */
  public double calTravelTime(double depth, float delta, float azi, int pid) {
	  if (pid<0 || pid>=this.num_phase_types) {return Double.NaN;}
	  floatW dcalx = new floatW(0f);
	  double[] atx = new double[4];
	  intW iterr = new intW(0); // for Ttcal1/0 error index
	  Ttcal0.ttcal0(pid, (float)depth, 6371f, delta, azi,
			  this.maxtbd, this.maxtbz, 
			  this.ntbd[pid], this.ntbz[pid], 
			  this.tbd, pid*this.maxtbd, this.tbz, pid*this.maxtbz, this.tbtt, pid*this.maxtbz*this.maxtbd, 
			  dcalx, atx, 0, iterr);
      if ((iterr.val!=0) && interpolate==false) return Double.NaN;
      // A negative computed time is treated as no arrival and returned as NaN.
      if (dcalx.val<0.) return Double.NaN;
      return dcalx.val;
  }
  
  private double calTravelTime0(double depth, double delta, String ph) {
	  // The distance is folded into 0..180 degrees: -200 becomes 200 and then 160, and 370 becomes
	  // 10; values above 720 are reduced only once. Azimuth is always passed as 0.
	  if (delta<0.) {delta=-delta;}
	  if (delta>360.) {delta=delta-360.;}
	  if (delta>180.) {delta=360.-delta;}
	  int pid = find_phase(ph);
	  if (pid==-1) return Double.NaN;
	  return this.calTravelTime(depth, (float)delta, 0f, pid);
  }
  
  /**
   * 用一维表计算走时
   * @param depth the depth of source
   * @param delta delta should be degree as unit
   * @param phaseType the type of the phase: such as Pn, Sn
   * @return travel time usually secs
   */
  public double calTravelTime(double depth, double delta, String phaseType) {
	  // The name is split only at the first comma, so "Pn,Sg,X" looks up "Sg,X" and gets NaN. If
	  // either phase gives NaN, the difference is NaN too.
	  int idx = phaseType.indexOf(',');
	  if (idx==-1) {
		  return this.calTravelTime0(depth, delta, phaseType);
	  }
	  else {
		  String pn = phaseType.substring(0, idx);
		  String sn = phaseType.substring(idx+1);
		  double ttp = this.calTravelTime0(depth, delta, pn);
		  double tts = this.calTravelTime0(depth, delta, sn);
		  return Math.abs(tts-ttp);
	  }
  }
  
  /**
   * Loads the iasp91 tables from a path relative to the working directory and prints sample times,
   * inverse distances and an S-minus-P case.
   */
  public static void main(String[] args) {
	  LocsatTable lst = new LocsatTable();
	  
	  lst.setup_tttables("../lib/locsat/tables/iasp91", default_phases, default_phases.length);
	  // 已知深度和震中距,计算到时和震相
	  double tt = lst.calTravelTime(20, 17.3, "Pn");
	  System.out.println(tt);
	  System.out.println(lst.calDelta(20, tt, "Pn"));
	  
	  tt = lst.calTravelTime(7, 5.21, "Pn");
	  double sg = lst.calTravelTime(10, 5.21, "Sg");
	  sg = lst.calTravelTime(7, 5.21, "Sg");
	  System.out.println(tt+", "+sg);
	  System.out.println(lst.calDelta(7, sg-tt, "Pn,Sg"));
	  
	  System.out.println(lst.calDelta(20, tt, "Pn"));
	  
	  System.out.println(lst.calTravelTime(2, 30, "pP"));
	  
	  System.out.println(lst.calTravelTime(400, 5, "Pn"));
  }
}
