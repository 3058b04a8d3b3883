/*
 * Implements station access with Spring's JpaTemplate. A single station comes back with its
 * channel list loaded, the full list is ordered by id, and updates are merged.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.seed.Station;

import java.util.Collection;

import org.springframework.orm.jpa.support.JpaDaoSupport;

public class StationManagerServiceDAO extends JpaDaoSupport implements StationManagerService {

	/**
	 * The station with its channels, or null.
	 */
	public Station findStationById(long id) {
		Station s = getJpaTemplate().find(Station.class, id);
		if (s != null) {
			// size() forces the lazy channel list to load.
			s.getChannel().size();
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	public Collection<Station> findAllStation() {
		return getJpaTemplate().find("select s from Station s order by s.id");
	}

	public void updateStation(Station station) {
		getJpaTemplate().merge(station);
	}
}
