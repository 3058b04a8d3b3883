/*
 * Shows the latest station-outage alarm as two large red lines of text, rebuilt whenever a
 * "stationStatus" property change arrives. The upper label carries the current time plus a message
 * chosen by the alarm type that the shared MonitorJApplet.alarm strategy reports. The lower label
 * carries either the broken stations or per-link info text. That link text is copied from a
 * StrategyBean by config, so config should run before the first event for the link-wide alarm
 * types to show it.
 */
package cn.org.ralrivel.seis.monitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LoggerJPanel extends JPanel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	BorderLayout borderLayout1 = new BorderLayout();
	JLabel label11 = new JLabel("", JLabel.CENTER);
	JLabel label12 = new JLabel("", JLabel.CENTER);

	private String frameRelayInfo;
	private String SDHInfo;
	private String satalliteInfo;
	private String VPDNInfo;
	private String ADSLInfo;

	/**
	 * Formats the alarm time as year, month and day, a space, then hours on a 24-hour clock and
	 * minutes.
	 */
	SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");

	public LoggerJPanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(label11, BorderLayout.CENTER);
		this.add(label12, BorderLayout.SOUTH);
		label11.setVerticalAlignment(JLabel.CENTER);
		// Style 2 is Font.ITALIC, at 30 points; both labels get the same font and colour.
		label11.setFont(new java.awt.Font("\u96b6\u4e66", 2, 30));
		label11.setForeground(Color.RED);
		label12.setVerticalAlignment(JLabel.CENTER);
		label12.setFont(new java.awt.Font("\u96b6\u4e66", 2, 30));
		label12.setForeground(Color.RED);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Events with any other property name are ignored, so this panel can share an event source
		// with other listeners.
		if (evt.getPropertyName().equals("stationStatus")) {
			Calendar calendar = new GregorianCalendar();
			Date trialTime = calendar.getTime();
			String todayDate = bartDateFormat.format(trialTime);
			// the value is the alarm type reported by the alarm strategy
			switch (MonitorJApplet.alarm.getBrokenAlarmType()) {
			// Types 1 to 3 put the broken stations on the lower label; 4 to 8 append them to the
			// upper label and show that link's configured info below; 9 names the broken net from
			// getBrokenNet and puts fixed text below.
			case 1:
				label11.setText(todayDate + " \u901f\u62a5\u53f0\u7ad9\u4e2d\u65ad");
				label12.setText("" + MonitorJApplet.alarm.getBrokeAlarmStations());
				break;
			case 2:
				label11.setText(todayDate + " \u4e0d\u4f7f\u7528\u7b56\u7565\uff0c\u975e\u901f\u62a5\u53f0\u7ad9\u4e2d\u65ad");
				label12.setText("" + MonitorJApplet.alarm.getBrokeAlarmStations());
				break;
			case 3:
				label11.setText(todayDate + " \u4f7f\u7528\u7b56\u7565\uff0c\u591a\u4e2a\u53f0\u7ad9\u4e2d\u65ad");
				label12.setText("" + MonitorJApplet.alarm.getBrokeAlarmStations());
				break;
			case 4:
				label11.setText(todayDate + " \u5e27\u4e2d\u7ee7\u53f0\u7ad9\u5168\u90e8\u4e2d\u65ad"
						+ MonitorJApplet.alarm.getBrokeAlarmStations());
				label12.setText(frameRelayInfo);
				break;
			case 5:
				label11.setText(todayDate + " SDH\u53f0\u7ad9\u5168\u90e8\u4e2d\u65ad"
						+ MonitorJApplet.alarm.getBrokeAlarmStations());
				label12.setText(SDHInfo);
				break;
			case 6:
				label11.setText(todayDate + " \u536b\u661f\u53f0\u7ad9\u5168\u90e8\u4e2d\u65ad"
						+ MonitorJApplet.alarm.getBrokeAlarmStations());
				label12.setText(satalliteInfo);
				break;
			case 7:
				label11.setText(todayDate + " VPDN\u53f0\u7ad9\u5168\u90e8\u4e2d\u65ad"
						+ MonitorJApplet.alarm.getBrokeAlarmStations());
				label12.setText(VPDNInfo);
				break;
			case 8:
				label11.setText(todayDate + " ADSL\u53f0\u7ad9\u5168\u90e8\u4e2d\u65ad"
						+ MonitorJApplet.alarm.getBrokeAlarmStations());
				label12.setText(ADSLInfo);
				break;	
			case 9:
				label11.setText(todayDate+" \u526f\u76d1\u63a7\u53f0\u7f51 "+MonitorJApplet.alarm.getBrokenNet()+" \u53f0\u7ad9\u5168\u90e8\u4e2d\u65ad");
				label12.setText("\u8bf7\u68c0\u67e5\u4f20\u8f93\u94fe\u8def\u6216\u81f4\u7535\u7ed9\u4e2d\u56fd\u53f0\u7f51\u4e2d\u5fc3\u6216\u76f8\u5173\u53f0\u7f51\u67e5\u8be2");
				break;	
			// Any other type puts only the station list on the upper label and leaves the lower
			// label showing whatever it had before.
			default:
				label11.setText("" + MonitorJApplet.alarm.getBrokeAlarmStations());
				break;
			}
		}
	}

	/**
	 * Keeps the five link info strings from the strategy; they are read only when an alarm of type
	 * 4 to 8 arrives.
	 */
	public void config(StrategyBean strategyBean) {
		frameRelayInfo = strategyBean.getFrameRelayInfo();
		SDHInfo = strategyBean.getSDHInfo();
		satalliteInfo = strategyBean.getSatalliteInfo();
		VPDNInfo = strategyBean.getVPDNInfo();
		ADSLInfo = strategyBean.getADSLInfo();

	}

}
