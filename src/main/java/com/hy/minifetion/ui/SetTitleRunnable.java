/*
 * Runnable that sets the given TextView's text to the app_name string resource; it has to run on
 * the thread that owns that view.
 */
package com.hy.minifetion.ui;

import android.widget.TextView;

import com.hy.minifetion.R;

final class SetTitleRunnable implements Runnable
{
    final TextView titleView;
    final FriendListActivity activity;
    SetTitleRunnable(FriendListActivity friendlistactivity, TextView textview)
    {
    	super();
    	this.activity=friendlistactivity;
    	this.titleView=textview;
    }
	public final void run()
	{
		titleView.setText(R.string.app_name);
	}
}
