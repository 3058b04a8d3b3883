/*
 * Reads every SSSClient through Spring's JPA template, ordered by id; the template's find returns
 * a raw list, so the cast is unchecked.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.mon.SSSClient;

import java.util.Collection;

import org.springframework.orm.jpa.support.JpaDaoSupport;

public class MonitorServiceDAO extends JpaDaoSupport implements MonitorService {

	@SuppressWarnings("unchecked")
	public Collection<SSSClient> findAllSSSClient() {
		return getJpaTemplate().find("select c from SSSClient c order by c.id");
	}
}
