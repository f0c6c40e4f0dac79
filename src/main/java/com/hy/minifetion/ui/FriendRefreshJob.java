package com.hy.minifetion.ui;

import com.hy.minifetion.api.FormPart;
import com.hy.minifetion.api.RequestSender;

final class FriendRefreshJob implements RequestSender
{
    final FriendListActivity activity;
    FriendRefreshJob(FriendListActivity friendlistactivity)
    {
    	super();
    	this.activity=friendlistactivity;
    }
	public final int send(FormPart formPart)
	{
        // refreshing is true only while refreshContacts runs. The swipe spinner is stopped after
        // it returns, whatever the result code.
        activity.refreshing = true;
        int i = FriendListActivity.access$1800().relogin(formPart);
        activity.refreshing = false;
        activity.swipeLayout.setRefreshing(false);
        return i;
	}
}
