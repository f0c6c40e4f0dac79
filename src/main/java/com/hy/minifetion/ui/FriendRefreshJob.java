package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class FriendRefreshJob implements RequestSender
{
    final FriendListActivity activity;
    FriendRefreshJob(FriendListActivity friendlistactivity)
    {
    	super();
    	this.activity=friendlistactivity;
    }
	public final int send(Captcha formPart)
	{
        // refreshing is true only while relogin runs. The swipe spinner is stopped after it
        // returns, whatever the result code, on the UI thread (this runs on the task's thread).
        activity.refreshing = true;
        int i = FriendListActivity.getClient().relogin(formPart);
        activity.refreshing = false;
        activity.handler.post(new StopRefreshRunnable(activity));
        return i;
	}
}
