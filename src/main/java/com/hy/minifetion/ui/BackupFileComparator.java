/*
 * Orders backup file names by the text between the first '-' and the first '.', with larger
 * strings first.
 */
package com.hy.minifetion.ui;

import java.util.Comparator;

final class BackupFileComparator implements Comparator {

	final PreferenceActionHandler owner;

	BackupFileComparator(PreferenceActionHandler paramOwner) {
		this.owner = paramOwner;
	}

	// Sorts by the part between '-' and '.', newest first.
	public final int compare(Object paramObject1, Object paramObject2) {
		String name1 = (String) paramObject1;
		String name2 = (String) paramObject2;
		// For example, with sms-a.xml and sms-b.xml the keys are "a" and "b", so sms-b.xml sorts
		// first; a name with no '.' makes substring throw.
		String key1 = name1.substring(1 + name1.indexOf("-"),
				name1.indexOf("."));
		return name2.substring(1 + name2.indexOf("-"), name2.indexOf("."))
				.compareTo(key1);
	}
}
