/*
 * Click handler for the avatar on incoming bubbles: converts the message's address with
 * MiniUtils.toFetionNumber and opens the contact menu over the clicked view, using the adapter's
 * activity and the message's display name.
 */
package com.hy.minifetion.sms;

import android.view.View;

import com.hy.minifetion.ActionHelper;
import com.hy.minifetion.MiniUtils;

final class BubbleClickListener implements View.OnClickListener {
	final SmsMessage message;
	final MessageAdapter adapter;

	BubbleClickListener(MessageAdapter adapter,
			SmsMessage message) {
		super();
		this.adapter = adapter;
		this.message = message;
	}

	public final void onClick(View view) {
		String str = MiniUtils
				.toFetionNumber(this.message.getAddress());
		ActionHelper.showContactMenu(this.adapter.activity, view, str,
				this.message.getDisplayName());
	}
}
