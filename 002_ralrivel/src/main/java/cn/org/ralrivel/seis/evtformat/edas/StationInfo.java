/*
 * One station's parameters as fixed-size byte fields and numbers, in stn_par, together with the
 * per-channel parameters in cha_par.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import java.io.Serializable;

/**
 * EDAS事件文件中一个台站的参数及其各通道参数
 */
public class StationInfo implements Serializable {

	static final long serialVersionUID = 1L;

	public STN_PAR stn_par = new STN_PAR();
	/**
	 * The EDAS converter indexes this array by local channel number from 0 to comp - 1, so its
	 * length must be at least stn_par.comp.
	 */
	public CHA_PAR[] cha_par;

	public static class STN_PAR implements Serializable {

		static final long serialVersionUID = 1L;

		public int no;								/* 台站序号 */
		/**
		 * The converter trims this text and splits it on "/" to derive the network, station and
		 * location codes.
		 */
		public byte[] name = new byte[20];			/* 台名 */
		public byte[] DASType = new byte[10];		/* 数据采集器型号 */
		public short wlen;							/* 字长(24/16) */
		public float VLtd;							/* 增益 */
		/**
		 * An int, so fractional sampling rates cannot be represented.
		 */
		public int samp;							/* 采样率(Hz) */
		/**
		 * The EDAS converter sums comp over stations to number channels globally, so a wrong value
		 * shifts every later channel.
		 */
		public int comp;							/* 分量数 */
		public short TranMode;						/* 传送方式 */
		public byte[] TranIns = new byte[12];		/* 传送仪器 */
		public short TimerMode;						/* 时钟接收模式 */
		public byte[] ClkType = new byte[12];		/* 时钟类型 */
		public float ClkErr;						/* 时钟误差(us) */
		public float latitude;
		public float longitude;
		public float altitude;
		public float azimuth;
		public float incident;
		public short weight;
		public short veloc;
		/**
		 * Copied unchanged into the series as its original type.
		 */
		public int oritype;
		public byte[] seismometer = new byte[8];	/* 地震计名称 */
		public int SMMode;							/* 0短周期，1宽频带，2强震 */
	}
}
