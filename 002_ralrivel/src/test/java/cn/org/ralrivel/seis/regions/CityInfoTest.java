/*
 * Checks the nearest-city text under two default locales. The US locale gives the distance and
 * compass direction in English, and the Chinese locale gives a phrase holding the direction.
 */
package cn.org.ralrivel.seis.regions;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class CityInfoTest {

	@Test
	public void nearestCityWithDistanceAndDirection() {
		Locale old = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			// 0.1 degree north of Shanghai (31.233, 121.467 in city.dat)
			CityInfo ci = CityInfo.findNearestCity(31.333f, 121.467f);
			// 0.1 degree of latitude is about 11.1 km, which is printed as 11km.
			assertEquals("11km N of Shanghai", ci.toString());
			Locale.setDefault(Locale.CHINA);
			// The km figure is removed, so only the direction wording is compared.
			assertEquals("位于Shanghai东北", CityInfo.findNearestCity(31.3f, 121.6f).toString().replaceAll("\\d+km", ""));
		} finally {
			Locale.setDefault(old);
		}
	}
}
