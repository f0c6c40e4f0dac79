/*
 * Binds the activity's list of Background items to rows, reusing recycled views. Each getView
 * derives a row's state from the item's status and from whether its cache file exists, so the same
 * item can show as new, downloading or finished.
 */
package com.hy.minifetion.background;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hy.minifetion.R;
import com.hy.util.BackgroundExecutor;

import java.util.List;

/**
 * One row per background: its thumbnail (loaded on a worker thread), a spinner while it downloads,
 * and an action button that downloads it or, once downloaded, applies it.
 */
final class BackgroundAdapter extends BaseAdapter {

	final BackgroudActivity activity;
	private final List items;

	BackgroundAdapter(BackgroudActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.background_item, parent, false);
		}
		Background item = (Background) items.get(position);
		ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
		ImageView actionView = (ImageView) convertView.findViewById(R.id.action);
		// The file check runs only when the item is not loading, so a running download keeps its
		// spinner even if its file already exists; a file left by an earlier run marks the item
		// finished.
		if (item.status != Background.STATUS_LOADING && BackgroudActivity.getCacheFile(item).exists()) {
			item.status = Background.STATUS_FINISHED;
		}
		boolean loading = item.status == Background.STATUS_LOADING;
		convertView.findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
		// While loading, the button is disabled so the same item cannot start a second download.
		actionView.setEnabled( !loading);
		actionView.setImageResource(item.status == Background.STATUS_FINISHED ? android.R.drawable.checkbox_on_background
				: android.R.drawable.stat_sys_download);
		// A new listener is set on every bind because a recycled row may now show a different
		// item.
		actionView.setOnClickListener(new DownloadClickListener(this, item, thumbnailView, actionView));
		if (loading) {
			thumbnailView.setImageResource(android.R.drawable.stat_sys_download);
		} else {
			// Setting the bitmap even when it is null clears the picture a recycled row still
			// shows from its previous item.
			thumbnailView.setImageBitmap(item.bitmap);
			if (item.bitmap == null) {
				// Only a missing thumbnail is fetched, on a worker thread; a loaded bitmap is kept
				// on the item and reused.
				BackgroundExecutor.execute(new ThumbnailLoader(this, item, thumbnailView));
			}
		}
		return convertView;
	}
}
