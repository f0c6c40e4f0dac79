/*
 * Checks a new group name from the dialog's EditText. If the name is non-empty and no stored Cord
 * uses it, an add-group request goes out through NetworkAction. AddGroupJob sends the request, and
 * AddGroupSuccess saves the Cord and refreshes the list once the request succeeds.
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

final class AddGroupClickListener implements android.content.DialogInterface.OnClickListener
{
	final FriendListActivity activity;
    final EditText nameInput;
    AddGroupClickListener(FriendListActivity activity, EditText edittext)
    {
    	super();
    	this.activity = activity;
    	this.nameInput = edittext;
    }
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Iterator iterator;
        String s = nameInput.getText().toString();
        if (!TextUtils.isEmpty(s)) {
        	List cords= FriendDatabase.getInstance().getAllCords();
        	// The new id is one above the highest stored Cord id; for example, a maximum of 5
        	// gives 6. It is chosen locally, before the request is sent.
        	int i1 = FriendDatabase.getInstance().getMaxCordId() + 1;
            final Cord group = new Cord(i1, s);
            // The labeled block scans every stored Cord. Reaching the end breaks out to the send
            // step, while an exact, case-sensitive name match shows a message and returns without
            // sending.
            label0:
            {
                iterator = cords.iterator();
                Cord cord;
                do
                {
                    if(!iterator.hasNext())
                        break label0;
                    cord = (Cord)iterator.next();
                } while(!cord.name.equals(s));
                MiniUtils.showMessageDialogOnUiThread(activity, "已存在相同名称的分组");
                return;
            }
            AddGroupJob job = new AddGroupJob(this, group);
            AddGroupSuccess success = new AddGroupSuccess(this, group);
            NetworkAction action = new NetworkAction(activity, job, success);
            action.send();
            return;
        } else {
            MiniUtils.showMessageDialogOnUiThread(activity, "请输入分组名称");
        }
    }
}
