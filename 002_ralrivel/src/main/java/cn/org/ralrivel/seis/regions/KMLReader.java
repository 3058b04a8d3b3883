/*
 * Parses a KML file with JDOM and returns the elements that an XPath expression selects. The
 * expression must write element names with the prefix tns, which is bound to the namespace field.
 * The default is the Google Earth KML 2.2 URI, and callers can replace it through setNamespace
 * before calling getElementList.
 */
package cn.org.ralrivel.seis.regions;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class KMLReader {
	
	static Logger logger = Logger.getLogger(KMLReader.class);

	private String namespace = "http://earth.google.com/kml/2.2";

	/**
	 * @param filePath
	 * @param elementPath like "//tns:Placemark/tns:name"
	 * @return Return xpath element name list
	 */
	public List<Element> getElementList(String filePath, String elementPath) {
		List<Element> elementList = null;
		try {
			SAXBuilder sb = new SAXBuilder();
			// do not resolve external entities or DTDs
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = sb.build(filePath);
			Element root = doc.getRootElement();
			XPath nameXPath = XPath.newInstance(elementPath);
			Namespace tns = Namespace.getNamespace("tns", namespace);
			nameXPath.addNamespace(tns);
			elementList = nameXPath.selectNodes(root);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e );
		}
		return elementList;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public static void main(String[] args) {
		String filePath = "maps/gd_buffer.kml";
		String namePath = "//tns:Placemark/tns:name";
		String coordinatePath = "//tns:Placemark/tns:MultiGeometry/tns:Polygon/tns:outerBoundaryIs/tns:LinearRing/tns:coordinates";
		KMLReader kmlReader = new KMLReader();
		List<Element> nameList = kmlReader.getElementList(filePath, namePath);
		List<Element> coordinatesList = kmlReader.getElementList(filePath, coordinatePath);
		// Names and coordinates are paired by index, so each selected Placemark must yield both
		// for the two lists to line up.
		for (int i = 0; i < nameList.size(); i++) {
			Element nameElement = nameList.get(i);
			System.out.println(nameElement.getText());
			Element coordinatesElement = coordinatesList.get(i);
			System.out.println(coordinatesElement.getText() + "\n");
		}
	}
}
