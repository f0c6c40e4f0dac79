/*
 * Request step for adding a group: passes only the Cord's name and the captcha part to addGroup
 * and returns its result code. The locally chosen id is not sent.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;
import com.hy.minifetion.data.Cord;

final class AddGroupJob implements RequestSender
{
	final Cord group;
    final AddGroupClickListener listener;
    AddGroupJob(AddGroupClickListener addgroupclicklistener, Cord cord)
    {
    	super();
    	this.listener=addgroupclicklistener;
    	this.group=cord;
    }
	public final int send(Captcha formPart)
	{
		return FriendListActivity.getClient().addGroup(group.name, formPart);
	}
}
