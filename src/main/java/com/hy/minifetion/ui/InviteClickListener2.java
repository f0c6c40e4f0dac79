package com.hy.minifetion.ui;

import android.view.View;

/**
 * @class InviteClickListener2.java
 * @brief 邀请界面按钮点击监听类
 */
final class InviteClickListener2 implements View.OnClickListener{
	final InviteActivity activity;

	InviteClickListener2(InviteActivity inviteactivity) {
		activity = inviteactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.onInviteClicked();
	}
}
