/*
 * Decodes EDSP data-socket frames like Edas24IPIO, but reads type 0x55CE bodies with the
 * EDAS_STEIM2 layout; since readFrame calls newBody, every read on an EdspIO uses this.
 */
package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;

/**
 * Frames of the EDSP data socket: those of the EDAS-24 data socket, with Steim2 data under type
 * 0x55CE.
 */
public class EdspIO extends Edas24IPIO {
	public static final int TYPE_EDSP_STEIM2 = 0x55CE;

	protected Body newBody(int type, int param) {
		if (type == TYPE_EDSP_STEIM2)
			return new EDAS_STEIM2();
		return super.newBody(type, param);
	}
}
