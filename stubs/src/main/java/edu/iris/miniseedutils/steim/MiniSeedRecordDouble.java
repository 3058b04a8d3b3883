// Stands in for edu.iris.miniseedutils.steim.MiniSeedRecordDouble of the IRIS miniSEED utilities (not served):
// the samples of a decoded record as doubles, with start time (epoch seconds) and sample rate.
package edu.iris.miniseedutils.steim;

public class MiniSeedRecordDouble {

	private double startTime, sampleRate;
	private double[] data;

	public MiniSeedRecordDouble(MiniSeedRecord m) {
		startTime = m.getStartTime();
		sampleRate = m.getSampleRate();
		data = new double[m.getNumSamples()];
		for (int i = 0; i < data.length; i++)
			data[i] = m.getData()[i];
	}

	public double getStartTime() {
		return startTime;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public int getNumSamples() {
		return data.length;
	}

	public double[] getData() {
		return data;
	}
}
