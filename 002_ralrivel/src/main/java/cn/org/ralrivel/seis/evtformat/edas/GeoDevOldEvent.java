/*
 * Reuses GeoDevEvent's reading and writing unchanged; only the format code it sets, 1, is
 * different.
 */
package cn.org.ralrivel.seis.evtformat.edas;

/**
 * 早期前置机事件(头标识"PROCESSED"或"EVT-PC")，其余布局与GeoDevEvent相同
 */
public class GeoDevOldEvent extends GeoDevEvent {

	private static final long serialVersionUID = 1L;

	public GeoDevOldEvent() {
		evtFormat = 1;
	}
}
