/*
 * Fetches the background list in the background, then on the UI thread hides the loading
 * indicators. It either installs a new adapter with the results or offers a retry dialog.
 */
package com.hy.minifetion.background;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

import com.hy.minifetion.R;

import java.util.List;

final class BackgroundLoadTask extends AsyncTask {

	final BackgroudActivity activity;
	final boolean           forceRefresh;

	BackgroundLoadTask(BackgroudActivity activity, boolean forceRefresh) {
		this.activity = activity;
		this.forceRefresh = forceRefresh;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		return BackgroundManager.fetchBackgrounds(activity.getApplicationContext(), forceRefresh);
	}

	@Override
	protected final void onPostExecute(Object result) {
		List list = (List)result;
		activity.loadingView.setVisibility(View.GONE);
		activity.refreshLayout.setRefreshing(false);
		if (list != null && !list.isEmpty()) {
			activity.adapter = new BackgroundAdapter(activity, list);
			activity.listView.setAdapter(activity.adapter);
		} else if (activity.adapter.isEmpty() && !activity.isFinishing()) {
			new AlertDialog.Builder(activity).setMessage("获取背景图失败，请重试").setPositiveButton("刷新", new RetryClickListener(this))
					.setNegativeButton(R.string.cancel, null).show();
		}
	}
}
