/*
 * Shows and edits the station-interruption alarm strategy and turns incoming waveform stream
 * status messages into alarm input. config takes a StrategyBean, clamps its numbers, pushes every
 * setting and the full station list into the shared MonitorJApplet.alarm, and builds the parallel
 * netStn and stationStatus arrays. It then registers this panel for monitor messages and refreshes
 * the widgets through getParameter. From then on, each stream-status result updates stationStatus
 * and hands all statuses to the alarm in one call. When the alarm reports a break, a stationStatus
 * property change goes to the listeners added here, so config must run before any message arrives.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.seis.monitor.StationJPanel.StationStatus;
import cn.org.ralrivel.liss.message.MessageParseException;
import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.liss.message.WaveformStreamStatus;
import cn.org.ralrivel.util.QueueAddElementEvent;
import cn.org.ralrivel.util.QueueAddElementEventListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class StrategyJPanel extends JPanel implements QueueAddElementEventListener {
	static Logger logger = Logger.getLogger(StrategyJPanel.class);
	/**
	 * Status codes compared with the short value from WaveformStreamStatus.getStatus; this class
	 * tests only INACTIVE_ICON.
	 */
	static final int INACTIVE_ICON = 0;
	static final int ACTIVE_ICON = 1;
	static final int TRIGGER_ICON = 2;

	/**
	 * Report-type code passed with the fast-report station list to groupSetReportType.
	 */
	private static final int FRS = 1;

	/**
	 * Transmission-type codes, one per station list that config passes to groupSetTransmitType.
	 */
	private static final int FRAME_RELAY = 1;
	private static final int SDH = 2;
	private static final int SATELLITE = 3;
	private static final int VPDN = 4;
	private static final int ADSL = 5;

	/**
	 * Parallel to netStn: entry i holds the tracked state of station netStn[i]; both arrays stay
	 * null until config builds them.
	 */
	public StationJPanel.StationStatus[] stationStatus = null;
	/**
	 * Station keys of the form network/station, e.g. NT/STA, one for every station returned by
	 * sms.
	 */
	private String[] netStn = null;
	public static ApplicationContext ctx ;

	/**
	 * Sends stationStatus change events, with this panel as the event source.
	 */
	transient PropertyChangeSupport stationBrokenSupport = new PropertyChangeSupport(
			this);
	BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * Hour choices for the start and end combo boxes; getParameter selects by Integer.toString, so
	 * only alarm hours 0..23 match an entry.
	 */
	String[] hours = new String[] { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23" };

	JPanel StrategyPanel = new JPanel();
	JPanel StationPanel = new JPanel();
	JPanel CommentPanel = new JPanel();

	// 策略配置区
	JLabel label11 = new JLabel("中断多长时间报警（秒）", SwingConstants.CENTER);
	JLabel label12 = new JLabel("中断多少台站报警", SwingConstants.CENTER);
	JLabel label13 = new JLabel("策略开始时间", SwingConstants.CENTER);
	JLabel label14 = new JLabel("策略终止时间", SwingConstants.CENTER);

	// 台站与台网信息配置区
	JLabel label21 = new JLabel("主监控台网", SwingConstants.CENTER);
	JLabel label22 = new JLabel("副监控台网", SwingConstants.CENTER);
	JLabel label23 = new JLabel("速报台站", SwingConstants.CENTER);
	JLabel label24 = new JLabel("帧中继台站", SwingConstants.CENTER);
	JLabel label25 = new JLabel("SDH台站", SwingConstants.CENTER);
	JLabel label26 = new JLabel("卫星台站", SwingConstants.CENTER);
	JLabel label27 = new JLabel("VPDN台站", SwingConstants.CENTER);
	JLabel label28 = new JLabel("ADSL台站", SwingConstants.CENTER);

	JTextField text11 = new JTextField(10);
	JTextField text12 = new JTextField(10);
	JComboBox<String> cbox13 = new JComboBox<>(hours);
	JComboBox<String> cbox14 = new JComboBox<>(hours);
	JTextField text21 = new JTextField(5);
	JTextField text22 = new JTextField(10);
	JTextArea txar23 = new JTextArea(3, 50);
	JTextArea txar24 = new JTextArea(3, 50);
	JTextArea txar25 = new JTextArea(3, 50);
	JTextArea txar26 = new JTextArea(3, 50);
	JTextArea txar27 = new JTextArea(3, 50);
	JTextArea txar28 = new JTextArea(3, 50);

	JTextArea txar31 = new JTextArea(3, 80);


	/**
	 * Builds the layout only; no alarm or station state exists until config is called.
	 */
	public StrategyJPanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit()
			throws Exception {
		this.setLayout(borderLayout1);

		// StrategyConfig区域配置
		this.add(StrategyPanel, BorderLayout.NORTH);
		// Four rows of label and field pairs; GridLayout fills row by row, so each label must be
		// added directly before its field.
		StrategyPanel.setLayout(new GridLayout(4, 2));
		StrategyPanel.setBorder(BorderFactory.createTitledBorder("策略配置"));
		StrategyPanel.add(label11);
		StrategyPanel.add(text11);
		StrategyPanel.add(label12);
		StrategyPanel.add(text12);
		StrategyPanel.add(label13);
		StrategyPanel.add(cbox13);
		StrategyPanel.add(label14);
		StrategyPanel.add(cbox14);

		// StationConfig区域配置
		this.add(StationPanel, BorderLayout.CENTER);
		// Eight rows of label and field pairs, with the same add-order rule as the strategy area.
		StationPanel.setLayout(new GridLayout(8, 2));
		StationPanel.setBorder(BorderFactory.createTitledBorder("台网与台站信息配置"));
		StationPanel.add(label21);
		StationPanel.add(text21);
		StationPanel.add(label22);
		StationPanel.add(text22);
		StationPanel.add(label23);
		// Each station list area wraps at word boundaries and sits in its own scroll pane, because
		// a long list does not fit in three rows.
		txar23.setLineWrap(true);
		txar23.setWrapStyleWord(true);
		StationPanel.add(new JScrollPane(txar23));
		StationPanel.add(label24);
		txar24.setLineWrap(true);
		txar24.setWrapStyleWord(true);
		StationPanel.add(new JScrollPane(txar24));
		StationPanel.add(label25);
		txar25.setLineWrap(true);
		txar25.setWrapStyleWord(true);
		StationPanel.add(new JScrollPane(txar25));
		StationPanel.add(label26);
		txar26.setLineWrap(true);
		txar26.setWrapStyleWord(true);
		StationPanel.add(new JScrollPane(txar26));
		StationPanel.add(label27);
		txar27.setLineWrap(true);
		txar27.setWrapStyleWord(true);
		StationPanel.add(new JScrollPane(txar27));
		StationPanel.add(label28);
		txar28.setLineWrap(true);
		txar28.setWrapStyleWord(true);
		StationPanel.add(new JScrollPane(txar28));

		// 策略与配置说明区域配置
		this.add(CommentPanel, BorderLayout.SOUTH);
		CommentPanel.setLayout(new FlowLayout());
		CommentPanel.setBorder(BorderFactory.createTitledBorder("报警策略说明"));
		CommentPanel.add(new JScrollPane(txar31));
		txar31.setLineWrap(true);
		txar31.setWrapStyleWord(true);
		txar31
				.setText("1："
						+ "可以设置中断多长时间报警，可以设置中断多少台站以上报警.\n"
						+ "2："
						+ "所有台站按照所属台网分为主监控台网台站和副监控台网台站，副监控台网台站中断不报警，但是"
						+ "某副监控台网台站全部中断时报警.\n"
						+ "3:"
						+ "分时段执行策略，在不执行策略时段，任何主监控台网台站中断都报警.\n"
						+ "4:"
						+ "执行策略时段，台站分为速报台站和非速报台站，速报台站中断都报警，非速报台站中断"
						+ "达到设置的数量时才报警.\n"
						+ "5："
						+ "台站按传输类型分类，当某一种传输类型的台站全部中断一次时也报警.");
	}

	// 获取并输出当前配置
	public void getParameter() {
		// One buffer is reused: each alarm array is copied in, rendered with ArrayList.toString
		// and cleared, so {"A","B"} shows as [A, B] and an empty array as [].
		ArrayList<String> list = new ArrayList<>();
		int brokeTime = MonitorJApplet.alarm.getAlarmIntervalTime();
		int brokeNumber = MonitorJApplet.alarm.getAlarmLeastSta();
		int startTime = MonitorJApplet.alarm.getUseStartegyStartTime();
		int endTime = MonitorJApplet.alarm.getCancelStrategyTime();
		text11.setText(Integer.toString(brokeTime));
		text12.setText(Integer.toString(brokeNumber));
		// On these non-editable boxes, setSelectedItem leaves the selection unchanged when the
		// hour text is not one of the hours entries.
		cbox13.setSelectedItem(Integer.toString(startTime));
		cbox14.setSelectedItem(Integer.toString(endTime));
		String[] station = MonitorJApplet.alarm.getMonitorNet();
		for (int i = 0; i < station.length; i++) {
			list.add(station[i]);
		}
		text21.setText(list + "");
		list.clear();

		station = MonitorJApplet.alarm.getOtherNet();
		for (int i = 0; i < station.length; i++) {
			list.add(station[i]);
		}
		text22.setText(list + "");
		list.clear();

		station = MonitorJApplet.alarm.getFastReportStations();
		for (int i = 0; i < station.length; i++) {
			list.add(station[i]);
		}
		txar23.setText(list + "");
		list.clear();

		station = MonitorJApplet.alarm.getFRStations();
		for (int i = 0; i < station.length; i++) {
			list.add(station[i]);
		}
		txar24.setText(list + "");
		list.clear();

		station = MonitorJApplet.alarm.getSDHStations();
		for (int i = 0; i < station.length; i++) {
			list.add(station[i]);
		}
		txar25.setText(list + "");
		list.clear();

		station = MonitorJApplet.alarm.getSATELLITEStations();
		for (int i = 0; i < station.length; i++) {
			list.add(station[i]);
		}
		txar26.setText(list + "");
		list.clear();

		station = MonitorJApplet.alarm.getVPDNStations();
		for (int i = 0; i < station.length; i++) {
			list.add(station[i]);
		}
		txar27.setText(list + "");
		list.clear();

		station = MonitorJApplet.alarm.getADSLStations();
		for (int i = 0; i < station.length; i++) {
			list.add(station[i]);
		}
		txar28.setText(list + "");
	}
/**
 * 队列处理
 */
	@Override
	public synchronized void queueAddElementHandler(QueueAddElementEvent e) {
		// The queue's value is cast to Result; any other value type fails here with
		// ClassCastException.
		Result res = (Result) e.getValue();
		// 只处理波形流状态消息
		if (res.getType() != 131074) {
			// Any result type other than the stream-status type ends here without touching any
			// state.
			return;
		}
		try {
			// A MessageParseException here is caught below and drops the whole message before any
			// station is updated.
			WaveformStreamStatus wfStatus = new WaveformStreamStatus(res);
			// vecOld and vecNew collect before and after snapshots only for stations that just
			// went inactive while marked as joining the alarm.
			Vector<StationStatus> vecNew = new Vector<>();
			Vector<StationStatus> vecOld = new Vector<>();
			// Names and codes are gathered in netStn order for the single group update after the
			// loop.
			String[] stationName = new String[netStn.length];
			int[] status = new int[netStn.length];
			for (int i = 0; i < netStn.length; i++) {
				// The loop relies on stationStatus having the same length as netStn, which config
				// ensures by building both together.
				short newStatus = wfStatus.getStatus(netStn[i]);

				if (MonitorJApplet.alarm.getWhetherJoinAlarm(netStn[i])) {
					MonitorJApplet.alarm.setStationJoinAlarm(netStn[i], true); // 视为在报警中
				}

				// Cloning before activeIdx changes keeps the previous status in the old snapshot
				// and the inactive status in the new one, and listeners get copies rather than the
				// live array entries.
				if (newStatus == INACTIVE_ICON && stationStatus[i].joinAlarm == true) {
					StationStatus oldStatus = (StationStatus) stationStatus[i]
							.clone();
					stationStatus[i].activeIdx = newStatus;
					vecOld.add(oldStatus);
					vecNew.add((StationStatus) stationStatus[i].clone());
				}

				// Runs for every station whichever branch was taken above, so stationStatus always
				// reflects the latest message.
				stationStatus[i].activeIdx = newStatus;
				stationName[i] = netStn[i];
				status[i] = newStatus;
			}

			// The alarm gets every station's status in one call and decides from its strategy
			// whether a break alarm is raised.
			MonitorJApplet.alarm.groupSetStationStatus(stationName, status);
			// 判断是否报警，如果报警则输出信息
			if (MonitorJApplet.alarm.getBrokeAlarmStatus() == true) {

				// PropertyChangeSupport sends nothing when the old and new values are equal, so
				// when both vectors are empty no event goes out even though the alarm is set.
				stationBrokenSupport.firePropertyChange("stationStatus",
						vecOld, vecNew);

				logger.info("fire property change stationStatus");
			}
		} catch (MessageParseException mpEx) {
			mpEx.printStackTrace();
		}

	}

	// 配置
	public void config(StrategyBean bean) {
		// Integer.valueOf throws NumberFormatException on a null or non-numeric string, which
		// stops config partway with the earlier settings already applied.
		int brokeTime = Integer.valueOf(bean.getBrokeTime());
		// Both bounds are exclusive: 150 and 27000 fall back to 300 seconds, while 151 and 26999
		// are kept.
		if (brokeTime <= 150 || brokeTime >= 27000) {
			MonitorJApplet.alarm.setAlarmIntervalTime(300);
			logger.warn("broke time not between 150 to 27000,set default to 300");
		} else {
			MonitorJApplet.alarm.setAlarmIntervalTime(Integer.valueOf(bean
					.getBrokeTime()));
			logger.info("brokeTime:" + brokeTime);
		}

		int brokeNumber = Integer.valueOf(bean.getBrokeNumber());
		// Zero or negative counts are raised to 1.
		if (brokeNumber < 1) {
			MonitorJApplet.alarm.setAlarmLeastSta(1);
			logger.warn("broke number cant small 1,default set to 3");
		} else {
			MonitorJApplet.alarm
					.setAlarmLeastSta(brokeNumber);
			logger.info("brokeNumber:" + brokeNumber);
		}

		int startTime = Integer.valueOf(bean.getStartTime());
		// A start hour outside 0..23, e.g. 24 or -1, falls back to 0.
		if (startTime < 0 || startTime > 23) {
			MonitorJApplet.alarm.setUseStrategyStartTime(0);
			logger.info("startTime not between 0 to 23,set default to 0");
		} else {
			MonitorJApplet.alarm.setUseStrategyStartTime(startTime);// 策略执行时间
			logger.info("startTime:" + startTime);
		}

		int endTime = Integer.valueOf(bean.getEndTime());
		// An end hour outside 0..23 falls back to 8.
		if (endTime < 0 || endTime > 23) {
			MonitorJApplet.alarm.setCancelStrategyTime(8);
			logger.info("endTime not between 0 to 23,set default to 8");
		} else {
			MonitorJApplet.alarm.setCancelStrategyTime(endTime);// 策略终止时间
			logger.info("endTime:" + endTime);
		}


		// Each list is copied into an array of exactly its size; a null list throws
		// NullPointerException at size().
		List<String> mainNetList = bean.getMainNet();
		MonitorJApplet.alarm.setMonitorNet(mainNetList.toArray(new String[mainNetList.size()]));// 主监控台网
		logger.info("mainNet:" + bean.getMainNet().toString());

		List<String> otherNetList = bean.getOtherNet();
		MonitorJApplet.alarm.setOtherNet(otherNetList.toArray(new String[otherNetList.size()]));// 副监控台网
		logger.info("otherNet:" + bean.getOtherNet().toString());

		List<String> reportList = bean.getReport();
		// Fast-report stations are tagged with FRS, and each transmission list below gets its own
		// code from 1 to 5.
		MonitorJApplet.alarm.groupSetReportType(reportList.toArray(new String[reportList.size()]),FRS);// 速报台站
		logger.info("Fast report station:" + bean.getReport().toString());

		List<String> frameRelayList = bean.getFrameRelay();
		MonitorJApplet.alarm.groupSetTransmitType(frameRelayList.toArray(new String[frameRelayList.size()]),FRAME_RELAY);// 帧中继台站
		logger.info("frame relay station:" + bean.getFrameRelay().toString());

		List<String> SDHList = bean.getSDH();
		MonitorJApplet.alarm.groupSetTransmitType(SDHList.toArray(new String[SDHList.size()]),SDH);// SDH台站
		logger.info("SDH:" + bean.getSDH().toString());

		List<String> satalliteList = bean.getSatellite();
		MonitorJApplet.alarm.groupSetTransmitType(satalliteList.toArray(new String[satalliteList.size()]),SATELLITE);// 卫星台站
		logger.info("satallite:" + bean.getSatellite().toString());

		List<String> VPDNList = bean.getVPDN();
		MonitorJApplet.alarm.groupSetTransmitType(VPDNList.toArray(new String[VPDNList.size()]),VPDN);// VPDN台站
		logger.info("VPDN:" + bean.getVPDN().toString());

		List<String> ADSLList = bean.getADSL();
		MonitorJApplet.alarm.groupSetTransmitType(ADSLList.toArray(new String[ADSLList.size()]),ADSL);// ADSL台站
		logger.info("ADSL:" + bean.getADSL().toString());

		// 获取所有台站
		Collection<Station> stns = MonitorJApplet.sms.findAllStation();
		logger.info("station number: " + stns.size());
		// netStn and stationStatus are replaced wholesale, so statuses tracked before an earlier
		// config call are discarded.
		netStn = new String[stns.size()];
		int j = 0;
		for (Station s : stns) {
			netStn[j++] = s.getBlockette050().getNetworkCode()
					+ "/"
					+ s.getBlockette050().getStation();
		}
		// 初始化台站状态
		stationStatus = new StationStatus[netStn.length];
		for (int i = 0; i < stationStatus.length; i++) {
			stationStatus[i] = new StationStatus();
			// Each key is split at its first slash: NT/STA gives networkId NT and stnCode STA.
			int idx = netStn[i].indexOf('/');
			stationStatus[i].networkId = netStn[i].substring(0, idx);
			stationStatus[i].stnCode = netStn[i].substring(idx + 1);
		}
		// 设置所有台站
		MonitorJApplet.alarm.setStations(netStn);

		/* 初始化策略 */
		MonitorJApplet.alarm.strategyInit();

		// Registration happens only after netStn and stationStatus exist, because
		// queueAddElementHandler indexes both arrays.
		MonitorJApplet.monitorClient.addMonitorMessageListener(this);

		// Reads the stored values back from the alarm, so the widgets show the clamped values
		// rather than the raw values from the bean.
		getParameter();
	}

	/**
	 * Synchronized on the panel like queueAddElementHandler, so listener changes never run at the
	 * same time as message handling.
	 */
	public synchronized void removePropertyChangeListener(
			PropertyChangeListener l) {
		stationBrokenSupport.removePropertyChangeListener(l);
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		stationBrokenSupport.addPropertyChangeListener(l);
	}
}
