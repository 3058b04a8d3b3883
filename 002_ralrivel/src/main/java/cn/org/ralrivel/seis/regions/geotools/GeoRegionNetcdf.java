/*
 * Maps a latitude and longitude to a county-level place name. On the first lookup it loads county
 * bounding boxes and names from a NetCDF file, keeps the counties whose box holds the point, and
 * tests the point against each candidate's serialized MultiPolygon, read from a per-county file.
 * getSubaoName and getBianmuName return that county's stored name, which user overrides parsed
 * from an XML file at class load may rewrite, and fall back to the FE region name when no county
 * holds the point. The county list and the override lists are static state shared by every call;
 * getGeometriesNearBy reuses the list to collect outlines near a point.
 */
package cn.org.ralrivel.seis.regions.geotools;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.regions.RegionsFE;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * 根据经纬度，查找Netcdf文件，返回县的描述。
 */
public class GeoRegionNetcdf {

	static Logger logger = Logger.getLogger(GeoRegionNetcdf.class);

	/**
	 * Evaluated once at class load, so a locale change later has no effect; it decides both
	 * whether overrides are loaded and which FE name language is returned.
	 */
	private static boolean isZh = Locale.getDefault().getLanguage().equals("zh");

	/**
	 * The three user lists stay null unless the XML file is parsed; the replacement methods treat
	 * null as "no overrides" and return the stored names unchanged.
	 */
	private static List<UserGlobalReplace> userGlobalReplaceList;
	private static List<UserProvince> userProvinceList = null;
	private static List<UserCounty> userCountyList = null;

	/**
	 * Null until loadCountyNetcdf runs; once assigned it is never reset, so later lookups skip the
	 * NetCDF read.
	 */
	private static CopyOnWriteArrayList<County> countyList = null;

	static {
		// Overrides are read only for a Chinese default locale, so in any other locale both
		// replacement methods always return the NetCDF names.
		if (isZh) {
			loadUserMapXmlFile();
		}
	}

	/**
	 * Parses override entries in the namespace bound to the tns prefix; a missing file only logs a
	 * warning, and parse or IO errors are logged and leave any lists not yet built as null.
	 */
	private static void loadUserMapXmlFile() {

		if (!new File(DataResource.User_LocationName_XML).exists()) {
			logger.warn(DataResource.User_LocationName_XML + " does not exist.");
			return;
		}
		try {
			logger.info(String.format("parsing %s.....", DataResource.User_LocationName_XML));
			SAXBuilder sb = new SAXBuilder();
			Document doc = sb.build(DataResource.User_LocationName_XML);
			Element root = doc.getRootElement();

			Namespace tns = Namespace.getNamespace("tns", "http://ralrivel.org.cn/map");
			XPath xpath = XPath.newInstance("//tns:global");
			xpath.addNamespace(tns);
			@SuppressWarnings("unchecked")
			List<Element> list = xpath.selectNodes(root);
			@SuppressWarnings("unchecked")
			List<Element> listGolbal = xpath.selectNodes(root);
			int size = list.size();
			userGlobalReplaceList = new ArrayList<UserGlobalReplace>(size);

			for (int i = 0; i < size; i++) {
				Element elemGolbal = listGolbal.get(i);
				UserGlobalReplace gr = new UserGlobalReplace();
				gr.name = elemGolbal.getAttributeValue("name");
				gr.changeto = elemGolbal.getAttributeValue("changeto");
				userGlobalReplaceList.add(gr);
			}

			xpath = XPath.newInstance("//tns:province");
			xpath.addNamespace(tns);
			list = xpath.selectNodes(root);
			size = list.size();
			userProvinceList = new ArrayList<UserProvince>(size);
			userCountyList = new ArrayList<UserCounty>(256);

			for (int i = 0; i < size; i++) {
				Element elemProv = list.get(i);
				UserProvince prov = new UserProvince();
				prov.province = elemProv.getAttributeValue("name");
				prov.subaoName = elemProv.getAttributeValue("subao");
				prov.bianmuName = elemProv.getAttributeValue("bianmu");
				// A province entry is kept only if it gives at least one replacement name; its
				// county children are still scanned either way.
				if (prov.subaoName != null || prov.bianmuName != null) {
					userProvinceList.add(prov);
				}
				// Children are matched in the same namespace, so county elements without it are
				// not found.
				@SuppressWarnings("unchecked")
				List<Element> countyList = elemProv.getChildren("county", tns);
				int countySize = countyList.size();
				for (int j = 0; j < countySize; j++) {
					Element elemCounty = countyList.get(j);
					UserCounty county = new UserCounty();
					// The county inherits its province from the enclosing element, so the match in
					// the replacement methods needs province, city and county all to be equal.
					county.province = prov.province;
					county.city = elemCounty.getAttributeValue("inCity");
					county.county = elemCounty.getAttributeValue("name");

					county.subaoName = elemCounty.getAttributeValue("subao");
					county.bianmuName = elemCounty.getAttributeValue("bianmu");
					if (county.subaoName != null || county.bianmuName != null) {
						userCountyList.add(county);
					}
				}
			}
		}
		catch (JDOMException ex) {
			logger.warn(ex.getMessage(), ex);
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	/**
	 * 根据经纬度，查找目录位于中国部分的文件，返回县的描述。
	 * 
	 * @param lat
	 *            根据查找的纬度
	 * @param lon
	 *            根据查找的经度
	 * @return 查找到的位于中国的一个县的描述。如果没有查到，返回FE地理区域名称。
	 */
	public static String getSubaoName(double lat, double lon) {
		// Goes through findCounty, which triggers the lazy NetCDF load on first use.
		County c = findCounty(lat, lon);
		if (c != null) {
			return getSubaoNameAfterReplaceByUserLocationName(c);
		}
		// Reached when no county outline contains the point, including when the NetCDF data could
		// not be loaded.
		return isZh ? RegionsFE.getFeGeoRegionChineseName(lat, lon)
				: RegionsFE.getRegionName(lat, lon);
	}

	/**
	 * 根据经纬度，查找目录位于中国部分的文件，返回县的描述。
	 * 
	 * @param lat
	 *            根据查找的纬度
	 * @param lon
	 *            根据查找的经度
	 * @return 查找到的位于中国的一个县的编目名称。如果没有查到，返回FE地理区域名称。
	 */
	public static String getBianmuName(double lat, double lon) {
		County c = findCounty(lat, lon);
		if (c != null) {
			return getBianmuNameAfterReplaceByUserLocationName(c);
		}

		return isZh ? RegionsFE.getFeGeoRegionChineseName(lat, lon)
				: RegionsFE.getRegionName(lat, lon);
	}

	/**
	 * Same result as getSubaoName.
	 */
	public static String getPointName(double lat, double lon) {
		return getSubaoName(lat, lon);
	}

	/**
	 * 根据经纬度，查找周围一定范围内各县的地理轮廓，返回县名到轮廓的映射。
	 * 
	 * @param distance
	 *            单位为公里。
	 */
	public static Hashtable<String, MultiPolygon> getGeometriesNearBy(
			double lat, double lon, int distance) {
		loadCountyNetcdf();
		if (countyList == null)
			return null;

		// For example a distance of 50 gives 50 / 111.19, about 0.45, and the int is widened to
		// double so there is no integer truncation.
		double degree = distance / 111.19; // 在赤道上，1度的弧度约111.19公里。

		ObjectInputStream ois = null;
		try {
			List<County> foundCounty = new ArrayList<County>(512);

			// A county is taken if its bounding box holds the point or if any of its four box
			// corners lies within the threshold of the point; counties whose box edge is near but
			// whose corners are all far are not taken.
			for (County c : countyList) {
				if (lat >= c.minLat && lat <= c.maxLat && lon >= c.minLon
						&& lon <= c.maxLon) {
					// 在指定地点纬度经度正方形内。
					foundCounty.add(c);
				} else {
					// 看距离。
					if (SphereUtil.distOnSphere(lat, lon, c.minLat, c.minLon) < degree)
						foundCounty.add(c);
					else if (SphereUtil.distOnSphere(lat, lon, c.minLat,
							c.maxLon) < degree)
						foundCounty.add(c);
					else if (SphereUtil.distOnSphere(lat, lon, c.maxLat,
							c.minLon) < degree)
						foundCounty.add(c);
					else if (SphereUtil.distOnSphere(lat, lon, c.maxLat,
							c.maxLon) < degree)
						foundCounty.add(c);

				}
			}

			logger.info(String.format("%d counties are found.", foundCounty.size()));

			// Keyed by county name, so two found counties with equal names keep only the one put
			// last.
			Hashtable<String, MultiPolygon> geometries = new Hashtable<String, MultiPolygon>(
					foundCounty.size());
			for (County c : foundCounty) {
				// Entries whose county name ends with this suffix get no outline in the result.
				if (c.county.endsWith("海域")) {
					continue;
				}

				// Each outline file is named by the county directory followed by the decimal id,
				// e.g. id 123 reads directory plus "123".
				ois = new ObjectInputStream(new FileInputStream(String.format(
						"%s%s", DataResource.COUNTY_DIRECTORY, c.id)));

				MultiPolygon mp = (MultiPolygon) ois.readObject();
				ois.close();
				geometries.put(c.county, mp);
			}
			// Any IO or class error drops the whole result and returns null instead of a partial
			// map.
			return geometries;
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			logger.warn(e.getMessage(), e);
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				logger.warn(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * 根据经纬度，查找所在的县级行政区。
	 * 
	 * @param lat
	 *            根据查找的纬度
	 * @param lon
	 *            根据查找的经度
	 * @return 查找到的县的描述，如果没有找到则返回null。
	 */
	private static County findCounty(double lat, double lon) {
		loadCountyNetcdf();
		if (countyList == null)
			return null;

		ObjectInputStream ois = null;
		try {
			List<County> foundCounty = new ArrayList<County>(8);

			// Cheap bounding-box prefilter; boxes may overlap, so several candidates can pass and
			// each needs the exact polygon test.
			for (County c : countyList) {
				if (lat <= c.maxLat && lat >= c.minLat && lon <= c.maxLon
						&& lon >= c.minLon) {
					foundCounty.add(c);
				}
			}

			logger.info(String.format(
					"%d counties are found in the first search.", foundCounty.size()));
			County c = null;
			if (foundCounty.size() > 0) {
				// JTS uses x for longitude and y for latitude, hence the swapped order.
				Coordinate coord = new Coordinate(lon, lat);
				GeometryFactory geomFactory = new GeometryFactory();
				Point point = geomFactory.createPoint(coord);
				Geometry pointGeometry = (Geometry) point;

				// Candidates are tested in NetCDF order and the first outline containing the point
				// wins; a point lying exactly on a boundary is not within and matches nothing
				// there.
				for (County cTmp : foundCounty) {
					ois = new ObjectInputStream(new FileInputStream(String
							.format("%s%s", DataResource.COUNTY_DIRECTORY,
									cTmp.id)));
					MultiPolygon mp = (MultiPolygon) ois.readObject();
					ois.close();
					if (pointGeometry.within(mp)) {
						c = cTmp;
						break;
					}
				}
			}
			if (c != null) {
				logger.info(String.format("The final found county is %d.%s ", c.id,c.subaoName));
			}
			return c;
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			logger.warn(e.getMessage(), e);
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				logger.warn(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Fills countyList from the NetCDF dimension "total" and parallel per-county variables; errors
	 * are logged and never thrown to callers.
	 */
	private static void loadCountyNetcdf() {
		if (countyList != null)
			return;

		NetcdfFile nc = null;
		try {
			logger.info(String.format("Loading %s", DataResource.COUNTY_NetCDF));
			nc = NetcdfFile.open(DataResource.COUNTY_NetCDF);

			int total = nc.findDimension("total").getLength();

			Array idArr = nc.findVariable("id").read();
			Array maxLatArr = nc.findVariable("maxLat").read();
			Array maxLonArr = nc.findVariable("maxLon").read();
			Array minLatArr = nc.findVariable("minLat").read();
			Array minLonArr = nc.findVariable("minLon").read();

			Variable provinceStringVar = nc.findVariable("provinceString");
			Variable cityStringVar = nc.findVariable("cityString");
			Variable countyStringVar = nc.findVariable("countyString");
			Variable shortCountyStringVar = nc.findVariable("shortCountyString");
			Variable subaoStringVar = nc.findVariable("subaoString");
			Variable bianmuStringVar = nc.findVariable("bianmuString");

			// The list is assigned before the loop, so an exception partway leaves the counties
			// read so far and later calls return early without retrying.
			countyList = new CopyOnWriteArrayList<County>();
			for (int i = 0; i < total; i++) {
				County c = new County();
				c.id = idArr.getShort(i);
				c.maxLat = maxLatArr.getFloat(i);
				c.maxLon = maxLonArr.getFloat(i);
				c.minLat = minLatArr.getFloat(i);
				c.minLon = minLonArr.getFloat(i);

				// The section "i,:" reads row i with all its characters; the bytes are decoded as
				// GBK, and trim strips the trailing padding, including NUL bytes.
				Array provinceStringArr = provinceStringVar.read(String.format(
						"%d,:", i));
				byte[] bytes = (byte[]) provinceStringArr
						.get1DJavaArray(byte.class);
				c.province = new String(bytes, "GBK").trim();

				Array cityStringArr = cityStringVar.read(String.format("%d,:",
						i));
				bytes = (byte[]) cityStringArr.get1DJavaArray(byte.class);
				c.city = new String(bytes, "GBK").trim();

				Array countyStringArr = countyStringVar.read(String.format(
						"%d,:", i));
				bytes = (byte[]) countyStringArr.get1DJavaArray(byte.class);
				c.county = new String(bytes, "GBK").trim();



				Array shortCountyStringArr = shortCountyStringVar
						.read(String.format("%d,:", i));
				bytes = (byte[]) shortCountyStringArr
						.get1DJavaArray(byte.class);
				c.shortCountyName = new String(bytes, "GBK").trim();


				Array subaoStringArr = subaoStringVar.read(String.format(
						"%d,:", i));
				bytes = (byte[]) subaoStringArr.get1DJavaArray(byte.class);
				c.subaoName = new String(bytes, "GBK").trim();

				Array bianmuStringArr = bianmuStringVar.read(String.format(
						"%d,:", i));
				bytes = (byte[]) bianmuStringArr.get1DJavaArray(byte.class);
				c.bianmuName = new String(bytes, "GBK").trim();

				countyList.add(c);
			}
			logger.info(String.format("Got %d counties.", total));
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} catch (InvalidRangeException e) {
			logger.warn(e.getMessage(), e);
		} finally {
			try {
				if (nc != null) {
					nc.close();
				}
			} catch (IOException e) {
				logger.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * A county-level override needs matching province, city and county and returns its name as is;
	 * failing that, a province-level override is prefixed to the short county name.
	 */
	private static String getBianmuNameAfterReplaceByUserLocationName(County c) {
		if (userProvinceList == null || userCountyList == null) {
			return c.bianmuName;
		}
		for (UserCounty co : userCountyList) {
			if (co.bianmuName != null && c.county.equals(co.county)
					&& c.city.equals(co.city)
					&& c.province.equals(co.province)) {
				logger.info(String.format("The bianmu name of county:%s is replaced with %s.", c.bianmuName, co.bianmuName));
				return co.bianmuName;
			}
		}

		for (UserProvince pr : userProvinceList) {
			if (pr.bianmuName != null && c.province.equals(pr.province)) {
				logger.info(String.format("The bianmu name of Province:%s is replaced with %s.", c.province, pr.bianmuName));
				// For example a province override P and short county name S give the result "PS".
				return String.format("%s%s",pr.bianmuName,c.shortCountyName);
			}
		}

		return c.bianmuName;
	}

	/**
	 * Same lookup order as the bianmu variant, but the province-level case keeps the stored subao
	 * name and swaps only its leading province part.
	 */
	private static String getSubaoNameAfterReplaceByUserLocationName(County c) {
		if (userProvinceList == null || userCountyList == null) {
			return c.subaoName;
		}
		for (UserCounty co : userCountyList) {
			if (co.subaoName != null && c.county.equals(co.county)
					&& c.city.equals(co.city)
					&& c.province.equals(co.province)) {
				logger.info(String.format("The subao name of county:%s is replaced with %s.", c.subaoName, co.subaoName));
				return co.subaoName;
			}
		}

		for (UserProvince pr : userProvinceList) {
			if (pr.subaoName != null && c.province.equals(pr.province)) {
				logger.info(String.format("The subao name of Province:%s is replaced with %s.", c.province, pr.subaoName));
				// Drops as many leading characters from the stored subao name as the province name
				// has; e.g. a 3-character province and a 7-character stored name keep the last 4,
				// prefixed with the override.
				int len = c.province.length();
				return String.format("%s%s", pr.subaoName,
						c.subaoName.substring(len));
			}
		}

		return c.subaoName;
	}

	// 每一个县级行政区，它的地理轮廓可能不是一个独立区域，它可能是由多个区域组成，这些区域可能不相交。
	// 所以多边形的存放用了MultiPolygon类型。

	public static class UserGlobalReplace {
		String name;
		String changeto = null;
	}

	public static class UserProvince {
		String province;
		String subaoName = null;
		String bianmuName = null;
	}

	public static class UserCounty {
		String province;
		String city;
		String county;
		String subaoName = null;
		String bianmuName = null;
	}

	/**
	 * The four bounds come from NetCDF floats widened to double and define the box used by both
	 * search methods.
	 */
	public static class County {
		short id;
		double maxLat;
		double maxLon;
		double minLat;
		double minLon;

		String province;
		String city;
		String county;

		/**
		 * Used only when a province-level bianmu override applies.
		 */
		String shortCountyName = null;
		String subaoName = null;
		String bianmuName = null;
	}

	/**
	 * 计算点p到多边形各顶点的最小球面距离。
	 * 
	 * @param p
	 * @param polygon
	 * @return 距离。
	 */
	public static float distance(Point p, MultiPolygon polygon) {
		// Checks vertices only, not edges, so a point near the middle of a long edge can get a
		// larger distance than its true one.
		Coordinate[] cArray = polygon.getCoordinates();
		// An outline with no coordinates leaves this value, so the result is Float.MAX_VALUE.
		float minDist = Float.MAX_VALUE;
		int size = cArray.length;
		for (int i = 0; i < size; i++) {
			Coordinate c = cArray[i];

			// The point is passed as latitude y and longitude x, matching the Coordinate(lon, lat)
			// layout used elsewhere.
			float tmp = (float) SphereUtil.distOnSphere(p.getY(), p.getX(), c.y,
					c.x);
			if (tmp < minDist)
				minDist = tmp;
		}
		return minDist;
	}

	public static void main(String[] args) {
		// Logs both name variants for one sample coordinate, which runs the static override load
		// and the NetCDF load.
		logger.info("---------test" + getSubaoName(40.03, 115.94));
		logger.info("---------test" + getBianmuName(40.03, 115.94));


	}
}
