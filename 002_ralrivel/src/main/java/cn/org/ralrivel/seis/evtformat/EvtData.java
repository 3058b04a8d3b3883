/*
 * Holds a seismic event as an ordered list of per-channel time series and builds on it format
 * detection, channel lookup, travel-time phase prediction and automatic onset picking. readEvtData
 * reads the file header through getEvtFormat, creates the matching subclass and lets it fill the
 * list through readEvtFile. Each method that changes the list recomputes TCN, TSN and maxTRL and
 * then calls buildOrder, which rebuilds the locator and station tables that the index accessors
 * and getChanOrder overloads depend on. Theoretical phases need the static source set by
 * prepareStationDelta before prepareTheoreticPhases runs. The picking methods then add to or
 * adjust each channel's picked-phase vector, often starting from those theoretical phases.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.edas.Edas24GNData;
import cn.org.ralrivel.seis.evtformat.edas.EdasZipEvent;
import cn.org.ralrivel.seis.evtformat.edas.GeoDevEvent;
import cn.org.ralrivel.seis.evtformat.edas.GeoDevOldEvent;
import cn.org.ralrivel.seis.evtformat.edas.JZipEvent;
import cn.org.ralrivel.seis.evtformat.edas.JZipEvtHead;
import cn.org.ralrivel.seis.evtformat.reftek.RefEvent;
import cn.org.ralrivel.seis.evtformat.sac.SacEvent;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolumeNativePlugin;
import cn.org.ralrivel.seis.evtformat.smwin32.SMWin32Event;
import cn.org.ralrivel.seis.evtformat.win32.Win32Event;
import cn.org.ralrivel.seis.location.ComputedTravelTime;
import cn.org.ralrivel.seis.location.LocationMath;
import cn.org.ralrivel.seis.location.MicroEvtLoc;
import cn.org.ralrivel.seis.location.NetCDFTable;
import cn.org.ralrivel.seis.location.PeriodBound;
import cn.org.ralrivel.seis.location.TauPToolkit;
import cn.org.ralrivel.seis.picker.AICPicker;
import cn.org.ralrivel.seis.picker.ARAICPicker;
import cn.org.ralrivel.seis.picker.FilterPicker5;
import cn.org.ralrivel.seis.picker.PickData;
import cn.org.ralrivel.seis.picker.STALTA;
import cn.org.ralrivel.seis.ttt3d.TTTChuanDian;
import cn.org.ralrivel.seis.ttt3d.TTTDingNative;
import cn.org.ralrivel.signal.ButterFilter;
import cn.org.ralrivel.signal.FFTFilter;
import cn.org.ralrivel.signal.Filter;
import cn.org.ralrivel.signal.Numeric;

import com.nr.Complex;

import edu.iris.miniseedutils.steim.MiniSeedRecordDouble;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public abstract class EvtData implements Serializable, WaveFormType, MultiTimeSeries {

	/**
	 * Pairs a phase name with its travel time so generateTheoreticPhase can sort candidates and
	 * keep the earliest P and S.
	 */
	class PH_TT implements Comparable<PH_TT> {
		public String ph;
		public double tt;

		public PH_TT(String ph, double tt) {
			this.ph = ph;
			this.tt = tt;
		}

		@Override
		public int compareTo(PH_TT o) {
			// Times closer than 0.01 s count as a tie, and the tie is broken by phase name in
			// reverse order; otherwise the sign of the time difference decides. Example: P at
			// 5.000 and Pn at 5.005 tie, and "Pn".compareTo("P") is positive, so P sorts after Pn.
			// P at 5.0 against S at 8.0 gives signum(-3) = -1.
			double d = Math.abs(tt - o.tt);
			if (d < 0.01) {
				return o.ph.compareTo(ph);
			}else{
				return (int) Math.signum(tt - o.tt);
			}
		}
	}

	static Logger logger = Logger.getLogger(EvtData.class);
	
	static final long serialVersionUID = -1364303022956719099L;
	/**
	 * The data format of this event file
	 * 
	 */
	protected int evtFormat;

	/**
	 * The Center Latitude of the event
	 * 
	 */
	protected double clat;
	/**
	 * The Center Longitude of the event
	 * 
	 */
	protected double clon;
	/**
	 * The Center height of the event
	 * 
	 */
	protected double calt;

	/**
	 * Total Channel Number
	 * 
	 */
	protected int TCN;
	/**
	 * Total Station Number
	 * 
	 */
	protected int TSN;
	/**
	 * The maximum length of all the trace in this event
	 * 
	 */
	protected int maxTRL = -1;

	/**
	 * Defaults to true, is carried over by the copy constructor and is exposed through
	 * isCleanNodataChannel and setCleanNodataChannel.
	 */
	protected boolean cleanNodataChannel = true;

	/**
	 * Channel series in display order. Position i here is the chanOrder used by every accessor,
	 * and the mutating methods keep TCN equal to its size.
	 */
	protected List<TimeSeries> list = new LinkedList<TimeSeries>();

	/**
	 * Maps each channel locator to its position in list. It is rebuilt only by buildOrder, so
	 * after list is edited directly it is out of date until setTimeSeries() or sort() runs.
	 */
	private Hashtable<ChannelLocator, Integer> tblOrder = new Hashtable<ChannelLocator, Integer>(1024);

	/**
	 * Maps station code plus network code, joined with no separator, to the positions of that
	 * station's consecutive channels in list.
	 */
	private Hashtable<String, int[]> staTblOrder = new Hashtable<String, int[]>(1024);

	/**
	 * Series waiting to be merged by append. A concurrent map lets pendingTimeSeries be called
	 * from several threads, and keying by locator means a later series for the same channel
	 * replaces an earlier one.
	 */
	private ConcurrentHashMap<ChannelLocator, TimeSeries> pending = new ConcurrentHashMap<ChannelLocator, TimeSeries>();

	/**
	 * Locators of channels reported as empty; getNoDataChannel returns this live vector.
	 */
	protected Vector<ChannelLocator> noDataChannel = new Vector<ChannelLocator>();

	/**
	 * Read progress in percent. It is atomic so another thread can poll getDonePercent while
	 * reading runs.
	 */
	protected AtomicInteger donePercent = new AtomicInteger(0);

	public EvtData() {
		
	}
	/**
	 * @param oevt
	 */
	@SuppressWarnings("unchecked")
	public EvtData(EvtData oevt) {
		// Copies the header fields, lookup tables and travel-time table. list.addAll copies
		// references, so both events share the same TimeSeries objects, and an edit to a channel's
		// data or phases shows in both. eventId is not copied and stays empty.
		super();
		this.evtFormat = oevt.evtFormat;
		this.clat = oevt.clat;
		this.clon = oevt.clon;
		this.calt = oevt.calt;
		this.TCN = oevt.TCN;
		this.TSN = oevt.TSN;
		this.maxTRL = oevt.maxTRL;
		this.cleanNodataChannel = oevt.cleanNodataChannel;
		this.list.addAll(oevt.list);
		this.tblOrder.putAll(oevt.tblOrder);
		this.staTblOrder.putAll(oevt.staTblOrder);
		this.noDataChannel.addAll(oevt.noDataChannel);
		this.pending.putAll(oevt.pending);
		this.ctt = oevt.ctt;
	}

	/**
	 * 让外界控制读取波形字节的百分比
	 */
	public int getDonePercent() {

		return donePercent.get();
	}

	

	public void cleanDonePercent() {
		// Resets progress so the next read reports from zero.
		donePercent.set(0);
	}

	public String getEventId() {

		return eventId;
	}

	/**
	 * 这个函数只能按照规定的波形格式来读波形文件，具体实现依赖于实际的EVENT类 这个函数是为那些未提供地震事件头文件的地震事件而设计的。
	 * 在对台盟信息进行编辑后，再用writeEvtFile函数将原来的磁带文件重写，从而生成变长的文件， 使包含台站信息编辑/修改的地震文件头部信息保存下来。 以后处理这个文件时，不必在编辑台网信息。
	 * 
	 * @param FileName
	 *            对应地震的磁带文件名
	 * @see #writeEvtFile(String)
	 */
	public abstract boolean readEvtFile(String FileName);

	/**
	 * 重写地震数据，主要是将EvalOrblioty的台站信息写入，重新生成地震文件。 和readEvtFile配合使用，主要用来生成变长的GeoDev格式文件
	 * 
	 * @param FileName
	 *            要生成的文件名
	 * @see #readEvtFile(String)
	 */
	public abstract boolean writeEvtFile(String FileName);

	public void sort() {
		// TimeSeries' natural order decides the sort. buildOrder must follow because every stored
		// position shifts.
		Collections.sort(list);
		buildOrder();
	}

	protected String eventId = "";

	public void checkGain(int chan) {
		// Feeds the poles, zeros, scale factor and calibration period to FFTFilter.normalf and
		// logs a warning when the normalisation factor falls outside 0.95 to 1.05: 1.08 warns and
		// 1.02 passes. The method only logs and leaves the channel unchanged.
		Complex[] zero = getZero(chan);
		Complex[] pole = getPole(chan);
		if (zero == null || pole == null) {
			logger.warn("No pole & zero for " + getChannelLocator(chan));
			return;
		}

		double A0 = getScaleFactor(chan);
		double freq = getCalper(chan);

		double norm = FFTFilter.normalf(zero, pole, A0, freq);
		if (norm < 0.95 || norm > 1.05) {
			logger.warn(String.format("%s norm factor is %12.6E, please check Pole and Zero", getChannelLocator(chan),
					norm));
			norm = 1.0;
		}
	}

	/**
	 * 读入文件，构建EvtData对象
	 * 
	 * @param FileName
	 * @return 如果没有解码正确，返回null
	 */
	public static final EvtData readEvtData(String FileName) {
		// Returns null when readEvtFile reports failure. Format codes with no case, including the
		// -1 that getEvtFormat returns for I/O errors and unrecognised headers, throw
		// UnsupportedEventFormat instead.
		EvtData evtData = null;
		boolean success = true;
		int format = getEvtFormat(FileName);
		switch (format) {
		case 0:
			evtData = new GeoDevEvent();
			success = evtData.readEvtFile(FileName);
			// Only formats 0, 3, 7, 13, 10 and 11 run checkGain on each channel after a successful
			// read.
			if (success)
				for (int i = 0; i < evtData.TCN; i++) {
					evtData.checkGain(i);
				}
			break;
		case 1:
			evtData = new GeoDevOldEvent();
			success = evtData.readEvtFile(FileName);
			break;

		case 3:
			evtData = new SacEvent();
			success = evtData.readEvtFile(FileName);
			if (success)
				for (int i = 0; i < evtData.TCN; i++) {
					evtData.checkGain(i);
				}
			break;
		case 5:
			evtData = new RTEvtData();
			success = evtData.readEvtFile(FileName);
			break;
		case 6:
			evtData = new RTMiniSeedData();
			success = evtData.readEvtFile(FileName);
			break;
		case 7: {
			// For SEED volumes the native plugin must be bound to the file before readEvtFile is
			// called.
			SeedVolume seed = new SeedVolume(true);
			SeedVolumeNativePlugin plugin = new SeedVolumeNativePlugin();
			plugin.setFile(new File(FileName));
			seed.setSeedVolumePlugin(plugin);
			evtData = seed;
			success = evtData.readEvtFile(FileName);
			if (success)
				for (int i = 0; i < evtData.TCN; i++) {
					evtData.checkGain(i);
				}
		}
			break;

		case 2:
			evtData = new JZipEvent();
			success = evtData.readEvtFile(FileName);
			break;

		case 9:
			evtData = new EdasZipEvent();
			success = evtData.readEvtFile(FileName);
			break;

		case 12:
			evtData = new SMWin32Event();
			success = evtData.readEvtFile(FileName);
			break;

		case 13:
			evtData = new Edas24GNData();
			success = evtData.readEvtFile(FileName);
			if (success)
				for (int i = 0; i < evtData.TCN; i++) {
					evtData.checkGain(i);
				}
			break;

		case 10:
			evtData = new RefEvent();
			success = evtData.readEvtFile(FileName);
			if (success)
				for (int i = 0; i < evtData.TCN; i++) {
					evtData.checkGain(i);
				}
			

			break;
			
		case 11:
			evtData = new Win32Event();
			success = evtData.readEvtFile(FileName);
			if (success)
				for (int i = 0; i < evtData.TCN; i++) {
					evtData.checkGain(i);
				}
			break;

		default:

			throw new UnsupportedEventFormat("Unknown Data Format: " + new File(FileName).getPath());
		}
		if (!success) {
			evtData = null;
		}
		return evtData;
	}

	/**
	 * * 判断波形数据格式
	 */
	public static int getEvtFormat(String FileName) {
		FileInputStream FileIn;
		DataInputStream DatIn;

		// The first 16 bytes are the header tag. A file shorter than that makes readFully throw
		// EOFException, which the IOException handler turns into -1.
		byte evtFlag[] = new byte[16];
		int ret = -1;
		try {
			// 目录：按第一个条目区分SAC与REF TEK
			if (new File(FileName).isDirectory()) {
				// A directory is decided by its first entry only: an SM-WIN32 file means 12, another
				// plain file 3, a subdirectory 10.
				File file[] = new File(FileName).listFiles();
				if (file[0].isFile()) {
					return isSMWin32(file[0].getPath()) ? 12 : 3;
				} else {
					return 10;
				}
			}

			FileIn = new FileInputStream(FileName);
			DatIn = new DataInputStream(FileIn);
			DatIn.readFully(evtFlag, 0, 16);
			DatIn.close();
			FileIn.close();
			// 获取地震波形格式
			CStringToJava.tailToZero(evtFlag, 16);
			String gettingID = new String(evtFlag);
			final String newID = "digital event";
			final String oldID1 = "PROCESSED";
			final String oldID2 = "EVT-PC";
			final String edasZip = "SEISMIC EVENT";
			final String edas24GN_CTN = "GZDAS";
			File file = new File(FileName);

			// The first four bytes are read as one big-endian int, ByteBuffer's default order.
			// Only whether it is zero matters, as the last test, for code 11.
			ByteBuffer bb = ByteBuffer.wrap(evtFlag, 0, 4);
			int temp = bb.getInt();

			// String-prefix tests on the header are mixed with probes that reopen the file, and
			// the first match wins. Moving a test therefore changes the format assigned to any
			// file that passes two of them.
			if (gettingID.startsWith(newID)) {
				ret = 0;
			} else if (gettingID.startsWith(edas24GN_CTN)) {
				ret = 13;
			} else if (isSeedVolume(FileName)) {
				ret = 7;
			} else if (gettingID.startsWith(oldID1) || gettingID.startsWith(oldID2)) {
				ret = 1;
			} else if (gettingID.startsWith(edasZip)) {
				ret = 9;
			} else if (isSMWin32(FileName)) {
				ret = 12;
			} else if (file.isDirectory()) {
				ret = 3;
			} else if (isJZipEvt(FileName)) {
				ret = 2;
			} else if (isRTEvtData(FileName)) {
				ret = 5;
			} else if (isRTMiniSeedData(FileName)) {
				ret = 6;
			} else if (new String(evtFlag, 0, 2).equals("EH")) {
				ret = 10;
			} else if(temp == 0){
				ret = 11; // 前4个字节为0的一般都是WIN32格式
			} else {
				ret = -1;
			}

		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			return -1;
		}
		return ret;
	}

	/**
	 * 判断波形数据格式
	 */
	final static boolean isJZipEvt(String openedFileFullName) {
		// Every failure is caught and reported as false without logging: not a zip, no "head"
		// entry, a class refused by headInputStream, or a null flag.
		boolean ret = false;
		ZipFile zf = null;
		ZipEntry head;
		ObjectInputStream ois;
		try {
			zf = new ZipFile(openedFileFullName);
			head = zf.getEntry("head");
			ois = headInputStream(zf.getInputStream(head));
			JZipEvtHead evtHead = (JZipEvtHead) ois.readObject();
			String ID = null;
			ID = evtHead.EvtFlag;
			ois.close();
			zf.close();
			if (ID.startsWith("JZipEvt")) {
				ret = true;
			}
		} catch (Exception Ex) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 读取JZipEvt头部对象的输入流，只解析本程序及java.lang、java.util中的类
	 */
	private static ObjectInputStream headInputStream(InputStream in) throws IOException {
		// The head object may resolve only classes whose package is exactly java.lang or
		// java.util, or cn.org.ralrivel and its subpackages. Anything else throws
		// InvalidClassException, which isJZipEvt turns into false. Array names are unwrapped
		// first: "[[Ljava.util.Date;" yields "java.util.Date" and is accepted.
		// java.util.concurrent classes are refused because only the exact package matches.
		// Primitive arrays such as "[I" are resolved directly.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dim = 0;
				while (dim < name.length() && name.charAt(dim) == '[') {
					dim++;
				}
				String element = name.substring(dim);
				if (dim > 0) {
					if (!element.startsWith("L")) {
						return super.resolveClass(desc);
					}
					element = element.substring(1, element.length() - 1);
				}
				// A class in the default package has no dot, so pkg is "" and the class is
				// refused.
				int dot = element.lastIndexOf('.');
				String pkg = dot < 0 ? "" : element.substring(0, dot);
				if (pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("cn.org.ralrivel")
						|| pkg.startsWith("cn.org.ralrivel.")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "unexpected class in event head");
			}
		};
	}

	/**
	 * 判断波形数据格式
	 */
	final static boolean isRTEvtData(String openedFileFullName) {
		// Only the first whitespace-separated token of the first line is compared. An empty file
		// or blank first line makes the tokenizer throw, and the result is false with a logged
		// warning.
		boolean ret = false;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(openedFileFullName));
			String lineStr;
			StringTokenizer st;
			lineStr = reader.readLine();
			st = new StringTokenizer(lineStr);
			String ID = st.nextToken();
			reader.close();
			if (!ID.equals("FORMAT_RTStreamData")) {
				ret = false;
			} else {
				ret = true;
			}
		} catch (Exception Ex) {
			logger.warn(Ex.getMessage(), Ex);
			ret = false;
		}
		return ret;

	}

	/**
	 * Applies the same first-token test as isRTEvtData, against its own tag.
	 */
	final static boolean isRTMiniSeedData(String openedFileFullName) {
		boolean ret = false;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(openedFileFullName));
			String lineStr;
			StringTokenizer st;
			lineStr = reader.readLine();
			st = new StringTokenizer(lineStr);
			String ID = st.nextToken();
			if (ID.equals("FORMAT_RTMiniSeedData")) {
				ret = true;
			}
			reader.close();
		} catch (Exception Ex) {
			logger.warn(Ex.getMessage(), Ex);
			ret = false;
		}
		return ret;

	}

	/**
	 * K-NET/KiK-net SM-WIN32: the two format bytes readSMWin32 reads first
	 */
	final static boolean isSMWin32(String openedFileFullName) {
		// Because && short-circuits, the second byte is read only when the first one matches. A
		// file of fewer than two bytes throws EOFException and gives false.
		boolean ret = false;
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(openedFileFullName));
			ret = dis.readByte() == 0x0A && dis.readByte() == 0x02;
			dis.close();
		} catch (IOException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 判断SEED数据格式
	 * 
	 * @param openedFileFullName
	 * @return true 表示文件以SEED卷标识 "000001V " 开头
	 */
	final static boolean isSeedVolume(String openedFileFullName) {
		// Reads up to eight characters through a FileReader. In a shorter file the unread slots
		// keep '\0', so the comparison fails.
		boolean ret = false;
		try {
			FileReader reader = new FileReader(openedFileFullName);
			char[] lineStr = new char[8];
			reader.read(lineStr);
			if ("000001V ".equals(new String(lineStr)))
				ret = true;
			reader.close();
		} catch (Exception Ex) {
			logger.warn(Ex.getMessage(), Ex);
			ret = false;
		}
		return ret;
	}

	public int getTCN() {
		return TCN;
	}

	public int getTSN() {
		return TSN;
	}

	public int getMaxTRL() {
		return maxTRL;
	}

	/**
	 * 得到台网台站列表
	 */
	public String[] getAllNetStation() {
		// Returns "net/sta" strings in order of first appearance, one per station however many
		// channels it has. Vector.contains makes the loop quadratic in TCN.
		Vector<String> stnCodes = new Vector<String>();
		String code;

		for (int chan = 0; chan < TCN; chan++) {
			code = getNetworkCode(chan) + "/" + getStationCode(chan);
			if (!stnCodes.contains(code)) {
				stnCodes.add(code);
			}
		}

		String[] rets = new String[stnCodes.size()];
		stnCodes.toArray(rets);
		return rets;
	}

	/**
	 * getClat the center latitude of the event
	 */
	public double getClat() {
		return clat;
	}

	/**
	 * getClon the center longitude of the event
	 */
	public double getClon() {
		return clon;
	}

	/**
	 * getCalt the center height of the event
	 */
	public double getCalt() {
		return calt;
	}

	/**
	 * * 返回地震波形格式
	 * 
	 */
	public int getEvtFormat() {
		return evtFormat;
	}

	/**
	 * 得到指定频道波形的时间长度
	 * 
	 * @param chanOrder
	 * @return
	 */
	public double getTRL(int chanOrder) {
		// Trace length in seconds: 6000 samples at 100 Hz give 60.0. The mutators truncate this to
		// an int when they store maxTRL.
		return ((double) getSamples(chanOrder)) / getSampleRate(chanOrder);
	}

	/**
	 * 改变对象属性
	 * 
	 * @param evtData
	 *            EvtData
	 */

	public synchronized void setEvtData(EvtData evtData) {
		// Adopts the other event's list object, so both events hold the same list. The lookup
		// tables are rebuilt from it.
		this.clat = evtData.clat;
		this.clon = evtData.clon;
		this.calt = evtData.calt;
		this.TCN = evtData.TCN;
		this.TSN = evtData.TSN;
		this.maxTRL = evtData.maxTRL;
		// The other event's list is adopted, not copied. evtFormat, eventId, pending and
		// noDataChannel keep this event's values.
		this.list = evtData.list;
		// Needed because tblOrder and staTblOrder still index the previous list.
		buildOrder();
	}

	public void pendingTimeSeries(TimeSeries ts) {
		// The series is only staged; the accessors cannot see it until append merges it.
		pending.put(ts.getChannelLocator(), ts);
	}

	/**
	 * 将pending的时间序列重新组织
	 */
	public void append() {
		// Pending series join list, the list is sorted, and the counts and tables are rebuilt.
		// maxTRL is not reset first, so it can only grow here, while removeTimeSeries and the
		// setTimeSeries methods start it again from -1.
		for (TimeSeries ts : pending.values()) {
			list.add(ts);
		}
		pending.clear();
		Collections.sort(list);
		TCN = list.size();
		TSN = getAllNetStation().length;

		int i = 0;
		try {
			for (; i < TCN; i++) {
				double theTRL = getTRL(i);
				// The test uses the exact length but stores a truncated value: a 59.9 s trace
				// stores 59, and a later 59.5 s trace still passes the test and stores 59 again.
				if (maxTRL < theTRL) {
					maxTRL = (int) theTRL;
				}
			}
		} catch (NullPointerException npe) {
			// A NullPointerException from any channel while lengths are measured ends the scan and
			// leaves maxTRL at -1.
			maxTRL = -1;
		}
		buildOrder();
	}

	/**
	 * 往list尾部添加时间序列，然后重新生成 TCN等值
	 * 
	 * @param timeSeries
	 *            TimeSeries[]
	 */
	public synchronized void addTimeSeries(TimeSeries[] timeSeries) {
		// Appends without sorting, so a station's new channels form a separate run unless they sit
		// next to its existing ones. buildOrder then keeps only that station's last run in
		// staTblOrder.
		for (int i = 0; i < timeSeries.length; i++) {
			list.add(timeSeries[i]);
		}

		TCN = list.size();
		TSN = getAllNetStation().length;

		int i = 0;
		try {
			for (; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL) {
					maxTRL = (int) theTRL;
				}
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}
		buildOrder();
	}

	/**
	 * 向指定位置添加时间序列
	 * 
	 * @param timeSeries
	 *            TimeSeries[]
	 */
	public synchronized void addTimeSeries(int index, TimeSeries[] timeSeries) {
		for (int i = 0; i < timeSeries.length; i++) {
			// Inserts at consecutive positions starting at index, keeping the array's order; index
			// may equal list.size() to append.
			list.add(index++, timeSeries[i]);
		}

		TCN = list.size();
		TSN = getAllNetStation().length;

		int i = 0;
		try {
			for (; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL) {
					maxTRL = (int) theTRL;
				}
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}
		buildOrder();
	}

	/**
	 * 指定台链删除时间序列，然后重新生成 TCN等值
	 * 
	 * @param cl
	 *            ChannelLocator
	 */
	public synchronized void removeTimeSeries(ChannelLocator cl) {

		// Removes only the first channel that matches the locator. Each getChannelLocator(i) walks
		// the LinkedList, so the scan is quadratic in the worst case.
		for (int i = 0; i < TCN; i++) {
			if (getChannelLocator(i).equals(cl)) {
				list.remove(i);
				break;
			}
		}

		TCN = list.size();
		TSN = getAllNetStation().length;

		// maxTRL starts again from -1 because the removed channel may have been the longest.
		maxTRL = -1;
		int i = 0;
		try {
			for (; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL) {
					maxTRL = (int) theTRL;
				}
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}
		buildOrder();
	}

	/**
	 * 重新生成list，然后重新生成 TCN等值
	 * 
	 * @param timeSeries
	 *            TimeSeries[]
	 */
	public synchronized void setTimeSeries(TimeSeries[] timeSeries) {
		// Replaces the list with a fresh LinkedList filled in array order, without sorting.
		list = new LinkedList<TimeSeries>();

		for (int i = 0; i < timeSeries.length; i++) {
			list.add(timeSeries[i]);
		}

		TCN = list.size();
		TSN = getAllNetStation().length;

		maxTRL = -1;
		int i = 0;
		try {
			for (; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL) {
					maxTRL = (int) theTRL;
				}
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}
		buildOrder();
	}

	/**
	 * 重新生成list，然后重新生成 TCN等值
	 * 
	 * @param aList
	 *            List
	 */
	public synchronized void setTimeSeries(List<TimeSeries> aList) {

		for (int i = 0; i < aList.size(); i++) {
			// Catches non-TimeSeries elements that a raw-typed list could carry despite its
			// generic type.
			if (!(aList.get(i) instanceof TimeSeries)) {
				throw new IllegalArgumentException("List contain an element is not TimeSeries");
			}
		}

		// Adopted by reference, so later outside edits to aList change this event's channels and
		// need setTimeSeries() afterwards.
		list = aList;

		TCN = list.size();
		TSN = getAllNetStation().length;

		maxTRL = -1;
		int i = 0;
		try {
			for (; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL) {
					maxTRL = (int) theTRL;
				}
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}
		buildOrder();
	}

	/**
	 * 当list不为空时，用于外界修改list后，调整内部数据
	 */
	public synchronized void setTimeSeries() {
		// Use after list has been edited directly to bring TCN, TSN, maxTRL and the lookup tables
		// back in line.
		TCN = list.size();
		TSN = getAllNetStation().length;

		maxTRL = -1;
		int i = 0;
		try {
			for (; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL) {
					maxTRL = (int) theTRL;
				}
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}
		buildOrder();
		logger.info("Total Station / Total Channel : " + TSN + " / " + TCN);
	}

	private void buildOrder() {

		// If a locator appears twice, the later position overwrites the earlier one, so the lookup
		// returns the last position.
		tblOrder.clear();
		for (int i = 0; i < TCN; i++) {
			tblOrder.put(list.get(i).getChannelLocator(), i);
		}

		// Scratch buffer for one station run. It holds up to 128 positions, the largest run it can
		// group.
		int[] odr = new int[128];
		staTblOrder.clear();

		String pre_sn = "";
		String sn = "";

		int n = 0;
		// Runs one step past the end with an empty key as sentinel so the last station's run is
		// stored. Example: A-BHZ, A-BHN, B-BHZ store A→[0,1] at i=2 and B→[2] at i=3. Only
		// consecutive channels are grouped, so the list should be sorted by station; a second run
		// for the same key replaces the first.
		for (int i = 0; i < TCN + 1; i++) {
			if (i != TCN) {
				TimeSeries ts = list.get(i);
				sn = ts.getStationCode() + ts.getNetworkCode();
			} else {
				sn = "";
			}

			if (pre_sn.equals(sn)) {
				odr[n++] = i;
			} else { // next station
				int[] o = new int[n];
				System.arraycopy(odr, 0, o, 0, n);

				// The empty starting pre_sn keeps the first pass, at i=0, from storing an empty
				// group.
				if (pre_sn.length() != 0) {
					staTblOrder.put(pre_sn, o);

				}
				pre_sn = sn;
				n = 0;
				odr[n++] = i;
			}
		}

	}

	/**
	 * 找出返回下标选中台站中所有通道组成的图，包括chanOrder
	 * 
	 * @param chanOrder
	 * @return 选中台站通道在TimeSeries 的位置
	 */
	public synchronized int[] getChanOrder(int chanOrder) {
		// Looks up the channel's whole station group, so the result includes chanOrder itself.
		return getChanOrder(getNetworkCode(chanOrder), getStationCode(chanOrder));
	}

	/**
	 * Linear scan matching network, station, location and the first two characters of the channel
	 * code: chan2 "BH" selects BHZ, BHN and BHE. Every channel code scanned needs at least two
	 * characters. Returns null, not an empty array, when nothing matches.
	 */
	public synchronized int[] getChanOrder2(String network, String stationCode, String locId, String chan2) {

		ArrayList<Integer> aList = new ArrayList<Integer>();

		TimeSeries chanData;
		for (int i = 0; i < TCN; i++) {
			chanData = list.get(i);
			if (chanData.getNetworkCode().equals(network) && chanData.getStationCode().equals(stationCode)
					&& chanData.getAuxId().equals(locId) && chanData.getChannelCode().substring(0, 2).equals(chan2)) {
				aList.add(i);
			}
		}

		if (aList.size() == 0) {
			return null;
		}

		Collections.sort(aList);

		int[] cOrder = new int[aList.size()];
		for (int i = 0; i < cOrder.length; i++) {
			cOrder[i] = aList.get(i);
		}
		return cOrder;
	}

	public synchronized int[] getChanOrder(String networkId, String stationCode) {

		// The key is station then network, matching buildOrder; an unknown station gives null.
		return staTblOrder.get(stationCode + networkId);

	}

	public int getChanOrder(String net, String sta, String loc, String chan) {

		ChannelLocator cl = new ChannelLocator(net, sta, loc, chan);

		return getChanOrder(cl);
	}

	public int getChanOrder(String scl) {
		// Parses a "/"-separated locator string into a ChannelLocator before the table lookup.
		ChannelLocator cl = ChannelLocator.parse(scl, "/");
		return getChanOrder(cl);
	}

	public synchronized int getChanOrder(ChannelLocator cl) {

		// Depends on tblOrder, so a channel added without a rebuild is reported as -1.
		Integer odr = tblOrder.get(cl);
		if (odr != null) {
			return odr;
		} else {
			return -1;
		}

	}

	public synchronized boolean isThreeComp(int chanOrder) {

		// Counts the channels in the station group. Three or more of any kind return true; no
		// component codes are checked.
		checkChannelOrder(chanOrder);
		int[] chans = getChanOrder(chanOrder);

		if (chans == null || chans.length < 3) {
			return false;
		} else {
			return true;
		}
	}

	public synchronized boolean isThreeComp(String networkCode, String stationCode, String auxId, String channelCode) {
		// This overload finds the position by scanning the list. A missing channel gives -1, which
		// checkChannelOrder then rejects with an exception.
		return isThreeComp(chanOrder(networkCode, stationCode, auxId, channelCode));
	}

	public synchronized TimeSeries getTimeSeries(int chanOrder) {
		checkChannelOrder(chanOrder);
		return list.get(chanOrder);
	}

	public synchronized TimeSeries getTimeSeries(ChannelLocator cl) {
		Integer odr = tblOrder.get(cl);
		if (odr != null) {
			return list.get(odr);
		} else {
			return null;
		}
	}

	public double[] getSampData(int chanOrder, java.util.Date date, int samples) {
		return getSampData(chanOrder);
	}

	/**
	 * Maps the last letter of the channel code: Z→1, E→2, N→3, anything else -1. The pickers
	 * subtract 1 for setBelongedChannelID, giving 0, 1, 2 or -2.
	 */
	public int toComp(int chanOrder) {
		int ret = -1;
		if (getChannelCode(chanOrder).endsWith("Z"))
			ret = 1;
		else if (getChannelCode(chanOrder).endsWith("E"))
			ret = 2;
		else if (getChannelCode(chanOrder).endsWith("N"))
			ret = 3;
		return ret;
	}

	public void clipEvtData(int begCutTime, int cutLength) {

	}

	private void checkChannelOrder(int chanOrder) {
		// Positions must lie in 0..TCN-1. The message includes eventId so the event can be
		// identified.
		if (chanOrder >= TCN || chanOrder < 0) {
			throw new IllegalArgumentException("channal order exceed: " + chanOrder + ", eventId=" + eventId);
		}
	}

	/**
	 * 返回指定台网的通道号
	 * 
	 * @param networkCode
	 * @param stationCode
	 * @param auxId
	 * @param channelCode
	 * @return 如果没有找到指定台网，就返回 -1
	 */
	private int chanOrder(String networkCode, String stationCode, String auxId, String channelCode) {
		TimeSeries chanData;
		ListIterator<TimeSeries> itr = list.listIterator();
		while (itr.hasNext()) {
			chanData = itr.next();
			if (chanData.getNetworkCode().equals(networkCode) && chanData.getStationCode().equals(stationCode)
					&& chanData.getAuxId().equals(auxId) && chanData.getChannelCode().equals(channelCode)) {
				// Called right after next(), previousIndex is the position of the element just
				// returned, which is the match.
				return itr.previousIndex();
			}
		}
		return -1;
	}

	/**
	 * Each per-position accessor below goes through getTimeSeries, so a position outside 0..TCN-1
	 * throws IllegalArgumentException before any series is touched.
	 */
	public Date getArrivalTime(int chanOrder) {
		return getTimeSeries(chanOrder).getArrivalTime();
	}

	public double[] getSampData(int chanOrder) {
		return getTimeSeries(chanOrder).getSampData();
	}

	public int getSamples(int chanOrder) {
		return getTimeSeries(chanOrder).getSamples();
	}

	public void setArrivalTime(int chanOrder, Date newArrivalTime) {
		getTimeSeries(chanOrder).setArrivalTime(newArrivalTime);
	}

	public void setSampData(int chanOrder, double[] newSampData) {
		getTimeSeries(chanOrder).setSampData(newSampData);
	}

	public String getNetworkCode(int chanOrder) {
		return getTimeSeries(chanOrder).getNetworkCode();
	}

	public String getStationCode(int chanOrder) {
		return getTimeSeries(chanOrder).getStationCode();
	}

	public String getAuxId(int chanOrder) {
		return getTimeSeries(chanOrder).getAuxId();
	}

	public ChannelLocator getChannelLocator(int chanOrder) {
		return getTimeSeries(chanOrder).getChannelLocator();
	}

	public String getStationType(int chanOrder) {
		return getTimeSeries(chanOrder).getStationType();
	}

	public int getChannelComp(int chanOrder) {
		return getTimeSeries(chanOrder).getChannelComp();
	}

	public String getChannelCode(int chanOrder) {
		return getTimeSeries(chanOrder).getChannelCode();
	}

	public Location getStationLocation(int chanOrder) {
		return getTimeSeries(chanOrder).getStationLocation();
	}

	public String getCoordSys(int chanOrder) {
		return getTimeSeries(chanOrder).getCoordSys();
	}

	public String getInstrumentType(int chanOrder) {
		return getTimeSeries(chanOrder).getInstrumentType();
	}

	public double getHAng(int chanOrder) {
		return getTimeSeries(chanOrder).getHAng();
	}

	public double getVAng(int chanOrder) {
		return getTimeSeries(chanOrder).getVAng();
	}

	public double getSampleRate(int chanOrder) {
		return getTimeSeries(chanOrder).getSampleRate();
	}

	public void setNetworkCode(int chanOrder, String newNetworkCode) {
		getTimeSeries(chanOrder).setNetworkCode(newNetworkCode);
	}

	public void setStationCode(int chanOrder, String newStationCode) {
		getTimeSeries(chanOrder).setStationCode(newStationCode);
	}

	public void setStationType(int chanOrder, String newStationType) {
		getTimeSeries(chanOrder).setStationType(newStationType);
	}

	public void setAuxId(int chanOrder, String newAuxId) {
		getTimeSeries(chanOrder).setAuxId(newAuxId);
	}

	public void setChannelComp(int chanOrder, int newChannelComp) {
		getTimeSeries(chanOrder).setChannelComp(newChannelComp);
	}

	public void setChannelCode(int chanOrder, String newChannelCode) {
		getTimeSeries(chanOrder).setChannelCode(newChannelCode);
	}

	public void setInstrumentType(int chanOrder, String newInstrumentType) {
		getTimeSeries(chanOrder).setInstrumentType(newInstrumentType);
	}

	public void setStationLocation(int chanOrder, Location newStationlocation) {
		getTimeSeries(chanOrder).setStationLocation(newStationlocation);
	}

	public void setCoordSys(int chanOrder, String newCoordSys) {
		getTimeSeries(chanOrder).setCoordSys(newCoordSys);
	}

	public void setHAng(int chanOrder, double newHAng) {
		getTimeSeries(chanOrder).setHAng(newHAng);
	}

	public void setVAng(int chanOrder, double newVAng) {
		getTimeSeries(chanOrder).setVAng(newVAng);
	}

	public void setSampleRate(int chanOrder, double newSampleRate) {
		getTimeSeries(chanOrder).setSampleRate(newSampleRate);
	}

	public double getCalibFactor(int chanOrder) {
		return getTimeSeries(chanOrder).getCalibFactor();
	}

	public double getCalper(int chanOrder) {
		return getTimeSeries(chanOrder).getCalper();
	}

	public double getScaleFactor(int chanOrder) {
		return getTimeSeries(chanOrder).getScaleFactor();
	}

	public Complex[] getZero(int chanOrder) {
		return getTimeSeries(chanOrder).getZero();
	}

	public Complex[] getPole(int chanOrder) {
		return getTimeSeries(chanOrder).getPole();
	}

	public int getZeroNum(int chanOrder) {
		return getTimeSeries(chanOrder).getZeroNum();
	}

	public int getPoleNum(int chanOrder) {
		return getTimeSeries(chanOrder).getPoleNum();
	}

	public void setCalibFactor(int chanOrder, double newCalibFactor) {
		getTimeSeries(chanOrder).setCalibFactor(newCalibFactor);
	}

	public void setCalper(int chanOrder, double newCalper) {
		getTimeSeries(chanOrder).setCalper(newCalper);
	}

	public void setScaleFactor(int chanOrder, double newScaleFactor) {
		getTimeSeries(chanOrder).setScaleFactor(newScaleFactor);
	}

	public void setZero(int chanOrder, Complex[] newZero) {
		getTimeSeries(chanOrder).setZero(newZero);
	}

	public void setPole(int chanOrder, Complex[] newPole) {
		getTimeSeries(chanOrder).setPole(newPole);
	}

	public void setOriginalType(int chanOrder, int newOriginalType) {
		getTimeSeries(chanOrder).setOriginalType(newOriginalType);
	}

	public int getOriginalType(int chanOrder) {
		return getTimeSeries(chanOrder).getOriginalType();
	}

	public Vector<Phase> getTheoreticPhases(int chanOrder) {
		return getTimeSeries(chanOrder).getTheoreticPhases();
	}

	public void setTheoreticPhases(int chanOrder, Vector<Phase> theoreticPhase) {
		getTimeSeries(chanOrder).setTheoreticPhases(theoreticPhase);
	}

	public Vector<Phase> getAutoPhases(int chanOrder) {
		return getTimeSeries(chanOrder).getAutoPhases();
	}

	public void setAutoPhases(int chanOrder, Vector<Phase> autoPhases) {
		getTimeSeries(chanOrder).setAutoPhases(autoPhases);
	}

	public Vector<Phase> getPhases(int chanOrder) {
		return getTimeSeries(chanOrder).getPhases();
	}

	public void setPhases(int chanOrder, Vector<Phase> thePhases) {
		getTimeSeries(chanOrder).setPhases(thePhases);
	}

	public Vector<Phase> getPhases(String net, String sta, String loc, String chan) {

		ChannelLocator cl = new ChannelLocator(net, sta, loc, chan);
		// Returns null, not an empty vector, when the locator is unknown.
		TimeSeries ts = getTimeSeries(cl);
		if (ts != null) {
			return ts.getPhases();
		} else {
			return null;
		}

	}

	/**
	 * 查找一个通道是否有Phases信息
	 * 
	 * @param chanOrder
	 *            int
	 * @return boolean
	 */
	public boolean hasPhase(int chanOrder) {
		// True when the picked-phase vector holds at least one entry of any kind.
		return !getTimeSeries(chanOrder).getPhases().isEmpty();
	}

	/**
	 * 查找一个台站是否有Phases信息
	 * 
	 * @param networkId
	 * @param stationCode
	 * @return boolean
	 */
	public boolean hasPhase(String networkId, String stationCode) {
		// True as soon as any channel of the station has a picked phase.
		int[] chn = getChanOrder(networkId, stationCode);
		boolean has = false;

		for (int i = 0; i < chn.length; i++) {
			has = !getTimeSeries(chn[i]).getPhases().isEmpty();
			if (has) {
				return has;
			}
		}
		return has;

	}

	public boolean hasPhase(String networkId, String stationCode, String phaseName) {
		// Returns on the first match, with channels searched in list order.
		int[] chn = getChanOrder(networkId, stationCode);

		for (int i = 0; i < chn.length; i++) {
			Vector<Phase> vec = getTimeSeries(chn[i]).getPhases();
			for (Phase p : vec) {
				if (p.getPhaseName().equals(phaseName)) {
					return true;
				}
			}
		}
		return false;

	}

	public Phase getPhase(String networkId, String stationCode, String phaseName) {
		int[] chn = getChanOrder(networkId, stationCode);

		for (int i = 0; i < chn.length; i++) {
			Vector<Phase> vec = getTimeSeries(chn[i]).getPhases();
			for (Phase p : vec) {
				if (p.getPhaseName().equals(phaseName)) {
					return p;
				}
			}
		}
		return null;

	}

	/**
	 * For SAC 窗长必须包含两个幅度极大值点
	 * 
	 * @param chn
	 * @param start
	 * @param end
	 * @return
	 */
	public int getMaxPPCountWithPeriod(int chn, int start, int end, double mean, PeriodBound pb) {
		// If no window passes pb, maxIdx stays at start and maxPer at 0; the final search then
		// covers an empty window and returns start.
		int maxIdx = start;
		double maxAmp = -1;
		int maxPer = 0;

		double[] WDat = getSampData(chn);
		double sr = getSampleRate(chn);
		if (end > WDat.length)
			end = WDat.length;

		for (int i = start; i < end; i++) {
			// The first element of measurePeriod's result is read as a period in seconds, and per
			// turns it into samples: 0.2 s at 100 Hz gives 20.
			double[] par = LocationMath.measurePeriod(WDat, i, start, end, sr, mean);
			int per = (int) (sr * par[0]);
			// Half the peak-to-peak amplitude over one period centred on i.
			double amp = getMaxPPCount(chn, i - per / 2, i + per / 2) / 2;
			if (pb.accept(par) && maxAmp < amp) {
				maxIdx = i;
				maxAmp = amp;
				maxPer = per;
			}
			// Together with the loop's i++, this moves on per/2 + 1 samples (11 for a 20-sample
			// period). A zero period moves on one sample.
			i += per / 2;// 跳过一个周期，不是找到周期就跳过，必须判断他是否是最大值
		}

		// Returns the sample farthest from mean inside the best window.
		return getMaxCountIndex(chn, maxIdx - maxPer / 2, maxIdx + maxPer / 2, mean);
	}

	/**
	 * 定位 偏移均值最大的值
	 * 
	 * @param chn
	 * @param start
	 * @param end
	 * @param mean
	 * @return
	 */
	public int getMaxCountIndex(int chn, int start, int end, double mean) {
		// After clamping, the loop covers start+1 through end-1, so end is exclusive. When start
		// is at or past end, start is returned without a scan.
		double[] WDat = getSampData(chn);
		if (start < 0)
			start = 0;
		if (end < 0)
			end = 0;
		if (end >= WDat.length)
			end = WDat.length - 1;
		if (start >= WDat.length)
			start = WDat.length - 1;

		double max = Math.abs(WDat[start] - mean);
		int imax = start;
		for (int i = start + 1; i < end; i++) {
			if (max < Math.abs(WDat[i] - mean)) {
				max = Math.abs(WDat[i] - mean);
				imax = i;
			}
		}
		return imax;
	}

	/**
	 * SAC fortran Code
	 * 
	 * @param start
	 *            起始点
	 * @param end
	 *            结束点
	 * @return 窗口内波形幅度(最大值-最小值)
	 */
	public double getMaxPPCount(int chn, int start, int end) {
		// end is clamped to length-1 and excluded, so the final sample of the trace never enters
		// the window; an empty window returns 0.
		double[] WDat = getSampData(chn);
		if (start < 0)
			start = 0;
		if (end < 0)
			end = 0;
		if (end >= WDat.length)
			end = WDat.length - 1;
		if (start >= WDat.length)
			start = WDat.length - 1;

		int minIndex, maxIndex;
		minIndex = maxIndex = start;
		for (int i = start; i < end; i++) {
			// A sample below the current minimum becomes the new minimum; otherwise it may raise
			// the maximum. Example: 3, 1, 5 gives minimum 1, maximum 5 and a result of 4.
			if (WDat[minIndex] <= WDat[i]) {
				if (WDat[maxIndex] <= WDat[i]) {
					maxIndex = i;
				}
			} else {
				minIndex = i;
			}
		}

		return WDat[maxIndex] - WDat[minIndex];
	}

	/**
	 * 得到 从start 到end平均，但不超过通道时间长度
	 * 
	 * @param chn
	 * @param start
	 *            起始点
	 * @param end
	 *            结束点
	 * @return
	 */
	public double getMean(int chn, int start, int end) {
		// Count is the sample total rebuilt as rate times length, truncated to an int. The sum
		// stops at the smaller of end and Count, and here end may reach length. Example: start 0
		// and end 200 average 200 samples; a stopping point equal to start divides 0 by 0 and
		// gives NaN.
		double sum = 0;
		double[] WDat = getSampData(chn);
		if (start < 0)
			start = 0;
		if (end < 0)
			end = 0;
		if (end >= WDat.length)
			end = WDat.length;
		if (start >= WDat.length)
			start = WDat.length - 1;

		double srate = getSampleRate(chn);
		int Count = (int) (srate * getTRL(chn));
		int min = Math.min(end, Count);
		for (int i = start; i < min; i++) {
			sum += WDat[i];
		}

		return sum / (min - start);
	}

	public Phase getPhase(int chn, String phaseName) {
		// Searches picked phases only; getTheoreticPhase searches the theoretical vector instead.
		Vector<Phase> vec = getTimeSeries(chn).getPhases();
		for (Phase p : vec) {
			if (p.getPhaseName().equals(phaseName)) {
				return p;
			}
		}
		return null;
	}

	public Phase getTheoreticPhase(int chn, String phaseName) {
		Vector<Phase> vec = getTimeSeries(chn).getTheoreticPhases();
		for (Phase p : vec) {
			if (p.getPhaseName().equals(phaseName)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * 移出所有名字为phaseName的震相
	 */
	public void removePhase(String phaseName) {
		for (int chn = 0; chn < TCN; chn++) {

			Vector<Phase> phs = getPhases(chn);
			// The iterator's remove lets entries be dropped while the vector is walked.
			Iterator<Phase> it = phs.iterator();
			while (it.hasNext()) {
				Phase ph = it.next();
				if (ph.getPhaseName().equals(phaseName)) {
					it.remove();
				}
			}
		}
	}

	/**
	 * 移出指定台站的所有震相
	 */
	public void removeStationPhases(String net, String sta) {
		// Clears the picked phases of every channel of the station; theoretical phases stay.
		int[] chans = getChanOrder(net, sta);
		for (int i = 0; i < chans.length; i++) {
			getPhases(chans[i]).clear();
		}
	}

	/**
	 * 台站计算震相中残差的绝对最大值
	 * 
	 * @param networkId
	 * @param stationCode
	 * @return
	 */
	public float getMaxRes(String networkId, String stationCode) {

		// Only type-0 phases count, and a station with none reports 0.
		int[] chn = getChanOrder(networkId, stationCode);
		float max = 0;
		for (int i = 0; i < chn.length; i++) {
			Vector<Phase> phs = getPhases(chn[i]);
			for (Phase p : phs) {
				if (p.getPhaType() == 0) {
					if (max < Math.abs(p.getResi())) {
						max = Math.abs(p.getResi());
					}
				}
			}
		}
		return max;
	}

	// 以下处理理论震相

	private ComputedTravelTime ctt = null;

	/**
	 * 根据给定的模型名称获取理论走时
	 * 
	 * @param pha
	 *            震相名称
	 * @param delta
	 *            震中距
	 * @param depth
	 *            震源深度
	 * @return 理论走时
	 */
	public double getTheoreticTravelTime(String pha, double delta, double depth) {
		// ctt must already be set by a model-taking overload, prepareTheoreticPhases or the copy
		// constructor. The table's -1 for no arrival becomes NaN.
		double travelTime = ctt.calTravelTime(depth, delta, pha);
		if (travelTime == -1) {
			travelTime = Double.NaN;
		}
		return travelTime;
	}

	/**
	 * 根据给定的模型名称获取理论走时
	 * 
	 * @param pha
	 *            震相名称
	 * @param delta
	 *            震中距
	 * @param depth
	 *            震源深度
	 * @param model
	 *            模型名称
	 * @return 理论走时
	 */
	public double getTheoreticTravelTime(String pha, double delta, double depth, String model) {
		// Builds or reuses the table for model first (see setComputedTravelTime), then computes
		// from distance and depth.
		setComputedTravelTime(model);
		return getTheoreticTravelTime(pha, delta, depth);
	}

	/**
	 * 求理论走时
	 * 
	 * @param netSta
	 *            net/sta
	 * @param pha
	 *            震相名称
	 * @param s_depth
	 *            震源深度
	 * @param otime
	 *            发震时刻
	 * @return 理论走时
	 */
	public double getTheoreticTravelTime(String netSta, String pha, double s_lat, double s_lon, double s_depth,
			java.util.Date otime, String model) {
		setComputedTravelTime(model);

		// netSta must have the form "net/sta"; it is split at the first '/'.
		int idx = netSta.indexOf('/');
		String net = netSta.substring(0, idx);
		String stn = netSta.substring(idx + 1);

		int[] chn = getChanOrder(net, stn);

		if (chn == null || chn.length == 0) {
			return Double.NaN;
		}

		// The station's first channel supplies the station coordinates.
		int c = chn[0];

		double staLat = getStationLocation(c).getLatitude();
		double staLon = getStationLocation(c).getLongtitude();
		double staAlt = getStationLocation(c).getAltitude();

		// For this model the latitude slot carries the value from findStationIndex, and longitude
		// and altitude are zero.
		if (model.equals("TTTChuanDian")) {
			TTTChuanDian ttc = (TTTChuanDian) ctt;
			staLat = ttc.findStationIndex(net, stn);
			staLon = 0;
			staAlt = 0;
		}

		double srcCoordinate[] = { s_lat, s_lon, s_depth };
		double stnCoordinate[] = { staLat, staLon, staAlt };

		double travelTime = ctt.calTravelTime(srcCoordinate, stnCoordinate, pha);
		if (travelTime == -1) {
			travelTime = Double.NaN;
		}
		return travelTime;
	}

	public void generateTheoreticPhase(String[] netSta, String[] phaList, double s_lat, double s_lon, double s_depth,
			java.util.Date otime, String model, boolean onlyShowFirstPS) {

		// For each station the first channel gets freshly computed phases, and each other channel
		// of that station gets clones with offsets for its own start time. setComputedTravelTime
		// runs first so ctt matches model.
		setComputedTravelTime(model);

		double srcCoordinate[] = { s_lat, s_lon, s_depth };

		Vector<PH_TT> vecP = new Vector<PH_TT>(4);
		Vector<PH_TT> vecS = new Vector<PH_TT>(4);

		for (int s = 0; s < netSta.length; s++) {
			int idx = netSta[s].indexOf('/');
			String net = netSta[s].substring(0, idx);
			String stn = netSta[s].substring(idx + 1);

			int[] chn = getChanOrder(net, stn);
			for (int i = 0; i < chn.length; i++) {
				int c = chn[i];
				if (i == 0) {
					// Check valid phase name (delta)
					double staLat = getStationLocation(c).getLatitude();
					double staLon = getStationLocation(c).getLongtitude();
					double staAlt = getStationLocation(c).getAltitude();
					// delta, the great-circle distance from SphereUtil, is used only to filter
					// phase names below; the travel time itself comes from the coordinate arrays.
					double delta = SphereUtil.distOnSphere(s_lat, s_lon, staLat, staLon);

					if (model.equals("TTTChuanDian")) {
						TTTChuanDian ttc = (TTTChuanDian) ctt;
						staLat = ttc.findStationIndex(net, stn);
						staLon = 0;
						staAlt = 0;
					}

					double stnCoordinate[] = { staLat, staLon, staAlt };

					Vector<Phase> vec = getTheoreticPhases(c);
					// The channel's theoretical phases are cleared before they are regenerated, so
					// each call replaces the previous set instead of adding to it.
					vec.clear();

					Phase phase = null;

					int addP = 0, addS = 0;
					vecP.clear();
					vecS.clear();

					for (String phaName : phaList) {
						// Skips phases outside their distance ranges: Pn/Sn above 10, p/s and
						// Pg/Sg above 9, PP below 28, PKP below 145, PKIKP below 115, PKiKP below
						// 105. This test lets every other name through.
						if ((delta > 10 && (phaName.equals("Pn") || phaName.equals("Sn")))
								|| (delta > 9 && (phaName.equals("p") || phaName.equals("s")))
								|| (delta > 9 && (phaName.equals("Pg") || phaName.equals("Sg")))

								|| (delta < 28 && (phaName.equals("PP")))
								|| delta < 145 && (phaName.equals("PKP"))
								|| delta < 115 && (phaName.equals("PKIKP"))
								|| delta < 105 && (phaName.equals("PKiKP"))

						) {
							continue;
						}
						double travelTime = ctt.calTravelTime(srcCoordinate, stnCoordinate, phaName);

						// Both -1 and NaN mean there is no arrival for this distance and depth.
						if (Double.isNaN(travelTime) || travelTime == -1) {
							continue;
						}

						// Diffracted phases are dropped from a distance of 110 on.
						if (delta >= 110 && phaName.endsWith("diff")) {
							continue;
						}

						if (onlyShowFirstPS) {
							// Collecting stops once both counts exceed 3, that is after at least
							// four P and four S phases. Names starting with p or P count as P and
							// names starting with s or S as S; in this mode any other name is
							// dropped.
							if (addP > 3 && addS > 3) {
								break;
							}
							if (phaName.startsWith("P") || phaName.startsWith("p")) {
								addP++;

								vecP.add(new PH_TT(phaName, travelTime));
							}
							if (phaName.startsWith("S") || phaName.startsWith("s")) {

								addS++;
								vecS.add(new PH_TT(phaName, travelTime));
							}

						} else {
							// Without the filter, every surviving phase goes into vecP whatever
							// its first letter.
							vecP.add(new PH_TT(phaName, travelTime));
						}
					}

					// Sorting in PH_TT order leaves the earliest P and the earliest S as the only
					// entries of vecP. Example: P 30.1, Pn 29.8 and S 52.0 leave Pn and S.
					if (onlyShowFirstPS) {
						Collections.sort(vecP);
						Collections.sort(vecS);

						if (!vecP.isEmpty()) {
							PH_TT e = vecP.get(0);
							vecP.clear();
							vecP.add(e);
						}

						if (!vecS.isEmpty()) {
							vecP.add(vecS.get(0));
						}
					}

					for (PH_TT e : vecP) {
						String phaName = e.ph;
						double travelTime = e.tt;

						phase = new Phase();

						phase.setPhaseName(phaName);
						phase.setNetCode(getNetworkCode(c));
						phase.setStationCode(stn);
						phase.setLocId(getAuxId(c));
						phase.setChanCode(getChannelCode(c));
						phase.setBelongedChannelID(0);
						phase.setInstrumentName(getInstrumentType(c));

						// Phase time is origin time plus travel time: 10:00:00.000 plus 12.34 s
						// gives 10:00:12.340.
						long date = otime.getTime() + (long) (travelTime * 1000);
						phase.setPhaseTime(new java.util.Date(date));

						// Offset in samples from the trace start. With the trace starting at
						// 10:00:05.000 and 100 Hz the offset is 7.34 × 100 = 734; it is negative
						// when the phase comes before the trace.
						phase.offset = (int) (((phase.getPhaseTime().getTime() - getArrivalTime(c).getTime()) / 1000.0)
								* getSampleRate(c));
						phase.setWeight(0);
						phase.setProcessType('T');

						// SNR uses a 5 s window and is tried only for positive offsets;
						// signal_noise_ratio still returns -1 when that window leaves the trace.
						if (phase.offset > 0) {
							double[] dz = getSampData(c);
							int len = (int) (5 * getSampleRate(c));
							double sn = signal_noise_ratio(dz, phase.offset, len);
							phase.setSnr(sn);
						}

						// Guards against a name listed twice in phaList. vec was cleared above, so
						// phases from earlier calls play no part.
						boolean found = false;
						for (Enumeration<Phase> enu = vec.elements(); enu.hasMoreElements();) {
							Phase phs = enu.nextElement();
							if (phs.getPhaseName().equals(phase.getPhaseName())
									&& phs.getProcessType() == 'T') {
								found = true;
								break;
							}
						}
						if (!found)
							vec.add(phase);
					}

				} else {
					// Later channels copy the first channel's phases, which the i == 0 branch has
					// already filled. Each clone's offset is recomputed from this channel's own
					// start time and sample rate.
					Vector<Phase> vec0 = getTheoreticPhases(chn[0]);
					Vector<Phase> vec = getTheoreticPhases(c);
					vec.clear();
					Phase cp;
					for (Phase p : vec0) {
						cp = (Phase) p.clone();
						cp.offset = (int) (((cp.getPhaseTime().getTime() - getArrivalTime(c).getTime()) / 1000.0)
								* getSampleRate(c));
						vec.add(cp);
					}

				}
			}

		}
	}

	public Vector<ChannelLocator> getNoDataChannel() {
		return noDataChannel;
	}

	public boolean isCleanNodataChannel() {
		return cleanNodataChannel;
	}

	public void setCleanNodataChannel(boolean cleanNodataChannel) {
		this.cleanNodataChannel = cleanNodataChannel;
	}

	/**
	 * Sort and align modes written to the static WaveFormSortType; prepareStationDelta sets
	 * SORT_DELTA.
	 */
	public final static int SORT_DELTA = 0;
	public final static int SORT_P_ARRIVAL = 1;
	public final static int SORT_STATION_NAME = 2;
	public final static int SORT_STATION_NUM = 3;
	public final static int SORT_AZIMUTH = 4;
	public final static int SORT_RES = 5;
	public final static int SORT_LAT_LON = 6;
	public final static int SORT_LON_LAT = 7;

	public final static int ALIGN_P = 8;
	public final static int ALIGN_S = 9;

	public static int WaveFormSortType = -1;

	/**
	 * Static, so every EvtData instance shares one source. prepareStationDelta replaces it, and
	 * prepareTheoreticPhases and shiftTheoreticPhase read it.
	 */
	public static SourceParam source = null;// 全局普遍性参数
	public static EvtData thisEvtData = null;

	public synchronized boolean add(int chanOrder, Date newArrival, MiniSeedRecordDouble mrd) {
		// Passes a miniSEED record to the channel's series and returns that series' result.
		return getTimeSeries(chanOrder).add(newArrival, mrd);
	}

	public synchronized void prepareStationDelta(double lat, double lon, java.util.Date otime) {
		// Replaces the shared source with the given epicentre and origin time; depth keeps
		// SourceParam's default. It then stores distance and azimuth on each channel's Location.
		source = new SourceParam();
		source.setLat(lat);
		source.setLon(lon);
		source.setOriginTime(otime);

		SphereUtil.DELTAI deltai = null;
		String sta_net;
		String prev_sta_net = "";

		for (int i = 0; i < TCN; i++) {
			Location loc = getStationLocation(i);
			sta_net = getStationCode(i) + getNetworkCode(i);

			// Distance and azimuth are computed once per consecutive run of a station's channels
			// and reused for the rest of the run. A station whose channels are not adjacent is
			// computed again.
			if (!prev_sta_net.equals(sta_net)) {
				deltai = SphereUtil.deltai(source.getLat(), source.getLon(), loc.getLatitude(), loc.getLongtitude());
				prev_sta_net = sta_net;
			}

			loc.setDelta(deltai.delta);
			loc.setAzimuth(deltai.az1);
		}
		// Sets the global sort mode, which every event sees because the field is static.
		EvtData.WaveFormSortType = SORT_DELTA;
	}

	public synchronized void prepareStationDelta(int chn) {
		// Uses one channel's station as the source point, with no origin time set.
		source = new SourceParam();
		Location theLoc = getStationLocation(chn);
		source.setLat(theLoc.getLatitude());
		source.setLon(theLoc.getLongtitude());

		SphereUtil.DELTAI deltai = null;
		String sta_net;
		String prev_sta_net = "";

		for (int i = 0; i < TCN; i++) {
			Location loc = getStationLocation(i);
			sta_net = getStationCode(i) + getNetworkCode(i);

			if (!prev_sta_net.equals(sta_net)) {
				deltai = SphereUtil.deltai(source.getLat(), source.getLon(), loc.getLatitude(), loc.getLongtitude());
				prev_sta_net = sta_net;
			}

			loc.setDelta(deltai.delta);
			loc.setAzimuth(deltai.az1);
		}
		EvtData.WaveFormSortType = SORT_DELTA;

	}

	public synchronized void cleanAllPhases() {
		// Clears the picked phases of every channel; theoretical phases are untouched.
		for (int i = 0; i < TCN; i++) {
			getPhases(i).clear();
		}
	}

	public synchronized void cleanAllPhases(char type) {
		// Removes only phases whose process type equals type, for instance 'T'.
		for (int i = 0; i < TCN; i++) {

			Iterator<Phase> it = getPhases(i).iterator();
			while (it.hasNext()) {
				Phase p = it.next();
				if (p.getProcessType() == type) {
					it.remove();
				}

			}
		}
	}

	public synchronized void prepareTheoreticPhases(String model) {
		String[] phaList = new String[] { "P", "S", "Pn", "Sn", "Pg", "Sg", "p", "s", "Pdiff", "Sdiff", "PKiKP",
				"PKIKP", "PKP", "PP"

		};

		// Default phase list. With onlyShowFirstPS set, only the first P and first S per station
		// are kept.
		prepareTheoreticPhases(model, phaList, true);
	}

	public synchronized void prepareTheoreticPhases(String model, String[] phaList, boolean onlyShowFirstPS) {
		// Does nothing until prepareStationDelta has set the shared source.
		if (source == null)
			return;

		SphereUtil.DELTAI deltai = null;
		String sta_net;
		String prev_sta_net = "";

		for (int i = 0; i < TCN; i++) {
			Location loc = getStationLocation(i);
			sta_net = getStationCode(i) + getNetworkCode(i);

			if (!prev_sta_net.equals(sta_net)) {
				deltai = SphereUtil.deltai(source.getLat(), source.getLon(), loc.getLatitude(), loc.getLongtitude());
				prev_sta_net = sta_net;
			}

			loc.setDelta(deltai.delta);
			loc.setAzimuth(deltai.az1);

			// Also stores each station's largest absolute residual on its Location.
			loc.setMaxResi(getMaxRes(getNetworkCode(i), getStationCode(i)));
		}
		SourceParam s = source;

		double depth = s.getDepth();
		// Depths outside 0 to 1000 are replaced by 0 before the table is queried.
		if (depth < 0 || depth > 1000)
			depth = 0;

		generateTheoreticPhase(getAllNetStation(), phaList, s.getLat(), s.getLon(), depth, s.getOriginTime(), model,
				onlyShowFirstPS);
	}

	/**
	 * 设置chanData对应多层模型参数
	 * 
	 * @param model
	 */
	private void setComputedTravelTime(String model) {

		// Each call builds a new table, except for IASPEI91, which keeps the current one whenever
		// ctt is already a NetCDFTable.
		if (model.equals("TTTDing")) {
			ctt = new TTTDingNative();// 空间变化模型,使用多层方式短边/长边 走时表
		} else if (model.equals("TTTChuanDian")) {
			// The station list file is written before TTTChuanDian is constructed and initialised.
			generateChuanDianStationList(this);
			ctt = new TTTChuanDian();
			TTTChuanDian.init();
		} else if (model.equals("IASPEI91")) {
			if (!(ctt instanceof NetCDFTable)) {
				NetCDFTable lst = new NetCDFTable();
				lst.setInterpolate(false);
				// The path is relative to the working directory.
				lst.setup_tttables("../lib/nc/iasp91.nc");
				ctt = lst;
			}
		} else if (model.equals("Micro")) {
			ctt = new MicroEvtLoc();// 非空间变化模型 走时表
		} else {
			// Any other model name is passed to TauPToolkit as its model.
			ctt = new TauPToolkit(model);// 非空间变化模型 走时表
		}
	}

	public static void generateChuanDianStationList(EvtData evtData) {

		String staFileName = "../lib/chuandian/sy_station.txt";

		File staFile = new File(staFileName);
		// Writes nothing when the target directory is missing; the relative path resolves against
		// the working directory.
		if (!staFile.getParentFile().exists())
			return;

		Hashtable<String, Location> tbl = new Hashtable<String, Location>(256);
		Vector<String> stnList = new Vector<String>(16);
		for (int i = 0; i < evtData.TCN; i++) {
			// The key is network then station with no separator. When a station has several
			// channels, the last channel's location is the one kept in tbl.
			String key = evtData.getNetworkCode(i) + evtData.getStationCode(i);
			if (!stnList.contains(key)) {
				stnList.add(key);
			}
			Location loc = evtData.getStationLocation(i);
			tbl.put(key, loc);

		}

		Collections.sort(stnList);

		try {
			PrintWriter pw = new PrintWriter(new FileWriter(staFileName));
			// The header line holds the station count and 0.
			pw.printf("%d %d\n", tbl.size(), 0);
			Location loc ;
			String key;
			
			for (Enumeration<String> vec = stnList.elements(); vec.hasMoreElements();) {
				key =  vec.nextElement();
				loc = tbl.get(key);
				// One line per station in sorted key order. Altitude is multiplied by 1000 and
				// truncated (0.5 gives 500), and the key fills the first and the last three
				// columns.
				pw.printf("%6s %9.5f  %10.5f %4d %6s %6s %6s\n", key, loc.lat, loc.lon, (int) (loc.alt * 1000), key,
						key, key);
			}
			pw.close();
		} catch (IOException io) {
			logger.warn(io.getMessage(), io);
		}

	}

	/**
	 * 确定指定台站在某段时间内是否含有大量的零点
	 * 
	 * @return true:表示连续20个采样点接近零
	 */
	public boolean hasGapsData(int chn, int start, int end) {
		// True on 20 consecutive samples with absolute value below 1; a larger sample restarts the
		// count. Indices are not checked, so start must be at least 0 and end at most the length;
		// the pickers ensure this by testing SNR first.
		int count = 0;
		double[] wDat = getSampData(chn);

		for (int i = start; i < end; i++) {
			if (Math.abs(wDat[i]) < 1) {
				count++;
			} else {
				count = 0;
			}

			if (count == 20) {

				return true;
			}
		}
		return false;
	}

	/**
	 * 判断数据是否存在削顶，防止假的初动出现
	 * 
	 * @return true:表示数据饱和
	 */
	public boolean hasClippingData(int chn, int start, int end) {
		// The threshold is 0.85 × 2^23 truncated to 7130316. Any sample whose magnitude exceeds it
		// counts as clipped.
		int MAX_COUNT = (int) (Math.pow(2, 23) * 0.85);
		double[] wDat = getSampData(chn);
		for (int i = start; i < end; i++) {
			if (Math.abs(wDat[i]) > MAX_COUNT) {
				return true;
			}
		}
		return false;
	}

	public void autoAdjustPick() {

		for (int chn = 0; chn < TCN; chn++) {
			Vector<Phase> vec = getPhases(chn);
			// Sorts the channel's live vector in Phase's natural order, so the first matching
			// entry is the one refined.
			Collections.sort(vec);
			String phName = null;
			for (Phase ph : vec) {
				// Refines the first non-theoretical type-0 phase whose name starts with "P".
				if (ph.getPhaType() == 0 && ph.getProcessType() != 'T'
						&& ph.getPhaseName().startsWith("P")) {
					phName = ph.getPhaseName();
					break;
				}
			}

			if (phName != null) {
				autoAdjustPick(phName, chn);
			}
		}
	}

	/**
	 * 只对自动和手动拾取的震相有用。自动调整参数需要详细研究
	 * 
	 * @param phName
	 * @param chn
	 */
	public void autoAdjustPick(String phName, int chn) {

		// The matching phase is removed, refined and appended again, so it ends up last in the
		// vector. Theoretical phases are never chosen.
		Enumeration<Phase> vectEnum = getPhases(chn).elements();
		Phase phase = null;
		while (vectEnum.hasMoreElements()) {
			Phase candidate = vectEnum.nextElement();
			if (candidate.getPhaseName().equals(phName) && candidate.getProcessType() != 'T') {
				phase = candidate;
				getPhases(chn).removeElement(phase);
				break;
			}
		}
		if (phase == null) {
			return;
		}

		logger.info(String.format("User pick offset: %d", phase.offset));

		phase.offset = autoAdjustPick(phase.offset, chn);

		int sr = (int) Math.round(getSampleRate(chn));
		// Time is trace start plus offset·1000/sr ms with sr rounded to an int: offset 1234 at 100
		// Hz adds 12340 ms.
		long date = getArrivalTime(chn).getTime() + phase.offset * 1000L / sr;
		phase.setPhaseTime(new java.util.Date(date));
		phase.setBackAzimuth(-99999);

		getPhases(chn).addElement(phase);
	}

	/**
	 * 自动拾取优化
	 * 
	 * @param offset
	 * @param chn
	 * @return
	 */
	public int autoAdjustPick(int offset, int chn) {
		int sr = (int) Math.round(getSampleRate(chn));
		double[] v = getSampData(chn);
		// The search window is 20 s centred on offset, since range is 10 s in samples (1000 at 100
		// Hz). A window that runs past the end leaves offset unchanged.
		int range = sr * 10;
		int off = offset - range;

		if (off < 0)
			off = 0;

		int len = 2 * range;
		if (off + len > v.length)
			return offset;
		// 使用原始信号尽快找到AIC突变点，做带通滤波，然后再找一次
		int rawIdx = AICPicker.pick(v, off, len);

		double fp1 = 0.7;
		// Band-pass from 0.7 Hz up to 8 Hz or the Nyquist frequency, whichever is lower.
		double fp2 = Math.min(8, sr / 2.0);

		Filter flt[] = ButterFilter.getButterFilter(sr, 1, "BP", 2, fp1, fp2);

		double vv[] = new double[len];
		System.arraycopy(v, off, vv, 0, len);
		// The window is demeaned and tapered over 10% at each end. The second AIC search skips
		// those tapered tenths (tp_off), and off is added back to give a position in v.
		vv = ArrayMath.add(vv, -ArrayMath.mean(vv));

		Numeric.taper(vv, len, 0.1);
		int tp_off = (int) (0.1 * len);

		double vvv[] = flt[0].filter(vv);
		int fltIdx = off + AICPicker.pick(vvv, tp_off, len - 2 * tp_off);

		int idx = fltIdx;

		// SNR with a 1 s window at the raw pick.
		double snr = signal_noise_ratio(v, rawIdx, sr);

		int cz = 0;

		// The raw pick replaces the filtered one only when it is earlier, SNR exceeds 3, the two
		// are under 5 s apart, and the raw data crosses its local mean fewer than three times
		// between them. Example at 100 Hz: raw 1500, filtered 1620 (1.2 s), SNR 4.5 and two
		// crossings, so 1500 is kept.
		if (rawIdx < fltIdx && snr > 3 && ((float) (fltIdx - rawIdx)) / (float) sr < 5) {
			// 以原始数据为判断对象，确定古怪的AIC还是可信的
			// 看在范围内是否有直流偏移的点
			off = rawIdx - range;
			if (off < 0)
				off = 0;

			if (off + len > v.length) // 波形数据不够长
				len = v.length - off;

			vv = new double[len];
			System.arraycopy(v, off, vv, 0, len);
			// The mean covers up to 20 s starting 10 s before the raw pick, shortened at the trace
			// end.
			double mean = ArrayMath.mean(vv);

			for (int j = rawIdx; j < fltIdx; j++) {
				// 统计中心化的点和后一个点成负的乘积
				if ((v[j] - mean) * (v[j + 1] - mean) < 0)
					cz++;
			}

			if (cz < 3) {
				idx = rawIdx;
			}

		}

		logger.info(
				String.format("AIC found offset: best=%d  raw=%d  filt=%d diff=%.2f snr=%.1f cz=%d for %s", idx,
						rawIdx, fltIdx, ((float) (fltIdx - rawIdx)) / (float) sr, snr, cz, getChannelLocator(chn)));

		// An index of -1 leaves the caller's offset in place.
		if (idx != -1) {
			offset = idx;
		}

		return offset;

	}

	public static double signal_noise_ratio(double[] x, int r0, int winlen) {
		if (x == null)
			return -1;

		// Needs winlen samples on each side: r0-winlen must be at least 0 and r0+winlen must be
		// below the length, otherwise the result is -1.
		if (r0 - winlen < 0 || r0 + winlen >= x.length)
			return -1;

		// The baseline is the mean of the winlen samples ending at r0, x[r0-winlen+1] through
		// x[r0].
		double mean = 0.0;
		int i;
		for (i = 0; i < winlen; i++)
			mean += x[r0 - i];
		mean /= winlen;

		double f;
		double signal = 0.0;
		double noise = 0.0;
		// Noise is the summed absolute deviation over those samples, signal the same over x[r0]
		// through x[r0+winlen-1], both measured against the baseline; x[r0] is in both. Example
		// with winlen 3: before 1,-1,0 and after 0,6,-6 give noise 2, signal 12 and a ratio of 6.
		for (i = 0; i < winlen; i++) {
			f = x[r0 - i] - mean;
			noise += Math.abs(f);

			f = x[r0 + i] - mean;
			signal += Math.abs(f);
		}

		// A flat baseline window gives -1 instead of a division by zero.
		return (noise == 0.0) ? -1 : (signal / noise);

	}

	public void autoPicker(boolean multiPhase) {

		boolean fp5 = true;

		if (fp5) {

			pickerFP5(multiPhase);

		} else {
			Vector<String> ns = new Vector<String>(64);

			for (int chn = 0; chn < TCN; chn++) {

				if (getChannelCode(chn).endsWith("Z")) {
					String key = getStationCode(chn) + "." + getNetworkCode(chn);
					if (!ns.contains(key)) {
						ns.add(key);
						pickerStaLta(chn);
					}
				}
			}
			autoAdjustPick();
		}

	}

	public void pickerStaLta(int chn) {
		int SNR_WLEN = 5;
		int sr = (int) Math.round(getSampleRate(chn));
		double dt = 1.0 / getSampleRate(chn);
		double[] dz = getSampData(chn);

		// The mean is removed from dz before both filters; remove_mean works on the array it is
		// given.
		ARAICPicker.remove_mean(dz, dz.length);

		double fp1 = ARAICPicker.BPF_CO1;
		// The upper corner is capped at sr/2 in integer division: 25 Hz gives 12.
		double fp2 = Math.min(ARAICPicker.BPF_CO2, sr / 2);

		Filter[] staltaFlt = ButterFilter.getButterFilter(sr, 1, "BP", 4, fp1, fp2);

		double[] f_dz = staltaFlt[0].filter(dz);

		STALTA stalta = new STALTA(true, sr);

		int r0_detect = stalta.detect_stalta(f_dz, f_dz.length, dt);

		// r0_detect 0 means STA/LTA did not trigger.
		if (r0_detect == 0) {
			logger.info(String.format("%s could not trig!", getChannelLocator(chn)));
			return;
		}

		// ----------------------------------------------------------------
		// apply a bandpass filter to the data, this is only used during the
		// onset time estimation
		// ----------------------------------------------------------------
		fp1 = ARAICPicker.PP_CF1;
		fp2 = Math.min(ARAICPicker.PP_CF2, sr / 2);

		Filter[] aicFlt = ButterFilter.getButterFilter(sr, 1, "BP", 4, fp1, fp2);

		// A second band-pass with its own corners feeds the onset estimate and overwrites the
		// detection filter's output.
		f_dz = aicFlt[0].filter(dz);

		// ----------------------------------------------------------------
		// estimate the signal to noise ratio of the observed data
		// ---------------------------------------------------------------
		double sn = signal_noise_ratio(f_dz, r0_detect, (int) (5.0 / dt));

		// ----------------------------------------------------------------
		// now apply the approximate picker
		// ---------------------------------------------------------------
		ARAICPicker araicPicker = new ARAICPicker();
		// --进行ARAIC/AIC 运算，p波自动拾取
		int r0_pick = araicPicker.araic(f_dz, r0_detect, dt, f_dz.length);

		// ----------------------------------------------------------------
		// calculate the signal to noise ratio of the non-filtered original
		// data
		// ----------------------------------------------------------------
		int len = (int) (5.0 / dt);
		double sn0 = signal_noise_ratio(dz, r0_pick, len);

		// sn0 is tested first, so hasGapsData only gets a window already known to lie inside the
		// trace.
		if (sn0 < 0 || hasGapsData(chn, r0_pick - len, r0_pick + len)) {
			logger.info(String.format("%s could not trig!", getChannelLocator(chn)));
			return;
		}

		logger.info(String.format(
				"%s: STA/LTA onset estimate at %d, SNR(bpf) %.1f; " + "ARAIC at %d, SNR(raw) %.1f",
				getChannelLocator(chn), r0_detect, sn, r0_pick, sn0));

		// ---------------------------------------------------------------
		// determine the first onset estimate based on the main onset
		// decision criterion
		// --------------------------------------------------------------
		String phName = "P";

		// Earlier non-theoretical P picks on this channel are removed, so only the new pick
		// remains.
		Iterator<Phase> it = getPhases(chn).iterator();
		Phase phase = null;
		while (it.hasNext()) {
			phase = it.next();
			if (phase.getPhaseName().equals(phName) && phase.getProcessType() != 'T') {
				it.remove();
			}

		}

		phase = new Phase();
		phase.setPhaseName(phName);
		phase.setNetCode(getNetworkCode(chn));
		phase.setStationCode(getStationCode(chn));
		phase.setLocId(getAuxId(chn));
		phase.setChanCode(getChannelCode(chn));
		phase.setBelongedChannelID(toComp(chn) - 1);
		phase.setRecType(getOriginalType(chn));
		phase.setInstrumentName(getInstrumentType(chn));

		phase.setPhaType(0);

		phase.setBackAzimuth(-99999);
		phase.offset = r0_pick;

		long date = getArrivalTime(chn).getTime() + phase.offset * 1000L / sr;
		phase.setPhaseTime(new java.util.Date(date));

		phase.setSnr(sn0);

		getPhases(chn).addElement(phase);

	}

	public void pickerFP5(boolean multiPhase) {
		long now = System.currentTimeMillis();

		int SNR_WLEN = 5;

		Vector<Integer> vecChn = new Vector<Integer>(16);
		Vector<String> ns = new Vector<String>(64);

		// One vertical channel (code ending in "Z") per station is picked: the first one found in
		// list order.
		for (int chn = 0; chn < TCN; chn++) {

			if (getChannelCode(chn).endsWith("Z")) {
				String key = getStationCode(chn) + "." + getNetworkCode(chn);
				if (!ns.contains(key)) {
					ns.add(key);
					vecChn.add(chn);

				}
			}
		}

		int size = vecChn.size();
		int ncpu = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();

		// Channels go in batches of ncpu: n = ceil(size/ncpu), so 10 channels on 4 processors run
		// as batches of 4, 4 and 2. futurePD is reused for every batch and indexed by k.
		int n = size / ncpu;
		if (size % ncpu != 0) {
			n++;
		}
		ExecutorService pool = Executors.newFixedThreadPool(ncpu);

		int idx;
		Future[] futurePD = new Future[ncpu];
		for (int i = 0; i < n; i++) {
			int k = 0;
			int ncount = 0;
			for (k = 0; k < ncpu; k++) {
				idx = i * ncpu + k;
				if (idx >= size) {
					break;
				}

				int chn = vecChn.get(idx);
				double dt = 1.0 / getSampleRate(chn);
				double dz[] = getSampData(chn);

				// ltw is 500 samples expressed in seconds; the other FP5 parameters are fixed.
				double ltw = 500.0 * dt;
				double s1 = 10.0, s2 = 10.0;
				double tUpEvent = 0.5, filterWin = 5.0;

				FilterPicker5.CallFP5 callFP5 = new FilterPicker5.CallFP5(chn, dt, dz, ltw, s1, s2, tUpEvent,
						filterWin, !multiPhase);

				futurePD[k] = pool.submit(callFP5);

				ncount++;
			}

			// Each batch's futures are collected in submission order before the next batch is
			// submitted, so at most ncpu picks run at once.
			try {
				for (int j = 0; j < ncount; j++) {
					FilterPicker5.PD PD1 = (FilterPicker5.PD) futurePD[j].get();
					int chn = PD1.chn;
					final double dt = 1.0 / getSampleRate(chn);
					final int sr = (int) Math.round(getSampleRate(chn));

					double[] dz = getSampData(chn);

					String phName = "P";

					Iterator<Phase> it = getPhases(chn).iterator();
					Phase phase = null;
					while (it.hasNext()) {
						phase = it.next();
						if (phase.getPhaseName().equals(phName) && phase.getProcessType() != 'T') {
							it.remove();
						}
					}

					for (PickData pd : PD1.pd) {
						phase = new Phase();

						phase.setPhaseName(phName);
						phase.setNetCode(getNetworkCode(chn));
						phase.setStationCode(getStationCode(chn));
						phase.setLocId(getAuxId(chn));
						phase.setChanCode(getChannelCode(chn));
						phase.setBelongedChannelID(toComp(chn) - 1);
						phase.setRecType(getOriginalType(chn));
						phase.setInstrumentName(getInstrumentType(chn));

						phase.setPhaType(0);

						phase.setBackAzimuth(-99999);

						// The pick is the midpoint of the first two indices in the pick data.
						int r0_pick = (pd.indices[0] + pd.indices[1]) / 2;

						int len = (int) (5.0 / dt);
						double sn0 = signal_noise_ratio(dz, r0_pick, len);
						// A pick is skipped, and the next candidate tried, when its 5 s SNR window
						// leaves the trace or its ±5 s span holds a run of near-zero samples.
						if (sn0 < 0 || hasGapsData(chn, r0_pick - len, r0_pick + len)) {
							continue;
						}

						phase.offset = r0_pick;

						long date = getArrivalTime(chn).getTime() + phase.offset * 1000L / sr;
						phase.setPhaseTime(new java.util.Date(date));

						phase.setSnr(sn0);

						getPhases(chn).addElement(phase);

						if (!multiPhase) { // 如果是自动寻找多个初动，不要只找一个就走
							break;
						}
					}

				}
			} catch (Exception ex) {
				// An exception while a batch is collected prints a stack trace and drops the rest
				// of that batch's results; later batches still run.
				ex.printStackTrace();
			}
		}
		// Lets the pool threads finish after the last batch.
		pool.shutdown();
		logger.info("pickerFP5 time: " + (System.currentTimeMillis() - now));
	}

	public void autoPickerByTheoreticPhase() {

		Vector<String> ns = new Vector<String>(64);

		// One vertical channel per station, chosen as in pickerFP5.
		for (int chn = 0; chn < TCN; chn++) {

			if (getChannelCode(chn).endsWith("Z")) {
				String key = getStationCode(chn) + "." + getNetworkCode(chn);

				if (!ns.contains(key)) {
					ns.add(key);
					autoPickerByTheoreticPhase(chn);
				}
			}
		}
	}

	/**
	 * 只采用理论震相中的P震相
	 * 
	 * @param chn
	 */
	public void autoPickerByTheoreticPhase(int chn) {

		// Returns early if the channel already holds a picked phase under any of these P names;
		// getPhase searches picked phases only.
		Phase ph = getPhase(chn, "P");
		if (ph == null) {
			ph = getPhase(chn, "p");
		}
		if (ph == null) {
			ph = getPhase(chn, "Pg");
		}
		if (ph == null) {
			ph = getPhase(chn, "Pb");
		}
		if (ph == null) {
			ph = getPhase(chn, "Pn");
		}
		if (ph == null) {
			ph = getPhase(chn, "Pdiff");
		}

		if (ph != null) {
			return;
		}
		Phase phase = new Phase();
		phase.setPhaseName("P");
		phase.setNetCode(getNetworkCode(chn));
		phase.setStationCode(getStationCode(chn));
		phase.setChanCode(getChannelCode(chn));
		phase.setLocId(getAuxId(chn));
		phase.setRecType(getOriginalType(chn));
		phase.setBelongedChannelID(toComp(chn) - 1);
		phase.setInstrumentName(getInstrumentType(chn));

		phase.setPhaType(0);

		phase.setBackAzimuth(-99999);

		// The earliest theoretical phase, after an in-place sort, must be a P-type phase to serve
		// as the starting point.
		Vector<Phase> vecPhs = getTheoreticPhases(chn);
		if (vecPhs.isEmpty()) {
			return;
		}

		Collections.sort(vecPhs);
		ph = vecPhs.get(0);

		if (!(ph.getPhaseName().startsWith("P") || ph.getPhaseName().startsWith("p"))) {
			return;
		}

		double sr = Math.round(getSampleRate(chn));

		// Refined from the theoretical offset with the same AIC search that autoAdjustPick uses.
		phase.offset = autoAdjustPick(ph.offset, chn);

		double[] dz = getSampData(chn);

		int len = (int) (5 * sr);
		double sn = signal_noise_ratio(dz, phase.offset, len);

		// sn is checked first so hasGapsData gets a window inside the trace.
		if (sn < 0 || hasGapsData(chn, phase.offset - len, phase.offset + len)) {
			return;
		}

		// Rejected when the refined onset moved more than 4 s from the prediction or SNR is below
		// 4. At 100 Hz, 2000 refined to 2350 (3.5 s) with SNR 5 is kept.
		if (Math.abs((ph.offset - phase.offset) / sr) > 4 || sn < 4) {
			return;
		}

		// sr is a rounded double here, so the division is done in floating point and then cast.
		long date = getArrivalTime(chn).getTime() + (long) (phase.offset * 1000L / sr);
		phase.setPhaseTime(new java.util.Date(date));

		phase.setSnr(sn);

		getPhases(chn).addElement(phase);
	}

	/**
	 * 理论震相窗口偏移
	 * 
	 * @param chn
	 */
	public void shiftTheoreticPhase(int chn) {
		// Renames the picked "P" to the name of the earliest theoretical phase when the two lie
		// within 2 s of each other.
		Vector<Phase> theoVec = getTheoreticPhases(chn);
		if (theoVec.size() == 0) {
			return;
		}

		Collections.sort(theoVec);
		Phase theoPh = theoVec.get(0);
		String phName = theoPh.getPhaseName();

		// Returns early if a picked phase already carries that name.
		Phase ph_old = getPhase(chn, phName);
		if (ph_old != null) {
			return;
		}

		// Lowercase p and s are mapped by source depth: 33 or less gives Pg or Sg, while a deeper
		// or missing source gives P or S.
		if (phName.equals("p"))
			if (source != null && source.getDepth() <= 33)
				phName = "Pg";
			else
				phName = "P";

		if (phName.equals("s"))
			if (source != null && source.getDepth() <= 33)
				phName = "Sg";
			else
				phName = "S";

		Phase manPh = getPhase(chn, "P");

		if (manPh == null) {
			return;
		}
		double sr = Math.round(getSampleRate(chn));
		// Both times are seconds from the trace start at the rounded rate. Offsets 1500 and 1650
		// at 100 Hz differ by 1.5 s, so the rename happens.
		double manT = manPh.offset / sr;
		double theoPhT = theoPh.offset / sr;

		if (Math.abs(manT - theoPhT) < 2) {
			manPh.setPhaseName(phName);
		}
	}

	public void autoMarkWaveSignAndClarity(int chn, String phaseName) {
		final double MIN_ACC = 25.0;
		final double MIN_DIS = 15.0;

		// Acts only on a picked P-type phase of type 0 whose wave sign is still empty.
		Phase ph = getPhase(chn, phaseName);

		if (!(phaseName.startsWith("P") || phaseName.startsWith("p")) || ph == null || ph.getPhaType() != 0
				|| ph.getWsign().length() != 0) {
			return;
		}

		double[] wdat = getSampData(chn);
		int sr = (int) getSampleRate(chn);

		// The window spans ±10 s around the pick, clipped to the trace.
		int beg = ph.offset - 10 * sr;
		int end = ph.offset + 10 * sr;
		if (beg < 0)
			beg = 0;

		if (end > wdat.length)
			end = wdat.length;

		double mean = 0;

		for (int i = 0; i < 10 * sr; i++) {
			mean += wdat[beg + i];
		}
		mean /= (10 * sr);
		// From here on, the reference level is the sample just before the pick.
		mean = wdat[ph.offset - 1];

		// 使用窗长1秒求信噪比
		double snr = signal_noise_ratio(wdat, ph.offset, sr);

		double[] par = LocationMath.measurePeriod(wdat, ph.offset, beg, end, sr, mean);

		// Requires a measurable period of at least 0.1 s and an SNR of at least 16.
		if (Double.isNaN(par[0]) || par[0] < 0.1 || snr < 16) {
			return;
		}

		// -------------------------------------------------------------
		// now find the maximum amplitude close after picked onset
		// to the calculated period for halfcycles; this max is used
		// for magnitude determination (for short period data only!)
		// -------------------------------------------------------------
		int halfPer = (int) (sr * par[0]) / 2; // period in samples, the
		// function
		// measurePeriod() returns the
		// period in sec

		int maxIdx = ph.offset;
		// Scans up to half a period after the pick. Past the fifth sample it stops at the first
		// crossing of the reference level, and the largest absolute sample seen becomes the peak.
		for (int i = 1; i < halfPer && ((wdat[ph.offset + i - 1] - mean) * (wdat[ph.offset + i] - mean) > 0 || i <= 5); i++) {

			if (Math.abs(wdat[ph.offset + i]) > Math.abs(wdat[maxIdx])) {
				maxIdx = ph.offset + i;
			}
		}

		// acc divides the calibrated amplitude by the time to the peak, and dis multiplies it by
		// half that time. Example: 500 counts, factor 2, peak 5 samples after the pick at 100 Hz
		// (0.05 s) give acc = 250 / 0.05 = 5000 and dis = 250 × 0.05 / 2 = 6.25.
		double acc = Math.abs(wdat[maxIdx] - mean) / getCalibFactor(chn) / ((double) (maxIdx - ph.offset) / sr);
		double dis = Math.abs(wdat[maxIdx] - mean) / getCalibFactor(chn) * ((double) (maxIdx - ph.offset) / sr) / 2.0;

		// Either threshold sets clarity "I"; in the example acc alone exceeds 25.
		if (acc > MIN_ACC || dis > MIN_DIS) {
			ph.setClarity("I");

		}
		String wsign = "";
		// U when the peak lies above the reference level, R otherwise.
		if (wdat[maxIdx] > mean) {
			wsign = "U";
		} else {
			wsign = "R";
		}

		// For channel codes beginning with S or H and for the listed instrument types, the letters
		// become C and D.
		if (getChannelCode(chn).charAt(0) == 'S' || getChannelCode(chn).charAt(0) == 'H'
				|| getInstrumentType(chn).equals("W.A.") || getInstrumentType(chn).equals("DD-1")
				|| getInstrumentType(chn).equals("WWSSNSP")) {
			if (wsign.equals("U"))
				wsign = "C";
			else if (wsign.equals("R"))
				wsign = "D";
		}

		ph.setWsign(wsign);

		logger.info(String.format("%.2f  %.2f  %d", acc, par[0], ((int) Math.signum((wdat[maxIdx] - mean)))));
	}
}
