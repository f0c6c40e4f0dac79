package com.hy.minifetion.ui;

import java.util.Comparator;

final class BackupFileComparator implements Comparator {

	final PreferenceActionHandler owner;

	BackupFileComparator(PreferenceActionHandler paramOwner) {
		this.owner = paramOwner;
	}

	// Sorts by the part between '-' and '.', newest first.
	public final int compare(Object paramObject1, Object paramObject2) {
		String str1 = (String) paramObject1;
		String str2 = (String) paramObject2;
		// Each name needs a '.' after its '-' or substring throws. A name with no '-' keys from
		// index 0. For example, "sms-a.xml" keys on "a".
		String str3 = str1.substring(1 + str1.indexOf("-"),
				str1.indexOf("."));
		return str2.substring(1 + str2.indexOf("-"), str2.indexOf("."))
				.compareTo(str3);
	}
}
