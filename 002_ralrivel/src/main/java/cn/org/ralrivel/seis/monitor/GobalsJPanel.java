/*
 * Builds the global monitor view, with the connection diagram filling the centre and an east
 * column of alarm, network traffic and memory panels. The constructor only lays out the panels.
 * config must be called afterwards to load and start each one and to wire the connection panel's
 * broken-link events into the alarm panel; stop halts the three animated panels.
 */
package cn.org.ralrivel.seis.monitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class GobalsJPanel extends JPanel
{
    BorderLayout borderLayout1 = new BorderLayout();
    ConnectionPanel connectionPanel = new ConnectionPanel();
    JPanel jPanel2 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    
    AlarmJPanel alarmJPanel = new AlarmJPanel();
    NetworkTrafficMonitor networkTrafficMonitor = new NetworkTrafficMonitor();
    MemoryMonitor memoryMonitor = new MemoryMonitor();

    public GobalsJPanel()
    {
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public void config() {
        // Each child configures itself first. The alarm panel is registered last, so only client
        // drops from status messages handled after this point reach it.
        connectionPanel.config();
        memoryMonitor.config();
        networkTrafficMonitor.config();
        alarmJPanel.config();
        connectionPanel.addPropertyChangeListener(alarmJPanel);
    }

    private void jbInit() throws Exception
    {
        this.setLayout(borderLayout1);
        // One column of three equal rows, filled top to bottom in the order the panels are added
        // below.
        gridLayout1.setColumns(1);
        gridLayout1.setRows(3);
        jPanel2.setLayout(gridLayout1);
        add(connectionPanel, BorderLayout.CENTER);
        add(jPanel2, BorderLayout.EAST);
        jPanel2.add(alarmJPanel, null);
        jPanel2.add(networkTrafficMonitor, null);
        jPanel2.add(memoryMonitor, null);
    }
    
    /**
     * The alarm panel is not stopped here; only the three panels that are shown animating are.
     */
    public void stop(){
        connectionPanel.stop();
        networkTrafficMonitor.stop();
        memoryMonitor.stop();
    }

    /**
     * Standalone run that shows the layout in a window. It does not call config, so the panels
     * stay unconfigured.
     */
    public static void main(String[] s)
    {
        GobalsJPanel demo = new GobalsJPanel();
        WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Closing the window ends the whole JVM.
                System.exit(0);
            }
        };
        JFrame f = new JFrame(LocaleResource.getResourceString("GlobalTitle"));
        f.addWindowListener(l);
        f.getContentPane().add("Center", demo);
        f.pack();
        // Called after pack, so the fixed 1024x768 size overrides the packed size.
        f.setSize(new Dimension(1024, 768));
        f.setVisible(true);
    }
}
