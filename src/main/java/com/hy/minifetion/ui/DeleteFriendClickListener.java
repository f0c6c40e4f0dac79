/*
 * Confirms deleting a friend: DeleteFriendJob sends the request and DeleteFriendSuccess removes
 * the local row, both run through NetworkAction. The CheckBox is read inside DeleteFriendJob.send,
 * not at click time, so its state is taken when the request is built.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.hy.minifetion.api.NetworkAction;
import com.hy.minifetion.data.Buddy;

final class DeleteFriendClickListener implements android.content.DialogInterface.OnClickListener
{
    final FriendListActivity activity;
    final CheckBox deleteCheck;
    final Buddy friend;
    DeleteFriendClickListener(FriendListActivity friendlistactivity, CheckBox checkbox, Buddy buddy)
    {
    	super();
    	this.activity=friendlistactivity;
    	this.deleteCheck=checkbox;
    	this.friend=buddy;
    }
	public final void onClick(DialogInterface dialoginterface, int i)
	{
        DeleteFriendJob job = new DeleteFriendJob(this);
        DeleteFriendSuccess success = new DeleteFriendSuccess(this);
        NetworkAction action = new NetworkAction(activity, job, success);
        action.send();
	}
}
