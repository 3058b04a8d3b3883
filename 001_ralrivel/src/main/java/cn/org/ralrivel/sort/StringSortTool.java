/*
 * Compares two objects as Strings; other types throw ClassCastException and null throws
 * NullPointerException.
 */
package cn.org.ralrivel.sort;

import java.util.Comparator;

/**
 * Orders strings lexicographically.
 */
public class StringSortTool implements Comparator<Object> {

	public int compare(Object a, Object b) {
		return ((String) a).compareTo((String) b);
	}
}
