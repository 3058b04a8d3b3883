/*
 * Decodes a little-endian event file holding one station's compressed three-channel records into
 * per-channel time series for the EvtData framework. readEvtFile opens the file and calls read,
 * which parses a station header, one parameter and pole-zero record per component, a 60-entry
 * index table and then compressed blocks until the stream runs out, checking counts and block
 * offsets as it goes. convert then places each block's samples by start second into one double
 * array per channel and wraps them with station and response metadata. readOneBLOCK splits each
 * block into three bit-packed payloads, and readOneChnData expands each payload from a start value
 * plus variable-width differences. All parsed state lives in shared fields, so read must finish
 * before convert runs.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.io.BitInputStream;
import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.RTResponse;
import cn.org.ralrivel.seis.evtformat.RTStationInfo;
import cn.org.ralrivel.liss.port.edas24gn.Edas24GNIO;

import com.nr.Complex;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class Edas24GNData extends EvtData {

	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(Edas24GNData.class);

	/**
	 * Start-of-record header; data_begin is the epoch second that convert treats as sample zero
	 * and uses as the start Date of every channel.
	 */
	class HEAD implements Serializable {

		private static final long serialVersionUID = 1L;
		public byte[] flag = new byte[16];
		public int data_begin;
		public int rec_length;
	}

	/**
	 * Station parameters in file order; each byte array's length is exactly the number of bytes
	 * read for that field, so resizing one shifts every later field.
	 */
	class STN_PAR implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public byte[] net = new byte[8];
		public int no;
		public byte[] name = new byte[16];
		public byte[] shortname = new byte[4];
		public byte[] DASType = new byte[10];
		public short wlen;
		public float VLtd;
		public int samp;
		public int comp;
		public short TranMode;
		public byte[] TranIns = new byte[12];
		public short TimerMode;
		public byte[] ClkType = new byte[12];
		public float ClkErr;
		public float latitude;
		public float longitude;
		public float altitude;
		public float azimuth;
		public float incident;
		public short weight;
		public short veloc;
		public int oritype;
		public byte[] seismometer = new byte[8];
		public int SMMode;
	}

	/**
	 * Per-component channel record; inside this class it shadows the package-level CHA_PAR, which
	 * has a different layout.
	 */
	class CHA_PAR implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public byte[] name = new byte[12];
		public int no;
		public byte[] inputUnit = new byte[16];
		public byte[] outputUnit = new byte[16];
		public float factor;
		public int respstep;
		public Response resp;
		
		public CHA_PAR() {
			resp = new Response();
		}		
	}
	
	/**
	 * Single-stage pole-zero response read with each channel; np and nz size the pole and zero
	 * arrays, while the file always reserves 55 complex slots for them.
	 */
	public class Response implements Serializable {
		static final long serialVersionUID = 1L;
		/**
		 * 阶级
		 */
		public int stage;
		/**
		 * 装置类型（1：标定板；2：放大器；3：模数转换器；5：数字滤波器；0：端点）
		 */
		public int type;
		/**
		 * 传递函数类型
		 */
		public byte[] trf_type = new byte[4];
		/**
		 * 输入单位
		 */
		public byte[] inputUnit = new byte[12];
		/**
		 * 输出单位
		 */
		public byte[] outputUnit = new byte[12];
		/**
		 * 输出值
		 */
		public float ao_value;
		/**
		 * 是否拾震器
		 */
		public int is_sen;
		/**
		 * 标定值
		 */
		public float sg_value;
		/**
		 * 标定频率
		 */
		public float sg_fre;
		/**
		 * 标定单位
		 */
		public byte[] sg_unit = new byte[12];
		/**
		 * 极点数
		 */
		public int np;
		/**
		 * 零点数
		 */
		public int nz;
		/**
		 * 极点
		 */
		public Complex[] pole;
		/**
		 * 零点
		 */
		public Complex[] zero;		
	}

	/**
	 * Holds the 60 ints of the block index table that follow the channel records.
	 */
	public class IDX implements Serializable {
		static final long serialVersionUID = 1L;
		public int[] idx = new int[60];
	}

	/**
	 * One compressed block: size counts the bytes after the size field itself, start is an epoch
	 * second, and data_len is a length in seconds, so each channel covers data_len * samp samples.
	 */
	public class BLOCK implements Serializable {
		static final long serialVersionUID = 1L;
		public int size;
		public int start;
		public int data_len;
		public int cali_flag;
		public int ch2idx;
		public int ch3idx;
		public CMPDATAFRM[] chnData = new CMPDATAFRM[3];
	}

	/**
	 * Decoded channel payload: idx1 selects a row of the bit-width table, or 31 for raw 32-bit
	 * samples; idx2 holds one 2-bit column per group of ten samples; data holds the rebuilt
	 * integers.
	 */
	public class CMPDATAFRM implements Serializable {
		static final long serialVersionUID = 1L;
		public int idx1;
		public int[] idx2;
		public int[] data;
	}
	
	private HEAD head = new HEAD();
	private STN_PAR stn = new STN_PAR();
	private CHA_PAR[] cha;
	private IDX idx_blk = new IDX();
	private List<BLOCK> blks;

	/**
	 * Output samples as [channel][sample], where sample k lies k/samp seconds after
	 * head.data_begin; convert fills it and hands each row to a channel object.
	 */
	private double[][] wDat;

	// 每个数据块的秒数
	private int oneBlockSecond;

	public Edas24GNData() {
		this.evtFormat = 13;
	}

	@Override
	public boolean readEvtFile(String fileName) {
		// eventId is set before any I/O, so it holds the absolute file URI even when reading fails
		// or the path is a directory.
		this.eventId = new StringBuilder("file://").append(new File(fileName).getAbsolutePath()).toString();
		try {
			File file = new File(fileName);
			// A directory yields true with no data read.
			if (file.isDirectory()) {
				return true;
			}

			FileInputStream FileIn = new FileInputStream(fileName);

			BufferedInputStream BufferedIn = new BufferedInputStream(FileIn, 4096);

			LittleEndianInputStream DatIn = new LittleEndianInputStream(BufferedIn);

			// read fills head, stn, cha and blks; convert depends on all of them and must come
			// after.
			read(DatIn);

			convert();

			DatIn.close();
			BufferedIn.close();
			FileIn.close();

			return true;
		} catch (IOException ioEx) {
			// Any parse or validation failure raised by read ends here as a logged warning and a
			// false result.
			logger.warn(ioEx.getMessage(), ioEx);
			return false;
		}
	}

	private void read(LittleEndianInputStream leis) throws IOException {

		// 记录开始标志(0X0C96。OX0C96)
		leis.readFully(head.flag, 0, head.flag.length);
		CStringToJava.tailToZero(head.flag, head.flag.length);

		// 数据开始时间(秒，由1970年1月1日算起)
		head.data_begin = leis.readInt();

		// 数据文件记录长度(单台记录总长度,单位:字节)
		head.rec_length = leis.readInt();

		// 网名
		leis.readFully(stn.net, 0, stn.net.length);
		CStringToJava.tailToZero(stn.net, stn.net.length);

		// 台站序号
		stn.no = leis.readInt();

		// 台名
		leis.readFully(stn.name, 0, stn.name.length);
		CStringToJava.tailToZero(stn.name, stn.name.length);

		// 台站缩写名
		leis.readFully(stn.shortname, 0, stn.shortname.length);
		CStringToJava.tailToZero(stn.shortname, stn.shortname.length);

		// 数据采集器型号
		leis.readFully(stn.DASType, 0, stn.DASType.length);
		CStringToJava.tailToZero(stn.DASType, stn.DASType.length);

		// 数据采集器字长(24/16..)
		stn.wlen = leis.readShort();

		// 数据采集器增益(30db/0db..)
		stn.VLtd = leis.readFloat();

		// 采样率(Hz)
		stn.samp = leis.readInt();

		// 测量分量数(3
		stn.comp = leis.readInt();

		// 台站传送方式
		stn.TranMode = leis.readShort();

		// 台站传送仪器
		leis.readFully(stn.TranIns, 0, stn.TranIns.length);
		CStringToJava.tailToZero(stn.TranIns, stn.TranIns.length);

		// 时钟系统接收模式
		stn.TimerMode = leis.readShort();

		// 时钟类型
		leis.readFully(stn.ClkType, 0, stn.ClkType.length);
		CStringToJava.tailToZero(stn.ClkType, stn.ClkType.length);

		// 时钟误差(us)
		stn.ClkErr = leis.readFloat();

		// 台站纬度
		stn.latitude = leis.readFloat();

		// 台站经度
		stn.longitude = leis.readFloat();

		// 测站高程(m)
		stn.altitude = leis.readFloat();

		// 测站方位角(度)
		stn.azimuth = leis.readFloat();

		// 测站地震计入射角(度)
		stn.incident = leis.readFloat();

		// 主要台站传递函数中绝对常数项换算为校准信号到检流计(加速度)总传递系数
		// 为改为到数字结果输出检测项
		stn.weight = leis.readShort();

		// 主要台站传递函数中绝对常数项换算为校准信号到检流计(速度)传递系数
		// 已该为格数字结果为输出测向项
		stn.veloc = leis.readShort();

		// 原始地震记录最近一次定向计算标记(0:检波计或原始位置，1:水平向定向，2:三要素定向)
		stn.oritype = leis.readInt();

		// 地震计名称
		leis.readFully(stn.seismometer, 0, stn.seismometer.length);
		CStringToJava.tailToZero(stn.seismometer, stn.seismometer.length);

		// 采集模式(0短周期模式，1宽频带模式，2强震模式，3慢变模式)
		stn.SMMode = leis.readInt();

		// convert reads chnData[i] for each component, and a block carries only three payloads, so
		// larger counts are rejected here.
		if (stn.comp < 0 || stn.comp > 3) {
			throw new IOException("Invalid component count: " + stn.comp);
		}

		// samp multiplies every sample count and offset below, so zero or a negative rate would
		// give empty or negative sizes.
		if (stn.samp <= 0) {
			throw new IOException("Invalid sample rate: " + stn.samp);
		}

		// 测量分量数
		cha = new CHA_PAR[stn.comp];

		for (int i = 0; i < cha.length; i++) {
			cha[i] = new CHA_PAR();

			// 通道名称
			leis.readFully(cha[i].name, 0, cha[i].name.length);
			CStringToJava.tailToZero(cha[i].name, cha[i].name.length);

			// 通道号
			cha[i].no = leis.readInt();

			// 输入物理量单位
			leis.readFully(cha[i].inputUnit, 0, cha[i].inputUnit.length);
			CStringToJava.tailToZero(cha[i].inputUnit, cha[i].inputUnit.length);

			// 输出物理量单位
			leis.readFully(cha[i].outputUnit, 0, cha[i].outputUnit.length);
			CStringToJava.tailToZero(cha[i].outputUnit, cha[i].outputUnit.length);

			// 通道增益因子
			cha[i].factor = leis.readFloat();

			// 脉冲响应数据
			cha[i].respstep = leis.readInt();

			// 脉冲响应数据
			Response resp = cha[i].resp;
			resp.stage = leis.readInt();
			resp.type = leis.readInt();
			leis.readFully(resp.trf_type, 0, resp.trf_type.length);
			CStringToJava.tailToZero(resp.trf_type, resp.trf_type.length);
			leis.readFully(resp.inputUnit, 0, resp.inputUnit.length);
			CStringToJava.tailToZero(resp.inputUnit, resp.inputUnit.length);
			leis.readFully(resp.outputUnit, 0, resp.outputUnit.length);
			CStringToJava.tailToZero(resp.outputUnit, resp.outputUnit.length);
			resp.ao_value = leis.readFloat();
			resp.is_sen = leis.readInt();
			resp.sg_value = leis.readFloat();
			resp.sg_fre = leis.readFloat();
			leis.readFully(resp.sg_unit, 0, resp.sg_unit.length);
			CStringToJava.tailToZero(resp.sg_unit, resp.sg_unit.length);
			resp.np = leis.readInt();
			resp.nz = leis.readInt();

			// The file reserves exactly 55 complex slots, so a larger np + nz would read into the
			// next record.
			if (resp.np < 0 || resp.nz < 0 || resp.np + resp.nz > 55) {
				throw new IOException("Invalid pole/zero count: " + resp.np + "/" + resp.nz);
			}

			resp.pole = new Complex[resp.np];

			for (int j = 0; j < resp.np; j++) {
				// Java evaluates arguments left to right, so the first float read becomes the
				// constructor's first argument; each pole uses 8 bytes.
				resp.pole[j] = new Complex(leis.readFloat(), leis.readFloat());
			}

			resp.zero = new Complex[resp.nz];

			for (int j = 0; j < resp.nz; j++) {
				resp.zero[j] = new Complex(leis.readFloat(), leis.readFloat());
			}

			// 跳过未使用的零极点位置(共55个)
			leis.skipBytes(8 * (55 - resp.np - resp.nz));
		}

		// 数据块索引表
		for (int i = 0; i < idx_blk.idx.length; i++) {
			idx_blk.idx[i] = leis.readInt();
		}

		// Blocks last 10 seconds at 1 Hz and 5 seconds at any other rate; this value sizes both
		// the list here and the output arrays in convert.
		oneBlockSecond = (stn.samp == 1 ? 10 : 5);

		// Capacity hint only, e.g. 3600 / 5 = 720 blocks; the list grows if the file holds more.
		blks = new ArrayList<BLOCK>(3600 / oneBlockSecond);

		// 读完所有数据块为止
		while (true) {
			// readOneBLOCK returns null when too few bytes remain for a size field or a whole
			// block, which ends the loop; a truncated trailing block is dropped.
			BLOCK blk = readOneBLOCK(leis);

			if (blk == null) {
				break;
			}

			blks.add(blk);
		}

		// The total assumes every block spans oneBlockSecond seconds, e.g. 720 blocks * 5 s * 100
		// Hz = 360000; long arithmetic plus this check keeps convert's int-sized allocation from
		// overflowing.
		long totalSampleNumber = (long) blks.size() * oneBlockSecond * stn.samp;
		if (totalSampleNumber > Integer.MAX_VALUE) {
			throw new IOException("Too many samples: " + totalSampleNumber);
		}

		for (BLOCK blk : blks) {
			// Every block must land inside convert's output; e.g. data_begin=1000, start=1005,
			// samp=100, data_len=5 gives offset 500 and covers samples 500 to 999, so the total
			// must be at least 1000.
			long offset = ((long) blk.start - head.data_begin) * stn.samp;
			long len = (long) blk.data_len * stn.samp;
			if (offset < 0 || offset + len > totalSampleNumber) {
				throw new IOException("Invalid block start: " + blk.start);
			}
		}

	}

	private BLOCK readOneBLOCK(LittleEndianInputStream leis) throws IOException {

		// available() is the only end-of-data test; fewer than 4 bytes leaves no room for another
		// size field.
		if (leis.available() < 4) {
			return null;
		}

		BLOCK blk = new BLOCK();

		// 大小
		blk.size = leis.readInt();

		// The whole rest of the block must be available before any of it is consumed.
		if (leis.available() < blk.size) {
			return null;
		}

		// 开始秒
		blk.start = leis.readInt();

		// 合并后面的变长整型值读取
		byte[] tmp = new byte[6]; // 4 + 4 + 20 + 20 = 48 位
		// The four packed fields total 4+4+20+20 = 48 bits, exactly 6 bytes, so they are read as
		// one buffer and unpacked by BitInputStream in the order below.
		leis.readFully(tmp, 0, tmp.length);
		ByteArrayInputStream bai = new ByteArrayInputStream(tmp);
		BitInputStream bis = new BitInputStream(bai);

		// 数据长度 1a
		blk.data_len = bis.readBits(4);

		// 标定标识 1b
		blk.cali_flag = bis.readBits(4);

		// 第二道相对第一道的偏移量 2
		blk.ch2idx = bis.readBits(20);

		// 第三道相对第一道的偏移量 3
		blk.ch3idx = bis.readBits(20);

		bis.close();
		bai.close();

		// After the size field a block holds 4 bytes of start, 6 packed bytes and the payloads, so
		// payloads total size - 10; e.g. size=1010, ch2idx=300, ch3idx=650 gives 300, 350 and 350
		// bytes, and this check rejects any negative length.
		if (blk.ch3idx < blk.ch2idx || blk.size - 10 < blk.ch3idx) {
			throw new IOException("Invalid block layout: size=" + blk.size + ", ch2idx=" + blk.ch2idx + ", ch3idx=" + blk.ch3idx);
		}

		// 第一道
		byte[] ch1ba = new byte[blk.ch2idx];
		leis.readFully(ch1ba, 0, ch1ba.length);

		// 第二道
		byte[] ch2ba = new byte[blk.ch3idx - blk.ch2idx];
		leis.readFully(ch2ba, 0, ch2ba.length);

		// 第三道
		byte[] ch3ba = new byte[blk.size - 10 - blk.ch3idx];
		leis.readFully(ch3ba, 0, ch3ba.length);

		// All three payloads are decoded even when stn.comp is smaller, and convert copies only
		// the first TCN; readOneChnData uses stn.samp, so the station header must already be
		// parsed.
		blk.chnData[0] = readOneChnData(ch1ba, blk.data_len);
		blk.chnData[1] = readOneChnData(ch2ba, blk.data_len);
		blk.chnData[2] = readOneChnData(ch3ba, blk.data_len);

		return blk;
	}

	private CMPDATAFRM readOneChnData(byte[] ba, int data_len) throws IOException {
		ByteArrayInputStream bai = new ByteArrayInputStream(ba);
		BitInputStream bis = new BitInputStream(bai);

		CMPDATAFRM cdf = new CMPDATAFRM();

		// Seconds times rate gives the sample count; counts below 1 are rejected because data[0]
		// always receives the start value.
		long nsampleLong = (long) data_len * stn.samp;
		if (nsampleLong < 1 || nsampleLong > Integer.MAX_VALUE) {
			throw new IOException("Invalid sample count: " + nsampleLong);
		}

		int nsample = (int) nsampleLong;

		cdf.data = new int[nsample];

		// 起始数据值
		cdf.data[0] = bis.readBits(32);

		// 第一下标（全编码标志）
		cdf.idx1 = bis.readBits(5);

		// 根据采样数判断下标2的长度
		int n1 = nsample / 10;

		// One 2-bit selector per group of ten samples, rounded up: 500 samples give 50 selectors
		// and 505 give 51.
		if (nsample % 10 != 0) {
			n1++;
		}

		cdf.idx2 = new int[n1];

		// 读取下标二
		for (int j = 0; j < n1; j++) {
			cdf.idx2[j] = bis.readBits(2);
		}

		// Row idx1 and column idx2[group] of this shared table give the bit width of every
		// difference in that group.
		int[][] ebit = Edas24GNIO.EDAS_FAST.ebit;

		// Both indexes are checked before decoding, so a corrupt payload fails with IOException
		// instead of an array bounds error; in raw mode (31) the table is never consulted.
		if (cdf.idx1 != 31) {
			if (cdf.idx1 >= ebit.length) {
				throw new IOException("Invalid index: " + cdf.idx1);
			}
			for (int j = 0; j < n1; j++) {
				if (cdf.idx2[j] >= ebit[cdf.idx1].length) {
					throw new IOException("Invalid index: " + cdf.idx2[j]);
				}
			}
		}

		// Group 0 includes the start value, so only nine values follow it; later groups hold ten,
		// and n < nsample stops the last, possibly partial, group.
		int n = 1;
		// 第0块，9个数据
		for (int k = 0; k < 9 && n < nsample; k++) {
			if (cdf.idx1 != 31) {
				// Each sample is the previous one plus a signed difference of the group's width.
				cdf.data[n] = cdf.data[n - 1] + bis.readSignedBits(ebit[cdf.idx1][cdf.idx2[0]]);
			} else {
				// With idx1 equal to 31, every sample is stored as a full 32-bit value instead of
				// a difference.
				cdf.data[n] = bis.readBits(32);
			}

			n++;
		}

		// 之后的每块
		for (int j = 1; j < cdf.idx2.length; j++) {
			// 10个数据
			for (int k = 0; k < 10 && n < nsample; k++) {
				if (cdf.idx1 != 31) {
					cdf.data[n] = cdf.data[n - 1] + bis.readSignedBits(ebit[cdf.idx1][cdf.idx2[j]]);
				} else {
					cdf.data[n] = bis.readBits(32);
				}

				n++;
			}
		}

		bis.close();
		bai.close();

		return cdf;
	}

	private void convert() {
		TCN = stn.comp;
		TSN = 1;

		// read already bounded this product by Integer.MAX_VALUE, so the int cannot overflow here.
		int totalSampleNumber = blks.size() * oneBlockSecond * stn.samp;
		// Seconds covered by no block stay 0.0, because each block is placed by its start time
		// rather than appended.
		wDat = new double[TCN][totalSampleNumber];

		for (BLOCK blk : blks) {
			if (blk == null) {
				break;
			}

			int len = blk.data_len * stn.samp;
			for (int i = 0; i < TCN; i++) {
				for (int j = 0; j < len; j++) {
					// The position is (start - data_begin) * samp + j, which read checked stays
					// inside the array.
					wDat[i][(blk.start - head.data_begin) * stn.samp + j] = blk.chnData[i].data[j];
				}
			}
		}

		RTOneChannelData[] chanData = new RTOneChannelData[TCN];
		RTStationInfo[] rtSI = new RTStationInfo[TCN];
		RTResponse[] rtRsp = new RTResponse[TCN];

		for (int i = 0; i < TCN; i++) {
			chanData[i] = new RTOneChannelData();
			rtSI[i] = new RTStationInfo();
			rtRsp[i] = new RTResponse();
		}

		// The short name, not the full name, becomes the station code; trim strips leading and
		// trailing chars up to U+0020, which includes NUL padding.
		String net = new String(stn.net).trim();
		String sta = new String(stn.shortname).trim();
		String locId = "00";
		String chn1 = "BH";

		// The band prefix comes from the acquisition mode: 0 gives SH, 1 gives BH, 2 gives HH, and
		// other values keep the BH default.
		if (stn.SMMode == 0) {
			chn1 = "SH";
		} else if (stn.SMMode == 1) {
			chn1 = "BH";
		} else if (stn.SMMode == 2) {
			chn1 = "HH";
		}
		for (int i = 0; i < TCN; i++) {
			String chnName = new String(cha[i].name).trim();
			String chn2 = "";
			// UD, EW and NS map to Z, E and N with their angles; any other name leaves the suffix
			// empty, so the channel code is just the prefix and no angles are set.
			if (chnName.equals("UD")) {
				chn2 = "Z";

				rtSI[i].setHAng(-1);
				rtSI[i].setVAng(0);
			} else if (chnName.equals("EW")) {
				chn2 = "E";

				rtSI[i].setHAng(90);
				rtSI[i].setVAng(90);
			} else if (chnName.equals("NS")) {
				chn2 = "N";

				rtSI[i].setHAng(0);
				rtSI[i].setVAng(90);
			}

			String chn = new StringBuilder(chn1).append(chn2).toString();

			rtSI[i].setNetworkCode(net);
			rtSI[i].setStationCode(sta);
			rtSI[i].setAuxId(locId);
			rtSI[i].setChannelCode(chn);

			rtSI[i].setChannelComp(TCN);
			// 0D 单点
			// 1C ?
			// 2C 水平向
			// 3C 三分量
			rtSI[i].setStationType(TCN + "C");
			// CMG-5TD
			// KS-2000
			rtSI[i].setInstrumentType(new String(stn.seismometer).trim());
			rtSI[i].setSampleRate(stn.samp);

			rtSI[i].setCoordSys("WGS-84");
			rtSI[i].setStationLocation(new Location(stn.latitude, stn.longitude));

			Response resp = cha[i].resp;
			rtRsp[i].setCalibFactor(resp.sg_value);
			rtRsp[i].setCalper(resp.sg_fre);
			rtRsp[i].setScaleFactor(resp.ao_value);
			rtRsp[i].setZero(resp.zero);
			rtRsp[i].setPole(resp.pole);

			// oritype values 0 to 2 pass through unchanged; any other value leaves the response's
			// original type unset.
			if (stn.oritype == 0) {
				rtRsp[i].setOriginalType(0);
			} else if (stn.oritype == 1) {
				rtRsp[i].setOriginalType(1);
			} else if (stn.oritype == 2) {
				rtRsp[i].setOriginalType(2);
			}

			// The long literal makes the seconds-to-milliseconds product 64-bit, so large epoch
			// seconds cannot overflow int.
			chanData[i].setData(rtSI[i], rtRsp[i], new Date(head.data_begin * 1000L), wDat[i]);
		}

		this.setTimeSeries(chanData);
	}

	@Override
	public boolean writeEvtFile(String fileName) {
		return false;
	}

	public static void main(String[] args) {

		EvtData.readEvtData("/opt/workspace/MSDP/sample/20161002110000_JYG_00.dat");
	}

}
