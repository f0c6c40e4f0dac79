package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class UpdateFriendJob implements RequestSender
{
    final ConfirmUpdateClickListener listener;
    UpdateFriendJob(ConfirmUpdateClickListener confirmupdateclicklistener)
    {
    	super();
    	this.listener=confirmupdateclicklistener;
    }
	/**
	 * formPart is not forwarded. The result code is whatever refreshBuddy returns for this
	 * friend.
	 */
	public final int send(Captcha formPart)
	{
        return FriendListActivity.getClient().refreshBuddy(listener.friend);
	}
}
