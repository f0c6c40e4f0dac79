/*
 * Sends the delete request for the listener's friend, with the checkbox state as the flag and the
 * captcha part, to deleteBuddy, and returns its result code.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class DeleteFriendJob implements RequestSender
{
    final DeleteFriendClickListener listener;
    DeleteFriendJob(DeleteFriendClickListener deletefriendclicklistener)
    {
    	super();
    	this.listener=deletefriendclicklistener;
    }
	public final int send(Captcha formPart)
	{
		boolean flag=listener.deleteCheck.isChecked();
        return FriendListActivity.getClient().deleteBuddy(listener.friend, flag, formPart);
	}
}
