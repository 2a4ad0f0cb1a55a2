/*
 * Compares SortModel rows by sortLetters and moves "#" after every letter, although plain string
 * order would put it before "A".
 */
package com.example.sortlistview;

import java.util.Comparator;

/** Orders cities by their sort letter, A to Z, with "#" last. */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#"))
			return 1;
		if (!o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#"))
			return -1;
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
