package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;

import java.util.List;

/**
 * Catalogs for reports.
 */
public interface ReportService {

	/**
	 * The catalogs, with phases and magnitudes, that meet a JPQL condition on catalog c (e.g.
	 * "c.m >= 3"), by origin time; all of them for an empty condition.
	 */
	List<Catalog> findCatalog(String where);
}
