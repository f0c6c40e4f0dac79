/*
 * Resets a group's sort position locally: orderIndex is set back to the group's id (id 4 gets
 * orderIndex 4), then the Cord is saved and the list refreshed. No network request is made.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;

final class RestoreGroupOrderClickListener implements android.content.DialogInterface.OnClickListener
{
    final Cord group;
    final FriendListActivity activity;
    RestoreGroupOrderClickListener(FriendListActivity friendlistactivity, Cord cord)
    {
    	super();
    	this.activity=friendlistactivity;
    	this.group=cord;
    }
	public final void onClick(DialogInterface dialoginterface, int i)
	{
        group.orderIndex = group.id;
        FriendDatabase.getInstance().saveCord(group);
        activity.refreshList();
	}
}
