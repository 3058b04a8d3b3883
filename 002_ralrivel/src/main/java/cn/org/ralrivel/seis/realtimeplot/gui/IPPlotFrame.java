/*
 * Shows live seismic waveforms in a scrollable window, with one trace per channel. The SSSPort
 * source calls miniSeedEvent, which is not assumed to run on the event dispatch thread. That
 * method queues the creation of a WavePaint for any unseen channel, then posts the record as a
 * MiniSeedActionEvent to the same system event queue, and actionPerformed feeds it to that
 * channel's trace. wpList keeps the traces sorted, and the trace-number combo and vertical scroll
 * bar pick the slice, starting at begDisChn and disChn traces long, that sits in wpPanel. A
 * repeating five-second timer reapplies the chosen time span to every trace, and setSssPort must
 * be called before init.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.monitor.LocaleResource;
import cn.org.ralrivel.liss.port.sss.SSSPort;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class IPPlotFrame extends JFrame implements MiniSeedPortEventListener, ActionListener {
	private static final long serialVersionUID = 1L;
	static Logger logger = Logger.getLogger(IPPlotFrame.class);
	/**
	 * Not added to any container here; it only serves as the source of posted MiniSeedActionEvents
	 * so the event queue dispatches them to the listener that init registers.
	 */
	private Button actionButton = new Button();
	private SSSPort sssPort;
	/**
	 * Read and added to only inside the Runnable that miniSeedEvent queues, so only on the event
	 * dispatch thread.
	 */
	private Set<ChannelLocator> clSet = new HashSet<ChannelLocator>(16); // 已经记录下的channel的集合,用于快速查找.
	/**
	 * Copy-on-write, so the for-each loops in the timer and checkbox handlers iterate a snapshot
	 * even if a trace is inserted meanwhile.
	 */
	private List<WavePaint> wpList = new CopyOnWriteArrayList<WavePaint>(); // 按顺序排列的波形显示部件
	/**
	 * Filled with ChannelLocator.toString() keys but looked up with
	 * MiniSeedRecord.getChannelLocatorKey(), so the two strings must agree or records are dropped.
	 */
	private Hashtable<String, WavePaint> wpHash = new Hashtable<String, WavePaint>(512); // 通道键与波形显示部件的对应
	/**
	 * Kept no larger than wpList.size() by jComboBoxTrk_actionPerformed.
	 */
	private int disChn = 3; // 同时显示的曲线条数
	/**
	 * Index in wpList of the top visible trace; follows the vertical scroll bar's value.
	 */
	private int begDisChn = 0; // 显示开始曲线序号

	private JPanel controlPanel = new JPanel();
	private JComboBox<String> jComboBoxTrk = null;
	private JComboBox<String> jComboBoxTraceTime = null;
	private String traceList[] = { "3", "6", "9", "12", "15", "18", "21", "24", "27", "30", "45", "60", "90", "all" };
	/**
	 * Each entry is parsed as a float and passed to setTZoom.
	 */
	private String timeList[] = { "3", "6", "15", "30", "60", "120", "180", "360", "600", "1800", "3600" };
	private JCheckBox jCheckBoxAutoScale = null;
	private JMenu jmenuFile;
	private JMenuBar jmenubar;
	private JMenuItem jMenuFileExit = new JMenuItem();
	// 主画面部件
	private JPanel mainPanel = new JPanel();
	private JPanel wpControlPanel = new JPanel();
	private Box wpPanel = new Box(BoxLayout.Y_AXIS);

	private JScrollBar jScrollBarV = new JScrollBar();
	private Box boxHBar = new Box(BoxLayout.X_AXIS);
	private JScrollBar jScrollBarH = new JScrollBar(Adjustable.HORIZONTAL);
	private JCheckBox jCheckBoxDisplayChannelInfo = null;

	/**
	 * Errors from jbInit are logged rather than thrown, so the frame is still built and the timer
	 * still starts.
	 */
	public IPPlotFrame() {
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
		// 定时刷新所有波形显示
		new PeriodFlush(5000).start();
	}

	/**
	 * 注册MiniSeed监听并重置曲线条数选项.
	 */
	public void init() {
		// sssPort is null until setSssPort is called, so that call must come first.
		sssPort.addMiniSeedPortEventListener(this);
		// Reapplies traceList, so a list set through setTraceList after construction takes effect;
		// a new DefaultComboBoxModel selects its first entry, replacing the "all" default chosen
		// in getJComboBoxTrk.
		getJComboBoxTrk().setModel(new DefaultComboBoxModel<String>(traceList));
		// Posted MiniSeedActionEvents have actionButton as source, so records only reach
		// actionPerformed once this listener is added.
		actionButton.addActionListener(this);
	}

	/**
	 * Because the Runnable for a new channel was queued before its record, the wpHash lookup finds
	 * the trace even for a channel's first record.
	 */
	public void actionPerformed(ActionEvent e) {
		// 将事件队列中的MiniSeed记录交给对应通道的波形显示部件
		if (e instanceof MiniSeedActionEvent) {
			MiniSeedActionEvent me = (MiniSeedActionEvent) e;
			MiniSeedRecord m = me.m;
			String key = m.getChannelLocatorKey();
			if (!m.getChannelLocatorKey().equals(key))
				return;
			WavePaint wp = wpHash.get(key);
			if (wp != null)
				wp.feed(m);
		}
	}

	/**
	 * Sets up the frame.
	 *
	 * @exception java.lang.Exception
	 *                if the components cannot be set up.
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// 主窗口上只有内容区和控件区,没有状态
		getContentPane().add(controlPanel, BorderLayout.NORTH);
		// 主窗口的内容面板
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(wpControlPanel, BorderLayout.CENTER);
		// 主窗口的控件面板
		controlPanel.add(getJComboBoxTrk(), null);
		controlPanel.add(getJCheckBoxAutoScale(), null);
		controlPanel.add(getJComboBoxTraceTime(), null);
		controlPanel.add(getJCheckBoxDisplayChannelInfo(), null);
		// 绘图面板,左侧为绘图区wpPanel,右侧为滚动条
		wpControlPanel.setLayout(new BorderLayout());
		wpControlPanel.add(wpPanel, BorderLayout.CENTER);
		wpControlPanel.add(jScrollBarV, BorderLayout.EAST);
		wpControlPanel.add(boxHBar, BorderLayout.SOUTH);
		boxHBar.add(jScrollBarH);
		int hight = jScrollBarH.getPreferredSize().height;
		// A square spacer as wide as the horizontal bar is tall, keeping that bar out of the
		// corner below the vertical bar.
		boxHBar.add(Box.createRigidArea(new Dimension(hight, hight)));
		// Vertical scroll bar
		jScrollBarV.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				jScrollBarV_adjustmentValueChanged(e);
			}
		});
		// Horizontal scroll bar
		jScrollBarH.setEnabled(false);

		jmenuFile = new JMenu(LocaleResource.getResourceString("file"));
		this.setTitle(LocaleResource.getResourceString("waveformScan"));

		jMenuFileExit.setText(LocaleResource.getResourceString("exit"));
		jMenuFileExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuFileExit_actionPerformed(e);
			}
		});
		jmenuFile.add(jMenuFileExit);
		jmenubar = new JMenuBar();
		jmenubar.add(jmenuFile);
		this.setJMenuBar(jmenubar);
	}

	//
	// File | Exit action performed.
	//
	public void jMenuFileExit_actionPerformed(ActionEvent e) {
		// Ends the whole JVM; closing the window also comes here.
		System.exit(0);
	}

	//
	// Overridden so we can exit when window is closed
	//
	protected void processWindowEvent(WindowEvent e) {
		// The superclass runs first so registered window listeners still see the event before
		// exit.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) { // 窗口关闭时,交给jMenuFileExit_actionPerformed处理
			jMenuFileExit_actionPerformed(null);
		}
	}

	public void miniSeedEvent(MiniSeedPortEvent miniSeedPortEvent) {
		GenericMiniSeedRecord g = miniSeedPortEvent.getGenericMiniSeedRecord();
		if (g == null)
			return;
		// This locator is the identity held in clSet, and its toString is the wpHash key.
		final ChannelLocator cl = new ChannelLocator(g.getNetwork(), g.getStation(), g
				.getLocID(), g.getChannel());
		// A new channel's trace is added on the event dispatch thread, ahead of the record posted
		// below.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Tested on the dispatch thread, where clSet is changed, so several queued
				// Runnables for one channel add just one trace.
				if (!clSet.contains(cl)) {
					WavePaint wp = new WavePaint();
					wp.setWaveData(cl);
					// Insert the WavePaint into wpList keeping it sorted.
					int idx = Collections.binarySearch(wpList, wp);
					// binarySearch returns -(insertion point)-1 when absent, e.g. -3 means insert
					// at index 2; a non-negative result means an equal trace exists and nothing is
					// inserted.
					if (idx < 0) { // 插入
						wpList.add(-idx - 1, wp);
					}
					// The chosen trace number is applied to the new channel count: the visible
					// count, the scroll range and the visible window.
					jComboBoxTrk_actionPerformed(null);
					// Recorded even when nothing was inserted, so later records for this channel
					// skip creation.
					clSet.add(cl);
					wpHash.put(cl.toString(), wp);
				}
			}
		});
		MiniSeedRecord m = MiniSeedRecord.build(g);
		MiniSeedActionEvent me = new MiniSeedActionEvent(actionButton, m);
		EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
		eq.postEvent(me);
	}

	//
	// Vertical adjustment
	//
	void jScrollBarV_adjustmentValueChanged(AdjustmentEvent e) {
		wpPanel.validate();
		try {
			Thread.sleep(50);
		} catch (InterruptedException ie) {
		}

		// The value is the first visible index and the extent equals disChn; e.g. with 10 traces
		// and 3 shown, values run 0 to 7 and traces value to value+2 are shown.
		begDisChn = jScrollBarV.getValue();
		wpPanel.removeAll();
		int size = wpList.size();
		for (int i = begDisChn; i < begDisChn + disChn; i++)
			if (i < size)
				wpPanel.add(wpList.get(i), null);

		wpPanel.validate();
		try {
			Thread.sleep(50);
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * Reaches the combo only when init or getJComboBoxTrk builds a model afterwards.
	 */
	public void setTraceList(String traceList[]) {
		this.traceList = traceList;
	}

	public String[] getTraceList() {
		return traceList;
	}

	private JComboBox<String> getJComboBoxTraceTime() {
		if (jComboBoxTraceTime == null) {
			jComboBoxTraceTime = new JComboBox<String>();
			jComboBoxTraceTime.setToolTipText("Change Trace Time");
			jComboBoxTraceTime.setModel(new DefaultComboBoxModel<String>(timeList));
			// Selected before the listener is added, so no handler runs here; the timer applies it
			// on its first tick.
			jComboBoxTraceTime.setSelectedItem("180");
			jComboBoxTraceTime.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jComboBoxTraceTime_itemStateChanged(e);
				}
			});
		}
		return jComboBoxTraceTime;
	}

	/**
	 * javax.swing.Timer repeats by default and fires on the event dispatch thread.
	 */
	class PeriodFlush extends Timer implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			jComboBoxTraceTime_itemStateChanged(e);
		}

		PeriodFlush(int ms) {
			super(ms, null);
			addActionListener(this);
		}
	}

	/**
	 * Shared by the combo and the timer; each trace gets the selection as a float, e.g. "180"
	 * gives setTZoom(180.0f), then repaints.
	 */
	void jComboBoxTraceTime_itemStateChanged(ActionEvent e) {
		if (wpList.size() == 0) {
			return; // 没有显示区域
		}
		for (WavePaint wp : wpList) {
			wp.setTZoom(Float.parseFloat((String) jComboBoxTraceTime.getSelectedItem()));
			wp.repaint();
		}
	}

	private JCheckBox getJCheckBoxAutoScale() {
		if (jCheckBoxAutoScale == null) {
			jCheckBoxAutoScale = new JCheckBox();
			jCheckBoxAutoScale.setSelected(true);
			jCheckBoxAutoScale.setText("Auto Scale");
			jCheckBoxAutoScale.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					jCheckBoxAutoScale_itemStateChanged(e);
				}
			});
		}
		return jCheckBoxAutoScale;
	}

	private void jCheckBoxAutoScale_itemStateChanged(ItemEvent e) {
		for (WavePaint wp : wpList) {
			wp.setAutoScale(jCheckBoxAutoScale.isSelected());
			wp.repaint();
		}
	}

	private JComboBox<String> getJComboBoxTrk() {
		if (jComboBoxTrk == null) {
			jComboBoxTrk = new JComboBox<String>();
			jComboBoxTrk.setToolTipText("Change Trace Number");
			jComboBoxTrk.setMaximumSize(new Dimension(50, 24));
			jComboBoxTrk.setPreferredSize(new Dimension(50, 24));
			jComboBoxTrk.setMinimumSize(new Dimension(50, 24));
			jComboBoxTrk.setModel(new DefaultComboBoxModel<String>(traceList));
			// Chosen before the listener is added, so creation triggers no relayout.
			jComboBoxTrk.setSelectedItem("all");
			jComboBoxTrk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jComboBoxTrk_actionPerformed(e);
				}
			});
		}
		return jComboBoxTrk;
	}

	/**
	 * Also called with a null event for each new channel. With 5 traces and "3" chosen, disChn is
	 * 3 and the bar gets value 0, extent 3, range 0 to 5 and block increment 2; "all" or any
	 * number above 5 gives 5.
	 */
	void jComboBoxTrk_actionPerformed(ActionEvent e) {
		// Set disChn from the selected trace number
		String selectedItem = (String) jComboBoxTrk.getSelectedItem();
		int nwp = wpList.size();
		if (selectedItem.equals("all"))
			disChn = nwp;
		else {
			disChn = Integer.parseInt(selectedItem);
			if (disChn > nwp)
				disChn = nwp;
		}
		// Any change to the model fires the adjustment listener, which reads value 0 into
		// begDisChn and relays out the panel before the loop below.
		jScrollBarV.setValues(0, disChn, 0, nwp);
		// One less than the visible count, so a page step keeps one trace of overlap.
		jScrollBarV.setBlockIncrement(disChn - 1);
		for (WavePaint wp : wpList) {
			wp.setDisChn(disChn);
		}
		wpPanel.removeAll();
		for (int i = begDisChn; i < begDisChn + disChn; i++) {
			wpPanel.add(wpList.get(i), null);
		}
		wpPanel.validate();

	}

	/**
	 * Starts unselected; toggling applies to every existing trace and repaints it.
	 */
	private JCheckBox getJCheckBoxDisplayChannelInfo() {
		if (jCheckBoxDisplayChannelInfo == null) {
			jCheckBoxDisplayChannelInfo = new JCheckBox();
			jCheckBoxDisplayChannelInfo.setText("ChanInfo");
			jCheckBoxDisplayChannelInfo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					for (WavePaint wp : wpList) {
						wp.setShowChanInfo(jCheckBoxDisplayChannelInfo.isSelected());
						wp.repaint();
					}
				}
			});

		}
		return jCheckBoxDisplayChannelInfo;
	}

	public void setSssPort(SSSPort sssPort) {
		this.sssPort = sssPort;
	}

	private class MiniSeedActionEvent extends ActionEvent {
		private static final long serialVersionUID = 1L;
		public MiniSeedRecord m;

		public MiniSeedActionEvent(Object source, MiniSeedRecord m) {
			// The ACTION_PERFORMED id lets the button hand it to its action listeners;
			// actionPerformed tests the event's class, not the "rtsAction" command.
			super(source, ActionEvent.ACTION_PERFORMED, "rtsAction");
			this.m = m;
		}
	}
}
