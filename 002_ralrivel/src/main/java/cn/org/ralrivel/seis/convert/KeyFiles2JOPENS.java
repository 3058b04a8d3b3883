/*
 * Updates station latitude, longitude and elevation in the station database from key files named
 * "station_NN_SSSS" under keyPath. importKeyFiles lists the key files, then for each database
 * station parses its matching file and applies it through updateStation. Each station name is
 * sorted into one of five result lists, which are logged at the end. notInDB starts with every
 * key-file name and loses each name matched to a database station, leaving key files that have no
 * station.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.service.StationManagerService;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Scanner;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class KeyFiles2JOPENS {

	static Logger logger = Logger.getLogger(KeyFiles2JOPENS.class);

	private StationManagerService stationManagerService;
	private String keyPath;
	/**
	 * These result lists hold "NET_STA" names and are never cleared, so repeated runs accumulate.
	 */
	private Vector<String> applyStations = new Vector<String>(128);
	private Vector<String> unapplyStations = new Vector<String>(128);
	private Vector<String> notInDB = new Vector<String>(128);
	private Vector<String> notInKey = new Vector<String>(128);
	private Vector<String> errorStations = new Vector<String>(128);

	// NN_SSSS
	static class KeyFileStation {

		public String staDesc;
		public String net;
		public String sta;
		public double lat;
		public double lon;
		public double alt;
		public double gain1;
		public double srate1;
		public String dataLogger1;
		public String seismometer1;
		public boolean configured = false;
	}

	class StationFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith("station_");
		}
	}

	/**
	 * Writes nothing and returns false when the stored station's "NET_STA" differs from the key
	 * file's. Otherwise it logs old and new coordinates and saves the new ones.
	 */
	public boolean updateStation(long staId, KeyFileStation kfs) {

		Station fsta = stationManagerService.findStationById(staId);
		String ns = fsta.getBlockette050().getNetworkCode() + "_" + fsta.getBlockette050().getStation();
		String kns = kfs.net + "_" + kfs.sta;

		if (!ns.equals(kns)) {
			return false;
		}

		logger.info(String.format("%-9s: (%8.4f, %9.4f, %7.1f) -> (%8.4f, %9.4f, %7.1f)", ns,
				fsta.getBlockette050().getLatitude(), fsta.getBlockette050().getLongitude(),
				fsta.getBlockette050().getElevation(), kfs.lat, kfs.lon, kfs.alt));

		fsta.getBlockette050().setLatitude(kfs.lat);
		fsta.getBlockette050().setLongitude(kfs.lon);
		fsta.getBlockette050().setElevation(kfs.alt);
		stationManagerService.updateStation(fsta);

		return true;
	}

	public KeyFileStation parse(File kf) throws IOException {

		KeyFileStation kfs = new KeyFileStation();
		// "station_XX_ABCD" gives "XX_ABCD", idx 2, net "XX", sta "ABCD". The network part must be
		// 1 or 2 characters, and the station part keeps any further underscores.
		String ns = kf.getName().substring("station_".length());

		int idx = ns.indexOf('_');

		if (idx != 1 && idx != 2) {
			throw new IllegalArgumentException(ns + " should be NN_SSSS");
		}

		kfs.net = ns.substring(0, idx);
		kfs.sta = ns.substring(idx + 1);

		// Runs of '=', single quote or newline act as separators, so LATITUDE='30.5' yields
		// "LATITUDE" then "30.5". A non-numeric value makes nextDouble throw, and the station is
		// recorded as an error.
		Scanner sc = new Scanner(kf).useDelimiter("[='\n]+");
		while (sc.hasNext()) {
			String word = sc.next();
			if (word.equals("LATITUDE")) {
				kfs.lat = sc.nextDouble();
			}
			if (word.equals("LONGITUDE")) {
				kfs.lon = sc.nextDouble();
			}
			if (word.equals("ELEVATION")) {
				kfs.alt = sc.nextDouble();
			}
		}

		return kfs;
	}

	public void importKeyFiles() {

		File keyPathFile = new File(keyPath);

		Collection<Station> stns = stationManagerService.findAllStation();
		// keyPath must be a readable directory, since listFiles gives null otherwise.
		File staFiles[] = keyPathFile.listFiles(new StationFilter());
		Arrays.sort(staFiles);

		for (File f : staFiles) {
			String ns = f.getName().substring("station_".length());
			notInDB.add(ns);
		}

		for (Station sta : stns) {
			String ns = sta.getBlockette050().getNetworkCode() + "_" + sta.getBlockette050().getStation();
			File kf = new File(keyPath, "station_" + ns);
			if (!kf.exists()) {
				notInKey.add(ns);
				// Removes the name whether or not it was listed; remove drops only the first equal
				// entry.
				notInDB.remove(ns);
				continue;
			}
			try {
				KeyFileStation kfs = parse(kf);
				boolean bret = updateStation(sta.getId(), kfs);
				if (bret) {
					applyStations.add(ns);
				} else {
					unapplyStations.add(ns);
				}

				notInDB.remove(ns);

			} catch (Exception ex) {
				logger.warn(ex.getMessage());
				errorStations.add(ns);
				notInDB.remove(ns);
			}
		}

		Collections.sort(applyStations);
		Collections.sort(unapplyStations);
		Collections.sort(notInDB);
		Collections.sort(notInKey);
		Collections.sort(errorStations);

		printResult();
	}

	public void printResult() {

		logger.info("Apply stations:           " + applyStations);
		logger.info("UnaApply stations:        " + unapplyStations);
		logger.info("Error stations:           " + errorStations);
		logger.info("Not in DB stations:       " + notInDB);
		logger.info("Not in Key file stations: " + notInKey);
	}

	/**
	 * Loads logging and the Spring context, takes the configured "kf2j" bean and runs the import.
	 */
	public static void main(String[] args) throws Exception {

		Log4jConfig.loadForMain("KeyFiles2JOPENS.properties");

		ApplicationContext ctx = new FileSystemXmlApplicationContext("KeyFiles2JOPENS.xml");
		KeyFiles2JOPENS kf2j = (KeyFiles2JOPENS) ctx.getBean("kf2j");

		kf2j.importKeyFiles();
	}

	public void setStationManagerService(StationManagerService sms) {
		stationManagerService = sms;
	}

	public void setKeyPath(String keyPath) {
		this.keyPath = keyPath;
	}
}
