/*
 * Event carrying one miniSEED record, with the port that produced it as the event source, for
 * delivery to a MiniSeedPortEventListener.
 */
package cn.org.ralrivel.liss.port.event;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.EventObject;

/**
 * A miniSEED record that a port received.
 */
public class MiniSeedPortEvent extends EventObject {
	private GenericMiniSeedRecord gmsr;

	public MiniSeedPortEvent(Object source, GenericMiniSeedRecord gmsr) {
		super(source);
		this.gmsr = gmsr;
	}

	public GenericMiniSeedRecord getGenericMiniSeedRecord() {
		return gmsr;
	}
}
