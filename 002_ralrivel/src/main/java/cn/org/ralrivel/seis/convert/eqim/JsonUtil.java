/*
 * Converts seismic catalog entities to and from JSON with Gson, and reads and writes the JSON text
 * as files. Before serializing, the methods set to null the links from phases, magnitudes and
 * station magnitudes back to their catalog, so Gson does not follow object cycles. These changes
 * are made in place on the caller's objects. The list and set serializers return "[]" for null or
 * empty input. Most methods use the shared instance Gson, but parseCatalogs builds its own Gson
 * with a custom Date deserializer.
 */
package cn.org.ralrivel.seis.convert.eqim;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.StationMagnitude;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class JsonUtil {

	static Logger logger = Logger.getLogger(JsonUtil.class);

	/**
	 * Shared by every method except parseCatalogs. Dates are written and read with the pattern
	 * year-month-day hour:minute:second.millisecond.
	 */
	Gson gson = null;

	public JsonUtil() {
		this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
				.create();
	}

	/**
	 * Reads the whole file through file2str and parses it as a JSON array of catalogs. Date fields
	 * go through DateDeserializer instead of the instance pattern.
	 */
	public List<Catalog> parseCatalogs(String fileName) {
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, new DateDeserializer())
				.setDateFormat(DateFormat.LONG).create();

		String jsonStr = file2str(new File(fileName));
		// The anonymous TypeToken subclass keeps the List<Catalog> element type that erasure would
		// otherwise drop.
		List<Catalog> lst = gson.fromJson(jsonStr,
				new TypeToken<List<Catalog>>() {
				}.getType());
		return lst;
	}

	public String catalog2jsonStr(Catalog c) {
		// clear back links
		c.setEventInfo(null);

		if (c.getPhases() != null && c.getPhases().size() > 0) {
			for (int i = 0; i < c.getPhases().size(); i++) {
				c.getPhases().get(i).setCatalog(null);
			}
		}

		if (c.getMags() != null && c.getMags().size() > 0) {
			// A set has no index access, so it is copied to an array to walk it by position.
			Object[] arr = c.getMags().toArray();
			System.out.println("mag size=" + c.getMags().size());
			for (int i = 0; i < c.getMags().size(); i++) {
				Mag m = (Mag) arr[i];
				m.setCatalog(null);
				// Each Mag also holds station magnitudes, and those are dropped before serializing
				// as well.
				m.setStationMagnitudes(null);
			}
		}
		if (c.getStationMagnitudes() != null
				&& c.getStationMagnitudes().size() > 0) {
			for (int i = 0; i < c.getStationMagnitudes().size(); i++) {
				c.getStationMagnitudes().get(i).setCatalog(null);
			}
		}
		return gson.toJson(c);
	}

	public String stationMagnitudes2jsonStr(List<StationMagnitude> smList) {
		if (smList != null && smList.size() > 0) {
			for (int i = 0; i < smList.size(); i++) {
				smList.get(i).setCatalog(null);
			}
			return gson.toJson(smList);
		} else {
			// Null and empty input both give an empty JSON array rather than "null".
			return "[]";
		}
	}

	public List<StationMagnitude> jsonStr2stationMagnitudes(String jsonStr) {
		return gson.fromJson(jsonStr, new TypeToken<List<StationMagnitude>>() {
		}.getType());
	}

	public String phases2jsonStr(List<Phase> pList) {
		if (pList != null && pList.size() > 0) {
			for (int i = 0; i < pList.size(); i++) {
				pList.get(i).setCatalog(null);
			}
			return gson.toJson(pList);
		} else {
			return "[]";
		}
	}

	public String phase2jsonStr(Phase p) {
		p.setCatalog(null);
		return gson.toJson(p);
	}

	public List<Phase> jsonStr2phases(String jsonStr) {
		return gson.fromJson(jsonStr, new TypeToken<List<Phase>>() {
		}.getType());
	}

	public String mags2jsonStr(Set<Mag> mags) {
		if (mags != null && mags.size() > 0) {
			Object[] arr = mags.toArray();
			for (int i = 0; i < arr.length; i++) {
				Mag m = (Mag) arr[i];
				m.setCatalog(null);
				m.setStationMagnitudes(null);
			}
			return gson.toJson(mags);
		} else {
			return "[]";
		}
	}

	public String mag2jsonStr(Mag m) {
		m.setCatalog(null);
		m.setStationMagnitudes(null);
		return gson.toJson(m);
	}

	public Set<Mag> jsonStr2mags(String jsonStr) {
		return gson.fromJson(jsonStr, new TypeToken<Set<Mag>>() {
		}.getType());
	}

	public Catalog jsonStr2catalog(String jsonStr) {
		return gson.fromJson(jsonStr, new TypeToken<Catalog>() {
		}.getType());
	}

	public Catalog jsonFile2obj(File file) {
		return null;
	}

	public void str2file(String str, File file) {

		PrintWriter outputStream = null;

		try {
			// FileWriter without an append flag truncates any existing file.
			outputStream = new PrintWriter(new FileWriter(file.getAbsolutePath()));
			outputStream.println(str);
		} catch (Exception ex) {
			// Failures are logged, not thrown, so the caller cannot tell whether the file was
			// written.
			logger.warn(ex.getMessage(), ex);

		} finally {

			if (outputStream != null)
				outputStream.close();

		}

	}

	public String file2str(File file) {

		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;

		try {
			in = new BufferedReader(
					new InputStreamReader(new FileInputStream(
							file.getAbsolutePath()), "UTF-8"));

			String line = "";
			while ((line = in.readLine()) != null) {
				// Each line gets "\n", so CRLF endings become LF, and non-empty text always ends
				// in a newline.
				sb.append(line + "\n");
			}

		} catch (Exception ex) {
			// On a read error the text read so far is returned, which may be empty.
			logger.warn(ex.getMessage(), ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
		return sb.substring(0);
	}

}
