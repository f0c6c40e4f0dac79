/*
 * After the server deletes the friend, removes the matching row from the local "friends" table,
 * then refreshes the list and shows a toast. For id 42 the where clause is "_id=42".
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.data.FriendDatabase;

final class DeleteFriendSuccess implements Runnable
{
    final DeleteFriendClickListener listener;
    DeleteFriendSuccess(DeleteFriendClickListener deletefriendclicklistener)
    {
    	super();
    	this.listener=deletefriendclicklistener;
    }
	public final void run()
	{
		FriendDatabase db = FriendDatabase.getInstance();
		int id = listener.friend.id;
		db.getDatabase().delete("friends", (new StringBuilder()).append("_id=").append(id).toString(), null);
        listener.activity.refreshList();
        MiniUtils.showToast(listener.activity, "删除好友成功");
	}
}
