/*
 * Builds a PolygonCollection from a KML file in three passes through KMLReader, each of which
 * reparses the file. Style elements become Style objects keyed by id, and StyleMap ids are aliased
 * to one of those styles. Each Placemark yields a Polygon2D from its outer boundary coordinates, a
 * LabelPoint from its Point, or both. Label points then take the style of the polygon with the
 * same name, and the collection is named after the file.
 */
package cn.org.ralrivel.seis.regions;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class PolygonCreator {
	static Logger logger = Logger.getLogger(PolygonCreator.class);

	/**
	 * Elements are matched with the tns prefix bound to this URI, so files that use another
	 * namespace select nothing.
	 */
	private static final String namespace = "http://www.opengis.net/kml/2.2";

	private static final String polygonPath = "//tns:Placemark";

	private static final String stylePath = "//tns:Style";
	
	private static final String styleMapPath = "//tns:StyleMap";
	
	public PolygonCollection createPolygonCollection(File filePath) {
		String fn = filePath.getAbsolutePath();
		KMLReader kmlReader = new KMLReader();
		kmlReader.setNamespace(namespace);
		
		// getElementList returns null when parsing fails, so a file that cannot be read ends in a
		// NullPointerException on size().
		List<Element> styleElements = kmlReader.getElementList(fn, stylePath);
		Map<String,Style> styleList = new HashMap<String,Style>(styleElements.size());
		for(Element styleEle : styleElements){
			List<?> childEle = styleEle.getChildren();
			Style style = new Style();
			style.id = styleEle.getAttributeValue("id");
			for(int i=0; i<childEle.size(); i++){
				Element e = (Element)childEle.get(i);
				// getName gives the local name without a prefix, so children match whatever prefix
				// the file uses. Only the first color child of each sub-style is read.
				if(e.getName().equals("LineStyle")){
					List<?> eList = e.getChildren();
					for(int j=0; j<eList.size(); j++){
						Element e1 = (Element)eList.get(j);
						if(e1.getName().equals("color")){
							style.lineColor = hex2Color(e1.getText());
							break;
						}
					}
				}
				else if(e.getName().equals("PolyStyle")){
					List<?> eList = e.getChildren();
					for(int j=0; j<eList.size(); j++){
						Element e1 = (Element)eList.get(j);
						if(e1.getName().equals("color")){
							style.fillColor = hex2Color(e1.getText());
							break;
						}
					}
				}
			}
			styleList.put(style.id, style);
		}
		
		List<Element> styleMapElements = kmlReader.getElementList(fn, styleMapPath);
		for(Element styleMapEle : styleMapElements){
			String styleID = styleMapEle.getAttributeValue("id");
			// Takes the second child of the first Pair, expected to be a styleUrl whose text
			// starts with '#'. substring(1) drops that character before the lookup, and an unknown
			// id maps the StyleMap id to null.
			Element pairEle = (Element)styleMapEle.getChildren().get(0);
			Element styleEle = (Element)pairEle.getChildren().get(1);
			String subStyleID = styleEle.getText();
			Style style = styleList.get(subStyleID.substring(1));
			styleList.put(styleID, style);
		}
		
		List<Element> polygonElements = kmlReader.getElementList(fn, polygonPath);
		List<Polygon2D> polygonList = new ArrayList<Polygon2D>();
		Map<String,Style> nameStyleMap = new HashMap<String,Style>();
		List<LabelPoint> labelPoints = new ArrayList<LabelPoint> (32);
		for (Element polygonEle : polygonElements) {
			List<?> eleLst = polygonEle.getChildren();
			Style style = null;
			String name = null;
			String polygonText = null;
			String pointText = null;
			for (int i = 0; i < eleLst.size(); i++) {
				Element ele = (Element) eleLst.get(i);
				if (ele.getName().equals("styleUrl")) {
					String styleID = ele.getText();
					// A styleUrl such as "#s1" is looked up as s1; an unmatched id leaves style
					// null.
					style = styleList.get(styleID.substring(1));
				} else if (ele.getName().equals("name")) {
					name = ele.getText();
				} else if (ele.getName().equals("MultiGeometry")) {
					List<?> lst = ele.getChildren();
					for (int j = 0; j < lst.size(); j++) {
						Element e = (Element) lst.get(j);
						if (e.getName().equals("Polygon")) {
							List<?> lst2 = e.getChildren();
							for (int k = 0; k < lst2.size(); k++) {
								Element e2 = (Element) lst2.get(k);
								if (e2.getName().equals("outerBoundaryIs")) {
									List<?> lst3 = e2.getChildren();
									for (int l = 0; l < lst3.size(); l++) {
										Element e3 = (Element) lst3.get(l);
										if (e3.getName().equals("LinearRing")) {
											List<?> lst4 = e3.getChildren();
											for (int m = 0; m < lst4.size(); m++) {
												Element e4 = (Element) lst4.get(m);
												if (e4.getName().equals("coordinates")) {
													polygonText = e4.getText();
													break;
												}
											}
											break;
										}
									}
									break;
								}
							}
							break;
						}
					}
				} else if (ele.getName().equals("Polygon")) {
					List<?> lst2 = ele.getChildren();
					for (int k = 0; k < lst2.size(); k++) {
						Element e2 = (Element) lst2.get(k);
						if (e2.getName().equals("outerBoundaryIs")) {
							List<?> lst3 = e2.getChildren();
							for (int l = 0; l < lst3.size(); l++) {
								Element e3 = (Element) lst3.get(l);
								if (e3.getName().equals("LinearRing")) {
									List<?> lst4 = e3.getChildren();
									for (int m = 0; m < lst4.size(); m++) {
										Element e4 = (Element) lst4.get(m);
										if (e4.getName().equals("coordinates")) {
											polygonText = e4.getText();
											break;
										}
									}
									break;
								}
							}
							break;
						}
					}
				} else if (ele.getName().equals("Point")) {
					List<?> lst = ele.getChildren();
					for (int j = 0; j < lst.size(); j++) {
						Element e = (Element) lst.get(j);
						if (e.getName().equals("coordinates")) {
							pointText = e.getText();
							break;
						}
					}
				}
			}
			
			// A Placemark with both a name and a polygon gives a Polygon2D. The name doubles as
			// name_mag, so "Zone_4.5" sets magnitude 4.5. With duplicate names, the later style
			// wins in nameStyleMap.
			if(name!=null && polygonText!=null){
				Polygon2D newPolygon2D = createPolygon(name, polygonText);
				newPolygon2D.setStyle(style);
				polygonList.add(newPolygon2D);
				nameStyleMap.put(name, style);
			}
			// A Placemark with a name and a Point also gives a label, whether or not it had a
			// polygon.
			if(name!=null && pointText!=null){
				LabelPoint lp = createLabelPoint(name, pointText);
				labelPoints.add(lp);
			}
		}
		
		// Labels whose name matches no polygon get a null style.
		for(LabelPoint lp : labelPoints){
			lp.style = nameStyleMap.get(lp.NAME);
		}
		
		// For example, /opt/map/global.kml gives global. With no '/' the name starts at index 0,
		// and a file name without '.' makes substring throw.
		String Name = fn.substring(fn.lastIndexOf("/")+1,  fn.lastIndexOf("."));
		
		return new PolygonCollection(Name, polygonList,labelPoints);
	}
	
	
	/**
	 * KML colors are aabbggrr hex, so red is the low byte: "7f0000ff" gives alpha 0x7f = 127, red
	 * 255, and green and blue 0. Seven digits take alpha from the first digit; six or fewer leave
	 * alpha at 0; more than eight return null.
	 */
	private Color hex2Color(String hex){
		int len = hex.length();
		if(len > 8)
			return null;
		int a=0;
		if(len == 8 || len == 7){
			a = Integer.valueOf(hex.substring(0,len-6),16);
			hex = hex.substring(len-6);
		}
		int c = Integer.valueOf(hex,16);
		return new Color(c&0xff, (c>>>8)&0xff, c>>>16, a);
	}

	/**
	 * @param coordinates format like "-107.80,37.00,0.00 -102.00,37.00,0.00 -102.00,41.00,0.00"
	 */
	public Polygon2D createPolygon(String name, String coordinates) {
		// Whitespace separates points and commas separate values. Any value after the second is
		// ignored, and a point with fewer than two values throws NoSuchElementException.
		StringTokenizer spaceToken = new StringTokenizer(coordinates);
		List<Double> Xcoordinates = new ArrayList<Double>();
		List<Double> Ycoordinates = new ArrayList<Double>();
		while (spaceToken.hasMoreTokens()) {
			StringTokenizer commaToken = new StringTokenizer(spaceToken.nextToken(),",");
			double x = Double.parseDouble(commaToken.nextToken().trim());
			double y = Double.parseDouble(commaToken.nextToken().trim());
			Xcoordinates.add(x);
			Ycoordinates.add(y);
		}
		return new Polygon2D(name, Xcoordinates, Ycoordinates);
	}

	/**
	 * @param coordinate format like "-107.80,37.00,0.00"
	 */
	private LabelPoint createLabelPoint(String name, String coordinate){
		// All three values are required; a missing altitude throws ArrayIndexOutOfBoundsException.
		String[] split = coordinate.split(",");
		double lon = Double.parseDouble(split[0]);
		double lat = Double.parseDouble(split[1]);
		double alt = Double.parseDouble(split[2]);
		return new LabelPoint(name, lon,lat,alt);
	}

	public static void main(String[] args) {
		File filePath = new File(
				"/opt/workspace/MSDP/map/global.kml");
		
		PolygonCreator pc = new PolygonCreator();
		PolygonCollection polygonCollection = pc.createPolygonCollection(filePath);
		Polygon2D[] polygons = polygonCollection.getPolygons();
		for (int i = 0; i < polygons.length; i++) {
			System.out.println(polygons[i].toString());
		}
	}
}
