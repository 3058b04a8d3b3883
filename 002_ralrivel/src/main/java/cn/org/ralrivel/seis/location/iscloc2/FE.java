/*
 * Plain holder of one count and three integer arrays, with no methods.
 */
package cn.org.ralrivel.seis.location.iscloc2;

public class FE {
			
	public int nlat;
	public int[] nl;
	public int[][] lon;
	public int[][] grn;
}
