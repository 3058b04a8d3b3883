/*
 * Computes the first-arrival and direct P travel times through a flat layered model by the tau-p
 * method. travsub stores thickness and squared slowness in static arrays. It then tries the direct
 * ray, rays reflected at each interface below the source, and rays reflected at each interface
 * above the receiver. For each path it sets ray_len and the layer range topp..bttm, which dtdp and
 * taup read, and findp0 bisects for the ray parameter. Every result passes through static fields,
 * so only one computation can run at a time.
 */
package cn.org.ralrivel.seis.PnPgLoc;

import com.nr.Complex;

import java.io.Serializable;

public class CalModTT implements Serializable{
	
	private static final long serialVersionUID = 1L;
	static final int max_ray_seg = 5000;
	static final int max_num_lay = 2000;
	static final int mfft = 2048;
	static final int max_num_pts = 5000;
	static final int max_terms = 10;
	


	static  double [][] kfn = new double[5][10] ;
	static  int order;
	static int kfnct;
	static boolean debug;
	static boolean tele;
	static int    num_lay=0,src_lay=0,src,nCom;
	/**
	 * Squared slowness 1/vp^2 for each layer; travsub fills both rows from vp.
	 */
	static 	double[][]  vps = new double[2][max_num_lay]; 
	static double  [] den = new double[max_num_lay]; 
	static double  [] thk = new double[max_num_lay]; 
	static double[][]  q = new double[2][max_num_lay]; 
	static final  double Vmin=0.001,Hmin=0.01;
	static char src_type; 
	static char[] seg_ps = new char[max_ray_seg]; 
	static int num_ray_seg,bttm,topp; 
	static int[] ray_seg = new int[max_ray_seg];
	/**
	 * Path length through each layer for the current ray: the thickness for one crossing, twice it
	 * for a down-and-up crossing. travsub sets row 1 to zero.
	 */
	static	double[][] ray_len = new double[2][max_num_lay]; 
	static 	double dt20,a0,a1,t0,tc,ts; 
	static Complex p0,pc;

	static 	Complex[][] coef0 = new Complex[9][max_terms];

	static  int  num_pts; 
	static	double dt, tstart, tend;

	static		 double[][][] ph0 = new double[max_num_pts][9][max_terms]; 
	static 	double[][][] ph1 = new double[max_num_pts][9][max_terms]; 
	
	  public static void travsub(int numlay,int srclay,int rcvlay,double[] thkx,double[] vp,double xx,double[] tf,double[] td){
			
			int i;
			double x = xx;
			num_lay=numlay;src_lay=srclay;int rcv_lay=rcvlay;
			for(i=0;i < num_lay+1;i++){
				thk[i] = thkx[i];
				vps[0][i] = 1.0/(vp[i]*vp[i]); 
				vps[1][i] = 1.0/(vp[i]*vp[i]);;
				}

			// After the swap src_lay is the deeper index, and the direct ray spans layers rcv_lay
			// to src_lay-1.
			if(src_lay<rcv_lay){
				i = src_lay;
				src_lay = rcv_lay;
				rcv_lay = i;
			}
			
			if(num_lay > max_num_lay ){
				System.out.printf("Number of layers exceeds max. allowed");
				System.exit(1);
				}
			
			topp = rcv_lay + 1;
			bttm = src_lay;
			
			double aa,t;
			// aa ends as the smallest squared slowness on the path, so sqrt(aa) is 1/vmax, the
			// largest real p that keeps every square root real.
			aa = 1.0e20;
			for(int k = topp-1;k < bttm;k++){
			
				ray_len[0][k] = thk[k];
				ray_len[1][k] = 0.0;
				aa = Math.min(aa,vps[0][k]);
			
			}			
			double aaDirect = aa;
			Complex p = new Complex(Math.sqrt(aa),1e-20);
			
			// direct ray
			p = findp0(x,p);
			t = taup(p,x).re();
			t0 = t;
			p0 = p;
			td[0] = t0;

			// rays reflected below the source
			for(bttm = src_lay+1;bttm <= num_lay-1;bttm++){
				ray_len[0][bttm-1] = 2.0*thk[bttm-1];
				ray_len[1][bttm-1] = 0.0;
				aa = Math.min(aa,vps[0][bttm-1]);
				
				// Each deeper interface adds its layer twice. pc is the limit set by the layer
				// below, and capping p at pc gives the time along that interface.
				p = new Complex(Math.sqrt(aa),1e-20);
				p = findp0(x,p);
				aa = Math.min(aa,vps[0][bttm]);
				
				pc = new Complex(Math.sqrt(aa),1e-20);
				if(p.re() > pc.re())
					p = pc;
				// Only a time below the current best replaces t0 and p0, so tf ends with the
				// earliest path and td keeps the direct one.
				t = taup(p,x).re();
				if(t < t0){
					t0 = t;
					p0 = p;
				}
			}
			
			// rays reflected above the receiver
			bttm = src_lay;
			aa = aaDirect;
			for(topp = rcv_lay;topp >= 1;topp--){
				if(topp == 0){
				System.exit(0);
				}
					ray_len[0][topp-1] = 2.0*thk[topp-1];
				ray_len[1][topp-1] = 0.0;
				aa = Math.min(aa,vps[0][topp-1]);
				
				p = new Complex(Math.sqrt(aa),1e-20);
				p = findp0(x,p);
				if(topp >= 2)
					aa = Math.min(aa,vps[0][topp-2]);
				
				pc = new Complex(Math.sqrt(aa),1e-20);
				if(p.re() > pc.re())
					p = pc;
				t = taup(p,x).re();
				if(t < t0){
					t0 = t;
					p0 = p;
				}
			}
			tf[0]=t0;

		}
		
		// bisection for the ray parameter where dt/dp vanishes
		public static Complex findp0(double x,Complex pGuess){
			double ZERO =1.0e-7;
			Complex p,pPrev, pLo,dtdp;
			double dtdp0;
			
			pLo = new Complex(0.0,pGuess.im());
			// The interval runs from pLo, with real part 0 where dtdp equals x and is positive, up
			// to pGuess. A positive dtdp raises the lower bound and restores the upper one;
			// otherwise the midpoint becomes the upper bound. The search stops when |dtdp| falls
			// below 1e-7 or the midpoint equals a bound.
			while(!pLo.equals(pGuess)){
				pPrev = pGuess;
				pGuess = (pLo.add(pPrev)).mul(0.5);
				dtdp = dtdp(x,pGuess);
				dtdp0 = dtdp.re();
				
				if(Math.abs(dtdp0) < ZERO || pGuess.equals(pLo) || pGuess.equals(pPrev)){
					p = pGuess;
					return p;
				}	
				
				if(dtdp0 > 0.0 ){
					pLo = pGuess;
					pGuess = pPrev;
				}
			}
			p = pGuess;
			return p;
		}

		/**
		 * Returns x - p*sum(len/sqrt(s^2-p^2)). Example: one layer 3 thick with vp 5 and x 4; at p
		 * 0.16, sqrt(0.04-0.0256) is 0.12, so dtdp = 4 - 0.16*3/0.12 = 0.
		 */
		public static Complex dtdp(double x,Complex p){
			int j;
			Complex dtdp,pp;
			Complex temp1,temp2,temp3;

			pp = p.mul(p);
			dtdp = new Complex(0.0,0.0);
			for(j = topp-1;j< bttm;j++){
				temp1 = new Complex(vps[0][j]-pp.re(),-1.0*pp.im());
				temp1 = temp1.sqrt();
				temp2 = new Complex(ray_len[0][j],0.0);
				temp1 = temp2.div(temp1);
				dtdp = dtdp.sub(temp1);
				
				temp1 = new Complex(vps[1][j]-pp.re(),-1.0*pp.im());
				temp1 = temp1.sqrt();
				temp2 = new Complex(ray_len[1][j],0.0);
				temp1 = temp2.div(temp1);
				dtdp = dtdp.sub(temp1);
			}
			dtdp = p.mul(dtdp);
			temp3 = new Complex(x,0.0);
			dtdp = dtdp.add(temp3);
			return dtdp;
		}
		
		/**
		 * Returns p*x + sum(len*sqrt(s^2-p^2)) over layers topp-1..bttm-1. In the example above
		 * this is 0.64 + 3*0.12 = 1.0, the straight-line time 5/5.
		 */
		public static Complex taup(Complex p,double x){
			int i;
			Complex taup,pp;
			Complex temp1,temp2;
			
			taup = p.mul(x);
			pp = p.mul(p);
			for(i= topp-1;i < bttm;i++){
				temp1 = new Complex(vps[0][i],0.0);
				temp2 = temp1.sub(pp);
				temp1 = temp2.sqrt();
				temp2 = temp1.mul(ray_len[0][i]);
				taup = taup.add(temp2);
				
				temp1 = new Complex(vps[1][i],0.0);
				temp2 = temp1.sub(pp);
				temp1 = temp2.sqrt();
				temp2 = temp1.mul(ray_len[1][i]);
				taup = taup.add(temp2);
			}
			return taup;
		}
	

}
