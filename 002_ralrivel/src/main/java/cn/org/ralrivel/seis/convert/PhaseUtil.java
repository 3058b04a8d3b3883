/*
 * Command-line converter between .phase and .pha files, in either direction, chosen by the
 * argument's extension; any other extension does nothing.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.seis.CatalogExporter;
import cn.org.ralrivel.seis.EventInfoUtils;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.PhaseImporter;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.location.StnLocation;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Convert between phase and pha
 *
 */
public class PhaseUtil {

	public static void main(String[] args) throws Exception {
		if( args.length != 1 ){
			System.out.println("Usage: PhaseUtil phaseFile");
			System.exit(-1);
		}
		int len = args[0].length();
		if(args[0].endsWith(".phase")){
			// Strips ".phase" (6 characters), e.g. dir/ev.phase becomes dir/ev and the output is
			// dir/ev.pha.
			String phaFile = args[0].substring(0, len - 6);
			PhaseImporter im = new PhaseImporter();
			im.readPhase(new File(args[0]));
			im.writePha( new File(phaFile+".pha") );
		}else if( args[0].endsWith(".pha") ){
			Catalog c = new CatalogI();
			c.setPhases(new LinkedList<PhaseI>());
			SourceParam src=null;

			// Strips ".pha". The resulting name becomes the catalog id, and its parent directory
			// becomes the export target.
			String phaseFile = args[0].substring(0,len-4);
			File file=new File(phaseFile);

			ObjectInputStream ois = null;

			ois=new ObjectInputStream(new FileInputStream(args[0]));
			try {
				for(;;) {
					Object obj=ois.readObject();
					if(obj instanceof SourceParam){
						src = (SourceParam)obj;
						EventInfoUtils.sourceParam2Catalog(src, c, null);
						// The id is set only when a SourceParam is read from the stream.
						c.setId(file.getName());
						continue;
					}
					if(obj instanceof StnLocation[])
						continue; // ignore StnLocation[]
					Vector<Phase> stnPhase=(Vector<Phase>)obj;
					// Unlike Pha2Phase.convert, empty vectors are not skipped (they simply add
					// nothing), and phases are exported in stream order without sorting.
					for (Phase p : stnPhase) {
						PhaseI dbPh = new PhaseI();
						EventInfoUtils.phase2EntityPhase(p, dbPh, null);
						dbPh.setCatalog(c);
						c.getPhases().add(dbPh);
					}
				}
			}catch(EOFException eofEx) {

				// EOF is a normal way to leave the loop
				try {
					if (ois != null)
						ois.close();
				} catch (IOException e) {
				}
			}
			CatalogExporter ce = new CatalogExporter();
			ce.write(file.getParentFile(), c);
		}
	}

}
