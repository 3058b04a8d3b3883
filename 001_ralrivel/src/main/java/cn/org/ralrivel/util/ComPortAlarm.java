/*
 * Starts or cancels an external alarm device by writing bytes to a serial port. run (meant for a
 * thread) sends the cancel byte and then the sound message, while stopSoundAlarm sends only the
 * cancel byte, and both reopen and close the port on each call. main builds the instance from a
 * Spring XML bean file and starts it on a new thread.
 */
package cn.org.ralrivel.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class ComPortAlarm implements Runnable {
  static Logger logger = Logger.getLogger(ComPortAlarm.class);
  static byte cancelAlarm = (byte) 0x08;
  static int BAUD = 4800;
  /**
   * Static, so setSoundType on any instance rewrites byte 5 for every ComPortAlarm in the JVM.
   */
  static byte[] sound_msg = new byte[] {
      (byte) 0x07, (byte) 0x07, (byte) 0x07, (byte) 0x07,
      (byte) 0x07, (byte) 0x31
  };
  private String comPort = "/dev/cuad0";
  private int soundType = 13;

  public ComPortAlarm() {
  }

  public void run() {
    try {
      doSoundAlarm(false);
    }
    catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  public void stopSoundAlarm() {
    try {
      doSoundAlarm(true);
    }
    catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  /**
   * Waits up to 3000 ms to open the port; a missing or busy port is rethrown as a plain Exception
   * that carries only the message.
   */
  void doSoundAlarm(boolean cancel) throws Exception {
    CommPortIdentifier portId = null;
    try {
      portId = CommPortIdentifier.getPortIdentifier(comPort);
    }
    catch (NoSuchPortException e) {
      logger.warn(e.getMessage(), e);
      throw new Exception(e.getMessage());
    }

    SerialPort sPort = null;
    try {
      sPort = (SerialPort) portId.open("ComPortAlarm", 3000);
    }
    catch (PortInUseException e) {
      logger.warn(e.getMessage(), e);
      throw new Exception(e.getMessage());
    }

    // A failure here is only logged, and the bytes are still written with the port's existing
    // settings.
    try {
      sPort.setSerialPortParams(BAUD,
                                SerialPort.DATABITS_8,
                                SerialPort.STOPBITS_1,
                                SerialPort.PARITY_NONE);
    }
    catch (UnsupportedCommOperationException e) {
      logger.warn(e.getMessage(), e);
    }

    try {
      OutputStream os = sPort.getOutputStream();
      // The cancel byte is sent on both paths; sound_msg follows only when cancel is false.
      os.write(cancelAlarm);
      os.flush();

      if (!cancel) {
        os.write(sound_msg);
        os.flush();
      }
      os.close();
      sPort.close();
    }
    catch (IOException e) {
      // On a write failure the port is closed but the stream is not.
      sPort.close();
      logger.warn(e.getMessage(), e);
    }
  }

  public String getComPort() {
    return this.comPort;
  }

  public int getSoundType() {
    return this.soundType;
  }

  public void setComPort(String comPort) {
    this.comPort = comPort;
  }

  /**
   * Only 1 to 15 change the message, e.g. 5 stores the character '5' in sound_msg[5]; other values
   * are kept in soundType and leave the message unchanged.
   */
  public void setSoundType(int soundType) {
    this.soundType = soundType;
    if (soundType > 0 && soundType < 16)
      sound_msg[5] = (byte) ('0' + soundType);

  }

  public static void main(String[] args) {
   Log4jConfig.loadForMain("ComPortAlarm.properties");

   Resource res = new FileSystemResource("ComPortAlarm.xml");

   XmlBeanFactory factory = new XmlBeanFactory(res);
   ComPortAlarm comPortAlarm = (ComPortAlarm) factory.getBean(
        "comPortAlarm");

    Thread t = new Thread(comPortAlarm);
    t.start();

  }

}
