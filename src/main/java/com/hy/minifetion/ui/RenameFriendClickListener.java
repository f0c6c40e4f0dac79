/*
 * Reads the new display name when the button is clicked. The same string goes to RenameFriendJob
 * for the request and to RenameFriendSuccess for the local update. There is no empty or duplicate
 * check, so an empty string is sent as it is.
 */
package com.hy.minifetion.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.hy.minifetion.api.NetworkAction;
import com.hy.minifetion.data.Buddy;

final class RenameFriendClickListener implements android.content.DialogInterface.OnClickListener {
    final EditText nameInput;
    final Buddy friend;
    final FriendListActivity activity;
    RenameFriendClickListener(FriendListActivity friendlistactivity, EditText edittext, Buddy buddy)
    {
    	super();
    	this.activity=friendlistactivity;
    	this.nameInput=edittext;
    	this.friend=buddy;
    }
	public final void onClick(DialogInterface dialoginterface, int i) {
        String s = nameInput.getText().toString();
        RenameFriendJob job = new RenameFriendJob(this, s);
        RenameFriendSuccess success = new RenameFriendSuccess(this, s);
        NetworkAction action = new NetworkAction(activity, job, success);
        action.send();
	}
    
}
