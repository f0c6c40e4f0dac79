/*
 * Success step for a friend update: updates the friend's avatar cache entry before refreshList, so
 * the refresh sees the new entry, then shows a toast.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniUtils;

final class UpdateFriendSuccess implements Runnable
{
    final ConfirmUpdateClickListener listener;
    UpdateFriendSuccess(ConfirmUpdateClickListener confirmupdateclicklistener)
    {
    	super();
    	this.listener=confirmupdateclicklistener;
    }
	public final void run()
	{
        AvatarCache.getInstance().update(listener.friend);
        listener.activity.refreshList();
        MiniUtils.showToast(listener.activity, "好友资料更新成功");
	}
}
