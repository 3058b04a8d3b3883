/*
 * Marker object serialized into the "head" entry of a JZip file; readers skip that entry without
 * checking it.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import java.io.Serializable;

/**
 * JZip事件文件"head"条目中的对象
 */
public class JZipEvtHead implements Serializable {

	static final long serialVersionUID = 1L;

	public String EvtFlag = "JZipEvt";
}
