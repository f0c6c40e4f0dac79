/*
 * Checks a group name typed into a dialog and, if it is non-empty and not already used, sends an
 * add-group request whose success GroupAddSuccessRunnable handles.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.api.NetworkAction;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;

import java.util.Iterator;
import java.util.List;

final class GroupAddClickListener implements DialogInterface.OnClickListener
{
	final InviteActivity activity;
	final EditText nameInput;

	GroupAddClickListener(InviteActivity paramInviteActivity, EditText paramEditText)
	{
		this.activity = paramInviteActivity;
		this.nameInput = paramEditText;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		String name = this.nameInput.getText().toString();
		if (!TextUtils.isEmpty(name))
		{
			List groups = FriendDatabase.getInstance().getAllCords();
			// The new id is one past the highest stored id, so a maximum of 4 gives 5; it is
			// worked out before the duplicate check.
			int id = 1 + FriendDatabase.getInstance().getMaxCordId();
			Cord group = new Cord(id, name);
			Iterator iterator = groups.iterator();
			while (iterator.hasNext())
			{
				// Names match only on exact, case-sensitive equality; the first match shows a
				// dialog and returns without sending anything.
				if (!((Cord)iterator.next()).name.equals(name))
					continue;
				MiniUtils.showMessageDialogOnUiThread(this.activity, "已存在相同名称的分组");
				return;
			}
			// GroupAddRequest makes the server call and GroupAddSuccessRunnable stores the group;
			// both get the same Cord instance.
			NetworkAction action = new NetworkAction(this.activity, new GroupAddRequest(this, group), new GroupAddSuccessRunnable(this, group));
			action.send();
			return;
		}
		MiniUtils.showMessageDialogOnUiThread(this.activity, "请输入分组名称");
	}
}
