package com.hy.minifetion.ui;

import java.util.Date;

import com.hy.minifetion.api.ScheduleTask;
import com.hy.minifetion.DateCallback;

/**
 * Schedules the message for the chosen date to every listed number.
 */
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
		// The split is on commas without trimming. "a,b" gives two numbers, and "a, b" keeps a
		// space before b.
		String[] numbers = number.split(",");
		new ScheduleTask(activity, numbers, content, true, date).start();
	}
}
