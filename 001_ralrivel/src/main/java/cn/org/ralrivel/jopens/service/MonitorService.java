/*
 * Declares the one read the monitoring console needs: every SSSClient row, as a collection.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.mon.SSSClient;

import java.util.Collection;

/**
 * What the monitoring console reads from the database.
 */
public interface MonitorService {

	Collection<SSSClient> findAllSSSClient();
}
