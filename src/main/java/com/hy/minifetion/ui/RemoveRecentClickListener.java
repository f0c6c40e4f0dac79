/*
 * Dialog OK listener that takes one friend off the recent contacts. It holds the activity and the
 * friend captured when the dialog was built.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;

final class RemoveRecentClickListener implements android.content.DialogInterface.OnClickListener
{
    final FriendListActivity activity;
    final Buddy friend;
    RemoveRecentClickListener(FriendListActivity friendlistactivity, Buddy buddy)
    {
    	super();
    	this.activity=friendlistactivity;
    	this.friend=buddy;
    }
	/**
	 * Clears the friend's last-contact record locally first, then passes the friend's URI to
	 * FriendListActivity.removeRecent.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
	{
        // The database is addressed by the friend's id, but the activity call uses the friend's
        // URI.
        FriendDatabase.getInstance().resetLastContact(friend.id);
        FriendListActivity.removeRecent(activity, friend.getUri());
	}
}
