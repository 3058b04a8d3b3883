/*
 * Decides whether one earthquake catalog entry passes a set of closed range limits, each starting
 * from a default and changed through the setters. feed reads the located-station count,
 * travel-time residual, magnitude, latitude and longitude in that order, and rejects at the first
 * value outside its bounds. The setters do not check that a lower bound stays at or below its
 * upper bound. If a lower bound is set above its upper bound, every entry fails that check.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.jopens.entity.Catalog;

/**
 * 地震目录过滤器
 * 
 */
public abstract class AbstractCatalogFilter {
	/** 台站下限 */
	private int minStation = 7;

	/** 台站上限 */
	private int maxStation = Integer.MAX_VALUE;

	/** 震级下限 */
	private double minMag = -9999999999.0;

	/** 震级上限 */
	private double maxMag = Double.MAX_VALUE;

	/** 纬度下限 */
	private double minLat = -90.0;

	/** 纬度上限 */
	private double maxLat = 90.0;

	/** 经度下限 */
	private double minLon = -180.0;

	/** 经度上限 */
	private double maxLon = 180.0;

	private double minDepth = 0.0;
	private double maxDepth = 0.0;

	/** 走时残差下限 */
	private double minRms = 0.0;

	/** 走时残差上限 */
	private double maxRms = 3.5;

	/** 公有构造方法 */
	public AbstractCatalogFilter() {
	}

	/**
	 * Returns true only when each checked value lies inside its range, and a value equal to a
	 * bound passes. Example: with the default minStation 7, an entry located by 6 stations returns
	 * false before its rms is read, while one with 7 stations goes on to the rms check.
	 */
	public boolean feed(Catalog c) {
		// 拾取到的台站数
		int nsta = c.getLocStn();
		if (nsta < minStation || nsta > maxStation) {
			return false;
		}

		// 走时残差
		double rms = c.getRms();
		// With the defaults, the residual must lie in 0.0 to 3.5 inclusive, so 3.5 passes and 3.6
		// is rejected.
		if (rms < minRms || rms > maxRms) {
			return false;
		}

		// 震级
		double mag = c.getM();
		// The default magnitude bounds admit any finite magnitude until a setter narrows them. A
		// NaN value fails both comparisons and so passes this check, and the same holds for the
		// other double checks.
		if (mag < minMag || mag > maxMag) {
			return false;
		}

		// 纬度
		double lat = c.getLat();
		// The default latitude and longitude bounds cover the whole globe, so these two checks
		// only reject once a region is set.
		if (lat < minLat || lat > maxLat) {
			return false;
		}

		// 经度
		double lon = c.getLon();
		if (lon < minLon || lon > maxLon) {
			return false;
		}

		return true;
	}

	public double getMaxRms() {
		return maxRms;
	}

	public void setMaxRms(double maxRms) {
		this.maxRms = maxRms;
	}

	public double getMinRms() {
		return minRms;
	}

	public void setMinRms(double minRms) {
		this.minRms = minRms;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public double getMaxLon() {
		return maxLon;
	}

	public void setMaxLon(double maxLon) {
		this.maxLon = maxLon;
	}

	public double getMaxMag() {
		return maxMag;
	}

	public void setMaxMag(double maxMag) {
		this.maxMag = maxMag;
	}

	public int getMaxStation() {
		return maxStation;
	}

	public void setMaxStation(int maxStation) {
		this.maxStation = maxStation;
	}

	public double getMinLat() {
		return minLat;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public double getMinLon() {
		return minLon;
	}

	public double getMinDepth() {
		return minDepth;
	}

	public void setMinDepth(double minDepth) {
		this.minDepth = minDepth;
	}

	public double getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(double maxDepth) {
		this.maxDepth = maxDepth;
	}

	public void setMinLon(double minLon) {
		this.minLon = minLon;
	}

	public double getMinMag() {
		return minMag;
	}

	public void setMinMag(double minMag) {
		this.minMag = minMag;
	}

	public int getMinStation() {
		return minStation;
	}

	public void setMinStation(int minStation) {
		this.minStation = minStation;
	}
}
