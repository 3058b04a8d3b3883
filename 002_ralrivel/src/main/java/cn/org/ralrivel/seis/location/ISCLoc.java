package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.iscloc.Config;
import cn.org.ralrivel.seis.location.iscloc.ISCEvent;
import cn.org.ralrivel.seis.location.iscloc.ISCHyp;
import cn.org.ralrivel.seis.location.iscloc.ISCPha;
import cn.org.ralrivel.seis.location.iscloc.ISCSol;
import cn.org.ralrivel.seis.location.iscloc.ISFIO;
import cn.org.ralrivel.seis.location.iscloc.Mag;
import cn.org.ralrivel.seis.location.iscloc.PhaseId;
import cn.org.ralrivel.seis.location.iscloc.Solve;
import cn.org.ralrivel.seis.location.iscloc.Utils;
import cn.org.ralrivel.seis.location.iscloc.Weight;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ISCLoc extends IterateLoc {

	static Logger logger = Logger.getLogger(ISCLoc.class);
	private String configFile = "./config.txt";

	private EvtData evtData;
	private ISFIO.ISC_DATA isc_data = new ISFIO.ISC_DATA();
	private ISCEvent e = isc_data.ep;
	private ISCSol s = isc_data.sol;
	private ISCHyp h[] = null;
	private ISCPha p[] = null;

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	private void setInputInfo() {

		e.evid = 9999999;

		e.seed_agency = "";
		e.depth_agency = "";
		e.location_agency = "";
		e.time_agency = "";

		if (Config.fixed_depth != 0) {
			e.fixed_depth = Config.fixed_depth;
			logger.info(String.format("depth is fixed!"));
		} else {
			e.fixed_depth = 9.999999E06;
		}
		e.fixed_lat = 9.999999E06;
		e.fixed_lon = 9.999999E06;
		e.fixed_time = 9.999999E06;
		e.reid_phase = 1;
		e.purge_phase = 1;
		e.fix_on_depdp = 0;

		e.numhyps = 1;
		SourceParam hp = EvtData.source;
		e.evid = (int) (Math.random() * 10000);
		h = new ISCHyp[e.numhyps];
		for (int i = 0; i < e.numhyps; i++) {
			h[i] = new ISCHyp();
			h[i].hypid = i;
			h[i].time = hp.getOriginTime().getTime()/1000.0;
			h[i].lat = hp.getLat();
			h[i].lon = hp.getLon();

			Utils.calc_dircos(h[i].lat, h[i].lon, h[i].dircos);
			h[i].depth = hp.getDepth();
			h[i].ndefsta = hp.getLocStn();
			h[i].ndef = hp.getLocPha();
			h[i].etype = hp.getEqType();
			h[i].agency = Config.out_agency;
			h[i].ndefsta = 9999999;
			h[i].nass = 9999999;
			h[i].mindist = 9.999999E06;
			h[i].maxdist = 9.999999E06;
			h[i].azimgap = 9.999999E06;
			h[i].sdobs = 9.999999E06;
			h[i].stime = hp.getOriginTimeError();
			h[i].sdepth = hp.getErz();
			h[i].minax = 9.999999E06;
			h[i].majax = 9.999999E06;
			h[i].theta = 9.999999E06;
			h[i].timfix = h[i].epifix = h[i].depfix = 0;
		}

		int tch = evtData.getTCN();
		p = new ISCPha[tch*2];
		int j = 0;
		for (int i = 0;  i < tch; i++) {
			Vector<Phase> phs = evtData.getPhases(i);
			for(Phase pp:phs) {
				p[j] = new ISCPha();
				if(pp.getPhaType() == 0) { //为P波
					p[j].rdid = j;
					p[j].rep_phase = pp.getPhaseName();
					p[j].net = pp.getNetCode();
					p[j].sta = pp.getStationCode();
					p[j].sta_lat = evtData.getStationLocation(i).getLatitude();
					p[j].sta_lon = evtData.getStationLocation(i).getLongtitude();
					p[j].sta_elev = evtData.getStationLocation(i).getAltitude() * 1000.0; // km to m
					Utils.calc_dircos(p[j].sta_lat,p[j].sta_lon,p[j].dircos);

					p[j].time = 	pp.getPhaseTime().getTime()/1000.0;
					p[j].init='\u0001';
					p[j].slow=9.999999E06f;
					p[j].azim=pp.getAzimuth();
					p[j].delta=pp.getDistance()/111.19f;
					String cp = pp.getChanCode();
					if(cp.endsWith("E")){
						p[j].comp='E';
					}else if(cp.endsWith("N")){
						p[j].comp='N';
					}else if(cp.endsWith("Z")){
						p[j].comp='Z';
					}
					p[j].sp_fm='_';
					p[j].detchar='_';
					j++;
				}
			}
		}
		isc_data.ep.numphas = j;

		for (int i = 0; i < isc_data.ep.numphas; i++) {
			for (j = i - 1; j > -1; j--) {
				if ((p[j].time > p[j + 1].time && p[j + 1].time != 9.999999E06)
						|| (p[j].time == 9.999999E06)) {
					ISCPha temp_pha;
					temp_pha = p[j];
					p[j] = p[j + 1];
					p[j + 1] = temp_pha;
				}
			}
		}

		for (int i = 0; i < isc_data.ep.numphas; i++) {
			for (j = i - 1; j > -1; j--) {
				if (!p[j].sta.equals(p[j + 1].sta)) {
					ISCPha temp_pha;
					temp_pha = p[j];
					p[j] = p[j + 1];
					p[j + 1] = temp_pha;
				}
			}
		}

		for (int i = 0; i < isc_data.ep.numphas; i++) {
			for (j = i - 1; j > -1; j--) {
				if (p[j].delta > p[j + 1].delta) {
					ISCPha temp_pha;
					temp_pha = p[j];
					p[j] = p[j + 1];
					p[j + 1] = temp_pha;
				}
			}
		}
	}

	private boolean doISCLoc() throws IOException {

		if (Config.read_config(configFile) > 0)
			return false;

		setInputInfo();

		int i, fail, opt0, opt1, opt2, total;
		int option, hyp;

		fail = 0;
		opt0 = opt1 = opt2 = total = 0;
		logger
				.info(String
						.format("============================================="));
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Calling init_event"));
		}
		if (Solve.init_event(e, h) > 0)
			return false;
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Calling rank_hyp"));
		}
		if (Solve.rank_hyp(e, h, p) > 0)
			return false;
		if (Solve.print_hyp(e, h) > 0)
			return false;

		/* Loop iterating through different options: option=0 to estimate depth */
		/* option=1 to fix depth */
		/* option=2 to estimate only origin time */
		/* do each option and break out once converged */

		for (option = 0; option < 3; option++) {
			/* set number of unknowns */
			if (e.fixed_time == 9.999999E06) {

				if (e.fixed_depth != 9.999999E06
						|| e.fix_on_depdp != 0)
					option++;
				if (e.fixed_lat != 9.999999E06)
					option++;

				if (logger.isDebugEnabled()) {
					logger.info(String.format("option %d", option));
				}
				if (option == 0)
					/* estimating depth */
					s.number_of_unknowns = 4;
				else if (option == 1)
					/* fixing depth */
					s.number_of_unknowns = 3;
				else
					s.number_of_unknowns = 1;
				/*
				 * (there are always at least 1 unknowns: the origin time; but
				 * then one would not be here)
				 */

				/* loop look for convergence through different hyps */

				for (hyp = 0; hyp < e.numhyps; hyp++) {

					/* ===================================================== */
					/* set initial guess solution parameter */
					/* ===================================================== */

					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Calling init_sol"));
					}
					if (Solve.init_sol(s, e, h[hyp]) > 0)
						continue;

					/* zero out purged flag */

					for (i = 0; i < s.numphas; i++)
						p[i].purged = 0;

					/* ===================================================== */
					/* loop iterating for convergence */
					/* ===================================================== */

					for (s.iteration = 0; s.iteration < Config.max_iter; s.iteration++) {

						logger
								.info(String
										.format("opt%d %s iter %d: %s", option,
												h[hyp].agency, s.iteration,
												Utils.print_sol(s)));

						/* calc distances, azis, and traveltimes to each station */

						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Calling calc_delaz"));
						}
						if (Solve.calc_delaz(s, p) > 0)
							break;

						/* id which phase to use for location */

						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Calling id_pha"));
						}
						if (PhaseId.id_pha(s, p, e.reid_phase) > 0)
							break;

						/*
						 * if fixing depth to depdp, get depdp and reid phase
						 */
						/* at it because the ttimes have changed */

						if (e.fix_on_depdp != 0) {
							if (logger.isDebugEnabled()) {
								logger.debug(String.format("Calling calc_depdp"));
							}
							if (Solve.calc_depdp(s, p) > 0)
								break;
							if (s.depdp == 9.999999E06) {
								logger.warn("no depdp to fix on");
								break;
							}
							s.depth = s.depdp;
							logger.info(String
									.format("Fixing depth on depdp=%f", s.depdp));

							// / reid is required!!
							if (logger.isDebugEnabled()) {
								logger.debug(String.format("Calling id_pha"));
							}
							if (PhaseId.id_pha(s, p, e.reid_phase) > 0)
								break;
						}

						/*
						 * get weight factor for each phase from travel time net
						 */
						if (logger.isDebugEnabled()) {
							logger.debug(String
									.format("Calling get_weight_factor"));
						}
						if (Weight.get_weight_factor(p, s.numphas) > 0)
							break;
						/* mark duplicate arrivals */

						if (logger.isDebugEnabled()) {
							logger
									.debug(String.format("Calling mark_duplicates"));
						}
						if (Solve.mark_duplicates(s, p) > 0)
							break;

						/*
						 * calculate residuals for phases to be used for
						 * location
						 */

						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Calling calc_resid"));
						}
						if (Solve.calc_resid(s, p, "use") > 0)
							break;
						/* assign weights to arrivals for location */

						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Calling calc_weight"));
						}
						if (Weight.calc_weight(s, p) > 0)
							break;
						/* calculate a solution */

						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Calling solve"));
						}
						if (Solve.solve(s, p) > 0)
							break;

						/*
						 * decide whether the solution is converging or
						 * diverging
						 */

						if (s.iteration != 0) // coz on iteration 0, dxs and dys
						// aren't right
						{
							if (logger.isDebugEnabled()) {
								logger.debug(String
										.format("Calling decide_iter"));
							}
							if (Solve.decide_iter(s, p) > 0)
								break;
							if (s.diverging != 0) {
								logger.info(String.format("DIVERGING"));
								break;
							}

							/*
							 * purge high residual arrivals, when good state is
							 * reached. this can take several iterations
							 */
							/* if arrivals are purged, then start iterating again */

							if (s.converged != 0) {
								logger.info(String.format("CONVERGED"));

								if (logger.isDebugEnabled()) {
									logger.debug(String
											.format("Calling change_weighting"));
								}
								if (Weight.change_weighting(s) > 0) {
									s.diverging = 1;
									break;
								}
								if (logger.isDebugEnabled()) {
									logger.debug(String.format("Calling purge_pha"));
								}
								if (Solve.purge_pha(e, s, p) > 0) {
									s.diverging = 1;
									break;
								}
								if (s.converged == 0)
									s.iteration = -1;
							}

							if (s.converged != 0)
								break;

						}
					} /* iteration loop */

					logger.info(String.format("last  : %s", Utils.print_sol(s)));
					/* stop if hyp has converged, otherwise try the next one */

					if (s.converged != 0)
						break;

				}

				/*
				 * break out of loop once converged
				 */

				if (s.converged != 0)
					break;

			} /*
			 * end of if (e.fixed_time == NO_FIX) && partial fix section.
			 */

			else {

				/*
				 * fixing all parameters, ie. fixing origin time: calc a
				 * solution
				 */

				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Calling init_sol to fix all"));
				}
				if (Solve.init_sol(s, e, h[0]) > 0)
					return false;

				s.number_of_unknowns = 0;
				s.converged = 1;
				option = 3; /* kick out of loop */
				break;

			} /* if (e.fixed_time != NO_FIX) */

		} /* loop iterating through different options */

		/*
		 * calculate and print the distances, azis, and traveltimes from final
		 * solution and calc errors
		 */

		if (s.converged != 0) {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Calling calc_delaz"));
			}
			if (Solve.calc_delaz(s, p) > 0)
				return false;
			// / reid is required!!
			if (e.fixed_time != 9.999999E06) {
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Calling id_pha"));
				}
				if (PhaseId.id_pha(s, p, e.reid_phase) > 0)
					return false;
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Calling calc_resid"));
			}
			if (Solve.calc_resid(s, p, "all") > 0) {
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Calling calc_error"));
			}
			if (Solve.calc_error(s, p) > 0) {
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Calling calc_netmag"));
			}
			if (Mag.calc_netmag(s, p) > 0) {
			}

			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Calling calc_depdp"));
			}
			if (Solve.calc_depdp(s, p) > 0) {
			}

			logger.info(String.format("final : %s", Utils.print_sol(s)));
			if (s.depdp != 9.999999E06)
				logger.info(String.format("depdp=%.2f err=%.2f", s.depdp,
						s.depdp_error));
			if (s.bodymag != 0)
				logger.info(String.format("mb=%.2f nsta=%d", s.bodymag,
						s.nsta_mb));
			if (s.surfmag != 0)
				logger.info(String.format("ms=%.2f nsta=%d", s.surfmag,
						s.nsta_ms));

			if (option == 0)
				opt0++;
			if (option == 1)
				opt1++;
			if (option == 2)
				opt2++;
			if (option < 3)
				total++;
		}
		/* if no convergence, print out initial values */

		else {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Calling init_sol"));
			}
			if (Solve.init_sol(s, e, h[0]) > 0)
				logger.info(String.format("FAILURE"));
			fail++;
		}

		/* print out phase list for this event */

		Utils.print_pha(isc_data.ep.numphas, p);
		logger.info(String.format(
				"opt0 %d, opt1 %d, opt2 %d converge %d fail %d", opt0, opt1,
				opt2, total, fail));

		return true;
	}

	@Override
	public boolean findSourceLoc() {

		try {
			doISCLoc();
		} catch (IOException e) {
			logger.warn(e.getMessage(),e);
		}

		if(s.converged != 0 && s.diverging != 1) {
			sourceParam.setGapAzi(s.azimgap);
			Date otime = new Date((long) (s.time*1000.0));
			sourceParam.setOriginTime(otime);
			//处理残差信息
				Vector<Phase> vec[] = getStnPhases();
				for(int i=0;i<vec.length;i++) {
					for(Phase ph:vec[i]){
					if(ph.getPhaType() == 0){
						String sta = ph.getNetCode() + ph.getStationCode() + ph.getPhaseName();
						for(int j=0;j<p.length;j++) {
							String sta1 = p[j].net + p[j].sta + p[j].rep_phase;

							if(sta.equals(sta1)) {
								ph.setDistance(p[j].delta*111.19f);
								ph.setResi((float) p[j].resid);
								break;
							}
						}
					}
				}
			}

			sourceParam.setLat(s.lat);
			sourceParam.setLon(s.lon);
			sourceParam.setDepth(s.depth);

			sourceParam.setErh(((s.error[2] +s.error[3])/2.0)*111.19);
			sourceParam.setErz(s.error[4]);
			sourceParam.setRms(s.sdobs);
			sourceParam.setMb(s.bodymag);
			sourceParam.setMs(s.surfmag);
			sourceParam.setMl(Double.NaN);
			sourceParam.setOperator("ISCLoc");
			return true;
		}
		else {
			logger.warn("location not convergence reached or the solution is diverging !");
			return false;
		}

	}

	@Override
	public String getDetailLocationResult() {
		String buf = super.getDetailLocationResult();
		buf += Utils.out_pha(s.numphas, p, s);
		return buf;
	}

	@Override
	public double getDetailResidual(int stn, String phaseName) {
		Phase phase = getPhase(stn, phaseName);
		if(phase==null) return -99999.0D;
		return phase.getResi();
	}

	@Override
	public SourceParam getSourceParam() {
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("ISCLoc");
		return sp;
	}

	public EvtData getEvtData() {
		return evtData;
	}

	@Override
	public void setEvtData(EvtData evtData) {
		this.evtData = evtData;
	}
}
