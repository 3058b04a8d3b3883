/*
 * Operations offered by a miniSEED record source: listener registration, station codes, a
 * per-record accept filter, opening and closing, connection checks and reading the raw bytes of
 * records.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;

/**
 * A source of miniSEED records for the stations it names, delivered to its listeners.
 */
public interface MiniSeedStreamInf {
	void addMiniSeedPortEventListener(MiniSeedPortEventListener l);

	void removeMiniSeedPortEventListener(MiniSeedPortEventListener l);

	String[] getStationCode();

	boolean accept(GenericMiniSeedRecord gmsr);

	void openPort();

	void closePort();

	boolean connectOK();

	boolean connectServer();

	byte[] readMiniSeedFrame() throws IOException;
}
