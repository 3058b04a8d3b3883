/*
 * Builds EqimLocation objects for Castor XML and reads or writes them. Both buildEqimLocation
 * overloads fill the same fixed three-layer velocity model, a network with its stations, a catalog
 * of event parameters, and a flat phase array. One overload takes a jopens Catalog plus optional
 * EvtData; the other takes an InputInfoForLoc and a SourceParam. readEqimLocation and
 * writeEqimLocation load mapping.xml located next to the EqimLocation class. They handle Castor
 * errors by logging them and returning null or false.
 */
package cn.org.ralrivel.seis.eqim;

import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.InputInfoForLoc;
import cn.org.ralrivel.seis.location.StnLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * 
 * EqimUtils build Eqim from InputInfoForLoc.
 * 
 * 
 */

public class EqimUtils {

	static Logger logger = Logger.getLogger(EqimLocation.class);

	/**
	 * A single static formatter shared by all calls. It outputs 14 digits from year down to
	 * second, a dot, then three digits of milliseconds.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS");

	public static EqimLocation buildEqimLocation(String networkId,
			String networkName, EvtData evt,
			cn.org.ralrivel.jopens.entity.Catalog c) {

		EqimLocation eqimLocation = new EqimLocation();

		Model model = new Model();
		model.setNet(networkId);
		model.setCataId(c.getId());

		// Fixed model: thicknesses 15 and 18 with velp 6.0 and 6.5, then a last layer of thickness
		// 0 with velp 8.0. The crust value of 33 equals 15 + 18.
		Layer[] layers = new Layer[3];
		layers[0] = new Layer();
		layers[0].setThickness(15.0);
		layers[0].setVelp(6.0);
		layers[1] = new Layer();
		layers[1].setThickness(18.0);
		layers[1].setVelp(6.5);
		layers[2] = new Layer();
		layers[2].setThickness(0.0);
		layers[2].setVelp(8.0);

		model.setLayer(layers);
		model.setLayerNum(layers.length);
		model.setCrust(33.0);
		model.setVelpDivVels(1.71);

		eqimLocation.setModel(model);

		Network network = new Network();
		network.setCode(networkId);
		network.setCname(networkName);
		network.setSname(networkName);

		// Without EvtData the network carries no station array.
		if (evt != null) {
			String[] ns = evt.getAllNetStation();

			Station[] station = new Station[ns.length];

			for (int i = 0; i < station.length; i++) {

				station[i] = new Station();
				// Entries have the form "NET/STA". For "AB/XYZ", idx is 2, the net is "AB" and the
				// station is "XYZ". An entry without a slash gives idx -1, and substring throws.
				int idx = ns[i].indexOf('/');

				int[] chn = evt.getChanOrder(ns[i].substring(0, idx),
						ns[i].substring(idx + 1));
				// Station coordinates come from the first channel listed for that station.
				int ch = chn[0];

				station[i].setNet(evt.getNetworkCode(ch));
				station[i].setCode(evt.getStationCode(ch));
				station[i].setLat(evt.getStationLocation(ch).getLatitude());
				station[i].setLon(evt.getStationLocation(ch).getLongtitude());
				station[i].setElev(evt.getStationLocation(ch).getAltitude());

			}
			network.setStation(station);
		}

		eqimLocation.setNetwork(network);

		// 事件参数
		Catalog catalog = new Catalog();

		catalog.setCataId(c.getId());
		// 可能为未定位事件
		if (c.getEventInfo() != null)
			catalog.setEventId(c.getEventInfo().getEventId());
		else
			catalog.setEventId(c.getId());
		catalog.setProgram(c.getLocProgram());
		catalog.setSaveTime(sdf.format(c.getSaveTime()));
		catalog.setEqType(c.getEqType());
		// The origin time is turned into a plain Date from its millisecond value before
		// formatting.
		catalog.setOtime(sdf.format(new Date(c.getFullOriginTime().getTime())));

		catalog.setLat(c.getLat());
		catalog.setLon(c.getLon());
		catalog.setDepth(c.getDepth());
		catalog.setMs(c.getM());
		catalog.setM(c.getM());
		// 残差
		catalog.setRms(c.getRms());

		catalog.setUsedPha(c.getLocPha());
		catalog.setUsedStn(c.getLocStn());

		catalog.setEpicId(c.getEpicId());
		catalog.setSourceId(c.getSourceId());
		eqimLocation.setCatalog(catalog);

		// The array is sized from the catalog's phases and filled in their iteration order, with n
		// counting the slots used.
		int size = c.getPhases().size();
		Phase phase[] = new Phase[size];

		int n = 0;
		for (cn.org.ralrivel.jopens.entity.Phase ph : c.getPhases()) {
			phase[n] = new Phase();
			phase[n].setCataId(c.getId());
			phase[n].setNet(ph.getChannelLocator().getNetCode());
			phase[n].setStaCode(ph.getChannelLocator().getStationCode());
			// Location id, amplitude type and amplitude unit are fixed values for every phase, not
			// read from the source.
			phase[n].setLocId("00");
			phase[n].setChanCode(ph.getChannelLocator().getChanCode());
			phase[n].setPhaseName(ph.getPhaseName());
			phase[n].setPhaseTime(sdf.format(ph.getFullPhaseTime()));
			phase[n].setAmp(ph.getAmp());
			phase[n].setPeriod(ph.getPeriod());
			phase[n].setAmpType("full");
			phase[n].setAmpUnit("um/s");

			n++;
		}
		eqimLocation.setPhase(phase);
		return eqimLocation;
	}

	public static EqimLocation buildEqimLocation(String networkId,
			String networkName, InputInfoForLoc inputInfoForLoc,
			SourceParam source) {
		EqimLocation eqimLocation = new EqimLocation();

		Model model = new Model();
		model.setNet(networkId);
		model.setCataId(source.getCataId());

		Layer[] layers = new Layer[3];
		layers[0] = new Layer();
		layers[0].setThickness(15.0);
		layers[0].setVelp(6.0);
		layers[1] = new Layer();
		layers[1].setThickness(18.0);
		layers[1].setVelp(6.5);
		layers[2] = new Layer();
		layers[2].setThickness(0.0);
		layers[2].setVelp(8.0);

		model.setLayer(layers);
		model.setLayerNum(layers.length);
		model.setCrust(33.0);
		model.setVelpDivVels(1.71);

		eqimLocation.setModel(model);

		Network network = new Network();
		network.setCode(networkId);
		network.setCname(networkName);
		network.setSname(networkName);

		// Stations in this overload get a code and coordinates only; no network code is set.
		StnLocation[] stnLocation = inputInfoForLoc.getStnLocations();
		Station[] station = new Station[stnLocation.length];

		for (int i = 0; i < stnLocation.length; i++) {
			station[i] = new Station();
			station[i].setCode(stnLocation[i].getSta());
			station[i].setLat(stnLocation[i].getLat());
			station[i].setLon(stnLocation[i].getLon());
			station[i].setElev(stnLocation[i].getAlt());
		}

		network.setStation(station);
		eqimLocation.setNetwork(network);

		// 事件参数
		Catalog catalog = new Catalog();
		catalog.setCataId(source.getCataId());
		catalog.setEventId(source.getEventId());
		catalog.setProgram(source.locProgram);
		catalog.setSaveTime(sdf.format(source.saveTime));
		// This overload uses a fixed event-type string, while the other copies it from the
		// Catalog.
		catalog.setEqType("地震");
		catalog.setOtime(sdf.format(source.originTime));

		catalog.setLat(source.lat);
		catalog.setLon(source.lon);
		catalog.setDepth(source.depth);
		// 测震震级
		if (!Double.isNaN(source.ml))
			catalog.setMl(source.ml);
		// 面波震级
		if (!Double.isNaN(source.ms))
			catalog.setMs(source.ms);
		// 默认用 M
		if (!Double.isNaN(source.getM()))
			catalog.setM(source.getM());

		// The magnitudes above were copied only when not NaN, so missing ones keep the Catalog
		// defaults.
		catalog.setRms(source.rms);
		catalog.setUsedPha(source.getLocPha());
		catalog.setUsedStn(source.locStn);

		catalog.setEpicId(source.epicId);
		catalog.setSourceId(source.sourceId);
		eqimLocation.setCatalog(catalog);

		// 震相
		Vector[] stnPhases = inputInfoForLoc.getStnPhases();
		// Phases of all stations are flattened in station order; 32 is only a starting capacity.
		// Each element must be a cn.org.ralrivel.seis.Phase or the cast throws.
		Vector<Phase> vecPha = new Vector<Phase>(32);

		for (int i = 0; i < stnPhases.length; i++) {
			int size = stnPhases[i].size();
			for (int j = 0; j < size; j++) {
				Phase phase = new Phase();
				vecPha.add(phase);

				cn.org.ralrivel.seis.Phase ph = (cn.org.ralrivel.seis.Phase) stnPhases[i]
						.get(j);
				phase.setCataId(ph.getCataId());
				phase.setNet(ph.getNetCode());
				phase.setStaCode(ph.getStationCode());
				phase.setLocId("00");
				phase.setChanCode(ph.getChanCode());
				phase.setPhaseName(ph.getPhaseName());
				phase.setPhaseTime(sdf.format(ph.getPhaseTime()));
				phase.setAmp(ph.getAmp());
				phase.setPeriod(ph.getPeriod());
				phase.setAmpType("full");
				phase.setAmpUnit("um/s");

			}
		}
		// The vector is copied into an array of exactly its size for setPhase.
		Phase[] phs = new Phase[vecPha.size()];
		vecPha.toArray(phs);
		eqimLocation.setPhase(phs);

		return eqimLocation;
	}

	/**
	 * Reads an EqimLocation from XML using the Castor mapping.
	 * 
	 * @param reader
	 * @return the EqimLocation, or null on a mapping or unmarshalling error
	 * @throws IOException
	 * 
	 */
	public static EqimLocation readEqimLocation(InputStream reader)
			throws IOException {

		EqimLocation dataless = null;

		try {
			// Grab the mapping
			Mapping mapping = new Mapping();
			// getResource resolves mapping.xml relative to the package of the EqimLocation class.
			mapping.loadMapping(EqimLocation.class.getResource("mapping.xml"));

			Unmarshaller unmarshaller = new Unmarshaller(EqimLocation.class);
			unmarshaller.setMapping(mapping);

			// An IOException from reading propagates to the caller instead of being logged.
			dataless = (EqimLocation) unmarshaller.unmarshal(new InputSource(
					reader));

			// The stream is closed only when unmarshalling succeeds; after a Castor error it is
			// left open for the caller.
			reader.close();
		}

		catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
		} catch (MappingException mEx) {
			logger.warn(mEx.getMessage(), mEx);
		}

		return dataless;
	}

	/**
	 * Writes an EqimLocation as UTF-8 XML using the Castor mapping.
	 * 
	 * @return true on success
	 * @throws IOException
	 * 
	 */
	public static boolean writeEqimLocation(OutputStream writer,
			EqimLocation eqimLocation) throws IOException {

		boolean ret = false;
		try {
			// Grab the mapping
			Mapping mapping = new Mapping();
			mapping.loadMapping(EqimLocation.class.getResource("mapping.xml"));

			String encoding = "UTF-8";

			OutputStreamWriter osw = new OutputStreamWriter(writer, encoding);

			Marshaller marshaller = new Marshaller(osw);
			marshaller.setEncoding(encoding);
			marshaller.setMapping(mapping);
			// Namespace declarations and xsi:type attributes are left out of the output.
			marshaller.setSuppressNamespaces(true);
			marshaller.setSuppressXSIType(true);
			marshaller.marshal(eqimLocation);
			// Reached only when marshal completes without a Castor exception; an IOException is
			// thrown instead of returning false.
			ret = true;
		}

		catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
			ret = false;
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
			ret = false;
		} catch (MappingException mEx) {
			mEx.printStackTrace();
			logger.warn(mEx.getMessage(), mEx);
			ret = false;
		}
		return ret;
	}

}
