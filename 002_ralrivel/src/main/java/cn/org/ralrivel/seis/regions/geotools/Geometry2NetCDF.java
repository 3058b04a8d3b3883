/*
 * Turns a county shapefile into two outputs: a NetCDF table with each county's id, float bounding
 * box and six name fields stored as ISO-8859-1 bytes, and one serialized geometry file per county.
 * The constructor runs the whole job through county2NetCDF. It first creates the output directory,
 * then readCountyShp parses every feature into a County and records the longest byte length of
 * each name field. Finally writeCountyNetcdf uses those lengths as the string dimensions. The
 * length fields are shared state filled by the read pass, so the write pass must follow it on the
 * same instance.
 */
package cn.org.ralrivel.seis.regions.geotools;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.geometry.BoundingBox;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class Geometry2NetCDF {

	static Logger logger = Logger.getLogger(Geometry2NetCDF.class);

	/**
	 * One county record whose names are kept as raw bytes and whose box is in float. Comparable
	 * orders records by ascending id. It is an inner, non-static class, so only a Geometry2NetCDF
	 * instance can create it.
	 */
	class County implements Comparable<County>{
		public short id;
		public byte[] province;
		public byte[] city;
		public byte[] county;
		public byte[] shortCountyName;
		public byte[] subaoName;
		public byte[] bianmuName;
		public float minLon;
		public float maxLon;
		public float minLat;
		public float maxLat;

		/**
		 * Parse a feature to County in netCDF
		 * @throws UnsupportedEncodingException
		 */
		public void parse(SimpleFeature feature) throws UnsupportedEncodingException {
			setID(feature.getID());
			// Attributes are read by fixed column position (11, 2, 3, 6, 5, 10) and cast to
			// String. A null attribute makes getBytes throw NullPointerException, which
			// readCountyShp catches.
			String nameTmp = (String) feature.getAttribute(11);
			// ISO8859-1 encodes one byte per char, so the array length equals the char count.
			// Chars above U+00FF become '?'.
			this.subaoName = nameTmp.getBytes("ISO8859-1");
			nameTmp = (String) feature.getAttribute(2);
			this.county = nameTmp.getBytes("ISO8859-1");
			nameTmp = (String) feature.getAttribute(3);
			this.shortCountyName = nameTmp.getBytes("ISO8859-1");
			nameTmp = (String) feature.getAttribute(6);
			this.province = nameTmp.getBytes("ISO8859-1");
			nameTmp = (String) feature.getAttribute(5);
			this.city = nameTmp.getBytes("ISO8859-1");
			nameTmp = (String) feature.getAttribute(10);
			this.bianmuName = nameTmp.getBytes("ISO8859-1");
			setBoundingBox(feature.getBounds());
		}

		/**
		 * @param strID feature id; the number after the last '.' is used as id
		 */
		public void setID(String strID) {
			// Example: "county.17" puts idx on the dot, the substring is "17", and id is 17. With
			// no dot, idx is -1 and the whole string is parsed. A value outside the short range
			// throws NumberFormatException.
			int idx = strID.lastIndexOf('.');
			id = Short.parseShort(strID.substring(idx+1));
		}

		/**
		 * Get BoundingBox aspects and save it
		 * @param bb
		 */
		public void setBoundingBox(BoundingBox bb) {
			// Doubles are narrowed to float to match the FLOAT variables written to the NetCDF
			// file.
			maxLon = (float) bb.getMaxX();
			minLon = (float) bb.getMinX();
			maxLat = (float) bb.getMaxY();
			minLat = (float) bb.getMinY();
		}

		/**
		 * @return true if the boundingbox might contains the point.
		 */
		public boolean mightContain(double lon, double lat){
			// All four edges are inclusive. This only tests the bounding box, so a point inside
			// the box may still lie outside the county polygon.
			if (lon <= maxLon && lon >= minLon && lat <= maxLat && lat >= minLat)
				return true;
			return false;
		}

		@Override
		public int compareTo(County another) {
			// Both ids are shorts, so the difference fits in an int without overflow. For example,
			// 3 - 17 = -14 sorts id 3 first.
			return id - another.id;
		}
	}

	/**
	 * Filled in feature order by readCountyShp. It stays null until then, and county2NetCDF skips
	 * writing while it is null.
	 */
	private List<County> countyList;
	/**
	 * Starting at the extremes lets the first county's values replace these through Math.max and
	 * Math.min.
	 */
	private double maxLat = Double.NEGATIVE_INFINITY;
	private double minLat = Double.MAX_VALUE;
	private double maxLon = Double.NEGATIVE_INFINITY;
	private double minLon = Double.MAX_VALUE;
	/**
	 * Longest byte array seen for each name field. Each becomes the second dimension of its byte
	 * variable, so every name fits in its row.
	 */
	private int province_MaxByteLen= 0;
	private int city_MaxByteLen = 0;
	private int county_MaxByteLen = 0;
	private int shortCountyName_MaxByteLen = 0;
	private int subaoName_MaxByteLen = 0;
	private int bianmuName_MaxByteLen = 0;
	/**
	 * Feature-order position of the county with the longest subaoName. It is only logged, and
	 * stays -1 if no feature was read.
	 */
	private int subaoName_MaxByteLen_index = -1;

	/**
	 * Creating the object performs all the file I/O.
	 */
	public Geometry2NetCDF() {
		county2NetCDF();
	}
	
	public void county2NetCDF(){
		try {
			// The directory must exist before serializeObject writes the per-county files into it.
			new File(DataResource.COUNTY_DIRECTORY).mkdirs();
			readCountyShp();
			// countyList is null only if reading failed before it was created. After a later
			// failure, the counties read so far are still written.
			if (this.countyList != null)
				writeCountyNetcdf();
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} catch (InvalidRangeException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	private void readCountyShp() {
		long now_ms = System.currentTimeMillis();
		try {
			logger.info(DataResource.COUNTY_SHP);
			ShapefileDataStore shpDataStore = new ShapefileDataStore(DataResource.toURL(DataResource.COUNTY_SHP));
			FeatureSource<?, ?> fs = shpDataStore.getFeatureSource();
			FeatureCollection<?, ?> features = fs.getFeatures();
			logger.debug("Filter county feature size="+features.size());
			this.countyList = new ArrayList<County>(features.size());
			FeatureIterator<?> iterator = features.features();
			int i = 0;
			while (iterator.hasNext()) {
				// map序列化
				SimpleFeature feature = (SimpleFeature) iterator.next();
				County c = new County();
				c.parse(feature);
				// The file name is the directory string followed directly by the id, e.g. id 17
				// gives COUNTY_DIRECTORY + "17". Duplicate ids write to the same file.
				serializeObject(String.format("%s%s", DataResource.COUNTY_DIRECTORY,c.id), feature.getDefaultGeometry());
				// find the maximum number of Chinese chars of county name
				if (subaoName_MaxByteLen < c.subaoName.length) {
					subaoName_MaxByteLen_index = i;
				}
				// find the maximum latitude and longitude of all counties			
				maxLon = Math.max(maxLon, c.maxLon);
				minLon = Math.min(minLon, c.minLon);
				maxLat = Math.max(maxLat, c.maxLat);
				minLat = Math.min(minLat, c.minLat);
				
				province_MaxByteLen = Math.max(province_MaxByteLen, c.province.length);
				city_MaxByteLen = Math.max(city_MaxByteLen, c.city.length);
				county_MaxByteLen = Math.max(county_MaxByteLen, c.county.length);
				shortCountyName_MaxByteLen = Math.max(shortCountyName_MaxByteLen, c.shortCountyName.length);
				subaoName_MaxByteLen = Math.max(subaoName_MaxByteLen, c.subaoName.length);
				bianmuName_MaxByteLen = Math.max(bianmuName_MaxByteLen, c.bianmuName.length);
				i++;
				countyList.add(c);
			}
			logger.info("fullname_MaxCharLen_index=" + subaoName_MaxByteLen_index);
			logger.info("fullname_MaxCharLen=" + subaoName_MaxByteLen);
			logger.info("Load shpfile time: " + (System.currentTimeMillis() - now_ms) + "ms");
		} catch (NullPointerException e) {
			logger.warn(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			logger.warn(e.getMessage(), e);
		} catch (IndexOutOfBoundsException e) {
			logger.warn(e.getMessage(), e);
		} catch (MalformedURLException e) {
			logger.warn(e.getMessage(), e);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * 写一个对象到硬盘
	 * 
	 * @param filename
	 * @param obj
	 */
	 private void serializeObject(String filename, Object obj) {
	  ObjectOutputStream out = null;
	   try {
	    // Failures are logged and not rethrown, so a county can appear in the NetCDF file without
	    // its geometry file.
	    out = new ObjectOutputStream(new FileOutputStream(new File(filename)));
	    out.writeObject(obj);
	   } catch (Exception e) {
	    logger.warn("write object 2 file error：" + e.toString());
	   } finally {
	    try {
	     out.close();
	    } catch (Exception e) {
	    }
	   }
	  }

	/**
	 * Write countyList to a new netcdf file of which name is COUNTY_NetCDF.
	 * 
	 * @throws IOException
	 * @throws InvalidRangeException
	 */
	private void writeCountyNetcdf() throws IOException, InvalidRangeException {
		long now_ms = System.currentTimeMillis();
		int total = this.countyList.size();
		NetcdfFileWriteable ncfile = NetcdfFileWriteable.createNew(DataResource.COUNTY_NetCDF, false);

		// Define dimensions
		Dimension totalDim = ncfile.addDimension("total", total);

		Dimension provinceStringDim = ncfile.addDimension("provinceString", this.province_MaxByteLen);
		Dimension cityStringDim = ncfile.addDimension("cityString", this.city_MaxByteLen);
		Dimension countyStringDim = ncfile.addDimension("countyString", this.county_MaxByteLen);
		Dimension shortCountyStringDim = ncfile.addDimension("shortCountyString", this.shortCountyName_MaxByteLen);
		Dimension subaoStringDim = ncfile.addDimension("subaoString", this.subaoName_MaxByteLen);
		Dimension bianmuStringDim = ncfile.addDimension("bianmuString", this.bianmuName_MaxByteLen);
	
		// Dimensions and variables must be declared before create(). After create, only data
		// writes follow.
		ncfile.addVariable("id", DataType.SHORT, new Dimension[] { totalDim });
		ncfile.addVariable("maxLat", DataType.FLOAT, new Dimension[] { totalDim });
		ncfile.addVariable("maxLon", DataType.FLOAT, new Dimension[] { totalDim });
		ncfile.addVariable("minLat", DataType.FLOAT, new Dimension[] { totalDim });
		ncfile.addVariable("minLon", DataType.FLOAT, new Dimension[] { totalDim });
		ncfile.addVariable("provinceString", DataType.BYTE, new Dimension[] { totalDim, provinceStringDim });
		ncfile.addVariable("cityString", DataType.BYTE, new Dimension[] { totalDim, cityStringDim });
		ncfile.addVariable("countyString", DataType.BYTE, new Dimension[] { totalDim, countyStringDim });
		ncfile.addVariable("shortCountyString", DataType.BYTE, new Dimension[] { totalDim, shortCountyStringDim });
		ncfile.addVariable("subaoString", DataType.BYTE, new Dimension[] { totalDim, subaoStringDim });
		ncfile.addVariable("bianmuString", DataType.BYTE, new Dimension[] { totalDim, bianmuStringDim });

		ncfile.create();

		// Write data to file
		Array idArr = Array.factory(DataType.SHORT, new int[]{total});
		Array maxLatArr = Array.factory(DataType.FLOAT, new int[] {total});
		Array maxLonArr = Array.factory(DataType.FLOAT, new int[] {total});
		Array minLatArr = Array.factory(DataType.FLOAT, new int[] {total});
		Array minLonArr = Array.factory(DataType.FLOAT, new int[] {total});
		// Array.factory allocates zero-filled storage, so shorter names stay zero-padded. For
		// example, with a maximum of 9, a 6-byte province fills columns 0–5 and columns 6–8 stay
		// 0.
		ArrayByte provinceArr = (ArrayByte) Array.factory(byte.class, new int[] { total,  this.province_MaxByteLen });
		ArrayByte cityArr = (ArrayByte) Array.factory(byte.class, new int[] { total, this.city_MaxByteLen });
		ArrayByte countyArr = (ArrayByte) Array.factory(byte.class, new int[] { total, this.county_MaxByteLen });
		ArrayByte shortCountyArr = (ArrayByte) Array.factory(byte.class, new int[] { total,this.shortCountyName_MaxByteLen });
		ArrayByte subaoArr = (ArrayByte) Array.factory(byte.class, new int[] { total, this.subaoName_MaxByteLen });
		ArrayByte bianmuArr = (ArrayByte) Array.factory(byte.class, new int[] { total, this.bianmuName_MaxByteLen });
		
		for (int i = 0; i < total; i++) {
			County c = this.countyList.get(i);
			idArr.setShort(i, c.id);
			maxLatArr.setFloat(i, c.maxLat);
			maxLonArr.setFloat(i, c.maxLon);
			minLatArr.setFloat(i, c.minLat);	
			minLonArr.setFloat(i, c.minLon);

			byte[] provinceByte = c.province;
			// One Index is reused for every byte. set(i, b) selects row i and column b before each
			// setByte call.
			Index provIdx = provinceArr.getIndex();
			for (int b = 0; b < provinceByte.length; b++) {
				provIdx.set(i, b);
				provinceArr.setByte(provIdx, provinceByte[b]);
			}
			byte[] cityByte = c.city;
			Index cityIdx = cityArr.getIndex();
			for (int b = 0; b < cityByte.length; b++) {
				cityIdx.set(i, b);
				cityArr.setByte(cityIdx, cityByte[b]);
			}
			byte[] countyByte = c.county;
			Index countyIdx = countyArr.getIndex();
			for (int b = 0; b < countyByte.length; b++) {
				countyIdx.set(i, b);
				countyArr.setByte(countyIdx, countyByte[b]);
			}
			byte[] shortCountyByte = c.shortCountyName;
			Index shortCountyIdx = shortCountyArr.getIndex();
			for (int b = 0; b < shortCountyByte.length; b++) {
				shortCountyIdx.set(i, b);
				shortCountyArr.setByte(shortCountyIdx, shortCountyByte[b]);
			}
			byte[] subaoByte = c.subaoName;
			Index subaoIdx = subaoArr.getIndex();
			for (int b = 0; b < subaoByte.length; b++) {
				subaoIdx.set(i, b);
				subaoArr.setByte(subaoIdx, subaoByte[b]);
			}

			byte[] bianmuByte = c.bianmuName;
			Index bianmuIdx = bianmuArr.getIndex();
			for (int b = 0; b < bianmuByte.length; b++) {
				bianmuIdx.set(i, b);
				bianmuArr.setByte(bianmuIdx, bianmuByte[b]);
			}
		}

		// Each array's shape equals its variable's declared dimensions, so one write call fills
		// the whole variable.
		ncfile.write("id", idArr);
		ncfile.write("maxLat", maxLatArr);
		ncfile.write("maxLon", maxLonArr);
		ncfile.write("minLat", minLatArr);
		ncfile.write("minLon", minLonArr);
		ncfile.write("provinceString", provinceArr);
		ncfile.write("cityString", cityArr);
		ncfile.write("countyString", countyArr);
		ncfile.write("shortCountyString", shortCountyArr);
		ncfile.write("subaoString", subaoArr);
		ncfile.write("bianmuString", bianmuArr);
		// Closing finishes the file on disk. Writes made before close are not complete.
		ncfile.close();
		logger.info(String.format("It takes %d ms to create netcdf file.", (System.currentTimeMillis() - now_ms)));
	}

	public static void main(String[] args) throws IOException, InvalidRangeException {
		// Logging is configured before the constructor runs, so the conversion's messages are
		// recorded.
		Log4jConfig.loadForMain("log4j.properties");
		new Geometry2NetCDF();
		
	} 
}
