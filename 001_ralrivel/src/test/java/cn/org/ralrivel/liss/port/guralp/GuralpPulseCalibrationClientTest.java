/*
 * Checks that one calibration through GuralpPulseCalibrationClient reaches the device with the
 * configured minute, amplitude and unit type, as recorded in device.calibrations.
 */
package cn.org.ralrivel.liss.port.guralp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.GuralpDevice;

public class GuralpPulseCalibrationClientTest {

	/** One step of the configured minute, amplitude and unit type (takes the step's 10 s pause). */
	@Test
	public void calibratesWithTheConfiguredSettings() throws Exception {
		GuralpDevice device = new GuralpDevice("-tcp");
		int port = device.listen(0);
		try {
			GuralpPulseCalibrationClient cali = new GuralpPulseCalibrationClient();
			cali.setMinute((short) 0);
			cali.setAmplitude((short) 60);
			cali.setUnitType(1);
			cali.calibration(new GuralpTCPClient("127.0.0.1", port));
			// The fields follow the order seen in the other calibration test: type, unit type,
			// amplitude, minute, frequency. Type and frequency 1 were not set here, and the single
			// entry means one step was sent.
			assertEquals("[1 1 60 0 1 CALIBRATE]", device.calibrations.toString());
		} finally {
			device.stop();
		}
	}
}
