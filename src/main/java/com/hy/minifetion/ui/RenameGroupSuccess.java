/*
 * After the rename succeeds, overwrites the name on the same Cord instance the dialog was built
 * with, saves it, refreshes the list and shows a toast.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.FriendDatabase;

final class RenameGroupSuccess implements Runnable
{
	final String newName;
    final RenameGroupClickListener listener;
    RenameGroupSuccess(RenameGroupClickListener renamegroupclicklistener, String s)
    {
    	super();
    	this.listener=renamegroupclicklistener;
    	this.newName=s;
    }
	public final void run()
	{
        listener.group.name=newName;
        FriendDatabase.getInstance().saveCord(listener.group);
        listener.activity.refreshList();
        MiniUtils.showToast(listener.activity, "重命名组成功");
	}
}
