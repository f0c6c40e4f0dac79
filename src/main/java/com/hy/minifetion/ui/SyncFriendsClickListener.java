/*
 * Dialog handler whose only state is the friend list activity, which becomes the argument of the
 * static syncFriends call.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;

final class SyncFriendsClickListener implements android.content.DialogInterface.OnClickListener
{
    final FriendListActivity activity;
    SyncFriendsClickListener(FriendListActivity activity)
    {
    	super();
    	this.activity = activity;
    }
	/**
	 * Ignores the button index and always delegates to FriendListActivity.syncFriends.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		FriendListActivity.syncFriends(activity);
	}
}
