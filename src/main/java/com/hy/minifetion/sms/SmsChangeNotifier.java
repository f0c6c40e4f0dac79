package com.hy.minifetion.sms;

import android.content.Intent;

import com.hy.minifetion.MiniApp;

/**
 * Tells the lists that stored messages changed, so the friend list re-reads its unread counts.
 */
public final class SmsChangeNotifier {
	private SmsChangeNotifier() {
	}

	public static void notifyChanged() {
		MiniApp.getContext().sendBroadcast(new Intent("minifetion.REFRESH_LIST"));
	}
}
