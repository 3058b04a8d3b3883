/*
 * Runs a frequency-wavenumber array analysis as a standalone test. main reads station geometry and
 * parameters from a header file and per-channel samples from a data file, packs all traces into
 * one flat array with 1-based channel offsets, and calls Slbbfk.slbbfk. It then writes the scalar
 * results and a square grid from the work buffer to an output file. FK_IN and FK_RES are plain
 * field holders, and the FK_IN defaults match the values main passes.
 */
package cn.org.ralrivel.seis.fk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

import org.apache.commons.math.complex.Complex;
import org.netlib.util.StringW;
import org.netlib.util.floatW;
import org.netlib.util.intW;

public class FK {
	/**
	 * Field holder with no behaviour; errMsg starts empty, wrkdim starts at zero, the other fields
	 * take Java defaults, and workBuf is null until it is assigned.
	 */
	public static class FK_RES
	{
		public float apparentVel;
		public float azimuth;
		public float sx_max;
		public float sy_max;
		public float freqLo;
		public float freqHi;
		public float power;
		public float absPower;
		public int quality;
		public String errMsg="";
		public int grdPts;
		public float[] workBuf;
		public int wrkdim=0;
		
	}	
	public static class FK_IN
	{
		/***
		 * numbers of channels
		 */
		public int nchan=0;
		
		/* Channel names		(Force VERTICAL) */ /* i:[nchan] */
		public String[] channel;

		/* X-Station coordinates	(km)		 */ /* i:[nchan] */
		public float[] stat_x;
		/* Y-Station coordinates	(km)		 */ /* i:[nchan] */
		public float[] stat_y;
		/* Station elevations 		(m)		 */ /* i:[nchan] */
		public float[] elevation;

		/* Low frequency bound		(Hz)		 */ /* i:<n/a> */
		public float freqLo;
		/* High frequency bound		(Hz)		 */ /* i:<n/a> */
		public float freqHi;
		/* Maximum slowness		(s/km)		(Zero) */ /* i:<n/a> */
		public float max_slowness=0.0f;
		/* Instrument type code		(Force VERTICAL)*/ /* i:<n/a> */
		public String instr=new String("VERTICAL");
		/* X Source position		(km)		 */ /* i:<n/a> */
		public float alpha=0.0f;
		/* Y Source position		(km)		 */ /* i:<n/a> */
		public float beta=0.0f;
		/* Depth of SW source		(km)		 */ /* i:<n/a> */
		public float theta=90;
		/* Array to hold seismic data 		 */ /* i:[nchan][nsamp] */
		public float[] fdat;
		/* Array Offsets for subarrays 		 */ /* i:[nchan] */
		public int[] chanPtr;
		/* Channel lengths for each channel	 */ /* i:[nchan+1] */
		public int[] chanLen;
		/* Sampling intervals for each channel	 */ /* i:[nchan] */
		public float[] chanDelta;
		/* Window start	time	(sec)		 */ /* i:[nchan] */
		public float[] wdwStart;
		/* Window end time	(sec)		 */ /* i:[nchan] */
		public float[] wdwEnd;
		/* Work space (fftpack)			 */ /* i/o:[max_clxdim] */
		public Complex[] clxbuf;
		/* Max. dimension of clxbuf	 	 */ /* i:<n/a> */
		public int clxdim=0;
	}
	
	/**
	 * Fixed capacities are 45 channels, 45000 samples in total, 51000 floats of work space and
	 * 51000 complex slots; going past any of the first three prints a STOP message and exits the
	 * process.
	 */
	public static void main(String[] args) throws IOException{
		int max_trace=45;
		int max_arrlth=45000;
		int max_wrkspc=51000;
		int max_clxdim=51000;
		String data_file="TestData/fk/fk_signal.dat";
		String hdr_file="TestData/fk/fk_signal.hdr";
		String out_file="TestData/fk/fk_signal.out.new";
		
		String line=new String("");
		int chan_num=0;
		int i=0;
		int j=0;
		int index=0;
		float frq_lo=0.0f;
		float frq_hi=0.0f;
		float max_slowness=0.0f;
		float max_slowness_km=0.0f;
		int unit_in_deg=0;
		int grid_pts=0;
		int verbosity=0;
		floatW app_veloc=new floatW(0.0f);
		float res_slowness=0.0f;
		floatW azimuth=new floatW(0.0f);
		floatW sx_max=new floatW(0.0f);
		floatW sy_max=new floatW(0.0f);
		floatW frq_lo_out=new floatW(0.0f);
		floatW frq_hi_out=new floatW(0.0f);
		floatW power=new floatW(0.0f);
		floatW abs_power=new floatW(0.0f);
		intW quality=new intW(0);
		StringW errMsg=new StringW("");
		String instr=new String("");
		int clxdim=0;
		int wrkdim=0;
		float alpha=0.0f;
		float beta=0.0f;
		float theta=0.0f;
		
		float[] fdat=new float[max_arrlth];
		String[] station=new String[max_trace];
		float[] stat_x=new float[max_trace];
		float[] stat_y=new float[max_trace];
		float[] elevation=new float[max_trace];
		int[] chan_ptr=new int[max_trace];
		int[] chan_lth=new int[max_trace];
		float[] chan_dt=new float[max_trace];
		float[] wdw_start=new float[max_trace];
		float[] wdw_end=new float[max_trace];
		float[] work_spc=new float[max_wrkspc];
		Complex[] clxbuf=new Complex[max_clxdim];	
		// Every slot gets a zero Complex, so the buffer passed to slbbfk holds no null elements.
		for(i=0;i<clxbuf.length;i++){
			clxbuf[i]=new Complex(0.0d,0.0d);
		}
		
		//output file
		PrintWriter out=new PrintWriter(new FileWriter(out_file));
		
		//read parameter
		BufferedReader hdr=new BufferedReader(new FileReader(hdr_file));
		// Copies leading lines that start with ! to the output verbatim; the first other line
		// stays in line and must begin with the channel count.
		while((line=hdr.readLine()).startsWith("!")){
			out.println(line);
		}
		Scanner s=new Scanner(line);
		chan_num=s.nextInt();
		s.close();
		if(chan_num>max_trace){
			System.err.println("STOP: too many traces");
			System.exit(0);
		}
		for(i=0;i<chan_num;i++){
			line=hdr.readLine();
			s=new Scanner(line);
			stat_x[i]=s.nextFloat();
			stat_y[i]=s.nextFloat();
			elevation[i]=s.nextFloat();
			station[i]=s.next();
			s.close();
		}
		// After the station lines come, one per line: low and high frequency, maximum slowness,
		// grid size, verbosity, and a unit flag.
		line=hdr.readLine();
		s=new Scanner(line);
		frq_lo=s.nextFloat();
		frq_hi=s.nextFloat();
		s.close();
		line=hdr.readLine();
		s=new Scanner(line);
		max_slowness=s.nextFloat();
		s.close();
		line=hdr.readLine();
		s=new Scanner(line);
		grid_pts=s.nextInt();
		s.close();
		line=hdr.readLine();
		s=new Scanner(line);
		verbosity=s.nextInt();
		s.close();
		line=hdr.readLine();
		s=new Scanner(line);
		unit_in_deg=s.nextInt();
		s.close();
		max_slowness_km=max_slowness;
		// With flag 1 the slowness is in s/degree and is converted at 111.19 km per degree, so 10
		// s/deg becomes about 0.0899 s/km.
		if(unit_in_deg==1){
			max_slowness_km=max_slowness_km/111.19f;
		}
		// The grid needs grid_pts squared plus half of grid_pts floats: 225 gives 50625+112=50737
		// and fits, while 226 gives 51076+113=51189 and stops the run.
		if(grid_pts*grid_pts+grid_pts/2>max_wrkspc){
			System.err.println("STOP: work space small");
			System.exit(0);
		}
		hdr.close();

		//read data
		index=1;
		s=new Scanner(new File(data_file));
		// For each channel the data file gives an ignored token, the sample interval, another
		// ignored token, the sample count, and then that many samples.
		for(i=0;i<chan_num;i++){
			s.next();//useless
			chan_dt[i]=s.nextFloat();
			s.next();//useless
			chan_lth[i]=s.nextInt();
			// index is 1-based, so the total across all channels can reach at most 44999 samples.
			if(index+chan_lth[i]>max_arrlth){
				System.err.println("STOP: too many samples");
				System.exit(0);
			}
			for(j=0;j<chan_lth[i];j++){
				fdat[index-1+j]=s.nextFloat();
			}
			// chan_ptr stores the 1-based start of this channel in fdat, even though samples were
			// written from index-1; channels are packed back to back.
			chan_ptr[i]=index;
			index=index+chan_lth[i];
			// The window covers the whole trace, so 2000 samples at 0.025 s give a window from 0
			// to 50 s.
			wdw_start[i]=0.0f;
			wdw_end[i]=chan_lth[i]*chan_dt[i];
		}
		s.close();
		if(verbosity>=2){
			for(i=0;i<chan_num;i++){
				System.out.printf("%s  %d  %f  %d  %f  %f  %.1f\n",station[i],chan_lth[i],chan_dt[i],chan_ptr[i],stat_x[i],stat_y[i],elevation[i]);
			}
		}
		
		//test fk
		theta=90;
		instr="VERTICAL";
		clxdim=max_clxdim;
		wrkdim=max_wrkspc;
		// Results come back through the floatW, intW and StringW holders; afterwards work_spc
		// supplies the grid written at the end.
		Slbbfk.slbbfk(fdat,0,chan_ptr,0,chan_lth,0,chan_dt,0,wdw_start, 0,wdw_end,0, station,0,instr, frq_lo, frq_hi,stat_x, stat_y, elevation,max_slowness_km,chan_num,alpha, beta, theta,grid_pts, work_spc,0,wrkdim, clxbuf,0,clxdim, app_veloc, azimuth, sx_max, sy_max,frq_lo_out, frq_hi_out, power, abs_power, quality,errMsg,verbosity);
		// Returning to degree units divides the velocity and multiplies the slowness components by
		// 111.19, which reverses the earlier input scaling.
		if (unit_in_deg == 1) {
			app_veloc.val=app_veloc.val/111.19f;
			sx_max.val=sx_max.val*111.19f;
			sy_max.val=sy_max.val*111.19f;
		}
		// This is float division, so a zero velocity gives infinity instead of throwing an
		// exception.
		res_slowness = 1.0f/app_veloc.val;
		if (verbosity > 0) {
			System.out.printf("apparent velocity %7.2f\n", app_veloc.val);
			System.out.printf("slowness          %7.2f\n", res_slowness);
			System.out.printf("azimuth           %7.2f\n", azimuth.val);
			System.out.printf("Sx max            %7.2f\n", sx_max.val);
			System.out.printf("Sy max            %7.2f\n", sy_max.val);
			System.out.printf("low frq           %7.2f\n", frq_lo_out.val);
			System.out.printf("high frq          %7.2f\n", frq_hi_out.val);
			System.out.printf("power             %7.2f\n", power.val);
			System.out.printf("abs power         %7.2f\n",abs_power.val);
			System.out.printf("quality           %7d\n", quality.val);
			System.out.printf("msg               %s\n",errMsg.val);
		}
		
		//save result
		out.printf("!* apparent veloc. : %7.2f\n",app_veloc.val);
		out.printf("!* slowness        : %7.2f\n",res_slowness);
		out.printf("!* azimuth         : %7.1f\n",azimuth.val);
		out.printf("!* max. slow.      : %7.2f,%7.2f\n",sx_max.val,sy_max.val);
		out.printf("!* slowness range  : %7.2f\n",max_slowness);
		out.printf("!* frq. wdw.       : %7.2f,%7.2f\n",frq_lo_out.val,frq_hi_out.val);
		out.printf("!* rel. power      : %7.2f\n",power.val);
		out.printf("!* abs. power      : %7.2f\n",abs_power.val);
		out.printf("!* quality         : %7d\n",quality.val);
		// The grid block gives its size twice, then grid_pts squared values, one per line, taken
		// from the start of work_spc.
		out.printf("%4d%4d\n",grid_pts,grid_pts);
		for(i=0;i<grid_pts*grid_pts;i++){
			out.printf("%.6f\n",work_spc[i]);
		}
		
		out.close();
	}

}
