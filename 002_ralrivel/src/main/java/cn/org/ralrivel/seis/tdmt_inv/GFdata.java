/*
 * Holds ten Green-function traces, u1 to u10, along with np, dt and the zz and nn integers, all
 * filled and read through plain accessors. The class is Serializable so a whole instance can be
 * written out. The setters and getters hand over the arrays themselves, not copies. The array
 * fields start null and the constructor sets nothing, so an instance can be cloned only after all
 * ten arrays have been set.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import java.io.Serializable;

/**
 * <p>Title: GFdata</p>
 *
 * <p>Description: The class of the Green Function data</p>
 *
 */

public class GFdata implements Serializable{
   private static final long serialVersionUID = 1L;
   /**
    * With no initializers, these start at Java's defaults of 0 and 0.0.
    */
   int zz, nn, np;
   double dt;
   double[] u1 = null;//U1
   double[] u2 = null;//U2
   double[] u3 = null;//U3
   double[] u4 = null;//U4
   double[] u5 = null;//U5
   double[] u6 = null;//U6
   double[] u7 = null;//U7
   double[] u8 = null;//U8
   double[] u9 = null;//U9
   double[] u10 = null;//U10

   public GFdata() {

   }

   /**
    * Copies every scalar and makes a fresh copy of each of the ten arrays; for example, ten
    * 1024-sample traces give ten new 1024-element arrays. If any one of u1 to u10 is still null,
    * arrayCopy reads its length and throws NullPointerException.
    */
   public static GFdata clone(GFdata src){
     GFdata tar=new GFdata();
     tar.zz=src.zz;
     tar.nn=src.nn;
     tar.np=src.np;
     tar.dt=src.dt;
     tar.u1=arrayCopy(src.u1);
     tar.u2=arrayCopy(src.u2);
     tar.u3=arrayCopy(src.u3);
     tar.u4=arrayCopy(src.u4);
     tar.u5=arrayCopy(src.u5);
     tar.u6=arrayCopy(src.u6);
     tar.u7=arrayCopy(src.u7);
     tar.u8=arrayCopy(src.u8);
     tar.u9=arrayCopy(src.u9);
     tar.u10=arrayCopy(src.u10);
     return tar;
   }
   /**
    * Returns a new array of the same length holding the same values; an empty source gives an
    * empty array.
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

   public void setdt(double value) {
      this.dt = value;
   }

   /**
    * Stores the caller's array reference, so later edits to that array change this object too.
    */
   public void setu1(double[] value) {
      this.u1 = value;
   }

   public void setu2(double[] value) {
      this.u2 = value;
   }

   public void setu3(double[] value) {
      this.u3 = value;
   }

   public void setu4(double[] value) {
      this.u4 = value;
   }

   public void setu5(double[] value) {
      this.u5 = value;
   }

   public void setu6(double[] value) {
      this.u6 = value;
   }

   public void setu7(double[] value) {
      this.u7 = value;
   }

   public void setu8(double[] value) {
      this.u8 = value;
   }

   public void setu9(double[] value) {
      this.u9 = value;
   }

   public void setu10(double[] value) {
      this.u10 = value;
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

   public double[] getu1() {
      return u1;
   }

   public double[] getu2() {
      return u2;
   }

   public double[] getu3() {
      return u3;
   }

   public double[] getu4() {
      return u4;
   }

   public double[] getu5() {
      return u5;
   }

   public double[] getu6() {
      return u6;
   }

   public double[] getu7() {
      return u7;
   }

   public double[] getu8() {
      return u8;
   }

   public double[] getu9() {
      return u9;
   }

   public double[] getu10() {
      return u10;
   }

   /**
    * Only zz goes back to 0; np, dt and the ten arrays are left as they are.
    */
   public void resetzz() {
      this.zz = 0;
   }

}
