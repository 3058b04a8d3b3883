/*
 * Carries only the id of a saved event, serializable with a fixed version id.
 */
package cn.org.ralrivel.jopens.message;

import java.io.Serializable;

/**
 * Names an event written to the database, for those told about it.
 */
public class EventInfoReference implements Serializable {

	private static final long serialVersionUID = 1L;

	public String eventId;
}
