/*
 * Passes the friend's id, the target group id and the captcha part to moveBuddyToGroup and returns
 * the result code; no local data changes here.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class MoveFriendJob implements RequestSender
{
    final MoveFriendClickListener listener;
    final int groupId;
    MoveFriendJob(MoveFriendClickListener movefriendclicklistener, int i)
    {
    	super();
    	this.listener=movefriendclicklistener;
    	this.groupId=i;
    }
	public final int send(Captcha formPart)
	{
        return FriendListActivity.getClient().moveBuddyToGroup(listener.friend.id, groupId, formPart);
	}
}
