/*
 * Looks up region codes in cfg/Regions.xml, which is parsed once when the class initializes and
 * then shared by both static lookups.
 */
package cn.org.ralrivel.seis.regions.geotools;

import java.io.File;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RegionsParser {

	/**
	 * Stays null if loading failed, and then both lookups throw NullPointerException.
	 */
	private static Document document;

	static {
		try {
			SAXReader saxReader = new SAXReader();
			// do not resolve external entities
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A relative path, resolved against the process's working directory.
			document = saxReader.read(new File("cfg/Regions.xml"));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public static String getEpicId(String provinceName) {
		// Default result, returned when no child element matches.
		String epicId_name = "90　　    国外";
		Element root = document.getRootElement();
		for (Iterator<?> i = root.elementIterator(); i.hasNext();) {
			Element b = (Element) i.next();

			// The first child whose name attribute is a prefix of provinceName wins; for example,
			// name "Ab" matches "Abc".
			if (provinceName.startsWith(b.attributeValue("name"))){
				epicId_name = b.attributeValue("epicId") + "　　    "
						+ b.attributeValue("name");
				break;
			}
		}
		return epicId_name;
	}

	public static String getSourceId() {
		String sourceId_name = null;
		Element root = document.getRootElement();
		sourceId_name = root.attributeValue("sourceId") + "　　    "
					+ root.attributeValue("name");
		return sourceId_name;
	}

	public static void main(String[] args) {
		// Prints the first two chars of the combined id-and-name string.
		System.out.println(getSourceId().substring(0, 2));
	}
}
