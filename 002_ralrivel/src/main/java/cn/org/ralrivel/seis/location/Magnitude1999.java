/*
 * Computes earthquake magnitudes under the 1999 rules: ML from a distance-correction table read
 * from the rfun.dat resource, Ms from surface-wave amplitude with distance or a per-degree table,
 * mb through Magnitude.compute_mb, and a preferred magnitude for display. The constructor loads
 * the table, so each ML lookup after construction reads the same rfun rows. The Phase-based getML
 * and getMs pick a component, reduce its amplitude according to the record type, and pass the
 * result to the scalar helpers getML(amp, del, net_sta) and getMs(amp, del).
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * 震级计算
 * <p>
 * </p>
 *
 */
public class Magnitude1999 implements MagnitudeInf {

  static Logger logger = Logger.getLogger(Magnitude1999.class);
  
  /** Mb震级计算的最小震中距(度) */
  public static final int MB_MIN_DIST = 16;

  /** Mb震级计算的最大震中距(度) */
  public static final int MB_MAX_DIST = 120;

  /**
   * Column of rfun used by the ML calculations; column 0 holds the epicentral distance that the
   * lookup searches.
   */
  private static final int MagR1 = 1;

  /**
   * Each rfun.dat line must supply at least this many whitespace-separated numbers: the distance
   * first, then two correction columns.
   */
  private int rfunColumSum = 3;
  private int rfunRowSum;
  private double[][] rfun;

  public Magnitude1999() {
	  
	readRFun() ;

  }

  /**
   * Reads the resource twice: the first pass only counts lines so the array can be sized, and the
   * second parses three numbers per line into rfun; an IOException is logged and not rethrown.
   */
  private void readRFun() {
	try {
		BufferedReader ds = new BufferedReader(new InputStreamReader(
			Magnitude1999.class.getResourceAsStream("rfun.dat")));
		String LineStr;
		do {
			LineStr = ds.readLine();
			rfunRowSum++;
		} while (LineStr != null);
		// The loop also counted the final readLine that returned null, so one is taken back; a
		// 40-line file leaves rfunRowSum at 40.
		rfunRowSum--;
		ds.close();
		ds = new BufferedReader(new InputStreamReader(
				Magnitude1999.class.getResourceAsStream("rfun.dat")));
		rfun = new double[rfunRowSum][rfunColumSum];
		for (int i = 0; i < rfunRowSum; i++) {
			LineStr = ds.readLine();
			StringTokenizer st = new StringTokenizer(LineStr);
			for (int j = 0; j < rfunColumSum; j++) {
				rfun[i][j] = Double.valueOf(st.nextToken());
			}
		}
		ds.close();
	} catch (IOException e) {
		logger.warn(e.getMessage(),e);
	}
}

  /**
   * 根据震中距(单位:度)在会定比例表内插求出量规函数R
   * <p>
   * </p>
   * 
   * @param del
   *          震中距(度)
   * @param magType
   *          哪种震级计算的量规函数
   * @return double 量规函数
   */
  private double getRFun(double del, int magType){
	/* locate the position on the rfun look up table */
	int min = 0, max = rfunRowSum;
	if (Double.isNaN(del)) {
		return Double.NaN;
	}
	// Rows must be sorted by ascending distance for the search below; distances at or beyond
	// either end of the table take that end row's value with no extrapolation.
	if (del <= rfun[min][0]) {
		return rfun[min][magType];
	}
	if (del >= rfun[max - 1][0]) {
		return rfun[max - 1][magType];
	}
	// Binary search halves the range until min and max are adjacent rows with rfun[min][0] <= del
	// < rfun[max][0]; the end checks above guarantee such a pair exists.
	do {
		if (del < rfun[min + (max - min) / 2][0])
			max = min + (max - min) / 2;
		else
			min = min + (max - min) / 2;

	} while (min + 1 < max);

	/* interpolate the rfun look up table */

	double rate = Math.abs(rfun[min][0] - del)
			/ Math.abs(rfun[max][0] - rfun[min][0]);
	// Interpolates between the bracketing rows: with rows at 1.0 and 2.0 holding 2.0 and 2.4, del
	// = 1.25 gives rate 0.25 and 2.0 + 0.25 × 0.4 = 2.1.
	return (rfun[min][magType] + rate
			* Math.abs(rfun[max][magType] - rfun[min][magType]));
}

  /**
   * 计算某一 台站某一 震相的局部震级
   * <p>
   * </p>
   * 
   * @param amp
   *          伍德－安德森地震仪的振幅,pp-value (unit:mm)
   * @param del
   *          震中距(度)
   * @param net_sta
   *          台网台站
   * @return double 局部震级
   */
  public double getML(double amp, double del, String net_sta) {
	// R is looked up first; the checks below reject amplitudes under 1e-7, NaN amplitudes and
	// distances past the last table row, where the lookup would only have clamped.
	double R = getRFun(del, MagR1);
	if (amp < 1e-7) {
		return Double.NaN;
	}
	if (Double.isNaN(amp)) {
		return Double.NaN;
	}
	if (del > rfun[rfunRowSum - 1][0]) {
		return Double.NaN;
	}
	// For example, amp = 10 mm with R = 2.1 gives 1 + 2.1 = 3.1.
	return (Math.log10(amp) + R);
}

  // 地面面波震级中的量规函数
  private static final double Q_MS[] = { 3.49, 3.50, 3.50, 3.50, 3.51, 3.51,
			3.51, 3.51, 3.52, 3.52, 3.52, 3.52, 3.52, 3.53, 3.53, 3.53, 3.53,
			3.53, 3.54, 3.54, 3.54, 3.54, 3.54, 3.54, 3.54, 3.54, 3.54, 3.54,
			3.54, 3.54, 3.54, 3.53, 3.53, 3.53, 3.52, 3.52, 3.52, 3.52, 3.51,
			3.51, 3.51, 3.50, 3.49, 3.47, 3.44, 3.41, 3.39, 3.34, 3.29, 3.19 };
  
  /**
   * 利用面波计算Ms
   * <p>
   * </p>
   * 
   * @return double
   */
  private double getMs(double amp, double del) {
	if (Double.isNaN(del)) {
		return Double.NaN;
	}
	double Ms = Math.log10(amp);
	// Below 130 degrees the log of distance is used: amp 100 at 20 degrees gives 2 + 1.66 × 1.301
	// + 3.5 ≈ 7.66.
	if (del < 130.0) {
		Ms += 1.66 * Math.log10(del) + 3.5;
	} else {
		// From 130 degrees the table is read one entry per degree starting at 129.5, so del = 135
		// gives idist 5 and Q_MS[5].
		int idist = (int) (del - 129.5);
		Ms += Q_MS[idist] + 3.5;
	}
	return Ms;
}

  
  
  @Override
public double getMs(Phase phaseZ, Phase phaseE, Phase phaseN, double del) {
	double Ms = Double.NaN;
	Phase phase = null;
	double amp = 0.0;
	// The last non-null of Z, E and N decides the record type, so N wins over E and E over Z; the
	// branches below still average E and N when both exist and use Z only when neither horizontal
	// is present.
	if (phaseZ != null) {
    	phase = phaseZ;
    }
    if (phaseE != null) {
      phase = phaseE;
    }
    if (phaseN != null) {
      phase = phaseN;
    }
    if (phase == null) {
Ms=Double.NaN;
return Ms;
    }
	if(Double.isNaN(del)){
		return Ms;
	}
	// Record type 1 divides amplitude by 2π, while record type 0 divides it by the period, so amp
	// 3.0 with period 1.5 gives 2.0; any other type leaves amp at 0.0.
	if (phase.getRecType() == 1) {
		if (phaseE == null && phaseN != null) {
	          // N分量
	          amp = phaseN.getAmp() / (2 * Math.PI);
	    } else if (phaseE != null && phaseN == null) {
	          // E分量
	          amp = phaseE.getAmp() / (2 * Math.PI);
	    } else if (phaseE != null && phaseN != null) {
	          // N,E分量
	          amp = (phaseN.getAmp() + phaseE.getAmp()) / 2.0
	                  / (2 * Math.PI);
	    } else if (phaseZ != null) {
          // Z分量
          amp = phaseZ.getAmp() / (2 * Math.PI);
      } else {
          amp = Double.NaN;
      }
	} else if (phase.getRecType() == 0) {
		if (phaseE == null && phaseN != null) {
	          // N分量
	          amp = phaseN.getAmp() / phaseN.getPeriod();
	    } else if (phaseE != null && phaseN == null) {
	          // E分量
	          amp = phaseE.getAmp() / phaseE.getPeriod();
	    } else if (phaseE != null && phaseN != null) {
	          // N,E分量
	          amp = (phaseN.getAmp() / phaseN.getPeriod() + phaseE.getAmp()
	              / phaseE.getPeriod()) / 2.0;
	    } else if (phaseZ != null) {
          // Z分量
          amp = phaseZ.getAmp() / phaseZ.getPeriod();
      } else {
          amp = Double.NaN;
      }
	}
	//利用面波计算Ms
	Ms = getMs(amp, del);
	return Ms;
}
  
  
  public double getML(Phase phaseZ, Phase phaseE, Phase phaseN, double del) {
	double ml = Double.NaN;
	Phase phase = null;
	double amp = 0.0;
	if (phaseZ != null) {
    	phase = phaseZ;
    }
    if (phaseE != null) {
      phase = phaseE;
    }
    if (phaseN != null) {
      phase = phaseN;
    }
    if (phase == null) {
ml=Double.NaN;
return ml;
    }
	if(Double.isNaN(del)){
		return ml;
	}
	// R is needed only by the record-type-0 branch, which adds it directly; type 1 goes through
	// getML(amp, del, null), which looks R up again and applies its amplitude and distance checks.
	double R = getRFun(del, MagR1);
	if (phase.getRecType() == 1) {
		 // Type 1 multiplies amplitude by period and divides by 2π, so amp 2π with period 1 gives
		 // 1.0 and ML equal to R.
		 if (phaseE == null && phaseN != null) {
	          // N分量
			 amp = phaseN.getPeriod() * phaseN.getAmp() / (2 * Math.PI);
	    } else if (phaseE != null && phaseN == null) {
	          // E分量
	          amp = phaseE.getPeriod() * phaseE.getAmp() / (2 * Math.PI);
	    } else if (phaseE != null && phaseN != null) {
	          // N,E分量
	          amp = (phaseN.getPeriod() * phaseN.getAmp() + phaseE.getPeriod()
	              * phaseE.getAmp()) / 2.0 / (2 * Math.PI);
	    } else if (phaseZ != null) {
          // Z分量
          amp = phaseZ.getPeriod() * phaseZ.getAmp() / (2 * Math.PI);
      } else {
          amp = Double.NaN;
      }
	//利用速度计算ML
	  ml= getML(amp, del, null);
	} else if (phase.getRecType() == 0) {
		 // Type 0 takes the amplitude as is, averaging E and N when both exist; these results skip
		 // the 1e-7 and distance checks of the scalar getML.
		 if (phaseE == null && phaseN != null) {
	          // N分量
			 ml= Math.log10(phaseN.getAmp()) + R;
	    } else if (phaseE != null && phaseN == null) {
	          // E分量
	          ml = Math.log10(phaseE.getAmp()) + R;
	    } else if (phaseE != null && phaseN != null) {
	          // N,E分量
	    	amp = (phaseN.getAmp() + phaseE.getAmp()) / 2.0;
	    	ml = Math.log10(amp) + R;
	    } else if (phaseZ != null) {
	    	ml = Math.log10(phaseZ.getAmp()) + R;
    } else {
    	ml = Double.NaN;
    }
	} else {
		 logger.warn("phase record type is unknow, ingore ML calculation.");
		ml = Double.NaN;
	}
	
	return ml;
}

  
  @Override
public double getMb(Phase phase, double del, double depth) {
	double amp = 0.0;
	double per = 0.0;
    // The phase must be non-null, since its amplitude and period are read before any check.
    amp = phase.getAmp();
    per = phase.getPeriod();
	if(Double.isNaN(del)){
		return Double.NaN;
	}
	// Distance is rounded before the range test, so 15.6 degrees counts as 16 and is accepted,
	// while 120.5 rounds to 121 and gives NaN.
	int idist = (int) Math.round(del);
    if (idist < MB_MIN_DIST || idist > MB_MAX_DIST) {
      return Double.NaN;
    }
    if ((amp <= 0.0) || (per <= 0.0)) {
      return Double.NaN;
    }
    return Magnitude.compute_mb(amp, per, del, depth);
}


	@Override
	public double getMw(Phase phaseZ, Phase phaseE, Phase phaseN, double del,
			double depth) {
		return 0.0f;
	}

  /**
   * 依据震级优先显示的原则(Mw,Ms,Ms(BB),ML,mB(BB),mb) 在有震级情况下显示震级，无震级时返回NaN
   * 
   * @return MagnitudeInf.Mag
   */
  @Override
public MagnitudeInf.Mag getPreferredMag(double Ml, double Ms, double MsBB,
		  double mb, double mBBB, double Mw, double depth) {
    // The first non-NaN value in the order Mw, Ms, Ms(BB), ML, mB(BB), mb wins; mB(BB) counts only
    // above 6.0, so 5.8 with a valid mb yields mb. The ML entry carries the value converted by
    // Magnitude.Ml2Ms, and when all are NaN the type is "M" with NaN.
    if (!Double.isNaN(Mw)) {
      return new MagnitudeInf.Mag( "Mw", Mw);
    } else if (!Double.isNaN(Ms)) {
    	return new MagnitudeInf.Mag( "Ms", Ms);
    } else if (!Double.isNaN(MsBB)) {
    	return new MagnitudeInf.Mag("Ms(BB)", MsBB);
    } else if (!Double.isNaN(Ml)) {
    	return new MagnitudeInf.Mag("ML", Magnitude.Ml2Ms(Ml));
    } else if (!Double.isNaN(mBBB) && mBBB > 6.0) {
    	return new MagnitudeInf.Mag( "mB(BB)", mBBB);
    } else if (!Double.isNaN(mb)) {
    	return new MagnitudeInf.Mag( "mb", mb);
    }
    return new MagnitudeInf.Mag("M", Double.NaN);
  }
  
  public static void main(String[] args) {
	Magnitude1999 c=new Magnitude1999();
	// Prints the column-2 correction at 225 degrees as a quick check of the loaded table; a
	// distance past the last row returns that row's value.
	System.out.println(c.getRFun(225.0, 2));
}
}
