/*
 * Dialog button handler that opens InviteActivity from the friend list screen, whichever button
 * was pressed.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class InviteClickListener implements android.content.DialogInterface.OnClickListener
{
    final FriendListActivity activity;
    InviteClickListener(FriendListActivity activity)
    {
    	super();
    	this.activity = activity;
    }
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		activity.startActivity(new Intent(activity, InviteActivity.class));
	}
}
