package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.sms.SmsMessage;

/**
 * One row of the new-message popup: its message, the shown text and the view that shows it in
 * full.
 */
final class ViewHolder {
	SmsMessage message;
	String text;
	View expandedView;
}
