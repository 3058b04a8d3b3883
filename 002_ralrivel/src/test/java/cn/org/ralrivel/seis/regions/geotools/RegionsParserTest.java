/*
 * Writes a small cfg/Regions.xml in the working folder and checks how RegionsParser maps a source
 * id and place names to region codes. The file and folder are removed afterwards, the folder only
 * if this test created it.
 */
package cn.org.ralrivel.seis.regions.geotools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RegionsParserTest {

	@Test
	public void epicIdOfTheFirstProvinceThatPrefixesTheName() throws Exception {
		// RegionsParser reads cfg/Regions.xml of the working folder
		File cfg = new File("cfg");
		// mkdir returns false when cfg already exists, and then the folder is left in place at the
		// end.
		boolean made = cfg.mkdir();
		File xml = new File(cfg, "Regions.xml");
		Files.write(xml.toPath(), ("<regions sourceId=\"44\" name=\"广东\">"
				+ "<region name=\"广东\" epicId=\"44\"/><region name=\"北京\" epicId=\"11\"/></regions>").getBytes("UTF-8"));
		try {
			assertEquals("44　　    广东", RegionsParser.getSourceId());
			// "北京市延庆区" starts with the listed region name "北京", so it takes that region's epicId
			// of 11.
			assertEquals("11　　    北京", RegionsParser.getEpicId("北京市延庆区"));
			// A name that starts with none of the listed regions gets the 90 entry.
			assertEquals("90　　    国外", RegionsParser.getEpicId("日本本州"));
		} finally {
			xml.delete();
			if (made)
				cfg.delete();
		}
	}
}
