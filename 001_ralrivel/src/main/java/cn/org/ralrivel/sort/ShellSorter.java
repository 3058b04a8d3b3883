/*
 * Sorts an array in place by Shell sort with halving gaps.
 */
package cn.org.ralrivel.sort;

import java.util.Comparator;

/**
 * Shell sort.
 */
public class ShellSorter implements Sorter {

	public void Sort(Object[] list, Comparator tool) {
		// For ten elements the gaps are 5, 2, 1. Zero or one element is left untouched, and equal
		// elements may change order.
		for (int gap = list.length / 2; gap > 0; gap /= 2) {
			for (int i = gap; i < list.length; i++) {
				Object v = list[i];
				int j = i;
				for (; j >= gap && tool.compare(list[j - gap], v) > 0; j -= gap)
					list[j] = list[j - gap];
				list[j] = v;
			}
		}
	}
}
