/*
 * Packs a location's origin time, epicentre, depth and magnitude into a fixed big-endian block:
 * five ints for the date and time fields, then five floats.
 */
package cn.org.ralrivel.liss.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The data of a location result (result type LOCATION) as sent in a short message.
 */
public class LocationSMS {

	/**
	 * Origin time, epicentre, depth (km) and magnitude of a location.
	 */
	public static class Location_Frame {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public float second;
		public float lat;
		public float lon;
		public float depth;
		public float ML;
	}

	/**
	 * @return the frame's fields in their order, big-endian
	 */
	public static byte[] buildLocationSMSData(Location_Frame lf) {
		// Five 4-byte ints plus five 4-byte floats make exactly 40 bytes, so this buffer never
		// grows.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(40);
		DataOutputStream dos = new DataOutputStream(bytes);
		try {
			dos.writeInt(lf.year);
			dos.writeInt(lf.month);
			dos.writeInt(lf.day);
			dos.writeInt(lf.hour);
			dos.writeInt(lf.minute);
			dos.writeFloat(lf.second);
			dos.writeFloat(lf.lat);
			dos.writeFloat(lf.lon);
			dos.writeFloat(lf.depth);
			dos.writeFloat(lf.ML);
		} catch (IOException ioEx) {
			// not thrown by a byte array
		}
		// The layout depends only on the order of the writes above, so changing that order changes
		// the bytes every reader gets.
		return bytes.toByteArray();
	}
}
