/*
 * Downloads one background to its cache file in the background. It then sets the item FINISHED on
 * success, or back to NONE with a toast on failure, and redraws the list.
 */
package com.hy.minifetion.background;

import android.os.AsyncTask;

import com.hy.util.HttpUtil;

import java.io.File;

final class DownloadTask extends AsyncTask {

	final BackgroudActivity activity;
	final Background        item;

	DownloadTask(BackgroudActivity activity, Background item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		File cacheFile = BackgroudActivity.getCacheFile(this.item);
		return HttpUtil.download(this.item.url, cacheFile);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// HttpUtil.download must return a non-null Boolean for this unboxing.
		if ((Boolean)result) {
			item.status = Background.STATUS_FINISHED;
		} else {
			this.item.status = Background.STATUS_NONE;
			activity.showToast("下载失败，请重试");
		}
		activity.adapter.notifyDataSetChanged();
	}
}
