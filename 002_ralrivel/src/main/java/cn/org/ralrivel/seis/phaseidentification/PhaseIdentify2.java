/*
 * Picks P and S arrival samples on one three-component station from the largest covariance
 * eigenvalue of sliding windows. After setStation, getPhaseP builds the scaled sample matrix and
 * finds a trigger by comparing each window's eigenvalue with the one five steps earlier. It then
 * searches for P between the trigger and the midpoint, and for S between the midpoint and the
 * peak. One Polarization instance is reused, so each calPolarization call replaces the previous
 * results.
 */
package cn.org.ralrivel.seis.phaseidentification;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.evtformat.DatabaseEvtData;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.pca.Polarization;

import java.util.Date;

public class PhaseIdentify2 {

	private int[] chanOrder = null;
	private double samp;
	private int winLenDetect = 200;
	private int stepDetect = 20;
	private double threshold = 3.5;
	/**
	 * stepDetect is already set when this runs, so it is 100/20 = 5 window steps.
	 */
	private int delay = 100 / stepDetect;
	private double SNR = 2.0;
	private int[] winLens = { 200, 50, 5 };
	private Polarization polarization = new Polarization();
	private double[][] nez = null;
	private EvtData evt;

	public PhaseIdentify2(EvtData evt) {
		this.evt = evt;
	}

	/**
	 * Picks the P and S phases of the current station
	 * 
	 * @return the P and S phases, or null if no station is set
	 */
	public Phase[] getPhaseP() {
		if (chanOrder == null)
			return null;
		calThreeCompData();
		int minIndex = getEventTriggerIndex();
		int maxIndex = getMaxIndex();
		int midIndex = (minIndex + maxIndex) / 2;
		int[] winLenP = { 200, 50, 10 };
		int[] winLenS = { 200, 50, 20 };
		int indexPhaseP = getPhaseAT(minIndex, midIndex, winLenP);
		int indexPhaseS = getPhaseAT(midIndex, maxIndex, winLenS);
		Phase[] phase = new Phase[2];
		phase[0] = fillPhase(indexPhaseP, "APG", 0);
		phase[1] = fillPhase(indexPhaseS, "ASG", 1);
		return phase;
	}

	public void setThreshold(double newThreshold) {
		this.threshold = newThreshold;
	}

	public void setStation(int[] newChanOrder) {
		this.chanOrder = newChanOrder;
		// The sample rate comes from the first channel only; fillPhase converts every offset with
		// it.
		samp = evt.getSampleRate(this.chanOrder[0]);
	}

	private Phase fillPhase(int idx, String phaseName, int chnID) {
		Phase phase = new Phase();
		phase.setPhaseName(phaseName);
		phase.setBelongedChannelID(chnID);
		phase.setNetCode(evt.getNetworkCode(chanOrder[0]));
		phase.setStationCode(evt.getStationCode(chanOrder[0]));
		phase.setChanCode(evt.getChannelCode(chanOrder[chnID]));
		phase.setLocId(evt.getAuxId(chanOrder[0]));
		phase.offset = idx;
		// The sample offset becomes milliseconds after the first channel's getArrivalTime: an
		// offset of 400 at 100 samples per second adds 4000 ms.
		long date = evt.getArrivalTime(chanOrder[0]).getTime()
				+ (long) (phase.offset * 1000 / samp);
		phase.setPhaseTime(new Date(date));
		polarization.calPolarization(nez, idx, winLenDetect);
		phase.setBackAzimuth(polarization.getEQAzi3());
		return phase;
	}

	private int getMaxIndex() {
		int chn = chanOrder[0];
		int max = 0;
		// Signed values are compared, so the largest positive sample wins; on ties the earliest is
		// kept.
		for (int i = 1; i < evt.getSampData(chn).length; i++)
			if (evt.getSampData(chn)[max] < evt.getSampData(chn)[i])
				max = i;
		// Index of the largest first-channel sample, shifted by 2*winLenDetect (400), kept so
		// that a window of winLenDetect starting there ends inside the trace.
		return Math.min(max + 2 * winLenDetect, evt.getSamples(chn) - winLenDetect);
	}

	private int getEventTriggerIndex() {
		int minP = 2 * winLenDetect;
		int maxP = getMaxIndex();
		if (maxP >= evt.getSamples(chanOrder[0]) - 2 * winLenDetect)
			maxP = evt.getSamples(chanOrder[0]) - 2 * winLenDetect;
		double[] maxEig = new double[(maxP - minP) / stepDetect + 1];
		int n = 0;
		for (int i = minP; i < maxP;) {
			polarization.calPolarization(nez, i, winLenDetect);
			maxEig[n] = polarization.getMaxEig();
			i += stepDetect;
			n++;
		}
		// first window whose maximum eigen value rises above threshold times the delayed one
		for (n = delay; n < maxEig.length
				&& maxEig[n] - threshold * maxEig[n - delay] <= 0; n++) {
		}
		// If no window passes, n equals maxEig.length. With minP = 400 the result is the passing
		// window's start minus winLenDetect: for n = 5 the start is 500 and the result 300.
		return minP + n * stepDetect + winLenDetect - 2 * winLenDetect;
	}

	private int getPhaseAT(int startIdx, int endIdx, int[] winLen) {
		// Each entry multiplies, over the window lengths, the max eigenvalue of the window
		// starting at i divided by that of the same-length window ending just before i, so i -
		// winLen[j] must not be negative. The last slot is never filled and stays 1.0.
		double[] character = new double[endIdx - startIdx + 1];
		for (int i = 0; i < character.length; i++)
			character[i] = 1.0;
		for (int i = startIdx; i < endIdx; i++) {
			for (int j = 0; j < winLen.length; j++) {
				polarization.calPolarization(nez, i, winLen[j]);
				character[i - startIdx] *= polarization.getMaxEig();
				polarization.calPolarization(nez, i - winLen[j], winLen[j]);
				character[i - startIdx] /= polarization.getMaxEig();
			}
		}
		int maxIndx = 0;
		// The scan runs backward with a strict comparison, so among equal values the later
		// position wins.
		for (int i = character.length - 1; i >= 0; i--) {
			if (character[i] > character[maxIndx])
				maxIndx = i;
		}
		return startIdx + maxIndx;
	}

	private void calThreeCompData() {
		int chn = chanOrder[0];
		// Only the first channel's length is used, so the other two channels must hold at least
		// that many samples.
		int samples = evt.getSamples(chn);
		nez = new double[samples][3];
		double norm = evt.getCalibFactor(chn);

		if (evt instanceof DatabaseEvtData) {
			for (int j = 0; j < 3; j++) {
				double factor = evt.getCalibFactor(chanOrder[j]);
				for (int k = 0; k < samples; k++) {
					// Multiplying by norm/factor puts every channel on the first channel's
					// calibration scale.
					nez[k][j] = evt.getSampData(chanOrder[j])[k] * norm
							/ factor;
				}
			}
			return;
		}

		// Outside database data the columns are reversed, so chanOrder[0] lands in column 2, which
		// Polarization reads as U.
		for (int j = 0; j < 3; j++) {
			double factor = evt.getCalibFactor(chanOrder[j]);
			for (int k = 0; k < samples; k++) {
				nez[k][2 - j] = evt.getSampData(chanOrder[j])[k] * norm
						/ factor;
			}
		}

	}
}
