/*
 * Checks a new group name and sends a rename request through NetworkAction when the name is
 * non-empty and no stored group already has it. RenameGroupJob sends the request, and
 * RenameGroupSuccess writes the new name to the Cord and the database.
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

final class RenameGroupClickListener implements DialogInterface.OnClickListener
{
	final FriendListActivity activity;
	final Cord group;
	final EditText nameInput;
	
	RenameGroupClickListener(FriendListActivity friendlistactivity, EditText edittext, Cord cord)
    {
		super();
    	this.activity=friendlistactivity;
    	this.nameInput=edittext;
    	this.group=cord;
    }
	public final void onClick(DialogInterface dialoginterface, int i)
	{
        Iterator iterator;
        String s = nameInput.getText().toString();
        if (!TextUtils.isEmpty(s)) {
        	// The labeled block scans all stored groups; if none has exactly this name, control
        	// falls through to sending.
        	label0:
        	{
	            iterator = FriendDatabase.getInstance().getAllCords().iterator();
	            Cord cord;
	            do
	            {
	                if(!iterator.hasNext())
	                    break label0;
	                cord = (Cord)iterator.next();
	            } while(!cord.name.equals(s));
	            // A match on another group's id shows a message. A match on this same group means
	            // the name is unchanged, so it returns silently without a request.
	            if(cord.id != group.id) {
	                MiniUtils.showMessageDialogOnUiThread(activity, "已存在相同名称的分组");
	            }
	            return;
        	}
            RenameGroupJob job = new RenameGroupJob(this, s);
            RenameGroupSuccess success = new RenameGroupSuccess(this, s);
            NetworkAction action = new NetworkAction(activity, job, success);
            action.send();
            return;
        } else {
            MiniUtils.showMessageDialogOnUiThread(activity, "请输入分组名称");
        }
	}
    
}
