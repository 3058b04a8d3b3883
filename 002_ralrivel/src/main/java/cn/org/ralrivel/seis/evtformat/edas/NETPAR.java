/*
 * Network-level parameters with fixed-size byte fields (80 bytes for the name, 120 for the remark)
 * that hold text as raw bytes rather than as a String.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import java.io.Serializable;

/**
 * 台网参数
 */
class NETPAR implements Serializable {

	static final long serialVersionUID = 1L;

	public byte[] NetName = new byte[80];	/* 台网名称 */
	public int stn_sum;						/* 台站数 */
	public float centlat;					/* 台网中心纬度 */
	public float centlon;					/* 台网中心经度 */
	public float centalt;					/* 台网中心高程 */
	public byte[] remark = new byte[120];	/* 备注 */
}
