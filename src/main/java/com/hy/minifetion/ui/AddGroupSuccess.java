/*
 * Success step for adding a group: saves the Cord, with the id AddGroupClickListener assigned,
 * before calling refreshList so the refreshed list includes the new group, then shows a toast.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;

final class AddGroupSuccess implements Runnable
{
	final Cord group;
    final AddGroupClickListener listener;
    AddGroupSuccess(AddGroupClickListener addgroupclicklistener, Cord cord)
    {
    	super();
    	this.listener=addgroupclicklistener;
    	this.group=cord;
    }
	public final void run()
	{
        FriendDatabase.getInstance().saveCord(group);
        listener.activity.refreshList();
        MiniUtils.showToast(listener.activity, "添加分组成功");
	}
}
