/*
 * Positive-button handler of the dialog from BuddyListAdapter.showPublicNumberDialog; it starts a
 * RequestPublicNumberTask for the stored buddy so the request runs off the UI thread.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.data.Buddy;

/**
 * @class PublicNumberRequestListener.java
 * @brief 公开号码申请监听类
 * @detail 用于申请公开号码
 */
final class PublicNumberRequestListener implements DialogInterface.OnClickListener {
	final BuddyListAdapter adapter;
	final Buddy buddy;

	PublicNumberRequestListener(BuddyListAdapter buddyListAdapter, Buddy buddy) {
		adapter = buddyListAdapter;
		this.buddy = buddy;
	}
	
	// 进行公开号码申请作用
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		(new RequestPublicNumberTask(this)).execute(new Void[0]);
	}
}
