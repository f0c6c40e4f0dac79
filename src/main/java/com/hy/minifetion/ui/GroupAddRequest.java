/*
 * Sends the add-group call for the new group's name, passing on the captcha argument it receives,
 * and returns the client's status code.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;
import com.hy.minifetion.data.Cord;

final class GroupAddRequest implements RequestSender
{
	final Cord group;
	final GroupAddClickListener parent;

	GroupAddRequest(GroupAddClickListener paramGroupAddClickListener, Cord paramCord)
	{
		this.parent = paramGroupAddClickListener;
		this.group = paramCord;
	}

	@Override
	public final int send(Captcha paramFormPart)
	{
		return MiniApp.getClient().addGroup(this.group.name, paramFormPart);
	}
}
