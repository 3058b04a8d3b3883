/*
 * Runs the report query. The caller's condition is spliced into the JPQL text, and each catalog
 * found has its phases and magnitudes loaded before the list is returned.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;

import java.util.List;

import org.springframework.orm.jpa.support.JpaDaoSupport;

public class ReportServiceDAO extends JpaDaoSupport implements ReportService {

	@SuppressWarnings("unchecked")
	public List<Catalog> findCatalog(String where) {
		List<Catalog> l = getJpaTemplate().find(
				"select c from Catalog c" + (where == null || where.trim().isEmpty() ? "" : " where " + where)
						+ " order by c.fullOriginTime");
		for (Catalog c : l) {
			SeedVolumeServiceDAO.init(c);
		}
		return l;
	}
}
