/*
 * Builds tiny polygon shapefiles byte by byte, so the geotools tests have county and quick-report
 * maps to read. The writeCounties and writeRanges methods each choose their boxes, DBF fields and
 * rows, then hand them to write. write fills the .shp and .shx buffers, whose headers come from
 * header, and writes the .dbf through javadbf in GBK. The static block sets JOPENS_HOME before any
 * writer method runs.
 */
package cn.org.ralrivel.seis.regions.geotools;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Writes the small map files the geotools tests read: a county shapefile and a quick-report range
 * shapefile, each feature a lon/lat box, text in GBK as in the real map data. Unless JOPENS_HOME is
 * set, the map folder is a new temporary one.
 */
public class MapFiles {

	static {
		// This runs once, when MapFiles is first used. A JOPENS_HOME that is already set is kept
		// and the files go there.
		if (System.getProperty("JOPENS_HOME") == null) {
			try {
				System.setProperty("JOPENS_HOME", Files.createTempDirectory("map").toString());
			} catch (IOException e) {
				// A failure to create the temporary folder surfaces as a class initialisation
				// error, not as a checked exception.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Boxes minLon, minLat, maxLon, maxLat; DBF fields 1..11 are the attributes 1..11 the code reads. */
	public static void writeCounties() throws IOException {
		// The CODE field is numeric and the rest are character fields, so each record row must
		// give an int first and then ten strings, in this order.
		DBFField[] fields = { new DBFField("CODE", DBFDataType.NUMERIC, 6, 0), text("NAME", 20), text("SHORTNAME", 12),
				text("PAC", 6), text("CITY", 20), text("PROVINCE", 20), text("CITYCODE", 6), text("PROVCODE", 6),
				text("KIND", 8), text("BIANMU", 30), text("SUBAO", 40) };
		Object[][] records = {
				{ 110229, "延庆区", "延庆", "110229", "北京市", "北京市", "1101", "11", "区", "北京延庆", "北京市延庆区" },
				{ 441303, "惠阳区", "惠阳", "441303", "惠州市", "广东省", "4413", "44", "区", "广东惠州", "广东省惠州市惠阳区" },
				{ 150928, "察哈尔右翼后旗", "察右后旗", "150928", "乌兰察布市", "内蒙古自治区", "1509", "15", "旗",
						"内蒙古察哈尔右翼后旗", "内蒙古乌兰察布市察哈尔右翼后旗" } };
		// Each box is minLon, minLat, maxLon, maxLat, and the i-th box goes with the i-th record
		// row.
		double[][] boxes = { { 115.7, 40.0, 116.3, 40.6 }, { 113.8, 22.7, 114.4, 23.3 }, { 112.9, 41.2, 113.6, 41.8 } };
		write(DataResource.COUNTY_SHP, boxes, fields, records);
	}

	/** The inner range (report from Ms 3.0) comes first in the file, the outer one (Ms 4.5) holds it. */
	public static void writeRanges() throws IOException {
		DBFField[] fields = { text("RANGE", 8), text("NAME", 20), text("PROVINCE", 20), text("KIND", 8),
				new DBFField("MS", DBFDataType.NUMERIC, 4, 1) };
		Object[][] records = { { "100", "近区", "广东省", "快报", 3.0 }, { "300", "远区", "广东省", "快报", 4.5 } };
		// The inner box lies wholly inside the outer one, so a point in the inner box matches both
		// ranges.
		double[][] boxes = { { 111.5, 22.5, 113.5, 24.0 }, { 110.0, 21.0, 116.0, 26.0 } };
		write(DataResource.QUICK_REPORT_RANGE_SHP, boxes, fields, records);
	}

	private static DBFField text(String name, int len) {
		return new DBFField(name, DBFDataType.CHARACTER, len);
	}

	/** Polygon shapefile (.shp, .shx, .dbf), each box one clockwise ring. */
	static void write(String shp, double[][] boxes, DBFField[] fields, Object[][] records) throws IOException {
		// Strips a four-character extension such as ".shp", so the path must end with one for the
		// .shx and .dbf names to come out right.
		String base = shp.substring(0, shp.length() - 4);
		new File(shp).getParentFile().mkdirs();
		// Polygon content is 44 bytes (shape type, bounding box, part and point counts), plus 4
		// for the single part index, plus 5 points of 16 bytes, which is 128 bytes.
		int recLen = 44 + 4 + 5 * 16;
		// Each record adds an 8-byte header to its 128 bytes of content, so two boxes make 100 + 2
		// × 136 = 372 bytes and the buffer is filled exactly.
		ByteBuffer main = header(100 + boxes.length * (8 + recLen), boxes);
		ByteBuffer index = header(100 + boxes.length * 8, boxes);
		for (int i = 0; i < boxes.length; i++) {
			double[] b = boxes[i];
			// The index entry takes the record's offset before the record is written, in 16-bit
			// words as the format counts them. The first record sits at byte 100, which is word
			// 50, and its content length is 128 / 2 = 64.
			index.order(ByteOrder.BIG_ENDIAN).putInt(main.position() / 2).putInt(recLen / 2);
			// Record numbers start at 1, and the record header is big-endian, so the byte order is
			// switched back here on every pass.
			main.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(recLen / 2);
			// Record content is little-endian, and shape type 5 is a polygon.
			main.order(ByteOrder.LITTLE_ENDIAN).putInt(5);
			// After the bounding box come one part, five points, and the part's start index 0.
			main.putDouble(b[0]).putDouble(b[1]).putDouble(b[2]).putDouble(b[3]).putInt(1).putInt(5).putInt(0);
			// The corners are visited (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY) and then
			// back to the first, which closes the clockwise ring.
			double[] xs = { b[0], b[0], b[2], b[2], b[0] };
			double[] ys = { b[1], b[3], b[3], b[1], b[1] };
			for (int k = 0; k < 5; k++)
				main.putDouble(xs[k]).putDouble(ys[k]);
		}
		// array() returns the whole backing array, which is correct only because the lengths
		// computed above fill it exactly.
		Files.write(new File(shp).toPath(), main.array());
		Files.write(new File(base + ".shx").toPath(), index.array());
		FileOutputStream out = new FileOutputStream(base + ".dbf");
		// Text fields are encoded in GBK. Readers that assume another charset will garble the
		// names.
		DBFWriter dbf = new DBFWriter(out, Charset.forName("GBK"));
		dbf.setFields(fields);
		for (Object[] r : records)
			dbf.addRecord(r);
		// The DBFWriter is closed before the stream so that it can finish the file.
		dbf.close();
		out.close();
	}

	private static ByteBuffer header(int length, double[][] boxes) {
		// The extremes start inverted so that the first box replaces them. With no boxes, the
		// header keeps this inverted box.
		double minX = 180, minY = 90, maxX = -180, maxY = -90;
		for (double[] b : boxes) {
			minX = Math.min(minX, b[0]);
			minY = Math.min(minY, b[1]);
			maxX = Math.max(maxX, b[2]);
			maxY = Math.max(maxY, b[3]);
		}
		ByteBuffer bb = ByteBuffer.allocate(length);
		// File code 9994 is big-endian at byte 0. Bytes 4–23 are left zero and the file length
		// follows at byte 24.
		bb.putInt(9994).position(24);
		// The length is counted in 16-bit words, for example 372 / 2 = 186 for the two-range file.
		bb.putInt(length / 2);
		// Version 1000 and shape type 5 are little-endian, as is everything after them in the
		// header.
		bb.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
		// The Z and M ranges are left zero. The position moves to 100 so that the first record
		// follows the 100-byte header.
		bb.putDouble(minX).putDouble(minY).putDouble(maxX).putDouble(maxY).position(100);
		return bb;
	}
}
