/*
 * Passes the group's id, the new name and the captcha part to renameGroup and returns its result
 * code. The Cord itself changes only later, in RenameGroupSuccess.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

final class RenameGroupJob implements RequestSender
{
    final String newName;
    final RenameGroupClickListener listener;
    RenameGroupJob(RenameGroupClickListener renamegroupclicklistener, String s)
    {
    	super();
    	this.listener=renamegroupclicklistener;
    	this.newName=s;
    }
	public final int send(Captcha formPart)
	{
		return FriendListActivity.getClient().renameGroup(listener.group.id, newName, formPart);
	}
}
