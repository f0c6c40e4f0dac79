package com.hy.minifetion.ui;

import android.text.TextUtils;
import android.view.View;

import com.hy.minifetion.ActionHelper;
import com.hy.minifetion.data.Buddy;

/**
 * @class HeadClickListener.java
 * @brief 头像点击动作监听类
 * @detail 根据联系人是否公开号码进行处理
 */
final class HeadClickListener implements View.OnClickListener {
	final Buddy buddy;
	final BuddyListAdapter adapter;

	HeadClickListener(BuddyListAdapter buddylistadapter, Buddy buddy) {
		adapter = buddylistadapter;
		this.buddy = buddy;
	}
	
	// 未公开号码时询问是否申请公开，否则进行号码相关操作
	@Override
	public final void onClick(View view) {
		// With no public number (the mobile a friend shows once he publishes it; the list's Buddy
		// is read from the database, which keeps it as mobile), asks whether to request one.
		// Otherwise the number and SIP URI go to ActionHelper.
		if (TextUtils.isEmpty(buddy.mobile)) {
			BuddyListAdapter.showPublicNumberDialog(adapter, buddy);
		} else {
			ActionHelper.showContactMenu(adapter.context, view, buddy.mobile,
					buddy.getUri());
		}
	}
}
