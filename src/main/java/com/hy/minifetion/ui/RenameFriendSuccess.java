/*
 * After the rename succeeds, sets localName, saves the friend and updates its avatar cache entry.
 * These all happen before refreshList, so the refreshed list sees both changes; a toast follows.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.FriendDatabase;

final class RenameFriendSuccess implements Runnable
{
    final RenameFriendClickListener listener;
    final String newName;
    RenameFriendSuccess(RenameFriendClickListener renamefriendclicklistener, String s)
    {
    	super();
    	this.listener=renamefriendclicklistener;
    	this.newName=s;
    }
	public final void run()
	{
		listener.friend.localName = newName;
        FriendDatabase.getInstance().saveFriend(listener.friend);
        AvatarCache.getInstance().update(listener.friend);
        listener.activity.refreshList();
        MiniUtils.showToast(listener.activity, "设置好友显示名称成功");
	}
}
