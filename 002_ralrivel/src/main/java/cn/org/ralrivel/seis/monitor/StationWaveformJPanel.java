/*
 * Builds a live waveform view for one station: one WavePaint per channel found in
 * MonitorJApplet.networkInfo, stacked vertically in the center, each registered as a listener on
 * an SSSPort opened for just that station with the shared monitor client's base URL, user and
 * password. Both static MonitorJApplet fields must be set before this panel is constructed.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.realtimeplot.gui.WavePaint;
import cn.org.ralrivel.liss.port.sss.SSSPort;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class StationWaveformJPanel extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    Box box = new Box(BoxLayout.Y_AXIS);
    SSSPort miniSeedPort = null;


    public StationWaveformJPanel(String networkId,String stnCode) {

        try {
            jbInit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String host = MonitorJApplet.monitorClient.getBaseURL();
        String user = MonitorJApplet.monitorClient.getUser();
        String passwd = MonitorJApplet.monitorClient.getPasswd();
        String[] stns = new String[1];
        stns[0] = stnCode;
        miniSeedPort = new SSSPort(host,user,passwd,"0x7FFFFFFF",stns);

        ChannelLocator[] chns = MonitorJApplet.networkInfo.findStation(networkId,stnCode).getChans();
        WavePaint[] wavePaintZ = new WavePaint[chns.length];
        for(int i = 0; i< wavePaintZ.length; i++){
            wavePaintZ[i] = new WavePaint();
            wavePaintZ[i].setWaveData(chns[i]);
            // Every painter is given the total channel count of the station.
            wavePaintZ[i].setDisChn(wavePaintZ.length);
        }
        Box box = new Box(BoxLayout.Y_AXIS);
        for(int i = 0; i< wavePaintZ.length; i++){
            box.add(wavePaintZ[i]);
        }
        this.add(box,BorderLayout.CENTER);

        // Listeners are added only after the painters are laid out, so the port feeds components
        // that are already in the panel.
        for(int i=0; i<wavePaintZ.length; i++){
            miniSeedPort.addMiniSeedPortEventListener(wavePaintZ[i]);
        }
    }

    void jbInit()
        throws Exception {
        this.setLayout(borderLayout1);
    }
}
