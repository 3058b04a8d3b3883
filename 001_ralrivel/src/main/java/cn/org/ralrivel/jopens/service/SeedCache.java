/*
 * Keeps loaded datalesses and seed configurations in two concurrent maps keyed by their ids, so
 * threads can share them without locking. A get returns null for an id never stored, and an update
 * replaces whatever was stored under the same id.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Datalesses and seed configurations already loaded, by id.
 */
public class SeedCache {

	private final ConcurrentHashMap<Long, Dataless> datalesses = new ConcurrentHashMap<Long, Dataless>();
	private final ConcurrentHashMap<Long, SeedConfig> seedConfigs = new ConcurrentHashMap<Long, SeedConfig>();

	public Dataless getDataless(long id) {
		return datalesses.get(id);
	}

	public void updateDataless(Dataless dl) {
		datalesses.put(dl.getId(), dl);
	}

	public SeedConfig getSeedConfig(long id) {
		return seedConfigs.get(id);
	}

	public void updateSeedConfig(SeedConfig sc) {
		seedConfigs.put(sc.getId(), sc);
	}
}
