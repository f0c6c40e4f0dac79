package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class RenameFriendJob implements RequestSender
{
    final RenameFriendClickListener listener;
    final String newName;
    RenameFriendJob(RenameFriendClickListener renamefriendclicklistener, String s)
    {
    	super();
    	this.listener=renamefriendclicklistener;
    	this.newName=s;
    }
	/**
	 * Sends the new display name for the friend id and passes formPart through to renameBuddy.
	 */
	public final int send(Captcha formPart)
	{
        return FriendListActivity.getClient().renameBuddy(listener.friend.id, newName, formPart);
	}
}
