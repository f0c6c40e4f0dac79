/*
 * Refreshes the list at once from current data, then starts a RefreshThread that syncs portraits
 * and triggers a second refresh.
 */
package com.hy.minifetion.ui;

final class RefreshFriendsRunnable implements Runnable
{
    final FriendListActivity activity;
    RefreshFriendsRunnable(FriendListActivity friendlistactivity)
    {
    	super();
    	this.activity=friendlistactivity;
    }
    public final void run()
    {
        activity.refreshList();
        (new RefreshThread(this)).start();
    }
}
