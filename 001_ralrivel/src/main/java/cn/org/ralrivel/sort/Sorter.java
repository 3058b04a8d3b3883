/*
 * Lets a sorting algorithm be swapped behind one in-place call.
 */
package cn.org.ralrivel.sort;

import java.util.Comparator;

/**
 * Sorts an array in place in the order the tool gives.
 */
public interface Sorter {

	void Sort(Object[] list, Comparator tool);
}
