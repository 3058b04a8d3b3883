/*
 * Holds four Matrix values, ru, rd, tu and td, each created empty when constructed.
 */
package cn.org.ralrivel.seis.hk;

public class DMatrix {
	public Matrix ru = new Matrix();
	public Matrix rd = new Matrix();
	public Matrix tu = new Matrix();
	public Matrix td = new Matrix();

}
