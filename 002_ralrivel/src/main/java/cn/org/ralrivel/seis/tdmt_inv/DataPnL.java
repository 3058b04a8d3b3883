/*
 * Carries one station's data points: its name, distance, azimuth, a vr value, sample count np,
 * interval dt, and the t, r and z arrays, all set and read through plain accessors. Setters and
 * getters pass the arrays by reference, so later changes through either side are seen by both. The
 * static clone is the way to get an independent copy.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import java.io.Serializable;

/**
 * <p>Title: DataPnL</p>
 *
 * <p>Description: The class of the data points</p>
 *
 */

public class DataPnL implements Serializable{
   private static final long serialVersionUID = 1L;
   int zz, nn;
   int np = 0;
   double dt = 0.0;
   double[] t = null;//time window per seismic trace
   double[] r = null;//R component
   double[] z = null;//Z component
   double dist = 0.0, azi = 0.0;
   double vr = 0.0;
   String name = new String();//station name

   public DataPnL() {

   }
   /**
    * Deep copy: the scalars are copied, each of the three arrays goes into a new array, and the
    * name goes into a new String. t, r, z and name must all be non-null, or arrayCopy or new
    * String throws NullPointerException.
    */
   public static DataPnL clone(DataPnL src){
     DataPnL tar=new DataPnL();
     tar.zz=src.zz;
     tar.nn=src.nn;
     tar.np=src.np;
     tar.dt=src.dt;
     tar.t=arrayCopy(src.t);
     tar.r=arrayCopy(src.r);
     tar.z=arrayCopy(src.z);
     tar.dist=src.dist;
     tar.azi=src.azi;
     tar.vr=src.vr;
     tar.name=new String(src.name);
     return tar;
   }
   /**
    * Allocates an array of the same length and copies every element into it; for example, a
    * 512-sample trace yields a new 512-element array that shares nothing with src.
    */
   private static double[] arrayCopy(double[] src){
     double[] tar=new double[src.length];
     System.arraycopy(src,0,tar,0,src.length);
     return tar;
   }

   public void setzz(int value) {
      this.zz = value;
   }

   public void setnn(int value) {
      this.nn = value;
   }

   public void setnp(int value) {
      this.np = value;
   }

   public void setdt(double st) {
      this.dt = st;
   }

   public void setdist(double dd) {
      this.dist = dd;
   }

   public void setazi(double az) {
      this.azi = az;
   }

   public void setvr(double value) {
      this.vr = value;
   }

   public void setname(String str) {
      this.name = str;
   }

   /**
    * Keeps the caller's array itself, not a copy.
    */
   public void sett(double[] tg) {
      this.t = tg;
   }

   public void setr(double[] rg) {
      this.r = rg;
   }

   public void setz(double[] zg) {
      this.z = zg;
   }

   public int getzz() {
      return zz;
   }

   public int getnn() {
      return nn;
   }

   public int getnp() {
      return np;
   }

   public double getdt() {
      return dt;
   }

   public double getdist() {
      return dist;
   }

   public double getazi() {
      return azi;
   }

   public double getvr() {
      return vr;
   }

   public String getname() {
      return name;
   }

   public double[] gett() {
      return t;
   }

   public double[] getr() {
      return r;
   }

   public double[] getz() {
      return z;
   }

   /**
    * Only zz is set back to 0; every other field keeps its value.
    */
   public void resetzz() {
      this.zz = 0;
   }

}
