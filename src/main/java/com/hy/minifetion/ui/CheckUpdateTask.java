/*
 * Runs AppConfig.checkUpdate off the UI thread. Then, on the UI thread, it cancels the toast it
 * was given before showing "Succeed" or "Failed" according to the returned Boolean.
 */
package com.hy.minifetion.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.hy.minifetion.AppConfig;
import com.hy.minifetion.MiniUtils;

final class CheckUpdateTask extends AsyncTask
{
	final AboutActivity activity;
	final Toast toast;
	CheckUpdateTask(AboutActivity activity, Toast toast)
	{
		super();
		this.activity=activity;
		this.toast=toast;
	}
	protected final Object doInBackground(Object[] objects)
	{
		return AppConfig.checkUpdate(activity, true);
	}
	protected final void onPostExecute(Object obj)
	{
		Boolean success=((Boolean)obj);
		toast.cancel();
		String desc;
		if(success.booleanValue())
		{
			desc="Succeed";
		}else{
			desc="Failed";
		}
		MiniUtils.showToast(activity, desc);
	}
}
