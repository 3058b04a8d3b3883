/*
 * Copies an object graph by writing it to a byte array and reading it back, so every object
 * reached must be serializable.
 */
package cn.org.ralrivel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable objects.
 */
public class CloneUtil {

	private CloneUtil() {
	}

	/**
	 * A deep copy of obj, made by serializing it.
	 */
	public static Object cloneObject(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing first flushes the object stream's buffered data into bos before toByteArray is
		// read.
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is wrapped so callers handle one checked exception type.
			throw new IOException(e);
		} finally {
			ois.close();
		}
	}
}
