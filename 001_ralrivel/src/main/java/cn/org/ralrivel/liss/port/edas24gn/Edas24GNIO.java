/*
 * Exposes, for EDAS-24GN data files, the fast-compression bit-width table as the same array object
 * as DataFrameInputStream.ebit, so a change shows in both.
 */
package cn.org.ralrivel.liss.port.edas24gn;

import cn.org.ralrivel.liss.port.edas.DataFrameInputStream;

/**
 * EDAS-24GN数据文件的编码参数
 */
public class Edas24GNIO {

	/**
	 * 快速压缩格式：ebit[第一下标][第二下标]为每个差分值的位数，与EDAS数据帧的快速压缩相同
	 */
	public static class EDAS_FAST {
		public static final int[][] ebit = DataFrameInputStream.ebit;
	}
}
