/*
 * Background part of the portrait refresh: syncs portraits, clears the avatar cache, then posts
 * PostRefreshRunnable to the activity's handler so the list is redrawn there.
 */
package com.hy.minifetion.ui;

final class RefreshThread extends Thread
{
	final RefreshFriendsRunnable task;
	RefreshThread(RefreshFriendsRunnable refreshfriendsrunnable)
	{
		super();
		this.task=refreshfriendsrunnable;
	}
    public final void run()
    {
        FriendListActivity.getClient().syncPortraits();
        AvatarCache.getInstance().clear();
        task.activity.handler.post(new PostRefreshRunnable(this));
    }
}
