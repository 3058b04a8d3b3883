/*
 * Refines an earthquake location by calling the subclass's findSourceLoc again and again while
 * changing phase weights and names, then derives magnitudes, a quality grade and a text report
 * from the result. loopFindBestSource drives the search and reads each new solution from the
 * shared sourceParam. The getDetail* helpers use that source to compute per-station distance,
 * azimuth, residual and magnitude, and write those values back onto the Phase objects in
 * stnPhases. getSourceParam averages station magnitudes, picks a preferred one and grades the
 * location, so it belongs after the last relocation. A ComputedTravelTime must be set before
 * residuals or station origin times are requested.
 */
package cn.org.ralrivel.seis.location;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.convert.DoubleFormat;
import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.iscloc2.LocQual;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.netlib.util.doubleW;

/**
 * Base for iterative locators: subclasses supply findSourceLoc, while the station list, phase
 * vectors and sourceParam they share come from LocData.
 */
public abstract class IterateLoc extends LocData implements BaseLocationInf {
	/**
	 * Supplies travel times, and distances from arrival-time differences; it stays null until
	 * setComputedTravelTime, and the residual and origin-time methods dereference it.
	 */
	protected ComputedTravelTime computedTravelTime;

	/**
	 * Computes per-station and preferred magnitudes; starts as the factory default and can be
	 * replaced through setMagnitudeInf.
	 */
	private MagnitudeInf magnitudeInf = MagnitudeFactory.newMagnitude();

	protected SourceParam trySource = new SourceParam();

	public boolean hasWaveform = true;

	public void setTrySource(SourceParam trySource) {
		this.trySource = trySource;
	}

	public void setEvtData(final EvtData mainEvent) {
	}

	/**
	 * Runs three passes over the type-0 phases. Pass 1 removes data until the rms lies strictly
	 * between 0.01 and minResidual or too few stations remain. Pass 2 tries other phase names per
	 * arrival. Pass 3 re-admits removed phases one at a time, keeping each only if the fit stays
	 * within the bounds. Returns getSourceParam, so magnitudes and quality reflect the final
	 * solution.
	 */
	public SourceParam loopFindBestSource(String[] phns, int minStn,
			double minResidual) {
		double sres = 0;
		double cres = 0;
		int bad_stn = 0;
		String bad_phsnm = null;
		final Vector[] phases = getStnPhases();


		// Only phases with type 0 take part in the search; other types are never reweighted here.
		final Vector<Phase> vec = new Vector<Phase>();
		for (int i = 0; i < phases.length; i++) {
			final Enumeration<Phase> Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				final Phase phase = Enu.nextElement();
				if (phase.getPhaType() == 0) {
					vec.add(phase);
				}
			}
		}
		// Natural Phase ordering decides which stations pass 1 drops from the front and from the
		// back of this list.
		Collections.sort(vec);

		for (final Phase ph : vec) {
			logger.info(ph);
		}

		// n selects the action for each round; nl and nf count how far the removals have reached
		// from the end and from the start of the sorted list.
		int n = 0;
		int ist = 0;
		final int size = vec.size();
		int nf = 0;
		int nl = 0;
		// Each round does one removal, recounts stations and relocates. Rounds cycle through four
		// actions: n=0,4,8 remove an isolated station, n=1,5 drop the station of the next phase
		// from the end of the list, n=2,6 drop one from the start, and n=3,7 drop the single worst
		// phase.
		do {
			if (n % 4 == 0) {
				final int s = isolateStation();
				if (s != -1) {
					logger.info("remove isolate station: "
							+ getStnLocations()[s].getSta());
				}
			} else if (n % 4 == 1) {
				// Zeroing by station code removes every phase of that station, not just this one.
				final Phase phase = vec.get(size - 1 - nl++);
				setWeightByStation(phase.getStationCode(), 0);
				logger.info("remove first arrival station: "
						+ phase.getStationCode());
			} else if (n % 4 == 2) {
				final Phase phase = vec.get(nf++);
				setWeightByStation(phase.getStationCode(), 0);
				logger.info("remove last arrival station: "
						+ phase.getStationCode());
			} else {
				// Finds the still-weighted type-0 phase with the largest absolute residual against
				// the current solution; cres restarts at 0 each time, so only a phase with a
				// positive residual can be picked.
				cres = 0.0;
				for (int i = 0; i < phases.length; i++) {
					final Enumeration<Phase> Enu = stnPhases[i].elements();
					while (Enu.hasMoreElements()) {
						final Phase phase = Enu.nextElement();
						if (phase.getPhaType() == 0) {
							sres = Math.abs(getDetailResidual(i,
									phase.getPhaseName()));
							if (phase.getWeight() == 1 && cres < sres) {
								cres = sres;
								bad_stn = i;
								bad_phsnm = phase.getPhaseName();
							}
						}
					}
				}
				// If no weighted phase beat zero, bad_stn and bad_phsnm keep their previous
				// values.
				final Phase phase = getPhase(bad_stn, bad_phsnm);
				if (phase != null) {
					phase.setWeight(0);
					logger.info("remove phase: " + phase);
				}
			}
			n++;
			// The station count is taken before relocating. The loop goes on while the rms is NaN,
			// not below minResidual or not above 0.01, and at least minStn stations still carry
			// weight. Example: minResidual 1.0 and rms 0.005 continue, rms 0.4 stops.
			ist = getUsedStation();
			findSourceLoc();
			logger.info("residual: " + sourceParam.rms);
		} while ((Double.isNaN(sourceParam.rms)
				|| !(sourceParam.rms < minResidual)
				|| !(sourceParam.rms > 0.01)) && ist >= minStn);

		logger.info("Step 1, After remove bad phase, Location Result: ");
		printSourceParam(sourceParam);

		// Pass 2 tries each of these six names on every type-0 arrival and keeps a name only if it
		// lowers that arrival's absolute residual.
		final String[] choosePhs = { "Pn", "Pg", "P", "Sn", "Sg", "S" };
		for (int i = 0; i < phases.length; i++) {
			final Enumeration<Phase> Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				final Phase phase = Enu.nextElement();
				if (phase.getPhaType() != 0) {
					continue;
				}
				String origPh = phase.getPhaseName();
				double origRsdl = Math.abs(getDetailResidual(i,
						phase.getPhaseName()));
				logger.info("origRsdl=" + origRsdl);
				for (int j = 0; j < choosePhs.length; j++) {
					if (phase.getPhaseName().equals(choosePhs[j]))
						continue;

					// A different phase at the same station already carries the candidate name, so
					// the names are swapped instead of duplicated.
					final Phase tmp = getPhase(i, choosePhs[j]);
					if (tmp != null) {
						String tmpPh = tmp.getPhaseName();
						double tmpRsdl = Math.abs(getDetailResidual(i,
								tmp.getPhaseName()));
						// The placeholder name moves tmp aside, so the residual computed next
						// under the candidate name is taken from the phase being tested.
						tmp.setPhaseName("XXX");
						phase.setPhaseName(choosePhs[j]);
						double newRsdl = Math.abs(getDetailResidual(i,
								phase.getPhaseName()));
						logger.info("tmpRsdl=" + tmpRsdl + ",newRsdl="
								+ newRsdl);
						// The swap is kept only if the renamed phase fits better than both its own
						// old residual and tmp's old residual. tmp then takes the old name, and
						// origPh and origRsdl move on so later candidates must beat the new best.
						if (newRsdl < tmpRsdl && newRsdl < origRsdl) {
							tmp.setPhaseName(origPh);
							logger.info(tmp + " change from " + tmpPh);
							logger.info(phase + " change from " + origPh);
							origPh = phase.getPhaseName();
							origRsdl = Math.abs(getDetailResidual(i,
									phase.getPhaseName()));
						} else {
							phase.setPhaseName(origPh);
							tmp.setPhaseName(tmpPh);
						}
					} else {
						// No phase uses the candidate name, so the arrival is simply renamed and
						// kept only on a strict improvement.
						phase.setPhaseName(choosePhs[j]);
						final double rsdl = Math.abs(getDetailResidual(i,
								phase.getPhaseName()));
						if (rsdl >= origRsdl) {
							phase.setPhaseName(origPh);
						} else {
							logger.info("rsdl=" + rsdl);
							logger.info(phase + " change from " + origPh);
							origPh = phase.getPhaseName();
							origRsdl = Math.abs(getDetailResidual(i,
									phase.getPhaseName()));
						}
					}
				}

				// Relocates after each arrival so the next arrival's residuals are measured
				// against the updated source.
				findSourceLoc();
				logger.info("residual: " + sourceParam.rms);
				if (!Double.isNaN(sourceParam.rms)
						&& sourceParam.rms < minResidual && sourceParam.rms > 0.01) {
				}
			}
		}
		logger.info("Step 2, after switch phase name, Location Result: ");
		printSourceParam(sourceParam);

		// Pass 3 restores every zero-weight type-0 phase, including those zeroed by whole-station
		// removal, one at a time.
		for (int i = 0; i < phases.length; i++) {
			final Enumeration<Phase> Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				final Phase phase = Enu.nextElement();
				if (phase.getPhaType() == 0
						&& phase.getWeight() == 0) {
					phase.setWeight(1);
					ist = getUsedStation();
					findSourceLoc();
					logger.info("residual: " + sourceParam.rms);
					// Same bounds as pass 1. On failure the weight is reset and the solution
					// recomputed, so the source always matches the current weights.
					if (Double.isNaN(sourceParam.rms)
							|| (sourceParam.rms >= minResidual || sourceParam.rms <= 0.01)) {
						phase.setWeight(0);
						findSourceLoc();
					} else {
						logger.info(phase + " set Weight 1");
					}
				}
			}
		}
		logger.info("Step 3, after put good phase back, Location Result: ");
		printSourceParam(sourceParam);
		return getSourceParam();
	}

	/**
	 * Counts distinct net/station keys that have at least one weighted type-0 phase. Stations at
	 * different indices with the same key count once.
	 */
	public int getUsedStation() {
		final Set<String> staSet = new HashSet<String>(128);
		Phase phase;
		final Vector[] phases = getStnPhases();
		for (int i = 0; i < phases.length; i++) {
			final Enumeration<Phase> Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				phase = Enu.nextElement();
				if (phase.getWeight() == 1
						&& phase.getPhaType() == 0) {
					staSet.add(String.format("%s/%s", phase.getNetCode(),
							phase.getStationCode()));
					// One qualifying phase is enough for a station, so the scan of its phases
					// stops here.
					break;
				}
			}
		}
		return staSet.size();
	}

	/**
	 * Scans every station regardless of weight and stores the nearest and farthest net/station
	 * codes with their distances in km. Strict comparisons keep the earliest index when distances
	 * tie.
	 */
	private void setNestestAndFarthestSta() {
		double minDelta = Double.MAX_VALUE;
		double maxDelta = Double.MIN_VALUE;
		for (int i = 0; i < getStnSum(); i++) {
			double delta = getDetailDelta(i);
			if (delta < minDelta) {
				minDelta = delta;
				sourceParam.setNestestSta(String.format("%s/%s", getStnLocations()[i].getNet(), getStnLocations()[i].getSta()));
				sourceParam.setNestestStaDelta(delta);
			}
			if (delta > maxDelta) {
				maxDelta = delta;
				sourceParam.setFarthestSta(String.format("%s/%s", getStnLocations()[i].getNet(), getStnLocations()[i].getSta()));
				sourceParam.setFarthestStaDelta(delta);
			}
		}
	}

	private void printSourceParam(SourceParam res) {
		logger.info("The Residual is: " + res.getRms());
		logger.info("OTime = " + res.getOriginTime());
		logger.info("Lontidude = " + DoubleFormat.toString(res.getLon(), 2));
		logger.info("Latidude = " + DoubleFormat.toString(res.getLat(), 2));
		logger.info("ML = " + DoubleFormat.toString(res.getMl(), 2));
		logger.info("Ms = " + DoubleFormat.toString(res.getMs(), 2));
		logger.info("Depth = " + DoubleFormat.toString(res.getDepth(), 2));
		logger.info(String.format("AzimuthGaps = %.0f", res.getGapAzi()));
	}

	public abstract boolean findSourceLoc();

	/**
	 * The magnitude steps run first because they set ml, ms, msBB, mb and mB on sourceParam and
	 * restamp or zero phases. A NaN rms is reported as -99999.0.
	 */
	@Override
	public SourceParam getSourceParam() {
		getML();
		getMs();
		getMsBB();
		getMb();
		getMBBB();
		if (Double.isNaN(sourceParam.getRms())) {
			sourceParam.setRms(-99999.0);
		}
		double sNaN = Double.NaN;
		// The preferred magnitude is chosen from the five averages and the depth; the sixth
		// argument is always NaN here.
		MagnitudeInf.Mag mag = magnitudeInf.getPreferredMag(sourceParam.ml,
				sourceParam.ms, sourceParam.msBB, sourceParam.mb, sourceParam.mB, sNaN, sourceParam.depth);
		sourceParam.setM(mag.value);
		sourceParam.setMSource(mag.type);
		int q = -1;

		// Nearest-station distance must be set before grading, because quality 1 depends on it.
		setNestestAndFarthestSta();
		q = calculateLocQual();
		sourceParam.setQloc(String.format("%d", q));
		sourceParam.setLocStn(getUsedStation());
		sourceParam.setLocPha(getLocPhaSum());

		return sourceParam;
	}

	/**
	 * Builds per-station arrays of ML, Ms, mb and distance. Each getDetail call also rewrites the
	 * station's phases, and the loop stamps the distance on every phase of the station. The source
	 * is taken last, which reruns the magnitude averaging.
	 */
	public OutputInfoForLoc getOutputInfoForLoc() {
		final OutputInfoForLoc outputInfoForLoc = new OutputInfoForLoc();
		final double[] ML = new double[getStnSum()];
		final double[] Ms = new double[getStnSum()];
		final double[] MsBB = new double[getStnSum()];
		final double[] mb = new double[getStnSum()];
		final double[] mBBB = new double[getStnSum()];
		final double[] delta = new double[getStnSum()];
		for (int i = 0; i < getStnSum(); i++) {
			ML[i] = getDetailMl(i);
			Ms[i] = getDetailMs(i);
			MsBB[i] = getDetailMsBB(i);
			mb[i] = getDetailMb(i);
			mBBB[i] = getDetailMBBB(i);
			delta[i] = getDetailDelta(i);
			Enumeration<Phase> Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				Phase phase = Enu.nextElement();
				phase.setDistance((float) delta[i]);
			}
		}

		outputInfoForLoc.setDetailDelta(delta);
		outputInfoForLoc.setDetailML(ML);
		outputInfoForLoc.setDetailMs(Ms);
		outputInfoForLoc.setDetailMb(mb);
		outputInfoForLoc.setLocPhaSum(getLocPhaSum());
		outputInfoForLoc.setLocStnSum(getStnSum());
		outputInfoForLoc.setSource(getSourceParam());
		return outputInfoForLoc;
	}

	/**
	 * Distance from the current source to a station in km.
	 */
	public double getDetailDelta(int stn) {
		double stnLat = getStnLocations()[stn].getLat();
		double stnLon = getStnLocations()[stn].getLon();
		double srcLat = sourceParam.lat;
		double srcLon = sourceParam.lon;
		// A latitude above 90 cannot be geographic, so both points are taken as planar coordinates
		// and their Euclidean distance is divided by 1000.
		if (sourceParam.lat > 90.0) {
			return Math.sqrt((stnLat - srcLat) * (stnLat - srcLat)
					+ (stnLon - srcLon) * (stnLon - srcLon)) / 1000.0;
		} else {
			// Great-circle distance in degrees, converted at 111.19 km per degree; for example 2.5
			// degrees gives 277.975 km.
			return SphereUtil.distOnSphere(stnLat, stnLon, srcLat, srcLon)
					* 111.19;
		}
	}

	/**
	 * Azimuth measured at the source towards the station, taken as az1 from SphereUtil.deltai with
	 * the source passed first.
	 */
	public double getDetailAzimuth(int stn) {
		double stnLat = getStnLocations()[stn].getLat();
		double stnLon = getStnLocations()[stn].getLon();
		double srcLat = sourceParam.lat;
		double srcLon = sourceParam.lon;
		SphereUtil.DELTAI deltai = SphereUtil.deltai(srcLat, srcLon, stnLat, stnLon);
		return deltai.az1;
	}

	/**
	 * Station ML from the SMZ, SME and SMN amplitude phases. A zero-weight component is passed as
	 * null so the magnitude ignores it. The distance is given in km, unlike Ms and mb, which take
	 * degrees.
	 */
	public double getDetailMl(int stn) {
		double ml = 0.0;
		double delta = getDetailDelta(stn);
		double azimuth = getDetailAzimuth(stn);
		Phase phaseZ = getPhase(stn, "SMZ");
		if (phaseZ != null && phaseZ.getWeight() == 0) {
			phaseZ = null;
		}
		Phase phaseE = getPhase(stn, "SME");
		if (phaseE != null && phaseE.getWeight() == 0) {
			phaseE = null;
		}
		Phase phaseN = getPhase(stn, "SMN");
		if (phaseN != null && phaseN.getWeight() == 0) {
			phaseN = null;
		}
		// The cast to float rounds the magnitude to single precision before it is returned and
		// stored.
		ml = (float) magnitudeInf.getML(phaseZ, phaseE, phaseN, delta);
		if (phaseN != null) {
			phaseN.setMagName("ML");
			phaseN.setMagVal((float) ml);
			phaseN.setDistance((float) delta);
			phaseN.setAzimuth((float) azimuth);
			// A NaN magnitude zeroes the component's weight, so later calls and the network
			// average skip it.
			if (Double.isNaN(ml)) {
				phaseN.setWeight(0);
			}
		}
		if (phaseE != null) {
			phaseE.setMagName("ML");
			phaseE.setMagVal((float) ml);
			phaseE.setDistance((float) delta);
			phaseE.setAzimuth((float) azimuth);
			if (Double.isNaN(ml)) {
				phaseE.setWeight(0);
			}
		}
		if (phaseZ != null) {
			phaseZ.setMagName("ML");
			phaseZ.setMagVal((float) ml);
			phaseZ.setDistance((float) delta);
			phaseZ.setAzimuth((float) azimuth);
			if (Double.isNaN(ml)) {
				phaseZ.setWeight(0);
			}
		}
		return ml;
	}

	/**
	 * Station Ms from the horizontal LE and LN phases only; the vertical slot is passed null and
	 * the distance is converted to degrees.
	 */
	public double getDetailMs(int stn) {
		double ms = 0.0;
		double delta = getDetailDelta(stn);
		double azimuth = getDetailAzimuth(stn);
		Phase phaseE = getPhase(stn, "LE");
		if (phaseE != null && phaseE.getWeight() == 0) {
			phaseE = null;
		}
		Phase phaseN = getPhase(stn, "LN");
		if (phaseN != null && phaseN.getWeight() == 0) {
			phaseN = null;
		}
		ms = magnitudeInf.getMs(null, phaseE, phaseN, delta / 111.19);
		if (phaseN != null) {
			phaseN.setMagName("Ms");
			phaseN.setMagVal((float) ms);
			phaseN.setDistance((float) delta);
			phaseN.setAzimuth((float) azimuth);
			if (Double.isNaN(ms)) {
				phaseN.setWeight(0);
			}
		}
		if (phaseE != null) {
			phaseE.setMagName("Ms");
			phaseE.setMagVal((float) ms);
			phaseE.setDistance((float) delta);
			phaseE.setAzimuth((float) azimuth);
			if (Double.isNaN(ms)) {
				phaseE.setWeight(0);
			}
		}
		return ms;
	}

	/**
	 * Broadband Ms from the vertical LZ phase alone, using the same Ms routine as getDetailMs.
	 */
	public double getDetailMsBB(int stn) {
		double msBB = 0.0;
		double delta = getDetailDelta(stn);
		double azimuth = getDetailAzimuth(stn);
		Phase phaseZ = getPhase(stn, "LZ");
		if (phaseZ != null && phaseZ.getWeight() == 0) {
			phaseZ = null;
		}
		msBB = magnitudeInf.getMs(phaseZ, null, null, delta / 111.19);
		if (phaseZ != null) {
			phaseZ.setMagName("Ms(BB)");
			phaseZ.setMagVal((float) msBB);
			phaseZ.setDistance((float) delta);
			phaseZ.setAzimuth((float) azimuth);
			if (Double.isNaN(msBB)) {
				phaseZ.setWeight(0);
			}
		}
		return msBB;
	}

	/**
	 * Station mb from the PMZ phase using epicentral degrees and the current depth; without a
	 * weighted PMZ it returns NaN and touches no phase.
	 */
	public double getDetailMb(int stn) {
		double mb = 0.0;
		double delta = getDetailDelta(stn);
		double azimuth = getDetailAzimuth(stn);
		Phase phaseZ = getPhase(stn, "PMZ");
		if (phaseZ != null && phaseZ.getWeight() == 0) {
			phaseZ = null;
		}
		if (phaseZ == null) {
			return Double.NaN;
		}
		mb = magnitudeInf.getMb(phaseZ, delta / 111.19, sourceParam.depth);
		phaseZ.setMagVal((float) mb);
		phaseZ.setMagName("mb");
		phaseZ.setDistance((float) delta);
		phaseZ.setAzimuth((float) azimuth);
		if (Double.isNaN(mb)) {
			phaseZ.setWeight(0);
		}
		return mb;
	}

	/**
	 * Same routine as getDetailMb applied to the PMBZ phase, labelled mB(BB).
	 */
	public double getDetailMBBB(int stn) {
		double mBBB = 0.0;
		double delta = getDetailDelta(stn);
		double azimuth = getDetailAzimuth(stn);
		Phase phaseZ = getPhase(stn, "PMBZ");
		if (phaseZ != null && phaseZ.getWeight() == 0) {
			phaseZ = null;
		}
		if (phaseZ == null) {
			return Double.NaN;
		}
		mBBB = magnitudeInf.getMb(phaseZ, delta / 111.19, sourceParam.depth);
		phaseZ.setMagVal((float) mBBB);
		phaseZ.setMagName("mB(BB)");
		phaseZ.setDistance((float) delta);
		phaseZ.setAzimuth((float) azimuth);
		if (Double.isNaN(mBBB)) {
			phaseZ.setWeight(0);
		}
		return mBBB;
	}

	/**
	 * Estimates the origin time from one station's own arrivals: the difference between the first
	 * and last type-0 phase gives a distance, and the first phase's travel time at that distance
	 * is subtracted from its arrival.
	 */
	public Date getDetailOriginTime(int stn) {
		Vector<Phase> stnPhases = getStnPhases(stn);
		Vector<Phase> sv = new Vector<Phase>();
		for (Phase p : stnPhases) {
			if (p.getPhaType() == 0) {
				sv.add(p);
			}
		}
		// With fewer than two type-0 phases there is no time difference to invert, so no estimate
		// is made.
		int size = sv.size();
		if (size < 2) {
			return null;
		}
		Collections.sort(sv);
		Phase fp = sv.get(0);
		Phase lp = sv.get(size - 1);
		double difTime = lp.getPhaseTime().getTime() / 1000.0
				- fp.getPhaseTime().getTime() / 1000.0;
		String strPhaseType = fp.getPhaseName() + ',' + lp.getPhaseName();
		// The names are passed as "first,last", for example "Pg,Sg", together with the difference
		// in seconds.
		double delta = computedTravelTime.calDelta(
				sourceParam.depth, difTime, strPhaseType);
		if (Double.isNaN(delta)) {
			return null;
		} else {
			double trvlTime = computedTravelTime.calTravelTime(
					sourceParam.depth, delta,
					fp.getPhaseName());
			if (Double.isNaN(trvlTime)) {
				return null;
			} else {
				// Planar mode scales the travel time down by 1000, as in getDetailResidual.
				if (sourceParam.lat > 90) {
					trvlTime = trvlTime / 1000;
				}
				// Example: first arrival 10:00:05.000 with a 4.2 s travel time gives 10:00:00.800.
				return new Date(fp.getPhaseTime().getTime()
						- (long) (trvlTime * 1000));
			}
		}
	}

	/**
	 * Residual in seconds is arrival minus travel time minus origin time. Example: arrival 12.500
	 * s after the origin with a 12.3 s travel time gives 0.2. It also stamps residual, distance
	 * and azimuth on the phase. A missing travel time gives -999.0; an IllegalArgumentException
	 * gives NaN and leaves the phase unchanged.
	 */
	public double getDetailResidual(int stn, String phaseName) {
		double residual = Double.NaN;
		try {
			final Phase phase = getPhase(stn, phaseName);
			final StnLocation stnLoc = getStnLocations()[stn];
			double[] src = { sourceParam.lat, sourceParam.lon,
					sourceParam.depth };
			double[] sta = { stnLoc.getLat(), stnLoc.getLon(), stnLoc.getAlt() };
			double trvlTime = computedTravelTime.calTravelTime(src, sta,
					phaseName);
			if (Double.isNaN(trvlTime)) {
				residual = -999.0;
			} else {
				if (sourceParam.lat > 90) {
					trvlTime = trvlTime / 1000;
				}
				// The sum is in milliseconds; the travel time is truncated to whole milliseconds
				// before subtraction.
				residual = phase.getPhaseTime().getTime()
						- (long) (trvlTime * 1000)
						- sourceParam.originTime.getTime();
				residual = residual / 1000.0;
			}
			phase.setResi((float) residual);
			// Distance is stored truncated to whole km here, while other methods store it as a
			// float.
			phase.setDistance((int) getDetailDelta(stn));
			phase.setAzimuth((float) getDetailAzimuth(stn));
			return residual;
		} catch (IllegalArgumentException ex) {
			return Double.NaN;
		}
	}

	/**
	 * Builds a fixed-width text report: source summary lines, a column header, then one row per
	 * station and continuation rows for its other phases. Computing the rows calls the getDetail
	 * methods, which rewrite residuals, magnitudes and weights on the phases.
	 */
	public String getDetailLocationResult() {
		StringBuffer textArea = new StringBuffer();
		textArea.append("                    Locating Result of Earthquake:\n");
		textArea.append("******************************************************************************************************************\n");
		textArea.append(String
				.format(" Origin Time  :  %1$tY-%1$tm-%1$td      %1$tH:%1$tM:%1$tS.%1$tL\n",
						sourceParam.originTime));
		textArea.append(String.format(" Epicentre    :  %.2f      %.2f\n",
				sourceParam.lat, sourceParam.lon));
		textArea.append(String
				.format(" Magnitude    :  %03.2f(ML)\t%03.2f(Ms)\t%03.2f(mb)\t%03.2f(Ms(BB))\t%03.2f(mB(BB))\n",
						sourceParam.ml, sourceParam.ms, sourceParam.mb,
						sourceParam.msBB, sourceParam.mB));
		textArea.append(String.format(" Focal Depth  :  %.4f(km)      Residual : %.4f(s)\n", sourceParam.depth, sourceParam.rms));
		textArea.append(String
				.format(" Epicentre Err:  %.4f(km)      Depth Err: %.4f(km)\n",
						sourceParam.erh, sourceParam.erz));
		textArea.append(String.format(" Azimuth Gaps :  %.0f\n",
				sourceParam.getGapAzi()));
		textArea.append(String
				.format("%-5s %-8s %1s %-12s %-10s %-12s %-8s %8s %10s %5s %5s %5s %6s %6s\n",
						"No.", "Stname", " ", "Phase", "Date", "Time",
						"OTime", "t-res", "Delta", "ML", "Ms", "mb", "Ms(BB)",
						"mB(BB)"));


		for (int i = 0; i < getStnSum(); i++) {
			boolean first = true;
			boolean isOnlyMA = false;
			Enumeration<Phase> Enu = stnPhases[i].elements();
			while (Enu.hasMoreElements()) {
				Phase phase = Enu.nextElement();
				// getPhaseType rejects names it does not know. Such phases are skipped unless it
				// is the station's first phase and has type 1; the station is then listed as
				// amplitude-only.
				try {
					getPhaseType(phase.getPhaseName());
				} catch (IllegalArgumentException ex) {
					if (first && phase.getPhaType() == 1) {
						isOnlyMA = true;
					} else {
						continue;
					}
				}
				// Amplitude-only rows leave the 66 arrival columns blank and show only the five
				// magnitudes.
				if (isOnlyMA) {
					first = false;
					textArea.append(String.format("%-5d %-8s %-66s", i, phase
							.getNetCode()
							+ "/" + phase.getStationCode(), ""));

					double ml = getDetailMl(i);
					if (Double.isNaN(ml)) {
						textArea.append("      ");
					} else {
						textArea.append(String.format("   %3.1f", ml));
					}

					double ms = getDetailMs(i);
					if (Double.isNaN(ms)) {
						textArea.append("      ");
					} else {
						textArea.append(String.format("   %3.1f", ms));
					}

					double mb = getDetailMb(i);
					if (Double.isNaN(mb)) {
						textArea.append("      ");
					} else {
						textArea.append(String.format("   %3.1f", mb));
					}

					double msBB = getDetailMsBB(i);
					if (Double.isNaN(msBB)) {
						textArea.append("       ");
					} else {
						textArea.append(String.format("    %3.1f", msBB));
					}

					double mBBB = getDetailMBBB(i);
					if (Double.isNaN(mBBB)) {
						textArea.append("       ");
					} else {
						textArea.append(String.format("    %3.1f", mBBB));
					}

					textArea.append("\n");
				} else {

					// The first recognised phase opens the station row. A trailing '-' on the name
					// marks zero weight.
					if (first) {
						first = false;
						textArea.append(String.format("%-5d %-8s %1s %-12s", i,
								phase.getNetCode() + "/"
										+ phase.getStationCode(), phase
										.getClarity(), (phase.getWeight() == 0 ? phase
										.getPhaseName() + '-'
										: phase.getPhaseName())
												+ " " + phase.getWsign()));

						// The station's own origin-time estimate is printed as minute-second;
						// without one the column is padded blank.
						Date so = getDetailOriginTime(i);
						if (so != null) {
							final GregorianCalendar c = new GregorianCalendar();
							c.setTime(so);
							// Seconds plus the millisecond fraction; 10:00:07.250 prints as
							// 00-07.25.
							final float overSec = c.get(Calendar.SECOND)
									+ (so.getTime() % 1000) / 1000.0f;
							double del = getDetailDelta(i);
							// Beyond 5 degrees the distance is printed in degrees, otherwise in
							// km. Example: 700 km prints as 6.2955°, and 300 km as 300.0000km.
							if (del / 111.19 > 5) {
								del = del / 111.19;
								textArea.append(String
										.format(" %1$tF %1$tT.%2$03d %3$02d-%4$05.2f %5$8.3f %6$8.4f\u00b0",
												phase.getPhaseTime(),
												phase.getPhaseTime().getTime() % 1000,
												c.get(Calendar.MINUTE),
												overSec,
												getDetailResidual(i,
														phase.getPhaseName()),
												del));
							} else {
								textArea.append(String
										.format(" %1$tF %1$tT.%2$03d %3$02d-%4$05.2f %5$8.3f %6$8.4fkm",
												phase.getPhaseTime(),
												phase.getPhaseTime().getTime() % 1000,
												c.get(Calendar.MINUTE),
												overSec,
												getDetailResidual(i,
														phase.getPhaseName()),
												del));
							}
						} else {
							double del = getDetailDelta(i);
							if (del / 111.19 > 5) {
								del = del / 111.19;
								textArea.append(String
										.format(" %1$tF %1$tT.%2$03d %3$-8s %4$8.3f %5$8.4f\u00b0",
												phase.getPhaseTime(),
												phase.getPhaseTime().getTime() % 1000,
												"",
												getDetailResidual(i,
														phase.getPhaseName()),
												del));
							} else {
								textArea.append(String
										.format(" %1$tF %1$tT.%2$03d %3$-8s %4$8.3f %5$8.4fkm",
												phase.getPhaseTime(),
												phase.getPhaseTime().getTime() % 1000,
												"",
												getDetailResidual(i,
														phase.getPhaseName()),
												del));
							}
						}

						// NaN magnitudes print as blanks of the same width so the columns stay
						// aligned.
						double ml = getDetailMl(i);
						if (Double.isNaN(ml)) {
							textArea.append("      ");
						} else {
							textArea.append(String.format("   %3.1f", ml));
						}

						double ms = getDetailMs(i);
						if (Double.isNaN(ms)) {
							textArea.append("      ");
						} else {
							textArea.append(String.format("   %3.1f", ms));
						}

						double mb = getDetailMb(i);
						if (Double.isNaN(mb)) {
							textArea.append("      ");
						} else {
							textArea.append(String.format("   %3.1f", mb));
						}

						double msBB = getDetailMsBB(i);
						if (Double.isNaN(msBB)) {
							textArea.append("       ");
						} else {
							textArea.append(String.format("    %3.1f", msBB));
						}

						double mBBB = getDetailMBBB(i);
						if (Double.isNaN(mBBB)) {
							textArea.append("       ");
						} else {
							textArea.append(String.format("    %3.1f", mBBB));
						}

						textArea.append("\n");
					} else {
						// Later phases of the same station get a continuation line with only name,
						// arrival time and residual.
						textArea.append(String.format("%-5s %-8s %1s %-12s",
								" ", " ", " ",
								(phase.getWeight() == 0 ? phase.getPhaseName()
										+ '-' : phase.getPhaseName()) + "  "));
						textArea.append(String
								.format(" %1$tF %1$tT.%2$03d %3$-8s %4$7.2f",
										phase.getPhaseTime(), phase
												.getPhaseTime().getTime() % 1000,
										"", getDetailResidual(i, phase
												.getPhaseName())));
						textArea.append("\n");
					}
				}
			}
		}
		textArea.append("******************************************************************************************************************\n");
		return new String(textArea);
	}

	/**
	 * Averages station ML over stations with a non-NaN value; with none, ml becomes NaN. Each
	 * weighted SMZ, SME or SMN phase then gets its deviation from the mean as its residual.
	 * Example: 3.1 and 3.3 give a mean of 3.2 and residuals -0.1 and +0.1.
	 */
	private void getML() {
		List<Double> list = new ArrayList<Double>(256);
		double MLSum = 0.0;
		int MLCounts = 0;
		double ml = 0.0;
		for (int s = 0; s < stnPhases.length; s++) {
			ml = getDetailMl(s);
			if (!Double.isNaN(ml)) {
				MLSum += ml;
				list.add(ml);
				MLCounts++;
			}
		}
		if (MLCounts == 0) {
			sourceParam.ml = Double.NaN;
			return;
		}
		double avgM = MLSum / MLCounts;
		// Uses the magVal that getDetailMl has just written; components zeroed for a NaN magnitude
		// are skipped.
		for (int s = 0; s < stnPhases.length; s++) {
			Phase phaseZ = getPhase(s, "SMZ");
			if (phaseZ != null && phaseZ.getWeight() == 0) {
				phaseZ = null;
			}
			Phase phaseE = getPhase(s, "SME");
			if (phaseE != null && phaseE.getWeight() == 0) {
				phaseE = null;
			}
			Phase phaseN = getPhase(s, "SMN");
			if (phaseN != null && phaseN.getWeight() == 0) {
				phaseN = null;
			}
			if (phaseN != null) {
				phaseN.setResi((float) ((phaseN.getMagVal() - avgM)));
			}
			if (phaseE != null) {
				phaseE.setResi((float) ((phaseE.getMagVal() - avgM)));
			}
			if (phaseZ != null) {
				phaseZ.setResi((float) ((phaseZ.getMagVal() - avgM)));
			}
		}
		// The spread is stored only with two or more values; otherwise the previous mlRms is kept.
		double[] m = new double[list.size()];
		if (m.length > 1) {
			for (int i = 0; i < m.length; i++) {
				m[i] = list.get(i).doubleValue();
			}
			sourceParam.setMlRms(ArrayMath.standardDeviation(m));
		}
		sourceParam.ml = avgM;
	}

	/**
	 * Network Ms as the mean of valid station values, with per-component deviations written to the
	 * LE and LN phases.
	 */
	private void getMs() {
		List<Double> list = new ArrayList<Double>(256);
		double msSum = 0.0;
		int msCounts = 0;
		double ms = 0.0;
		for (int s = 0; s < stnPhases.length; s++) {
			ms = getDetailMs(s);
			if (!Double.isNaN(ms)) {
				msSum += ms;
				list.add(ms);
				msCounts++;
			}
		}
		// There is no early return: with no valid value the division is 0.0/0, which yields NaN,
		// so ms still ends as NaN.
		if (msCounts == 0) {
			sourceParam.ms = Double.NaN;
		}
		double avgM = msSum / msCounts;

		for (int s = 0; s < stnPhases.length; s++) {
			Phase phaseE = getPhase(s, "LE");
			if (phaseE != null && phaseE.getWeight() == 0) {
				phaseE = null;
			}
			Phase phaseN = getPhase(s, "LN");
			if (phaseN != null && phaseN.getWeight() == 0) {
				phaseN = null;
			}
			if (phaseN != null) {
				phaseN.setResi((float) ((phaseN.getMagVal() - avgM)));
			}
			if (phaseE != null) {
				phaseE.setResi((float) ((phaseE.getMagVal() - avgM)));
			}
		}
		double[] m = new double[list.size()];
		if (m.length > 1) {
			for (int i = 0; i < m.length; i++) {
				m[i] = list.get(i).doubleValue();
			}
			sourceParam.setMsRms(ArrayMath.standardDeviation(m));
		}
		sourceParam.ms = avgM;
	}
	
	/**
	 * Network broadband Ms from the LZ station values, handled like getMs including the 0.0/0 NaN
	 * case.
	 */
	private void getMsBB() {
		List<Double> list = new ArrayList<Double>(256);
		double msBBSum = 0.0;
		int msBBCounts = 0;
		double msBB = 0.0;
		for (int s = 0; s < stnPhases.length; s++) {
			msBB = getDetailMsBB(s);
			if (!Double.isNaN(msBB)) {
				msBBSum += msBB;
				list.add(msBB);
				msBBCounts++;
			}
		}
		if (msBBCounts == 0) {
			sourceParam.msBB = Double.NaN;
		}
		double avgM = msBBSum / msBBCounts;

		for (int s = 0; s < stnPhases.length; s++) {
			Phase phaseZ = getPhase(s, "LZ");
			if (phaseZ != null && phaseZ.getWeight() == 0) {
				phaseZ = null;
			}
			if (phaseZ != null) {
				phaseZ.setResi((float) ((phaseZ.getMagVal() - avgM)));
			}
		}
		double[] m = new double[list.size()];
		if (m.length > 1) {
			for (int i = 0; i < m.length; i++) {
				m[i] = list.get(i).doubleValue();
			}
			sourceParam.setMsBBRms(ArrayMath.standardDeviation(m));
		}
		sourceParam.msBB = avgM;
	}

	/**
	 * Network mb from the PMZ station values; NaN when no station gives one.
	 */
	private void getMb() {
		List<Double> list = new ArrayList<Double>(256);
		double mbSum = 0.0;
		int mbCounts = 0;
		double mb = 0.0;
		for (int s = 0; s < stnPhases.length; s++) {
			mb = getDetailMb(s);
			if (!Double.isNaN(mb)) {
				mbSum += mb;
				list.add(mb);
				mbCounts++;
			}
		}
		if (mbCounts == 0) {
			sourceParam.mb = Double.NaN;
			return;
		}
		double avgM = mbSum / mbCounts;
		for (int s = 0; s < stnPhases.length; s++) {
			Phase phaseZ = getPhase(s, "PMZ");
			if (phaseZ != null && phaseZ.getWeight() == 0) {
				phaseZ = null;
			}
			if (phaseZ != null) {
				phaseZ.setResi((float) ((phaseZ.getMagVal() - avgM)));
			}
		}
		double[] m = new double[list.size()];
		if (m.length > 1) {
			for (int i = 0; i < m.length; i++) {
				m[i] = list.get(i).doubleValue();
			}
			sourceParam.setMbRms(ArrayMath.standardDeviation(m));
		}
		sourceParam.mb = avgM;
	}

	/**
	 * Network mB(BB) from the PMBZ station values; NaN when no station gives one.
	 */
	private void getMBBB() {
		List<Double> list = new ArrayList<Double>(256);
		double mBSum = 0.0;
		int mBCounts = 0;
		double mBBB = 0.0;
		for (int s = 0; s < stnPhases.length; s++) {
			mBBB = getDetailMBBB(s);
			if (!Double.isNaN(mBBB)) {
				mBSum += mBBB;
				list.add(mBBB);
				mBCounts++;
			}
		}
		if (mBCounts == 0) {
			sourceParam.mB = Double.NaN;
			return;
		}
		double avgM = mBSum / mBCounts;
		for (int s = 0; s < stnPhases.length; s++) {
			Phase phaseZ = getPhase(s, "PMBZ");
			if (phaseZ != null && phaseZ.getWeight() == 0) {
				phaseZ = null;
			}
			if (phaseZ != null) {
				phaseZ.setResi((float) ((phaseZ.getMagVal() - avgM)));
			}
		}
		double[] m = new double[list.size()];
		if (m.length > 1) {
			for (int i = 0; i < m.length; i++) {
				m[i] = list.get(i).doubleValue();
			}
			sourceParam.setmBRms(ArrayMath.standardDeviation(m));
		}
		sourceParam.mB = avgM;
	}

	/**
	 * Largest angular gap between neighbouring azimuths in degrees, or -1 with fewer than two
	 * values. The list is sorted in place, so the caller's list is reordered.
	 */
	public static float getGapAzi(List<Float> azimuth) {
		float gap = -1f;
		Collections.sort(azimuth);
		final int size = azimuth.size();
		if (size < 2) {
			return gap;
		}
		float diff = 0;
		int n1 = 0;
		// Each value is compared with its predecessor, and the first wraps to the last by adding
		// 360. Example: 10, 100, 300 give 70, 90 and 200, so the gap is 200.
		for (int i = 0; i < size; i++) {
			n1 = (i - 1 + size) % size;
			diff = azimuth.get(i) - azimuth.get(n1);
			if (diff < 0) {
				diff = diff + 360;
			}
			gap = Math.max(gap, diff);
		}
		return gap;
	}

	/**
	 * Uses every station's azimuth, whether or not its phases carry weight.
	 */
	protected double getGapAzi() {
		List<Float> azimuth = new ArrayList<Float>();
		for (int i = 0; i < getStnSum(); i++) {
			azimuth.add((float) (getDetailAzimuth(i)));
		}
		return getGapAzi(azimuth);
	}

	/**
	 * Grades the location from 1 to 4. Grade 1 needs du at most 0.35, secondary gap at most 160,
	 * nearest station under 10 km and horizontal error at most 5. Otherwise grade 2 needs
	 * secondary gap at most 180 and error at most 15, and grade 3 needs 240 and 30.
	 */
	private int calculateLocQual() {
		int q = -1;
		double[] allAzi1 = getStationAzimuth(false);
		if (allAzi1.length > 0) {
			doubleW gap1 = new doubleW(0);
			doubleW sgap1 = new doubleW(0);
			// The count passed is the array length minus its two spare slots, which equals the
			// number of stations.
			double du1 = LocQual.gapper(allAzi1.length - 2, allAzi1, gap1, sgap1);
			double minDelta = sourceParam.getNestestStaDelta();
			if (du1 <= 0.35 && sgap1.val <= 160 && minDelta < 10 && sourceParam.getErh() <= 5) {
				q = 1;
				return q;
			}

		}
		// Recomputed so gap, secondary gap and du are stored on the source; a grade-1 return skips
		// these setters.
		double[] allAzi = getStationAzimuth(false);
		doubleW gap = new doubleW(0);
		doubleW sgap = new doubleW(0);
		double du = LocQual.gapper(allAzi.length - 2, allAzi, gap, sgap);
		sourceParam.setGapAzi(gap.val);
		sourceParam.setGapAzi_2nd(sgap.val);
		sourceParam.setDeltaU(du);

		if (sgap.val <= 180 && sourceParam.getErh() <= 15) {
			q = 2;
			return q;
		} else {
			if (sgap.val <= 240 && sourceParam.getErh() <= 30) {
				q = 3;
				return q;
			} else {
				q = 4;
				return q;
			}
		}

	}

	/**
	 * Returns station azimuths followed by two extra slots left at 0.0. With limit150km, only
	 * stations within 150 km are included.
	 */
	private double[] getStationAzimuth(boolean limit150km) {
		List<Double> azimuth = new ArrayList<Double>();
		for (int i = 0; i < getStnSum(); i++) {
			if (limit150km) {
				if (getDetailDelta(i) <= 150.0) {
					azimuth.add(getDetailAzimuth(i));
				}
			} else {
				azimuth.add(getDetailAzimuth(i));
			}
		}
		final int nsta = azimuth.size();
		final double[] esaz = new double[nsta + 2];
		for (int i = 0; i < nsta; i++) {
			esaz[i] = azimuth.get(i);
		}
		return esaz;
	}

	public void setComputedTravelTime(ComputedTravelTime newCompTT) {
		this.computedTravelTime = newCompTT;
	}

	public void setMagnitudeInf(MagnitudeInf magnitudeInf) {
		this.magnitudeInf = magnitudeInf;
	}

	public ComputedTravelTime getComputedTravelTime() {
		return computedTravelTime;
	}

	public MagnitudeInf getMagnitudeInf() {
		return magnitudeInf;
	}
}
