/*
 * Declares lookup of one station, listing of all stations, and writing back a changed station.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.seed.Station;

import java.util.Collection;

/**
 * The stations (SEED station headers) held in the database.
 */
public interface StationManagerService {

	Station findStationById(long id);

	Collection<Station> findAllStation();

	void updateStation(Station station);
}
