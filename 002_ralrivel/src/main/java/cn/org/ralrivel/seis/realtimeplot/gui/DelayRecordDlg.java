/*
 * Measures how late each station's data arrives on a live MiniSEED stream and reports it once per
 * refresh interval, either in a three-column Swing table or headless in the log. Connecting
 * fetches the station list, subscribes a port to those stations, and builds a shared map of delay
 * lists keyed by their codes. Each incoming record appends the current time minus its start time
 * to its station's list. A timer task periodically turns each list into mean, deviation, max and
 * min, re-syncs the map keys, refreshes the tables and writes a formatted report. Records for
 * stations outside the map are dropped, and nothing is computed until a connection succeeds.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.port.sss.SSSPort;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.util.Log4jConfig;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

public class DelayRecordDlg implements MiniSeedPortEventListener {

	/**
	 * Summary of one interval for one station; NaN fields mean no records arrived, and sorting is
	 * by the network/station code string.
	 */
	private class StationDelay implements Comparable<StationDelay> {

		public String stnCode;
		public double average;
		public double standardDeviation;
		public double max;
		public double min;

		public StationDelay() {
		}

		@Override
		public int compareTo(StationDelay s) {
			return stnCode.compareTo(s.stnCode);
		}
	}

	static Logger logger = Logger.getLogger(DelayRecordDlg.class);

	private static final int TablePage = 3;

	private int refreshTime = 1; // minute

	/** The data server address for a host name; a setting, this machine's server on its port in tests. */
	static final String URL_FORMAT = System.getProperty("DelayRecordDlg.url", "http://%s:8080/jopens-sss");

	private LissClient sssClient = null;

	private SSSPort cPort = null;

	private String[] stnCodes = null;

	/**
	 * Keyed by the server's station codes and matched against each record's "network/station".
	 * Each list collects millisecond delays until the timer drains it, and is locked on itself
	 * whenever touched. It is null while disconnected, so incoming events are ignored.
	 */
	private ConcurrentHashMap<String, List<Double>> delayMap;

	/**
	 * An average delay beyond plus or minus this many milliseconds (one minute) renders red in the
	 * Avg column.
	 */
	private final double abnormalDelay = 60000;

	private Timer timer;

	/**
	 * Shown in place of NaN statistics; such cells get a grey background.
	 */
	private static final String nullVal = "-";

	private final String[] columnNames = { "Station", "Avg(ms)", "STDEV", "Max(ms)", "Min(ms)" };

	private JTextField hostTF = null;
	private JTextField userTF = null;
	private JPasswordField passPF = null;

	private MyTableModel[] tableModels = null;

	/**
	 * True only when built by the no-argument constructor; it gates reading the text fields,
	 * showing error dialogs and updating tables.
	 */
	boolean hasGUI;

	private String host;
	private String user;
	private String pass;

	public DelayRecordDlg() {
		hasGUI = true;
		setRefreshTime(refreshTime);
		initGUI();
	}

	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	/**
	 * Headless mode: connects at once from the arguments and schedules reports aligned to the
	 * refresh period, with no window.
	 */
	public DelayRecordDlg(String host, String user, String pass, int refreshTime) {
		hasGUI = false;
		setRefreshTime(refreshTime);
		this.host = String.format(URL_FORMAT, host);
		this.user = user;
		this.pass = pass;
		connectServer();
		clearDelayMap();
		initTimer();
	}

	private void initGUI() {
		JDialog dlg = new JDialog();
		dlg.setTitle(String.format("Delay Recorder, refresh Every %d Minute(s)", refreshTime));
		dlg.setBounds(20, 20, 1000, 700);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (cPort != null) {
					cPort.removeMiniSeedPortEventListener(DelayRecordDlg.this);
					cPort.closePort();
				}
				System.exit(0);
			}
		});
		JPanel contentPane = new JPanel(new BorderLayout());

		JPanel connectPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JLabel hostLB = new JLabel("   HOST:");
		hostTF = new JTextField(10);
		JLabel userLB = new JLabel("   USER:");
		userTF = new JTextField(5);
		JLabel passLB = new JLabel("   PASSWORD:");
		passPF = new JPasswordField(5);
		JButton connectBT = new JButton("CONNECT");
		connectBT.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Blank the tables first; the map and timer are then rebuilt for the new
				// connection, so statistics from the old one are discarded.
				updateTable(null);
				connectServer();
				clearDelayMap();
				initTimer();
			}
		});

		connectPane.add(hostLB);
		connectPane.add(hostTF);
		connectPane.add(userLB);
		connectPane.add(userTF);
		connectPane.add(passLB);
		connectPane.add(passPF);
		connectPane.add(connectBT);
		// for table
		JPanel tablePane = new JPanel(new GridLayout(1, TablePage, 5, 5));
		// create three JTables ...
		JTable[] tables = new JTable[TablePage];
		tableModels = new MyTableModel[TablePage];
		// Each model shows one page of the same sorted list, and the pages sit side by side.
		for (int i = 0; i < TablePage; i++) {
			tables[i] = new JTable();
			tableModels[i] = new MyTableModel(i);
			tables[i].setModel(tableModels[i]);
			initTable(tables[i]);
			tablePane.add(new JScrollPane(tables[i]));
		}
		// for info
		JLabel infoLB = new JLabel();
		infoLB.setHorizontalAlignment(SwingConstants.CENTER);
		infoLB.setText("TIPs: also see lastest record in FILE:delayrecord.txt");
		// add all
		contentPane.add(connectPane, BorderLayout.NORTH);
		contentPane.add(tablePane, BorderLayout.CENTER);
		contentPane.add(infoLB, BorderLayout.SOUTH);
		dlg.setContentPane(contentPane);
		dlg.setVisible(true);
	}

	private void initTable(JTable t) {
		t.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		t.setColumnSelectionAllowed(false);
		t.setRowSelectionAllowed(true);
		t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		t.setFillsViewportHeight(true);
		t.setRowHeight(25);
		t.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getHorizontalAlignment() {
				return SwingConstants.CENTER;
			}

			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				// Rows alternate colours, "-" cells turn grey, and only the Avg column can turn
				// red.
				if (row % 2 == 0) {
					setBackground(Color.WHITE);
				} else {
					setBackground(new Color(232, 242, 254));
				}
				if (column > 0 && value != null && value.toString().equals(nullVal)) {
					setBackground(Color.LIGHT_GRAY);
				}
				setForeground(Color.BLACK);
				if (column == 1 && value != null && !value.toString().isEmpty() && !value.toString().equals(nullVal)) {
					double val = Double.parseDouble(value.toString().trim());
					if (val < -abnormalDelay || val > abnormalDelay) {
						setForeground(Color.RED);
					}
				}
				return super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
			}
		});
		// The station column gets a wider preferred width (40) than the four statistic columns
		// (25).
		int columnCount = t.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			switch (i) {
			case 0:
				t.getColumn(columnNames[i]).setPreferredWidth(40);
				break;
			default:
				t.getColumn(columnNames[i]).setPreferredWidth(25);
				break;
			}
		}
	}

	public void connectServer() {
		boolean succeed = false;
		// Reset first so a failed attempt leaves the object disconnected: clearDelayMap and the
		// timer task both return early when stnCodes is null.
		stnCodes = null;
		delayMap = null;
		if (hasGUI) {
			host = String.format(URL_FORMAT, hostTF.getText().trim());
			user = userTF.getText().trim();
			pass = new String(passPF.getPassword());
		}
		try {
			// A short-lived client session only lists the station codes; streaming goes through
			// the port created below.
			sssClient = new LissClient(host);
			sssClient.login(user, pass);
			stnCodes = sssClient.getAllStationCode();
			sssClient.quit();
			// Replace any previous port, detaching this listener first so the old stream no longer
			// calls back into this object.
			if (cPort != null) {
				cPort.removeMiniSeedPortEventListener(this);
				cPort.closePort();
				cPort = null;
			}
			cPort = new SSSPort(host, user, pass, "0x7FFFFFFF", stnCodes);
			cPort.addMiniSeedPortEventListener(this);
			succeed = true;
		} catch (LissException ex) {
			logger.warn("Caught SSSException: " + ex.getMessage());
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
		if (!succeed) {
			if (hasGUI) {
				JOptionPane.showMessageDialog(null, "Connect failed!", "failed", JOptionPane.ERROR_MESSAGE);
			} else {
				logger.warn("Connect failed.");
			}
		}
	}

	private void initTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// Minutes converted to milliseconds; for example, 5 gives 300000.
		long period = refreshTime * 60 * 1000L;
		if (hasGUI) {
			// first run 2 seconds later
			timer.scheduleAtFixedRate(new CalculationTask(), 2000, period);
		} else {
			// first run at the next multiple of the period
			long ms = (System.currentTimeMillis() / period + 1) * period;
			// Example: with a period of 60000 and a current time of 125000, (2 + 1) * 60000 gives
			// 180000, the next whole period of epoch time.
			timer.scheduleAtFixedRate(new CalculationTask(), new Date(ms), period);
		}
	}

	/**
	 * Aligns the map's keys with stnCodes. Codes no longer listed are removed, new ones get an
	 * empty list, and existing lists are kept unchanged.
	 */
	private void clearDelayMap() {
		if (stnCodes == null) {// connection failed
			return;
		}
		if (delayMap == null) {
			delayMap = new ConcurrentHashMap<String, List<Double>>(stnCodes.length);
		}
		delayMap.keySet().retainAll(Arrays.asList(stnCodes));
		for (String stn : stnCodes) {
			delayMap.putIfAbsent(stn, new ArrayList<Double>());
		}
	}

	/**
	 * Passing null empties every page; headless instances have no models and skip this step.
	 */
	private void updateTable(List<StationDelay> delays) {
		if (!hasGUI) {
			return;
		}
		for (int i = 0; i < tableModels.length; i++) {
			tableModels[i].setTableData(delays);
			tableModels[i].fireTableDataChanged();
		}
	}

	@Override
	public void miniSeedEvent(MiniSeedPortEvent me) {
		if (delayMap == null) {
			return;
		}
		GenericMiniSeedRecord gmsr = me.getGenericMiniSeedRecord();
		String stnCode = String.format("%s/%s", gmsr.getNetwork(), gmsr.getStation());
		// Milliseconds from the record's start time to the moment this callback runs; larger
		// values mean older data.
		long delay = getSTDtime() - gmsr.getStartTime().getTime();
		List<Double> delays = delayMap.get(stnCode);
		// Records from stations that are not in the map are dropped.
		if (delays != null) {
			// This lock is the one the drain in calulate takes, so no value is lost between
			// copying and clearing.
			synchronized (delays) {
				delays.add((double) delay);
			}
		}
	}

	public long getSTDtime() {
		return System.currentTimeMillis();
	}

	/**
	 * Runs one reporting pass per timer tick; delays holds the latest sorted result for the tables
	 * and the report.
	 */
	private class CalculationTask extends TimerTask {

		private List<StationDelay> delays;

		public CalculationTask() {
		}

		@Override
		public void run() {
			if (stnCodes == null || delayMap == null) {
				return;
			}
			// The order matters: drain into statistics, then re-sync the keys, then publish the
			// result to the tables and the log.
			calulate();
			clearDelayMap();
			updateTable(delays);
			write2File();
		}

		private void calulate() {
			delays = new ArrayList<StationDelay>(stnCodes.length);
			Enumeration<String> enumKey = delayMap.keys();
			while (enumKey.hasMoreElements()) {
				String key = enumKey.nextElement();
				List<Double> value = delayMap.get(key);
				double[] d;
				// Copy and clear under one lock so values appended concurrently fall into the next
				// interval.
				synchronized (value) {
					d = toArray(value);
					value.clear();
				}
				StationDelay stnDelay = new StationDelay();
				stnDelay.stnCode = key;
				// A station with no records in this interval gets NaN in every field, shown as "-"
				// in the tables.
				if (d.length == 0) {
					stnDelay.average = Double.NaN;
					stnDelay.standardDeviation = Double.NaN;
					stnDelay.max = Double.NaN;
					stnDelay.min = Double.NaN;
				} else {
					stnDelay.average = ArrayMath.mean(d);
					stnDelay.standardDeviation = ArrayMath.standardDeviation(d);
					stnDelay.max = ArrayMath.max(d);
					stnDelay.min = ArrayMath.min(d);
				}
				delays.add(stnDelay);
			}
			// Sorted by station code so the pages fill in alphabetical order.
			Collections.sort(delays);
		}

		private double[] toArray(List<Double> value) {
			double[] d = new double[value.size()];
			for (int i = 0; i < d.length; i++) {
				d[i] = value.get(i);
			}
			return d;
		}

		/**
		 * Emits the report twice: line by line through DelayLogger's logger, and as one block
		 * through this class's logger. Averages, max and min print with no decimals and deviation
		 * with two; NaN statistics print as NaN.
		 */
		private void write2File() {
			StringBuffer sb = new StringBuffer(2048);
			Date now = new Date();
			DelayLogger.logger.info(String.format("\n%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", now));
			sb.append(String.format("\n%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS\n", now));
			DelayLogger.logger.info(String.format("%" + 12 + "s%" + 15 + "s%" + 15 + "s%" + 15 + "s%" + 15 + "s",
					columnNames[0], columnNames[1], columnNames[2], columnNames[3], columnNames[4]));
			sb.append(String.format("%" + 12 + "s%" + 15 + "s%" + 15 + "s%" + 15 + "s%" + 15 + "s\n", columnNames[0],
					columnNames[1], columnNames[2], columnNames[3], columnNames[4]));
			for (StationDelay sd : delays) {
				DelayLogger.logger
						.info(String.format("%" + 12 + "s%" + 15 + ".0f%" + 15 + ".2f%" + 15 + ".0f%" + 15 + ".0f",
								sd.stnCode, sd.average, sd.standardDeviation, sd.max, sd.min));
				sb.append(String.format("%" + 12 + "s%" + 15 + ".0f%" + 15 + ".2f%" + 15 + ".0f%" + 15 + ".0f\n",
						sd.stnCode, sd.average, sd.standardDeviation, sd.max, sd.min));
			}
			logger.info(sb.toString());
		}
	}

	private class MyTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Starts at 20 so pages show blank rows before the first data; non-null data then resets
		 * it to the page size.
		 */
		private int rowCount = 20;
		private int pageIndex;
		private List<StationDelay> delays;

		public MyTableModel(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public int getRowCount() {
			return rowCount;
		}

		@Override
		public Object getValueAt(int row, int col) {
			// Rows past this page's data render empty, for example on a last page that is shorter.
			if (delays == null || row >= delays.size()) {
				return "";
			}
			StationDelay staDelay = delays.get(row);
			if (staDelay == null) {
				return "";
			}
			switch (col) {
			case 0:
				return staDelay.stnCode;
			case 1:
				return Double.isNaN(staDelay.average) ? nullVal : String.format("%.0f", staDelay.average);
			case 2:
				return Double.isNaN(staDelay.standardDeviation) ? nullVal
						: String.format("%.2f", staDelay.standardDeviation);
			case 3:
				return Double.isNaN(staDelay.max) ? nullVal : String.format("%.0f", staDelay.max);
			case 4:
				return Double.isNaN(staDelay.min) ? nullVal : String.format("%.0f", staDelay.min);
			default:
				return "";
			}
		}

		@Override
		public Class<?> getColumnClass(int c) {
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/**
		 * Splits the shared sorted list into three pages of ceil(size/3) rows. For example, 10
		 * stations give rowCount 4 and pages 0-4, 4-8 and 8-10, with the last clipped to size.
		 * With fewer than three stations, all of them go on page 0 and the other pages get empty
		 * sublists. Each page is a view of the list, not a copy.
		 */
		public void setTableData(List<StationDelay> delays) {
			if (delays == null) {
				this.delays = new ArrayList<StationDelay>();
				return;
			}
			int from, to;
			int size = delays.size();
			if (size >= TablePage) {
				int mod = size % TablePage;
				if (mod > 0) {
					rowCount = size / TablePage + 1;
				} else {
					rowCount = size / TablePage;
				}
				from = rowCount * pageIndex;
				to = rowCount * pageIndex + rowCount;
			} else {
				rowCount = size;
				if (pageIndex == 0) {
					from = 0;
					to = rowCount;
				} else {
					from = 0;
					to = 0;
				}
			}
			this.delays = delays.subList(from, to >= size ? size : to);
		}
	}

	public static void main(String[] args) {
		Log4jConfig.loadForMain("log4j.properties");
		// With no arguments it opens the GUI; with exactly four (host, user, password, minutes) it
		// runs headless; any other count only logs the usage line.
		if (args.length == 0) {
			new DelayRecordDlg();
			logger.info("starting GUI model ....");
		} else if (args.length == 4) {
			new DelayRecordDlg(args[0], args[1], args[2], Integer.parseInt(args[3]));
			logger.info("starting letter model ....");
		} else {
			logger.warn("usage: DelayRecordDlg HOST USER PASSWORD refreshTime");
		}
	}
}
