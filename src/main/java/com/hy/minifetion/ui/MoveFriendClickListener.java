/*
 * Moves a friend to the group picked in a list dialog. The clicked index is turned into a Cord id
 * through the ArrayAdapter. Both MoveFriendJob and MoveFriendSuccess receive that id, so the
 * request and the local update name the same group.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.hy.minifetion.api.NetworkAction;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;

final class MoveFriendClickListener implements android.content.DialogInterface.OnClickListener {
    final ArrayAdapter adapter;
    final Buddy friend;
    final FriendListActivity activity;
    MoveFriendClickListener(FriendListActivity friendlistactivity, ArrayAdapter arrayadapter, Buddy buddy)
    {
    	super();
    	this.activity=friendlistactivity;
    	this.adapter=arrayadapter;
    	this.friend=buddy;
    }
	public final void onClick(DialogInterface dialoginterface, int i) {
        // i is the row index in the adapter, so the adapter must hold Cord items in the order they
        // are shown.
        int cid = ((Cord)adapter.getItem(i)).id;
        MoveFriendJob moveJob = new MoveFriendJob(this, cid);
        MoveFriendSuccess moveSuccess = new MoveFriendSuccess(this, cid);
        NetworkAction action = new NetworkAction(activity, moveJob, moveSuccess);
        action.send();
        // The dialog closes right after send, without waiting for the request to finish.
        dialoginterface.dismiss();
	}
    
}
