package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.ActionHelper;

final class TagClickListener implements android.view.View.OnClickListener
{
    final FriendListAdapter adapter;
	TagClickListener(FriendListAdapter friendListAdapter)
	{
		super();
		this.adapter=friendListAdapter;
	}
    /**
     * The clicked view's tag must be a String, or the cast throws. It is passed with the adapter's
     * context to ActionHelper.showContactMenu.
     */
    public final void onClick(View view)
    {
        String s = (String)view.getTag();
        ActionHelper.showContactMenu(adapter.context, view, s, null);
    }
}
