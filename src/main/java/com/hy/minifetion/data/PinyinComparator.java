/*
 * Orders Buddy objects by their getSortKey strings with a Collator for Locale.CHINESE instead of
 * plain String.compareTo; a non-Buddy argument throws ClassCastException.
 */
package com.hy.minifetion.data;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class PinyinComparator implements Comparator {

	final FriendDatabase db;
	Collator              collator;

	PinyinComparator(FriendDatabase database) {
		this.db = database;
		this.collator = Collator.getInstance(Locale.CHINESE);
	}

	public final int compare(Object first, Object second) {
		String firstKey = ((Buddy)first).getSortKey();
		String secondKey = ((Buddy)second).getSortKey();
		return this.collator.compare(firstKey, secondKey);
	}
}
