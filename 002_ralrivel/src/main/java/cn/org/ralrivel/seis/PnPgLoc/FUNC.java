/*
 * Provides station lookup, distance and azimuth on a flattened Earth, epoch conversion, and the
 * residual loop that ties them to CalModTT. caltimeEvents converts each arrival and the origin to
 * seconds since 1970 and takes their difference as the observed time, then calls mod2tt for the
 * model time. mod2tt copies the model, splits the layer holding the source and passes the result
 * to CalModTT.travsub.
 */
package cn.org.ralrivel.seis.PnPgLoc;

public class FUNC {
	/**
	 * Linear search over the first nsta entries; returns the first match, or -1 if there is none.
	 */
	public static int findsta(String staname,STA[] sta,int nsta){	
		int idx = -1;
		for(int i=0;i<nsta;i++){
			if(staname.equals(sta[i].staname)){
				idx = i;
				break;
			}
		}
		return idx;
	}
	/**
	 * Latitudes are scaled by flat through tan and atan to geocentric values. The spherical law of
	 * cosines then gives the central angle, and multiplying by radius gives km.
	 */
	public static double compute_delta2(double lat1,double lon1,double lat2,double lon2){
		double delta=-1.0;
		double pi2=1.5707963,radius=6371.227,flat=0.993231,rad=.0174533;
		double  delat = lat1, delon = lon1;
		double  delatr = delat * rad;
		double  delonr = delon * rad;
		double  delatf = flat * Math.tan(delatr);
		double  geoe = Math.atan(delatf);
		double  coelat = pi2 - geoe;
		double  dslat = lat2, dslon = lon2;
		double  dslatr = dslat * rad;
		double  dslonr = dslon * rad;
		double  dslatf = flat * Math.tan(dslatr);
		double  geos = Math.atan(dslatf);
		double  coslat = pi2 - geos;
		double  diflon = dslonr - delonr;
		double  cosdel = Math.cos(coelat) * Math.cos(coslat) + Math.sin(coelat) * Math.sin(coslat) * Math.cos(diflon);
		
		delta=radius*Math.acos(cosdel);
		
		return delta;
	}
	/**
	 * Uses the same geometry as compute_delta2. atan2 gives the azimuth at point 2 toward point 1
	 * in radians, and a negative result is shifted by 4*pi2 into [0, 2*pi).
	 */
	public static double compute_az(double lat1,double lon1,double lat2,double lon2){
		double rad=.01745329;
		double baz, flat, diflon;
		double  coelat, delon, delat, radius, pi2, coslat, cosdel, dslatr, dslonr, dslatf, dslat, dslon;
		double  delatr, delonr, delatf, geoe, geos;
		double  barc;
		flat = .993231;
		pi2 = 1.5707963;
		radius = 6371.227;
		delat = lat2;
		delon = lon2;
		delatr = delat * rad;
		delonr = delon * rad;
		delatf = flat * Math.tan(delatr);
		geoe = Math.atan(delatf);
		coelat = pi2 - geoe;
		dslat = lat1;
		dslon = lon1;
		dslatr = dslat * rad;
		dslonr = dslon * rad;
		dslatf = flat * Math.tan(dslatr);
		geos = Math.atan(dslatf);
		coslat = pi2 - geos;
		diflon = dslonr - delonr;
		cosdel = Math.cos(coelat) * Math.cos(coslat) + Math.sin(coelat) * Math.sin(coslat) * Math.cos(diflon);
		barc = radius * Math.acos(cosdel);
		
		baz = Math.atan2(Math.sin(diflon), Math.sin(coelat) * Math.cos(coslat) / Math.sin(coslat) - Math.cos(coelat) * Math.cos(diflon));
		if(baz<0){
	       baz=4 * pi2 + baz;}
		
		return baz;
	}
	 public static void caltimeEvents(EVENTS events,MOD mod,STA[] sta,int nsta){
		 int iyear,iday,ihour,imin,idx=0;
		 double sec, to, ta,dt;
		 double[] tf=new double[1]; 
		 double[] td=new double[1]; ;
		 for(int i=0;i<events.ns;i++){
			 	iyear=events.eve[i].year;
			 	iday=events.eve[i].jday;
			 	ihour=events.eve[i].hour;
			 	imin=events.eve[i].min;
			 	sec=events.eve[i].sec;
			 	to=htoe(iyear,iday,ihour,imin,sec);
				 for(int j=0;j<events.eve[i].ns;j++){
					 iyear=events.eve[i].recs[j].year;
					 iday=events.eve[i].recs[j].jday;
					 ihour=events.eve[i].recs[j].hour;
					 imin=events.eve[i].recs[j].min;
					 sec=events.eve[i].recs[j].sec;
					 ta=htoe(iyear,iday,ihour,imin,sec);
					 // Observed time; the residual below is synthetic minus observed, so a
					 // positive value means the model arrives later.
					 dt=ta-to;
					 events.eve[i].recs[j].ttobs=dt;
					 
					 //计算震源距
					 idx=findsta(events.eve[i].recs[j].staname,sta,nsta);
					 if(idx>=0){
						 events.eve[i].recs[j].delta=compute_delta2(sta[idx].lat,sta[idx].lon,events.eve[i].lat,events.eve[i].lon);						 
					 }else{
					     events.eve[i].recs[j].iuse=0;
					     events.eve[i].recs[j].delta=-1.0;	
					     continue;
					 }
					mod2tt(mod,events.eve[i].recs[j].delta,sta[idx].height,events.eve[i].dep,tf,td);
					events.eve[i].recs[j].ttsyn=tf[0];
					events.eve[i].recs[j].residual=events.eve[i].recs[j].ttsyn-events.eve[i].recs[j].ttobs;
				 }
		 }
	 }
	 public static void mod2tt(MOD mod,double delta,double staele,double eqdepth,double [] tf,double[] td){
		 int ik=0;
		 MOD mod2=null;
		 mod2=mod2mod(mod);
		 // Adds 0.01 to the depth. Layer 0 becomes the station elevation scaled by 0.001 and is
		 // left out of the depth sum below.
		 double eqdep=eqdepth+0.01;
		 mod2.thk[0]=staele*0.001;
		 double dep=0,dthk=0; 
		 int i=0,srclay,rcvlay;
		 double x;
		 // find the layer containing the source
		 for(i=1;i<mod2.numlay;i++){
			 dep=dep+mod2.thk[i];
			// Example: thicknesses [e, 10, 20] with depth 15 give eqdep 15.01. At i 2 the sum is
			// 30, so ik is 2 and dthk is 14.99. If no sum passes eqdep, ik and dthk stay 0.
			if(dep>eqdep){
				ik=i;
				dthk=dep-eqdep;
				break;
			}
		 }
		 // split that layer at the source depth
		 for(i=mod2.numlay;i>ik;i--){
			 mod2.thk[i]=mod2.thk[i-1];
			 mod2.vp[i]=mod2.vp[i-1];
			 mod2.vs[i]=mod2.vs[i-1];
			 mod2.rho[i]=mod2.rho[i-1];
			 mod2.Qp[i]=mod2.Qp[i-1];
			 mod2.Qs[i]=mod2.Qs[i-1];				 
		 }
		 // In the example, layer 2 becomes 20-14.99 = 5.01 and layer 3 becomes 14.99.
		 mod2.thk[ik]=mod2.thk[ik]-dthk;
		 mod2.thk[ik+1]=dthk;
		 // the source sits on top of the lower part, and the split adds one layer
		 srclay=ik+1;rcvlay=0;
		 x=delta;
		 CalModTT.travsub(mod2.numlay+1,srclay,rcvlay,mod2.thk,mod2.vp,x,tf,td);
	 }
	 /**
	  * Copies numlay entries into fresh arrays, so mod2tt can change thk and shift layers without
	  * changing the caller's model.
	  */
	 public static MOD mod2mod(MOD mod){
		 MOD mod1 = new MOD();
		 mod1.numlay=mod.numlay;
		 for(int i=0;i<mod.numlay;i++){
			 mod1.thk[i]=mod.thk[i];
			 mod1.vp[i]=mod.vp[i];
			 mod1.vs[i]=mod.vs[i];
			 mod1.rho[i]=mod.rho[i];
			 mod1.Qp[i]=mod.Qp[i];
			 mod1.Qs[i]=mod.Qs[i];
		 }
		 return mod1;
	 }
		 
		 public static double htoe(int iyear,int iday,int ihour,int imin,double sec){
			double epoch=-1.0;
			// Packs year and day of year, e.g. 2020 day 45 as 2020045, which dtoepoch splits back.
			int jdate=1000*iyear+iday;
			epoch=dtoepoch(jdate);
			epoch=epoch+3600.0*ihour+60.0*imin+sec;
			return epoch;
		}
		public static double dtoepoch(int date) {
			double time=-1.0;	
			int i=0,year=0,day=0;
			int days = 0;
			year=date/1000;
			day=date%1000;
			if(year>1970){
				for ( i = 1970; i < year; i++){
					days += 365;
					if (isleap(i) == 1){
						days++;
					}
				}
			}
			if(year<1970){
				for ( i = year; i < 1970; i++){
					days -= 365;
					if (isleap(i) == 1){
						days--;
					}
				}
			}
			// Day 1 is the first day of the year, hence day-1; 1971 day 1 gives 365 days, 31536000
			// s. Years before 1970 subtract days.
			days=days+day-1;		
			time=(double)days*86400;
			return time;
			}
		public static int isleap(int year) {
			int isleap=-1;
			// 1900 gives 0 and 2000 gives 1.
			if (year % 4 == 0 && year % 100 != 0 ||
					year % 400 == 0) {
				isleap = 1;
			}
			else {
				isleap = 0;
			}
			return isleap;
			}


}
