/*
 * Checks SphereUtil's great-circle distance and azimuth in degrees, turned into kilometres at
 * 111.19 km per degree. It also checks that its projections map points back to where they came
 * from.
 */
package cn.org.ralrivel.convert;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

public class SphereUtilTest {

	@Test
	public void distanceAndAzimuthInDegrees() {
		// A quarter of the equator is 90 degrees; due north gives azimuth 0 and due west gives
		// 270.
		assertEquals(90.0, SphereUtil.distOnSphere(0, 0, 0, 90), 1e-9);
		assertEquals(0.0, SphereUtil.deltai(0, 0, 10, 0).az1, 1e-9);
		assertEquals(270.0, SphereUtil.deltai(0, 0, 0, -10).az1, 1e-9);
		// Beijing to Shanghai, about 1068 km
		assertEquals(1068, SphereUtil.distOnSphere(39.9, 116.4, 31.2, 121.5) * 111.19, 5);
	}

	/** filam walks back along deltai's azimuth and distance; the local plane maps back to the same point. */
	@Test
	public void projectionsRoundTrip() {
		SphereUtil.DELTAI d = SphereUtil.deltai(39.9, 116.4, 31.2, 121.5);
		Point2D p = new Point2D.Double();
		SphereUtil.filam(39.9, 116.4, d.delta * 111.19, d.az1, p);
		assertEquals(31.2, p.getX(), 1e-6);
		assertEquals(121.5, p.getY(), 1e-6);

		SphereUtil su = new SphereUtil(116.4, 39.9);
		// getXY's distance from the origin must equal the great-circle distance from the centre
		// point, and getLon and getLat must undo getXY.
		Point2D xy = su.getXY(117.0, 40.5);
		assertEquals(SphereUtil.distOnSphere(39.9, 116.4, 40.5, 117.0) * 111.19, xy.distance(0, 0), 1e-6);
		assertEquals(117.0, su.getLon(xy.getX(), xy.getY()), 1e-9);
		assertEquals(40.5, su.getLat(xy.getX(), xy.getY()), 1e-9);
	}
}
