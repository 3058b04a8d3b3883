/*
 * Shows one column with three alarm stop buttons and a message label, and plays alarm sounds for
 * three kinds of alarm. Event alarms come from monitor-client queue events with chosen result
 * types. Link and station outages come from property changes; station outages are also forwarded
 * to other stations through alarmTopicHandler. EQIM alarms come from external calls to
 * startEqimAlarm. Starting an alarm plays or loops a sound and may enable its button, and pressing
 * the button stops the sound, disables the button and clears the label. config must run after
 * MonitorJApplet.baseURL and monitorClient are set, because it loads the sound clips that every
 * start and stop method uses.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.util.QueueAddElementEvent;
import cn.org.ralrivel.util.QueueAddElementEventListener;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class AlarmJPanel extends JPanel implements
		QueueAddElementEventListener, PropertyChangeListener {
	static Logger logger = Logger.getLogger(AlarmJPanel.class);

	AudioClip audioEQ = null;

	AudioClip audioBreakRcv = null;

	String alarmMsg = "";

	/**
	 * Set by a stationStatus change and cleared when the broken alarm is stopped; jbInit reads it
	 * for the button's first enabled state.
	 */
	private boolean stationAlarm = false;

	GridLayout gridLayout3 = new GridLayout();

	JButton jbttnEventAlarm = new JButton();

	JButton jbttnBrokenAlarm = new JButton();

	JLabel jlblMsg = new JLabel();

	BorderLayout borderLayout1 = new BorderLayout();

	private boolean eventAlarm;

	private AlarmTopicHandler alarmTopicHandler;

	private JButton eqimAlarm = null;

	public AlarmJPanel() {
		try {
			// Setup errors are only printed, so the panel can end up partly built.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {

		jbttnEventAlarm.setText(LocaleResource
				.getResourceString("StopEventAlarm"));
		jbttnEventAlarm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button1_actionPerformed(e);
			}
		});
		jbttnBrokenAlarm.setText(LocaleResource
				.getResourceString("StopBrokenAlarm"));
		jbttnBrokenAlarm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button2_actionPerformed(e);
			}
		});
		jlblMsg.setHorizontalAlignment(0);
		jlblMsg.setText(alarmMsg);
		// With zero rows and one column, GridLayout adds one row per component, giving four
		// stacked rows here.
		gridLayout3.setColumns(1);
		gridLayout3.setRows(0);
		this.setLayout(gridLayout3);
		this.add(jbttnEventAlarm, null);
		this.add(jbttnBrokenAlarm, null);
		this.add(getEqimAlarm(), null);
		this.add(jlblMsg, null);

		// Both flags are still false while the constructor runs, so both stop buttons start
		// disabled.
		if (eventAlarm)
			jbttnEventAlarm.setEnabled(true);
		else
			jbttnEventAlarm.setEnabled(false);

		if (stationAlarm)
			jbttnBrokenAlarm.setEnabled(true);
		else
			jbttnBrokenAlarm.setEnabled(false);
	}

	/**
	 * This assumes config has loaded audioEQ; it silences the clip, clears the active flag,
	 * disables the button and empties the label.
	 */
	public void stopEventAlarm() {
		audioEQ.stop();
		eventAlarm = false;
		jbttnEventAlarm.setEnabled(false);
		jlblMsg.setText("");
	}

	public void stopBreakAlarm() {
		audioBreakRcv.stop();
		stationAlarm = false;
		jbttnBrokenAlarm.setEnabled(false);
		jlblMsg.setText("");
	}

	/**
	 * After stopping locally it sends "Stop" through alarmTopicHandler, which must have been set
	 * with its setter.
	 */
	void button1_actionPerformed(ActionEvent e) {
		stopEventAlarm();
		alarmTopicHandler.send("Stop");
	}

	/**
	 * These are the same steps as stopBreakAlarm, but nothing is sent to other stations.
	 */
	void button2_actionPerformed(ActionEvent e) {
		audioBreakRcv.stop();
		stationAlarm = false;
		jbttnBrokenAlarm.setEnabled(false);
		jlblMsg.setText("");
	}

	public void setEventAlarm(boolean eventAlarm) {
		this.eventAlarm = eventAlarm;
	}

	public void setAlarmTopicHandler(AlarmTopicHandler alarmTopicHandler) {
		this.alarmTopicHandler = alarmTopicHandler;
	}

	public boolean isEventAlarm() {
		return eventAlarm;
	}

	public void config() {
		try {
			audioEQ = Applet.newAudioClip(new URL(
					MonitorJApplet.baseURL,
					"resource/audio/alarm.au"));
			audioBreakRcv = Applet.newAudioClip(new URL(
					MonitorJApplet.baseURL,
					"resource/audio/danger.au"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The panel registers itself so queueAddElementHandler receives each element added to the
		// monitor client's queue.
		MonitorJApplet.monitorClient
				.addMonitorMessageListener((QueueAddElementEventListener) this);
	}

	/**
	 * The minimum and maximum sizes both equal the preferred 270x160, so layouts keep the panel at
	 * a fixed size.
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(270, 160);
	}

	/**
	 * The clip is stopped first so it restarts from the beginning. In loop mode it repeats until
	 * the EQIM button is pressed; otherwise it plays once and the button stays disabled.
	 */
	public void startEqimAlarm(String msg) {
		if (audioEQ != null) {
			audioEQ.stop();
		}
		if (MonitorJApplet.monitorClient.isLoopAlarm()) {
			audioEQ.loop();
			eqimAlarm.setEnabled(true);
		} else {
			audioEQ.play();
		}
		alarmMsg = msg;
		jlblMsg.setText(msg);
		
	}

	public void stopEqimAlarm() {
		if (audioEQ != null) {
			audioEQ.stop();
		}
		eqimAlarm.setEnabled(false);
		jlblMsg.setText("");
	}
	
	/**
	 * Only loop mode marks the event alarm active and enables its stop button; a single play
	 * leaves nothing to stop.
	 */
	public void startEventAlarm() {
		if (audioEQ != null) {
			audioEQ.stop();
		}
		if (MonitorJApplet.monitorClient.isLoopAlarm()) {
			audioEQ.loop();
			eventAlarm = true;
			jbttnEventAlarm.setEnabled(true);
		} else {
			audioEQ.play();
		}
	}

	/**
	 * Synchronized so events arriving together are handled one at a time; each event value must be
	 * a Result, or the cast throws.
	 */
	public synchronized void queueAddElementHandler(QueueAddElementEvent e) {
		Result res = (Result) e.getValue();

		// result types that raise the event alarm
		if (res.getType() == 65537
				|| res.getType() == 65568
				|| res.getType() == 131079) {
			logger.info("Got Event Alarm: " + res.getType());
			startEventAlarm();
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		logger.info("propertyName:" + evt.getPropertyName());
		// The new value must be a Vector of ClientStatus, and the label lists the client labels
		// with a space after each before the LinkBroken text. For labels A and B this gives "A B "
		// plus that text. Unlike stationStatus, this branch does not set stationAlarm and sends
		// nothing out.
		if (evt.getPropertyName().equals("clientStatus")) {
			if (audioBreakRcv != null) {
				audioBreakRcv.stop();
			}
			audioBreakRcv.loop();
			jbttnBrokenAlarm.setEnabled(true);
			Vector<ConnectionPanel.ClientStatus> vec = (Vector<ConnectionPanel.ClientStatus>) evt
					.getNewValue();
			StringBuffer buf = new StringBuffer();
			for (ConnectionPanel.ClientStatus c : vec) {
				buf.append(c.mClientLabel + " ");
			}
			jlblMsg.setText(buf.toString()
					+ LocaleResource.getResourceString("LinkBroken"));
		}

		// StationJPanel站是否中断
		if (evt.getPropertyName().equals("stationStatus")) {
			logger.info("getPropertyName stationStatus");
			if (audioBreakRcv != null) {
				audioBreakRcv.stop();
			}
			audioBreakRcv.loop();
			stationAlarm = true;
			jbttnBrokenAlarm.setEnabled(true);
			StringBuffer buf = new StringBuffer();
			// The new value must be a Vector of StationStatus.
			Vector<StationJPanel.StationStatus> vec = (Vector<StationJPanel.StationStatus>) evt
					.getNewValue();
			for (StationJPanel.StationStatus c : vec) {
				buf.append(c.stnCode + " ");
			}
			String mess = "";
			// Types 1 to 8 put a fixed description before the alarm's station list, type 9 names
			// the broken net, and any other type shows only the station list.
			switch (MonitorJApplet.alarm.getBrokenAlarmType()) {
			case 1:
				mess = "速报台站中断" + MonitorJApplet.alarm.getBrokeAlarmStations();
				break;
			case 2:
				mess = "不使用策略，非速报台站中断" + MonitorJApplet.alarm.getBrokeAlarmStations();
				break;
			case 3:
				mess = "使用策略，多个台站中断" + MonitorJApplet.alarm.getBrokeAlarmStations();
				break;
			case 4:
				mess = "帧中继台站全部中断" + MonitorJApplet.alarm.getBrokeAlarmStations();
				break;
			case 5:
				mess = "SDH台站全部中断" + MonitorJApplet.alarm.getBrokeAlarmStations();
				break;
			case 6:
				mess = "卫星台站全部中断" + MonitorJApplet.alarm.getBrokeAlarmStations();
				break;
			case 7:
				mess = "VPDN台站全部中断" + MonitorJApplet.alarm.getBrokeAlarmStations();
				break;
			case 8:
				mess = "ADSL台站全部中断" + MonitorJApplet.alarm.getBrokeAlarmStations();
				break;
			case 9:
				mess = "副监控台网 " + MonitorJApplet.alarm.getBrokenNet()
						+ " 台站全部中断";
				break;
			default:
				mess = MonitorJApplet.alarm.getBrokeAlarmStations() + "";
			}
			// 告知其他台
			jlblMsg.setText(mess);
			// Other stations receive the same text that is shown in the label.
			alarmTopicHandler.send(mess);

		}
	}

	/**
	 * This method initializes eqimAlarm
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getEqimAlarm() {
		// The button is created once, on the first call from jbInit, and starts disabled; pressing
		// it runs stopEqimAlarm.
		if (eqimAlarm == null) {
			eqimAlarm = new JButton();
			eqimAlarm.setEnabled(false);
			eqimAlarm.setText("EQIM中断报警");
			eqimAlarm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stopEqimAlarm();
				}
			});
		}
		return eqimAlarm;
	}
}
