/*
 * Click handler bound to one page of AppPagerAdapter; it acts on that page's AppInfo and then
 * closes the adapter's activity when the list has one item.
 */
package com.hy.minifetion.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ads.AppInfo;
import com.ads.AppOpener;

/**
 * The first list item opens through AppOpener, and every other item opens its URL.
 */
final class InstallOrOpenClickListener implements View.OnClickListener {
	final int position;
	final AppInfo mediaItem;
	final AppPagerAdapter owner;

	InstallOrOpenClickListener(AppPagerAdapter pagerAdapter, int index, AppInfo appInfo) {
		owner = pagerAdapter;
		position = index;
		mediaItem = appInfo;
	}

	@Override
	public final void onClick(View v) {
		if (position == 0) {
			new AppOpener(owner.activity, mediaItem).open();
		} else {
			// A null or empty URL starts nothing, but the close check below still runs.
			if (!TextUtils.isEmpty(mediaItem.getUrl())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(mediaItem.getUrl()));
				// NEW_TASK makes the viewer start in a task of its own.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.activity.startActivity(intent);
			}

		}
		// With exactly one item the activity finishes after any click; with more it stays open.
		if (owner.items.size() == 1) {
			owner.activity.finish();
		}
	}
}
