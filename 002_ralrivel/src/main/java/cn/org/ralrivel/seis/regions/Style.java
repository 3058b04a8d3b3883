/*
 * Mutable holder for a KML style; PolygonCreator fills id and both colors.
 */
package cn.org.ralrivel.seis.regions;

import java.awt.Color;

public class Style {
	public String id;
	public double lineWidth;
	public Color lineColor;
	public Color fillColor;
}
