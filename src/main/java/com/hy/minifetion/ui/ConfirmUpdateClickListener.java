package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.api.NetworkAction;
import com.hy.minifetion.data.Buddy;

final class ConfirmUpdateClickListener implements android.content.DialogInterface.OnClickListener
{
    final FriendListActivity activity;
    final Buddy friend;
    ConfirmUpdateClickListener(FriendListActivity friendlistactivity, Buddy buddy)
    {
    	super();
    	this.activity=friendlistactivity;
    	this.friend=buddy;
    }
	/**
	 * Runs refreshBuddy for this friend through NetworkAction. UpdateFriendSuccess is the
	 * success runnable that refreshes the avatar cache and the list.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
	{
        UpdateFriendJob job = new UpdateFriendJob(this);
        UpdateFriendSuccess updateFriendSuccess=new UpdateFriendSuccess(this);
        NetworkAction action = new NetworkAction(activity, job, updateFriendSuccess);
        action.send();
	}
}
