/*
 * Holds the child views of one friend list row together with the adapter that owns it; it has no
 * behaviour of its own.
 */
package com.hy.minifetion.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class FriendViewHolder
{
	final FriendListAdapter adapter;
	View itemView;
	CheckBox checkBox;
	ImageView onlineView;
	TextView nameView;
	TextView statusView;
	TextView remarkView;
	ImageView avatarView;
	FriendViewHolder(FriendListAdapter friendlistadapter)
	{
		super();
		adapter=friendlistadapter;
	}
}
