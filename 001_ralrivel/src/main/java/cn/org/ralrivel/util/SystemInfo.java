/*
 * Logs how much JVM heap is free compared with the total, plus the free fraction as a number
 * between 0 and 1.
 */
package cn.org.ralrivel.util;

import org.apache.log4j.Logger;

public class SystemInfo {
  static Logger logger = Logger.getLogger(SystemInfo.class);

  private SystemInfo() {
  }

  public void showMemInfo() {
      Runtime info = Runtime.getRuntime();
      // The cast to float comes before the division, so the ratio is not truncated to 0 by long
      // division.
      logger.info("Mem Info : " + info.freeMemory() + " / " + info.totalMemory() + "   " + (float) info.freeMemory() / info.totalMemory());
  }
}
