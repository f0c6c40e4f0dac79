package com.hy.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Housekeeping of the day log files ("yyyyMMdd.log") in the app's files folder; a file older than
 * a week is expired.
 */
final class LogManager {
	private static final long MAX_AGE = 7L * 24 * 3600 * 1000;
	final Context context;

	LogManager(Context context) {
		this.context = context;
	}

	static String toLogFileName(LogManager manager, String day) {
		return day + ".log";
	}

	/** day is "yyyyMMdd"; a name that is no date counts as expired. */
	static boolean isExpired(String day) {
		try {
			Date date = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day);
			return System.currentTimeMillis() - date.getTime() > MAX_AGE;
		} catch (ParseException e) {
			return true;
		}
	}
}
