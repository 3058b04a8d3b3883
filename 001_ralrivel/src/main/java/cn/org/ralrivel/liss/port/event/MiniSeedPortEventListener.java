/*
 * Callback interface whose one method is handed each MiniSeedPortEvent.
 */
package cn.org.ralrivel.liss.port.event;

import java.util.EventListener;

/**
 * Receives the records of a miniSEED port.
 */
public interface MiniSeedPortEventListener extends EventListener {
	void miniSeedEvent(MiniSeedPortEvent e);
}
