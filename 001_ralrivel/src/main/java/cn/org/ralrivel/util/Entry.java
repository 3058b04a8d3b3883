/*
 * Pairs a key with a value; two entries are equal when both parts are equal, nulls included.
 */
package cn.org.ralrivel.util;

/**
 * Key and value of one queue element; equal when both are equal.
 */
public class Entry {

	Object key;
	Object value;

	public Entry(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Entry))
			return false;
		Entry e = (Entry) o;
		return (key == null ? e.key == null : key.equals(e.key))
				&& (value == null ? e.value == null : value.equals(e.value));
	}

	public int hashCode() {
		// XOR of the two hashes keeps hashCode consistent with equals; a null part counts as 0.
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}
}
