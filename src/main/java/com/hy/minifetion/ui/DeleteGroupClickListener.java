/*
 * Confirms deleting a group: DeleteGroupJob is paired with DeleteGroupTask as the success step,
 * and both run through NetworkAction. The Cord acted on is the one given when the dialog was
 * built.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.api.NetworkAction;
import com.hy.minifetion.data.Cord;

final class DeleteGroupClickListener implements android.content.DialogInterface.OnClickListener
{
    final Cord group;
    final FriendListActivity activity;
    DeleteGroupClickListener(FriendListActivity friendlistactivity, Cord cord)
    {
    	super();
    	this.activity=friendlistactivity;
    	this.group=cord;
    }
	public final void onClick(DialogInterface dialoginterface, int i)
	{
        DeleteGroupJob job = new DeleteGroupJob(this);
        DeleteGroupTask deleteTask = new DeleteGroupTask(this);
        NetworkAction action = new NetworkAction(activity, job, deleteTask);
        action.send();
	}
}
