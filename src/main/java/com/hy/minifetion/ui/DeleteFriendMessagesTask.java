/*
 * The AsyncTask lifecycle order matters here. onPreExecute creates and shows the dialog on the UI
 * thread, and doInBackground deletes through the message store. onPostExecute then dismisses the
 * dialog before calling refreshList, so the list reloads only after the deletion has finished.
 */
package com.hy.minifetion.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;

/**
 * Deletes the stored messages for the number in the background while a progress dialog is shown.
 */
final class DeleteFriendMessagesTask extends AsyncTask
{
    final String number;
   	ProgressDialog progressDialog;
    final FriendListActivity activity;
    DeleteFriendMessagesTask(FriendListActivity friendlistactivity, String s)
    {
        super();
        this.activity=friendlistactivity;
        this.number=s;
    }
	protected final Object doInBackground(Object[] objects)
	{
        return MiniApp.getMessageStore().deleteByAddress(number);
	}
	protected final void onPostExecute(Object obj)
	{
		progressDialog.dismiss();
        activity.refreshList();
	}
	protected final void onPreExecute()
	{
		progressDialog=MiniUtils.createProgressDialog(activity, "正在删除信息...");
        progressDialog.show();
	}
}
