/*
 * Records a group the server accepted: saves it in the friend database, adds it to the invite
 * screen's group list, shows a toast and broadcasts minifetion.REFRESH_LIST.
 */
package com.hy.minifetion.ui;

import android.content.Intent;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;

final class GroupAddSuccessRunnable implements Runnable
{
	final Cord group;
	final GroupAddClickListener parent;

	GroupAddSuccessRunnable(GroupAddClickListener paramGroupAddClickListener, Cord paramCord)
	{
		this.parent = paramGroupAddClickListener;
		this.group = paramCord;
	}

	public final void run()
	{
		FriendDatabase.getInstance().saveCord(this.group);
		this.parent.activity.groupAdapter.add(this.group);
		// Calling notifyDataSetChanged after add makes the list show the new group.
		this.parent.activity.groupAdapter.notifyDataSetChanged();
		MiniUtils.showToast(this.parent.activity, "添加分组成功");
		this.parent.activity.sendBroadcast(new Intent("minifetion.REFRESH_LIST"));
	}
}
