/*
 * Click handler for an app pager page that opens the item's URL in a viewer, in a new task, then
 * closes the adapter's activity when the list holds one item.
 */
package com.hy.minifetion.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ads.AppInfo;

final class OpenUrlClickListener implements View.OnClickListener {
	final AppInfo mediaItem;
	final AppPagerAdapter owner;

	 OpenUrlClickListener(AppPagerAdapter pagerAdapter, AppInfo appInfo) {
		 owner = pagerAdapter;
		 mediaItem = appInfo;
	}

	@Override
	public final void onClick(View v) {
		// A null or empty URL starts nothing, yet the close check still runs.
		if (!TextUtils.isEmpty(mediaItem.getUrl())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(mediaItem.getUrl()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.activity.startActivity(intent);
		}

		if (owner.items.size() == 1) {
			owner.activity.finish();
		}
	}
}
