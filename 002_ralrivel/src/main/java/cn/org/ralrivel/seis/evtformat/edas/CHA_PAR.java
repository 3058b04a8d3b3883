/*
 * Serializable per-channel record holding a name, a marker number, a conversion factor, a response
 * length and a fixed 12288-byte impulse-response buffer.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import java.io.Serializable;

class CHA_PAR implements Serializable {
	
	static final long serialVersionUID = 8560827091422677397L;
	
	public String name = "";			/* 通道名称(字符型) */
	public int no;						/* 标记 */
	public float factor;				/* 转换因子 */
	public int respstep;				/* 脉冲响应数据文件长度 */
	public byte[] resp = new byte[3 * 256 * 16];					/* 脉冲响应 */

}
