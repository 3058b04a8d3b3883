/*
 * Serializable holder for an event header: two 16-byte identifier buffers, record-type and
 * processing flags, network parameters, the data start time kept in two forms, and the record
 * length.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import java.io.Serializable;

class EVT_HEAD implements Serializable {
	
	static final long serialVersionUID = 3001559426709712518L;
	
	public byte[] EvtFlag = new byte[16];   /*事件标识(edas) */
	public byte[] hostype = new byte[16];   /*主机类型(4)*/
	public int rectype;					   /*数据记录类型*/
	public int process;				   /*地震记录处理标志*/
	public NETPAR netpar = new NETPAR();				       /*台网参数*/
	public int data_begin;  /*数据开始时间*/	
	public WD_TIME data_start = new WD_TIME();		/*数据开始时间*/
	public int rec_length;	/*数据文件记录长度(单台完整记录长度,时间性能指标复算记录长度)*/

}
