/*
 * Stores an event as a zip file: a "head" entry with a JZipEvtHead, then one entry per channel,
 * each holding a TimeSeries written with its own object stream. Reading skips the head,
 * deserializes every other entry through a stream that only resolves classes under a few package
 * prefixes, and installs the channels in entry order. Any I/O, class or cast failure makes the
 * whole read return false without installing channels.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * JZip事件：zip文件，条目"head"为JZipEvtHead，其余每个条目为一个通道的TimeSeries对象
 */
public class JZipEvent extends EvtData {

	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(JZipEvent.class);

	public JZipEvent() {
		evtFormat = 2;
	}

	@Override
	public boolean readEvtFile(String fileName) {
		// The event id is set before reading, so it names the file even when the read fails.
		eventId = "file://" + new File(fileName).getAbsolutePath();
		List<TimeSeries> l = new ArrayList<TimeSeries>();
		try {
			ZipFile zf = new ZipFile(fileName);
			Enumeration<? extends ZipEntry> en = zf.entries();
			while (en.hasMoreElements()) {
				ZipEntry ze = en.nextElement();
				// The head entry is skipped without checking its contents.
				if (ze.getName().equals("head")) {
					continue;
				}
				// resolveClass is overridden so that every class in the stream, including nested
				// field types, is checked before it is loaded; a rejected name raises
				// InvalidClassException, which is caught below.
				ObjectInputStream ois = new ObjectInputStream(zf.getInputStream(ze)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isAllowedClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "class not allowed in event file");
						}
						return super.resolveClass(desc);
					}
				};
				// An entry holding a permitted class that is not a TimeSeries fails with
				// ClassCastException and makes the read return false.
				l.add((TimeSeries) ois.readObject());
				ois.close();
			}
			zf.close();
		} catch (IOException | ClassNotFoundException | ClassCastException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
		// Channels are installed only after every entry has been read, so a failure leaves the
		// existing series unchanged.
		setTimeSeries(l);
		return true;
	}

	/**
	 * Strips array markers before matching. "[D" is a primitive array and passes;
	 * "[Lcom.nr.Complex;" reduces to com.nr.Complex and passes; "java.io.File" matches no prefix
	 * and is rejected.
	 */
	private static boolean isAllowedClass(String name) {
		String n = name;
		boolean array = n.startsWith("[");
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (array && n.length() == 1) {
			return true;
		}
		if (array && n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("cn.org.ralrivel.") || n.startsWith("com.nr.")
				|| n.startsWith("java.lang.") || n.startsWith("java.util.")
				|| n.startsWith("java.math.") || n.startsWith("java.time.");
	}

	@Override
	public boolean writeEvtFile(String fileName) {
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileName));
			// The head entry is written first.
			zos.putNextEntry(new ZipEntry("head"));
			ObjectOutputStream oos = new ObjectOutputStream(zos);
			oos.writeObject(new JZipEvtHead());
			oos.flush();
			zos.closeEntry();
			for (int i = 0; i < getTCN(); i++) {
				// Each entry is named by the channel locator's text; a repeated name makes
				// ZipOutputStream throw ZipException, which is caught and returns false.
				zos.putNextEntry(new ZipEntry(getChannelLocator(i).toString()));
				// Each entry gets a fresh object stream with its own header, because the reader
				// opens a new ObjectInputStream for every entry.
				oos = new ObjectOutputStream(zos);
				oos.writeObject(getTimeSeries(i));
				oos.flush();
				zos.closeEntry();
			}
			zos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}
}
