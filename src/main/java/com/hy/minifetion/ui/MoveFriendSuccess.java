/*
 * Once the move succeeds, stores the group id on the friend as a decimal string (id 3 becomes
 * "3"). It then saves the friend, refreshes the list and shows a toast.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.FriendDatabase;

final class MoveFriendSuccess implements Runnable
{
    final MoveFriendClickListener listener;
    final int groupId;
    MoveFriendSuccess(MoveFriendClickListener movefriendclicklistener, int i)
    {
    	super();
    	this.listener=movefriendclicklistener;
    	this.groupId=i;
    }
	public final void run()
	{
        listener.friend.groupId = Integer.toString(groupId);
        FriendDatabase.getInstance().saveFriend(listener.friend);
        listener.activity.refreshList();
        MiniUtils.showToast(listener.activity, "设置好友分组成功");
	}
}
