/*
 * Opens the EDAS configuration frame at 800 x 600, centred on the screen. main sets up log4j from
 * Edas.properties and opens a frame that ends the JVM when closed.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.util.Log4jConfig;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Builds the EDAS configuration frame, centres it on the screen and shows it. Alone it is started
 * with File | Connect; the monitor console connects it itself.
 */
public class MainClass {
  public EdasFrame frame;

  /**
   * @param exitOnClose whether closing the frame ends the JVM
   */
  public MainClass(boolean exitOnClose) {
    frame = new EdasFrame();
    frame.setExitOnClose(exitOnClose);
    // The size is set before getSize so the centring uses 800 x 600: on a 1920 x 1080 screen the
    // frame goes to (560, 240).
    frame.setSize(new Dimension(800, 600));
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
  }

  public static void main(String[] args) {
    Log4jConfig.loadForMain("Edas.properties");
    new MainClass(true);
  }
}
