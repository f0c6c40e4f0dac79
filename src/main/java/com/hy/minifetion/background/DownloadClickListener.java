/*
 * Handles a tap on a background row's action button. It opens the downloaded file, warns when
 * offline, or marks the item loading and starts its download.
 */
package com.hy.minifetion.background;

import android.view.View;
import android.widget.ImageView;

import com.hy.minifetion.MiniUtils;

import java.io.File;

final class DownloadClickListener implements View.OnClickListener {

	final BackgroundAdapter adapter;
	final Background item;
	final ImageView thumbnailView;
	final ImageView actionView;

	DownloadClickListener(BackgroundAdapter adapter, Background item, ImageView thumbnailView, ImageView actionView) {
		this.adapter = adapter;
		this.item = item;
		this.thumbnailView = thumbnailView;
		this.actionView = actionView;
	}

	@Override
	public final void onClick(View v) {
		if (item.status == Background.STATUS_FINISHED) {
			File file = BackgroudActivity.getCacheFile(item);
			BackgroudActivity.openFile(adapter.activity, file);
		} else if ( !MiniUtils.isNetworkAvailable()) {
			adapter.activity.showToast("网络不可用");
		} else {
			// Setting LOADING and disabling the button before starting keeps a second tap from
			// launching another download. DownloadTask sets the final status.
			item.status = Background.STATUS_LOADING;
			thumbnailView.setImageResource(android.R.drawable.stat_sys_download);
			actionView.setEnabled(false);
			adapter.activity.startDownload(item);
		}
	}
}
