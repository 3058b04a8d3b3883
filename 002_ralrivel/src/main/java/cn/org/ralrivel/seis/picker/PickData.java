/*
 * A two-element array, so callers read both bounds by index.
 */
package cn.org.ralrivel.seis.picker;

/**
 * One pick as the sample indices of its earliest and latest possible onset.
 */
public class PickData {
	public int[] indices;

	public PickData(int first, int last) {
		indices = new int[] { first, last };
	}
}
