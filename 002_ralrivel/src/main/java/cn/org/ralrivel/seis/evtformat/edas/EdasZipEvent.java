/*
 * Wraps the GeoDevEvent format in a file made of a 16-byte header followed by deflate-compressed
 * data. Both directions go through a temporary file: reading inflates into it and then parses it
 * with the inherited reader, and writing lets the inherited writer fill it and then compresses it
 * behind the header. The temporary file is deleted in finally on every path.
 */
package cn.org.ralrivel.seis.evtformat.edas;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * 压缩的EDAS事件：16字节标识"SEISMIC EVENT"，其后为deflate压缩的GeoDev事件文件
 */
public class EdasZipEvent extends GeoDevEvent {

	private static final long serialVersionUID = 1L;

	static final String FLAG = "SEISMIC EVENT";

	public EdasZipEvent() {
		// Format code 9 distinguishes this class from the plain and old GeoDev formats, which set
		// their own codes.
		evtFormat = 9;
	}

	@Override
	public boolean readEvtFile(String fileName) {
		File tmp = null;
		try {
			tmp = File.createTempFile("edaszip", ".evt");
			DataInputStream in = new DataInputStream(new FileInputStream(fileName));
			// The 16-byte header is skipped without comparing it to FLAG, so format detection has
			// to happen before this method is called.
			in.readFully(new byte[16]);
			InputStream inf = new InflaterInputStream(in);
			// The inherited reader takes a file name, not a stream, so the inflated data must be
			// written to disk first.
			Files.copy(inf, tmp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			inf.close();
			boolean ok = super.readEvtFile(tmp.getPath());
			// Set after the inherited read, so the id always names the compressed file the caller
			// gave, whatever the temporary file's path was.
			eventId = "file://" + new File(fileName).getAbsolutePath();
			return ok;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
	}

	@Override
	public boolean writeEvtFile(String fileName) {
		File tmp = null;
		try {
			tmp = File.createTempFile("edaszip", ".evt");
			// A failed inherited write returns false before the output file is created.
			if (!super.writeEvtFile(tmp.getPath())) {
				return false;
			}
			OutputStream out = new FileOutputStream(fileName);
			byte[] flag = new byte[16];
			// FLAG has 13 characters, so the header is the flag text followed by 3 zero bytes.
			System.arraycopy(FLAG.getBytes(), 0, flag, 0, FLAG.length());
			out.write(flag);
			// The deflater writes directly after the raw header bytes, which is the layout the
			// reader expects when it skips exactly 16 bytes.
			DeflaterOutputStream dos = new DeflaterOutputStream(out);
			Files.copy(tmp.toPath(), dos);
			dos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
	}
}
