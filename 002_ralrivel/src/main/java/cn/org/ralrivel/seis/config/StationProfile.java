/*
 * Parses a network XML document into Station, Channel and TranFun objects. The stations are kept
 * in a map keyed by station code, and the getters answer lookups from it. parseNetwork has to run
 * first; until then the centre coordinates are 0 and the station list is empty. Calling it again
 * adds to the same map, replaces stations that have the same code, and overwrites the centre
 * coordinates. Station, Channel and TranFun have no setters, so parseNetwork is their only source
 * of values.
 */
package cn.org.ralrivel.seis.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 台网参数(XML)：
 * <pre>
 * &lt;network clat="" clon="" calt=""&gt;
 *   &lt;station net="" sta="" staType="" coordsys="" mtype="" lat="" lon="" elev=""&gt;
 *     &lt;channel locID="" cha="" sampleRate="" hang="" vang=""&gt;
 *       &lt;tranFun sensitivity="" calper="" sfactor="" nzero="" npole="" iunits="um/s"&gt;
 *         &lt;zero&gt;实部 虚部 ...&lt;/zero&gt; &lt;pole&gt;实部 虚部 ...&lt;/pole&gt;
 * </pre>
 */
public class StationProfile {

	/**
	 * Centre coordinates of the network element; each is 0 when its attribute is missing or empty.
	 */
	private double clat, clon, calt;

	/**
	 * LinkedHashMap keeps stations in document order for getStationList. A repeated sta keeps the
	 * later station, but in the position of the first one.
	 */
	private LinkedHashMap<String, Station> stations = new LinkedHashMap<String, Station>();

	public void parseNetwork(InputStream is) throws IOException {
		Document doc;
		try {
			// Parser setup and XML errors are wrapped in an IOException with the cause attached,
			// so callers handle a single exception type.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (ParserConfigurationException | SAXException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
		Element net = doc.getDocumentElement();
		clat = num(net, "clat");
		clon = num(net, "clon");
		calt = num(net, "calt");
		// getElementsByTagName searches all descendants, not only direct children, so every
		// station element under the root is read.
		NodeList sl = net.getElementsByTagName("station");
		for (int i = 0; i < sl.getLength(); i++) {
			Element se = (Element) sl.item(i);
			Station s = new Station();
			s.net = se.getAttribute("net");
			s.sta = se.getAttribute("sta");
			s.staType = se.getAttribute("staType");
			s.coordsys = se.getAttribute("coordsys");
			s.mtype = se.getAttribute("mtype");
			s.lat = num(se, "lat");
			s.lon = num(se, "lon");
			s.elev = num(se, "elev");
			NodeList cl = se.getElementsByTagName("channel");
			// The array is sized from the descendant channel count, so it always has room for
			// every channel element in the station.
			s.channels = new Channel[cl.getLength()];
			for (int j = 0; j < cl.getLength(); j++) {
				Element ce = (Element) cl.item(j);
				Channel c = new Channel();
				c.locID = ce.getAttribute("locID");
				c.cha = ce.getAttribute("cha");
				c.sampleRate = num(ce, "sampleRate");
				c.hang = num(ce, "hang");
				c.vang = num(ce, "vang");
				// Only the first tranFun is read. Without one, the channel still gets a TranFun,
				// holding zeros and empty strings.
				Element te = (Element) ce.getElementsByTagName("tranFun").item(0);
				TranFun t = new TranFun();
				if (te != null) {
					t.sensitivity = num(te, "sensitivity");
					t.calper = num(te, "calper");
					t.sfactor = num(te, "sfactor");
					// The counts are parsed as double and truncated, so "3.9" becomes 3.
					t.nzero = (int) num(te, "nzero");
					t.npole = (int) num(te, "npole");
					t.iunits = te.getAttribute("iunits");
					// Zeros and poles are kept as raw text, with no check against nzero or npole.
					t.zero = text(te, "zero");
					t.pole = text(te, "pole");
				}
				c.tranFun = t;
				s.channels[j] = c;
			}
			stations.put(s.sta, s);
		}
	}

	/**
	 * A missing or blank attribute gives 0. Non-numeric text throws NumberFormatException, which
	 * leaves parseNetwork partway through a station.
	 */
	private static double num(Element e, String attr) {
		String v = e.getAttribute(attr).trim();
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	/**
	 * Returns the text of the first matching descendant, or "" when there is none.
	 */
	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	public double getClat() {
		return clat;
	}

	public double getClon() {
		return clon;
	}

	public double getCalt() {
		return calt;
	}

	public int getNStation() {
		return stations.size();
	}

	public Vector<String> getStationList() {
		// The list is a new Vector, so changing it doesn't change the map.
		return new Vector<String>(stations.keySet());
	}

	public Station getStation(String sta) {
		return stations.get(sta);
	}

	public Channel[] getAllChannel(String sta) {
		Station s = stations.get(sta);
		// An unknown code gives an empty array. A known one gives the station's own array, so
		// writing to it changes the profile.
		return s == null ? new Channel[0] : s.channels;
	}

	public static class Station {
		private String net, sta, staType, coordsys, mtype;
		private double lat, lon, elev;
		private Channel[] channels;

		public String getNet() {
			return net;
		}

		public String getSta() {
			return sta;
		}

		public String getStaType() {
			return staType;
		}

		public String getCoordsys() {
			return coordsys;
		}

		public String getMtype() {
			return mtype;
		}

		public double getLat() {
			return lat;
		}

		public double getLon() {
			return lon;
		}

		public double getElev() {
			return elev;
		}
	}

	public static class Channel {
		private String locID, cha;
		private double sampleRate, hang, vang;
		private TranFun tranFun;

		public String getLocID() {
			return locID;
		}

		public String getCha() {
			return cha;
		}

		public double getSampleRate() {
			return sampleRate;
		}

		public double getHang() {
			return hang;
		}

		public double getVang() {
			return vang;
		}

		public TranFun getTranFun() {
			return tranFun;
		}
	}

	/**
	 * 仪器传递函数：灵敏度、标定周期、比例因子、零极点(实部 虚部 成对的文本)及输入单位
	 */
	public static class TranFun {
		/**
		 * Defaults of 0 and "" are what a channel without a tranFun element reports.
		 */
		private double sensitivity, calper, sfactor;
		private int nzero, npole;
		private String zero = "", pole = "", iunits = "";

		public double getSensitivity() {
			return sensitivity;
		}

		public double getCalper() {
			return calper;
		}

		public double getSfactor() {
			return sfactor;
		}

		public int getNzero() {
			return nzero;
		}

		public int getNpole() {
			return npole;
		}

		public String getZero() {
			return zero;
		}

		public String getPole() {
			return pole;
		}

		public String getIunits() {
			return iunits;
		}
	}
}
