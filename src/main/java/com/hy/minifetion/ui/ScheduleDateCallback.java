/*
 * Once a date is picked, splits the comma-separated numbers and starts a ScheduleTask from the
 * chat with the content, the true flag and that date.
 */
package com.hy.minifetion.ui;

import java.util.Date;

import com.hy.minifetion.api.ScheduleTask;
import com.hy.minifetion.DateCallback;

final class ScheduleDateCallback implements DateCallback {
	final ChatActivity activity;
	final String number;
	final String content;

	ScheduleDateCallback(ChatActivity chatActivity, String numbersText, String messageContent) {
		activity = chatActivity;
		number = numbersText;
		content = messageContent;
	}

	@Override
	public final void onDate(Date date) {
		// Spaces around the commas are dropped: "a, b" gives "a" and "b".
		String[] numbers = number.split("\\s*,\\s*");
		// A string with no comma yields a single number.
		new ScheduleTask(activity, numbers, content, true, date).start();
	}
}
