/*
 * Forwards a click on the invite screen's send button to InviteActivity.onInviteClicked, keeping
 * the handling in the activity.
 */
package com.hy.minifetion.ui;

import android.view.View;

/**
 * @class InviteSendClickListener.java
 * @brief 邀请界面按钮点击监听类
 */
final class InviteSendClickListener implements View.OnClickListener{
	final InviteActivity activity;

	InviteSendClickListener(InviteActivity inviteactivity) {
		activity = inviteactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.onInviteClicked();
	}
}
